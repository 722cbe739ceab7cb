/*
 * Names the wire formats; the default marshallers handle only JAVA_SERIALIZATION and EMF_XMI.
 */
package ch.pelreren.comms.common;

public enum SerializationType {
	JSON, XML, EMF_XMI, EMF_XML, JAVA_SERIALIZATION, CUSTOM;
}
