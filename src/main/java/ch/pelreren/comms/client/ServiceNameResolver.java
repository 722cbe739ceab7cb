package ch.pelreren.comms.client;

public interface ServiceNameResolver {

	/**
	 * resolves the full qualified name of the service interface to be used by 
	 * the server to find the service implementation on the server
	 */
	String getName(Class<?> serviceInterface);
}
