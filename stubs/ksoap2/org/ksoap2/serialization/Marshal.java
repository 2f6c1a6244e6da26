/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.Marshal), written for this project because
 * no registry here serves that library. Only what the app uses is present.
 */
package org.ksoap2.serialization;

/** Writes values of one Java type as one XML schema type; register() adds it to an envelope. */
public interface Marshal {

	/** The text written for the value. */
	String writeInstance(Object value);

	/**
	 * Unlike ksoap2's Marshal, this has no readInstance.
	 */
	void register(SoapSerializationEnvelope envelope);
}
