package ch.pelreren.comms.server;

public interface ServiceLocator {

	/**
	 * looks up the service for the given service name
	 */
	Object lookup(String serviceName) throws ClassNotFoundException, InstantiationException, IllegalAccessException;
	
}
