/*
 * Gives static helpers that send table writes and queries through one SOAP operation and convert
 * the JSON replies into ReturnTableList, QueryData, BindItem or BindList. Writes wrap data in an
 * OptTableList keyed "content" and use IO id 100; reads serialise an SqlQuery and use IO id 103.
 * Every such call passes through request(ioid, findex, param), which Base64-encodes the payload,
 * attaches the session id from BaseApplication and a fixed OU id, and hands a RequestContext to
 * the SOAP sender. The sender serialises that context to JSON, posts it and parses the string
 * reply. getKindergarten sends a bare OU id to its own operation and returns NKInfo.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.common.io.output.QueryData;
import com.valritia.productions.gardenworld.mcheck.common.io.output.WebserviceResponse;
import com.valritia.productions.gardenworld.mcheck.entity.NKInfo;
import com.valritia.productions.gardenworld.mcheck.utils.Base64Util;
import com.valritia.productions.gardenworld.mcheck.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebserviceAgent {
    private static String tag = WebserviceAgent.class.getSimpleName();

    /**
     * Assigned to HttpTransportSE.debug on each call, so ksoap2 keeps request and response dumps
     * on the transport.
     */
    private static final boolean isDubug = true;

    /**
     * Operation invoked by the generic request(RequestContext) sender.
     */
    private static String methodName = "doRequest";
    /**
     * Static field reset to "" by both SOAP senders right before ht.call, so null is never passed
     * as the action.
     */
    private static String soapAction = null;

    /**
     * The SaveData item and list overloads only differ in which OptTableList constructor they
     * call; each then goes through SaveData(flag, oplist), which uses the flag again for the F_ID
     * lookup.
     */
    public static ReturnTableList SaveData(String flag, BindItem item)
            throws Exception {
        OptTableList oplist = new OptTableList(flag, item);
        return SaveData(flag, oplist);
    }

    public static ReturnTableList SaveData(String flag, String opt,
                                           BindItem item) throws Exception {
        OptTableList oplist = new OptTableList(flag, opt, item);
        return SaveData(flag, oplist);
    }

    public static ReturnTableList SaveData(String flag, String opt, String wrt,
                                           BindItem item) throws Exception {
        OptTableList oplist = new OptTableList(flag, opt, wrt, item);
        return SaveData(flag, oplist);
    }

    public static ReturnTableList SaveData(String flag, BindList list)
            throws Exception {
        OptTableList oplist = new OptTableList(flag, list);
        return SaveData(flag, oplist);
    }

    public static ReturnTableList SaveData(String flag, String opt,
                                           BindList list) throws Exception {
        // Uses the four-argument OptTableList constructor with an empty wrt, rather than a
        // three-argument form.
        OptTableList oplist = new OptTableList(flag, opt, "", list);
        return SaveData(flag, oplist);
    }

    public static ReturnTableList SaveData(String flag, String opt, String wrt,
                                           BindList list) throws Exception {
        OptTableList oplist = new OptTableList(flag, opt, wrt, list);
        return SaveData(flag, oplist);
    }

    /**
     * Wraps the oplist under "content", sends it with IO id 100 and an F_ID looked up from flag
     * via TableFunc, and converts the reply data to ReturnTableList.
     */
    public static ReturnTableList SaveData(String flag, OptTableList oplist)
            throws Exception {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("content", oplist);
        WebserviceResponse response = request("100", flag, param);
        ReturnTableList rtnlist = response
                .getConcreteDataObject(ReturnTableList.class);
        return rtnlist;
    }

    /**
     * Differs from SaveData(flag, oplist) in using the caller's index directly as the F_ID instead
     * of looking it up, serialising the map here first.
     */
    public static ReturnTableList SaveData(String flag, OptTableList oplist,
                                           String index) throws Exception {
        HashMap<String, Object> reqobj = new HashMap<String, Object>();
        reqobj.put("content", oplist);

        String reqstr = JsonUtil.toJSONString(reqobj);
        WebserviceResponse response = request("100", index, reqstr);
        ReturnTableList rtnlist = response
                .getConcreteDataObject(ReturnTableList.class);
        return rtnlist;
    }

    /**
     * Yields only the first row; a null or empty PAGE_CONTENT gives null rather than an exception.
     */
    public static BindItem RetrieveBindItem(String flag, String columns,
                                            SqlConds conds) throws Exception {
        QueryData qdata = RetrieveQueryData(flag, columns, conds, null);
        if (qdata.PAGE_CONTENT != null && qdata.PAGE_CONTENT.size() > 0) {
            return qdata.PAGE_CONTENT.get(0);
        } else {
            return null;
        }
    }

    public static BindItem RetrieveBindItem(String flag, SqlConds conds)
            throws Exception {
        // Uses pager (0, 0) and a null column list; the three-argument item lookup goes through
        // the fixed (1, 0) pager instead.
        QueryData qdata = RetrieveQueryData(flag, null, 0, 0, conds, null);
        if (qdata.PAGE_CONTENT != null && qdata.PAGE_CONTENT.size() > 0) {
            return qdata.PAGE_CONTENT.get(0);
        } else {
            return null;
        }
    }

    public static BindItem RetrieveBindItem(SqlQuery query) throws Exception {
        QueryData qdata = RetrieveQueryData(query);
        if (qdata.PAGE_CONTENT != null && qdata.PAGE_CONTENT.size() > 0) {
            return qdata.PAGE_CONTENT.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns PAGE_CONTENT directly, which may be null if the reply carries no rows list.
     */
    public static BindList RetrieveBindList(String flag) throws Exception {
        QueryData qdata = RetrieveQueryData(flag, null, null, null);
        return qdata.PAGE_CONTENT;
    }

    public static BindList RetrieveBindList(String flag, SqlConds cond)
            throws Exception {
        QueryData qdata = RetrieveQueryData(flag, null, cond, null);
        return qdata.PAGE_CONTENT;
    }

    public static BindList RetrieveBindList(String flag, SqlConds conds,
                                            SqlSorts sorts) throws Exception {
        QueryData qdata = RetrieveQueryData(flag, null, conds, sorts);
        return qdata.PAGE_CONTENT;
    }

    public static BindList RetrieveBindList(String flag, String columns,
                                            SqlConds conds) throws Exception {
        QueryData qdata = RetrieveQueryData(flag, columns, conds, null);
        return qdata.PAGE_CONTENT;
    }

    public static BindList RetrieveBindList(String flag, String columns,
                                            SqlConds conds, SqlSorts sorts) throws Exception {
        QueryData qdata = RetrieveQueryData(flag, columns, conds, sorts);
        return qdata.PAGE_CONTENT;
    }

    public static BindList RetrieveBindList(SqlQuery query) throws Exception {
        QueryData qdata = RetrieveQueryData(query);
        return qdata.PAGE_CONTENT;
    }

    /**
     * Fills an SqlQuery with table, pager (1, 0), conditions, sort order and columns, in that
     * order, then runs it; nulls are passed on to SqlQuery unchanged.
     */
    public static QueryData RetrieveQueryData(String flag, String columns,
                                              SqlConds conds, SqlSorts sorts) throws Exception {
        SqlQuery query = new SqlQuery();
        query.setTable(flag);
        query.setPager(1, 0);
        query.addCond(conds);
        query.addOrder(sorts);
        query.addColumn(columns);
        QueryData qdata = RetrieveQueryData(query);
        return qdata;
    }

    /**
     * Works like the fixed-pager builder, but the caller supplies the index and size.
     */
    public static QueryData RetrieveQueryData(String flag, String columns,
                                              int index, int size, SqlConds conds, SqlSorts sorts)
            throws Exception {
        SqlQuery query = new SqlQuery();
        query.setTable(flag);
        query.setPager(index, size);
        query.addCond(conds);
        query.addOrder(sorts);
        query.addColumn(columns);
        QueryData qdata = RetrieveQueryData(query);
        return qdata;
    }

    /**
     * The single exit point for queries: the SqlQuery's JSON is sent with IO id 103 and an empty
     * F_ID, and the reply's data object becomes QueryData.
     */
    public static QueryData RetrieveQueryData(SqlQuery query) throws Exception {
        String param = query.toJsonString();
        WebserviceResponse response = request("103", param);
        QueryData qdata = response.getConcreteDataObject(QueryData.class);
        return qdata;
    }

    /**
     * Puts ic and pwd into a map and sends it with IO id 1001, through the usual JSON, Base64 and
     * context steps.
     */
    @Deprecated
    public static WebserviceResponse requestLogin(String ic, String pwd)
            throws Exception {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("ic", ic);
        param.put("pwd", pwd);

        WebserviceResponse response = request("1001", param);
        return response;
    }

    public static WebserviceResponse request(String ioid,
                                             Map<String, Object> param) throws Exception {
        String str = JsonUtil.toJSONString(param);
        WebserviceResponse response = request(ioid, str);
        return response;
    }

    /**
     * Behaves like request(ioid, map), but takes the map first.
     */
    public static WebserviceResponse request(Map<String, Object> param,
                                             String ioid) throws Exception {
        String str = JsonUtil.toJSONString(param);
        WebserviceResponse response = request(ioid, str);
        return response;
    }

    /**
     * Resolves the F_ID for flag via TableFunc.get, then sends the serialised map.
     */
    public static WebserviceResponse request(String ioid, String flag,
                                             HashMap<String, Object> param) throws Exception {
        String str = JsonUtil.toJSONString(param);
        String findex = TableFunc.get(flag);
        WebserviceResponse response = request(ioid, findex, str);
        return response;
    }

    /**
     * Leaves the F_ID empty; RetrieveQueryData(SqlQuery) reaches the server through this path.
     */
    public static WebserviceResponse request(String ioid, String param)
            throws Exception {
        WebserviceResponse response = request(ioid, "", param);
        return response;
    }

    public static WebserviceResponse request(String ioid, String findex,
                                             String param) throws Exception {
        // The caller's JSON is Base64-encoded into DATA_CONTENT, and the session id is read from
        // the BaseApplication singleton, which must already be initialised.
        String params = Base64Util.encode(param);
        RequestContext reqctx = new RequestContext();
        reqctx.SESSION_ID = BaseApplication.getInstance().getSessionId();
        reqctx.IO_ID = ioid;
        reqctx.DATA_CONTENT = params;
        reqctx.F_ID = findex;
        // The OU id is a single space on every call; only the session id comes from
        // BaseApplication.
        reqctx.OU_ID = " ";
        WebserviceResponse response = request(reqctx);
        return response;
    }

    /**
     * Wraps the RequestContext as JSON in property arg0 of a SOAP 1.1 doRequest call, sends it
     * with an empty SOAPAction and parses the primitive reply string as WebserviceResponse.
     */
    public static WebserviceResponse request(RequestContext context)
            throws Exception {
        soapAction = "";
        SoapObject request = new SoapObject("http://webservices.admin.gardenworld.productions.valritia.com/", methodName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        // Keeping dotNet false means ksoap2 skips its .NET-specific serialisation of the body.
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);

        String param = JsonUtil.toJSONString(context);
        request.addProperty("arg0", param);

        HttpTransportSE ht = new HttpTransportSE(
                "http://www.service.example:8098/GW_NK-1.0/services/GenericRequestWebService?wsdl");
        ht.debug = isDubug;
        ht.call(soapAction, envelope);

        // The cast throws ClassCastException if the reply is not a primitive value; its string
        // form is expected to be JSON.
        SoapPrimitive soapval = (SoapPrimitive) envelope.getResponse();
        WebserviceResponse response = JsonUtil.parseObject(soapval.toString(),
                WebserviceResponse.class);
        return response;
    }

    /**
     * Sends ouid unencoded as arg0 of the getKindergarten operation on the same endpoint, with no
     * session or request context, and maps the JSON reply onto NKInfo.
     */
    public static NKInfo getKindergarten(String ouid) throws Exception {
        soapAction = "";
        SoapObject request = new SoapObject("http://webservices.admin.gardenworld.productions.valritia.com/", "getKindergarten");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);

        request.addProperty("arg0", ouid);
        HttpTransportSE ht = new HttpTransportSE(
                "http://www.service.example:8098/GW_NK-1.0/services/GenericRequestWebService?wsdl");
        ht.debug = isDubug;

        ht.call(soapAction, envelope);
        SoapPrimitive soapval = (SoapPrimitive) envelope.getResponse();
        NKInfo info = JsonUtil.parseObject(soapval.toString(), NKInfo.class);
        return info;
    }
}
