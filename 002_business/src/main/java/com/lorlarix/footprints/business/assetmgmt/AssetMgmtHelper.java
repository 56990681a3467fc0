/*
 * Shared helper for asset management code with three jobs. It encodes and decodes a
 * "definitionId-itemId" request context id for dynamic items, checks that Asset Core is enabled,
 * and writes audit-trail business events for asset actions. Each audit method does nothing for a
 * null item; otherwise it builds an AuditMessage from a message key and positional string
 * arguments. After each event it resets the first audit activity record in AuditActivityHolder.
 * Failure events are written through executeInNewTransaction instead of directly.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.audittrail.AuditActivityHolder;
import com.lorlarix.footprints.core.audittrail.AuditTrailService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.TransactionExecutionCallback;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.business.assetmgmt.DirectActionRequest;
import com.lorlarix.footprints.core.translation.Translatable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AssetMgmtHelper implements Translatable {

    @Autowired
    private AssetManagementAdministrationService _assetManagementAdministrationService;

    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private AuditTrailService _auditTrailService;

    /**
     * For example, an item with definition id 12 and id 345 yields "12-345". A null item yields
     * "", not null.
     */
    public String getRequestContextId(final AggregateDynamicItem dynamicItem) {
        if (dynamicItem == null) {
            return "";
        }
        final String definitionId = String.valueOf(dynamicItem.getDefinitionId());
        final String itemId = String.valueOf(dynamicItem.getId());
        return definitionId + '-' + itemId;
    }

    /**
     * Reverses getRequestContextId by splitting on "-". Input that does not split into exactly two
     * parts, such as "12" or "1-2-3", returns null. Non-numeric parts make Long.parseLong throw
     * NumberFormatException.
     */
    public AggregateDynamicItem getDynamicItemFromContextId(final String requestContextId) {
        AggregateDynamicItem dynamicItem = null;
        final String[] dynamicItemId = requestContextId.split("-");
        if (dynamicItemId.length == 2) {
            final String definitionId = dynamicItemId[0];
            final String itemId = dynamicItemId[1];
            // getById takes the item definition version: the active version of the definition
            dynamicItem = _containerDynamicItemService.getById(
                    _containerDefinitionService.findActiveVersionByDefinitionId(Long.parseLong(definitionId)).getId(), Long.parseLong(itemId),
                    DynamicItemDependencies.NO.getFilter());
        }
        return dynamicItem;
    }

    /**
     * Throws AssetManagementException with ERROR_BCM_NOT_ENABLED when Asset Core is off; otherwise
     * returns silently.
     */
    protected void validateAssetCoreEnabledForSystem() {
        if (!_assetManagementAdministrationService.isAssetCoreEnabledForSystem()) {
            throw new AssetManagementException(AssetManagementServiceErrorCode.ERROR_BCM_NOT_ENABLED);
        }
    }

    /**
     * Message arguments are positional: action name, device name, then status.
     */
    protected void auditActionHistory(final String actionName, final String deviceName, final String status, final AggregateDynamicItem item) {
        if (item != null) {
            _auditTrailService.auditBusinessEvent(new AuditMessage("AUDIT_ASSET_ACTION_HISTORY_MESSAGE", new String[]{actionName, deviceName, status}), item);
            resetFirstAuditActivityRecord();
        }
    }

    /**
     * The request context item is the audited item. Arguments are binary path, device id, item id
     * and definition id, in that order.
     */
    protected void auditSuccessfulRunProcessActionExecution(final String binaryPath, final DirectActionRequest actionRequest) {
        AggregateDynamicItem item = actionRequest.getRequestContext();
        if (item != null) {
            _auditTrailService.auditBusinessEvent(new AuditMessage("AUDIT_ASSET_CORE_RUNPROCESS_ACTION_MESSAGE",
                    new String[]{binaryPath, String.valueOf(actionRequest.getDeviceId()), String.valueOf(item.getId()), String.valueOf(item.getDefinitionId())}), item);
            resetFirstAuditActivityRecord();
        }
    }

    /**
     * Arguments are process, process id, device id, item id and definition id, in that order.
     */
    protected void auditSuccessfulTerminateProcessActionExecution(final String process, final String processId, final DirectActionRequest actionRequest) {
        AggregateDynamicItem item = actionRequest.getRequestContext();
        if (item != null) {
            _auditTrailService.auditBusinessEvent(
                    new AuditMessage("AUDIT_ASSET_CORE_TERMINATEPROCESS_ACTION_MESSAGE",
                            new String[]{process, processId, String.valueOf(actionRequest.getDeviceId()), String.valueOf(item.getId()),
                                    String.valueOf(item.getDefinitionId())}), item);
            resetFirstAuditActivityRecord();
        }
    }

    /**
     * Delegates using the request's context item and device id, so actionRequest must not be null.
     */
    protected void auditSuccessfulActionExecution(final AssetManagementAction assetAction, final DirectActionRequest actionRequest) {
        auditSuccessfulActionExecution(assetAction, actionRequest.getRequestContext(), actionRequest.getDeviceId());
    }

    protected void auditSuccessfulActionExecution(final AssetManagementAction assetAction, final AggregateDynamicItem item, final int deviceId) {
        if (item != null) {
            // The message key comes from the action's translatable key, so each action logs under
            // its own key with device id, item id and definition id as arguments.
            String messageKey = assetAction.getTranslatableKey();
            _auditTrailService.auditBusinessEvent(
                    new AuditMessage(messageKey, new String[]{String.valueOf(deviceId), String.valueOf(item.getId()), String.valueOf(item.getDefinitionId())}), item);
            resetFirstAuditActivityRecord();
        }
    }

    /**
     * Takes a long action id, unlike auditAdvancedActionDeployment, which takes an int. Both go
     * through String.valueOf.
     */
    protected void auditPendingAdvancedActionDeployment(final long advancedActionId, final AggregateDynamicItem item, final int deviceId) {
        if (item != null) {
            _auditTrailService.auditBusinessEvent(
                    new AuditMessage("AUDIT_ASSET_PENDING_ADVANCED_ACTION_MESSAGE",
                            new String[]{String.valueOf(advancedActionId), String.valueOf(deviceId), String.valueOf(item.getId()), String.valueOf(item.getDefinitionId())}),
                    item);
            resetFirstAuditActivityRecord();
        }
    }

    protected void auditAdvancedActionDeployment(final int advancedActionId, final AggregateDynamicItem item, final int deviceId) {
        if (item != null) {
            _auditTrailService.auditBusinessEvent(
                    new AuditMessage("AUDIT_ASSET_DEPLOY_ADVANCED_ACTION_MESSAGE",
                            new String[]{String.valueOf(advancedActionId), String.valueOf(deviceId), String.valueOf(item.getId()), String.valueOf(item.getDefinitionId())}),
                    item);
            resetFirstAuditActivityRecord();
        }
    }

    protected void auditFailureActionExecution(final DirectActionRequest actionRequest) {
        auditFailureActionExecution(actionRequest.getRequestContext());
    }

    protected void auditFailureActionExecution(final AggregateDynamicItem item) {
        if (item != null) {
            // The event is written inside a callback passed to executeInNewTransaction rather than
            // directly in the caller's flow. The callback has no result and returns null.
            TransactionCallbackUtils.executeInNewTransaction(new TransactionExecutionCallback<Object>() {
                @Override
                public Object execute() {
                    _auditTrailService.auditBusinessEvent(new AuditMessage("AUDIT_ASSET_FAILURE_ACTION_MESSAGE",
                            new String[]{}), item);
                    resetFirstAuditActivityRecord();
                    return null;
                }
            });
        }
    }

    /**
     * Called after every audited event so that the next event starts without a stored first
     * activity record.
     */
    private void resetFirstAuditActivityRecord() {
        AuditActivityHolder.resetFirstAuditActivityRecord();
    }

    /**
     * Reads the flag from the server configuration on each call; nothing is cached.
     */
    protected boolean useExecutableBcmConsole() {
        return _assetManagementAdministrationService.getAssetCoreServerConfiguration().useExecutableBcmConsole();
    }

}
