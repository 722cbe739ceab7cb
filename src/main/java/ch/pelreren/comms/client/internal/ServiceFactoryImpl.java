/*
 * Creates dynamic proxies whose method calls travel to an HTTP server and back. createServiceProxy
 * binds the interface and configuration into a Handler. On each call the Handler loads the
 * marshaller, unmarshaller and name resolver classes named in the configuration, marshals the call
 * to text, posts it, reads the whole reply and hands it to the unmarshaller.
 */
package ch.pelreren.comms.client.internal;

import ch.pelreren.comms.client.ClientConfiguration;
import ch.pelreren.comms.client.RequestMarshaller;
import ch.pelreren.comms.client.ResponseUnmarshaller;
import ch.pelreren.comms.client.ServiceFactory;
import ch.pelreren.comms.client.ServiceNameResolver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.codec.binary.Base64;

public class ServiceFactoryImpl implements ServiceFactory {

	@Override
	public <T> T createServiceProxy(Class<T> serviceInterface,
			ClientConfiguration config) {
		
		// The proxy is defined in the interface's own class loader, so it sees the same interface
		// type the caller holds.
		ClassLoader classLoader = serviceInterface.getClassLoader();
		Class<?>[] interfaces = { serviceInterface };
		InvocationHandler h = new Handler(serviceInterface, config);
        return (T)Proxy.newProxyInstance(classLoader, interfaces, h);
	}
	
	private class Handler implements InvocationHandler {

		private Class<?> serviceInterface;
		private final ClientConfiguration config;

		public Handler(Class<?> serviceInterface, ClientConfiguration config){
			this.serviceInterface = serviceInterface;
			this.config = config;
		}
		
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// equals compares by identity, while hashCode and toString run on this handler
			// instance rather than being sent to the server.
			if(Object.class.equals(method.getDeclaringClass())){
				// equals, hashCode and toString are the proxy's own, not the service's
				return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(this, args);
			}
			// Each named class needs a public no-argument constructor; fresh instances are created
			// on every call, and none are kept between calls.
			Class<?> marshallerClass = Class.forName(config.getMarshallerClass());
			RequestMarshaller marshaller = (RequestMarshaller)marshallerClass.newInstance();
			Class<?> unmarshallerClass = Class.forName(config.getUnmarshallerClass());
			ResponseUnmarshaller unmarshaller = (ResponseUnmarshaller)unmarshallerClass.newInstance();
			Class<?> serviceNameResolverClass = Class.forName(config.getServiceNameResolverClass());
			ServiceNameResolver nameResolver = (ServiceNameResolver)serviceNameResolverClass.newInstance();
			
			String payload = marshaller.marshal(config, serviceInterface, method, args, nameResolver);
			
			URL url = new URL(config.isSecure()?"HTTPS":"HTTP", config.getHost(), config.getPort(), config.getPath()); 
			URLConnection uc = url.openConnection();
			// Enabling output makes the connection send the payload as a POST body.
			uc.setDoOutput(true);
			if(config.getUsername() != null){
				// Example: username "u" and password "p" encode "u:p" to "dTpw", giving the header
				// "Basic dTpw".
				String encodedCredentials = new String(Base64.encodeBase64((config.getUsername() + ":" + config.getPassword()).getBytes()));
				uc.setRequestProperty("Authorization", "Basic " + encodedCredentials);
			}
			uc.setRequestProperty("IS_ZIPPING", String.valueOf(config.isUseZipping()));
			uc.setRequestProperty("Content-type", "text/html; charset=" + config.getCharEncoding());
			
			PrintWriter pw = null;
		    try {
		        // The body must be fully written and closed before getInputStream below, which
		        // sends the request and waits for the reply.
		        pw = new PrintWriter(uc.getOutputStream());
		        pw.print(payload);
		    } finally {
		        if (pw != null) {
		            pw.close();
		        }
		    }
			
			BufferedReader in = null;
			StringBuilder response = new StringBuilder();
			try{
				in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			    String current = null;
			    // Lines are appended without their terminators, so a reply spread over several
			    // lines is joined into one Base64 string.
			    while((current = in.readLine()) != null) {
			    	response.append(current);
			    }
			}finally{
				if(in != null){
					in.close();
				}
			}
			
			return unmarshaller.unmarshal(config, response.toString());
		}
		
	}

}
