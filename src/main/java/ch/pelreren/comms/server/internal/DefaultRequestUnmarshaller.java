/*
 * Rebuilds a Request from a servlet request body in the line format the client marshaller writes:
 * serialization type, service name, method name, parameter count, parameter type names, then one
 * encoded argument per line. unmarshal reads the header lines and collects every remaining line.
 * parseArgs then decodes each collected line in the declared format.
 */
package ch.pelreren.comms.server.internal;

import ch.pelreren.comms.common.Constants;
import ch.pelreren.comms.common.SerializationType;
import ch.pelreren.comms.server.Request;
import ch.pelreren.comms.server.RequestUnmarshaller;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ClassUtils;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

public class DefaultRequestUnmarshaller implements RequestUnmarshaller {

	/** the classes that arguments may hold where no JVM-wide jdk.serialFilter is set */
	private static final ObjectInputFilter JDK_CLASSES_ONLY = ObjectInputFilter.Config.createFilter("java.**;!*");

	@Override
	public Request unmarshal(HttpServletRequest request)
			throws IOException, ClassNotFoundException {
		Request req = new Request();
		BufferedReader reader = request.getReader();
		// The first line must be an exact SerializationType constant name, else valueOf throws
		// IllegalArgumentException.
		req.setSerializationType(SerializationType.valueOf(reader.readLine()));
		
		req.setServiceName(reader.readLine());
		
		req.setMethodName(reader.readLine());
		//num args
		int numArgs = Integer.parseInt(reader.readLine());
		for(int i = 0 ; i < numArgs ; i++){
			// ClassUtils.getClass also resolves primitive names such as "int", which the client
			// writes for primitive parameters.
			Class<?> clazz = ClassUtils.getClass(reader.readLine());
			req.getParameterTypes().add(clazz);
		}
		List<String> args = new ArrayList<String>();
		String curr = null;
		// The number of arguments comes from the lines left until end of stream, not from numArgs.
		while((curr = reader.readLine()) != null){
			args.add(curr);
		}
		req.getArguments().addAll(parseArgs(req.getSerializationType(), args, request));
		
		return req;
	}
	
	private List<Object> parseArgs(SerializationType type, List<String> args, HttpServletRequest request) 
		throws IOException, ClassNotFoundException
	{
		List<Object> ret = new ArrayList<Object>();
		for(String arg : args){
			// Each line is turned into bytes with the request's charset, or UTF-8 when none is
			// declared, before Base64 decoding.
			byte[] raw = Base64.decodeBase64(arg.getBytes(getCharEnc(request)));
			if(SerializationType.JAVA_SERIALIZATION.equals(type)){
				ByteArrayInputStream bais = new ByteArrayInputStream(raw);
				ObjectInputStream ois = new ObjectInputStream(bais);
				// With the fallback pattern, a class such as java.util.ArrayList is read, while
				// any class outside the java packages makes readObject throw
				// InvalidClassException.
				if(ObjectInputFilter.Config.getSerialFilter() == null){
					ois.setObjectInputFilter(JDK_CLASSES_ONLY);
				}
				Object o = ois.readObject();
				ois.close();
				ret.add(o);
			}else if(SerializationType.EMF_XMI.equals(type)){
				ResourceSet resourceSet = new ResourceSetImpl();
				resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
				Resource resource = resourceSet.createResource(URI.createURI("asdf"));
				ByteArrayInputStream bais = new ByteArrayInputStream(raw);
				resource.load(bais, null);
				// Only the first root object of each XMI document becomes the argument.
				ret.add(resource.getContents().get(0));
			}else{
				throw new UnsupportedOperationException(String.valueOf(type));
			}
		}
		return ret;
	}

	private String getCharEnc(HttpServletRequest request) {
		String enc = request.getCharacterEncoding();
		if(enc == null){
			enc = Constants.DEFAULT_CHAR_ENCODING;
		}
		return enc;
	}
}
