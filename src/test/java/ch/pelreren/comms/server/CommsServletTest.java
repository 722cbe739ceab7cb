/*
 * starts one Jetty context with CommsServlet at /comms with its defaults and at /aliases with
 * AliasLocator, then checks calls through ServiceFactoryImpl proxies, both working round trips and
 * each way a call can fail.
 */
package ch.pelreren.comms.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.pelreren.comms.client.ClientConfiguration;
import ch.pelreren.comms.client.ServiceNameResolver;
import ch.pelreren.comms.client.internal.ServiceFactoryImpl;
import ch.pelreren.comms.common.SerializationType;
import ch.pelreren.comms.example.Example;
import ch.pelreren.comms.example.ExampleService;
import ch.pelreren.comms.server.internal.DefaultServiceLocator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CommsServletTest {

	/** has no implementation on the server */
	public interface Unknown {
		void ping();
		void take(Object argument);
	}

	/** records whether the server deserialized it */
	public static class Marker implements Serializable {
		/**
		 * static because Jetty runs in the test's JVM, so a flag set while the server deserializes
		 * a Marker is visible here; nothing resets it.
		 */
		static boolean read;
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			read = true;
			in.defaultReadObject();
		}
	}

	/** sends a short alias instead of the interface's name */
	public static class AliasResolver implements ServiceNameResolver {
		@Override
		public String getName(Class<?> serviceInterface) {
			return "example";
		}
	}

	/** maps the alias to the example service */
	public static class AliasLocator extends DefaultServiceLocator {
		@Override
		public Object lookup(String serviceName) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
			// only the alias is translated; any other name goes to the default lookup unchanged.
			return super.lookup("example".equals(serviceName) ? ExampleService.class.getName() : serviceName);
		}
	}

	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		ServletContextHandler context = new ServletContextHandler();
		// the same servlet class mapped twice gets separate init-params, so only /aliases creates
		// an AliasLocator; Example.startServer then adds /comms with the defaults.
		context.addServlet(CommsServlet.class, "/aliases").setInitParameter("serviceLocator", AliasLocator.class.getName());
		server = Example.startServer(context);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static <T> T proxy(Class<T> serviceInterface, ClientConfiguration config) {
		return new ServiceFactoryImpl().createServiceProxy(serviceInterface, config);
	}

	@Test
	public void callsTheServiceWithJavaSerialization() {
		ExampleService service = proxy(ExampleService.class, Example.configFor(server));
		assertEquals(9, service.add(4, 5));
		service.ping();
		// answered by the proxy itself, not sent to the server
		assertTrue(service.equals(service));
	}

	@Test
	public void deserializesNoArgumentOutsideTheJdk() {
		try {
			// doPost unmarshals before it looks the service up, so if Marker were deserialized its
			// flag would be set even though Unknown then fails; a false flag shows the argument's
			// class was refused first.
			proxy(Unknown.class, Example.configFor(server)).take(new Marker());
			fail();
		} catch (UndeclaredThrowableException e) {
			assertFalse(Marker.read);
		}
	}

	@Test
	public void rethrowsTheServicesException() {
		try {
			// 1 / 0 throws on the server, doPost sends back the InvocationTargetException's cause,
			// and the proxy must rethrow it as the same ArithmeticException.
			proxy(ExampleService.class, Example.configFor(server)).divide(1, 0);
			fail();
		} catch (ArithmeticException e) {
			assertEquals("/ by zero", e.getMessage());
		}
	}

	@Test
	public void failsForAnUnknownService() {
		try {
			// no implementation of Unknown exists, so the call ends in a 500 reported in the
			// cause's message.
			proxy(Unknown.class, Example.configFor(server)).ping();
			fail();
		} catch (UndeclaredThrowableException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("500"));
		}
	}

	@Test(expected = UnsupportedOperationException.class)
	public void refusesAnUnsupportedSerializationType() {
		ClientConfiguration config = Example.configFor(server);
		config.setSerializationType(SerializationType.JSON);
		// UnsupportedOperationException is unchecked, so it reaches the test unwrapped, unlike the
		// failures caught as UndeclaredThrowableException above.
		proxy(ExampleService.class, config).add(1, 2);
	}

	@Test
	public void callsTheServiceWithEmfXmi() {
		ClientConfiguration config = Example.configFor(server);
		config.setSerializationType(SerializationType.EMF_XMI);
		EClass person = EcoreFactory.eINSTANCE.createEClass();
		person.setName("Person");
		EAttribute name = EcoreFactory.eINSTANCE.createEAttribute();
		name.setName("name");
		EClass result = proxy(ExampleService.class, config).addAttribute(person, name);
		assertEquals("Person", result.getName());
		// person began with no features, so index 0 of the returned class is the attribute added
		// on the server.
		assertEquals("name", result.getEStructuralFeatures().get(0).getName());
	}

	@Test
	public void usesItsOwnResolverAndLocator() {
		ClientConfiguration config = Example.configFor(server);
		config.setPath("/aliases");
		config.setServiceNameResolverClass(AliasResolver.class.getName());
		// AliasResolver sends "example" for every interface and AliasLocator at /aliases maps it
		// back, so 1 + 2 must come back as 3.
		assertEquals(3, proxy(ExampleService.class, config).add(1, 2));
	}

}
