package ch.pelreren.comms.example;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;

/**
 * the example service, implemented on the server by impl.ExampleServiceImpl
 */
public interface ExampleService {

	int add(int a, int b);

	int divide(int a, int b);

	void ping();

	/**
	 * adds the attribute to the class and returns the class
	 */
	EClass addAttribute(EClass eClass, EAttribute attribute);

}
