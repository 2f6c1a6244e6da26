/*
 * Stand-in for ksoap2-android (org.ksoap2.SoapFault), written for this project because no registry
 * here serves that library. Only what the app uses is present.
 */
package org.ksoap2;

import java.io.IOException;

/** A SOAP 1.1 fault answered by the server; getResponse() throws it. */
public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}

	@Override
	public String toString() {
		// ksoap2 also prints faultactor and detail.
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
	}
}
