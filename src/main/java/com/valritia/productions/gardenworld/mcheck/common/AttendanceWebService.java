/*
 * Calls three operations of a SOAP 1.1 attendance web service through ksoap2 and turns each reply
 * into an int. Each public method builds a fresh request and envelope, adds positional arguments
 * named arg0 upward, posts to the fixed service URL with an empty SOAP action, and parses the
 * reply's text as an integer. record and synchronousRecord send the same six fields from an
 * AttendanceRecord and differ only in operation name; checkUsingCard sends two strings from the
 * caller. Transport and parse errors propagate to the caller.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.entity.AttendanceRecord;
import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Sends SOAP 1.1 calls to the attendance service. Each call builds its own envelope and request, so
 * records sent from several threads at once do not interfere.
 */
public class AttendanceWebService {
	private static String TAG = AttendanceWebService.class.getSimpleName();

	/**
	 * Namespace of every request element, paired with each operation name.
	 */
	private static final String NAMESPACE = "http://webservices.nk.gardenworld.productions.valritia.com/";
	private static final String ATTENDANCE_URL = "http://attendance.example:8088/GW_NK-1.0/services/AttendanceRecordWebService?wsdl";
	/**
	 * Static and reassigned to an empty string at the start of each call; it is passed to
	 * HttpTransportSE.call as the SOAP action.
	 */
	private static String soapAction = null;
	/**
	 * Turns on ksoap2 debug mode for every transport, which keeps the raw request and response
	 * text on the transport object.
	 */
	private static final boolean isDubug = true;


	/**
	 * 考勤打卡Android端记录数据至服务器
	 */
	public static int record(AttendanceRecord attObj) throws Exception {
		{
			soapAction = "";
			String operationName = "record";

			SoapObject request = new SoapObject(NAMESPACE, operationName);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// Plain SOAP encoding rather than the .NET style.
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);

			// Registers date marshalling so Date properties in the request can be serialized.
			Marshal marshal = new MarshalDate();
			marshal.register(envelope);

			request.addProperty("arg0", attObj.getCard_type());
			// Throws NullPointerException if the record has no card manager id.
			request.addProperty("arg1", attObj.getCardmanager_id().toString());
			// The arg2 value comes from BaseApplication, not from the record.
			request.addProperty("arg2", BaseApplication.getInstance().getOuId());
			request.addProperty("arg3", attObj.getCheckin_time());
			request.addProperty("arg4", attObj.getImg_server());
			request.addProperty("arg5", "0");

			// 发送请求
			HttpTransportSE ht = new HttpTransportSE(ATTENDANCE_URL);

			ht.debug = isDubug;

			ht.call(soapAction, envelope);

			// 服务结束后的返回
			Object result = envelope.getResponse();

			// Default when the reply is null or empty; a non-numeric reply throws
			// NumberFormatException, while a reply of "3" returns 3.
			int c_int = 0;
			String c_str = "";

			if (result != null) {
				c_str = result.toString();
			}
			if (!StringUtils.isEmpty(c_str)) {
				c_int = Integer.parseInt(c_str);
			}
			return c_int;
		}
	}

	/**
	 * 考勤统计同步服务器验证
	 */
	public static int checkUsingCard(String ouId, String cardbarcode) throws Exception {
		{
			soapAction = "";
			String operationName = "checkUsingCard";
			SoapObject request = new SoapObject(NAMESPACE, operationName);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);

			request.addProperty("arg0", ouId);
			request.addProperty("arg1", cardbarcode);

			// 发送请求
			HttpTransportSE ht = new HttpTransportSE(ATTENDANCE_URL);

			ht.debug = isDubug;

			ht.call(soapAction, envelope);

			// 服务结束后的返回
			Object result = envelope.getResponse();

			// Unlike the other two calls, an empty reply yields 1 here instead of 0.
			int c_int = 1;
			String c_str = "";

			if (result != null) {
				c_str = result.toString();
			}
			if (!StringUtils.isEmpty(c_str)) {
				c_int = Integer.parseInt(c_str);
			}
			return c_int;
		}
	}

	/**
	 * 考勤统计同步本地考勤
	 */
	public static int synchronousRecord(AttendanceRecord attObj) throws Exception {
		{
			// Sends the same six arguments as record, including the literal "0" as arg5, under a
			// different operation name.
			soapAction = "";
			String operationName = "synchronousRecord";
			SoapObject request = new SoapObject(NAMESPACE, operationName);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);

			Marshal marshal = new MarshalDate();
			marshal.register(envelope);

			request.addProperty("arg0", attObj.getCard_type());
			request.addProperty("arg1", attObj.getCardmanager_id().toString());
			request.addProperty("arg2", BaseApplication.getInstance().getOuId());
			request.addProperty("arg3", attObj.getCheckin_time());
			request.addProperty("arg4", attObj.getImg_server());
			request.addProperty("arg5", "0");

			// 发送请求
			HttpTransportSE ht = new HttpTransportSE(ATTENDANCE_URL);

			ht.debug = isDubug;

			ht.call(soapAction, envelope);

			// 服务结束后的返回
			Object result = envelope.getResponse();

			int c_int = 0;
			String c_str = "";

			if (result != null) {
				c_str = result.toString();
			}
			if (!StringUtils.isEmpty(c_str)) {
				c_int = Integer.parseInt(c_str);
			}
			return c_int;
		}
	}

	// convert java.util.Date To
	// javax.xml.datatype.XMLGregorianCalendar
	private static XMLGregorianCalendar convertToXMLGregorianCalendar(Date date) {
		// Uses a new GregorianCalendar in the default time zone; returns null, after printing the
		// stack trace, if no DatatypeFactory can be created.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		XMLGregorianCalendar gc = null;
		try {
			gc = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gc;
	}

	// convert javax.xml.datatype.XMLGregorianCalendar to java.util.Date
	private static Date convertToDate(XMLGregorianCalendar cal) throws Exception {
		// Throws NullPointerException on a null argument.
		GregorianCalendar ca = cal.toGregorianCalendar();
		return ca.getTime();
	}
}
