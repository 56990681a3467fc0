/*
 * Supplies the command objects used when GenericAssetCoreCommandFactory.getFactory finds that the
 * server version equals AssetCoreVersionHelper.ASTERIX_VERSION. getFactory fetches this bean from
 * the application context and caches it per version string, so callers normally reach these
 * methods through that cached instance. Each getter asks the shared static application context,
 * which is loaded lazily from BusinessSpringContext, for the bean of one concrete command class.
 * Most operations resolve to XML-RPC commands. Session, Windows service, process, device power and
 * Windows event and registry operations resolve to SOAP commands. The two console getters are not
 * supported and throw.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapGetProcessesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapGetWindowsEventCategoriesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapGetWindowsEventsCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapGetWindowsRegistryKeysCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapGetWindowsRegistryValuesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapGetWindowsServicesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapManageWindowsRegistryCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapManageWindowsServiceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapOpenSessionCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapPingDeviceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapRunProcessCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapShutdownDeviceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapTerminateProcessCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.SoapWakeupDeviceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcAssetInformationCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc.XmlRpcAuditAssetCommand;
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
 * getFactory looks this class up with getBean(AsterixCommandFactory.class), which needs it to be a
 * bean in the Spring context.
 */
@Component
public class AsterixCommandFactory extends GenericAssetCoreCommandFactory {

	/**
	 * Every lookup goes through the static getApplicationContext, which stores the context in a
	 * volatile field on first use. getBean(Class) throws if the context holds no bean of that type
	 * or more than one.
	 */
	@Override
	public XmlRpcVerifyLoginCommand getVerifyLoginCommand() {
		return this.getApplicationContext().getBean(XmlRpcVerifyLoginCommand.class);
	}

	/**
	 * The interface names this a device audit; here it resolves to the asset audit XML-RPC
	 * command.
	 */
	@Override
	public XmlRpcAuditAssetCommand getAuditDeviceCommand() {
		return this.getApplicationContext().getBean(XmlRpcAuditAssetCommand.class);
	}

	@Override
	public XmlRpcCheckConnectivityCommand getCheckConnectivityCommand() {
		return this.getApplicationContext().getBean(XmlRpcCheckConnectivityCommand.class);
	}

	@Override
	public XmlRpcGetAdvancedActionsCommand getGetAdvancedActionsCommand() {
		return this.getApplicationContext().getBean(XmlRpcGetAdvancedActionsCommand.class);
	}

	/**
	 * Throws UnsupportedOperationException on every call, so callers must not ask this factory for
	 * a JNLP console command.
	 */
	@Override
	public GetAssetManagementConsoleCommand getJnlpAssetManagementConsoleCommand() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The executable console command is unsupported here as well, and this getter throws on every
	 * call.
	 */
	@Override
	public GetAssetManagementConsoleCommand getExecutableAssetManagementConsoleCommand() {
		throw new UnsupportedOperationException();
	}

	@Override
	public XmlRpcGetErrorTranslationCommand getGetErrorTranslationCommand() {
		return this.getApplicationContext().getBean(XmlRpcGetErrorTranslationCommand.class);
	}

	/**
	 * The device type request is served by the asset type XML-RPC command.
	 */
	@Override
	public XmlRpcGetAssetTypesCommand getGetDeviceTypesCommand() {
		return this.getApplicationContext().getBean(XmlRpcGetAssetTypesCommand.class);
	}

	@Override
	public XmlRpcAssetInformationCommand getAssetInformationCommand() {
		return this.getApplicationContext().getBean(XmlRpcAssetInformationCommand.class);
	}

	/**
	 * The device search is served by the XML-RPC asset search command.
	 */
	@Override
	public XmlRpcSearchAssetCommand getSearchDeviceCommand() {
		return this.getApplicationContext().getBean(XmlRpcSearchAssetCommand.class);
	}

	/**
	 * Returns the XML-RPC logging history command; purging the history uses a separate bean,
	 * returned by the next getter.
	 */
	@Override
	public XmlRpcGetLoggingHistoryCommand getLogginHistoryCommand() {
		return this.getApplicationContext().getBean(XmlRpcGetLoggingHistoryCommand.class);
	}

	@Override
	public XmlRpcPurgeLoggingHistoryCommand getPurgeLoggingHistoryCommand() {
		return this.getApplicationContext().getBean(XmlRpcPurgeLoggingHistoryCommand.class);
	}

	@Override
	public XmlRpcDeployAdvancedActionCommand getDeployAdvancedActionCommand() {
		return this.getApplicationContext().getBean(XmlRpcDeployAdvancedActionCommand.class);
	}

	/**
	 * The declared return type is the concrete XML-RPC class, as for the getters above, so callers
	 * can use members of that class directly.
	 */
	@Override
	public XmlRpcGetAdvActionDeplHistoryCommand getGetAdvancedActionDeploymentHistoryCommand() {
		return this.getApplicationContext().getBean(XmlRpcGetAdvActionDeplHistoryCommand.class);
	}

	@Override
	public XmlRpcGetAssetAttributesCommand getGetAssetAttributesCommand() {
		return this.getApplicationContext().getBean(XmlRpcGetAssetAttributesCommand.class);
	}

	/**
	 * From here on the getters declare interface return types, so callers see only the command
	 * interface, even though the bean is still looked up by its concrete class.
	 */
	@Override
	public GetAssetAttributesValuesCommand getGetAssetAttributesValuesCommand() {
		return this.getApplicationContext().getBean(XmlRpcGetAssetAttributesValuesCommand.class);
	}

	/**
	 * First SOAP-backed getter: the session command is resolved by SoapOpenSessionCommand rather
	 * than by the interface type.
	 */
	@Override
	public OpenSessionCommand getOpenSessionCommand() {
		return this.getApplicationContext().getBean(SoapOpenSessionCommand.class);
	}

	/**
	 * Windows service listing and management are both resolved to SOAP commands.
	 */
	@Override
	public GetWindowsServicesCommand getWindowsServicesCommand() {
		return this.getApplicationContext().getBean(SoapGetWindowsServicesCommand.class);
	}

	@Override
	public ManageWindowsServiceCommand getManageWindowsServiceCommand() {
		return this.getApplicationContext().getBean(SoapManageWindowsServiceCommand.class);
	}

	/**
	 * Process listing, running and termination all resolve to SOAP commands.
	 */
	@Override
	public GetProcessesCommand getProcessesCommand() {
		return this.getApplicationContext().getBean(SoapGetProcessesCommand.class);
	}

	@Override
	public RunProcessCommand getRunProcessCommand() {
		return this.getApplicationContext().getBean(SoapRunProcessCommand.class);
	}

	@Override
	public TerminateProcessCommand getTerminateProcessCommand() {
		return this.getApplicationContext().getBean(SoapTerminateProcessCommand.class);
	}

	/**
	 * Ping and shutdown of a device resolve to SOAP commands, as does wakeup further down.
	 */
	@Override
	public PingDeviceCommand getPingDeviceCommand() {
		return this.getApplicationContext().getBean(SoapPingDeviceCommand.class);
	}

	@Override
	public ShutdownDeviceCommand getShutdownDeviceCommand() {
		return this.getApplicationContext().getBean(SoapShutdownDeviceCommand.class);
	}

	/**
	 * The three CMDB import getters all resolve to XML-RPC commands, unlike the SOAP device
	 * operations around them.
	 */
	@Override
	public ImportCMDBDataCommand getImportCMDBDataCommand() {
		return this.getApplicationContext().getBean(XmlRpcImportCMDBDataCommand.class);
	}

	@Override
	public IsImportCMDBDataFinishedCommand getIsImportCMDBDataFinishedCommand() {
		return this.getApplicationContext().getBean(XmlRpcIsImportCMDBDataFinishedCommand.class);
	}

	@Override
	public DeleteImportCMDBDataCommand getDeleteImportCMDBDataCommand() {
		return this.getApplicationContext().getBean(XmlRpcDeleteImportCMDBDataCommand.class);
	}

	/**
	 * Device groups are retrieved through an XML-RPC command.
	 */
	@Override
	public RetrieveDeviceGroupsCommand getRetrieveDeviceGroupsCommand() {
		return this.getApplicationContext().getBean(XmlRpcRetrieveDeviceGroupsCommand.class);
	}

	/**
	 * Wakeup resolves to a SOAP command like ping and shutdown.
	 */
	@Override
	public WakeupDeviceCommand getWakeupDeviceCommand() {
		return this.getApplicationContext().getBean(SoapWakeupDeviceCommand.class);
	}

	/**
	 * The Windows event category and event getters both resolve to SOAP commands.
	 */
	@Override
	public GetWindowsEventCategoriesCommand getWindowsEventCategoriesCommand() {
		return this.getApplicationContext().getBean(SoapGetWindowsEventCategoriesCommand.class);
	}

	@Override
	public GetWindowsEventsCommand getWindowsEventsCommand() {
		return this.getApplicationContext().getBean(SoapGetWindowsEventsCommand.class);
	}

	/**
	 * The Windows registry key, value and management getters all resolve to SOAP commands.
	 */
	@Override
	public GetWindowsRegistryKeysCommand getWindowsRegistryKeysCommand() {
		return this.getApplicationContext().getBean(SoapGetWindowsRegistryKeysCommand.class);
	}

	@Override
	public GetWindowsRegistryValuesCommand getWindowsRegistryValuesCommand() {
		return this.getApplicationContext().getBean(SoapGetWindowsRegistryValuesCommand.class);
	}

	@Override
	public ManageWindowsRegistryCommand getManageWindowsRegistryCommand() {
		return this.getApplicationContext().getBean(SoapManageWindowsRegistryCommand.class);
	}

}
