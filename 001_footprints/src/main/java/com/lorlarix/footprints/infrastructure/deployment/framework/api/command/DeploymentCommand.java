package com.lorlarix.footprints.infrastructure.deployment.framework.api.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentConfiguration;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.LocalizableMessage;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.BeanFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the base class for all deployment commands.
 * 
 * <p>
 * A command is created from an XML node; its parameters are parsed from the node's 'param'/'entry' child elements,
 * and its results can be put into variables through the node's 'outparam' child elements. A command also holds a
 * list of zero or more warnings describing non-fatal problems upon execution.
 * 
 * <p>
 * If you want to write your own command, you must create a subclass of this class.
 */
public abstract class DeploymentCommand {

	public static final String CMD_RESULT_KEY_WARNINGS = "warnings";

	/**
	 * Path of the directory containing the command's xml.
	 */
	private String _absoluteXMLPath;

	/**
	 * Id for this command.
	 */
	private String _id;
	
	/**
	 * Groups which this command belongs.
	 */
	private String[] _groups;

	/**
	 * Paths filter for this command.
	 */
	private String[] _pathsFilter;

	/**
	 * Deploy result map.
	 */
	private Map<String, String> _result = new HashMap<String, String>();

	/**
	 * Xml node from which this command was created.
	 */
	private Node _xmlNode;

	/**
	 * Configuration instance of associated configuration file.
	 */
	private DeploymentConfiguration _config;

	/**
	 * A representation of all the command's parameters as text, with masked values,
	 * set when the parameters are prepared.
	 */
	private String _parametersText;

	/**
	 * Running timeout for this command.
	 */
	private int _timeout;
	
	/**
	 * The list of localized warning messages describing non-fatal issues occurred while executing the command (if any).
	 */
	private List<LocalizableMessage> _warnings = new ArrayList<LocalizableMessage>();
	
	/**
	 * This flag contains the value of the "condition_met" parameter (true/false).
	 */
	private boolean _conditionMet = true;
	
	/**
	 * The bean factory for this command.
	 */
	private BeanFactory _factory;

	/**
	 * Sets the id for this command.
	 * 
	 * @param id The command id.
	 */
	public void setId(String id) {
		_id = id;
	}

	/**
	 * Gets the id for this command.
	 * 
	 * @return The command id.
	 */
	public String getId() {
		return _id;
	}
	
	public void setGroups(String[] groups) {
		_groups = groups;
	}
	
	public String[] getGroups() {
		return _groups;
	}

	public String[] getPathsFilter() {
		return _pathsFilter;
	}

	public void setPathsFilter(String[] filters) {
		_pathsFilter = filters;
	}

	/**
	 * XML path is set by original creator.
	 * 
	 * @param fullfilename Path and filename to original creation.
	 */
	public void setAbsoluteXMLPath(String fullfilename) {
		_absoluteXMLPath = fullfilename;
	}

	/**
	 * Clears previously set deploy results (if any).
	 */
	public void clearResult() {
		_result.clear();
	}

	/**
	 * Sets a deploy result for this command.
	 * 
	 * @param resultName The result name.
	 * @param resultValue The result's value. 
	 */
	public void setResult(String resultName, String resultValue) {
		_result.put(resultName, resultValue);
	}

	/**
	 * Gets a value for the specified result name.
	 * 
	 * @param resultName The result name.
	 * 
	 * @return The result's value for the specified name.
	 */
	public String getResult(String resultName) {
		return _result.get(resultName);
	}

	/**
	 * Gets the XML path set by the original creator.
	 * 
	 * @return The XML path.
	 */
	public String getAbsoluteXMLPath() {
		return _absoluteXMLPath;
	}

	/**
	 * Creates a new deployment command based on the current command.
	 * 
	 * @return A new deployment command based on the current command.
	 */
	public abstract DeploymentCommand createDeployCommand();
	
	/**
	 * Sets the configuration for the deployment command.
	 * 
	 * @param config The deployment configuration that contains the parameters to use for running the command.
	 */
	public void setConfiguration(DeploymentConfiguration config) {
		this._config = config;
	}

	/**
	 * Gets the configuration associated with the deployment command.
	 * 
	 * @return The deployment command's configuration (as supplied in a previous invocation of {@link DeploymentCommand#setConfiguration(DeploymentConfiguration)}).
	 */
	public DeploymentConfiguration getConfiguration() {
		return _config;
	}

	/**
	 * Sets the parameters for the deployment command. Sub-classes must verify set parameters and throw
	 * a {@link DeploymentException} if any of the parameters is invalid.
	 * 
	 * @param parameters The deployment command's parameters.
	 * 
	 * @throws DeploymentException Thrown if invalid parameters are set.
	 */
	public abstract void setParameters(Map<String, Object> parameters) throws DeploymentException;

	/**
	 * Sets the command timeout.
	 * 
	 * @param timeout The timeout.
	 */
	public void setTimeout(int timeout) {
		_timeout = timeout;
	}

	/**
	 * Gets the command timeout.
	 * 
	 * @return The timeout.
	 */
	public int getTimeout() {
		return _timeout;
	}

	/**
	 * Tells whether this command needs to be executed or not based on its preparation (previous execution of
	 * {@link DeploymentCommand#prepareParameters()}).
	 * 
	 * @return Returns true if condition to execute command is met, false otherwise.
	 */
	public boolean conditionMet() {
		return _conditionMet;
	}

	/**
	 * Executes the deployment process. Throws a DeploymentException if any problem occurred
	 * during the execution process.
	 * 
	 * @throws DeploymentException Thrown if there was an exception while trying to deploy.
	 */
	public abstract void execute() throws DeploymentException;
	
	/**
	 * Prepares the command's parameters for execution. In addition to setting parameters (by calling
	 * {@link DeploymentCommand#setParameters(Map)}), the condition flag and the parameters text will also be set,
	 * and previous warnings are cleared.
	 * 
	 * @throws DeploymentException Thrown if command data appears not to be valid.
	 */
	public void prepareParameters() throws DeploymentException {

		// The configuration must be set before this call; it serves both as the variable map for
		// parsing and as the source of masked values below.
		DeploymentConfiguration configuration = getConfiguration();
		String parameterName;
		// Parameters are parsed twice: this pass uses real values and feeds setParameters, the
		// second pass only builds the logged text.
		Map<String, Object> parameters = parseParameters(getXMLNode(), configuration);
		setParameters(parameters);

		// The flag changes only when the key is present, so a false from an earlier preparation
		// sticks if the key later disappears. The value must be a plain value, not a nested map,
		// or the cast fails.
		if (parameters.containsKey("condition_met")) {
			_conditionMet = BooleanUtils.toBoolean((String) parameters.get("condition_met"));
		}
		
		// Now set the 'parameter names and values' text; we will be using a version having parameter values replaced in a safe way, that is,
		// passwords are not exposed.
		Map<String, Object> parametersTextMap = parseParameters(getXMLNode(), configuration.maskValues());
		
		// HashMap toString, e.g. {name=x, path=y}; entry order is not guaranteed.
		parameterName = parametersTextMap.toString();
		_parametersText = parameterName;
		// Cleared after setParameters runs, so any warning added from inside setParameters is
		// discarded.
		_warnings.clear();
	}

	/**
	 * Gets a textual representation of all the command's parameters. This attribute is set by
	 * {@link DeploymentCommand#prepareParameters()} using masked configuration values.
	 * 
	 * @return A textual representation of the command's parameters.
	 */
	public String getParametersText() {
		return _parametersText;
	}

	/**
	 * Sets a textual representation of the command's parameters.
	 * 
	 * @param parametersText A textual representation of the command's parameters.
	 */
	public void setParametersText(String parametersText) {
		_parametersText = parametersText;
	}
	
	/**
	 * Sets the initial parent xml node from which the command was created. The xml node is the Xml representation of
	 * the command in the deployment descriptor.
	 * 
	 * @param xmlNode The xml node from which this command was created.
	 */
	public void setXMLNode(Node xmlNode) {
		_xmlNode = xmlNode;
	}

	/**
	 * 
	 * @return xml node from which this command was created.
	 */
	public Node getXMLNode() {
		return _xmlNode;
	}

	/**
	 * @param factory the bean factory to set
	 */
	public void setFactory(BeanFactory factory) {
		_factory = factory;
	}

	/**
	 * @return the bean factory
	 */
	public BeanFactory getFactory() {
		return _factory;
	}

	/**
	 * Traverses the xml deployment configuration file to find the parameters for this command.
	 * 
	 * @param commandNode The command node in the xml deployment configuration file.
	 * @param userInputParameters The values for variables referenced by the parameters.
	 * 
	 * @return The parsed parameter value(s) into a keyed map.
	 */
	private Map<String, Object> parseParameters(Node commandNode, Map<String, String> userInputParameters) throws DeploymentException {

		// Only direct children are examined here; nesting is handled by parseParameter calling
		// back into this method.
		NodeList parameterNodes = commandNode.getChildNodes();
		Map<String, Object> result = new HashMap<String, Object>();

		for (int i = 0; i < parameterNodes.getLength(); i++) {

			Node parameterNode = parameterNodes.item(i);

			// Elements without attributes are skipped. With duplicate names the later element
			// overwrites the earlier one.
			if ((parameterNode.getNodeName().equals("param") || parameterNode.getNodeName().equals(
					"entry"))
					&& parameterNode.hasAttributes()) {

				Pair<String, Object> parameterData = parseParameter(parameterNode, userInputParameters);
				result.put(parameterData.getFirstElement(), parameterData.getSecondElement());
			}
		}

		return result;
	}
	
	/**
	 * Traverses the Xml deployment configuration file to find the parameter for this command.
	 * 
	 * @param parameterNode The parameter node in the Xml deployment configuration file.
	 * @param userInputParameters The values for variables referenced by the parameter.
	 */
	private Pair<String, Object> parseParameter(Node parameterNode, Map<String, String> userInputParameters) throws DeploymentException {

		// Defaults are local to this parameter: nested params start with a fresh map and never see
		// their parent's defaults.
		Map<String, String> userInputParametersDefaultValues = new HashMap<String, String>();
		String parameterName = XmlUtils.getAttributeValueFromNode(parameterNode, "name");
		Object parameterValue = null;
		String[] paramXMLNames; 

		if (hasSpecificChildNodes(parameterNode, "default")) {
			NodeList parameterNodes = parameterNode.getChildNodes();
			for (int i = 0; i < parameterNodes.getLength(); i++) {
				Node defaultNode = parameterNodes.item(i);
				if (defaultNode.getNodeName().equals("default") && defaultNode.hasAttributes()) {
					Pair<String, Object> parameterData = parseParameter(defaultNode, userInputParameters);
					userInputParametersDefaultValues.put(parameterData.getFirstElement(), parameterData.getSecondElement().toString());
				}
			}
		}

		paramXMLNames = new String[] { "param", "entry" };
		// A parameter with nested param/entry children becomes a map, and its own value attribute
		// is ignored.
		if (hasSpecificChildNodes(parameterNode, paramXMLNames)) {
			// This is a nested parameter construct, so recursively search for more <param>/<entry> elements
			parameterValue = parseParameters(parameterNode, userInputParameters);
		} else {
			// At the end of the recursive parsing - time to actually get the values of the parameters
			// Initialize 'parameterInitStringValue' with the @value attribute set in the xml representation
			// for the parameter that is being parsed
			String parameterInitStringValue = XmlUtils.getAttributeValueFromNode(parameterNode, "value");
			String parameterStringValue = parameterInitStringValue;
			// Without a recognised getType the value attribute is used literally.
			String parameterGetType = XmlUtils.getAttributeValueFromNode(parameterNode, "getType");
			String parameterVarName = XmlUtils.getAttributeValueFromNode(parameterNode, "varName");
			// We now process various parameter types (@getType attribute)
			
			// First, the 'userinput' parameters
			if ("userinput".equals(parameterGetType)) {
				// A supplied user value wins over a default; having neither is fatal.
				if (userInputParameters.get(parameterVarName) == null && userInputParametersDefaultValues.get(parameterVarName) == null) {

					// This error will only occur if a user omitted a required parameter, in which case we will have to warn
					// the user as soon as possible.
					throw new DeploymentException(
							"Unknown parameter identifier (" + parameterVarName + ") used in a parameter of type userinput");
				}
				if (userInputParameters.get(parameterVarName) == null) {
					// In the event a required parameter is omitted, use the default value provided in the deployable
					parameterStringValue = userInputParametersDefaultValues.get(parameterVarName);
				} else {
					parameterStringValue = userInputParameters.get(parameterVarName);
				}
			}
			
			// Second, the 'patterninput' parameters
			if ("patterninput".equals(parameterGetType)) {
				// In case of a get type of 'patterninput', the parameter must have a pattern in it to be replaced
				// for example {$customerName} and there can be multiple variables in a pattern.
				// We first find the pattern and extract the variable names from it. Then we get the actual values
				// for these variables, and use these values to replace the patterns.
				Pattern pattern = Pattern.compile("\\{\\$([^}]+)\\}");
				// Placeholders are read from the original value attribute, which patterninput
				// therefore requires. Substituted text is never rescanned, e.g. "{$host}:{$port}"
				// with host=db and port=1433 gives "db:1433".
				Matcher matcher = pattern.matcher(parameterStringValue);

				while (matcher.find()) {

					if (userInputParameters.get(matcher.group(1)) == null && userInputParametersDefaultValues.get(matcher.group(1)) == null) {

						// This error will only occur if a user omitted a required parameter, in which case we will have to warn
						// the user as soon as possible.
						throw new DeploymentException("Unknown parameter identifier (" + matcher.group(1)
								+ ") used in a parameter of type patterninput: " + parameterInitStringValue);
					}

					if (userInputParameters.get(matcher.group(1)) == null) {
						// In the event a required parameter is omitted, use the default value provided in the deployable
						parameterStringValue = parameterStringValue.replace(matcher.group(0), userInputParametersDefaultValues.get(matcher.group(1)));
					} else {
						// String.replace swaps every occurrence, so a repeated placeholder is
						// filled on its first match and later matches change nothing.
						parameterStringValue = parameterStringValue.replace(matcher.group(0), userInputParameters.get(matcher.group(1)));
					}
				}
			}

			parameterValue = parameterStringValue;
		}
		
		return new Pair<String, Object>(parameterName, parameterValue);
	}

	private boolean hasSpecificChildNodes(Node commandNode, String name) {
		String[] names = new String[] { name };
		return hasSpecificChildNodes(commandNode, names);
	}

	private boolean hasSpecificChildNodes(Node commandNode, String[] names) {

		if (!commandNode.hasChildNodes()) {
			return false;
		}
		NodeList nodes = commandNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Compares node names of direct children only; deeper descendants are not checked.
			if (Arrays.asList(names).contains(node.getNodeName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the xml deployment configuration file to associate the results that this command returned to the variables that are expected
	 * to be set (the 'outparam' xml elements). After those variables have their values set to the provided results, the function also
	 * returns a textual (log) message describing the changes that were done to those variables.
	 * 
	 * @param userParameters The User input parameters.
	 * 
	 * @return The changes made to the 'variables' (if any).
	 */
	public String putResults(Map<String, String> userParameters) {

		// Requires the XML node to be set; only direct 'outparam' children are read.
		NodeList parameterNodes = getXMLNode().getChildNodes();
		Node parameterNode;
		String parameterName, targetParameterName, result;
		StringBuilder logMessage = new StringBuilder();
		
		for (int i = 0; i < parameterNodes.getLength(); i++) {
			parameterNode = parameterNodes.item(i);
			if (parameterNode.getNodeName().equals("outparam") && parameterNode.hasAttributes()) {
				parameterName = XmlUtils.getAttributeValueFromNode(parameterNode, "name");
				targetParameterName = XmlUtils.getAttributeValueFromNode(parameterNode, "outputname");
				// Writes only when the value would change. An absent target is always written,
				// even when the result itself is null.
				if(userParameters.get(targetParameterName) == null || !userParameters.get(targetParameterName).equals(getResult(parameterName))) {
					// Adding an entry to the log string only when the value of the user provided parameter is being replaced
					logMessage.append("From result: ").append(parameterName).append(", To variable: ").append(targetParameterName)
					.append(", Value replacement: '").append(userParameters.get(targetParameterName)).append("' -> '").append(getResult(parameterName)).append("'\n");
					userParameters.put(targetParameterName, getResult(parameterName));
				}
			}
		}

		result = logMessage.toString();
		if(result.length() > 0) {
			// An empty string means no variable changed; the header is added only when something
			// was logged.
			result = "Setting following variables:\n" + result;
		}
		
		return result;
	}
	
	/**
	 * Adds a warning to the current command.
	 * 
	 * @param warningMessage The warning to add.
	 */
	public void addWarning(LocalizableMessage warningMessage) {
		addWarnings(Arrays.asList(warningMessage));
	}

	/**
	 * Allocates a list of warnings to the current command.
	 *  
	 * @param warnings A list of warnings to add to the current command.
	 */
	public void addWarnings(List<LocalizableMessage> warnings) {
		_warnings.addAll(warnings);
	}
	
	/**
	 * Gets a list of warning messages encountered while executing the command.
	 * 
	 * @return A non-modifiable list of warning messages (or an empty one if none).
	 */
	public List<LocalizableMessage> getWarnings() {
		// Read-only view, so warnings added later still show through it; changes must go through
		// addWarning(s) or clearWarnings.
		return Collections.unmodifiableList(_warnings);
	}
	
	/**
	 * Clears any previously added warnings.
	 */
	public void clearWarnings() {
		_warnings.clear();
	}
	
	/**
	 * Gets the absolute path if the given path is a relative path.
	 * 
	 * @param path Absolute or relative path (relative to this command's configuration file's path). Must not be blank.
	 * 
	 * @return The absolute path (if the given path is a relative one, then the absolute one is calculated using the command's configuration file's path) 
	 */
	protected String convertToAbsolutePath(final String path) {
		
		// A blank or null path fails with IllegalArgumentException.
		Validate.isTrue(StringUtils.isNotBlank(path));

		String absolutePath = path;
		File fileLocation = new File(absolutePath);
		if (!fileLocation.isAbsolute()) {
			// Relative paths resolve against the XML path; with no XML path set, they resolve
			// against the working directory.
			absolutePath = new File(getAbsoluteXMLPath(), absolutePath).getAbsolutePath();
		}
		
		return absolutePath;
	}

	/**
	 * Defines the URI of the given path if it is not already a URI path.
	 * 
	 * @param path file path or generic resource path
	 *
	 * @return URI path.
	 */
	protected String convertToUriPath(String path) {

		String uriPath = path;

		// On Windows a leading slash is stripped from the working copy before the URI check.
		if (SystemUtils.IS_OS_WINDOWS) {
			if (uriPath.startsWith("/")) {
				uriPath = uriPath.substring(1, path.length());
			}
			if (uriPath.endsWith("/")) {
				uriPath = uriPath.substring(0, uriPath.length() - 1);
			}
		}

		// Check if path already has a URI prefix, if so it is already a
		// resource path, and returns as it is.
		if (!uriPath.contains("file:")) {
			// The check is for "file:" anywhere in the string. The prefix is built from the
			// working copy with one leading slash removed, e.g. "/opt/app/x" becomes
			// "file:/opt/app/x".
			uriPath = "file:/" + convertToAbsolutePath(uriPath).replaceAll("^/", "");
		}

		// Backslashes become forward slashes in every case, e.g. "file:/C:\dir\x" becomes
		// "file:/C:/dir/x".
		return uriPath.replace('\\', '/');
	}

	public boolean isUpdateSuccessful() {
		// A missing "update_success" entry counts as success; the configuration must be set before
		// calling this.
		String updateStatus = _config.get("update_success");
		return updateStatus == null || BooleanUtils.toBoolean(updateStatus);
	}

}
