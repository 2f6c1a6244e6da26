/*
 * Stand-in for ksoap2-android (org.ksoap2.transport.HttpTransportSE), written for this project
 * because no registry here serves that library. Only what the app uses is present.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

/** Posts a SOAP 1.1 envelope over HTTP(S) with HttpURLConnection and parses the reply into it. */
public class HttpTransportSE {
	private static final int TIMEOUT = 20000;

	private final String url;
	/** Set by the app; nothing is kept for it. */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Sends the envelope's bodyOut as soapAction and stores the reply in envelope.bodyIn (a fault,
	 * answered with HTTP 500, is stored too and thrown by getResponse()).
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		String xml = envelope.write();
		byte[] request = xml.getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			// ksoap2 sends a non-null soapAction as given; this always wraps it in quotes.
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			byte[] reply = readAll(in);
			try {
				envelope.parse(new ByteArrayInputStream(reply));
			} catch (IOException e) {
				if (status != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP request failed, HTTP status: " + status, e);
				}
				throw e;
			}
			if (status != HttpURLConnection.HTTP_OK && !(envelope.bodyIn instanceof SoapFault)) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			return buffer.toByteArray();
		} finally {
			in.close();
		}
	}
}
