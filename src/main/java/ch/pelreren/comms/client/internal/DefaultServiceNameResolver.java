package ch.pelreren.comms.client.internal;

import ch.pelreren.comms.client.ServiceNameResolver;

/**
 * the default implementation of this resolver
 * just takes the service's full qualified name
 */
public class DefaultServiceNameResolver implements ServiceNameResolver {

	@Override
	public String getName(Class<?> serviceInterface) {
		return serviceInterface.getName();
	}

}
