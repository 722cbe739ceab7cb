/*
 * server-side implementation of ExampleService used by the tests; divide lets ArithmeticException
 * escape for b = 0, and addAttribute changes and returns the very EClass it received.
 */
package ch.pelreren.comms.example.impl;

import ch.pelreren.comms.example.ExampleService;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;

public class ExampleServiceImpl implements ExampleService {

	@Override
	public int add(int a, int b) {
		return a + b;
	}

	@Override
	public int divide(int a, int b) {
		return a / b;
	}

	@Override
	public void ping() {
	}

	@Override
	public EClass addAttribute(EClass eClass, EAttribute attribute) {
		eClass.getEStructuralFeatures().add(attribute);
		return eClass;
	}

}
