/*
 * Turns the server's reply text back into the call's result. The text is encoded with the
 * configured charset, Base64-decoded, and read either as a serialized Java object or as the first
 * root of an XMI resource, depending on the configured serialization type. A decoded Throwable is
 * thrown instead of returned, so a server-side exception reaches the caller of the proxy.
 */
package ch.pelreren.comms.client.internal;

import ch.pelreren.comms.client.ClientConfiguration;
import ch.pelreren.comms.client.ResponseUnmarshaller;
import ch.pelreren.comms.common.SerializationType;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

public class DefaultResponseUnmarshaller implements ResponseUnmarshaller {

	@Override
	public Object unmarshal(ClientConfiguration config, String payload) throws Throwable {
		// An empty or null body yields null without any decoding.
		if(payload == null || payload.length() == 0){
			return null;
		}
		
		byte[] raw = payload.getBytes(config.getCharEncoding());
		raw = Base64.decodeBase64(raw);
		
		Object ret = null;
		
		if(SerializationType.JAVA_SERIALIZATION.equals(config.getSerializationType())){
			ByteArrayInputStream bais = new ByteArrayInputStream(raw);
			ObjectInputStream ois = new ObjectInputStream(bais);
			ret = ois.readObject();
			ois.close();
		}else if(SerializationType.EMF_XMI.equals(config.getSerializationType())){
			ResourceSet resourceSet = new ResourceSetImpl();
			resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
			Resource resource = resourceSet.createResource(URI.createURI("asdf"));
			ByteArrayInputStream bais = new ByteArrayInputStream(raw);
			resource.load(bais, null);
			// Only the first root object is the result; any further roots are ignored.
			ret = resource.getContents().get(0);
		}else{
			throw new UnsupportedOperationException(String.valueOf(config.getSerializationType()));
		}

		if(ret instanceof Throwable){
			throw (Throwable)ret;
		}
		
		return ret;
	}

}
