package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementActionsImplementor;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementInformationImplementor;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;
import com.lorlarix.footprints.business.assetmgmt.DefaultAssetManagementAdministrationService;
import com.lorlarix.footprints.business.assetmgmt.LinkedAssetHelper;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreProxyHelper;
import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreRestHelper;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedAction;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionScope;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetCoreLogginHistory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetPageSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.DeviceGroup;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ImportCMDBDataResult;
import com.lorlarix.footprints.core.domain.business.assetmgmt.OpenSessionRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.PingDeviceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.Process;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ProcessRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.TerminateProcessRequest;
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.standin.AssetCoreStandIn;
import com.lorlarix.footprints.standin.AssetCoreStandIn.Device;

/**
 * The asset management server's checks, search and a remote device action, through the code's own
 * implementors and commands, against the stand-in (stubs/AssetCoreStandIn). The server's configuration
 * is stored as the program stores it. The four asset helpers and the administration service cannot join
 * the server's context yet (DefaultAssetManagementAdministrationService needs LinkedAssetHelper, which
 * needs ContainerDefinitionService, still left out of the business scan): they start here in a child
 * context of the server's, with an unwired LinkedAssetHelper that these jobs never call.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class AssetCoreServerTest {

    private static AssetCoreStandIn _server;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private SystemConfigurableObjectService _configurableObjectService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private AssetManagementInformationImplementor _information;

    @Autowired
    private AssetManagementActionsImplementor _actions;

    private AnnotationConfigApplicationContext _assetContext;

    @BeforeClass
    public static void startServer() throws Exception {
        _server = new AssetCoreStandIn("integration", "integration-pw", "agent", "agent-pw")
                .addDevice(new Device("101", "pc-sales-01", "10.0.0.11", "Windows 10", "Sales").process("notepad.exe", "anna"))
                .addDevice(new Device("102", "pc-sales-02", "10.0.0.12", "Windows 11", "Sales").offline())
                .addDevice(new Device("201", "srv-files", "10.0.1.5", "Windows Server 2019", "Servers"))
                .addRule(7001, "Install antivirus")
                .start();
    }

    @AfterClass
    public static void stopServer() {
        _server.close();
    }

    @Before
    public void configureAndJoin() {
        AssetCoreServerInfo info = _configurableObjectService.findSingleObjectByOwnerIdAndType(
                ConfigurationObjectType.ASSET_CORE_SERVER_CONFIGURATION, AssetCoreServerInfo.class, OwnerId.TENANT_PARTITION.getId());
        boolean stored = info != null;
        if (!stored) {
            info = new AssetCoreServerInfo();
            info.setOwnerId(OwnerId.TENANT_PARTITION.getId());
        }
        info.setIsAssetCoreEnabled(true);
        info.setServerName(_server.getHost());
        info.setPortNumber(String.valueOf(_server.getPort()));
        info.setIntegrationUsername("integration");
        info.setIntegrationPassword("integration-pw");
        info.setDefaultAgentUsername("agent");
        info.setDefaultAgentPassword("agent-pw");
        if (stored) {
            _configurableObjectService.update(info);
        } else {
            _configurableObjectService.save(info);
        }

        _assetContext = new AnnotationConfigApplicationContext();
        _assetContext.setParent(_context);
        _assetContext.getBeanFactory().registerSingleton("linkedAssetHelper", new LinkedAssetHelper());
        _assetContext.register(DefaultAssetManagementAdministrationService.class, AssetCoreRestHelper.class, AssetCoreProxyHelper.class);
        _assetContext.scan("com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest",
                "com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc");
        _assetContext.refresh();
        GenericAssetCoreCommandFactory.setApplicationContext(_assetContext);
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
    }

    @After
    public void leave() {
        SystemSessionContext.invalidateSession();
        GenericAssetCoreCommandFactory.setApplicationContext(_context);
        _assetContext.close();
    }

    @Test
    public void checksTheServerAndTheAgentLoginAndReportsARefusedLogin() {
        assertTrue(_information.isConnectivityEnabled(_server.getHost(), String.valueOf(_server.getPort()), "integration", "integration-pw"));
        assertTrue(_information.validateCredentials("agent", "agent-pw"));
        try {
            _information.validateCredentials("agent", "wrong-pw");
            fail("a wrong agent password was accepted");
        } catch (AssetManagementException ex) {
            assertEquals(AssetManagementServiceErrorCode.INVALID_CREDENTIALS, ex.getErrorCode());
        }
        try {
            _information.isConnectivityEnabled(_server.getHost(), String.valueOf(_server.getPort()), "integration", "wrong-pw");
            fail("a server that refuses the integration login was reported reachable");
        } catch (AssetManagementException ex) {
            assertEquals(AssetManagementServiceErrorCode.INVALID_CREDENTIALS, ex.getErrorCode());
        }
    }

    @Test
    public void searchesTheDevicesAndShowsTheAssetPageOfOne() {
        List<String> names = new ArrayList<>();
        for (AssetSummary asset : _information.searchAssets("pc-sales", 0, 10).getAssetsSummary()) {
            names.add(asset.getDeviceName() + "@" + asset.getDeviceIpAddress());
        }
        assertEquals(List.of("pc-sales-01@10.0.0.11", "pc-sales-02@10.0.0.12"), names);
        assertEquals("srv-files", _information.searchAssets("server", 0, 10).getAssetsSummary().get(0).getDeviceName());

        AssetPageSummary page = (AssetPageSummary) _actions.getAssetInformation(AssetSummaryType.ASSET_PAGE_INVENTORY, 201).get(0);
        assertEquals(201, page.getDeviceId());
        assertEquals("srv-files@10.0.1.5 (Windows Server 2019)", page.getDeviceName() + "@" + page.getIpAddress() + " (" + page.getOperatingSystemName() + ")");
    }

    @Test
    public void opensASessionPingsAndEndsAProcessOnADevice() {
        OpenSessionRequest open = new OpenSessionRequest();
        open.setDeviceId(101);
        String session = _actions.openSession(open).getSessionId();

        PingDeviceRequest ping = new PingDeviceRequest();
        ping.setDeviceId(101);
        ping.setSessionId(session);
        assertTrue(_actions.pingDevice(ping));
        ping.setDeviceId(102);
        try {
            _actions.pingDevice(ping);
            fail("a switched-off device answered the ping");
        } catch (AssetManagementException ex) {
            assertEquals(AssetManagementServiceErrorCode.PING_DEVICE_NOT_REACHABLE, ex.getErrorCode());
        }

        ProcessRequest list = new ProcessRequest();
        list.setDeviceId(101);
        list.setSessionId(session);
        list.setPageNumber(0);
        list.setPageSize(20);
        Process notepad = _actions.getProcesses(list).getProcesses().get(0);
        assertEquals("notepad.exe", notepad.getBinaryName());

        TerminateProcessRequest terminate = new TerminateProcessRequest();
        terminate.setDeviceId(101);
        terminate.setSessionId(session);
        terminate.setProcesses(Collections.singletonMap(notepad.getId(), notepad.getBinaryName()));
        _actions.terminateProcess(terminate);
        assertFalse(_actions.getProcesses(list).getProcesses().stream().anyMatch(p -> "notepad.exe".equals(p.getBinaryName())));
    }

    @Test
    public void listsTheDeviceGroupsAndExportsOneForACiImport() {
        Integer servers = null;
        List<String> names = new ArrayList<>();
        for (DeviceGroup group : _information.getDeviceGroups(0)) {
            names.add(group.getObjectName());
            servers = "Servers".equals(group.getObjectName()) ? group.getObjectId() : servers;
        }
        assertEquals(List.of("Sales", "Servers"), names);

        ImportCMDBDataResult export = _information.importCMDBData(ImportCMDBDataViewType.DEVICE, null, new String[] { servers.toString() });
        assertTrue(export.getUrl().endsWith("/" + export.getFileName()));
        assertTrue(_information.isImportCMDBDataFinished(export.getFileName()));
        _information.deleteImportCMDBData(export.getFileName());
        assertFalse(_information.isImportCMDBDataFinished(export.getFileName()));
    }

    @Test
    public void deploysAnAdvancedActionAndReadsAndPurgesTheActionHistory() {
        AdvancedAction antivirus = _information.getAdvancedActionsHierarchy(0, AdvancedActionScope.NO_WORKFLOW).getAllChildAdvancedActions().get(0);
        assertEquals("Install antivirus", antivirus.getObjectName());
        _actions.deployAdvancedAction(antivirus.getObjectId(), List.of(201), "Ticket 42");

        AssetCoreLogginHistory deployed = _information.getLogginHistory(50, 0).stream()
                .filter(entry -> "Install antivirus".equals(entry.getAdvancedActionName()) && "srv-files".equals(entry.getDeviceName()))
                .findFirst().orElseThrow(AssertionError::new);
        _information.purgeLoggingHistory(List.of(deployed.getContextId()));
        assertFalse(_information.getLogginHistory(50, 0).stream().anyMatch(entry -> deployed.getContextId().equals(entry.getContextId())));
    }
}
