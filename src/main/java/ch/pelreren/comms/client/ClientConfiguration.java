/*
 * a mutable bean of the settings a service proxy is built from: the server address as secure flag,
 * host, port and path, optional username and password, a zipping flag, the serialization type and
 * character encoding, and the class names of the request marshaller, response unmarshaller and
 * service name resolver. No setter checks its value, so a bad class name or port only shows up
 * when the settings are used.
 */
package ch.pelreren.comms.client;

import ch.pelreren.comms.client.internal.DefaultRequestMarshaller;
import ch.pelreren.comms.client.internal.DefaultResponseUnmarshaller;
import ch.pelreren.comms.client.internal.DefaultServiceNameResolver;
import ch.pelreren.comms.common.Constants;
import ch.pelreren.comms.common.SerializationType;

/**
 * where and how the service proxy calls the server
 */
public class ClientConfiguration {

	/**
	 * no default: null until set; Example.configFor sets JAVA_SERIALIZATION and the tests switch
	 * it to JSON or EMF_XMI afterwards.
	 */
	private SerializationType serializationType;
	private String charEncoding = Constants.DEFAULT_CHAR_ENCODING;
	/**
	 * the three pluggable parts are kept as fully qualified class names, not instances, so a
	 * configuration names them before they exist; CommsServletTest swaps in a nested class name
	 * for the resolver.
	 */
	private String marshallerClass = DefaultRequestMarshaller.class.getName();
	private String unmarshallerClass = DefaultResponseUnmarshaller.class.getName();
	private String serviceNameResolverClass = DefaultServiceNameResolver.class.getName();
	private boolean secure;
	private String host;
	/**
	 * 0 until set; Example.configFor copies the local port Jetty chose.
	 */
	private int port;
	private String path;
	private String username;
	private String password;
	private boolean useZipping;

	public SerializationType getSerializationType() {
		return serializationType;
	}

	public void setSerializationType(SerializationType serializationType) {
		this.serializationType = serializationType;
	}

	public String getCharEncoding() {
		return charEncoding;
	}

	public void setCharEncoding(String charEncoding) {
		this.charEncoding = charEncoding;
	}

	public String getMarshallerClass() {
		return marshallerClass;
	}

	public void setMarshallerClass(String marshallerClass) {
		this.marshallerClass = marshallerClass;
	}

	public String getUnmarshallerClass() {
		return unmarshallerClass;
	}

	public void setUnmarshallerClass(String unmarshallerClass) {
		this.unmarshallerClass = unmarshallerClass;
	}

	public String getServiceNameResolverClass() {
		return serviceNameResolverClass;
	}

	public void setServiceNameResolverClass(String serviceNameResolverClass) {
		this.serviceNameResolverClass = serviceNameResolverClass;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isUseZipping() {
		return useZipping;
	}

	public void setUseZipping(boolean useZipping) {
		this.useZipping = useZipping;
	}

}
