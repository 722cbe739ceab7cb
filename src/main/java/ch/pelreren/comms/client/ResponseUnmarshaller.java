package ch.pelreren.comms.client;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public interface ResponseUnmarshaller {

	/**
	 * unmarshalls a string to an object
	 * 
	 * @param clientConfig
	 *            the config instance
	 * @param payload
	 *            the string response
	 * @return the response
	 */
	Object unmarshal(ClientConfiguration clientConfig, String payload)
			throws UnsupportedEncodingException, IOException,
			ClassNotFoundException, Throwable;

}
