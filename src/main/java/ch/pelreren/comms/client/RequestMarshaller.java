package ch.pelreren.comms.client;

import java.lang.reflect.Method;

public interface RequestMarshaller {

	/**
	 * marshall a request to a string, which will be sent by the http client
	 * @param clientConfig the config instance
	 * @param serviceInterface the class of the interface of the service to call
	 * @param method the method to call
	 * @param args the args to call the method with
	 * @param serviceNameResolver resolves the name of the service sent to the server
	 * @return a string i.e. XML, JSON or anything else
	 */
	String marshal(ClientConfiguration clientConfig, Class<?> serviceInterface,
			Method method, Object[] args, ServiceNameResolver serviceNameResolver)
			throws Exception;

}
