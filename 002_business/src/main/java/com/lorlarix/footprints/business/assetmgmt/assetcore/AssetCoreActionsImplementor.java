/*
 * Exposes the asset management service operations as a Spring bean registered under the name
 * "AssetManagementActionsImplementor", turning each call into one command obtained from the
 * factory inherited from AssetCoreImplementor. Each method follows the same path: it may reject
 * null arguments with Validate.notNull, then asks getFactory() for the matching command and passes
 * its arguments to that command's execute method. Whatever the command returns is handed straight
 * back. The class holds no fields, so calls share no state here and need no particular order. The
 * console overload and the inventory switch are the only places that branch.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementAction;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementActionsImplementor;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetInformationCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetSummaryType;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AuditAssetCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.DeployAdvancedActionCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetAdvancedActionDeploymentHistoryCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetAssetAttributesValuesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetAssetManagementConsoleCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetProcessesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsEventCategoriesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsEventsCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsRegistryKeysCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsRegistryValuesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetWindowsServicesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ManageWindowsRegistryCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ManageWindowsServiceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.OpenSessionCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.PingDeviceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.RunProcessCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ShutdownDeviceCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.TerminateProcessCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.WakeupDeviceCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetActionHistory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetInformation;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ExternalAssetField;
import com.lorlarix.footprints.core.domain.business.assetmgmt.GetAssetManagementConsoleResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ManageWindowsServiceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.OpenSessionRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.OpenSessionResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.PingDeviceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ProcessRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ProcessResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.RunProcessRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ShutdownDeviceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.TerminateProcessRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WakeupDeviceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventCategory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventCategoryRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsRegistryValue;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsServiceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsServiceResponse;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Service;

/**
 * Implements service method in order to perform assets actions like ping, shutdown, etc.
 *
 */
@Service("AssetManagementActionsImplementor")
public class AssetCoreActionsImplementor extends AssetCoreImplementor implements AssetManagementActionsImplementor {

    /**
     * Shortcut for opening the full console with no device selected. It calls the five-argument
     * overload with AssetManagementAction.FULL, device id 0 and an empty request context, and
     * passes the operating system and console flag on unchanged.
     */
    @Override
    public GetAssetManagementConsoleResponse getAssetManagementConsole(String operatingSystem, boolean useNewBcmConsole) {
        return this.getAssetManagementConsole(AssetManagementAction.FULL, Integer.valueOf(0), "", operatingSystem, useNewBcmConsole);
    }

    /**
     * Picks one of two console commands by the flag and lets that command build the response.
     * command and deviceId must be non-null, while requestContext and operatingSystem are passed
     * on unchecked, null included.
     */
    @Override
	public GetAssetManagementConsoleResponse getAssetManagementConsole(AssetManagementAction command, Integer deviceId, String requestContext, String operatingSystem, boolean useNewBcmConsole) {
	    // Validate.notNull throws NullPointerException on a null argument, so a bad call fails
	    // here before any command is fetched.
	    Validate.notNull(command);
	    Validate.notNull(deviceId);
	    GetAssetManagementConsoleCommand consoleCommand = null;
	    // true selects the executable console command and false the JNLP one. Both are called
	    // through the same execute signature, so the result type does not depend on the choice.
	    if (useNewBcmConsole) {
	        consoleCommand = this.getFactory().getExecutableAssetManagementConsoleCommand();
	    } else {
	        consoleCommand = this.getFactory().getJnlpAssetManagementConsoleCommand();
	    }
		return consoleCommand.execute(command, deviceId, requestContext, operatingSystem);
	}

	/**
	 * Fetches inventory data for one device through a single AssetInformationCommand. The command
	 * is fetched before the switch, even for types that end up returning null.
	 */
	@Override
    public List<? extends AssetInformation> getAssetInformation(AssetSummaryType assetInformationSummaryType, Integer deviceId) {
		Validate.notNull(assetInformationSummaryType);
		Validate.notNull(deviceId);
		AssetInformationCommand executeCommand = this.getFactory().getAssetInformationCommand();
		// Each listed case forwards the very constant it matched, so for those six types the call
		// is the same as passing the argument through. For example, SOFTWARE_INVENTORY with device
		// 42 runs execute(SOFTWARE_INVENTORY, 42).
		switch (assetInformationSummaryType) {
		case GENERAL_INVENTORY:
		    return executeCommand.execute(AssetSummaryType.GENERAL_INVENTORY, deviceId);
		case HARDWARE_INVENTORY:
		    return executeCommand.execute(AssetSummaryType.HARDWARE_INVENTORY, deviceId);
		case SOFTWARE_INVENTORY:
		    return executeCommand.execute(AssetSummaryType.SOFTWARE_INVENTORY, deviceId);
        case SECURITY_INVENTORY:
            return executeCommand.execute(AssetSummaryType.SECURITY_INVENTORY, deviceId);
        // ACTION_HISTORY_INVENTORY is not sent to the command. It breaks out of the switch and the
        // method returns null, as it does for any enum value without a case.
        case ACTION_HISTORY_INVENTORY:
            break;
        case ASSET_PAGE_INVENTORY:
            return executeCommand.execute(AssetSummaryType.ASSET_PAGE_INVENTORY, deviceId);
        case FINANCIAL_INVENTORY:
            return executeCommand.execute(AssetSummaryType.FINANCIAL_INVENTORY, deviceId);
        default:
            break;
        }

        // Callers must handle null here. It is returned only for the action-history type and for
        // unlisted types, never as the result of a command call.
        return null;
    }

    /**
     * Only objectId is checked, so requestContext may be null and is handed to the audit command
     * as is. The boolean result comes straight from the command.
     */
    @Override
    public boolean runAudit(Integer objectId, String requestContext) {
        Validate.notNull(objectId);
        AuditAssetCommand auditAssetCommand = this.getFactory().getAuditDeviceCommand();
        return auditAssetCommand.execute(objectId, requestContext);
    }

    /**
     * All three arguments must be non-null, but an empty deviceIds list passes the check and
     * reaches the command unchanged. The method returns nothing to the caller.
     */
    @Override
    public void deployAdvancedAction(Integer advancedActionId, List<Integer> deviceIds, String requestContext) {
        Validate.notNull(advancedActionId);
        Validate.notNull(deviceIds);
        Validate.notNull(requestContext);
        DeployAdvancedActionCommand deployAdvancedAction = this.getFactory()
                .getDeployAdvancedActionCommand();
        deployAdvancedAction.execute(advancedActionId, deviceIds, requestContext);
    }

    /**
     * Returns one page of deployment history for a device. Every argument, including the sort and
     * paging values, is checked for null. Their ranges and allowed values are left to the command,
     * so a negative offset or count, for example, is not rejected here.
     */
    @Override
    public List<AssetActionHistory> getAdvancedActionDeploymentHistory(Integer deviceId,
            String sortAttr, String sortOrder, Integer offset, Integer count) {
        Validate.notNull(deviceId);
        Validate.notNull(sortAttr);
        Validate.notNull(sortOrder);
        Validate.notNull(offset);
        Validate.notNull(count);
        GetAdvancedActionDeploymentHistoryCommand getAdvancedActionDeploymentHistory = this
                .getFactory().getGetAdvancedActionDeploymentHistoryCommand();
        return getAdvancedActionDeploymentHistory.execute(deviceId, sortAttr, sortOrder, offset,
                count);
    }

    /**
     * Unlike the inventory and history methods, this one does not check deviceId, so a null id is
     * forwarded to the command as it is.
     */
    @Override
    public List<ExternalAssetField> getAvailableAssetFieldsValues(Integer deviceId){
        GetAssetAttributesValuesCommand assetAttributesValuesCommand = this.getFactory().getGetAssetAttributesValuesCommand();
        return assetAttributesValuesCommand.execute(deviceId);
    }

    /**
     * openSession and the process and Windows service methods that follow it forward their request
     * without any null check. What happens with a null request is decided by each command.
     */
    @Override
    public OpenSessionResponse openSession(OpenSessionRequest openSessionRequest) {
        OpenSessionCommand openSessionCommand = this.getFactory().getOpenSessionCommand();
        return openSessionCommand.execute(openSessionRequest);
    }

    /**
     * The response object is returned exactly as the services command built it from the request.
     */
    @Override
    public WindowsServiceResponse getWindowsServices(WindowsServiceRequest windowsServiceRequest) {
        GetWindowsServicesCommand windowsServicesCommand = this.getFactory().getWindowsServicesCommand();
        return windowsServicesCommand.execute(windowsServiceRequest);
    }

    /**
     * Nothing is returned, so the caller gets no result back from the service management command.
     */
    @Override
    public void manageWindowsService(ManageWindowsServiceRequest manageWindowsServiceRequest) {
        ManageWindowsServiceCommand manageWindowsServiceCommand = this.getFactory().getManageWindowsServiceCommand();
        manageWindowsServiceCommand.execute(manageWindowsServiceRequest);
    }

    /**
     * The process list response comes straight from the command, with no filtering or checks here.
     */
    @Override
    public ProcessResponse getProcesses(ProcessRequest processRequest) {
        GetProcessesCommand processCommand = this.getFactory().getProcessesCommand();
        return processCommand.execute(processRequest);
    }

    /**
     * Starts a process through the run command and returns nothing to the caller.
     */
    @Override
    public void runProcess(RunProcessRequest runProcessRequest) {
        RunProcessCommand manageWindowsServiceCommand = this.getFactory().getRunProcessCommand();
        manageWindowsServiceCommand.execute(runProcessRequest);
    }

    /**
     * Ends a process through the terminate command and, like runProcess, returns nothing.
     */
    @Override
    public void terminateProcess(TerminateProcessRequest terminateProcessRequest) {
        TerminateProcessCommand manageWindowsServiceCommand = this.getFactory().getTerminateProcessCommand();
        manageWindowsServiceCommand.execute(terminateProcessRequest);
    }
    /**
     * From here to the end, every method rejects a null request before fetching its command. Each
     * then returns the command's result directly, except manageWindowsRegistry, which returns
     * nothing.
     */
    @Override
    public boolean pingDevice(PingDeviceRequest pingDeviceRequest) {
        Validate.notNull(pingDeviceRequest);
        PingDeviceCommand pingDeviceCommand = this.getFactory().getPingDeviceCommand();
        return pingDeviceCommand.execute(pingDeviceRequest);
    }
    /**
     * The String result is returned unchanged, and its content is whatever ShutdownDeviceCommand
     * produces.
     */
    @Override
    public String shutdownDevice(ShutdownDeviceRequest shutdownDeviceRequest) {
        Validate.notNull(shutdownDeviceRequest);
        ShutdownDeviceCommand shutdownDeviceCommand = this.getFactory().getShutdownDeviceCommand();
        return shutdownDeviceCommand.execute(shutdownDeviceRequest);
    }
    /**
     * Same shape as shutdownDevice: check the request, fetch the wake-up command and return its
     * String unchanged.
     */
    @Override
    public String wakeupDevice(WakeupDeviceRequest wakeupDeviceRequest) {
        Validate.notNull(wakeupDeviceRequest);
        WakeupDeviceCommand wakeupDeviceCommand = this.getFactory().getWakeupDeviceCommand();
        return wakeupDeviceCommand.execute(wakeupDeviceRequest);
    }
    /**
     * Returns the category list built by the command for the given request.
     */
    @Override
    public List<WindowsEventCategory> getWindowsEventCategories(WindowsEventCategoryRequest windowsEventCategoryRequest) {
        Validate.notNull(windowsEventCategoryRequest);
        GetWindowsEventCategoriesCommand windowsEventCategoriesCommand = this.getFactory().getWindowsEventCategoriesCommand();
        return windowsEventCategoriesCommand.execute(windowsEventCategoryRequest);
    }
    @Override
    public WindowsEventResponse getWindowsEvents(WindowsEventRequest windowsEventRequest) {
        Validate.notNull(windowsEventRequest);
        GetWindowsEventsCommand windowsEventsCommand = this.getFactory().getWindowsEventsCommand();
        return windowsEventsCommand.execute(windowsEventRequest);
    }
    /**
     * The three registry methods share WindowsRegistryRequest as their request type but use
     * separate commands: one for keys, one for values and one for changes.
     */
    @Override
    public List<String> getWindowsRegistryKeys(WindowsRegistryRequest windowsRegistryRequest) {
        Validate.notNull(windowsRegistryRequest);
        GetWindowsRegistryKeysCommand windowsRegistryKeysCommand = this.getFactory().getWindowsRegistryKeysCommand();
        return windowsRegistryKeysCommand.execute(windowsRegistryRequest);
    }
    @Override
    public List<WindowsRegistryValue> getWindowsRegistryValues(WindowsRegistryRequest windowsRegistryRequest) {
        Validate.notNull(windowsRegistryRequest);
        GetWindowsRegistryValuesCommand windowsRegistryValuesCommand = this.getFactory().getWindowsRegistryValuesCommand();
        return windowsRegistryValuesCommand.execute(windowsRegistryRequest);
    }
    /**
     * Applies a registry change through its own command and returns nothing to the caller.
     */
    @Override
    public void manageWindowsRegistry(WindowsRegistryRequest windowsRegistryRequest) {
        Validate.notNull(windowsRegistryRequest);
        ManageWindowsRegistryCommand windowsRegistryCommand = this.getFactory().getManageWindowsRegistryCommand();
        windowsRegistryCommand.execute(windowsRegistryRequest);
    }
}
