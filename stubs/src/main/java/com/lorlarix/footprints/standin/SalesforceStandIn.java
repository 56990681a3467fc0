/*
 * Stands in for Salesforce (login.salesforce.com and an instance) for the external-data
 * connector: the partner SOAP "login" call, the REST query API (/services/data/vXX.X/query?q=SOQL)
 * and the Contact "describe" call. It answers the SOQL the connector writes (SELECT fields or
 * COUNT() FROM an object, WHERE with = != < <= > >= LIKE IN, AND/OR/NOT and parentheses, ORDER BY,
 * LIMIT, OFFSET) from the rows it is given. It binds to localhost on a free port.
 */
package com.lorlarix.footprints.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SalesforceStandIn implements AutoCloseable {

	private static final Pattern USER = Pattern.compile("<[a-z0-9]*:?username>([^<]*)</");
	private static final Pattern PASSWORD = Pattern.compile("<[a-z0-9]*:?password>([^<]*)</");

	private final String _user;
	private final String _passwordAndToken;
	private final Map<String, List<Map<String, Object>>> _rowsByObject = new LinkedHashMap<>();
	private final String _sessionId = UUID.randomUUID().toString();
	private HttpServer _server;

	/**
	 * @param user the user name that signs in
	 * @param passwordAndToken the password followed by the security token
	 */
	public SalesforceStandIn(String user, String passwordAndToken) {
		_user = user;
		_passwordAndToken = passwordAndToken;
	}

	/**
	 * Rows of an object (such as Contact): field name to value (String, Number or null).
	 */
	public SalesforceStandIn addRows(String objectName, List<Map<String, Object>> rows) {
		_rowsByObject.computeIfAbsent(objectName, key -> new ArrayList<>()).addAll(rows);
		return this;
	}

	public SalesforceStandIn start() throws IOException {
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		_server.createContext("/services/Soap/u/", this::login);
		_server.createContext("/services/data/", this::data);
		_server.start();
		return this;
	}

	/**
	 * The base URL, such as http://127.0.0.1:PORT, that serves both sign-in and queries.
	 */
	public String getUrl() {
		return "http://" + _server.getAddress().getAddress().getHostAddress() + ":" + _server.getAddress().getPort();
	}

	@Override
	public void close() {
		if (_server != null) {
			_server.stop(0);
		}
	}

	private void login(HttpExchange exchange) throws IOException {
		String body = read(exchange.getRequestBody());
		Matcher user = USER.matcher(body);
		Matcher password = PASSWORD.matcher(body);
		if (!user.find() || !password.find() || !_user.equals(unescapeXml(user.group(1))) || !_passwordAndToken.equals(unescapeXml(password.group(1)))) {
			send(exchange, 500, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soapenv:Body><soapenv:Fault><faultcode>INVALID_LOGIN</faultcode><faultstring>INVALID_LOGIN: Invalid username, password, security token; or user locked out.</faultstring>"
					+ "</soapenv:Fault></soapenv:Body></soapenv:Envelope>");
			return;
		}
		send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body><loginResponse><result><serverUrl>" + getUrl() + "/services/Soap/u/52.0/00D000000000001</serverUrl>"
				+ "<sessionId>" + _sessionId + "</sessionId></result></loginResponse></soapenv:Body></soapenv:Envelope>");
	}

	private void data(HttpExchange exchange) throws IOException {
		if (!("Bearer " + _sessionId).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			send(exchange, 401, "application/json", "[{\"message\":\"Session expired or invalid\",\"errorCode\":\"INVALID_SESSION_ID\"}]");
			return;
		}
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.endsWith("/describe")) {
				String objectName = path.replaceAll(".*/sobjects/([^/]*)/describe$", "$1");
				Set<String> names = new LinkedHashSet<>();
				names.add("Id");
				for (Map<String, Object> row : _rowsByObject.getOrDefault(objectName, new ArrayList<>())) {
					names.addAll(row.keySet());
				}
				StringBuilder json = new StringBuilder("{\"name\":" + quote(objectName) + ",\"fields\":[");
				int index = 0;
				for (String name : names) {
					json.append(index++ == 0 ? "" : ",").append("{\"name\":").append(quote(name)).append("}");
				}
				send(exchange, 200, "application/json", json.append("]}").toString());
			} else if (path.endsWith("/query")) {
				String rawQuery = exchange.getRequestURI().getRawQuery();
				String soql = URLDecoder.decode(rawQuery.substring(rawQuery.indexOf("q=") + 2), "UTF-8");
				send(exchange, 200, "application/json", new Query(soql).answer());
			} else {
				send(exchange, 404, "application/json", "[{\"message\":\"The requested resource does not exist\",\"errorCode\":\"NOT_FOUND\"}]");
			}
		} catch (IllegalArgumentException e) {
			send(exchange, 400, "application/json", "[{\"message\":" + quote(e.getMessage()) + ",\"errorCode\":\"MALFORMED_QUERY\"}]");
		}
	}

	/**
	 * One SOQL query, parsed by recursive descent over its tokens.
	 */
	private final class Query {
		private final List<String> _tokens = new ArrayList<>();
		private int _position;

		Query(String soql) {
			Matcher matcher = Pattern.compile("\\s*('(?:[^'\\\\]|\\\\.)*'|!=|<=|>=|[(),=<>]|[^\\s(),=<>!']+)").matcher(soql);
			int end = 0;
			while (matcher.find() && matcher.start() == end) {
				_tokens.add(matcher.group(1));
				end = matcher.end();
			}
			if (soql.substring(end).trim().length() > 0) {
				throw new IllegalArgumentException("Cannot read the query at: " + soql.substring(end));
			}
		}

		String answer() {
			expect("SELECT");
			List<String> fields = new ArrayList<>();
			boolean isCount = false;
			if (peekIs("COUNT")) {
				next();
				expect("(");
				expect(")");
				isCount = true;
			} else {
				do {
					fields.add(next());
				} while (acceptIs(","));
			}
			expect("FROM");
			String objectName = next();
			List<Map<String, Object>> rows = new ArrayList<>();
			Condition where = row -> true;
			if (acceptIs("WHERE")) {
				where = orCondition();
			}
			for (Map<String, Object> row : _rowsByObject.getOrDefault(objectName, new ArrayList<>())) {
				if (where.matches(row)) {
					rows.add(row);
				}
			}
			if (acceptIs("ORDER")) {
				expect("BY");
				Comparator<Map<String, Object>> order = null;
				do {
					String field = next();
					Comparator<Map<String, Object>> byField = (a, b) -> compare(a.get(field), b.get(field));
					if (acceptIs("DESC")) {
						byField = byField.reversed();
					} else {
						acceptIs("ASC");
					}
					order = order == null ? byField : order.thenComparing(byField);
				} while (acceptIs(","));
				rows.sort(order);
			}
			int total = rows.size();
			int limit = Integer.MAX_VALUE;
			int offset = 0;
			if (acceptIs("LIMIT")) {
				limit = Integer.parseInt(next());
			}
			if (acceptIs("OFFSET")) {
				offset = Integer.parseInt(next());
			}
			if (_position < _tokens.size()) {
				throw new IllegalArgumentException("Unexpected token: " + _tokens.get(_position));
			}
			if (isCount) {
				return "{\"totalSize\":" + total + ",\"done\":true,\"records\":[]}";
			}
			List<Map<String, Object>> page = rows.subList(Math.min(offset, rows.size()), (int) Math.min((long) offset + limit, rows.size()));
			StringBuilder json = new StringBuilder("{\"totalSize\":" + page.size() + ",\"done\":true,\"records\":[");
			for (int index = 0; index < page.size(); index++) {
				json.append(index == 0 ? "" : ",").append("{\"attributes\":{\"type\":").append(quote(objectName)).append("}");
				for (String field : fields) {
					json.append(",").append(quote(field)).append(":").append(value(page.get(index).get(field)));
				}
				json.append("}");
			}
			return json.append("]}").toString();
		}

		private Condition orCondition() {
			Condition left = andCondition();
			while (acceptIs("OR")) {
				Condition first = left;
				Condition second = andCondition();
				left = row -> first.matches(row) || second.matches(row);
			}
			return left;
		}

		private Condition andCondition() {
			Condition left = term();
			while (acceptIs("AND")) {
				Condition first = left;
				Condition second = term();
				left = row -> first.matches(row) && second.matches(row);
			}
			return left;
		}

		private Condition term() {
			if (acceptIs("NOT")) {
				Condition negated = term();
				return row -> !negated.matches(row);
			}
			if (acceptIs("(")) {
				Condition inner = orCondition();
				expect(")");
				return inner;
			}
			String field = next();
			String operator = next().toUpperCase();
			if (operator.equals("IN")) {
				expect("(");
				List<Object> values = new ArrayList<>();
				do {
					values.add(literal(next()));
				} while (acceptIs(","));
				expect(")");
				return row -> values.stream().anyMatch(value -> compare(row.get(field), value) == 0);
			}
			String token = next();
			Object value = literal(token);
			switch (operator) {
			case "=":
				return row -> value == null ? row.get(field) == null : row.get(field) != null && compare(row.get(field), value) == 0;
			case "!=":
				return row -> value == null ? row.get(field) != null : row.get(field) == null || compare(row.get(field), value) != 0;
			case "<":
				return row -> row.get(field) != null && compare(row.get(field), value) < 0;
			case "<=":
				return row -> row.get(field) != null && compare(row.get(field), value) <= 0;
			case ">":
				return row -> row.get(field) != null && compare(row.get(field), value) > 0;
			case ">=":
				return row -> row.get(field) != null && compare(row.get(field), value) >= 0;
			case "LIKE":
				Pattern pattern = likePattern(token);
				return row -> row.get(field) != null && pattern.matcher(row.get(field).toString()).matches();
			default:
				throw new IllegalArgumentException("Unknown operator: " + operator);
			}
		}

		private String next() {
			if (_position >= _tokens.size()) {
				throw new IllegalArgumentException("Unexpected end of query");
			}
			return _tokens.get(_position++);
		}

		private boolean peekIs(String keyword) {
			return _position < _tokens.size() && _tokens.get(_position).equalsIgnoreCase(keyword);
		}

		private boolean acceptIs(String keyword) {
			if (peekIs(keyword)) {
				_position++;
				return true;
			}
			return false;
		}

		private void expect(String keyword) {
			if (!acceptIs(keyword)) {
				throw new IllegalArgumentException("Expected " + keyword + " at token " + _position);
			}
		}
	}

	private interface Condition {
		boolean matches(Map<String, Object> row);
	}

	/**
	 * A string literal without its quotes and escapes, null, or a number.
	 */
	private static Object literal(String token) {
		if (token.startsWith("'")) {
			return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
		}
		if (token.equalsIgnoreCase("null")) {
			return null;
		}
		return Double.valueOf(token);
	}

	/**
	 * A LIKE pattern: % and _ are wildcards unless escaped; matching ignores case.
	 */
	private static Pattern likePattern(String token) {
		String body = token.substring(1, token.length() - 1);
		StringBuilder regex = new StringBuilder();
		for (int index = 0; index < body.length(); index++) {
			char character = body.charAt(index);
			if (character == '\\' && index + 1 < body.length()) {
				regex.append(Pattern.quote(String.valueOf(body.charAt(++index))));
			} else if (character == '%') {
				regex.append(".*");
			} else if (character == '_') {
				regex.append(".");
			} else {
				regex.append(Pattern.quote(String.valueOf(character)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}

	/**
	 * Numbers compare as numbers, all else as strings without case; nulls first.
	 */
	private static int compare(Object first, Object second) {
		if (first == null || second == null) {
			return first == null ? (second == null ? 0 : -1) : 1;
		}
		if (first instanceof Number || second instanceof Number) {
			try {
				return Double.compare(Double.parseDouble(first.toString()), Double.parseDouble(second.toString()));
			} catch (NumberFormatException e) {
				// Compared as text below.
			}
		}
		return first.toString().compareToIgnoreCase(second.toString());
	}

	private static String value(Object value) {
		if (value == null) {
			return "null";
		}
		return value instanceof Number ? value.toString() : quote(value.toString());
	}

	private static String quote(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char character : text.toCharArray()) {
			if (character == '"' || character == '\\') {
				json.append('\\').append(character);
			} else if (character < 0x20) {
				json.append(String.format("\\u%04x", (int) character));
			} else {
				json.append(character);
			}
		}
		return json.append('"').toString();
	}

	private static String unescapeXml(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	private static String read(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count = input.read(buffer); count > 0; count = input.read(buffer)) {
			bytes.write(buffer, 0, count);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(bytes);
		}
	}
}
