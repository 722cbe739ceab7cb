/*
 * runs Jetty once for the class with only an HTTPS connector and Basic authentication over every
 * path, then calls the example service through proxies carrying the right and a wrong password.
 * The shared keystore is both the server's key and the client's trust store, set as JVM-wide
 * system properties before the server starts.
 */
package ch.pelreren.comms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.pelreren.comms.client.internal.ServiceFactoryImpl;
import ch.pelreren.comms.example.Example;
import ch.pelreren.comms.example.ExampleService;
import ch.pelreren.comms.server.CommsServlet;

import java.io.File;
import java.lang.reflect.UndeclaredThrowableException;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HTTPS with Basic credentials. The keystore, which the client trusts too, was made with
 * keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -dname CN=localhost -ext SAN=dns:localhost
 *   -validity 36500 -storetype PKCS12 -keystore src/test/resources/localhost.p12 -storepass changeit
 */
public class SecureCallTest {

	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		// the keystore is resolved from the test classpath to a file path because the trustStore
		// property takes a file path, not a classpath resource.
		String keystore = new File(SecureCallTest.class.getResource("/localhost.p12").toURI()).getPath();
		// the client's default SSL context reads these properties, so they must be set before the
		// first HTTPS connection in this JVM for the self-signed certificate to be trusted.
		System.setProperty("javax.net.ssl.trustStore", keystore);
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

		server = new Server();
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(keystore);
		ssl.setKeyStorePassword("changeit");
		ServerConnector connector = new ServerConnector(server, ssl);
		// no port is set, so Jetty picks a free one that Example.configFor reads back; localhost
		// matches the certificate's name.
		connector.setHost("localhost");
		server.addConnector(connector);

		UserStore users = new UserStore();
		// alice with password secret is the only account, with the role user that the constraint
		// below requires.
		users.addUser("alice", Credential.getCredential("secret"), new String[] {"user"});
		HashLoginService loginService = new HashLoginService("comms");
		loginService.setUserStore(users);
		Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, "user");
		constraint.setAuthenticate(true);
		ConstraintMapping mapping = new ConstraintMapping();
		mapping.setConstraint(constraint);
		mapping.setPathSpec("/*");
		ConstraintSecurityHandler security = new ConstraintSecurityHandler();
		security.setAuthenticator(new BasicAuthenticator());
		security.setLoginService(loginService);
		security.addConstraintMapping(mapping);

		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SECURITY);
		context.setSecurityHandler(security);
		context.addServlet(CommsServlet.class, "/comms");
		server.setHandler(context);
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static ExampleService proxy(String password) {
		ClientConfiguration config = Example.configFor(server);
		config.setSecure(true);
		config.setUsername("alice");
		config.setPassword(password);
		return new ServiceFactoryImpl().createServiceProxy(ExampleService.class, config);
	}

	@Test
	public void callsOverHttpsWithBasicCredentials() {
		assertEquals(5, proxy("secret").add(2, 3));
		try {
			// a wrong password gets a 401; add declares no checked exception, so the proxy's
			// failure arrives wrapped in UndeclaredThrowableException, whose cause's message
			// carries the status.
			proxy("wrong").add(2, 3);
			fail();
		} catch (UndeclaredThrowableException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("401"));
		}
	}

}
