package ch.pelreren.comms.example;

import ch.pelreren.comms.client.ClientConfiguration;
import ch.pelreren.comms.client.internal.ServiceFactoryImpl;
import ch.pelreren.comms.common.SerializationType;
import ch.pelreren.comms.server.CommsServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * the README's example: starts CommsServlet in Jetty on a free localhost port
 * and calls the example service with the two numbers given
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Server server = startServer(new ServletContextHandler());
		try {
			ExampleService service = new ServiceFactoryImpl().createServiceProxy(ExampleService.class, configFor(server));
			int a = Integer.parseInt(args[0]);
			int b = Integer.parseInt(args[1]);
			System.out.println(a + " + " + b + " = " + service.add(a, b));
			try {
				System.out.println(a + " / " + b + " = " + service.divide(a, b));
			} catch (ArithmeticException e) {
				System.out.println(a + " / " + b + " threw on the server: " + e);
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * maps CommsServlet at /comms in the context and starts it on a free localhost port
	 */
	public static Server startServer(ServletContextHandler context) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		context.addServlet(CommsServlet.class, "/comms");
		server.setHandler(context);
		server.start();
		return server;
	}

	/**
	 * a configuration for the server's /comms with Java serialization
	 */
	public static ClientConfiguration configFor(Server server) {
		ClientConfiguration config = new ClientConfiguration();
		config.setSerializationType(SerializationType.JAVA_SERIALIZATION);
		config.setHost("localhost");
		config.setPort(((ServerConnector)server.getConnectors()[0]).getLocalPort());
		config.setPath("/comms");
		return config;
	}

}
