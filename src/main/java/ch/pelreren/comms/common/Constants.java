/*
 * Holds the charset name the server falls back to when a request declares none.
 */
package ch.pelreren.comms.common;

public interface Constants {

	static final String DEFAULT_CHAR_ENCODING = "UTF-8";
}
