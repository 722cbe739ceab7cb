/*
 * Serializes a service result for the reply body. The result is written as a Java serialization
 * stream or saved as an XMI resource, by the given type. It is then Base64-encoded and turned into
 * text in the request's charset, or UTF-8 when the request names none. The client unmarshaller
 * reverses these steps.
 */
package ch.pelreren.comms.server.internal;

import ch.pelreren.comms.common.Constants;
import ch.pelreren.comms.common.SerializationType;
import ch.pelreren.comms.server.ResponseMarshaller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

public class DefaultResponseMarshaller implements ResponseMarshaller {

	@Override
	public String marshal(SerializationType serializationType, Object response, HttpServletRequest req) throws IOException {
		// A null result yields null rather than encoded text.
		if(response == null){
			return null;
		}
		byte[] raw = null;
		if(SerializationType.JAVA_SERIALIZATION.equals(serializationType)){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(response);
			// Closing flushes the object stream, so the byte array holds the complete stream.
			oos.close();
			raw = baos.toByteArray();
		}else if(SerializationType.EMF_XMI.equals(serializationType)){
			ResourceSet resourceSet = new ResourceSetImpl();
			resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
			Resource resource = resourceSet.createResource(URI.createURI("asdf"));
			// In XMI mode the result must be an EObject, else this cast throws ClassCastException.
			resource.getContents().add((EObject)response);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			resource.save(baos, null);
			raw = baos.toByteArray();
		}else{
			throw new UnsupportedOperationException(String.valueOf(serializationType));
		}
		return new String(Base64.encodeBase64(raw), getCharEnc(req));
	}

	private String getCharEnc(HttpServletRequest request) {
		String enc = request.getCharacterEncoding();
		if(enc == null){
			enc = Constants.DEFAULT_CHAR_ENCODING;
		}
		return enc;
	}

}
