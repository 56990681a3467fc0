/*
 * Drives product upgrades from an XML flow file: the constructor loads the file named by the
 * configuration, getUseableVersionUpdatePacks turns its upgradepacks entries into a version graph
 * and demands exactly one path between two versions, and doUpgrade runs each pack on that path in
 * order through a fresh VersionUpdateManagerImpl, wrapped by optional pre- and post-install packs.
 * Queries for the current, database, file-system and product versions go to a new
 * CommandStatusManager on each call. An encryption Spring context is shared by all instances
 * through static fields, created when the configuration has encrypted keys and closed by close.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl;

import com.lorlarix.footprints.infrastructure.InfrastructureSpringContext;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentConfiguration;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentManager;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.VersionUpdateManager;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.VersionUpdatePack;
import com.lorlarix.footprints.infrastructure.deployment.framework.dao.CommandStatusManager;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.EventProcessor;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventDeploymentEnd;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventDeploymentStart;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DeploymentManagerImpl implements DeploymentManager
{
    private static final String HEAD_NODE = "head";
    private static final String HEAD_ATTR = "version";
    private static final String UPDATE_PACKS_NODE = "upgradepacks";
    private static final String FILE_ATTR = "file";
    private static final String FROM_ATTR = "from";
    private static final String TO_ATTR = "to";
    private static final String SUPPORTED_BUILD_NUMBERS_ATTR = "build-numbers";
    private static final String HEAD_BUILD_NUMBER = "build-number";    
    /**
     * Every pack parsed from the flow file by parseNode is given this same weight.
     */
    private static final int WEIGHT = 1;
    
    private static final String PRE_INSTALL_PACK_NODE = "pre-install-pack";
    private static final String POST_INSTALL_PACK_NODE = "post-install-pack";
    
    private static final String ENCRYPTION_CONTEXT_FILE_NAME = "encryptiontool-beans.xml";
    
    /**
     * Static, so the encryption context and its flag are shared by every instance in the JVM; one
     * instance's close closes it for all the others too, and the next constructor that sees
     * encrypted keys creates it again.
     */
    private static boolean _IsContextInitialized;
    private static ApplicationContext _EncryptionContext;
    
    private DeploymentConfiguration _config;
    private File _updatePathFile;
    /**
     * Parsed flow document; it stays null when the configuration names neither version_update_file
     * nor backup_restore_flow_file, and every method that reads it then throws
     * NullPointerException.
     */
    private Document _document;
    private EventProcessor _eventProcessor = EventProcessor.getInstance();
    
    /**
     * Bean factory handed to each VersionUpdateManagerImpl during doUpgrade and replaced
     * afterwards by the one that manager returns, so beans built while running one pack reach the
     * next.
     */
    private BeanFactory _factory;

    @Override
    public DeploymentConfiguration getConfig() {
        return _config;
    }

    @Override
    public void setFactory(BeanFactory factory)
    {
        _factory = factory;
    }

    public DeploymentManagerImpl(DeploymentConfiguration config) throws DeploymentException
    {
        _config = config;
        // version_update_file takes precedence when both keys are present; any failure in reading
        // or parsing, including a null file name, is rethrown as a DeploymentException carrying
        // only the original message.
        if ( _config.containsKey("version_update_file") 
          || _config.containsKey("backup_restore_flow_file")) {
            try {
                String filename = null;
                if ( _config.containsKey("version_update_file")) {
                    filename = _config.get("version_update_file");
                } else if ( _config.containsKey("backup_restore_flow_file")) {
                    filename = _config.get("backup_restore_flow_file");
                }
                if ( filename == null) {
                    throw new IOException("File name is null.");
                }
                _updatePathFile = new File( filename);
                _document = load(_updatePathFile);
            } catch (Throwable e) {
                throw new DeploymentException(e.getMessage());
            }
            // Normalizing merges adjacent text nodes so that later element and attribute lookups
            // work on a tidy tree.
            _document.getDocumentElement().normalize();
        }
        
        // The shared context is created before decryptFields runs; a configuration without
        // encrypted keys neither creates nor touches it.
        if ( CollectionUtils.isNotEmpty( _config.getEncryptedKeys())) {
            initEncryptionContext();
            _config.decryptFields();
        }        
    }

    @Override
    public String getCurrentVersion() throws DeploymentException, SQLException
    {
        // A new status manager is configured on every call, so nothing about the version is kept
        // between calls here.
        CommandStatusManager cmdStatusManager = new CommandStatusManager();
        cmdStatusManager.setConfiguration(_config);
        return cmdStatusManager.getLatestVersion();
    }

    @Override
    public String getHeadVersion()
    {
        NodeList headList = _document.getElementsByTagName(HEAD_NODE);
        // Only the first head element counts, and the flow document must have been loaded by the
        // constructor.
        Element head = (Element) headList.item(0);

        return XmlUtils.getAttributeValueFromNode(head, HEAD_ATTR);
    }

    @Override
    public String getHeadBuildNumber()
    {
        NodeList headList = _document.getElementsByTagName(HEAD_NODE);
        Element head = (Element) headList.item(0);

        return XmlUtils.getAttributeValueFromNode(head, HEAD_BUILD_NUMBER);
    }
    
    @Override
    public String getPreInstallPackPath()
    {
        // Returns the file attribute of the first pre-install-pack element, or null when the
        // document has none; doUpgrade later resolves it against the flow file's folder.
        NodeList packNodeList = _document.getElementsByTagName(PRE_INSTALL_PACK_NODE);

        if (packNodeList.getLength() > 0)
        {
            Element head = (Element) packNodeList.item(0);

            return XmlUtils.getAttributeValueFromNode(head, FILE_ATTR);
        }

        return null;
    }

    @Override
    public String getPostInstallPackPath()
    {
        // Same lookup as the pre-install pack, for the first post-install-pack element.
        NodeList packNodeList = _document.getElementsByTagName(POST_INSTALL_PACK_NODE);

        if (packNodeList.getLength() > 0)
        {
            Element head = (Element) packNodeList.item(0);

            return XmlUtils.getAttributeValueFromNode(head, FILE_ATTR);
        }

        return null;
    }
    
    @Override
    public String getFileSystemVersion() throws DeploymentException
    {
        CommandStatusManager cmdStatusManager = new CommandStatusManager();
        cmdStatusManager.setConfiguration(_config);
        return cmdStatusManager.getLatestVersionFromFile();
    }

    @Override
    public String getDatabaseVersion() throws DeploymentException, SQLException
    {
        CommandStatusManager cmdStatusManager = new CommandStatusManager();
        cmdStatusManager.setConfiguration(_config);
        return cmdStatusManager.getLatestVersionFromDatabase();
    }

    @Override
    public String getProductVersion() throws DeploymentException, SQLException
    {
        CommandStatusManager cmdStatusManager = new CommandStatusManager();
        cmdStatusManager.setConfiguration(_config);
        return cmdStatusManager.getProductVersion();
    }

    @Override
    public String getBuildNumber() throws DeploymentException, SQLException
    {
        CommandStatusManager cmdStatusManager = new CommandStatusManager();
        cmdStatusManager.setConfiguration(_config);                
        return cmdStatusManager.getBuildNumber();
    }

    @Override
    public List<VersionUpdatePack> getAllVersionUpdatePacks() throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<VersionUpdatePack> getAppliedVersionUpdatePacks() throws DeploymentException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<VersionUpdatePack> getUseableVersionUpdatePacks() throws DeploymentException, SQLException
    {
        // Plans from the version the status manager reports as current up to the head version
        // declared in the flow file.
        return getUseableVersionUpdatePacks(getCurrentVersion(), getHeadVersion());
    }

    @Override
    public List<VersionUpdatePack> getUseableVersionUpdatePacks(String fromVersion, String toVersion) throws DeploymentException
    {
        List<VersionUpdatePack> result = null;

        VersionUpdatePackGraph graph = new VersionUpdatePackGraph();
        NodeList nodeList = _document.getElementsByTagName(UPDATE_PACKS_NODE);

        Element element = (Element) nodeList.item(0);
        if (element == null) {
            throw new DeploymentException("Node '" + UPDATE_PACKS_NODE + "' not found in XML document.");
        }

        element.normalize();
        NodeList upgradePackNodes = element.getChildNodes();
        for (int i = 0; i < upgradePackNodes.getLength(); i++)
        {
            Node upgradePackNode = upgradePackNodes.item(i);
            // Only children with attributes become packs, so the text and comment nodes between
            // elements are skipped.
            if (upgradePackNode.hasAttributes())
            {
                VersionUpdatePack vup = parseNode(upgradePackNode);
                graph.addVersionUpdatePack(vup);
            }
        }

        int fromVertex = graph.getVertexByVersion(fromVersion);
        int toVertex = graph.getVertexByVersion(toVersion);

        // When either version has no vertex in the graph (-1), an empty list is returned instead
        // of an exception; doUpgrade turns that empty list into its own error.
        if (fromVertex == -1 || toVertex == -1)
        {
            result = Collections.emptyList();
        }
        else
        {
            GraphPaths pathFinder = new GraphPaths();
            pathFinder.findGraphPath(graph, fromVertex, toVertex);
            int foundPathsCount = pathFinder.getFoundPathCount();

            // Zero paths and several paths are both rejected: two different routes from 1.0 to 1.2
            // give a count of 2 and an exception, so the flow file must define exactly one route.
            if (foundPathsCount != 1) {
                throw new DeploymentException("The product can not be upgraded from version " + fromVersion + " to version " + toVersion + ": found upgrade paths count is " + foundPathsCount + " (but must be 1).");
            } else {
                result = pathFinder.getFoundPacksPath();
            }
        }

        return result;
    }

    @Override
    public void upgradeToVersion(String toVersion, String flowId) throws DeploymentException, SQLException
    {
        doUpgrade(getCurrentVersion(), toVersion, flowId);
    }

    @Override
    public void upgradeToVersion(String fromVersion, String toVersion, String flowId) throws DeploymentException, SQLException
    {
        doUpgrade(fromVersion, toVersion, flowId);
    }

    @Override
    public void runFlow(String updatePackXml, String flowId) throws DeploymentException
    {
        try {
            // A single flow counts as one step for the start event; the end event is sent in the
            // finally block whether or not execution succeeds.
            _eventProcessor.process(new DeploymentEventDeploymentStart(1));

            VersionUpdateManager versionUpdateManager = new VersionUpdateManagerImpl();
            versionUpdateManager.setConfiguration(_config);
            versionUpdateManager.setFlowId(flowId);
            versionUpdateManager.load(updatePackXml);
            versionUpdateManager.execute();
        }
        catch (Throwable e) {
            // The original throwable is kept as the cause, unlike the constructor, which keeps
            // only its message.
            throw new DeploymentException(e.getMessage(), e);
        } finally {
           _eventProcessor.process(new DeploymentEventDeploymentEnd());
        }
    }

    @Override
    public void upgradeToHead(String flowId) throws DeploymentException, SQLException
    {
        String headVersion = getHeadVersion();
        doUpgrade(getCurrentVersion(), headVersion, flowId);
    }

    @Override
    public void close()
    {
        closeEncryptionContext();
    }

    private void doUpgrade(String fromVersion, String toVersion, String flowId) throws DeploymentException
    {
        // Equal versions mean there is nothing to do, and this check runs before the flow file is
        // consulted, so no pack lookup and no event happen.
        if (fromVersion.equals(toVersion))
        {
            return;
        }

        List<VersionUpdatePack> versionPacks;
        versionPacks = getUseableVersionUpdatePacks(fromVersion, toVersion);

        if (versionPacks == null || versionPacks.isEmpty()) {
            throw new DeploymentException("The product can not be upgraded to the specified version.");
        }

        // Path names are built from the graph packs only, before the pre- and post-install packs
        // are added, so a route 1.0 to 1.1 to 1.2 yields "1.0-to-1.1" and "1.1-to-1.2", and every
        // manager below receives this same full list.
        List<String> paths = new ArrayList<String>();

        for (int i = 0; i < versionPacks.size(); i++) {
            paths.add(makeDeploymentPathName(versionPacks.get(i).getFromVersion(), versionPacks.get(i).getToVersion()));
        }
        
        // The pre-install pack goes first and the post-install pack last, each spanning the whole
        // from-to range, so three graph packs plus both extras run five steps.
        addPreInstallPack(versionPacks, fromVersion, toVersion);        
        addPostInstallPack(versionPacks, fromVersion, toVersion);        

        try {
            // The step count given to the start event includes the pre- and post-install packs
            // added above.
            _eventProcessor.process(new DeploymentEventDeploymentStart(versionPacks.size()));

            for (int i = 0; i < versionPacks.size(); i++)
            {
                VersionUpdateManager versionUpdateManager = new VersionUpdateManagerImpl();
                versionUpdateManager.setDeploymentPaths(paths.toArray(new String[paths.size()]));
                versionUpdateManager.setConfiguration(_config);
                versionUpdateManager.setFlowId(flowId);
                versionUpdateManager.setFactory( _factory);
                versionUpdateManager.load(versionPacks.get(i));
                versionUpdateManager.execute();
                // The factory returned by this manager becomes the one passed to the next; the
                // first pack that throws stops the loop, so the later packs are not run.
                setFactory( versionUpdateManager.getFactory());
            }
        }
        catch (Throwable e) {
            throw new DeploymentException(e.getMessage(), e);
        } finally {
            _eventProcessor.process(new DeploymentEventDeploymentEnd());
        }
    }

    private void addPostInstallPack(List<VersionUpdatePack> versionPacks, String fromVersion, String toVersion)
    {
        // Both extra packs are flagged with setPostPreInstall(true), while the graph packs built
        // by parseNode are flagged false.
        String packPath = convertToAbsolutePath(getPostInstallPackPath());
        if (packPath != null) {
            VersionUpdatePack vup = new VersionUpdatePackImpl();
            vup.setConfigFile(packPath);
            vup.setFromVersion(fromVersion);
            vup.setToVersion(toVersion);
            vup.setPostPreInstall(true);
            versionPacks.add(vup);
        }
    }

    private void addPreInstallPack(List<VersionUpdatePack> versionPacks, String fromVersion, String toVersion)
    {
        String packPath = convertToAbsolutePath(getPreInstallPackPath());
        if (packPath != null) {
            VersionUpdatePack vup = new VersionUpdatePackImpl();
            vup.setConfigFile(packPath);
            vup.setFromVersion(fromVersion);
            vup.setToVersion(toVersion);
            vup.setPostPreInstall(true);
            versionPacks.add(0, vup);
        }
    }

    /**
     * Empty or null paths give null, and absolute paths are returned as their absolute form.
     * Relative ones are resolved against the folder of the flow file, so "packs/a.xml" with flow
     * file /opt/app/flow.xml becomes /opt/app/packs/a.xml; a relative path with no flow file
     * loaded throws NullPointerException because getScriptsLocation returns null.
     */
    protected String convertToAbsolutePath(String path)
    {
        if (StringUtils.isEmpty(path))
        {
            return null;
        }

        String result = null;
        if (new File(path).isAbsolute())
        {
            result = new File(path).getAbsolutePath();
        }
        else
        {
            result = new File(getScriptsLocation().getAbsolutePath(), path).getAbsolutePath();
        }
        return result;
    }

    /**
     * Gives the step name used in the deployment paths, so "2.0" and "2.1" give "2.0-to-2.1".
     */
    public static String makeDeploymentPathName(String fromVersion, String toVersion)
    {
        return fromVersion + "-to-" + toVersion;
    }

    private Document load(File xmlFile) throws IOException
    {
        // The stream is closed in finally whether parsing succeeds or throws.
        FileInputStream inStream = new FileInputStream(xmlFile);
        try {
            return XmlUtils.createDocument(inStream);
        } finally {
            inStream.close();
        }
    }

    private File getScriptsLocation()
    {
        if (_updatePathFile == null)
        {
            return null;
        }

        return _updatePathFile.getAbsoluteFile().getParentFile();
    }

    private void initEncryptionContext() throws DeploymentException
    {
        if ( !_IsContextInitialized)
        {
            try
            {
                _EncryptionContext = InfrastructureSpringContext.createContext(ENCRYPTION_CONTEXT_FILE_NAME);
                // Calling getClass throws NullPointerException if createContext returned null, and
                // the catch below turns that into a DeploymentException, so the flag is set only
                // for a non-null context.
                _EncryptionContext.getClass();
                _IsContextInitialized = true;
            }
            catch (Throwable e)
            {
                throw new DeploymentException( e.getMessage(), e);
            }
        }
    }

    private void closeEncryptionContext()
    {
        // Closing is skipped while the flag is clear; after closing, the flag is reset so a later
        // instance can create a new context.
        if (_IsContextInitialized)
        {
            ((AbstractApplicationContext)_EncryptionContext).close();
            _IsContextInitialized = false;
        }
    }

    private VersionUpdatePack parseNode(Node upgradePackNode)
    {
        String fileAttr = XmlUtils.getAttributeValueFromNode(upgradePackNode, FILE_ATTR);
        String filePath = convertToAbsolutePath(fileAttr);

        String fromAttr = XmlUtils.getAttributeValueFromNode(upgradePackNode, FROM_ATTR);
        // A missing from attribute becomes an empty string, so the graph never receives a null
        // from-version.
        if (fromAttr == null)
        {
            fromAttr = "";
        }

        String toAttr = XmlUtils.getAttributeValueFromNode(upgradePackNode, TO_ATTR);

        VersionUpdatePack vup = new VersionUpdatePackImpl();
        vup.setConfigFile(filePath);
        vup.setFromVersion(fromAttr);
        vup.setToVersion(toAttr);
        vup.setPostPreInstall(false);
        vup.setWeight(WEIGHT);
        
        String supportedBuildNumbers = XmlUtils.getAttributeValueFromNode(upgradePackNode, SUPPORTED_BUILD_NUMBERS_ATTR);
        if (supportedBuildNumbers != null)
        {
            // The value is split on each comma without trimming, so "101,102" yields "101" and
            // "102", while "101, 102" yields "101" and " 102"; with no attribute the supported
            // build numbers are left unset.
            vup.setSupportedBuildNumbers(StringUtils.splitByWholeSeparator(supportedBuildNumbers, ","));
        }
        
        return vup;
    }



}
