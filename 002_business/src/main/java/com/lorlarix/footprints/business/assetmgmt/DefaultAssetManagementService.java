/*
 * Spring service bean registered as "assetManagementService" that fronts asset-management work:
 * many methods first run the helper's enabled-for-system check and then hand the call to one of
 * two implementors, the information implementor for searches, settings and history, and the
 * actions implementor for inventory and device commands. Device commands share one pattern: after
 * the command returns, the helper writes a success audit entry, and if an AssetManagementException
 * is thrown the helper writes a failure entry before it is rethrown. Pending advanced actions are
 * kept through the DAO, keyed by a dynamic item and its definition. The injected collaborators are
 * the only instance state.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetSummaryType;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ImportCMDBDataViewType;
import com.lorlarix.footprints.core.dataaccess.dao.AssetMgmtPendingAdvancedActionDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionFolder;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionScope;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetActionHistory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetCoreLogginHistory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetFinancialSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetHardwareSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetMgmtPendingAdvancedAction;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetPageSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSecuritySummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSoftwareSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.DeviceGroup;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ExternalAssetField;
import com.lorlarix.footprints.core.domain.business.assetmgmt.GetAssetManagementConsoleResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ImportCMDBDataResult;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ManageWindowsServiceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.OpenSessionRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.OpenSessionResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.PingDeviceRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ProcessRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ProcessResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.RunProcessRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.SearchAssetSummaryResult;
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
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.usermanagement.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("assetManagementService")
public class DefaultAssetManagementService implements AssetManagementService {

    /**
     * The advanced action ID attribute.
     */
    private static final String ADVANCED_ACTION_ID = "advancedActionId";

    /**
     * The target devices IDs attribute.
     */
    private static final String DEVICE_IDS = "deviceIds";

    /**
     * Runs device commands and inventory lookups; every success or failure audit in this class
     * wraps one of its calls.
     */
    @Autowired
    private AssetManagementActionsImplementor _assetManagementActionsImplementor;

    /**
     * Answers searches, settings checks, history and CMDB import calls; none of its calls here are
     * wrapped in audit handling.
     */
    @Autowired
    private AssetManagementInformationImplementor _assetManagementInformationImplementor;

    /**
     * Store for pending advanced actions, used only by the get, save and delete pending-action
     * methods.
     */
    @Autowired
    private AssetMgmtPendingAdvancedActionDao _assetMgmtPendingAdvancedActionDao;

    @Autowired
    private LinkedAssetHelper _linkedAssetHelper;

    /**
     * Supplies the enabled check, the request context IDs, the console flag and all audit writes.
     */
    @Autowired
    private AssetMgmtHelper _assetMgmtHelper;

    /**
     * Source of the stored server configuration and of the enabled flag read directly by the
     * methods that return quietly instead of running the check.
     */
    @Autowired
    private AssetManagementAdministrationService _assetManagementAdministrationService;

    /**
     * The enabled check runs before the session is opened, so no session is requested when it does
     * not pass.
     */
    public OpenSessionResponse openSession(final OpenSessionRequest openSessionRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        return _assetManagementActionsImplementor.openSession(openSessionRequest);
    }

    @Override
    public SearchAssetSummaryResult searchAssets(final String name, final int offset, final int count) {
        // Validate.notNull throws NullPointerException for a null name; offset and count go to the
        // implementor unchanged.
        Validate.notNull(name, "The asset name cannot be null");
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        return _assetManagementInformationImplementor.searchAssets(name, offset, count);
    }

    @Override
    public SearchAssetSummaryResult searchAssets(final String name) {
        Validate.notNull(name, "The asset name cannot be null");
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        // Convenience overload passing offset 0 and count -1; the enabled check runs twice, here
        // and again inside the delegate.
        return searchAssets(name, 0, -1);
    }

    @Override
    public boolean isConnectivityEnabled(final String serverAddress, final String serverPort,
            final String integrationUsername, final String integrationPassword) {
        // No enabled check is made here; the four connection values come from the caller and each
        // must be non-null.
        Validate.notNull(serverAddress, "The server address cannot be null");
        Validate.notNull(serverPort, "The server port cannot be null");
        Validate.notNull(integrationUsername, "The integration user name cannot be null");
        Validate.notNull(integrationPassword, "The integration password cannot be null");
        return _assetManagementInformationImplementor.isConnectivityEnabled(serverAddress, serverPort,
                integrationUsername, integrationPassword);
    }

    @Override
    public boolean validateCredentials(final String agentUsername, final String agentPassword) {
        // Both credentials must be non-null; an empty string is passed through for the implementor
        // to judge.
        Validate.notNull(agentUsername, "The default user name cannot be null");
        Validate.notNull(agentPassword, "The default user password cannot be null");
        return _assetManagementInformationImplementor.validateCredentials(agentUsername, agentPassword);
    }

    @Override
    public boolean validateCredentials(final String agentUsername, final String agentPassword,
            final String serverAddress, final String serverPort, final String integrationUsername,
            final String integrationPassword) {
        // Checks a credential pair against a server given in the arguments rather than the stored
        // one; all six values must be non-null.
        Validate.notNull(agentUsername, "The default user name cannot be null");
        Validate.notNull(agentPassword, "The default user password cannot be null");
        Validate.notNull(serverAddress, "The server address cannot be null");
        Validate.notNull(serverPort, "The server port cannot be null");
        Validate.notNull(integrationUsername, "The integration user name cannot be null");
        Validate.notNull(integrationPassword, "The integration password cannot be null");
        return _assetManagementInformationImplementor.validateCredentials(agentUsername, agentPassword, serverAddress,
                serverPort, integrationUsername, integrationPassword);
    }

    /**
     * Resolves which credentials to test, then checks them against the stored server
     * configuration, turning every outcome into either a normal return or an
     * AssetManagementException with one of three error codes.
     */
    public void validateDefaultUserAgentConnectivity() {
        String username = null;
        String password = null;
        try {
            AssetCoreServerInfo serverInfo = _assetManagementAdministrationService.getAssetCoreServerConfiguration();
            SystemProfile userSystemProfile = UserUtils.getCurrentUserSystemProfile();

            // validating asset management credentials for the current user
            username = userSystemProfile.getAssetCoreUser();
            password = userSystemProfile.getAssetCorePassword();
            // The fallback is taken only when both values are empty; a half-filled pair such as
            // user name "ops" with an empty password is tested as it stands and does not fall back
            // to the default agent account.
            if (StringUtils.isEmpty(username) && StringUtils.isEmpty(password)) {
                // validating default agent credentials
                username = serverInfo.getDefaultAgentUsername();
                password = serverInfo.getDefaultAgentPassword();
                // With both the user's and the default agent's pairs empty there is nothing to
                // test, so the missing-account code is raised before any server call.
                if (StringUtils.isEmpty(username) && StringUtils.isEmpty(password)) {
                    throw new AssetManagementException(AssetManagementServiceErrorCode.NO_DEFAULT_USER_ACCOUNT_ERROR);
                }
            }
            // Server values come from the stored configuration; a null among them makes
            // Validate.notNull throw NullPointerException, which the Throwable clause below
            // reports as a connection failure.
            if (!validateCredentials(username, password, serverInfo.getServerName(), serverInfo.getPortNumber(),
                    serverInfo.getIntegrationUsername(), serverInfo.getIntegrationPassword())) {
                throw new AssetManagementException(AssetManagementServiceErrorCode.INVALID_CREDENTIALS);
            }

        } catch (AssetManagementException ex) {
            // This clause must stay before the Throwable clause so the codes raised above reach
            // the caller unchanged instead of being rewrapped as connection failures.
            throw ex;
        } catch (Throwable ex) {
            // Any other error, whether from the configuration lookup, the profile or the server
            // call, is wrapped with the original kept as its cause.
            throw new AssetManagementException(AssetManagementServiceErrorCode.CONNECTION_FAILED, ex);
        }
    }

    @Override
    public AdvancedActionFolder getAdvancedActions(final Integer groupId,
            final AdvancedActionScope requiredType) {
        // Null group IDs are rejected; requiredType is passed on without a check.
        Validate.notNull(groupId, "The group ID cannot be null");
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        return _assetManagementInformationImplementor.getAdvancedActionsHierarchy(groupId, requiredType);
    }

    @Override
    public AdvancedActionFolder getAdvancedActions(final AdvancedActionScope requiredType) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        // Group ID 0 is passed for this overload; the enabled check runs again inside the
        // delegate.
        return getAdvancedActions(Integer.valueOf(0), requiredType);
    }

    public GetAssetManagementConsoleResponse getAssetManagementConsole(final String operatingSystem) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        // The helper's console flag is read on each call and passed with the operating system to
        // the implementor.
        return _assetManagementActionsImplementor.getAssetManagementConsole(operatingSystem,
                useExecutableBcmConsole());
    }

    @Override
    public List<AssetCoreLogginHistory> getLogginHistory(final Integer count, final Integer offset) {
        // The implementor's order is count then offset; both must be non-null.
        Validate.notNull(count, "The value of count argument cannot be null");
        Validate.notNull(offset, "The value of offset argument cannot be null");
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        return _assetManagementInformationImplementor.getLogginHistory(count, offset);
    }

    @Override
    public List<AssetCoreLogginHistory> getLogginHistory() {
        // Unlike the other read methods, a disabled system yields an empty immutable list rather
        // than the enabled check, so callers can show an empty history.
        if (!_assetManagementAdministrationService.isAssetCoreEnabledForSystem()) {
            return Collections.emptyList();
        }
        // Count 0 and offset 0 are passed as given; how zero is read is left to the implementor.
        return getLogginHistory(Integer.valueOf(0), Integer.valueOf(0));
    }

    @Override
    public Map<String, String> getAssetTypes() {
        // Returns the implementor's map of asset types as is.
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        return _assetManagementInformationImplementor.getAssetTypes();
    }

    public List<AssetHardwareSummary> getGeneralSummary(final Integer deviceId) {
        // Each inventory method makes the same implementor call and differs only in the summary
        // type selected; the element type is inferred from the declared return type.
        Validate.notNull(deviceId, "The device ID cannot be null");
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        return _assetManagementActionsImplementor.getAssetInformation(AssetSummaryType.GENERAL_INVENTORY,
                deviceId);
    }

    @Override
    public List<AssetHardwareSummary> getHardwareSummary(final Integer deviceId) {
        Validate.notNull(deviceId, "The device ID cannot be null");
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        // HARDWARE_INVENTORY selects the hardware summary records for the device.
        return _assetManagementActionsImplementor.getAssetInformation(AssetSummaryType.HARDWARE_INVENTORY,
                deviceId);
    }

    @Override
    public List<AssetSoftwareSummary> getSoftwareSummary(final Integer deviceId) {
        Validate.notNull(deviceId, "The device ID cannot be null");
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        // SOFTWARE_INVENTORY selects the software summary records for the device.
        return _assetManagementActionsImplementor.getAssetInformation(AssetSummaryType.SOFTWARE_INVENTORY,
                deviceId);
    }

    @Override
    public List<AssetSecuritySummary> getSecuritySummary(final Integer deviceId) {
        Validate.notNull(deviceId, "The device ID cannot be null");
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        // SECURITY_INVENTORY selects the security summary records for the device.
        return _assetManagementActionsImplementor.getAssetInformation(AssetSummaryType.SECURITY_INVENTORY,
                deviceId);
    }

    @Override
    public AssetFinancialSummary getFinancialSummary(final Integer deviceId) {
        Validate.notNull(deviceId, "The device ID cannot be null");
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        List<AssetFinancialSummary> assetFinancialSummaries =
                _assetManagementActionsImplementor.getAssetInformation(AssetSummaryType.FINANCIAL_INVENTORY,
                        deviceId);
        AssetFinancialSummary summary = null;
        // Only the first record is kept: three records return the first, and an empty list returns
        // a newly built empty summary, so a non-null list never yields null.
        if (assetFinancialSummaries.size() >= 1) {
            summary = assetFinancialSummaries.get(0);
        } else {
            // Default-constructed summary stands in for a device with no financial record.
            summary = new AssetFinancialSummary();
        }
        return summary;
    }

    @Override
    public AssetPageSummary getAssetPageSummary(final Integer deviceId) {
        Validate.notNull(deviceId, "The device ID cannot be null");
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        List<AssetPageSummary> assetPageSummaries =
                _assetManagementActionsImplementor.getAssetInformation(AssetSummaryType.ASSET_PAGE_INVENTORY,
                        deviceId);
        AssetPageSummary summary = null;
        // Same first-or-empty rule as the financial summary: one or more records return the first,
        // none returns a new empty AssetPageSummary.
        if (assetPageSummaries.size() >= 1) {
            summary = assetPageSummaries.get(0);
        } else {
            summary = new AssetPageSummary();
        }
        return summary;

    }

    @Override
    public Map<String, Object> getPendingActions(final long definitionId, final long dynamicItemId) {
        List<AssetMgmtPendingAdvancedAction> pendingAdvancedActions =
                _assetMgmtPendingAdvancedActionDao.findAdvancedActionByDefinitionIdAndDynamicItemId(definitionId,
                        dynamicItemId);
        // Asset IDs are turned into strings in the order the DAO returns them.
        List<String> devicedIds = new ArrayList<String>();
        for (AssetMgmtPendingAdvancedAction pendingAdvancedAction : pendingAdvancedActions) {
            devicedIds.add(pendingAdvancedAction.getAssetId().toString());
        }
        Map<String, Object> record = new HashMap<String, Object>();
        // An empty result leaves both keys absent, so callers get an empty map rather than a null
        // ID and an empty list.
        if (pendingAdvancedActions.size() > 0) {
            // The action ID is read from the first row only; for rows with asset IDs 5 and 9 and
            // action 12 the map is advancedActionId "12" and deviceIds ["5", "9"].
            String advancedActionId = pendingAdvancedActions.get(0).getAdvancedActionId().toString();
            record.put(ADVANCED_ACTION_ID, advancedActionId);
            record.put(DEVICE_IDS, devicedIds);
        }
        return record;
    }

    /**
     * Stores one pending record, then writes one pending-deployment audit entry for each device
     * ID, every entry naming the stored record's advanced action ID.
     */
    public void savePendingActions(final AssetMgmtPendingAdvancedAction assetMgmtPendingAdvancedAction,
            final AggregateDynamicItem item,
            final List<Integer> deviceIds) {
        _assetMgmtPendingAdvancedActionDao.add(assetMgmtPendingAdvancedAction);

        // The record is added before any audit entry is written, so audits are only written for a
        // record that was passed to the DAO.
        for (Integer deviceId : deviceIds) {
            _assetMgmtHelper.auditPendingAdvancedActionDeployment(assetMgmtPendingAdvancedAction.getAdvancedActionId(), item, deviceId);
        }

    }

    @Override
    public void savePendingActions(final Long advancedActionId, final AggregateDynamicItem dynamicItem,
            final List<Integer> deviceIds) {
        // Builds one record per device from the dynamic item's ID and definition ID, the same pair
        // that getPendingActions later looks up; an empty device list stores nothing.
        for (Integer deviceId : deviceIds) {
            AssetMgmtPendingAdvancedAction assetMgmtPendingAdvancedAction = new AssetMgmtPendingAdvancedAction();
            assetMgmtPendingAdvancedAction.setId(advancedActionId);
            assetMgmtPendingAdvancedAction.setDynamicItemId(dynamicItem.getId());
            assetMgmtPendingAdvancedAction.setAdvancedActionId(advancedActionId);
            assetMgmtPendingAdvancedAction.setAssetId(deviceId.longValue());
            assetMgmtPendingAdvancedAction.setDefinitionId(dynamicItem.getDefinitionId());
            // A singleton list makes the overload above write exactly one audit entry for this
            // record's device.
            savePendingActions(assetMgmtPendingAdvancedAction, dynamicItem, Collections.singletonList(deviceId));
        }
    }

    @Override
    public void deletePendingActions(final long dynamicItemId) {
        // Deletes every pending action for the dynamic item, whatever its definition or device.
        _assetMgmtPendingAdvancedActionDao.deleteAdvancedActionByDynamicItemId(dynamicItemId);

    }

    @Override
    public void purgeLoggingHistory(final List<Integer> contextIds) {
        // The null check comes before the enabled check, so a null list fails even on a disabled
        // system.
        Validate.notNull(contextIds, "The list of context IDs cannot be null");
        // If Asset Core is not enabled return
        if (!_assetManagementAdministrationService.isAssetCoreEnabledForSystem()) {
            // A disabled system makes the purge a silent no-op rather than an error.
            return;
        }

        _assetManagementInformationImplementor.purgeLoggingHistory(contextIds);
    }

    @Override
    public List<AssetActionHistory> getAdvancedActionDeploymentHistory(final Integer deviceId,
            final String sortAttr, final String sortOrder, final Integer offset,
            final Integer count) {
        // All five arguments must be non-null; sort attribute and order are passed on unchecked
        // beyond that.
        Validate.notNull(deviceId, "The device ID cannot be null");
        Validate.notNull(sortAttr, "The sort attribute cannot be null");
        Validate.notNull(sortOrder, "The sort order cannot be null");
        Validate.notNull(offset, "The offset value cannot be null");
        Validate.notNull(count, "The count value cannot be null");

        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        return _assetManagementActionsImplementor.getAdvancedActionDeploymentHistory(deviceId, sortAttr, sortOrder,
                offset, count);
    }

    @Override
    public List<ExternalAssetField> getAvailableAssetFields() {
        // Lists the fields available from the asset system.
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        return _assetManagementInformationImplementor.getAvailableAssetFields();
    }

    @Override
    public List<ExternalAssetField> getAvailableAssetFieldsValues(final Integer deviceId) {
        // Goes to the linked asset helper with no enabled check and no null check on the device
        // ID.
        return _linkedAssetHelper.getAvailableAssetFieldsValues(deviceId);
    }

    public List<DeviceGroup> getDeviceGroups(Integer groupId){
        // The group ID is not null-checked here and goes to the implementor as given.
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        return _assetManagementInformationImplementor.getDeviceGroups(groupId);
    }

    @Override
    public ImportCMDBDataResult importCMDBData(final ImportCMDBDataViewType importCMDBDataViewType,
            final String[] deviceTypes, final String[] groupIds) {
        // Only the view type is required; device types and group IDs may be null and are passed
        // through.
        Validate.notNull(importCMDBDataViewType, "The import CMDB data view type cannot be null");

        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        return _assetManagementInformationImplementor.importCMDBData(importCMDBDataViewType, deviceTypes, groupIds);
    }

    @Override
    public Boolean isImportCMDBDataFinished(final String fileName) {
        // Reports, by file name, whether an import has finished, as the implementor's Boolean.
        Validate.notNull(fileName, "The import CMDB Data file name cannot be null");

        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        return _assetManagementInformationImplementor.isImportCMDBDataFinished(fileName);
    }

    public void deleteImportCMDBData(final String fileName) {
        // Removes an import's data by file name once the name and enabled check pass.
        Validate.notNull(fileName, "The import CMDB Data file name cannot be null");

        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        _assetManagementInformationImplementor.deleteImportCMDBData(fileName);
    }

    /**************************************************
     * Asset Management advanced action services
     **************************************************/

    public GetAssetManagementConsoleResponse getAssetManagementConsole(final AssetManagementAction command,
            final Integer deviceId,
            final AggregateDynamicItem dynamicItem,
            final String operatingSystem) {

        // Runs a named command on one device: the command and device ID must be non-null, the
        // request context ID comes from the dynamic item, and the outcome is audited against that
        // item.
        Validate.notNull(command, "The command action cannot be null");
        Validate.notNull(deviceId, "The device ID cannot be null");

        _assetMgmtHelper.validateAssetCoreEnabledForSystem();

        try {
            // The context ID is taken before the command runs so the implementor can tie the
            // command to the dynamic item.
            String requestContextId = _assetMgmtHelper.getRequestContextId(dynamicItem);

            GetAssetManagementConsoleResponse commandResponse =
                    _assetManagementActionsImplementor.getAssetManagementConsole(command, deviceId, requestContextId,
                            operatingSystem, useExecutableBcmConsole());

            // The success entry is written only after a response arrives; only
            // AssetManagementException leads to a failure entry, other exceptions propagate with
            // no audit.
            _assetMgmtHelper.auditSuccessfulActionExecution(command, dynamicItem, deviceId.intValue());
            return commandResponse;

        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(dynamicItem);
            throw ex;
        }
    }

    @Override
    public boolean runAudit(final Integer objectId, final AggregateDynamicItem dynamicItem,
            final String requestContext) {
        // The object ID must be non-null; the request context string goes to the implementor as
        // given and the dynamic item is used only for auditing.
        Validate.notNull(objectId, "The object ID cannot be null");

        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        boolean hasExecutedAuditCommand = false;
        try {
            hasExecutedAuditCommand = _assetManagementActionsImplementor.runAudit(objectId, requestContext);
            // The RUNAUDIT success entry is written whatever boolean the implementor returns.
            _assetMgmtHelper.auditSuccessfulActionExecution(AssetManagementAction.RUNAUDIT, dynamicItem,
                    objectId.intValue());
            return hasExecutedAuditCommand;

        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(dynamicItem);
            throw ex;
        }
    }

    @Override
    public void deployAdvancedAction(final Integer advancedActionId, final List<Integer> deviceIds,
            final AggregateDynamicItem requestContext) {
        // Both the action ID and the device list must be non-null; the list may be empty.
        Validate.notNull(advancedActionId, "The advance action ID cannot be null");
        Validate.notNull(deviceIds, "The list of device IDs cannot be null");
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();

        // A null request context yields an empty context ID, and the null item is still passed to
        // the audit calls.
        String requestContextId = "";
        if (requestContext != null) {
            requestContextId = _assetMgmtHelper.getRequestContextId(requestContext);
        }
        try {
            // One deploy call covers all devices; the per-device audit loop runs only after it
            // returns.
            _assetManagementActionsImplementor.deployAdvancedAction(advancedActionId, deviceIds, requestContextId);

            for (Integer deviceId : deviceIds) {
                // Each device gets its own deployment audit entry, so a list of three IDs writes
                // three entries.
                _assetMgmtHelper.auditAdvancedActionDeployment(advancedActionId, requestContext, deviceId);
            }
        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(requestContext);
            throw ex;
        }
    }

    public WindowsServiceResponse getWindowsServices(final WindowsServiceRequest windowsServiceRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();

        WindowsServiceResponse response = null;
        try {
            response = _assetManagementActionsImplementor.getWindowsServices(windowsServiceRequest);
            // Audited as SERVICES; the request itself carries what the helper records.
            _assetMgmtHelper.auditSuccessfulActionExecution(AssetManagementAction.SERVICES, windowsServiceRequest);
        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(windowsServiceRequest);
            throw ex;
        }
        return response;
    }

    public void manageWindowsService(final ManageWindowsServiceRequest manageWindowsServiceRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();

        try {
            _assetManagementActionsImplementor.manageWindowsService(manageWindowsServiceRequest);
            // The audit action is found from the operation type's value, so each kind of service
            // operation is recorded under its own action.
            String operationTypeId = manageWindowsServiceRequest.getWindowsServiceOperationType().getValue();
            AssetManagementAction assetManagementAction = AssetManagementAction.getCommand(operationTypeId);

            _assetMgmtHelper.auditSuccessfulActionExecution(assetManagementAction, manageWindowsServiceRequest);
        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(manageWindowsServiceRequest);
            throw ex;
        }
    }

    public ProcessResponse getProcesses(final ProcessRequest processRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();

        ProcessResponse response = null;
        try {
            response = _assetManagementActionsImplementor.getProcesses(processRequest);
            // Audited as PROCESSES once the list is returned.
            _assetMgmtHelper.auditSuccessfulActionExecution(AssetManagementAction.PROCESSES, processRequest);
        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(processRequest);
            throw ex;
        }
        return response;
    }

    public void runProcess(final RunProcessRequest runProcessRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();

        try {
            _assetManagementActionsImplementor.runProcess(runProcessRequest);
            // The binary path is recorded along with the request so the audit shows what was run.
            _assetMgmtHelper.auditSuccessfulRunProcessActionExecution(runProcessRequest.getBinaryPath(),
                    runProcessRequest);
        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(runProcessRequest);
            throw ex;
        }
    }

    public void terminateProcess(final TerminateProcessRequest terminateProcessRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();

        try {
            _assetManagementActionsImplementor.terminateProcess(terminateProcessRequest);

            // One terminate call covers the whole map; each entry, keyed by process ID with the
            // process as its value, then gets its own success audit entry.
            for (String processId : terminateProcessRequest.getProcesses().keySet()) {
                final String process = terminateProcessRequest.getProcesses().get(processId);
                _assetMgmtHelper.auditSuccessfulTerminateProcessActionExecution(process, processId,
                        terminateProcessRequest);
            }
        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(terminateProcessRequest);
            throw ex;
        }
    }

    public boolean pingDevice(final PingDeviceRequest pingDeviceRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        // The enabled check runs before the null check, so on a disabled system a null request
        // meets the enabled check first.
        Validate.notNull(pingDeviceRequest, "The ping device request object cannot be null");
        boolean hasExecutedPingcommand = false;
        try {
            hasExecutedPingcommand = _assetManagementActionsImplementor.pingDevice(pingDeviceRequest);
            _assetMgmtHelper.auditSuccessfulActionExecution(AssetManagementAction.PING, pingDeviceRequest);
            return hasExecutedPingcommand;

        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(pingDeviceRequest);
            throw ex;
        }

    }

    public String shutdownDevice(final ShutdownDeviceRequest shutdownDeviceRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        Validate.notNull(shutdownDeviceRequest, "The shutdown device request object cannot be null");
        String commandResponse = "";
        try {
            commandResponse = _assetManagementActionsImplementor.shutdownDevice(shutdownDeviceRequest);
            // The reboot flag picks the audit action: true records REBOOT, false records SHUTDOWN;
            // the command text is returned either way.
            if (shutdownDeviceRequest.getWithReboot()) {
                _assetMgmtHelper.auditSuccessfulActionExecution(AssetManagementAction.REBOOT, shutdownDeviceRequest);
            } else {
                _assetMgmtHelper.auditSuccessfulActionExecution(AssetManagementAction.SHUTDOWN, shutdownDeviceRequest);
            }

            return commandResponse;

        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(shutdownDeviceRequest);
            throw ex;
        }

    }

    public String wakeupDevice(final WakeupDeviceRequest wakeupDeviceRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        Validate.notNull(wakeupDeviceRequest, "The wake up device request object cannot be null");
        String commandResponse = "";
        try {
            commandResponse = _assetManagementActionsImplementor.wakeupDevice(wakeupDeviceRequest);
            // Audited as WAKEUP; the implementor's response text is returned unchanged.
            _assetMgmtHelper.auditSuccessfulActionExecution(AssetManagementAction.WAKEUP, wakeupDeviceRequest);

            return commandResponse;

        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(wakeupDeviceRequest);
            throw ex;
        }
    }

    public List<WindowsEventCategory> getWindowsEventCategories(final WindowsEventCategoryRequest windowsEventCategoryRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        Validate.notNull(windowsEventCategoryRequest, "The Windows event category request object cannot be null");
        try {
            List<WindowsEventCategory> windowsEventCategories =
                    _assetManagementActionsImplementor.getWindowsEventCategories(windowsEventCategoryRequest);

            // Audited as EVENTS once the categories are returned.
            _assetMgmtHelper.auditSuccessfulActionExecution(AssetManagementAction.EVENTS, windowsEventCategoryRequest);
            return windowsEventCategories;

        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(windowsEventCategoryRequest);
            throw ex;
        }

    }

    public WindowsEventResponse getWindowsEvents(final WindowsEventRequest windowsEventRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        Validate.notNull(windowsEventRequest, "The Windows event request object cannot be null");
        // Event retrieval writes no audit entry on success or failure.
        return _assetManagementActionsImplementor.getWindowsEvents(windowsEventRequest);
    }

    public void auditGetWindowsRegistryCommand(final AggregateDynamicItem item, final int deviceId) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        // Writes the REGISTRY success entry on its own; the key and value reads below audit only
        // failures, so a success entry for registry browsing comes only from this method.
        _assetMgmtHelper.auditSuccessfulActionExecution(AssetManagementAction.REGISTRY, item, deviceId);
    }

    public List<String> getWindowsRegistryKeys(final WindowsRegistryRequest windowsRegistryRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        Validate.notNull(windowsRegistryRequest, "The Windows registry request object cannot be null");
        try {
            // Failures are audited here but success is not; see auditGetWindowsRegistryCommand.
            return _assetManagementActionsImplementor.getWindowsRegistryKeys(windowsRegistryRequest);
        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(windowsRegistryRequest);
            throw ex;
        }
    }

    public List<WindowsRegistryValue> getWindowsRegistryValues(final WindowsRegistryRequest windowsRegistryRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        Validate.notNull(windowsRegistryRequest, "The Windows registry request object cannot be null");
        try {
            // Same failure-only audit rule as the key listing above.
            return _assetManagementActionsImplementor.getWindowsRegistryValues(windowsRegistryRequest);
        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(windowsRegistryRequest);
            throw ex;
        }
    }

    public void manageWindowsRegistry(final WindowsRegistryRequest windowsRegistryRequest) {
        _assetMgmtHelper.validateAssetCoreEnabledForSystem();
        Validate.notNull(windowsRegistryRequest, "The Windows registry request object cannot be null");

        try {
            _assetManagementActionsImplementor.manageWindowsRegistry(windowsRegistryRequest);
            String operationName = windowsRegistryRequest.getOperationName();
            // The audit action is found from the request's operation name, so each registry change
            // is recorded under the matching action.
            AssetManagementAction assetManagementAction = AssetManagementAction.getCommand(operationName);
            _assetMgmtHelper.auditSuccessfulActionExecution(assetManagementAction, windowsRegistryRequest);
        } catch (AssetManagementException ex) {
            _assetMgmtHelper.auditFailureActionExecution(windowsRegistryRequest);
            throw ex;
        }
    }

    @Override
    public void saveAssetCoreActionHistoryInAuditTrail(final List<AssetCoreLogginHistory> history) {

        // Each history record's request context is resolved back to its dynamic item, then its
        // context name, device name and status are audited there; an empty list writes nothing and
        // no enabled check is made.
        for (AssetCoreLogginHistory record : history) {
            AggregateDynamicItem item = _assetMgmtHelper.getDynamicItemFromContextId(record.getRequestContext());
            _assetMgmtHelper.auditActionHistory(record.getContextName(), record.getDeviceName(), record.getStatus(),
                    item);
        }
    }

    private boolean useExecutableBcmConsole() {
        // Shared by both console methods so they read the same helper flag.
        return _assetMgmtHelper.useExecutableBcmConsole();
    }

}
