/*
 * Finds service implementations by naming convention and keeps one instance per service name in a
 * static map shared by all locators.
 */
package ch.pelreren.comms.server.internal;

import ch.pelreren.comms.server.ServiceLocator;

import java.util.Hashtable;
import java.util.Map;

public class DefaultServiceLocator implements ServiceLocator {

	private static Map<String, Object> cache = new Hashtable<String, Object>();
	
	@Override
	public Object lookup(String serviceName) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		// Locking the cache makes the check and the insert one step, so concurrent lookups of a
		// name create one instance.
		synchronized(cache){
			Object svc = cache.get(serviceName);
			if(svc == null){
				// the implementation is expected at <package>.impl.<Name>Impl
				int i = serviceName.lastIndexOf(".");
				String packageName = serviceName.substring(0, i);
				String simpleName = serviceName.substring(i+1);
				String fullName = packageName + ".impl." + simpleName + "Impl";
				Class<?> clazz = Class.forName(fullName);
				svc = clazz.newInstance();
				cache.put(serviceName, svc);
			}
			return svc;
		}
	}

	 
}
