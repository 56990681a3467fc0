/*
 * Exposes asset-management operations to the rule layer through the AssetManagementServiceWrapper
 * interface, handing nearly every call unchanged to AssetManagementService. Two calls go
 * elsewhere: the active definition version comes from ContainerDefinitionService, and linked
 * assets come from AssetManagementRelationsService under a fixed dependency filter. After Spring
 * injects the three qualified ExternalServiceHolder beans, the post-construct step registers this
 * same instance in each one, so code that reaches the wrapper through those holders depends on
 * that step having run. The class keeps no state of its own beyond its injected collaborators.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionFolder;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionScope;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetActionHistory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetCoreLogginHistory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetHardwareSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSecuritySummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSoftwareSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ExternalAssetField;
import com.lorlarix.footprints.core.domain.business.assetmgmt.SearchAssetSummaryResult;
import com.lorlarix.footprints.core.rule.operation.action.AssetManagementServiceWrapper;
import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Wrapper providing access to the AssetCore functionalities by delegating to the asset management services.
 */
@Component
public class DefaultAssetManagementServiceWrapper implements AssetManagementServiceWrapper {
    @Autowired
    private AssetManagementService _assetManagementService;
    @Autowired
    private AssetManagementRelationsService _assetManagementRelationsService;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    /**
     * Resolved by the qualifier string rather than the field type, because all three holders share
     * the same generic type; each qualifier must match a defined bean name.
     */
    @Autowired
    @Qualifier("queuePendingAdvancedAction")
    private ExternalServiceHolder<AssetManagementServiceWrapper> _queuePendingAdvancedAction;

    @Autowired
    @Qualifier("executePendingAdvancedAction")
    private ExternalServiceHolder<AssetManagementServiceWrapper> _executePendingAdvancedAction;

    /**
     * The qualifier string "hasPendingAdvanceActions" differs from the field name, and injection
     * follows the string, so any rename must keep it equal to the bean definition.
     */
    @Autowired
    @Qualifier("hasPendingAdvanceActions")
    private ExternalServiceHolder<AssetManagementServiceWrapper> _hasPendingAdvancedActions;

    /**
     * Runs once after field injection, which guarantees the three holders are present before
     * setService is called on them.
     */
    @PostConstruct
    public void initialize() {
        // Passes this wrapper, not the underlying service, so callers using the holders go through
        // the same delegation as direct callers.
        _queuePendingAdvancedAction.setService(this);
        _executePendingAdvancedAction.setService(this);
        _hasPendingAdvancedActions.setService(this);
    }

    /**
     * Paged variant: offset and count pass through untouched, so their range and meaning are
     * whatever AssetManagementService applies.
     */
    public SearchAssetSummaryResult searchAssets(String name, int offset, int count) {
        return _assetManagementService.searchAssets(name, offset, count);
    }

    /**
     * Unpaged overload of the name search, for callers that want the service's default result
     * size.
     */
    public SearchAssetSummaryResult searchAssets(String name) {
        return _assetManagementService.searchAssets(name);

    }

    /**
     * Server address, port and integration account are supplied explicitly here instead of coming
     * from stored settings.
     */
    public boolean isConnectivityEnabled(String serverAddress, String serverPort, String integrationUsername,
            String integrationPassword) {
        return _assetManagementService.isConnectivityEnabled(serverAddress, serverPort, integrationUsername,
                integrationPassword);
    }

    public boolean validateCredentials(String agentUsername, String agentPassword, String serverAddress, String serverPort,
            String integrationUsername, String integrationPassword) {
        return _assetManagementService.validateCredentials(agentUsername, agentPassword, serverAddress, serverPort,
                integrationUsername, integrationPassword);

    }

    /**
     * Shorter overload that leaves server and integration details to the service, checking only
     * the agent login pair.
     */
    public boolean validateCredentials(String agentUsername, String agentPassword) {
        return _assetManagementService.validateCredentials(agentUsername, agentPassword);

    }

    /**
     * The group id narrows the lookup; the overload below omits it and asks only by scope.
     */
    public AdvancedActionFolder getAdvancedActions(Integer groupId, AdvancedActionScope requiredType) {
        return _assetManagementService.getAdvancedActions(groupId, requiredType);
    }

    public AdvancedActionFolder getAdvancedActions(AdvancedActionScope requiredType) {
        return _assetManagementService.getAdvancedActions(requiredType);
    }

    public List<AssetCoreLogginHistory> getLogginHistory(Integer count, Integer offset) {
        return _assetManagementService.getLogginHistory(count, offset);
    }

    public List<AssetCoreLogginHistory> getLogginHistory() {
        return _assetManagementService.getLogginHistory();
    }

    public Map<String, String> getAssetTypes() {
        return _assetManagementService.getAssetTypes();
    }

    public List<AssetHardwareSummary> getHardwareSummary(Integer deviceId) {
        return _assetManagementService.getHardwareSummary(deviceId);
    }

    public List<AssetSoftwareSummary> getSoftwareSummary(Integer deviceId) {
        return _assetManagementService.getSoftwareSummary(deviceId);
    }

    public List<AssetSecuritySummary> getSecuritySummary(Integer deviceId) {
        return _assetManagementService.getSecuritySummary(deviceId);
    }

    /**
     * The boolean is the service's own result for the audit request, returned as is.
     */
    public boolean runAudit(Integer objectId, AggregateDynamicItem dynamicItem, String requestContext) {
        return _assetManagementService.runAudit(objectId, dynamicItem, requestContext);
    }

    public void purgeLoggingHistory(List<Integer> contextIds) {
        _assetManagementService.purgeLoggingHistory(contextIds);
    }

    /**
     * The aggregate item is passed as the request context for the deployment, alongside the list
     * of target device ids.
     */
    public void deployAdvancedAction(Integer advancedActionId, List<Integer> deviceIds, AggregateDynamicItem requestContext) {
        _assetManagementService.deployAdvancedAction(advancedActionId, deviceIds, requestContext);
    }

    /**
     * Takes a primitive long, so a null item id cannot reach the service through this method.
     */
    public void deletePendingActions(long dynamicItemId) {
        _assetManagementService.deletePendingActions(dynamicItemId);
    }

    public List<AssetActionHistory> getAdvancedActionDeploymentHistory(Integer deviceId, String sortAttr, String sortOrder, Integer offset,
            Integer count) {
        return _assetManagementService.getAdvancedActionDeploymentHistory(deviceId, sortAttr, sortOrder, offset, count);
    }

    public List<ExternalAssetField> getAvailableAssetFields() {
        return _assetManagementService.getAvailableAssetFields();
    }

    public List<ExternalAssetField> getAvailableAssetFieldsValues(Integer deviceId) {
        return _assetManagementService.getAvailableAssetFieldsValues(deviceId);
    }

    /**
     * Both ids are primitives; the map is returned exactly as the service builds it.
     */
    public Map<String, Object> getPendingActions(long definitionId, long dynamicItemId) {
        return _assetManagementService.getPendingActions(definitionId, dynamicItemId);
    }

    /**
     * Always asks for the active version of the definition, never a specific version id, so
     * results change when a new version becomes active.
     */
    public DefinitionVersion getDefinitionVersion(long definitionId) {
        return _containerDefinitionService.findActiveVersionByDefinitionId(definitionId);
    }

    /**
     * The dependency filter is fixed to the one from DynamicItemDependencies.NO; callers of this
     * wrapper cannot choose another filter.
     */
    public List<AggregateDynamicItem> getLinkedAssets(long sourceItemDefinitionVersionId, long sourceDynamicItemId) {
        return _assetManagementRelationsService.getLinkedAssets(sourceItemDefinitionVersionId, sourceDynamicItemId, DynamicItemDependencies.NO.getFilter());
    }

    /**
     * Unlike deployAdvancedAction, the item comes before the device ids here; the order is kept
     * exactly as the service method expects.
     */
    public void savePendingActions(Long advancedActionId, AggregateDynamicItem dynamicItem, List<Integer> deviceIds) {
        _assetManagementService.savePendingActions(advancedActionId, dynamicItem, deviceIds);
    }
}
