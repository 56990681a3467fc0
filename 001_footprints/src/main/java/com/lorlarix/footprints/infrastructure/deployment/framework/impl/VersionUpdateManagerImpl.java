/*
 * Turns one update pack's XML definition into an ordered list of deployment commands and runs
 * them. load reads the file and writes its global constants into the shared
 * DeploymentConfiguration. It then expands the chosen commands flow, nested flows included, into
 * command objects that pass OS, database type and OS family checks, and applies the
 * configuration's command filter. execute runs the commands in order, firing start and end events
 * and handing the bean factory from one command to the next, then records a CommandStatus and
 * closes the factory. The configuration, flow id and deployment paths are read by load, and load
 * must come before execute.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentCommandFilter;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentConfiguration;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.LocalizableMessage;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.VersionUpdateManager;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.VersionUpdatePack;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.dao.CommandStatus;
import com.lorlarix.footprints.infrastructure.deployment.framework.dao.CommandStatusManager;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.EventProcessor;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventCommandEnd;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventCommandStart;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventError;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventStageEnd;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventStageStart;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.OperatingSystem;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.IterableUtils;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VersionUpdateManagerImpl implements VersionUpdateManager {
    
    /**
     * Shared with every command; load adds the constants to it, and commands add their results
     * through putResults.
     */
    private DeploymentConfiguration _config;
    private VersionUpdatePack _versionUpdatePack;
    /**
     * Replaced by load; until then it is empty, so execute would run no commands yet still fire
     * the stage events.
     */
    private List<DeploymentCommand> _flowCommands = new ArrayList<DeploymentCommand>();
    /**
     * Directory of the loaded XML with a trailing separator, set by loadXML and given to each
     * command built afterwards.
     */
    private String _absolutePathToVersionUpdatePackFile;
    private EventProcessor _eventProcessor = EventProcessor.getInstance();
    private String _flowId;
    private String[] _deploymentPaths;
    /**
     * Passed into each command that runs and taken back afterwards; closed at the end of execute.
     */
    private BeanFactory _factory;

    
    @Override
    public String getFlowId() {
        return _flowId;
    }

    @Override
    public void setFlowId(String flowId) {
        _flowId = flowId;
    }

    private static Log _Log = LogFactory.getLog();
    
    /**
     * The id reaches the configuration only if setConfiguration was called first.
     */
    public void setVersionUpdatePack(VersionUpdatePack versionUpdatePack) {
        _versionUpdatePack = versionUpdatePack;
        if (_config != null) {
            _config.put("update_pack_id", _versionUpdatePack.getId());                
        } //if
    }

    public VersionUpdatePack getVersionUpdatePack() {
        return _versionUpdatePack;
    }

    @Override
    public void setConfiguration(DeploymentConfiguration config) {
        this._config = config;
    }

    public String[] getDeploymentPaths() {
        return _deploymentPaths;
    }

    @Override
    public void setDeploymentPaths(String[] deploymentPaths) {
        _deploymentPaths = deploymentPaths;
    }

    @Override
    public void setFactory(BeanFactory factory) {
        this._factory = factory;        
    }

    @Override
    public BeanFactory getFactory() {
        return _factory;
    }

    @Override
    public void load(VersionUpdatePack pack) throws DeploymentException {
        // The XML is loaded before the pack is set, so this pack's update_pack_id is not yet in
        // the configuration while constants and commands are processed.
        load(pack.getConfigFile());
        setVersionUpdatePack(pack);
    }

    @Override
    public void load(String pathToXml) throws DeploymentException {
        //----------------------------------------------------------
        //Load the xml definition file containing the update commands
        //----------------------------------------------------------
        Document document = null;
        // Any failure while reading or parsing becomes a DeploymentException carrying only the
        // message.
        try {
            document = loadXML(pathToXml);
        } catch (Throwable e) {
            throw new DeploymentException(e.getLocalizedMessage());
        } //try
        
        // Constants go into the configuration before commands are built, so every command created
        // below shares a configuration that already holds them.
        processConstants(document);
        
        //----------------------------------------------------------
        //Filling and filtering the commands
        //----------------------------------------------------------
        DeploymentCommandFilter filter = _config.getCommandFilter();
        filter.setDeploymentPaths(_deploymentPaths);
        _flowCommands = filterCommands(fillCommands(document, _flowId), filter);
    } //load
    
    /**
     * Builds commands for the first commandsflow element whose id equals flowId, in document
     * order; an unknown or null id yields an empty list rather than an error. Child nodes without
     * attributes, such as whitespace text, are skipped, and an includeflow child is replaced in
     * place by the commands of the flow named in its ref attribute.
     */
    private List<DeploymentCommand> fillCommands(Document document, String flowId) throws DeploymentException {
        List<DeploymentCommand> deploymentCommands = new ArrayList<DeploymentCommand>();
        NodeList nodeList = document.getElementsByTagName("commandsflow");
        Element foundElement = null;
        int listLength = nodeList.getLength();
        for (int i = 0; i < listLength; i++ ) {
            Element element = (Element)nodeList.item(i);
            if (element.getAttribute("id").equals(flowId)) {
                foundElement = element;
                break;
            } //if
        } //for
        if (foundElement == null) {
            return deploymentCommands;
        } //if
        
        foundElement.normalize();
        NodeList childNodes = foundElement.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            if (childNode.hasAttributes()) {
                if ("includeflow".equals(childNode.getNodeName())) {
                    deploymentCommands.addAll(fillCommands(document, XmlUtils.getAttributeValueFromNode(childNode, "ref")));
                } else {
                    String commandName = XmlUtils.getAttributeValueFromNode(childNode, "name");
                    String commandTimeout = XmlUtils.getAttributeValueFromNode(childNode, "timeout");
                    String expectedDbType = XmlUtils.getAttributeValueFromNode(childNode, "dbtype");
                    String expectedOS = XmlUtils.getAttributeValueFromNode(childNode, "os");
                    String expectedOSFamily = XmlUtils.getAttributeValueFromNode(childNode, "os.family");
                    String commandId = XmlUtils.getAttributeValueFromNode(childNode, "id");
                    String strCommandGroups = XmlUtils.getAttributeValueFromNode(childNode, "groups");
                    String[] commandGroups = null;
                    if (strCommandGroups != null) {
                        // Commas with optional whitespace around them separate the items: "core ,
                        // db" gives ["core", "db"].
                        commandGroups = strCommandGroups.split("[\\s\\t]*,[\\s\\t]*");
                    } //if
                    String strPathsFilter = XmlUtils.getAttributeValueFromNode(childNode, "runpaths");
                    String[] pathsFilter = null;
                    if (strPathsFilter != null) {
                        pathsFilter = strPathsFilter.split("[\\s\\t]*,[\\s\\t]*");                            
                    } //if
                    String runningOS = System.getProperty("os.name");
                    String runningOSFamily = getCurrentOSFamily();
    
                    // All three checks must pass, and an attribute that is absent, empty or "*"
                    // passes its check. A command that fails a check is left out without any
                    // message.
                    if (isContainedStr(expectedOS, runningOS) && 
                       isContainedStr(expectedDbType, _config.getDatabaseType()) &&
                       isContainedStr(expectedOSFamily, runningOSFamily)) {
                        //Check if specified command implementation exists. If not, throw deployment exception 
                        try {
                            // Loading the class first turns a missing implementation into a
                            // DeploymentException that names it.
                            Class.forName(commandName);
                        } catch (ClassNotFoundException e) {
                            throw new DeploymentException("Command implementation not found: " + commandName);
                        } //try
        
                        DeploymentCommand command = DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().newInstance(commandName);
                        if (commandTimeout != null) {
                            // A timeout that is not an integer raises NumberFormatException here.
                            command.setTimeout(Integer.parseInt(commandTimeout));
                        } //if
                        command.setConfiguration(_config);
                        // Set by loadXML, so this is the directory of the file most recently
                        // loaded.
                        command.setAbsoluteXMLPath(_absolutePathToVersionUpdatePackFile);
                        command.setXMLNode(childNode);
                        command.setId(commandId);
                        command.setGroups(commandGroups);
                        command.setPathsFilter(pathsFilter);
                        deploymentCommands.add(command);
                    } //if isContainedStr
                } //if
            } //if
        } //for i
        return deploymentCommands;
    } //fillCommands

    /**
     * Reads only the first globalconstants element. Each child with attributes stores its value
     * under its name in the configuration, in document order, so a later patterninput constant can
     * refer to an earlier constant.
     */
    private void processConstants(Document document) throws DeploymentException {
        //If the constants are defined, retrieve them
        NodeList nodeList = document.getElementsByTagName("globalconstants");
        if (nodeList.getLength() <= 0) {
            return;
        }
        Node constantsNode = nodeList.item(0);
        constantsNode.normalize();
        NodeList constantNodes = constantsNode.getChildNodes();
        for (int i = 0; i < constantNodes.getLength(); i++) {
            Node constantNode = constantNodes.item(i);
            if (constantNode.hasAttributes()) {
                String name = XmlUtils.getAttributeValueFromNode(constantNode, "name");
                String initStringValue = XmlUtils.getAttributeValueFromNode(constantNode, "value");
                String stringValue = initStringValue;
                String getType = XmlUtils.getAttributeValueFromNode(constantNode, "getType");
                String varName = XmlUtils.getAttributeValueFromNode(constantNode, "varName");
                // For userinput the value attribute is ignored and the configuration entry named
                // by varName is copied, even when that entry is null.
                if ("userinput".equals(getType)) {
                    stringValue = _config.get(varName);
                }
                if ("patterninput".equals(getType)) {
                    // Each {$key} token is replaced by the configuration value for key; with home
                    // set to /opt, "{$home}/lib" becomes "/opt/lib". A key with no value stops the
                    // load.
                    Pattern pattern = Pattern.compile("\\{\\$([^}]+)\\}");
                    Matcher matcher = pattern.matcher(stringValue);
                    while (matcher.find()) {
                        if (_config.get(matcher.group(1)) == null) {
                            throw new DeploymentException("Unknown parameter identifier ("+ matcher.group(1) + ") used in a parameter of type patterninput: " + initStringValue);
                        } //if
                        // replace swaps every occurrence of the token at once, while the matcher
                        // keeps scanning the original text.
                        stringValue = stringValue.replace(matcher.group(0), _config.get(matcher.group(1)));
                    } //while
                } //if
                _config.put(name, stringValue);
            } //if hasAttributes
        } //for i
    } //processConstants

    //Execute the command flow
    @Override
    public void execute() throws Exception {
        // In this mode the command status is never written.
        boolean preDeploymentMode = _config.getBoolean("pre_development_mode");

        DeploymentException flowException = null;
        
        // The stage start event carries the number of commands left after filtering.
        _eventProcessor.process(new DeploymentEventStageStart(_flowCommands.size()));


        //Update the deployment status in the database
        CommandStatusManager cmdStatusService = new CommandStatusManager();
        cmdStatusService.setConfig(_config);
        
        CommandStatus cmdStatus = new CommandStatus();
        
        // Without a version update pack these fields stay unset and the status is never stored.
        if (getVersionUpdatePack() != null) {
            cmdStatus.setUpdatePackId(getVersionUpdatePack().getId());          
            cmdStatus.setFromVersion(getVersionUpdatePack().getFromVersion());
            cmdStatus.setToVersion(getVersionUpdatePack().getToVersion());
            cmdStatus.setBuildNumber(_config.get("build_number"));
            cmdStatus.setProductVersion(_config.get("product_version"));
            cmdStatus.setStartDatetime(new Timestamp(Calendar.getInstance().getTime().getTime()));
        } // if
        
        boolean successStatus = true;
        
        String currentStep = "";
        // One-based position of the current command, reported in the error text.
        int commandNumber = 0;
        // Only DeploymentException is caught; any other exception still runs the finally block and
        // then leaves execute without reaching the success check below.
        try {
            for (DeploymentCommand c : _flowCommands) {
                commandNumber++;
                currentStep = c.getClass().getName();
                if (c.getId() != null) {
                    currentStep += "[id=" + c.getId() + "]";
                } //if
                // Parameters are prepared before the description is extended, because the
                // description includes their text.
                c.prepareParameters();
                currentStep += ", parameters: " + c.getParametersText();

                DeploymentEventCommandStart commandStartEvent = new DeploymentEventCommandStart(c);
                commandStartEvent.setDescription(currentStep);
                _eventProcessor.process(commandStartEvent);                
                // A command whose condition is not met still has its warnings logged, its end
                // event fired and its isUpdateSuccessful result read.
                if (c.conditionMet()) {
                    _Log.info("Running command " + c.getClass().toString() + " with parameters " + c.getParametersText());
                    c.setFactory(getFactory());
                    c.execute();
                    // putResults writes the command's outputs into its configuration, which
                    // fillCommands set to the shared one, so later commands can read them; a
                    // non-empty returned message is logged.
                    String outputSetMessage = c.putResults(c.getConfiguration());
                    if (!outputSetMessage.equals("")) { 
                        _Log.info(outputSetMessage);
                    } //if
                    // Taking the factory back lets the next command use a factory this one created
                    // or replaced.
                    setFactory(c.getFactory());
                }
                IterableUtils.forEach(c.getWarnings(), new Closure () {
                    public void execute(Object warning) {
                        _Log.warn(((LocalizableMessage)warning).evaluate());
                    } //execute
                });

                DeploymentEventCommandEnd commandEndEvent = new DeploymentEventCommandEnd(c);
                commandEndEvent.setWarnings(c.getWarnings());
                _eventProcessor.process(commandEndEvent);
                // An end-event handler can ask to cancel; the request becomes a
                // DeploymentException, so the status records it as a failure.
                if (commandEndEvent.isCancelRequested()) {
                    throw new DeploymentException("Deployment canceled");
                }
                // Each command overwrites this flag, so the stored result comes from the last
                // command in the flow.
                successStatus = c.isUpdateSuccessful(); 
            } //for c
            cmdStatus.setSuccess(successStatus);
        } catch (DeploymentException ex) {
            _Log.error(ex.getLocalizedMessage());
           
            cmdStatus.setSuccess(false);
            // The error text records the failing command with its parameters, its position, the
            // message and the stack trace.
            cmdStatus.setError("Command being executed: " + currentStep + "\nCommand number: " + Integer.toString(commandNumber) +  
                                   "\nError message: " + ex.getMessage() + "\nStack trace: " + 
                                   Arrays.toString(ex.getStackTrace()));
            flowException = ex;
            _eventProcessor.process(new DeploymentEventError(ex));
            
        }finally {
            // Closing in finally releases the factory whether the flow succeeded or failed.
            this.closeFactory();
            
            cmdStatus.setFinishDatetime(new Timestamp(Calendar.getInstance().getTime().getTime()));                
            
            // Stored only for a real pack outside pre-deployment mode.
            if ((getVersionUpdatePack() != null) && !preDeploymentMode) {
                cmdStatusService.setCommandStatus(cmdStatus);
            }          
            _eventProcessor.process(new DeploymentEventStageEnd());
        } // try
        // A failure is rethrown after the stage end event, with the original exception as its
        // cause. A flow whose last command reported failure without any exception gets a generic
        // message.
        if (!cmdStatus.getSuccess()) {
            if (flowException != null) {
                throw new DeploymentException(flowException.getMessage(), flowException);
            } else {
                throw new DeploymentException("Command execution failed");
            } //if
        } //if !cmdStatus.getSuccess()
    } //execute
    
    /**
     * Treats the factory as a ConfigurableApplicationContext; any failure, including a failed
     * cast, is only logged, so execute carries on.
     */
    private void closeFactory() {
        if (getFactory() != null) {
            try {
                ((ConfigurableApplicationContext)getFactory()).close();
            } catch (Throwable e) {
                _Log.warn("Error happened during closing of spring factory.", e);
            } //try
        } //if
    }
    
    /**
     * Also records the file's directory: "/opt/packs/up.xml" gives "/opt/packs/". The stream is
     * closed even when parsing fails.
     */
    private Document loadXML(String pathToXML) throws IOException {
        _Log.info("Loading update pack: " + pathToXML);
        File versionUpdatePackFile = new File(pathToXML);
        String separator = System.getProperty("file.separator");
        int posOfStartFilename = versionUpdatePackFile.getAbsolutePath().lastIndexOf(separator);
        _absolutePathToVersionUpdatePackFile = versionUpdatePackFile.getAbsolutePath().substring(0, posOfStartFilename + 1);
        FileInputStream inStream = new FileInputStream(versionUpdatePackFile);
        try {
            return XmlUtils.createDocument(inStream);
        } finally {
            inStream.close();
        } //try
    } //loadXML
    
    
    /**
     * Tests whether entryString is one item of the comma-separated list enumString; a null, empty
     * or "*" list accepts anything.
     */
    static boolean isContainedStr(String enumString, String entryString) {
        if ((enumString == null) || enumString.equals("") || enumString.equals("*")) { 
            return true;
        } //if
            
        // The four alternatives match the whole list, its first item, its last item or a middle
        // item, allowing spaces only after a comma; \Q...\E makes the entry literal. Example:
        // "Windows XP, Linux" contains "Linux" but not "Windows". A null entry is concatenated as
        // the text "null".
        if (enumString.matches("^(\\Q" + entryString + "\\E|\\Q" + entryString + "\\E,.*|.*, *\\Q" + entryString + "\\E|.*, *\\Q" + entryString + "\\E,.*)$")) {
            return true;
        } //if
        return false;
    } //isContainedStr
    
    /**
     * Keeps the commands the filter accepts, in their original order.
     */
    private List<DeploymentCommand> filterCommands(List<DeploymentCommand> commandList, DeploymentCommandFilter filter) {
        List<DeploymentCommand> executingCommands = new LinkedList<DeploymentCommand>();
        for (DeploymentCommand command : commandList) {
            if (filter.accept(command)) {
                executingCommands.add(command);
            } //if
        } //for
        return executingCommands;
    } // filterCommands
    

    /**
     * An unrecognized system gives an empty family, which fails any os.family list that names
     * families; Linux and Unix are checked first.
     */
    private String  getCurrentOSFamily () {
        String  runningOSFamily = "";
        if (OperatingSystem.isLinux() || OperatingSystem.isUnix()) {
            runningOSFamily = "Unix";

        } else if (OperatingSystem.isWindows()) {
            runningOSFamily = "Windows";

        } else if (OperatingSystem.isSolaris()) {
            runningOSFamily = "Solaris";
        } //if
        return runningOSFamily;
    
    } //getCurrentOSFamily
    
} //VersionUpdateManagerImpl
