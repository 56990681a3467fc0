/*
 * Connects the external-data layer to Salesforce contacts over HTTP. login runs lazily before the
 * first request and stores the session id and instance URL, which every later request reuses.
 * query follows the REST answer's pages until done; executeQuery and countAll build on it, and
 * getSchema uses the describe call. executeQuery adds ORDER BY, LIMIT and OFFSET to the SOQL it
 * receives, so sorting and paging happen on the server, and it turns the JSON records into rows
 * for ResultMapper. All HTTP goes through open, which applies the definition's proxy.
 */
package com.lorlarix.footprints.core.externaldata;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlarix.footprints.core.domain.ExternalObject;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.SalesforceConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.externaldata.OrderField;
import com.lorlarix.footprints.core.search.OrderType;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * Reads Salesforce contacts through the REST query API. It signs in with the partner SOAP login
 * call (user name, password followed by the security token), which answers with a session id and
 * the instance's server URL; queries then go to the instance with the session id as bearer token.
 */
public class SalesforceExternalDataSourceConnector extends BaseExternalDataSourceConnector {

	/**
	 * Used in both the SOAP login path and the REST data paths, so the two stay on the same API
	 * version.
	 */
	public static final String API_VERSION = "52.0";

	/**
	 * Plain regular expressions on the SOAP answer, with no XML parsing; both match only elements
	 * written without a namespace prefix.
	 */
	private static final Pattern SESSION_ID = Pattern.compile("<sessionId>([^<]*)</sessionId>");
	/**
	 * Captures only the scheme and host and drops the path after the host, so REST paths can be
	 * appended to it.
	 */
	private static final Pattern SERVER_URL = Pattern.compile("<serverUrl>(https?://[^/<]*)[^<]*</serverUrl>");

	private final SalesforceConnectionDefinitionVersion _definitionVersion;
	private final String _loginUrl;
	private final ObjectMapper _objectMapper = new ObjectMapper();
	/**
	 * Both are null until login succeeds, then stay set for the connector's life; a non-null
	 * session id is what makes login return early.
	 */
	private String _sessionId;
	private String _instanceUrl;

	/**
	 * @param loginUrl the sign-in server, for example https://login.salesforce.com
	 */
	public SalesforceExternalDataSourceConnector(SalesforceConnectionDefinitionVersion definitionVersion, String loginUrl) {
		_definitionVersion = definitionVersion;
		// A trailing slash is removed so the SOAP path appended in login does not produce a double
		// slash.
		_loginUrl = StringUtils.removeEnd(loginUrl, "/");
	}

	/**
	 * Signs in once per connector.
	 */
	public void login() {
		if (_sessionId != null) {
			return;
		}
		// The token, or nothing when it is null, is appended to the password before XML escaping;
		// user and password are escaped so markup characters in them cannot break the envelope.
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<env:Envelope xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body><n1:login xmlns:n1=\"urn:partner.soap.sforce.com\">"
				+ "<n1:username>" + StringEscapeUtils.escapeXml10(_definitionVersion.getUser()) + "</n1:username>"
				+ "<n1:password>" + StringEscapeUtils.escapeXml10(_definitionVersion.getPassword() + StringUtils.defaultString(_definitionVersion.getToken()))
				+ "</n1:password></n1:login></env:Body></env:Envelope>";
		try {
			HttpURLConnection connection = open(_loginUrl + "/services/Soap/u/" + API_VERSION);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			connection.setRequestProperty("SOAPAction", "login");
			connection.setDoOutput(true);
			try (OutputStream output = connection.getOutputStream()) {
				output.write(envelope.getBytes(StandardCharsets.UTF_8));
			}
			// Any status other than 200 is reported as bad connection parameters, and the session
			// stays unset, so the next call tries to sign in again.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_CONNNECTION_PARAMETERS);
			}
			String answer = read(connection.getInputStream());
			Matcher sessionId = SESSION_ID.matcher(answer);
			Matcher serverUrl = SERVER_URL.matcher(answer);
			// Both elements must be found; if either is missing, nothing is stored.
			if (!sessionId.find() || !serverUrl.find()) {
				throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_CONNNECTION_PARAMETERS);
			}
			_sessionId = sessionId.group(1);
			_instanceUrl = serverUrl.group(1);
		} catch (IOException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_CONNNECTION_PARAMETERS, e);
		}
	}

	/**
	 * Runs a SOQL query and gives the answer's pages' records (without their "attributes") and,
	 * first, the answer's total size.
	 */
	private List<JsonNode> query(String soql, int[] totalSize) {
		login();
		List<JsonNode> records = new ArrayList<JsonNode>();
		try {
			// The SOQL is URL-encoded into the q parameter; later pages use the server's
			// nextRecordsUrl, which is already a path on the instance.
			String next = "/services/data/v" + API_VERSION + "/query?q=" + URLEncoder.encode(soql, "UTF-8");
			while (next != null) {
				HttpURLConnection connection = open(_instanceUrl + next);
				connection.setRequestProperty("Authorization", "Bearer " + _sessionId);
				connection.setRequestProperty("Accept", "application/json");
				// The error body is read and passed with the exception; read returns an empty
				// string when there is no error stream.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS,
							new Object[] {read(connection.getErrorStream())});
				}
				JsonNode answer = _objectMapper.readTree(connection.getInputStream());
				// totalSize is rewritten on each page, so the caller sees the value from the last
				// page read; the array serves as an out parameter because the method already
				// returns the records.
				totalSize[0] = answer.path("totalSize").asInt();
				for (JsonNode record : answer.path("records")) {
					records.add(record);
				}
				// A missing done flag counts as true and ends the loop; otherwise a missing
				// nextRecordsUrl gives null and also ends it.
				next = answer.path("done").asBoolean(true) ? null : answer.path("nextRecordsUrl").asText(null);
			}
		} catch (IOException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.IO_ERROR, e);
		}
		return records;
	}

	@Override
	public List<String> getSchema() {
		login();
		try {
			// Describes the same Contact object the SOQL builder queries and lists its field names
			// in the order returned.
			HttpURLConnection connection = open(_instanceUrl + "/services/data/v" + API_VERSION + "/sobjects/" + SoqlQueryBuilderStrategy.CONTACT_OBJECT + "/describe");
			connection.setRequestProperty("Authorization", "Bearer " + _sessionId);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS);
			}
			List<String> names = new ArrayList<String>();
			for (JsonNode field : _objectMapper.readTree(connection.getInputStream()).path("fields")) {
				names.add(field.path("name").asText());
			}
			return names;
		} catch (IOException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.IO_ERROR, e);
		}
	}

	@Override
	public List<ExternalObject> executeQuery(ExternalMappingDefinitionVersion mappingDefinitionVersion, String query, SearchQuery advancedSearchQuery) {
		// The incoming query must not already contain ORDER BY, LIMIT or OFFSET, since these are
		// appended here in that order.
		StringBuilder soql = new StringBuilder(query);
		if (CollectionUtils.isNotEmpty(getOrder())) {
			List<String> orderBy = new ArrayList<String>();
			for (OrderField orderField : getOrder()) {
				// Any sort order other than the descending string value sorts ascending, a null
				// one included.
				String direction = OrderType.DESCENDING.getStrValue().equals(orderField.getSortOrder()) ? " DESC" : " ASC";
				orderBy.add(findOrderColumn(mappingDefinitionVersion, orderField) + direction);
			}
			soql.append(" ORDER BY ").append(StringUtils.join(orderBy, ", "));
		}
		long maxRows = getMaxRows(advancedSearchQuery);
		// A max of Integer.MAX_VALUE or more means no limit. With max rows 20 and first row 40,
		// the query ends in LIMIT 20 OFFSET 40.
		if (maxRows < Integer.MAX_VALUE) {
			soql.append(" LIMIT ").append(maxRows);
		}
		long firstRow = getFirstRow(advancedSearchQuery);
		if (firstRow > 0) {
			soql.append(" OFFSET ").append(firstRow);
		}

		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// The total size filled in by query is not needed here, so a throwaway array is passed.
		for (JsonNode record : query(soql.toString(), new int[1])) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (Iterator<Map.Entry<String, JsonNode>> fields = record.fields(); fields.hasNext();) {
				Map.Entry<String, JsonNode> field = fields.next();
				// Each record carries an attributes object with its type and URL; it is left out
				// so only real fields reach the mapper.
				if (!"attributes".equals(field.getKey())) {
					// JSON null becomes null, numbers keep a numeric type, and every other value
					// is taken as text.
					row.put(field.getKey(), field.getValue().isNull() ? null : field.getValue().isNumber() ? field.getValue().numberValue() : field.getValue().asText());
				}
			}
			rows.add(row);
		}
		return new ResultMapper().buildObjects(mappingDefinitionVersion, rows);
	}

	@Override
	public int countAll(ExternalMappingDefinitionVersion mappingDefinitionVersion, String selectString) {
		int[] totalSize = new int[1];
		// For a SELECT COUNT() query, Salesforce returns the count in totalSize, so only that
		// number is used and any records are ignored.
		query(selectString, totalSize);
		return totalSize[0];
	}

	private HttpURLConnection open(String url) throws IOException {
		// The proxy is used only when the flag is true and an address is set; the port must then
		// be set too.
		if (Boolean.TRUE.equals(_definitionVersion.getUseProxy()) && _definitionVersion.getProxyIp() != null) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(_definitionVersion.getProxyIp(), _definitionVersion.getProxyPort().intValue()));
			return (HttpURLConnection) new URL(url).openConnection(proxy);
		}
		return (HttpURLConnection) new URL(url).openConnection();
	}

	private static String read(InputStream input) throws IOException {
		// A null stream, as getErrorStream gives when there is no body, reads as an empty string.
		if (input == null) {
			return "";
		}
		// The stream is closed here, so callers cannot read it again.
		try (InputStream in = input) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until read returns -1 and decodes the whole body as UTF-8 at the end, so
			// multi-byte characters split across buffers stay intact.
			for (int count = in.read(buffer); count > 0; count = in.read(buffer)) {
				bytes.write(buffer, 0, count);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
