package ch.pelreren.comms.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public interface RequestUnmarshaller {

	/**
	 * unmarshall the request into a domain object.
	 * @param req the request
	 * @return the request
	 */
	Request unmarshal(HttpServletRequest req) throws IOException , ClassNotFoundException;
	
}
