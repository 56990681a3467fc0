/*
 * Hands out asset-management command objects, each served by either a REST or an XML-RPC
 * implementation. Every getter asks the application context from the inherited
 * getApplicationContext() for a bean of one concrete command class and returns it. Choosing the
 * transport per command is the whole job: callers ask the factory for an operation and get back
 * whichever implementation is wired here. The class keeps no state of its own, so the getters can
 * be called in any order.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestAuditAssetCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestGetExecutableAssetManagementConsoleCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestGetJnlpAssetManagementConsoleCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestGetProcessesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestGetWindowsEventCategoriesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestGetWindowsEventsCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestGetWindowsRegistryKeysCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestGetWindowsRegistryValuesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestGetWindowsServicesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestManageWindowsRegistryCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestManageWindowsServiceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestOpenSessionCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestPingDeviceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestRunProcessCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestShutdownDeviceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestTerminateProcessCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.RestWakeupDeviceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcAssetInformationCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcCheckConnectivityCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcDeleteImportCMDBDataCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcDeployAdvancedActionCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcGetAdvActionDeplHistoryCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcGetAdvancedActionsCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcGetAssetAttributesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcGetAssetAttributesValuesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcGetAssetTypesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcGetErrorTranslationCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcGetLoggingHistoryCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcImportCMDBDataCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcIsImportCMDBDataFinishedCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcPurgeLoggingHistoryCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcRetrieveDeviceGroupsCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcSearchAssetCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcVerifyLoginCommand;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component so the container builds it. Its overrides pick concrete command
 * beans where the inherited factory declares the operations.
 */
@Component
public class PanoramixCommandFactory extends GenericAssetCoreCommandFactory {

	/**
	 * Login verification is served over XML-RPC. The return type is narrowed to the concrete
	 * class, so a caller holding this factory gets the XML-RPC type with no cast.
	 */
	@Override
	public XmlRpcVerifyLoginCommand getVerifyLoginCommand() {
		// Spring's getBean(Class) resolves by type, so it throws if no bean of that class is
		// registered or if more than one matches. Whether each call gets a fresh instance or a
		// shared one depends on the bean's scope, not on this factory.
		return getApplicationContext().getBean(XmlRpcVerifyLoginCommand.class);
	}

	/**
	 * Device audit is one of the operations routed to the REST implementation, unlike connectivity
	 * checks and advanced actions around it.
	 */
	@Override
	public RestAuditAssetCommand getAuditDeviceCommand() {
		return getApplicationContext().getBean(RestAuditAssetCommand.class);
	}

	@Override
	public XmlRpcCheckConnectivityCommand getCheckConnectivityCommand() {
		return getApplicationContext().getBean(XmlRpcCheckConnectivityCommand.class);
	}

	@Override
	public XmlRpcGetAdvancedActionsCommand getGetAdvancedActionsCommand() {
		return getApplicationContext().getBean(XmlRpcGetAdvancedActionsCommand.class);
	}

	/**
	 * Both console getters declare the same abstract return type but resolve different REST beans,
	 * one for the JNLP form and one for the executable form. The caller's choice of method picks
	 * the variant.
	 */
	@Override
	public GetAssetManagementConsoleCommand getJnlpAssetManagementConsoleCommand() {
		return getApplicationContext().getBean(RestGetJnlpAssetManagementConsoleCommand.class);
	}
	
	@Override
	public GetAssetManagementConsoleCommand getExecutableAssetManagementConsoleCommand() {
		return getApplicationContext().getBean(RestGetExecutableAssetManagementConsoleCommand.class);
	}

	@Override
	public XmlRpcGetErrorTranslationCommand getGetErrorTranslationCommand() {
		return getApplicationContext().getBean(XmlRpcGetErrorTranslationCommand.class);
	}

	/**
	 * The device-types request is answered by the asset-types command bean, so a change to that
	 * bean affects this getter as well.
	 */
	@Override
	public XmlRpcGetAssetTypesCommand getGetDeviceTypesCommand() {
		return getApplicationContext().getBean(XmlRpcGetAssetTypesCommand.class);
	}

	@Override
	public XmlRpcAssetInformationCommand getAssetInformationCommand() {
		return getApplicationContext().getBean(XmlRpcAssetInformationCommand.class);
	}

	@Override
	public XmlRpcSearchAssetCommand getSearchDeviceCommand() {
		return getApplicationContext().getBean(XmlRpcSearchAssetCommand.class);
	}

	/**
	 * The method name is used as declared by the overridden member, so renaming it here would stop
	 * it overriding.
	 */
	@Override
	public XmlRpcGetLoggingHistoryCommand getLogginHistoryCommand() {
		return getApplicationContext().getBean(XmlRpcGetLoggingHistoryCommand.class);
	}

	@Override
	public XmlRpcPurgeLoggingHistoryCommand getPurgeLoggingHistoryCommand() {
		return getApplicationContext().getBean(XmlRpcPurgeLoggingHistoryCommand.class);
	}

	@Override
	public XmlRpcDeployAdvancedActionCommand getDeployAdvancedActionCommand() {
		return getApplicationContext().getBean(XmlRpcDeployAdvancedActionCommand.class);
	}

	@Override
	public XmlRpcGetAdvActionDeplHistoryCommand getGetAdvancedActionDeploymentHistoryCommand() {
		return getApplicationContext().getBean(XmlRpcGetAdvActionDeplHistoryCommand.class);
	}

	@Override
	public XmlRpcGetAssetAttributesCommand getGetAssetAttributesCommand() {
		return getApplicationContext().getBean(XmlRpcGetAssetAttributesCommand.class);
	}

	/**
	 * Unlike most XML-RPC getters above, this one returns the abstract command type while still
	 * resolving the XML-RPC bean. Callers therefore see only the interface's methods.
	 */
	@Override
	public GetAssetAttributesValuesCommand getGetAssetAttributesValuesCommand() {
		return getApplicationContext().getBean(XmlRpcGetAssetAttributesValuesCommand.class);
	}

	/**
	 * Session opening and the device and Windows operations after it resolve REST beans. Each
	 * declares only the abstract command type, which keeps callers independent of the transport.
	 */
	@Override
	public OpenSessionCommand getOpenSessionCommand() {
		return getApplicationContext().getBean(RestOpenSessionCommand.class);
	}
	
	@Override
	public GetWindowsServicesCommand getWindowsServicesCommand() {
		return getApplicationContext().getBean(RestGetWindowsServicesCommand.class);
	}
	
	@Override
	public ManageWindowsServiceCommand getManageWindowsServiceCommand() {
		return getApplicationContext().getBean(RestManageWindowsServiceCommand.class);
	}
	
	/**
	 * The process getters cover listing, running and terminating. Each is served by its own REST
	 * bean, so changing one leaves the others on their current implementation.
	 */
	@Override
	public GetProcessesCommand getProcessesCommand() {
		return getApplicationContext().getBean(RestGetProcessesCommand.class);
	}
	
	@Override
	public RunProcessCommand getRunProcessCommand() {
		return getApplicationContext().getBean(RestRunProcessCommand.class);
	}
	
	@Override
	public TerminateProcessCommand getTerminateProcessCommand() {
		return getApplicationContext().getBean(RestTerminateProcessCommand.class);
	}
	
	@Override
	public PingDeviceCommand getPingDeviceCommand() {
		return getApplicationContext().getBean(RestPingDeviceCommand.class);
	}
	
	@Override
	public ShutdownDeviceCommand getShutdownDeviceCommand() {
		return getApplicationContext().getBean(RestShutdownDeviceCommand.class);
	}
	
	/**
	 * The three CMDB import getters (start, check finished, delete) all resolve XML-RPC beans.
	 * Moving only one of them to another transport would split a single import's calls across two
	 * implementations.
	 */
	@Override
	public ImportCMDBDataCommand getImportCMDBDataCommand() {
		return getApplicationContext().getBean(XmlRpcImportCMDBDataCommand.class);
	}
	
	@Override
	public IsImportCMDBDataFinishedCommand getIsImportCMDBDataFinishedCommand() {
		return getApplicationContext().getBean(XmlRpcIsImportCMDBDataFinishedCommand.class);
	}
	
	@Override
	public DeleteImportCMDBDataCommand getDeleteImportCMDBDataCommand() {
		return getApplicationContext().getBean(XmlRpcDeleteImportCMDBDataCommand.class);
	}
	
	/**
	 * Device groups are still fetched over XML-RPC, although the neighbouring device operations
	 * use REST.
	 */
	@Override
	public RetrieveDeviceGroupsCommand getRetrieveDeviceGroupsCommand() {
		return getApplicationContext().getBean(XmlRpcRetrieveDeviceGroupsCommand.class);
	}

	/**
	 * Wake-up, like ping and shutdown, resolves a REST bean and returns only the abstract command
	 * type.
	 */
	@Override
	public WakeupDeviceCommand getWakeupDeviceCommand() {
		return getApplicationContext().getBean(RestWakeupDeviceCommand.class);
	}
	
	/**
	 * The event category and event getters form a pair of REST beans. Categories and events are
	 * fetched by separate commands, so each can change on its own.
	 */
	@Override
	public GetWindowsEventCategoriesCommand getWindowsEventCategoriesCommand() {
		return getApplicationContext().getBean(RestGetWindowsEventCategoriesCommand.class);
	}

	@Override
	public GetWindowsEventsCommand getWindowsEventsCommand() {
		return getApplicationContext().getBean(RestGetWindowsEventsCommand.class);
	}
	
	/**
	 * Registry access is split three ways, into listing keys, reading values and managing entries.
	 * Each way has its own REST bean, so a change to how registry values are read leaves key
	 * listing untouched.
	 */
	@Override
	public GetWindowsRegistryKeysCommand getWindowsRegistryKeysCommand() {
		return getApplicationContext().getBean(RestGetWindowsRegistryKeysCommand.class);
	}
	
	@Override
	public GetWindowsRegistryValuesCommand getWindowsRegistryValuesCommand() {
		return getApplicationContext().getBean(RestGetWindowsRegistryValuesCommand.class);
	}
	
	/**
	 * This is the last override. Any operation that the inherited factory declares but this class
	 * does not override keeps the inherited behaviour.
	 */
	@Override
	public ManageWindowsRegistryCommand getManageWindowsRegistryCommand() {
		return getApplicationContext().getBean(RestManageWindowsRegistryCommand.class);
	}

}
