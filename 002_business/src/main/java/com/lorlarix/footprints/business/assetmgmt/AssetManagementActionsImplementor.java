/*
 * Declares the operations the asset management server carries out on devices. They cover opening
 * the console, reading inventory summaries, auditing, deploying advanced actions, ping, shutdown
 * and wakeup, and the live Windows tools for services, processes, events and the registry. Several
 * of them take the same parameters as the execute method of a command handed out by
 * AssetCoreCommandFactory. For example, runAudit matches AuditAssetCommand, getAssetInformation
 * matches AssetInformationCommand, and getProcesses matches GetProcessesCommand. The newer
 * operations each take one request object from the core domain instead of loose values.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetSummaryType;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetActionHistory;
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

/**
 * Carries out the device actions on the asset management server.
 */
public interface AssetManagementActionsImplementor {

    /**
     * This overload takes no AssetManagementAction and no device id.
     * GetAssetManagementConsoleCommand.execute takes the four values of the overload below but has
     * no useNewBcmConsole flag. The factory offers two console commands of that type, a JNLP one
     * and an executable one.
     */
    GetAssetManagementConsoleResponse getAssetManagementConsole(String operatingSystem, boolean useNewBcmConsole);

    /**
     * The command is an AssetManagementAction. Its getCommand turns null or an unknown text into
     * FULL, so an action obtained that way is never null.
     */
    GetAssetManagementConsoleResponse getAssetManagementConsole(AssetManagementAction command, Integer deviceId, String requestContext, String operatingSystem, boolean useNewBcmConsole);

    /**
     * The summaries of the type: a list of the AssetInformation subclass that the type reads.
     */
    List getAssetInformation(AssetSummaryType assetInformationSummaryType, Integer deviceId);

    /**
     * The objectId here takes the place of the deviceId parameter of AuditAssetCommand.execute.
     * AssetManagementService.runAudit also takes an AggregateDynamicItem, whereas this method
     * takes only the request context text.
     */
    boolean runAudit(Integer objectId, String requestContext);

    /**
     * All target devices are given as one list, with the same parameters as
     * DeployAdvancedActionCommand.execute.
     */
    void deployAdvancedAction(Integer advancedActionId, List<Integer> deviceIds, String requestContext);

    /**
     * GetAdvancedActionDeploymentHistoryCommand.execute has the same parameters but returns a raw
     * List. Here the result is typed as AssetActionHistory.
     */
    List<AssetActionHistory> getAdvancedActionDeploymentHistory(Integer deviceId, String sortAttr, String sortOrder, Integer offset, Integer count);

    List<ExternalAssetField> getAvailableAssetFieldsValues(Integer deviceId);

    OpenSessionResponse openSession(OpenSessionRequest openSessionRequest);

    WindowsServiceResponse getWindowsServices(WindowsServiceRequest windowsServiceRequest);

    /**
     * Returns nothing, so a failure can only reach the caller as an exception.
     */
    void manageWindowsService(ManageWindowsServiceRequest manageWindowsServiceRequest);

    ProcessResponse getProcesses(ProcessRequest processRequest);

    void runProcess(RunProcessRequest runProcessRequest);

    void terminateProcess(TerminateProcessRequest terminateProcessRequest);

    boolean pingDevice(PingDeviceRequest pingDeviceRequest);

    String shutdownDevice(ShutdownDeviceRequest shutdownDeviceRequest);

    String wakeupDevice(WakeupDeviceRequest wakeupDeviceRequest);

    List<WindowsEventCategory> getWindowsEventCategories(WindowsEventCategoryRequest windowsEventCategoryRequest);

    WindowsEventResponse getWindowsEvents(WindowsEventRequest windowsEventRequest);

    /**
     * The two registry reads and manageWindowsRegistry all take the same WindowsRegistryRequest
     * type.
     */
    List<String> getWindowsRegistryKeys(WindowsRegistryRequest windowsRegistryRequest);

    List<WindowsRegistryValue> getWindowsRegistryValues(WindowsRegistryRequest windowsRegistryRequest);

    void manageWindowsRegistry(WindowsRegistryRequest windowsRegistryRequest);
}
