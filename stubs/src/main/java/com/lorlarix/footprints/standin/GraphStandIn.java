/*
 * Stands in for Azure AD (the sign-in server's token endpoints) and Microsoft Graph (the calls the
 * program makes), on one HTTPS port with a key pair made by the JDK's keytool:
 * - POST /{tenant}/oauth2/token (ADAL, the v1 client-credentials grant with a resource) and
 *   POST /{tenant}/oauth2/v2.0/token (MSAL, with a scope): a bearer token for a registered client id
 *   and secret of that tenant, 401 invalid_client otherwise;
 * - Graph under /v1.0 with that bearer token: GET /users?$filter=mail eq '...' (users by mail),
 *   GET /users/{mail}/mailFolders/Inbox/messages[?$filter=isRead eq false][&$skip=n] (pages of 10 with
 *   @odata.nextLink), GET .../messages/{id}/attachments and DELETE .../messages/{id}.
 * It answers from the users and the messages it is given. It binds to localhost on a free port; the
 * program reaches it through the settings footprints.microsoftLoginUrl and footprints.graphServiceRoot.
 */
package com.lorlarix.footprints.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Serves a sign-in token endpoint and a small part of Graph's user and mail API over HTTPS,
 * answering from in-memory users and mailboxes. start must run before the address getters, and
 * every request goes through the synchronized handle, which accepts only bearer tokens issued by
 * token before passing the call to graph and messages.
 */
public class GraphStandIn implements AutoCloseable {

	private static final int PAGE_SIZE = 10;

	/** A message in a mailbox. */
	public static class Mail {
		private final String _id = UUID.randomUUID().toString();
		private final String _from;
		private final String _subject;
		private final String _body;
		private final Map<String, byte[]> _attachments = new LinkedHashMap<>();
		private boolean _read;

		public Mail(String from, String subject, String body) {
			_from = from;
			_subject = subject;
			_body = body;
		}

		public Mail attachment(String name, byte[] content) {
			_attachments.put(name, content);
			return this;
		}

		public Mail read() {
			_read = true;
			return this;
		}
	}

	private final String _tenantId;
	private final String _clientId;
	private final String _clientSecret;
	private final Map<String, String> _usersByMail = new LinkedHashMap<>();
	private final Map<String, List<Mail>> _mailboxes = new LinkedHashMap<>();
	private final List<String> _tokens = new ArrayList<>();
	private HttpsServer _server;
	private File _keyStoreFile;
	private KeyStore _keyStore;

	public GraphStandIn(String tenantId, String clientId, String clientSecret) {
		_tenantId = tenantId;
		_clientId = clientId;
		_clientSecret = clientSecret;
	}

	public GraphStandIn addUser(String mail, String displayName) {
		_usersByMail.put(mail.toLowerCase(Locale.ROOT), displayName);
		return this;
	}

	public synchronized GraphStandIn addMail(String mailbox, Mail mail) {
		_mailboxes.computeIfAbsent(mailbox.toLowerCase(Locale.ROOT), key -> new ArrayList<>()).add(mail);
		return this;
	}

	public synchronized int getMailCount(String mailbox) {
		return _mailboxes.getOrDefault(mailbox.toLowerCase(Locale.ROOT), List.of()).size();
	}

	public GraphStandIn start() throws Exception {
		_keyStoreFile = File.createTempFile("graph", ".p12");
		_keyStoreFile.delete();
		_keyStore = StandInHttps.makeKeyPair(_keyStoreFile, "graph", "-ext", "SAN=dns:localhost");
		_server = StandInHttps.start(_keyStore, this::handle);
		return this;
	}

	/** The certificate the server presents (for the client's trust store). */
	public X509Certificate getCertificate() throws Exception {
		return (X509Certificate) _keyStore.getCertificate("graph");
	}

	/** The sign-in server's address, ending with a slash (the tenant id follows). */
	public String getLoginUrl() {
		return "https://localhost:" + _server.getAddress().getPort() + "/";
	}

	/** Graph's service root. */
	public String getGraphServiceRoot() {
		return "https://localhost:" + _server.getAddress().getPort() + "/v1.0";
	}

	@Override
	public void close() {
		if (_server != null) {
			_server.stop(0);
		}
		if (_keyStoreFile != null) {
			_keyStoreFile.delete();
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/" + _tenantId + "/oauth2/token") || path.equals("/" + _tenantId + "/oauth2/v2.0/token")) {
				token(exchange);
			} else if (path.startsWith("/v1.0/")) {
				String authorization = exchange.getRequestHeaders().getFirst("Authorization");
				if (authorization == null || !_tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
					json(exchange, 401, "{\"error\":{\"code\":\"InvalidAuthenticationToken\",\"message\":\"Access token is empty or invalid.\"}}");
				} else {
					graph(exchange, path.substring("/v1.0".length()));
				}
			} else {
				json(exchange, 404, "{\"error\":\"not_found\"}");
			}
		} catch (Exception ex) {
			json(exchange, 500, "{\"error\":{\"code\":\"generalException\",\"message\":\"" + escape(String.valueOf(ex)) + "\"}}");
		}
	}

	private void token(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
			form.putIfAbsent("client_id", URLDecoder.decode(pair.substring(0, pair.indexOf(':')), StandardCharsets.UTF_8));
			form.putIfAbsent("client_secret", URLDecoder.decode(pair.substring(pair.indexOf(':') + 1), StandardCharsets.UTF_8));
		}
		// The resource or scope is not checked here, whereas Azure AD rejects one it does not
		// know.
		if (!"client_credentials".equals(form.get("grant_type")) || !_clientId.equals(form.get("client_id"))
				|| !_clientSecret.equals(form.get("client_secret"))) {
			json(exchange, 401, "{\"error\":\"invalid_client\",\"error_description\":\"Invalid client secret is provided.\"}");
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		// Issued tokens stay valid until close, whatever expires_in says, while Azure AD tokens
		// stop working once they expire.
		_tokens.add(token);
		long now = System.currentTimeMillis() / 1000;
		String audience = form.containsKey("resource") ? "\"resource\":\"" + escape(form.get("resource")) + "\","
				: "\"scope\":\"" + escape(form.getOrDefault("scope", "")) + "\",";
		json(exchange, 200, "{\"token_type\":\"Bearer\",\"expires_in\":3599,\"ext_expires_in\":3599,\"expires_on\":" + (now + 3599)
				+ ",\"not_before\":" + now + "," + audience + "\"access_token\":\"" + token + "\"}");
	}

	private void graph(HttpExchange exchange, String path) throws IOException {
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String method = exchange.getRequestMethod();
		String[] parts = path.substring(1).split("/");
		if (parts.length == 1 && parts[0].equals("users") && method.equals("GET")) {
			String filter = query.getOrDefault("$filter", "");
			StringBuilder values = new StringBuilder();
			for (Map.Entry<String, String> user : _usersByMail.entrySet()) {
				// Any filter other than an exact mail comparison matches no user in this stub,
				// while Graph evaluates or rejects other filters.
				if (filter.isEmpty() || filter.equalsIgnoreCase("mail eq '" + user.getKey().replace("'", "''") + "'")) {
					values.append(values.length() == 0 ? "" : ",").append("{\"id\":\"").append(UUID.nameUUIDFromBytes(user.getKey().getBytes(StandardCharsets.UTF_8)))
							.append("\",\"displayName\":\"").append(escape(user.getValue())).append("\",\"mail\":\"").append(escape(user.getKey()))
							.append("\",\"userPrincipalName\":\"").append(escape(user.getKey())).append("\"}");
				}
			}
			json(exchange, 200, "{\"@odata.context\":\"" + getGraphServiceRoot() + "/$metadata#users\",\"value\":[" + values + "]}");
			return;
		}
		if (parts.length >= 5 && parts[0].equals("users") && parts[2].equals("mailFolders") && parts[3].equalsIgnoreCase("Inbox")
				&& parts[4].equals("messages")) {
			// Only a mail address in the path finds a mailbox here; the id given by the users
			// listing yields an empty mailbox, while Graph accepts either.
			List<Mail> mailbox = _mailboxes.getOrDefault(URLDecoder.decode(parts[1], StandardCharsets.UTF_8).toLowerCase(Locale.ROOT), new ArrayList<>());
			if (parts.length == 5 && method.equals("GET")) {
				messages(exchange, parts[1], mailbox, query);
				return;
			}
			Mail mail = mailbox.stream().filter(each -> each._id.equals(parts[5])).findFirst().orElse(null);
			if (mail == null) {
				json(exchange, 404, "{\"error\":{\"code\":\"ErrorItemNotFound\",\"message\":\"The specified object was not found in the store.\"}}");
			} else if (parts.length == 6 && method.equals("DELETE")) {
				mailbox.remove(mail);
				send(exchange, 204, new byte[0]);
			} else if (parts.length == 7 && parts[6].equals("attachments") && method.equals("GET")) {
				StringBuilder values = new StringBuilder();
				for (Map.Entry<String, byte[]> attachment : mail._attachments.entrySet()) {
					values.append(values.length() == 0 ? "" : ",").append("{\"@odata.type\":\"#microsoft.graph.fileAttachment\",\"id\":\"")
							.append(UUID.nameUUIDFromBytes(attachment.getKey().getBytes(StandardCharsets.UTF_8))).append("\",\"name\":\"")
							.append(escape(attachment.getKey())).append("\",\"contentType\":\"application/octet-stream\",\"size\":")
							.append(attachment.getValue().length).append(",\"isInline\":false,\"contentBytes\":\"")
							.append(Base64.getEncoder().encodeToString(attachment.getValue())).append("\"}");
				}
				json(exchange, 200, "{\"value\":[" + values + "]}");
			} else {
				json(exchange, 405, "{\"error\":{\"code\":\"BadRequest\",\"message\":\"Unsupported request.\"}}");
			}
			return;
		}
		json(exchange, 400, "{\"error\":{\"code\":\"BadRequest\",\"message\":\"Unsupported request.\"}}");
	}

	private void messages(HttpExchange exchange, String user, List<Mail> mailbox, Map<String, String> query) throws IOException {
		// Any other $filter is ignored and lists every message, where Graph applies or rejects it.
		boolean unreadOnly = "isRead eq false".equals(query.get("$filter"));
		List<Mail> found = new ArrayList<>();
		for (Mail mail : mailbox) {
			if (!unreadOnly || !mail._read) {
				found.add(mail);
			}
		}
		int skip = Math.min(Integer.parseInt(query.getOrDefault("$skip", "0")), found.size());
		int to = Math.min(skip + PAGE_SIZE, found.size());
		StringBuilder values = new StringBuilder();
		for (Mail mail : found.subList(skip, to)) {
			values.append(values.length() == 0 ? "" : ",").append("{\"id\":\"").append(mail._id).append("\",\"subject\":\"")
					.append(escape(mail._subject)).append("\",\"isRead\":").append(mail._read).append(",\"hasAttachments\":")
					.append(!mail._attachments.isEmpty()).append(",\"body\":{\"contentType\":\"text\",\"content\":\"")
					.append(escape(mail._body)).append("\"},\"from\":{\"emailAddress\":{\"address\":\"").append(escape(mail._from))
					.append("\"}},\"sender\":{\"emailAddress\":{\"address\":\"").append(escape(mail._from))
					.append("\"}},\"toRecipients\":[{\"emailAddress\":{\"address\":\"").append(escape(user)).append("\"}}],\"ccRecipients\":[]}");
		}
		// The next link drops $filter, so after a filter of isRead eq false the later pages
		// include read messages; Graph's nextLink carries the original query.
		String next = to < found.size() ? ",\"@odata.nextLink\":\"" + getGraphServiceRoot() + "/users/" + user
				+ "/mailFolders/Inbox/messages?$skip=" + to + "\"" : "";
		json(exchange, 200, "{\"value\":[" + values + "]" + next + "}");
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new LinkedHashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int equals = pair.indexOf('=');
				values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
						equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static String escape(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.toString();
	}

	private static void json(HttpExchange exchange, int status, String body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
