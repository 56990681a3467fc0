/*
 * Stands in for the asset management server: its REST API under /api/1 and its XML-RPC actions, both on
 * one HTTPS port (the program's configuration names one server and one port for both). It answers from
 * the devices it is given: REST sessions on a device, ping, shutdown/reboot, wake-up, audit, the process
 * table (list, run, terminate), Windows services (list, start/stop/restart), registry keys and values
 * (list, create, delete), event logs and their events, and the console download (under /ws/1); XML-RPC
 * connectivity check, agent login check, error translation, index search, device types, the asset page
 * and the general (the device's attributes), hardware, software, security and financial summaries of a
 * device, device attributes (list and values), device groups, advanced actions (rules), their deployment
 * and a device's deployment history, the action history (list, purge) and the CMDB data export, whose file
 * (CSV, the first line naming the columns: DEVICEID and the attributes) it serves at the URL it returns.
 * REST requests carry the agent account and XML-RPC calls the integration account (basic
 * authentication). It binds to localhost on a free port, with a key pair made by the JDK's keytool.
 */
package com.lorlarix.footprints.standin;

import com.numara.network.utils.AgentXmlProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class AssetCoreStandIn implements AutoCloseable {

	/** The server's code for a wrong user name or password. */
	public static final int INVALID_LOGIN = 10002;
	/** The server's code for an object that does not exist. */
	public static final int NO_SUCH_OBJECT = 10034;
	/** The server's code for a device that asks for credentials before a session opens. */
	public static final int CREDENTIALS_REQUIRED = 16227;
	/** The server's code for a session that could not be opened (wrong device credentials). */
	public static final int SESSION_FAILED = 1;

	private static final Pattern PATH = Pattern.compile("/api/1/device/([^/]+)/(.+)");
	private static final String SEPARATOR = "\u00AC";
	/** The asset page summary's names of the search attributes (others go upper-cased). */
	private static final Map<String, String> ASSET_PAGE_NAMES = Map.of("DeviceIpAddress", "IPADDRESS", "User", "LASTLOGGEDINUSER");

	/** A device the server knows: its id, its attributes (attribute name to value) and its state. */
	public static class Device {
		private final String _id;
		private final Map<String, String> _attributes = new LinkedHashMap<>();
		private final List<String[]> _processes = new ArrayList<>();
		private final Map<String, Object> _financial = new LinkedHashMap<>();
		private final Map<String, Map<String, Map<String, Object>>> _inventory = new LinkedHashMap<>();
		private final List<String[]> _services = new ArrayList<>();
		private final Map<String, Map<String, String[]>> _registry = new LinkedHashMap<>();
		private final Map<String, List<String[]>> _events = new LinkedHashMap<>();
		private final String _group;
		private boolean _online = true;
		private String _deviceUser;
		private String _devicePassword;

		public Device(String id, String name, String ipAddress, String operatingSystem, String group) {
			_id = id;
			_group = group;
			_attributes.put("DeviceName", name);
			_attributes.put("DeviceNetBIOSName", name.toUpperCase(Locale.ROOT));
			_attributes.put("DeviceIpAddress", ipAddress);
			_attributes.put("OperatingSystemName", operatingSystem);
			_attributes.put("Type", "Workstation");
		}

		public Device attribute(String name, String value) {
			_attributes.put(name, value);
			return this;
		}

		/** A value of the device's financial summary (e.g. SupportProvider, or PurchaseCostOfAsset as a number). */
		public Device financial(String name, Object value) {
			_financial.put(name, value);
			return this;
		}

		/** A group of values (name, value pairs) of the device's Hardware, Software or Security summary. */
		public Device inventory(String summary, String group, String... namesAndValues) {
			Map<String, Object> values = _inventory.computeIfAbsent(summary, key -> new LinkedHashMap<>())
					.computeIfAbsent(group, key -> new LinkedHashMap<>());
			for (int i = 0; i < namesAndValues.length; i += 2) {
				values.put(namesAndValues[i], namesAndValues[i + 1]);
			}
			return this;
		}

		/** A Windows service: its name, display name and state. */
		public Device service(String name, String displayName, String state) {
			_services.add(new String[] { name, displayName, state });
			return this;
		}

		/** A registry value of a key (its full path, e.g. HKEY_LOCAL_MACHINE\SOFTWARE\Vendor): name, type (e.g. REG_SZ), data. */
		public Device registry(String key, String name, String type, String data) {
			_registry.computeIfAbsent(key, path -> new LinkedHashMap<>()).put(name, new String[] { type, data });
			return this;
		}

		/** An entry of an event log (e.g. System): its type, source and description. */
		public Device event(String log, String type, String source, String description) {
			_events.computeIfAbsent(log, name -> new ArrayList<>()).add(new String[] { type, source, description });
			return this;
		}

		/** A running process: its binary name and its owner. */
		public Device process(String binaryName, String owner) {
			_processes.add(new String[] { String.valueOf(1000 + _processes.size()), binaryName, owner });
			return this;
		}

		/** The device is switched off: ping fails until wake-up. */
		public Device offline() {
			_online = false;
			return this;
		}

		/** The device asks for these credentials before a session opens. */
		public Device credentials(String user, String password) {
			_deviceUser = user;
			_devicePassword = password;
			return this;
		}
	}

	private final String _integrationUser;
	private final String _integrationPassword;
	private final String _agentUser;
	private final String _agentPassword;
	private final Map<String, Device> _devices = new LinkedHashMap<>();
	private final Map<String, String> _sessionDevice = new LinkedHashMap<>();
	private final Map<Integer, String> _rules = new LinkedHashMap<>();
	private final List<Map<String, Object>> _history = new ArrayList<>();
	private final Map<String, byte[]> _exports = new LinkedHashMap<>();
	private final AtomicInteger _contextIds = new AtomicInteger(1);
	private HttpsServer _server;
	private File _keyStore;
	private KeyStore _keys;

	public AssetCoreStandIn(String integrationUser, String integrationPassword, String agentUser, String agentPassword) {
		_integrationUser = integrationUser;
		_integrationPassword = integrationPassword;
		_agentUser = agentUser;
		_agentPassword = agentPassword;
	}

	public AssetCoreStandIn addDevice(Device device) {
		_devices.put(device._id, device);
		return this;
	}

	/** An advanced action (an operational rule) that can be deployed on devices. */
	public AssetCoreStandIn addRule(int id, String name) {
		_rules.put(id, name);
		return this;
	}

	public AssetCoreStandIn start() throws Exception {
		_keyStore = File.createTempFile("assetcore", ".p12");
		_keyStore.delete();
		_keys = StandInHttps.makeKeyPair(_keyStore, "assetcore");
		_server = StandInHttps.start(_keys, this::handle);
		return this;
	}

	/** A socket factory that trusts this server's certificate (for clients that use the JVM's trust, such as the CMDB file download). */
	public SSLSocketFactory trustingSocketFactory() throws Exception {
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("assetcore", _keys.getCertificate("assetcore"));
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, trustManagers.getTrustManagers(), null);
		return ssl.getSocketFactory();
	}

	public String getHost() {
		return "localhost";
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	@Override
	public void close() {
		if (_server != null) {
			_server.stop(0);
		}
		if (_keyStore != null) {
			_keyStore.delete();
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/export/")) {
				byte[] file = _exports.get(path.substring("/export/".length()));
				send(exchange, file == null ? 404 : 200, "text/csv", file == null ? new byte[0] : file);
				return;
			}
			String[] account = account(exchange);
			if (path.startsWith("/api/1/") || path.startsWith("/ws/1/")) {
				if (account == null || !(_agentUser.equals(account[0]) && _agentPassword.equals(account[1]))) {
					send(exchange, 401, "application/json", fault(INVALID_LOGIN));
					return;
				}
				rest(exchange, path);
				return;
			}
			if (account == null || !(_integrationUser.equals(account[0]) && _integrationPassword.equals(account[1]))) {
				send(exchange, 200, "text/xml", xmlRpcFault(INVALID_LOGIN));
				return;
			}
			xmlRpc(exchange);
		} catch (Exception ex) {
			send(exchange, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String[] account(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		return colon < 0 ? null : new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
	}

	// REST

	private void rest(HttpExchange exchange, String path) throws IOException {
		Matcher matcher = PATH.matcher(path);
		Device device = matcher.matches() ? _devices.get(decode(matcher.group(1))) : null;
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.equals("/ws/1/console/webstart")) {
			// the console file: the server, and the device and action it is opened on (none for the full console)
			Matcher deviceId = Pattern.compile("\"deviceId\"\\s*:\\s*(\\d+)").matcher(body);
			device = deviceId.find() ? _devices.get(deviceId.group(1)) : null;
			if (device != null || "true".equals(query.get("full"))) {
				exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=console.txt");
				send(exchange, 200, "application/octet-stream", ("server=" + getHost() + ":" + getPort() + "\nos=" + query.get("os")
						+ (device == null ? "" : "\ndevice=" + device._attributes.get("DeviceName") + "\ncontext=" + jsonString(body, "context")))
						.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		if (device == null) {
			send(exchange, 404, "application/json", fault(NO_SUCH_OBJECT));
			return;
		}
		String method = exchange.getRequestMethod();
		String action = matcher.group(2);
		if (action.equals("session") && method.equals("PUT")) {
			if (device._deviceUser != null) {
				String user = jsonString(body, "user");
				if (user == null) {
					send(exchange, 200, "application/json", fault(CREDENTIALS_REQUIRED));
					return;
				}
				if (!user.equals(device._deviceUser) || !device._devicePassword.equals(jsonString(body, "password"))) {
					send(exchange, 200, "application/json", fault(SESSION_FAILED));
					return;
				}
			}
			String session = UUID.randomUUID().toString();
			_sessionDevice.put(session, device._id);
			json(exchange, "{\"ErrorCode\":\"0\",\"session\":{\"id\":\"" + session + "\"}}");
			return;
		}
		if (action.equals("ping") && method.equals("POST")) {
			json(exchange, "{\"ErrorCode\":\"0\",\"Result\":" + (device._online ? 2 : 0) + "}");
			return;
		}
		if (action.equals("wakeup") && method.equals("POST")) {
			device._online = true;
			log(device, "Wake up", "Succeeded");
			json(exchange, "{\"ErrorCode\":\"0\",\"Result\":1}");
			return;
		}
		if (action.equals("audit") && method.equals("POST")) {
			log(device, "Audit now", "Succeeded");
			json(exchange, "{\"ErrorCode\":\"0\",\"ObjectId\":\"" + device._id + "\"}");
			return;
		}
		if (!device._id.equals(_sessionDevice.get(exchange.getRequestHeaders().getFirst("Session-Id")))) {
			send(exchange, 403, "application/json", fault(SESSION_FAILED));
			return;
		}
		if (action.equals("shutdown") && method.equals("POST")) {
			device._online = "true".equals(query.get("reboot"));
			log(device, device._online ? "Reboot" : "Shutdown", "Succeeded");
			json(exchange, "{\"ErrorCode\":\"0\",\"Result\":1}");
		} else if (action.equals("processes") && method.equals("GET")) {
			StringBuilder values = new StringBuilder();
			for (String[] process : device._processes) {
				values.append(values.length() == 0 ? "" : ",").append("{\"ProcessID\":\"").append(process[0])
						.append("\",\"ProcessName\":\"").append(jsonEscape(process[1])).append("\",\"ProcessOwner\":\"")
						.append(jsonEscape(process[2])).append("\",\"ProcessThreadsCount\":1}");
			}
			json(exchange, "{\"ErrorCode\":\"0\",\"Total\":" + device._processes.size() + ",\"Values\":[" + values + "]}");
		} else if (action.equals("process") && method.equals("PUT")) {
			String binary = query.get("path");
			device.process(binary.substring(Math.max(binary.lastIndexOf('/'), binary.lastIndexOf('\\')) + 1), "SYSTEM");
			log(device, "Run process " + binary, "Succeeded");
			json(exchange, "{\"ErrorCode\":\"0\",\"Result\":1}");
		} else if (action.startsWith("process/") && method.equals("DELETE")) {
			List<String> ids = List.of(decode(action.substring("process/".length())).split(","));
			int before = device._processes.size();
			device._processes.removeIf(process -> ids.contains(process[0]));
			json(exchange, before == device._processes.size() ? "{\"fault\":{\"code\":" + NO_SUCH_OBJECT + "}}"
					: "{\"ErrorCode\":\"0\",\"Result\":1}");
		} else if (action.equals("windows/services") && method.equals("GET")) {
			json(exchange, "{\"ErrorCode\":\"0\",\"total\":" + device._services.size() + ",\"services\":[" + device._services.stream()
					.map(service -> jsonObject("name", service[0], "displayName", service[1], "currentState", service[2])).collect(Collectors.joining(",")) + "]}");
		} else if (action.equals("windows/service") && method.equals("POST")
				&& device._services.stream().anyMatch(service -> service[0].equals(query.get("name")))) {
			device._services.stream().filter(service -> service[0].equals(query.get("name")))
					.forEach(service -> service[2] = "stop".equals(query.get("do")) ? "Stopped" : "Running");
			json(exchange, "{\"ErrorCode\":\"0\",\"Result\":1}");
		} else if (action.startsWith("windows/registry/")) {
			registry(exchange, device, action.substring("windows/registry/".length()) + " " + method,
					method.equals("PUT") ? jsonString(body, "path") : query.get("path"), body, query.get("name"));
		} else if (action.equals("windows/event/categories") && method.equals("GET")) {
			json(exchange, "{\"ErrorCode\":\"0\",\"Values\":[" + device._events.entrySet().stream()
					.map(log -> jsonObject("NtEventCategoryName", log.getKey(), "NtEventCategorySize", log.getValue().size()))
					.collect(Collectors.joining(",")) + "]}");
		} else if (action.equals("windows/events") && method.equals("GET")
				&& Integer.parseInt(query.get("categoryindex")) < device._events.size()) {
			// the events of the log at the category's index, numbered from 1
			int log = Integer.parseInt(query.get("categoryindex"));
			List<String[]> events = new ArrayList<>(device._events.values()).get(log);
			json(exchange, "{\"ErrorCode\":\"0\",\"Count\":" + events.size() + ",\"Total\":" + events.size() + ",\"Values\":[" + IntStream.range(0, events.size())
					.mapToObj(i -> jsonObject("NtEventID", i + 1, "NtEventCatagory", log, "NtEventType", events.get(i)[0], "NtEventSource", events.get(i)[1],
							"NtEventDescription", events.get(i)[2])).collect(Collectors.joining(",")) + "]}");
		} else {
			send(exchange, 404, "application/json", fault(NO_SUCH_OBJECT));
		}
	}

	/** The registry calls: the keys under a key, its values, and a key or value created or deleted. */
	private void registry(HttpExchange exchange, Device device, String call, String key, String body, String valueName) throws IOException {
		Map<String, String[]> values = device._registry.get(key);
		if (call.equals("keys GET")) {
			Set<String> children = new LinkedHashSet<>();
			for (String each : device._registry.keySet()) {
				if (each.startsWith(key + "\\")) {
					children.add(each.substring(key.length() + 1).split("\\\\")[0]);
				}
			}
			json(exchange, "{\"ErrorCode\":\"0\",\"keys\":[" + children.stream().map(child -> jsonObject("name", child)).collect(Collectors.joining(",")) + "]}");
		} else if (call.equals("values GET")) {
			json(exchange, "{\"ErrorCode\":\"0\",\"values\":[" + (values == null ? Map.<String, String[]>of() : values).entrySet().stream()
					.map(value -> jsonObject("name", value.getKey(), "type", "INT_" + value.getValue()[0], "data", value.getValue()[1]))
					.collect(Collectors.joining(",")) + "]}");
		} else if (call.equals("key PUT")) {
			device._registry.putIfAbsent(key, new LinkedHashMap<>());
			json(exchange, "{\"ErrorCode\":\"0\"}");
		} else if (call.equals("value PUT")) {
			device.registry(key, jsonString(body, "name"), jsonString(body, "type"), jsonString(body, "value"));
			json(exchange, "{\"ErrorCode\":\"0\"}");
		} else if (call.equals("key DELETE") && device._registry.keySet().removeIf(each -> each.equals(key) || each.startsWith(key + "\\"))
				|| call.equals("value DELETE") && values != null && values.remove(valueName) != null) {
			json(exchange, "{\"ErrorCode\":\"0\"}");
		} else {
			send(exchange, 404, "application/json", fault(NO_SUCH_OBJECT));
		}
	}

	private Map<String, Object> log(Device device, String action, String status) {
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("ContextId", _contextIds.getAndIncrement());
		entry.put("Context", action);
		entry.put("OpRuleName", action);
		entry.put("DeviceName", device._attributes.get("DeviceName"));
		entry.put("Status", status);
		entry.put("ErrorText", "");
		entry.put("RequestContext", "");
		entry.put("SessionDuration", 0);
		entry.put("EndTime", date(new Date()));
		_history.add(0, entry);
		return entry;
	}

	// XML-RPC

	private void xmlRpc(HttpExchange exchange) throws Exception {
		Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())).getDocumentElement();
		String action = call.getElementsByTagName("methodName").item(0).getTextContent().trim();
		Map<String, Object> in = (Map<String, Object>) AgentXmlProxy.read((Element) call.getElementsByTagName("value").item(0));
		Map<String, Object> out = new LinkedHashMap<>();
		int code = 0;
		switch (action) {
		case "V64DbFPConnectivityCheck":
			break;
		case "V64DbVerifyLogin":
			code = _agentUser.equals(in.get("Login")) && _agentPassword.equals(in.get("Password")) ? 0 : INVALID_LOGIN;
			break;
		case "V64DbGetTranslation":
			Map<String, Object> translation = new LinkedHashMap<>();
			String keyword = String.valueOf(in.get("Keyword"));
			translation.put(keyword, keyword.equals("_ERRORCODE_" + INVALID_LOGIN + "_") ? "Invalid login or password."
					: "Error " + keyword.replace("_ERRORCODE_", "").replace("_", "") + ".");
			out.put("Value", translation);
			out.put("Language", in.get("Language"));
			break;
		case "V64DbIndexSearch":
			out.put("Result", search(String.valueOf(in.get("IndexRequest")), (Integer) in.get("Offset"), (Integer) in.get("Count")));
			out.put("Date", date(new Date()));
			break;
		case "V64DbGetEnumDeviceType":
			Map<String, Object> types = new LinkedHashMap<>();
			for (Device each : _devices.values()) {
				types.put(each._attributes.get("Type"), each._attributes.get("Type"));
			}
			out.put("Value", types);
			break;
		case "V64DbGetAssetSummary":
			Device summarized = _devices.get(String.valueOf(in.get("DeviceID")));
			Object summary = in.get("ObjectClass");
			if (summarized == null) {
				code = NO_SUCH_OBJECT;
			} else if (!"AssetPage".equals(summary)) {
				// the summary as one XML text: a struct with a member per value (financial) or per group of values
				out.put("Result", struct("Financial".equals(summary) ? summarized._financial : "General".equals(summary)
						? Map.of("General", summarized._attributes) : summarized._inventory.getOrDefault(summary, Map.of())));
			} else {
				out.put("DEVICEID", summarized._id);
				for (Map.Entry<String, String> attribute : summarized._attributes.entrySet()) {
					out.put(ASSET_PAGE_NAMES.getOrDefault(attribute.getKey(), attribute.getKey().toUpperCase(Locale.ROOT)),
							attribute.getValue());
				}
			}
			break;
		case "V64DbObjectListAttrs":
			List<Object> attributes = new ArrayList<>();
			for (String name : attributeNames()) {
				attributes.add(name + SEPARATOR + name + SEPARATOR + "String" + SEPARATOR + "-");
			}
			out.put("ObjectAttrs", attributes);
			break;
		case "V64DbObjectGetAttrs":
			Device device = _devices.get(String.valueOf(in.get("ObjectId")));
			if (device == null) {
				code = NO_SUCH_OBJECT;
			} else {
				out.put("Values", List.of(new LinkedHashMap<String, Object>(device._attributes)));
			}
			break;
		case "V64DbGetDeviceGroupsHierarchy":
			List<Object> groups = new ArrayList<>();
			List<String> names = groupNames();
			for (int i = 0; i < names.size(); i++) {
				Map<String, Object> group = new LinkedHashMap<>();
				group.put("ObjectId", i + 1);
				group.put("ObjectName", names.get(i));
				group.put("ObjectTypeName", "_DB_OBJECTTYPE_DEVICEGROUP_");
				group.put("ObjectSmallIcon", "group.png");
				groups.add(group);
			}
			out.put("Values", groups);
			break;
		case "V64DbGetOpRulesHierarchy":
			// One folder (id 1) under any other group; the rules, deployable without approval, inside it.
			List<Object> nodes = new ArrayList<>();
			if (Integer.valueOf(1).equals(in.get("GroupId"))) {
				for (Map.Entry<Integer, String> rule : _rules.entrySet()) {
					Map<String, Object> entry = new LinkedHashMap<>();
					entry.put("ObjectId", rule.getKey());
					entry.put("ObjectName", rule.getValue());
					entry.put("ObjectTypeName", "_DB_OBJECTTYPE_OPERATIONALRULE_");
					entry.put("FPDeployment", "_FPDEPLOY_AVAILABLE_");
					entry.put("Notes", "");
					entry.put("ModifyAdmin", _integrationUser);
					entry.put("OpRuleType", "Standard");
					entry.put("ModifyTime", date(new Date()));
					nodes.add(entry);
				}
			} else {
				Map<String, Object> folder = new LinkedHashMap<>();
				folder.put("ObjectId", 1);
				folder.put("ObjectName", "Operational Rules");
				folder.put("ObjectTypeName", "_DB_OBJECTTYPE_OPERATIONALRULEFOLDER_");
				nodes.add(folder);
			}
			out.put("Values", nodes);
			break;
		case "V64DbDeployOpRule":
			Device target = _devices.get(String.valueOf(in.get("DeviceID")));
			String rule = _rules.get(in.get("OpRuleID") instanceof Integer ? (Integer) in.get("OpRuleID")
					: Integer.valueOf(String.valueOf(in.get("OpRuleID"))));
			if (target == null || rule == null) {
				code = NO_SUCH_OBJECT;
			} else {
				log(target, rule, "Pending").put("RequestContext", String.valueOf(in.getOrDefault("RequestContext", "")));
			}
			break;
		case "V64DbGetOpRuleDeploymentHistory":
			Device deployedOn = _devices.get(String.valueOf(in.get("DeviceID")));
			Map<String, Object> deployments = new LinkedHashMap<>();
			for (Map<String, Object> entry : _history) {
				if (deployedOn != null && deployedOn._attributes.get("DeviceName").equals(entry.get("DeviceName")) && _rules.containsValue(entry.get("OpRuleName"))) {
					deployments.put(String.valueOf(entry.get("ContextId")), Map.of("LabelAction", entry.get("OpRuleName"), "Status", entry.get("Status"),
							"DbAttrLaststatusupdate", entry.get("EndTime")));
				}
			}
			out.put("Result", struct(deployments));
			break;
		case "V64DbGetLoggingHistory":
			int offset = in.get("Offset") instanceof Integer ? (Integer) in.get("Offset") : 0;
			int count = in.get("Count") instanceof Integer && (Integer) in.get("Count") > 0 ? (Integer) in.get("Count") : _history.size();
			out.put("Value", new ArrayList<Object>(_history.subList(Math.min(offset, _history.size()),
					Math.min(offset + count, _history.size()))));
			out.put("Total", _history.size());
			break;
		case "V64DbPurgeLoggingHistory":
			Object purged = in.get("ContextId");
			_history.removeIf(entry -> purged instanceof List ? ((List<?>) purged).contains(entry.get("ContextId"))
					: entry.get("ContextId").equals(purged));
			break;
		case "V64DbImportCMDBData":
			String fileName = UUID.randomUUID() + ".csv";
			StringBuilder csv = new StringBuilder("DEVICEID");
			for (String name : attributeNames()) {
				csv.append(',').append(name);
			}
			for (Device each : _devices.values()) {
				boolean inGroup = !(in.get("GroupId") instanceof List)
						|| ((List<?>) in.get("GroupId")).contains(groupNames().indexOf(each._group) + 1);
				boolean ofType = !(in.get("Type") instanceof List) || ((List<?>) in.get("Type")).contains(each._attributes.get("Type"));
				if (inGroup && ofType) {
					csv.append('\n').append(each._id);
					for (String name : attributeNames()) {
						csv.append(',').append(each._attributes.getOrDefault(name, ""));
					}
				}
			}
			_exports.put(fileName, csv.append('\n').toString().getBytes(StandardCharsets.UTF_8));
			out.put("FileName", fileName);
			out.put("Url", "https://" + getHost() + ":" + getPort() + "/export/" + fileName);
			break;
		case "V64DbIsImportCMDBDataFinished":
			out.put("Available", _exports.containsKey(String.valueOf(in.get("FileName"))));
			break;
		case "V64DbDeleteCMDBDataFile":
			out.put("Available", _exports.remove(String.valueOf(in.get("FileName"))) != null);
			break;
		default:
			code = NO_SUCH_OBJECT;
		}
		if (code != 0) {
			send(exchange, 200, "text/xml", xmlRpcFault(code));
			return;
		}
		out.put("ErrorCode", 0);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><methodResponse><params><param>");
		AgentXmlProxy.write(xml, out);
		send(exchange, 200, "text/xml", xml.append("</param></params></methodResponse>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private List<String> groupNames() {
		List<String> names = new ArrayList<>();
		for (Device device : _devices.values()) {
			if (device._group != null && !names.contains(device._group)) {
				names.add(device._group);
			}
		}
		return names;
	}

	private List<String> attributeNames() {
		List<String> names = new ArrayList<>();
		for (Device device : _devices.values()) {
			for (String name : device._attributes.keySet()) {
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
		return names;
	}

	/** The search listing as the server writes it: one struct member per device, then the total. */
	private String search(String text, Integer offset, Integer count) {
		String wanted = text.replace("*", "").toLowerCase(Locale.ROOT);
		List<Device> found = new ArrayList<>();
		for (Device device : _devices.values()) {
			for (String value : device._attributes.values()) {
				if (value != null && value.toLowerCase(Locale.ROOT).contains(wanted)) {
					found.add(device);
					break;
				}
			}
		}
		int from = Math.min(offset == null ? 0 : offset, found.size());
		int to = Math.min(from + (count == null || count <= 0 ? found.size() : count), found.size());
		StringBuilder xml = new StringBuilder("<struct>");
		for (Device device : found.subList(from, to)) {
			xml.append("<member><name>").append(AgentXmlProxy.escape(device._id)).append("</name><value><struct>");
			for (Map.Entry<String, String> attribute : device._attributes.entrySet()) {
				xml.append("<member><name>").append(AgentXmlProxy.escape(attribute.getKey())).append("</name><value><string>")
						.append(AgentXmlProxy.escape(attribute.getValue() == null ? "" : attribute.getValue())).append("</string></value></member>");
			}
			xml.append("</struct></value></member>");
		}
		xml.append("<member><name>Total</name><value><i4>").append(found.size()).append("</i4></value></member>");
		return xml.append("</struct>").toString();
	}

	private static String date(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/** A struct of the values as one XML text (each value written by its type: text, number, nested struct). */
	private static String struct(Map<String, ?> values) {
		StringBuilder xml = new StringBuilder();
		AgentXmlProxy.write(xml, values);
		return xml.substring("<value>".length(), xml.length() - "</value>".length());
	}

	private static byte[] xmlRpcFault(int code) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><methodResponse><fault>");
		Map<String, Object> fault = new LinkedHashMap<>();
		fault.put("faultCode", code);
		fault.put("faultString", "Error " + code);
		AgentXmlProxy.write(xml, fault);
		return xml.append("</fault></methodResponse>").toString().getBytes(StandardCharsets.UTF_8);
	}

	// Plumbing

	private static byte[] fault(int code) {
		return ("{\"fault\":{\"code\":" + code + "}}").getBytes(StandardCharsets.UTF_8);
	}

	private static String jsonString(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return matcher.find() ? matcher.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
	}

	/** A JSON object of the names and values (numbers as numbers, the others as text). */
	private static String jsonObject(Object... namesAndValues) {
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Object value = namesAndValues[i + 1];
			json.append(i == 0 ? "{\"" : ",\"").append(namesAndValues[i]).append("\":")
					.append(value instanceof Number ? value : "\"" + jsonEscape(String.valueOf(value)) + "\"");
		}
		return json.append('}').toString();
	}

	private static String jsonEscape(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> values = new LinkedHashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				values.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
			}
		}
		return values;
	}

	private static void json(HttpExchange exchange, String body) throws IOException {
		send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
