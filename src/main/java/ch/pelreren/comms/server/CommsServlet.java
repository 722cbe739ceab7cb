package ch.pelreren.comms.server;

import ch.pelreren.comms.server.internal.DefaultRequestUnmarshaller;
import ch.pelreren.comms.server.internal.DefaultResponseMarshaller;
import ch.pelreren.comms.server.internal.DefaultServiceLocator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * receives the calls of the service proxies: finds the service, invokes it
 * and sends back its result, or the exception it threw.
 * The init-params requestUnmarshaller, responseMarshaller and serviceLocator
 * name the classes to use instead of the defaults.
 */
public class CommsServlet extends HttpServlet {

	private RequestUnmarshaller requestUnmarshaller;
	private ResponseMarshaller responseMarshaller;
	private ServiceLocator serviceLocator;

	@Override
	public void init() throws ServletException {
		requestUnmarshaller = create("requestUnmarshaller", DefaultRequestUnmarshaller.class);
		responseMarshaller = create("responseMarshaller", DefaultResponseMarshaller.class);
		serviceLocator = create("serviceLocator", DefaultServiceLocator.class);
	}

	@SuppressWarnings("unchecked")
	private <T> T create(String initParam, Class<? extends T> defaultClass) throws ServletException {
		String className = getInitParameter(initParam);
		try {
			return (T)(className == null ? defaultClass : Class.forName(className)).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		try {
			Request request = requestUnmarshaller.unmarshal(req);
			Object service = serviceLocator.lookup(request.getServiceName());
			Method method = service.getClass().getMethod(request.getMethodName(),
					request.getParameterTypes().toArray(new Class<?>[0]));
			Object result;
			try {
				result = method.invoke(service, request.getArguments().toArray());
			} catch (InvocationTargetException e) {
				// the service's own exception goes back to the caller
				result = e.getCause();
			}
			String payload = responseMarshaller.marshal(request.getSerializationType(), result, req);
			if (payload != null) {
				resp.getWriter().write(payload);
			}
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
	}

}
