/*
 * Drives the asset management services of the Spring context against a local server that is built
 * once per class with four devices and one advanced-action rule. Before each test, configure
 * points the tenant's stored server configuration at that server and opens an admin session, and
 * leave closes the session afterwards. Tests that need tickets first drop the admin session,
 * publish a ticket workspace and add items under the IMPORT component context, then reopen the
 * admin session. publishAssetWorkspace builds the workspace, ticket and asset definitions that the
 * linking tests share. historyEvents counts a ticket's history entries so a test can check what
 * the action history job writes.
 */
package com.lorlarix.footprints.business.assetmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongConsumer;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.Cookie;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetSummaryType;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ImportCMDBDataViewType;
import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.history.DefaultContainerHistoryService;
import com.lorlarix.footprints.business.importing.AssetCoreImportReaderHelper;
import com.lorlarix.footprints.core.dataaccess.DataAccessServiceException;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.licensing.LicensingServiceErrorCode;
import com.lorlarix.footprints.core.licensing.LicensingServiceException;
import com.lorlarix.footprints.core.audittrail.AuditTrailService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.SecondaryLink;
import com.lorlarix.footprints.core.domain.business.SubmissionMethod;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AutomaticAssetLinkingContactFieldConfiguration;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AutomaticAssetLinkingTriggerConfiguration;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.importing.AssetCoreImportDataViewType;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIOperation;
import com.lorlarix.footprints.business.importing.staging.ImportSourceRegister;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ExternalAssetField;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedAction;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionScope;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetActionHistory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetFinancialSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetHardwareSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSecuritySummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSoftwareSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.GetAssetManagementConsoleResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ManageWindowsServiceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.OpenSessionResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEvent;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventCategory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventCategoryRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryConstants;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryValue;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsService;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsServiceOperationType;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsServiceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetCoreLogginHistory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetPageSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.DeviceGroup;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ImportCMDBDataResult;
import com.lorlarix.footprints.core.domain.business.assetmgmt.OpenSessionRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.PingDeviceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.Process;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ProcessRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.RunProcessRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.TerminateProcessRequest;
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.standin.AssetCoreStandIn;
import com.lorlarix.footprints.standin.AssetCoreStandIn.Device;

/**
 * The asset management server's checks, search and inventory views, remote device actions (also from a
 * ticket), groups and the CMDB export read by the CI import's reader, advanced actions and the action
 * history job, the asset definition of a workspace, asset links of tickets and automatic asset linking,
 * and the asset console's logout clean-up, through the server's asset management services against the
 * stand-in (stubs/AssetCoreStandIn). The server's configuration is stored as the program stores it.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class AssetCoreServerTest {

    private static AssetCoreStandIn _server;

    /**
     * Stores the server configuration in configure, and the automatic asset linking trigger and
     * look-up configurations in the linking test.
     */
    @Autowired
    private SystemConfigurableObjectService _configurableObjectService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private SystemSessionService _systemSessionService;

    /**
     * The interface is used for most calls; the concrete _defaultAssetManagementService below is
     * called directly only for terminateProcess with a ticket as the request context.
     */
    @Autowired
    private AssetManagementService _assetManagementService;

    @Autowired
    private DefaultAssetManagementService _defaultAssetManagementService;

    @Autowired
    private AuditTrailService _auditTrailService;

    /**
     * The information and actions implementors are called directly for device groups, sessions,
     * processes, services, registry, events and the console.
     */
    @Autowired
    private AssetManagementInformationImplementor _information;

    @Autowired
    private AssetManagementActionsImplementor _actions;

    /**
     * Builds the CSV reader that the CI import uses to read exported files by URL.
     */
    @Autowired
    private AssetCoreImportReaderHelper _importReaderHelper;

    @Autowired
    private AssetCoreLocalStorageLogoutHandler _logoutHandler;

    /**
     * Creates the asset definition from the system template and finds the ticket and asset
     * definitions of a workspace by status.
     */
    @Autowired
    private LinkedAssetHelper _linkedAssetHelper;

    /**
     * Turns device ids into asset link items, reads a ticket's linked assets and runs its CI
     * search.
     */
    @Autowired
    private AssetManagementRelationsService _relationsService;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    /**
     * Resolves the secondary asset links that the automatic linking configuration offers for a
     * contact.
     */
    @Autowired
    private AutomaticAssetLinkingService _automaticAssetLinkingService;

    @Autowired
    private DefaultContainerHistoryService _historyService;

    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    /**
     * Device 101 is online with one process and financial data, 102 is offline, 201 is a server
     * with hardware, software and security inventory, and 301 needs its own login and carries one
     * service, one registry value and one event. Rule 7001 is the advanced action that the
     * deployment tests use. The integration and agent logins must match the ones configure stores.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        _server = new AssetCoreStandIn("integration", "integration-pw", "agent", "agent-pw")
                .addDevice(new Device("101", "pc-sales-01", "10.0.0.11", "Windows 10", "Sales").process("notepad.exe", "anna")
                        .financial("SupportProvider", "Contoso Care").financial("PurchaseCostOfAsset", 1250.5))
                .addDevice(new Device("102", "pc-sales-02", "10.0.0.12", "Windows 11", "Sales").offline())
                .addDevice(new Device("201", "srv-files", "10.0.1.5", "Windows Server 2019", "Servers").attribute("Type", "Server")
                        .inventory("Hardware", "Processor", "Name", "Xeon E-2224", "Speed", "3400 MHz")
                        .inventory("Software", "Office", "Name", "Office", "Version", "16.0", "Manufacturer", "Contoso")
                        .inventory("Security", "IFirewall", "Name", "Host Firewall", "Status", "On"))
                .addDevice(new Device("301", "kiosk-lobby", "10.0.2.7", "Windows 10", "Sales").credentials("kiosk", "kiosk-pw")
                        .service("Spooler", "Print Spooler", "Stopped").registry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Contoso", "Version", "REG_SZ", "4.2")
                        .event("System", "Error", "Disk", "Bad block on disk 0"))
                .addRule(7001, "Install antivirus")
                .start();
    }

    @AfterClass
    public static void stopServer() {
        // Closing releases the server's port once every test in the class has run.
        _server.close();
    }

    @Before
    public void configure() {
        // The tenant partition holds at most the one configuration that this lookup reads;
        // updating a stored object and saving a new one only when none is found keeps it single
        // across runs.
        AssetCoreServerInfo info = _configurableObjectService.findSingleObjectByOwnerIdAndType(
                ConfigurationObjectType.ASSET_CORE_SERVER_CONFIGURATION, AssetCoreServerInfo.class, OwnerId.TENANT_PARTITION.getId());
        boolean stored = info != null;
        if (!stored) {
            info = new AssetCoreServerInfo();
            info.setOwnerId(OwnerId.TENANT_PARTITION.getId());
        }
        info.setIsAssetCoreEnabled(true);
        // The server's host and port are written again before every test because they come from
        // the running server and not from fixed settings.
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
        // All of the service calls below run under this admin session.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
    }

    @After
    public void leave() {
        // No guard is needed here: configure opens a session, and every test that drops it opens
        // it again before continuing.
        SystemSessionContext.invalidateSession();
    }

    @Test
    public void checksTheServerAndTheAgentLoginAndReportsARefusedLogin() {
        // A correct integration login makes the connectivity check return true.
        assertTrue(_assetManagementService.isConnectivityEnabled(_server.getHost(), String.valueOf(_server.getPort()), "integration", "integration-pw"));
        assertTrue(_assetManagementService.validateCredentials("agent", "agent-pw"));
        // A refused agent login raises AssetManagementException with INVALID_CREDENTIALS rather
        // than returning false, so the test relies on the exception.
        try {
            _assetManagementService.validateCredentials("agent", "wrong-pw");
            fail("a wrong agent password was accepted");
        } catch (AssetManagementException ex) {
            assertEquals(AssetManagementServiceErrorCode.INVALID_CREDENTIALS, ex.getErrorCode());
        }
        // The connectivity check also reports a refused integration login through the same
        // exception and error code, not as an unreachable server.
        try {
            _assetManagementService.isConnectivityEnabled(_server.getHost(), String.valueOf(_server.getPort()), "integration", "wrong-pw");
            fail("a server that refuses the integration login was reported reachable");
        } catch (AssetManagementException ex) {
            assertEquals(AssetManagementServiceErrorCode.INVALID_CREDENTIALS, ex.getErrorCode());
        }
    }

    @Test
    public void searchesTheDevicesAndShowsTheAssetPageOfOne() {
        // Page 0 with size 10 holds both matches; the expected list fixes their order as 101 then
        // 102.
        List<String> names = new ArrayList<>();
        for (AssetSummary asset : _assetManagementService.searchAssets("pc-sales", 0, 10).getAssetsSummary()) {
            names.add(asset.getDeviceName() + "@" + asset.getDeviceIpAddress());
        }
        assertEquals(List.of("pc-sales-01@10.0.0.11", "pc-sales-02@10.0.0.12"), names);
        // The device name srv-files does not contain "server", so this hit comes from another
        // field of device 201.
        assertEquals("srv-files", _assetManagementService.searchAssets("server").getAssetsSummary().get(0).getDeviceName());

        // The page summary is fetched by numeric device id; 201 yields its name, IP address and
        // operating system.
        AssetPageSummary page = _assetManagementService.getAssetPageSummary(201);
        assertEquals(201, page.getDeviceId());
        assertEquals("srv-files@10.0.1.5 (Windows Server 2019)", page.getDeviceName() + "@" + page.getIpAddress() + " (" + page.getOperatingSystemName() + ")");
    }

    @Test
    public void opensASessionPingsAndEndsAProcessOnADevice() {
        // No user or password is set, and device 101 opens a session anyway; device 301 in the
        // kiosk test refuses the same request until it is given its own login.
        OpenSessionRequest open = new OpenSessionRequest();
        open.setDeviceId(101);
        String session = _actions.openSession(open).getSessionId();

        PingDeviceRequest ping = new PingDeviceRequest();
        ping.setDeviceId(101);
        ping.setSessionId(session);
        assertTrue(_actions.pingDevice(ping));
        // The same request is reused with device 102, which is switched off, so the ping raises
        // PING_DEVICE_NOT_REACHABLE instead of returning false.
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
        // notepad.exe is the only process seeded on 101, so it is the first entry of page 0.
        Process notepad = _actions.getProcesses(list).getProcesses().get(0);
        assertEquals("notepad.exe", notepad.getBinaryName());

        TerminateProcessRequest terminate = new TerminateProcessRequest();
        terminate.setDeviceId(101);
        terminate.setSessionId(session);
        // The request maps each process id to its binary name, here a single entry.
        terminate.setProcesses(Collections.singletonMap(notepad.getId(), notepad.getBinaryName()));
        _actions.terminateProcess(terminate);
        // Listing again after the termination shows that the server removed the process; it stays
        // gone for the rest of the class.
        assertFalse(_actions.getProcesses(list).getProcesses().stream().anyMatch(p -> "notepad.exe".equals(p.getBinaryName())));
    }

    /** A process ended from a ticket is audited on the ticket as a termination. */
    @Test
    public void aProcessEndedFromATicketIsAuditedAsATermination() {
        // The admin session is dropped because TicketWorkspace.publish is given the session and
        // user services and is called here without an open session.
        SystemSessionContext.invalidateSession();
        ItemDefinitionVersion ticket = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);
        // Items are added under the IMPORT component context; [0] is the id of the first and only
        // item added.
        long id = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT,
                () -> TicketWorkspace.addItems(_dynamicItemService, ticket, "Runaway process")[0]);
        // Reopening the admin session is needed for the device actions and audit reads that
        // follow.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        // The ticket is read in its own transaction without dependencies, only to serve as the
        // request context below.
        AggregateDynamicItem item = TransactionCallbackUtils.executeInNewTransaction(
                () -> _dynamicItemService.getById(ticket.getId(), id, DynamicItemDependencies.NO.getFilter()));
        OpenSessionRequest open = new OpenSessionRequest();
        open.setDeviceId(201);
        RunProcessRequest run = new RunProcessRequest();
        run.setDeviceId(201);
        run.setSessionId(_actions.openSession(open).getSessionId());
        // runProcess starts spin.exe on device 201 through the session opened just above; the list
        // is then filtered by name because other processes may be running there.
        run.setBinaryPath("C:\\Tools\\spin.exe");
        _actions.runProcess(run);
        ProcessRequest list = new ProcessRequest();
        list.setDeviceId(201);
        list.setSessionId(run.getSessionId());
        list.setPageNumber(0);
        list.setPageSize(20);
        Process spin = _actions.getProcesses(list).getProcesses().stream().filter(p -> "spin.exe".equals(p.getBinaryName())).findFirst().get();

        TerminateProcessRequest terminate = new TerminateProcessRequest();
        terminate.setDeviceId(201);
        terminate.setSessionId(run.getSessionId());
        terminate.setProcesses(Collections.singletonMap(spin.getId(), spin.getBinaryName()));
        // Setting the ticket as the request context is what puts the audit entry on the ticket
        // rather than nowhere.
        terminate.setRequestContext(item);
        // The termination runs in a new transaction so that the audit entry it writes is committed
        // before it is read back.
        TransactionCallbackUtils.executeInNewTransaction(() -> {
            _defaultAssetManagementService.terminateProcess(terminate);
            return null;
        });
        // Only AuditMessage entries are kept, each reduced to its template code and first
        // parameter; the single expected entry names the ended binary, spin.exe.
        assertEquals(List.of("AUDIT_ASSET_CORE_TERMINATEPROCESS_ACTION_MESSAGE spin.exe"), TransactionCallbackUtils.executeInNewTransaction(
                () -> _auditTrailService.findAllByObjectParams(id, AggregateDynamicItem.class.getName(), item.getDefinitionId()).stream()
                        .filter(entry -> entry instanceof AuditMessage).map(entry -> (AuditMessage) entry)
                        .map(message -> message.getAuditMessageTemplate().getTemplateCode() + " " + message.getParameter1()).collect(Collectors.toList())));
    }

    /** A kiosk asks for credentials before its session opens; then its services, registry and events, and its console. */
    @Test
    public void aKioskAsksForCredentialsThenItsServicesRegistryEventsAndConsoleAnswer() throws Exception {
        OpenSessionRequest open = new OpenSessionRequest();
        open.setDeviceId(301);
        // Without credentials, device 301 answers with credentialsRequired set and a null session
        // id instead of raising an exception.
        OpenSessionResponse refused = _actions.openSession(open);
        assertTrue(refused.getCredentialsRequired() && refused.getSessionId() == null);
        // Device 301 takes its own login, not the default agent login from configure.
        open.setUser("kiosk");
        open.setPassword("kiosk-pw");
        String session = _actions.openSession(open).getSessionId();
        assertFalse(session.isEmpty());

        ManageWindowsServiceRequest restart = new ManageWindowsServiceRequest();
        restart.setDeviceId(301);
        restart.setSessionId(session);
        restart.setServiceName("Spooler");
        // Spooler is seeded as Stopped; after the restart the service list reports it Running.
        restart.setWindowsServiceOperationType(WindowsServiceOperationType.RESTART);
        _actions.manageWindowsService(restart);
        WindowsServiceRequest services = new WindowsServiceRequest();
        services.setDeviceId(301);
        services.setSessionId(session);
        // Spooler is the only service on 301, so it is entry 0.
        WindowsService spooler = _actions.getWindowsServices(services).getWindowsServices().get(0);
        assertEquals("Spooler Print Spooler Running", spooler.getName() + " " + spooler.getDisplayName() + " " + spooler.getCurrentState());

        WindowsRegistryRequest registry = new WindowsRegistryRequest();
        registry.setDeviceId(301);
        registry.setSessionId(session);
        registry.setRootName("HKEY_LOCAL_MACHINE");
        // The Kiosk key is created under the seeded Contoso key; the path is then moved to the
        // parent so that listing shows Kiosk as its one subkey.
        registry.setPath("SOFTWARE\\Contoso\\Kiosk");
        registry.setOperation(WindowsRegistryConstants.CREATE_KEY);
        _actions.manageWindowsRegistry(registry);
        registry.setPath("SOFTWARE\\Contoso");
        assertEquals(List.of("Kiosk"), _actions.getWindowsRegistryKeys(registry));
        // The same request, still at the parent path, now creates the Channel value and then
        // deletes the seeded Version value, which leaves Channel as the only value at index 0.
        registry.setOperation(WindowsRegistryConstants.CREATE_VALUE);
        registry.setValueName("Channel");
        registry.setValueType(WindowsRegistryConstants.REG_SZ);
        registry.setValueData("stable");
        _actions.manageWindowsRegistry(registry);
        registry.setOperation(WindowsRegistryConstants.DELETE_VALUE);
        registry.setValueName("Version");
        _actions.manageWindowsRegistry(registry);
        WindowsRegistryValue channel = _actions.getWindowsRegistryValues(registry).get(0);
        assertEquals("Channel stable " + WindowsRegistryConstants.REG_SZ, channel.getName() + " " + channel.getData() + " " + channel.getType());
        // Deleting the Kiosk key and listing the parent again gives an empty list, as before the
        // test.
        registry.setPath("SOFTWARE\\Contoso\\Kiosk");
        registry.setOperation(WindowsRegistryConstants.DELETE_KEY);
        _actions.manageWindowsRegistry(registry);
        registry.setPath("SOFTWARE\\Contoso");
        assertEquals(List.of(), _actions.getWindowsRegistryKeys(registry));

        WindowsEventCategoryRequest logs = new WindowsEventCategoryRequest();
        logs.setDeviceId(301);
        logs.setSessionId(session);
        // System is the only seeded log; its size of 1 counts the one disk event.
        WindowsEventCategory system = _actions.getWindowsEventCategories(logs).get(0);
        assertEquals("System 1", system.getName() + " " + system.getSize());
        WindowsEventRequest events = new WindowsEventRequest();
        events.setDeviceId(301);
        events.setSessionId(session);
        // A count of 10 allows more events than are seeded, and the single event comes back with
        // id 1.
        events.setCount(10);
        WindowsEvent event = _actions.getWindowsEvents(events).getEvents().get(0);
        assertEquals("1 Error Disk: Bad block on disk 0", event.getId() + " " + event.getType() + " " + event.getSource() + ": " + event.getDescription());

        // The console file for the SERVICES action on device 301 is built with the given
        // arguments; its content ends with the os, device and context lines checked below.
        GetAssetManagementConsoleResponse console = _actions.getAssetManagementConsole(AssetManagementAction.SERVICES, 301, "", "windows", true);
        assertEquals("console.txt", console.getFileName());
        // The blob is read in full and decoded as UTF-8 before its ending is compared.
        assertTrue(new String(console.getBlobFileContent().readAllBytes(), StandardCharsets.UTF_8).endsWith("\nos=windows\ndevice=kiosk-lobby\ncontext=Services"));
    }

    @Test
    public void listsTheDeviceGroupsAndExportsOneForACiImport() throws Exception {
        Integer servers = null;
        List<String> names = new ArrayList<>();
        // getDeviceGroups(0) lists the seeded groups, Sales and Servers, in that order. servers
        // keeps the object id of Servers and holds its previous value for every other group.
        for (DeviceGroup group : _information.getDeviceGroups(0)) {
            names.add(group.getObjectName());
            servers = "Servers".equals(group.getObjectName()) ? group.getObjectId() : servers;
        }
        assertEquals(List.of("Sales", "Servers"), names);

        // The device view of the Servers group is exported. Its URL ends with the file name, and
        // the export already reports finished, so no waiting is needed.
        ImportCMDBDataResult export = _assetManagementService.importCMDBData(ImportCMDBDataViewType.DEVICE, null, new String[] { servers.toString() });
        assertTrue(export.getUrl().endsWith("/" + export.getFileName()));
        assertTrue(_assetManagementService.isImportCMDBDataFinished(export.getFileName()));
        // The financial view of the same group is exported so that the reader receives both files.
        ImportCMDBDataResult financial = _assetManagementService.importCMDBData(ImportCMDBDataViewType.DEVICE_FINANCIAL_DATA, null, new String[] { servers.toString() });

        // The CI import's reader reads the devices file and the financial file from the server (trusting its certificate)
        ImportCIOperation ciImport = new ImportCIOperation();
        ciImport.setAssetCoreDataViewType(AssetCoreImportDataViewType.DEVICE);
        // The default SSL socket factory applies to every HttpsURLConnection the JVM creates
        // later, so the old one is saved and restored in finally; otherwise later tests would keep
        // trusting the local server's certificate.
        SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(_server.trustingSocketFactory());
        try {
            // The URLs and file names are each joined with ";" in the same order, device file
            // first and financial file second.
            ItemReader<ImportSourceRegister> reader = _importReaderHelper.createCSVReaderForAssetCoreImport(new ExecutionContext(), ciImport,
                    export.getUrl() + ";" + financial.getUrl(), export.getFileName() + ";" + financial.getFileName());
            ImportSourceRegister device = reader.read();
            // Servers holds only device 201, so the first record is srv-files and the second read
            // returns null at end of input.
            assertEquals("201 srv-files", device.getValue("DEVICEID") + " " + device.getValue("DeviceName"));
            assertNull(reader.read());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
        }
        // Deleting the export makes isImportCMDBDataFinished report false for that file name.
        _information.deleteImportCMDBData(export.getFileName());
        assertFalse(_assetManagementService.isImportCMDBDataFinished(export.getFileName()));
    }

    @Test
    public void showsTheInventoryValuesOfADevice() {
        // The field values of device 101 are gathered by field name so that two of them can be
        // checked together.
        Map<String, Object> values = new HashMap<>();
        for (ExternalAssetField field : _assetManagementService.getAvailableAssetFieldsValues(101)) {
            values.put(field.getName(), field.getValue());
        }
        assertEquals("pc-sales-01 Windows 10", values.get("DeviceName") + " " + values.get("OperatingSystemName"));
        // The list of available fields is read separately from any device and must offer
        // DeviceIpAddress.
        assertTrue(_assetManagementService.getAvailableAssetFields().stream().anyMatch(field -> "DeviceIpAddress".equals(field.getName())));
    }

    /** The device types, and the general, hardware, software, security and financial summaries of a device (its cost a number). */
    @Test
    public void showsTheDeviceTypesAndTheSummariesOfADevice() {
        // Two asset types come back, each with the same key and label.
        assertEquals(Map.of("Workstation", "Workstation", "Server", "Server"), _assetManagementService.getAssetTypes());
        Map<String, List<String>> general = new HashMap<>();
        // General inventory rows come back as Object and are cast to AssetHardwareSummary; their
        // details are lists, which is why they print in brackets.
        for (Object row : _actions.getAssetInformation(AssetSummaryType.GENERAL_INVENTORY, 201)) {
            general.put(((AssetHardwareSummary) row).getName(), ((AssetHardwareSummary) row).getDetails());
        }
        assertEquals("[srv-files] [Server]", general.get("DeviceName") + " " + general.get("Type"));
        AssetHardwareSummary processor = _assetManagementService.getHardwareSummary(201).get(0);
        // The processor's details keep the order in which its inventory values were seeded: name,
        // then speed.
        assertEquals("Processor [Xeon E-2224, 3400 MHz]", processor.getName() + " " + processor.getDetails());
        AssetSoftwareSummary office = _assetManagementService.getSoftwareSummary(201).get(0);
        assertEquals("Office 16.0 Contoso", office.getName() + " " + office.getVersion() + " " + office.getManufacturer());
        AssetSecuritySummary security = _assetManagementService.getSecuritySummary(201).get(0);
        // Firewall names and statuses are parallel lists, one entry per firewall; 201 has one.
        assertEquals("[Host Firewall] [On]", security.getIFirewallNames() + " " + security.getIFirewallStatuses());
        AssetFinancialSummary financial = _assetManagementService.getFinancialSummary(101);
        // Financial data is read from device 101, the only device seeded with it; the cost prints
        // as 1250.5.
        assertEquals("Contoso Care 1250.5", financial.getSupportProvider() + " " + financial.getPurchaseCostOfAsset());
    }

    /**
     * Asset management in a workspace: its asset item definition is made from the system asset template; switching it on
     * links the workspace's tickets to it, a relationship of item designs that the licence must allow (none is installed:
     * refused). A device of the server becomes an asset link of a ticket, read back with the ticket's linked assets.
     */
    @Test
    public void aWorkspaceGetsAnAssetDefinitionAndItsTicketsLinkDevices() {
        // The draft step tries to switch asset management on and expects the licence check to
        // refuse it; the workspace is published afterwards without that switch.
        long activeId = publishAssetWorkspace(draftId -> {
            // switching asset management on links the draft's tickets to the asset definition
            try {
                TransactionCallbackUtils.executeInNewTransaction(() -> {
                    ContainerDefinitionVersion draft = _containerDefinitionService.getById(draftId, ContainerDefinitionVersion.class);
                    draft.setIsAssetCoreEnabledForWorkspace(true);
                    return _containerDefinitionService.updateContainerNonRecursive(draft);
                });
                fail("the tickets were linked to the asset definition without a licence");
            } catch (DataAccessServiceException ex) {
                // indexOfType gives the position of the first LicensingServiceException in the
                // cause chain, and the throwable list at that position is the exception whose
                // error code is checked.
                LicensingServiceException refusal = (LicensingServiceException) ExceptionUtils.getThrowableList(ex).get(
                        ExceptionUtils.indexOfType(ex, LicensingServiceException.class));
                assertEquals(LicensingServiceErrorCode.FAILED_TO_RETRIEVE_LICENSE_FROM_CONFIGURATION, refusal.getErrorCode());
            }
        });
        // The active asset definition is named Asset, and its DEVICE_ID role field maps to the
        // server's DEVICEID attribute.
        ItemDefinitionVersion asset = TransactionCallbackUtils.executeInNewTransaction(
                () -> _linkedAssetHelper.getAssetDefinitionVersionFromContainer(activeId, DefinitionVersionStatus.ACTIVE));
        assertEquals("Asset DEVICEID", asset.getExternalName() + " " + asset.findFieldByFieldRole(FieldRole.DEVICE_ID).getAssetCoreAttributeId());
        ItemDefinitionVersion ticket = TransactionCallbackUtils.executeInNewTransaction(
                () -> _linkedAssetHelper.getTicketDefinitionVersionsFromContainer(activeId, DefinitionVersionStatus.ACTIVE).get(0));

        // the device as the ticket's asset link grid shows it before the ticket is saved
        AggregateDynamicItem device = _relationsService.linkAssets(new int[] { 101 }, "admin", activeId).get(0);
        assertEquals("pc-sales-01 101 ASSET admin", device.getDynamicFieldValue("NAME") + " " + device.getDynamicFieldValue("DEVICE_ID") + " "
                + device.getDynamicFieldValue(AssetFieldConstants.RESOURCE_TYPE.getName()) + " " + device.getDynamicFieldValue("ADDED_BY"));

        // saved: the ticket linked to its asset copy, read back as the ticket's linked assets
        long ticketToAsset = _linkTypeHelper.getID(LinkTypeNameEnum.TICKET_TO_ASSET);
        // Items and links are written under the IMPORT component context, with each write in its
        // own transaction.
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, () -> {
            long ticketId = TicketWorkspace.addItems(_dynamicItemService, ticket, "Screen flickers")[0];
            // The asset copy is filled through the field names resourceName, deviceId and addedBy,
            // and is read back below through NAME and DEVICE_ID.
            AggregateDynamicItem copy = new AggregateDynamicItem(asset.getDefinition().getId());
            copy.setDynamicFieldValue("resourceName", "pc-sales-01");
            copy.setDynamicFieldValue("deviceId", "101");
            copy.setDynamicFieldValue("addedBy", "admin");
            // add returns the saved copy, and its id becomes the target of the link.
            long copyId = TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.add(asset.getId(), copy,
                    new DependencyFilter.Builder().build()).getId());
            TransactionCallbackUtils.executeInNewTransaction(() -> {
                // The link joins the ticket item to the asset copy across the two definitions.
                _dynamicItemService.createAndPersistDynamicItemLink(ticket.getDefinition().getId(), asset.getDefinition().getId(), ticketId, copyId,
                        ticketToAsset);
                return null;
            });
            // getLinkedAssets follows the ticket's links and returns the saved copy as entry 0.
            AggregateDynamicItem linked = TransactionCallbackUtils.executeInNewTransaction(() -> _relationsService.getLinkedAssets(ticket.getId(),
                    ticketId, DynamicItemDependencies.NO.getFilter())).get(0);
            assertEquals("pc-sales-01 101 ASSET", linked.getDynamicFieldValue("NAME") + " " + linked.getDynamicFieldValue("DEVICE_ID") + " "
                    + linked.getDynamicFieldValue(AssetFieldConstants.RESOURCE_TYPE.getName()));
            // the ticket's CI search reads the node types of every link type; no CI definition is related to this one
            assertTrue(_relationsService.searchCis(ticket.getId(), "pc", null, 10, false).getRowsData().isEmpty());
            return null;
        });
    }

    /**
     * Automatic asset linking: when its trigger matches (an agent's record through the web service), the device found by the
     * contact's look-up field value becomes the ticket's secondary asset link; another submission method offers nothing.
     */
    @Test
    public void automaticAssetLinkingOffersTheDeviceOfTheContact() {
        // No draft step runs, so the workspace is published as built.
        long activeId = publishAssetWorkspace(draftId -> { });
        ItemDefinitionVersion ticket = TransactionCallbackUtils.executeInNewTransaction(
                () -> _linkedAssetHelper.getTicketDefinitionVersionsFromContainer(activeId, DefinitionVersionStatus.ACTIVE).get(0));
        long assetVersionId = TransactionCallbackUtils.executeInNewTransaction(
                () -> _linkedAssetHelper.getAssetDefinitionVersionFromContainer(activeId, DefinitionVersionStatus.ACTIVE).getId());
        // The admin user id is captured before the session is dropped, because it is passed later
        // as the submitting user.
        long adminId = SystemSessionContext.getUserIdOrComponentId();
        SystemSessionContext.invalidateSession();
        // the contact: a record whose title holds the name of the user's machine
        ItemDefinitionVersion contacts = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);
        long contactId = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT,
                () -> TicketWorkspace.addItems(_dynamicItemService, contacts, "pc-sales-01")[0]);
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));

        // Only the agent web service submission flag is set, which is why a DEFAULT submission
        // below gets no links while WEB_SERVICE does.
        AutomaticAssetLinkingTriggerConfiguration trigger = new AutomaticAssetLinkingTriggerConfiguration();
        trigger.setOwnerId(ticket.getDefinition().getId());
        trigger.setFiredWhenAnAgentSelectsAContactForANewRecord(false);
        trigger.setFiredWhenAnAgentSelectsAContactForAExistingRecord(false);
        trigger.setFiredWhenACustomerSubmitsARecordViaWeb(false);
        trigger.setFiredWhenAnAgentSubmitsARecordViaMail(false);
        trigger.setFiredWhenACustomerSubmitsARecordViaMail(false);
        trigger.setFiredWhenACustomerSubmitsARecordWebService(false);
        trigger.setFiredWhenAnAgentSubmitsARecordViaWebService(true);
        // Both configurations are owned by the ticket definition, which is how the linking service
        // finds them for that ticket.
        _configurableObjectService.save(trigger);
        AutomaticAssetLinkingContactFieldConfiguration lookUp = new AutomaticAssetLinkingContactFieldConfiguration();
        lookUp.setOwnerId(ticket.getDefinition().getId());
        lookUp.setContactDefinitionId(contacts.getDefinition().getId());
        // The look-up field is named by the definition GUID of the contacts' title field, found in
        // the published contacts version.
        lookUp.setLookUpFieldUuid(TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService
                .getItemDefinitionVersionById(contacts.getId()).findFieldDefinitionVersions().stream()
                .filter(field -> "title".equals(field.getInternalName())).findFirst().get().getDefinition().getGuid()));
        _configurableObjectService.save(lookUp);

        // The same contact under the DEFAULT submission method matches no trigger, so the list is
        // empty.
        assertTrue(TransactionCallbackUtils.executeInNewTransaction(() -> _automaticAssetLinkingService.findSecondaryLinksByContact(
                ticket.getDefinition().getId(), null, contacts.getDefinition().getId(), contactId, adminId, SubmissionMethod.DEFAULT)).isEmpty());
        // Under WEB_SERVICE the title pc-sales-01 finds device 101; the link carries its NAME and
        // DEVICE_ID, the active asset definition version id and the TICKET_TO_ASSET link type.
        SecondaryLink link = TransactionCallbackUtils.executeInNewTransaction(() -> _automaticAssetLinkingService.findSecondaryLinksByContact(
                ticket.getDefinition().getId(), null, contacts.getDefinition().getId(), contactId, adminId, SubmissionMethod.WEB_SERVICE)).get(0);
        assertEquals("pc-sales-01 101 " + assetVersionId, link.getValues().get("NAME") + " " + link.getValues().get("DEVICE_ID") + " "
                + link.getDefinitionVersion());
        assertEquals(_linkTypeHelper.getLinkTypeDefinitionVersionByLinkType(LinkTypeNameEnum.TICKET_TO_ASSET).getId().longValue(), link.getLinkType());
    }

    /**
     * The history comes back as a map of lists, and all list sizes are summed; for example lists
     * of sizes 2 and 1 count as 3 events.
     */
    private int historyEvents(long ticketVersionId, long id) {
        return TransactionCallbackUtils.executeInNewTransaction(() -> _historyService.getDynamicItemHistory(ticketVersionId, id)).values().stream()
                .mapToInt(List::size).sum();
    }

    /** A workspace with a ticket and the asset definition made from the system asset template, published after the given step on its draft. */
    private long publishAssetWorkspace(LongConsumer draftStep) {
        // System.nanoTime in base 36 gives a short suffix that keeps internal and external names
        // distinct between runs against the same database.
        String unique = Long.toString(System.nanoTime(), 36);
        ContainerDefinitionVersion workspace = (ContainerDefinitionVersion) DefinitionType.CONTAINER.instantiate();
        // The container subtype WORKSPACE and the item subtype TICKET are looked up by name before
        // anything is saved.
        workspace.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("WORKSPACE"));
        name(workspace, "a" + unique, "Assets " + unique);
        ItemDefinitionVersion draftTicket = (ItemDefinitionVersion) DefinitionType.ITEM.instantiate();
        draftTicket.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("TICKET"));
        name(draftTicket, "t" + unique, "Ticket");
        // The ticket gets an item number field with the ITEM_NUMBER role and a title text field.
        FieldDefinitionVersion number = TicketWorkspace.field("itemNumber", FieldType.NUMBERFIELD);
        number.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.ITEM_NUMBER);
        draftTicket.addFieldDefinitionVersion(number);
        draftTicket.addFieldDefinitionVersion(TicketWorkspace.field("title", FieldType.TEXTFIELD));
        workspace.addItemDefinitionVersion(draftTicket);
        // The draft is saved in its own transaction, and its id is what every later step refers
        // to.
        long draftId = TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.add(workspace).getId());
        // The asset definition built from the system template is added to the draft before the
        // draft step runs, so the step sees a workspace that already has it.
        TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.addItemToContainer(
                _linkedAssetHelper.createAssetDefinitionVersion(), draftId, true).getId());
        // Publishing after the step returns the id of the active version, which the tests use to
        // find the ticket and asset definitions.
        draftStep.accept(draftId);
        return TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.publish(draftId, false).getId());
    }

    /**
     * Each call sets fresh version and definition GUIDs and the DRAFT status, so two definitions
     * never share a GUID.
     */
    private static void name(DefinitionVersion version, String internalName, String externalName) {
        version.setInternalName(internalName);
        version.setExternalName(externalName);
        version.setGuid(UUID.randomUUID().toString());
        version.setDefinitionGuid(UUID.randomUUID().toString());
        version.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
    }

    /** At logout the browser's asset console session cookies are replaced by empty ones that expire at once; others stay. */
    @Test
    public void theLogoutClearsTheAssetConsoleSessionCookies() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // One asset console session cookie and one unrelated cookie are sent, to show that only
        // the first is cleared.
        request.setCookies(new Cookie("AssetCoreSession201", "c0ffee"), new Cookie("JSESSIONID", "abc"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        _logoutHandler.logout(request, response, null);
        Cookie cleared = response.getCookie("AssetCoreSession201");
        // The cleared cookie's empty value, its path "/" and its max age 0 concatenate to "/ 0".
        assertEquals("/ 0", cleared.getValue() + cleared.getPath() + " " + cleared.getMaxAge());
        // JSESSIONID is not written to the response at all.
        assertNull(response.getCookie("JSESSIONID"));
    }

    /**
     * Actions on devices run from a ticket: the audit and the advanced action carry the ticket as their context, and the action
     * history job writes the action into the ticket's history.
     */
    @Test
    public void runsDeviceActionsFromATicket() {
        // As in the termination test, the session is dropped around publishing and item creation
        // and then reopened for the device actions.
        SystemSessionContext.invalidateSession();
        ItemDefinitionVersion ticket = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);
        long id = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT,
                () -> TicketWorkspace.addItems(_dynamicItemService, ticket, "Printer offline")[0]);
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        AggregateDynamicItem item = TransactionCallbackUtils.executeInNewTransaction(
                () -> _dynamicItemService.getById(ticket.getId(), id, DynamicItemDependencies.NO.getFilter()));
        // The context string is the definition id and item id joined by "-"; definition 12 and
        // item 5 would give "12-5".
        String context = item.getDefinitionId() + "-" + id;

        // runAudit on device 201 with the ticket and context string returns true.
        assertTrue(TransactionCallbackUtils.executeInNewTransaction(() -> _assetManagementService.runAudit(201, item, context)));
        TransactionCallbackUtils.executeInNewTransaction(() -> {
            // Rule 7001 is deployed to the offline device 102 with the ticket as context; the
            // logging history still records the entry with that context and device name.
            _assetManagementService.deployAdvancedAction(7001, List.of(102), item);
            return null;
        });
        assertTrue(_assetManagementService.getLogginHistory().stream().anyMatch(entry -> context.equals(entry.getRequestContext())
                && "pc-sales-02".equals(entry.getDeviceName())));
        // the action history job writes the action into the history of the ticket it names
        int events = historyEvents(ticket.getId(), id);
        // The job is created with new, not taken from the context; preRun is called before run.
        AssetCoreActionHistoryUpdater job = new AssetCoreActionHistoryUpdater();
        job.preRun(new String[0]);
        assertTrue(job.run(new String[0]));
        assertEquals(events + 1, historyEvents(ticket.getId(), id));

        TransactionCallbackUtils.executeInNewTransaction(() -> {
            // Pending actions are saved per ticket and read back as a map holding the rule id and
            // the device id list.
            _assetManagementService.savePendingActions(7001L, item, List.of(101));
            return null;
        });
        assertEquals("7001 [101]", TransactionCallbackUtils.executeInNewTransaction(() -> {
            Map<String, Object> pending = _assetManagementService.getPendingActions(item.getDefinitionId(), id);
            return pending.get("advancedActionId") + " " + pending.get("deviceIds");
        }));
        TransactionCallbackUtils.executeInNewTransaction(() -> {
            // Deleting by item id empties the pending actions for that ticket.
            _assetManagementService.deletePendingActions(id);
            return null;
        });
        assertTrue(TransactionCallbackUtils.executeInNewTransaction(() -> _assetManagementService.getPendingActions(item.getDefinitionId(), id).isEmpty()));
    }

    @Test
    public void deploysAnAdvancedActionAndTheHistoryJobTakesItFromTheServer() {
        // The NO_WORKFLOW scope lists rule 7001 as its first child action.
        AdvancedAction antivirus = _assetManagementService.getAdvancedActions(AdvancedActionScope.NO_WORKFLOW).getAllChildAdvancedActions().get(0);
        assertEquals("Install antivirus", antivirus.getObjectName());
        // A null context deploys the action without a ticket.
        _assetManagementService.deployAdvancedAction(antivirus.getObjectId(), List.of(201), null);
        // The logging history entry for this deployment is kept so that its context id can be
        // looked for after the job runs.
        AssetCoreLogginHistory deployed = _assetManagementService.getLogginHistory().stream()
                .filter(entry -> "Install antivirus".equals(entry.getAdvancedActionName()) && "srv-files".equals(entry.getDeviceName()))
                .findFirst().orElseThrow(AssertionError::new);
        // The deployment history of 201, sorted by LabelAction ascending with page 0 and size 10,
        // shows the action as Pending. Its last update, in milliseconds, must fall within the last
        // minute.
        AssetActionHistory deployment = _assetManagementService.getAdvancedActionDeploymentHistory(201, "LabelAction", "ASC", 0, 10).get(0);
        assertEquals("Install antivirus Pending", deployment.getLabelAction() + " " + deployment.getStatus());
        assertTrue(Long.parseLong(deployment.getDbAttrLaststatusupdate()) > System.currentTimeMillis() - 60000);

        // After the job runs, the logging history no longer holds the entry with the deployment's
        // context id.
        AssetCoreActionHistoryUpdater job = new AssetCoreActionHistoryUpdater();
        job.preRun(new String[0]);
        assertTrue(job.run(new String[0]));
        assertFalse(_assetManagementService.getLogginHistory().stream().anyMatch(entry -> deployed.getContextId().equals(entry.getContextId())));
    }
}
