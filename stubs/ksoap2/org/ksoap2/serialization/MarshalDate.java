/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.MarshalDate), written for this project
 * because no registry here serves that library. Only what the app uses is present.
 */
package org.ksoap2.serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Writes java.util.Date values as xsd:dateTime in UTC, e.g. 2026-12-13T08:01:02.000Z. */
public class MarshalDate implements Marshal {

	@Override
	public String writeInstance(Object value) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format((Date) value);
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("dateTime", Date.class, this);
	}
}
