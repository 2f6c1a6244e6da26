/*
 * Holds the fixed WSDL endpoint addresses and XML namespaces for the web services; the two pairs
 * differ only in port and namespace, one plain and one agent variant.
 */
package com.valritia.productions.gardenworld.mcheck.config;

public class NKWebServiceConifg {
	public final static String URL = "http://service.kindergarten.example:8088/GW_NK-1.0/services/GenericRequestWebService?wsdl";
	public final static String NAMESPACE = "http://webservices.nk.gardenworld.productions.vendor.example/";
	
	public final static String URL_AGENT = "http://service.kindergarten.example:8098/GW_NK-1.0/services/GenericRequestWebService?wsdl";
	public final static String NAMESPACE_AGENT = "http://webservices.admin.gardenworld.productions.vendor.example/";
}
