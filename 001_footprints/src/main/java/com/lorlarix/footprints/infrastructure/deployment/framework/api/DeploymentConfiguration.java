/*
 * Holds deployment settings as a string map that is loaded from a properties file or from XML and
 * written back to either form. After loading, recalculateFields rebuilds the two connection string
 * keys from the database type, host, port, database names and parameters. A per-instance set of
 * masked keys, copied by clone, decides which values are left out of file and XML output unless
 * development_mode is present. maskValues hides those keys, and any key containing password, in a
 * copy. Encrypted keys are listed under encrypted_params and replaced by plain values in
 * decryptFields, while command filter criteria live under the flow_ keys read by
 * DeploymentCommandFilter.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.api;

import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.PropertiesFileManager;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents current configuration of the deployment and their runtime environment.
 */
public class DeploymentConfiguration extends HashMap<String, String> {

	private static final long serialVersionUID = 3727712317251912429L;

	private static final Log LOG = LogFactory.getLog();

	private static final String GLOBAL_PROPERTIES_SEPARATOR = "=";

	/**
	 * Keys registered through registerMaskedValueByKey; this set is not part of the map's entries,
	 * so clone copies it separately.
	 */
	private Set<String> _maskedValueKeys = new HashSet<>();

	public String getConnectionString() {
		return get("connection_string");
	}

	public String getAdminConnectionString() {
		return get("admin_connection_string");
	}

	public String getDatabaseType() {
		return get("dbms_type");
	}

	public String getDatabaseHost() {
		return get("dbms_host");
	}

	public String getDatabasePort() {
		return get("dbms_port");
	}

	public String getConnectionParameters() {
		return get("dbms_connection_params");
	}

	public String getMySQLConnectorPath() {
		return get("mysql_connector_path");
	}

	public String getAdminConnectionParams() {
		return get("dbms_admin_connection_params");
	}

	/**
	 * For Oracle the name comes from dbms_system_database_name, so both connection strings built
	 * in recalculateFields use the same database. For any other type, including a null type,
	 * database_name is used.
	 */
	public String getDatabaseName() {
		if (StringUtils.equalsIgnoreCase(getDatabaseType(), "oracle")) {
			return getAdminDatabaseName();
		} else {
			return get("database_name");
		}
	}

	public String getDatabaseApplicationUser() {
		return get("application_username");
	}

	public String getDatabaseApplicationPassword() {
		return get("application_password");
	}

	public String getDatabaseApplicationAdminUser() {
		return get("application_admin_username");
	}

	public String getDatabaseApplicationAdminPassword() {
		return get("application_admin_password");
	}

	public String getAdminDatabaseName() {
		return get("dbms_system_database_name");
	}

	public String getAdminDatabaseUser() {
		return get("dbms_admin_username");
	}

	public String getAdminDatabasePassword() {
		return get("dbms_admin_password");
	}

	public String getDeploymentPath() {
		return get("deployment_path");
	}

	public String getTenantId() {
		return get("tenant");
	}

	/**
	 * Only the text true, in any case, yields true; a missing key or a value such as yes gives
	 * false.
	 */
	public boolean getBoolean(String key) {
		return "true".equalsIgnoreCase(get(key));
	}

	public DeploymentCommandFilter getCommandFilter() {
		return DeploymentCommandFilter.fromParams(this);
	}

	/**
	 * Old flow_ keys are removed first so that criteria left empty in the new filter do not
	 * survive from the previous one. A null filter leaves the configuration unchanged.
	 */
	public void addCommandFilter(DeploymentCommandFilter filter) {
		if (filter == null) {
			return;
		}
		clearCommandFilter();
		// Save command filter parameters
		for (Entry<String, String> filterParam : filter.toParameters().entrySet()) {
			put(filterParam.getKey(), filterParam.getValue());
		}
	}

	public void clearCommandFilter() {
		// The keys to remove come from the current values parsed back into a filter, so only flow_
		// keys whose values split into at least one token are removed.
		Map<String, String> filterParameters = getCommandFilter().toParameters();
		for (Entry<String, String> filterParam : filterParameters.entrySet()) {
			remove(filterParam.getKey());
		}
	}

	/**
	 * The mere presence of development_mode, whatever its value, turns exclusion off. Only
	 * registered masked keys are left out, so keys that merely contain password are still written.
	 * Null keys or values are skipped.
	 */
	public void writePropertiesToFile(String path) throws DeploymentException {
		Map<String, String> values = new HashMap<>();
		boolean developmentMode = containsKey("development_mode");
		for (Entry<String, String> entry : entrySet()) {
			boolean isExcluded = !developmentMode && _maskedValueKeys.contains(entry.getKey());
			if (entry.getKey() == null || entry.getValue() == null || isExcluded) {
				continue;
			}
			values.put(entry.getKey(), entry.getValue());
		}
		// With overrideContents false, file entries not in this map are kept and the others are
		// overwritten.
		savePropertiesToFile(path, values, false);
	}

	/**
	 * Produces a DeploymentConfiguration root with one param element per entry, holding the key in
	 * a key attribute and the value as text. It applies the same exclusions as
	 * writePropertiesToFile.
	 */
	public String toXML() throws DeploymentException {
		Document xmlDocument = XmlUtils.createEmptyDocument();
		Element rootElement = xmlDocument.createElement("DeploymentConfiguration");
		xmlDocument.appendChild(rootElement);

		boolean developmentMode = this.containsKey("development_mode");
		for (Entry<String, String> entry : this.entrySet()) {
			boolean isExcluded = !developmentMode && _maskedValueKeys.contains(entry.getKey());
			if (entry.getKey() == null || entry.getValue() == null || isExcluded) {
				continue;
			}
			Element param = xmlDocument.createElement("param");
			rootElement.appendChild(param);

			Attr keyAttribute = xmlDocument.createAttribute("key");
			keyAttribute.setValue(entry.getKey());
			param.setAttributeNode(keyAttribute);
			param.appendChild(xmlDocument.createTextNode(entry.getValue()));
		}
		return XmlUtils.convertDocumentToString(xmlDocument);
	}

	/**
	 * Entries are added on top of the current ones. Any failure, including malformed XML, is
	 * rethrown as a DeploymentException with the unknown error code.
	 */
	public void loadPropertiesFromXML(String xml) throws DeploymentException {
		try {
			Document doc = XmlUtils.createDocument(xml);
			doc.getDocumentElement().normalize();
			Element rootElement = doc.getDocumentElement();

			NodeList childNodeList = rootElement.getChildNodes();
			for (int i = 0; i < childNodeList.getLength(); i++) {
				Node currentNode = childNodeList.item(i);
				// Skips whitespace text and comment nodes between the param elements.
				if (currentNode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				put(XmlUtils.getAttributeValueFromNode(currentNode, "key"), currentNode.getTextContent());
			}
			recalculateFields();
		} catch (Throwable ex) {
			throw new DeploymentException(ex.getMessage(), ex);
		}
	}

	public void loadPropertiesFromFile(String path) throws DeploymentException {
		PropertiesConfiguration properties = readPropertiesFromFile(path);
		Iterator<String> keys = properties.getKeys();
		while (keys.hasNext()) {
			String s = keys.next();
			put(s, (String) properties.getProperty(s));
		}
		recalculateFields();
	}

	/**
	 * Must be called again after any database field is changed by put, because the connection
	 * strings are stored values and are not computed on read.
	 */
	public void recalculateFields() {
		put("connection_string", DBUtils.makeConnectionString(getDatabaseType(), getDatabaseHost(), getDatabasePort(), getDatabaseName(),
				getConnectionParameters()));
		put("admin_connection_string", DBUtils.makeConnectionString(getDatabaseType(), getDatabaseHost(), getDatabasePort(),
				getAdminDatabaseName(), getAdminConnectionParams()));
	}

	/**
	 * Does nothing when EncryptionUtils is not initialized, leaving the values and the encrypted
	 * key list as they are. Removing encrypted_params afterwards empties getEncryptedKeys, so a
	 * second call does not decrypt values that are already plain.
	 */
	public void decryptFields() {
		if (EncryptionUtils.isInitialized()) {
			for (String key : getEncryptedKeys()) {
				String encryptedValue = get(key);
				if (encryptedValue != null) {
					put(key, EncryptionUtils.decrypt(encryptedValue));
				}
			}
			remove("encrypted_params");
		}
	}

	public void registerMaskedValueByKey(String key) {
		_maskedValueKeys.add(key);
	}

	public void unregisterMaskedValueByKey(String key) {
		_maskedValueKeys.remove(key);
	}

	public Set<String> getMaskedValueKeys() {
		return Collections.unmodifiableSet(_maskedValueKeys);
	}

	public boolean isMaskedValueByKey(String key) {
		// The password match is a case-sensitive substring test, so application_password and
		// dbms_admin_password are masked without registration.
		return StringUtils.contains(key, "password") || _maskedValueKeys.contains(key);
	}

	/**
	 * Splits the comma-separated list and drops empty tokens. Without encrypted_params it returns
	 * an immutable empty set, which is why the register methods copy the result before changing
	 * it.
	 */
	public Set<String> getEncryptedKeys() {
		if (get("encrypted_params") == null) {
			return Collections.emptySet();
		}
		String[] encryptedFields = StringUtils.split(get("encrypted_params"), ",");
		Set<String> result = new HashSet<>();
		for (String ecnryptedField : encryptedFields) {
			result.add(ecnryptedField);
		}
		return result;
	}

	/**
	 * An empty or null set removes encrypted_params instead of storing an empty string; otherwise
	 * keys are joined in set iteration order.
	 */
	public void setEncryptedKeys(Set<String> encryptedKeys) {
		if (CollectionUtils.isEmpty(encryptedKeys)) {
			remove("encrypted_params");
		} else {
			StringBuilder valueString = new StringBuilder();
			for (String key : encryptedKeys) {
				if (valueString.length() > 0) {
					valueString.append(",");
				}
				valueString.append(key);
			}
			put("encrypted_params", valueString.toString());
		}
	}

	public boolean isEncryptedValueByKey(String key) {
		return getEncryptedKeys().contains(key);
	}

	public void registerEncryptedValueByKey(String key) {
		Set<String> encryptedKeys = new HashSet<>(getEncryptedKeys());
		encryptedKeys.add(key);
		setEncryptedKeys(encryptedKeys);
	}

	public void unregisterEncryptedValueByKey(String key) {
		Set<String> encryptedKeys = new HashSet<>(getEncryptedKeys());
		encryptedKeys.remove(key);
		setEncryptedKeys(encryptedKeys);
	}

	/**
	 * Masks a clone, so the caller's configuration keeps the real values; for example,
	 * application_password becomes ******** only in the returned copy.
	 */
	public DeploymentConfiguration maskValues() {
		DeploymentConfiguration config = (DeploymentConfiguration) clone();
		for (Entry<String, String> entry : config.entrySet()) {
			if (isMaskedValueByKey(entry.getKey())) {
				entry.setValue("********");
			}
		}
		return config;
	}

	@Override
	public Object clone() {
		DeploymentConfiguration config = (DeploymentConfiguration) super.clone();
		config._maskedValueKeys = new HashSet<>(_maskedValueKeys);
		return config;
	}

	private PropertiesConfiguration createPropertiesConfigurationInstance() {
		PropertiesConfiguration propertiesConfigurator = new PropertiesConfiguration();
		propertiesConfigurator.getLayout().setGlobalSeparator(GLOBAL_PROPERTIES_SEPARATOR);
		return propertiesConfigurator;
	}

	private PropertiesConfiguration readPropertiesFromFile(String path) throws DeploymentException {
		try {
			PropertiesFileManager propertiesManager = new PropertiesFileManager();
			return propertiesManager.load(path);
		} catch (Throwable ex) {
			throw new DeploymentException(ex.getMessage(), ex);
		}
	}

	private void savePropertiesToFile(String path, Map<String, String> values, boolean overrideContents) throws DeploymentException {
		try {
			File file = new File(path);
			// Deleting first leaves the file with only the given values; without it, they are
			// merged into the existing content.
			if (overrideContents && file.exists()) {
				file.delete();
			}
			// Create file if it does not exist
			if (!file.exists()) {
				if (file.createNewFile()) {
					LOG.debug("New deployment properties file created: " + path);
				}
			}
			PropertiesFileManager propertiesManager = new PropertiesFileManager();
			PropertiesConfiguration configuration = propertiesManager.load(path);
			for (String key : values.keySet()) {
				configuration.setProperty(key, values.get(key));
			}
			propertiesManager.save();
		} catch (Throwable ex) {
			throw new DeploymentException(ex.getMessage(), ex);
		}
	}
}
