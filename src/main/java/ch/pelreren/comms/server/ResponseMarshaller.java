/*
 * Turns a service result into reply text in the given format, with access to the current HTTP
 * request.
 */
package ch.pelreren.comms.server;

import ch.pelreren.comms.common.SerializationType;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public interface ResponseMarshaller {

	String marshal(SerializationType serializationType, Object response, HttpServletRequest req) throws IOException;
	
}
