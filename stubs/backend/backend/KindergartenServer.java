/*
 * Stand-in for the kindergarten servers (REST, SOAP web services, resource and update servers),
 * which can't be had here. Test code on the test classpath, not part of the app: a small working
 * server in this JVM that serves what the app's client code asks, computed from the data of
 * /backend-data.json kept in memory.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valritia.productions.gardenworld.mcheck.utils.CryptoTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The kindergarten servers in one process: REST on 8091, SOAP on 8088 and 8098,
 * resource files on 8090 (upload) and 8092 (download).
 * <p>
 * All state lives in java.util collections kept JVM-wide in System properties under "backend.state"
 * (Robolectric loads classes once per sandbox, java.util types are shared by all): "tables" (table
 * name -> live list of rows), "files" (path -> bytes), "failUploads" (see failUploads) and
 * "lastSaveOpt" (see lastSaveOpt). The servers' threads are not daemons.
 */
public final class KindergartenServer {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
	private static final String STATE = "backend.state";
	private static final int[] PORTS = { 8091, 8088, 8098, 8090, 8092 };
	private static final String SOAP_ROOT = "/GW_NK-1.0/services/";
	private static final String UPLOAD = "/GW_RES/file/uploadFileList";
	private static final String STATIC = "/GW_RES/static/";
	private static final String UPDATE = "/rest/update/maa/";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final int PAGE = 2; // children per page of IO 412

	private KindergartenServer() {
	}

	/** Loads the data and binds the servers; a second call in the same JVM only returns. */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(STATE) != null) {
				return;
			}
			Map<String, Object> state = load();
			ExecutorService pool = Executors.newFixedThreadPool(4);
			try {
				for (int port : PORTS) {
					HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
					server.createContext("/", new HttpHandler() {
						@Override
						public void handle(HttpExchange exchange) throws IOException {
							serve(exchange);
						}
					});
					server.setExecutor(pool);
					server.start();
				}
			} catch (IOException e) {
				throw new IllegalStateException("backend: cannot bind its ports", e);
			}
			System.getProperties().put(STATE, state);
		}
	}

	/** The live rows of a table (created empty when the data has none). */
	public static List<Map<String, Object>> table(String name) {
		Map<String, List<Map<String, Object>>> tables = tables();
		tables.putIfAbsent(name, Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
		return tables.get(name);
	}

	/** The live resource files by path (below /GW_RES/static/). */
	@SuppressWarnings("unchecked")
	public static Map<String, byte[]> files() {
		return (Map<String, byte[]>) state().get("files");
	}

	/** While on, the upload server answers every upload with status 500 and an empty body. */
	public static void failUploads(boolean on) {
		state().put("failUploads", on);
	}

	/** The operation ("opt") of the last save (IO 100) as it came in. */
	public static String lastSaveOpt() {
		return (String) state().get("lastSaveOpt");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<Map<String, Object>>> tables() {
		return (Map<String, List<Map<String, Object>>>) state().get("tables");
	}

	/** A copy of a table's rows, to read without holding its lock. */
	private static List<Map<String, Object>> rows(String name) {
		return new ArrayList<Map<String, Object>>(table(name));
	}

	/** The first row of a table whose field equals value as text; null when none. */
	private static Map<String, Object> first(String name, String field, Object value) {
		for (Map<String, Object> row : rows(name)) {
			if (value != null && value.toString().equals(String.valueOf(row.get(field)))) {
				return row;
			}
		}
		return null;
	}

	/** An ordered map of key, value, key, value... */
	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** Whether the app's CryptoTools turns the plain password into encoded. */
	private static boolean passwordMatches(Object plain, String encoded) {
		try {
			return plain != null && encoded != null && encoded.equals(CryptoTools.encode(plain.toString()));
		} catch (Exception e) {
			throw new IllegalStateException("CryptoTools.encode failed", e);
		}
	}

	/** Parsed JSON (fastjson types) as plain java.util maps and lists, shared by all sandboxes. */
	private static Object plain(Object value) {
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				map.put(String.valueOf(e.getKey()), plain(e.getValue()));
			}
			return map;
		} else if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object o : (List<?>) value) {
				list.add(plain(o));
			}
			return list;
		}
		return value;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) != -1;) {
			out.write(chunk, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> state() {
		Map<String, Object> state = (Map<String, Object>) System.getProperties().get(STATE);
		if (state == null) {
			throw new IllegalStateException("backend not started");
		}
		return state;
	}

	/** Reads /backend-data.json: its "tables" and its "files" (Base64). */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> load() {
		Map<String, Object> data;
		try {
			InputStream in = KindergartenServer.class.getResourceAsStream("/backend-data.json");
			data = (Map<String, Object>) plain(JSON.parseObject(new String(readAll(in), UTF_8), Feature.OrderedField));
		} catch (IOException | RuntimeException e) {
			throw new IllegalStateException("cannot read /backend-data.json from the classpath", e);
		}
		Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<String, List<Map<String, Object>>>();
		for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("tables")).entrySet()) {
			tables.put(e.getKey(), Collections.synchronizedList((List<Map<String, Object>>) e.getValue()));
		}
		Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
		for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("files")).entrySet()) {
			files.put(e.getKey(), Base64.getMimeDecoder().decode((String) e.getValue()));
		}
		return new ConcurrentHashMap<String, Object>(map("tables", tables, "files", files));
	}

	/** One request, dispatched on its port and path. */
	private static void serve(HttpExchange exchange) throws IOException {
		try {
			int port = exchange.getLocalAddress().getPort();
			String path = exchange.getRequestURI().getPath();
			if (port == 8091) {
				rest(exchange, path);
			} else if ((port == 8088 || port == 8098) && path.startsWith(SOAP_ROOT)) {
				soap(exchange, path.substring(SOAP_ROOT.length()));
			} else if (port == 8090 && path.equals(UPLOAD)) {
				upload(exchange);
			} else if (port == 8092 && path.startsWith(STATIC) && files().containsKey(path.substring(STATIC.length()))) {
				String file = path.substring(STATIC.length());
				String type = file.endsWith(".apk") ? "application/vnd.android.package-archive" : URLConnection.guessContentTypeFromName(file);
				send(exchange, 200, type != null ? type : "application/octet-stream", files().get(file));
			} else {
				send(exchange, 404, "text/plain", "Not found: " + path);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	// ---- REST (8091): PssGenericResponse {"dataType":..,"dataContent":"<json text>"} ----

	private static void rest(HttpExchange exchange, String path) throws IOException {
		Map<String, String> form = form(new String(readAll(exchange.getRequestBody()), UTF_8));
		Object content;
		Map<String, Object> error = null;
		if (path.equals("/rest/query/province")) {
			content = list("Province", null, null, "name", "code", "code");
		} else if (path.equals("/rest/query/city")) {
			content = list("City", "province", form.get("p_province"), "name", "code", "code");
		} else if (path.equals("/rest/query/zone")) {
			content = list("Zone", "city", form.get("p_city"), "name", "code", "code");
		} else if (path.equals("/rest/query/nkinfo")) {
			// SECRET_CODE of a kindergarten is its ou id, sent back at login
			content = list("Kindergarten", "zone", form.get("p_zone"), "NAME", "SECRET_CODE", "ouid");
		} else if (path.equals("/rest/session/loginthird/nk")) {
			content = login(form);
			error = content == null ? map("errorId", "1001", "detailMsg", "用户名或密码错误") : null;
		} else if (path.matches(UPDATE + "[^/]+/\\d{1,9}")) {
			content = update(path.substring(UPDATE.length()));
		} else {
			send(exchange, 404, "text/plain", "Not found: " + path);
			return;
		}
		send(exchange, 200, "application/json;charset=UTF-8", JSON.toJSONString(error != null
				? map("dataType", "EXCEPTION", "dataContent", JSON.toJSONString(error))
				: map("dataType", "JSON", "dataContent", content == null ? "" : JSON.toJSONString(content))));
	}

	/** {nameKey, codeKey: row[codeSource]} of the rows whose field equals parent (all rows when field is null). */
	private static List<Map<String, Object>> list(String table, String field, String parent, String nameKey, String codeKey, String codeSource) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows(table)) {
			if (field == null || (parent != null && parent.equals(String.valueOf(row.get(field))))) {
				result.add(map(nameKey, row.get(nameKey), codeKey, row.get(codeSource)));
			}
		}
		return result;
	}

	/** id, password (CryptoTools-encoded), ouid (the user's ou), device_id -> the user and a new session; null when refused. */
	private static Map<String, Object> login(Map<String, String> form) {
		Map<String, Object> user = first("User", "id", form.get("id"));
		if (user == null || !passwordMatches(user.get("password"), form.get("password"))
				|| !String.valueOf(user.get("ou")).equals(form.get("ouid"))) {
			return null;
		}
		Map<String, Object> answer = map("SESSION_ID", UUID.randomUUID().toString().replace("-", ""));
		for (String key : new String[] { "USER_ID", "USER_NAME", "USER_NICKNAME", "USER_HEADIMG", "ARRIVE_TIME", "LEAVE_TIME", "ACOUNT_ID" }) {
			answer.put(key, user.get(key));
		}
		return answer;
	}

	/** "app/versionCode" -> the app's row of AppVersion when its versioncode is higher, else null. */
	private static Map<String, Object> update(String appAndCode) {
		String[] parts = appAndCode.split("/");
		Map<String, Object> version = first("AppVersion", "app", parts[0]);
		if (version == null || ((Number) version.get("versioncode")).intValue() <= Integer.parseInt(parts[1])) {
			return null;
		}
		return map("versioncode", version.get("versioncode"), "versionurl", version.get("versionurl"), "versioninfo",
				version.get("versioninfo"));
	}

	/** application/x-www-form-urlencoded (UTF-8). */
	private static Map<String, String> form(String text) throws UnsupportedEncodingException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	// ---- SOAP 1.1 (8088, 8098) ----

	/**
	 * One call to service (the path below /GW_NK-1.0/services/): the operation is the first element in
	 * the Body, its arguments arg0..argN; answers <ns2:OPResponse><return>text</return> in the
	 * operation's namespace, or a soap:Fault with HTTP 500.
	 */
	private static void soap(HttpExchange exchange, String service) throws IOException {
		int status = 500;
		String body;
		try {
			Element call = operation(readAll(exchange.getRequestBody()));
			String op = call.getLocalName();
			String result = invoke(service, op, arguments(call));
			body = "<ns2:" + op + "Response xmlns:ns2=\"" + escape(call.getNamespaceURI()) + "\"><return>" + escape(result)
					+ "</return></ns2:" + op + "Response>";
			status = 200;
		} catch (IllegalArgumentException e) {
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(e.getMessage()) + "</faultstring></soap:Fault>";
		} catch (RuntimeException e) {
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(e.toString()) + "</faultstring></soap:Fault>";
		}
		send(exchange, status, "text/xml;charset=UTF-8",
				"<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>");
	}

	private static String invoke(String service, String op, Map<String, String> args) {
		String call = service + "." + op;
		if (call.equals("GenericRequestWebService.doRequest")) {
			if (args.get("arg0") == null) {
				throw new IllegalArgumentException("Missing arg0");
			}
			return doRequest(args.get("arg0"));
		} else if (call.equals("GenericRequestWebService.getKindergarten")) {
			Map<String, Object> nk = first("Kindergarten", "ouid", args.get("arg0"));
			return nk == null ? "" : JSON.toJSONString(map("uniqueId", nk.get("uniqueId"), "note", nk.get("note")));
		} else if (call.equals("AttendanceRecordWebService.record") || call.equals("AttendanceRecordWebService.synchronousRecord")) {
			return record(args);
		} else if (call.equals("AttendanceRecordWebService.checkUsingCard")) {
			// arg0 is the ou id, which the kiosk may lack: only the card counts
			return first("Child", "child_cardid", args.get("arg1")) != null ? "1" : "0";
		}
		throw new IllegalArgumentException("Unknown operation " + call);
	}

	// ---- GenericRequestWebService.doRequest: RequestContext JSON -> WebserviceResponse JSON ----

	/** RequestContext {SESSION_ID, IO_ID, DATA_CONTENT (Base64 of the parameter JSON), F_ID, OU_ID}. */
	private static String doRequest(String context) {
		String io;
		JSONObject p;
		try {
			JSONObject request = JSON.parseObject(context);
			String content = request.getString("DATA_CONTENT");
			Object param = content == null || content.trim().isEmpty() ? null
					: JSON.parse(new String(Base64.getMimeDecoder().decode(content), UTF_8), Feature.OrderedField);
			io = String.valueOf(request.getString("IO_ID"));
			p = param instanceof JSONObject ? (JSONObject) param : new JSONObject();
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Bad RequestContext: " + e.getMessage());
		}
		// session ids are not checked: the attendance kiosk calls without one
		try {
			switch (io) {
			case "50": return response("JSON", agentLogin(p));
			case "1601": return response("JSON", kindergartens());
			case "412": return response("JSON", changedChildren(p.get("updatedate")));
			case "409": return response("JSON", first("Child", "child_cardid", p.getString("cardid")));
			case "1304": return response("JSON", rows("Settings").isEmpty() ? map() : rows("Settings").get(0));
			case "103": return response("JSON", query(p));
			case "100": return response("JSON", save(p.getJSONObject("content")));
			default: return response("EXCEPTION", map("MESSAGE", "unknown IO_ID"));
			}
		} catch (RuntimeException e) {
			return response("EXCEPTION", map("MESSAGE", e.getMessage() != null ? e.getMessage() : e.toString()));
		}
	}

	/** WebserviceResponse {DATA_TYPE, DATA_CONTENT: Base64 of the content's JSON, "" for null}. */
	private static String response(String type, Object content) {
		String json = content == null ? "" : JSON.toJSONString(content);
		return JSON.toJSONString(map("DATA_TYPE", type, "DATA_CONTENT", Base64.getEncoder().encodeToString(json.getBytes(UTF_8))));
	}

	/** IO 50 {ic, pwd (CryptoTools-encoded), ip, mc} -> {SESSION_ID}. */
	private static Map<String, Object> agentLogin(JSONObject p) {
		Map<String, Object> agent = first("Agent", "ic", p.getString("ic"));
		if (agent == null || !passwordMatches(agent.get("password"), p.getString("pwd"))) {
			throw new IllegalStateException("用户名或密码错误");
		}
		return map("SESSION_ID", UUID.randomUUID().toString().replace("-", ""));
	}

	/** IO 1601 stands in for a licence server, which this stand-in is not: it ALWAYS refuses, every SECRET_CODE is "". */
	private static List<Map<String, Object>> kindergartens() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> nk : rows("Kindergarten")) {
			list.add(map("NAME", nk.get("NAME"), "SECRET_CODE", ""));
		}
		return list;
	}

	/**
	 * IO 412: children with child_time after updatedate (to the millisecond), oldest first, PAGE at a time:
	 * {updatedate: the page's newest child_time to the second, flag: "true" while more remain, child}.
	 */
	private static Map<String, Object> changedChildren(Object updatedate) {
		long after = updatedate == null ? Long.MIN_VALUE : millis(updatedate);
		List<Map<String, Object>> changed = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> child : rows("Child")) {
			if (millis(child.get("child_time")) > after) {
				changed.add(child);
			}
		}
		Collections.sort(changed, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(millis(a.get("child_time")), millis(b.get("child_time")));
			}
		});
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>(changed.subList(0, Math.min(PAGE, changed.size())));
		Map<String, Object> result = map("flag", String.valueOf(changed.size() > PAGE), "child", page);
		if (!page.isEmpty()) {
			result.put("updatedate", new SimpleDateFormat(TIME).format(millis(page.get(page.size() - 1).get("child_time"))));
		}
		return result;
	}

	/** Epoch millis of a number, or of "yyyy-MM-dd HH:mm:ss" text with optional ".SSS". */
	private static long millis(Object time) {
		String text = String.valueOf(time).trim();
		if (time instanceof Number) {
			return ((Number) time).longValue();
		}
		try {
			return new SimpleDateFormat(text.length() > TIME.length() ? TIME + ".SSS" : TIME).parse(text).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("Bad time: " + text);
		}
	}

	/** IO 103: SqlQuery {table, pageIndex, pageSize (0 = all), conds (equal as text), sorts, columns} -> QueryData. */
	private static Map<String, Object> query(JSONObject q) {
		String table = q.getString("table");
		if (table == null || !tables().containsKey(table)) {
			throw new IllegalArgumentException("unknown table " + table);
		}
		JSONArray conds = q.getJSONArray("conds") != null ? q.getJSONArray("conds") : new JSONArray();
		final JSONArray sorts = q.getJSONArray("sorts") != null ? q.getJSONArray("sorts") : new JSONArray();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rowLoop: for (Map<String, Object> row : rows(table)) {
			for (int i = 0; i < conds.size(); i++) {
				if (!String.valueOf(conds.getJSONObject(i).get("value")).equals(String.valueOf(row.get(conds.getJSONObject(i).getString("field"))))) {
					continue rowLoop;
				}
			}
			rows.add(row);
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				for (int i = 0; i < sorts.size(); i++) {
					String field = sorts.getJSONObject(i).getString("field");
					Object x = a.get(field), y = b.get(field);
					// numbers by value, anything else as text; a missing value first
					int c = x instanceof Number && y instanceof Number ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
							: (x == null ? "" : x.toString()).compareTo(y == null ? "" : y.toString());
					if (c != 0) {
						return "desc".equalsIgnoreCase(sorts.getJSONObject(i).getString("order")) ? -c : c;
					}
				}
				return 0;
			}
		});
		int size = Math.max(0, q.getIntValue("pageSize"));
		int number = size == 0 ? 1 : Math.max(1, q.getIntValue("pageIndex"));
		int total = rows.size();
		int pages = size == 0 ? 1 : Math.max(1, (total + size - 1) / size);
		String columns = q.getString("columns") == null ? "" : q.getString("columns").trim();
		List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : size == 0 ? rows : rows.subList(Math.min(total, (number - 1) * size), Math.min(total, number * size))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(columns.isEmpty() ? row : map());
			for (String column : columns.isEmpty() ? new String[0] : columns.split("\\s*,\\s*")) {
				if (row.containsKey(column)) {
					item.put(column, row.get(column));
				}
			}
			content.add(item);
		}
		return map("PAGE_CONTENT", content, "NUMBER", number, "SIZE", size == 0 ? total : size, "NUMBER_OF_ELEMENTS", content.size(),
				"TOTAL_ELEMENTS", total, "TOTAL_PAGES", pages, "FIRST_PAGE", number == 1, "LAST_PAGE", number >= pages,
				"NEXT_PAGE", number < pages, "PREVIOUS_PAGE", number > 1);
	}

	/** IO 100 {content: OptTableList}: rows appended to table flag (same "id" replaced) -> ReturnTableList. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> save(JSONObject content) {
		if (content == null || content.getString("flag") == null || content.getJSONArray("rows") == null) {
			throw new IllegalArgumentException("content {flag, rows} expected");
		}
		state().put("lastSaveOpt", String.valueOf(content.getString("opt")));
		List<Map<String, Object>> table = table(content.getString("flag"));
		List<Map<String, Object>> stored = new ArrayList<Map<String, Object>>();
		synchronized (table) {
			for (Object o : content.getJSONArray("rows")) {
				Map<String, Object> row = (Map<String, Object>) plain(o);
				int at = -1;
				for (int i = 0; i < table.size(); i++) {
					at = row.get("id") != null && row.get("id").toString().equals(String.valueOf(table.get(i).get("id"))) ? i : at;
				}
				if (at < 0) {
					table.add(row);
				} else {
					table.set(at, row);
				}
				stored.add(row);
			}
		}
		return map("flag", content.getString("flag"), "rows", stored);
	}

	// ---- AttendanceRecordWebService ----

	/**
	 * record / synchronousRecord (arg0 card type, arg1 cardmanager_id, arg2 ou id, arg3 xsd:dateTime,
	 * arg4 image path, arg5 "0"): a known child's card manager id is stored in AttendanceRecord -> "1".
	 */
	private static String record(Map<String, String> args) {
		Map<String, Object> child = first("Child", "cardmanager_id", args.get("arg1"));
		String time = args.get("arg3");
		if (child == null) {
			return "0";
		}
		try {
			time = time == null ? null : new SimpleDateFormat(TIME).format(DatatypeFactory.newInstance().newXMLGregorianCalendar(time.trim())
					.toGregorianCalendar().getTime());
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Bad xsd:dateTime in arg3: " + time);
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
		table("AttendanceRecord").add(map("id", UUID.randomUUID().toString(), "card_type",
				args.get("arg0") == null ? null : Integer.valueOf(args.get("arg0").trim()), "cardmanager_id", child.get("cardmanager_id"),
				"child_id", child.get("child_id"), "ou_id", args.get("arg2"), "checkin_time", time, "img_server", args.get("arg4")));
		return "1";
	}

	// ---- envelope ----

	/** The first element in the request's soap:Body. */
	private static Element operation(byte[] xml) {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // fatal errors throw, nothing is printed
			document = builder.parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new IllegalArgumentException("Bad SOAP request: " + e.getMessage());
		}
		NodeList bodies = document.getElementsByTagNameNS(ENV, "Body");
		Element op = bodies.getLength() == 0 ? null : firstElement(bodies.item(0).getFirstChild());
		if (op == null) {
			throw new IllegalArgumentException("No SOAP 1.1 Body with an operation");
		}
		return op;
	}

	/** The texts of the operation's children (arg0..argN) by name; a nil one is null. */
	private static Map<String, String> arguments(Element call) {
		Map<String, String> args = new HashMap<String, String>();
		for (Element e = firstElement(call.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
			args.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent());
		}
		return args;
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- upload (8090) ----

	/**
	 * multipart/form-data with file parts (data0..) and text parts baseurl and key: each file is stored
	 * under baseurl + a new UUID + its extension (".log"/".txt" kept, else ".jpg"); answers the JSON
	 * array of the stored paths, in part order.
	 */
	private static void upload(HttpExchange exchange) throws IOException {
		if (Boolean.TRUE.equals(state().get("failUploads"))) {
			readAll(exchange.getRequestBody());
			send(exchange, 500, "text/plain", "");
			return;
		}
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String boundary = param(type, "boundary");
		if (boundary == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			send(exchange, 400, "text/plain", "multipart/form-data expected");
			return;
		}
		String baseUrl = "";
		List<String> names = new ArrayList<String>();
		List<byte[]> contents = new ArrayList<byte[]>();
		// ISO-8859-1 maps bytes to chars one to one, so the body can be cut as text
		for (String part : new String(readAll(exchange.getRequestBody()), ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0 || part.startsWith("--")) {
				continue; // the preamble, or the closing "--"
			}
			String headers = new String(part.substring(0, split).getBytes(ISO_8859_1), UTF_8);
			byte[] data = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(ISO_8859_1);
			if (headers.toLowerCase(Locale.ROOT).matches("(?s).*content-transfer-encoding:\\s*base64.*")) {
				data = Base64.getMimeDecoder().decode(data);
			}
			if (param(headers, "filename") != null) {
				names.add(param(headers, "filename").toLowerCase(Locale.ROOT));
				contents.add(data);
			} else if ("baseurl".equals(param(headers, "name"))) {
				baseUrl = new String(data, param(headers, "charset") != null ? param(headers, "charset") : "UTF-8");
			}
		}
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			paths.add(baseUrl + UUID.randomUUID() + (name.matches(".*\\.(log|txt)") ? name.substring(name.length() - 4) : ".jpg"));
			files().put(paths.get(i), contents.get(i));
		}
		send(exchange, 200, "application/json;charset=UTF-8", JSON.toJSONString(paths));
	}

	/** A header parameter such as name="data0" or charset=UTF-8; null when absent. */
	private static String param(String header, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=(?:\"([^\"]*)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE).matcher(header);
		return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
	}
}
