/*
 * Creates an object implementing a service interface from a client configuration.
 */
package ch.pelreren.comms.client;

public interface ServiceFactory {
	
	<T> T createServiceProxy(Class<T> serviceInterface, ClientConfiguration config);
	
}
