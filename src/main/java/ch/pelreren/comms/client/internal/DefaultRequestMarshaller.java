/*
 * Builds the request body as CRLF-terminated lines: the serialization type name, the resolved
 * service name, the method name, the parameter count, one type name per parameter, then one Base64
 * line per argument. marshal writes the header lines and passes each argument to marshalArg, which
 * serializes it by the configured type. The server-side request reader consumes the lines in this
 * same order.
 */
package ch.pelreren.comms.client.internal;

import ch.pelreren.comms.client.ClientConfiguration;
import ch.pelreren.comms.client.RequestMarshaller;
import ch.pelreren.comms.client.ServiceNameResolver;
import ch.pelreren.comms.common.SerializationType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

public class DefaultRequestMarshaller implements RequestMarshaller {

	private static final String NEW_LINE = "\r\n";

	@Override
	public String marshal(ClientConfiguration config,
			Class<?> serviceInterface, Method method, Object[] args, ServiceNameResolver nameResolver) throws Exception {
		StringBuilder out = new StringBuilder();
		out.append(config.getSerializationType()).append(NEW_LINE);
		out.append(nameResolver.getName(serviceInterface)).append(NEW_LINE);
		out.append(method.getName()).append(NEW_LINE);
		//num args
		out.append((method.getParameterTypes() == null ? 0 : method.getParameterTypes().length)).append(NEW_LINE);
		// Type names come from Class.getName, so primitives appear as plain names: for add(int,
		// String) the lines after the count "2" are "int" and "java.lang.String".
		if(method.getParameterTypes() != null){
			for (Class<?> c : method.getParameterTypes()) {
				out.append(c.getName()).append(NEW_LINE);
			}
		}
		//append method args
		if(args != null){
			// A proxy passes a null args array for a no-argument method, so no argument lines
			// follow a count of 0.
			for (Object arg : args) {
				out.append(marshalArg(config.getSerializationType(), arg)).append(NEW_LINE);
			}
		}
		return out.toString();
	}

	private String marshalArg(SerializationType type, Object arg)
			throws IOException 
	{
		byte[] raw = null;
		if(SerializationType.JAVA_SERIALIZATION.equals(type)){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(arg);
			oos.flush();
			oos.close();
			raw = baos.toByteArray();
		}else if(SerializationType.EMF_XMI.equals(type)){
			ResourceSet resourceSet = new ResourceSetImpl();
			// Registering the XMI factory for every extension gives the fixed URI below an XMI
			// resource, which is only used to write into the byte stream.
			resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
			Resource resource = resourceSet.createResource(URI.createURI("asdf"));
			// In XMI mode each argument must be an EObject, else this cast throws
			// ClassCastException.
			resource.getContents().add((EObject)arg);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			resource.save(baos, null);
			raw = baos.toByteArray();
		}else{
			throw new UnsupportedOperationException(String.valueOf(type));
		}
		// Base64 without chunking keeps each encoded argument on one line, which the
		// one-line-per-argument format depends on.
		return new String(Base64.encodeBase64(raw));
	}

}
