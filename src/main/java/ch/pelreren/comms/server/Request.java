/*
 * one call as the server reads it: answer format, service name for the ServiceLocator, and method
 * name plus parameter types for reflection.
 */
package ch.pelreren.comms.server;

import ch.pelreren.comms.common.SerializationType;

import java.util.ArrayList;
import java.util.List;

/**
 * a call as the server reads it: which method of which service, with which arguments
 */
public class Request {

	private SerializationType serializationType;
	private String serviceName;
	private String methodName;
	/**
	 * final and setter-less, so an unmarshaller fills both through the getters; entry i of each
	 * must match, as CommsServlet hands one to getMethod and the other to invoke.
	 */
	private final List<Class<?>> parameterTypes = new ArrayList<Class<?>>();
	private final List<Object> arguments = new ArrayList<Object>();

	public SerializationType getSerializationType() {
		return serializationType;
	}

	public void setSerializationType(SerializationType serializationType) {
		this.serializationType = serializationType;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public List<Class<?>> getParameterTypes() {
		return parameterTypes;
	}

	public List<Object> getArguments() {
		return arguments;
	}

}
