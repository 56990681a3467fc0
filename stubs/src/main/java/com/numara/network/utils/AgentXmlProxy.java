package com.numara.network.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands in for the XML-RPC client of the asset management server (vendor jar, in no registry).
 * PerformAction posts an XML-RPC call named after the action, with the parameters as one struct, to
 * http://host:port/, or https://host:port/ when the system property SslLevel is set above 0 (as the
 * asset management code sets it; the server's certificate is accepted as the code's REST client accepts
 * it) (basic authentication with the integration account; the agent account of
 * SetCredentials goes in the struct as Login and Password). GetMap gives the struct of the answer; an
 * XML-RPC fault gives its faultCode as ErrorCode, and a server that cannot be reached ErrorCode -1.
 */
public class AgentXmlProxy {

	private final String _host;
	private final int _port;
	private final String _user;
	private final String _password;
	private String _login;
	private String _loginPassword;
	private Map<String, Object> _map = new HashMap<String, Object>();

	public AgentXmlProxy(String deviceGuid, String host, int port, String user, String password) {
		_host = host;
		_port = port;
		_user = user;
		_password = password;
	}

	public void SetCredentials(String login, String password) {
		_login = login;
		_loginPassword = password;
	}

	public Map GetMap() {
		return _map;
	}

	public boolean PerformAction(String action, Map<String, Object> parameters) {
		Map<String, Object> struct = new HashMap<String, Object>(parameters);
		if (_login != null) {
			struct.put("Login", _login);
			struct.put("Password", _loginPassword);
		}
		StringBuilder call = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>");
		call.append(escape(action)).append("</methodName><params><param>");
		write(call, struct);
		call.append("</param></params></methodCall>");
		try {
			boolean ssl = !"0".equals(System.getProperty("SslLevel", "0"));
			HttpURLConnection connection = (HttpURLConnection) new URL(ssl ? "https" : "http", _host, _port, "/").openConnection();
			if (ssl) {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new X509TrustManager() {

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}

					@Override
					public void checkClientTrusted(X509Certificate[] certs, String authType) {
					}

					@Override
					public void checkServerTrusted(X509Certificate[] certs, String authType) {
					}
				} }, null);
				((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
				((HttpsURLConnection) connection).setHostnameVerifier((hostname, session) -> true);
			}
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml");
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
					(_user + ":" + _password).getBytes(StandardCharsets.UTF_8)));
			try (OutputStream out = connection.getOutputStream()) {
				out.write(call.toString().getBytes(StandardCharsets.UTF_8));
			}
			byte[] body;
			try (InputStream in = connection.getInputStream()) {
				body = in.readAllBytes();
			}
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body)).getDocumentElement();
			Element value = (Element) root.getElementsByTagName("value").item(0);
			_map = (Map<String, Object>) read(value);
			if (root.getElementsByTagName("fault").getLength() > 0) {
				_map.put("ErrorCode", _map.get("faultCode"));
				return false;
			}
			return true;
		} catch (Exception ex) {
			_map = new HashMap<String, Object>();
			_map.put("ErrorCode", -1);
			return false;
		}
	}

	public static void write(StringBuilder xml, Object value) {
		xml.append("<value>");
		if (value instanceof Integer) {
			xml.append("<i4>").append(value).append("</i4>");
		} else if (value instanceof Boolean) {
			xml.append("<boolean>").append((Boolean) value ? 1 : 0).append("</boolean>");
		} else if (value instanceof Double) {
			xml.append("<double>").append(value).append("</double>");
		} else if (value instanceof Map) {
			xml.append("<struct>");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				xml.append("<member><name>").append(escape(String.valueOf(entry.getKey()))).append("</name>");
				write(xml, entry.getValue());
				xml.append("</member>");
			}
			xml.append("</struct>");
		} else if (value instanceof Collection) {
			xml.append("<array><data>");
			for (Object item : (Collection<?>) value) {
				write(xml, item);
			}
			xml.append("</data></array>");
		} else {
			xml.append("<string>").append(escape(value == null ? "" : value.toString())).append("</string>");
		}
		xml.append("</value>");
	}

	public static Object read(Element value) {
		Element typed = firstElement(value);
		if (typed == null) {
			return value.getTextContent();
		}
		String type = typed.getTagName();
		String text = typed.getTextContent().trim();
		switch (type) {
		case "i4":
		case "int":
			return Integer.valueOf(text);
		case "boolean":
			return "1".equals(text);
		case "double":
			return Double.valueOf(text);
		case "struct":
			Map<String, Object> map = new HashMap<String, Object>();
			for (Element member = firstElement(typed); member != null; member = nextElement(member)) {
				Element name = firstElement(member);
				map.put(name.getTextContent(), read(nextElement(name)));
			}
			return map;
		case "array":
			List<Object> items = new Vector<Object>();
			for (Element item = firstElement(firstElement(typed)); item != null; item = nextElement(item)) {
				items.add(read(item));
			}
			return items;
		default:
			return typed.getTextContent();
		}
	}

	private static Element firstElement(Node parent) {
		Node node = parent == null ? null : parent.getFirstChild();
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static Element nextElement(Node sibling) {
		Node node = sibling.getNextSibling();
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
