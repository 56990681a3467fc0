/*
 * Declares the asset management operations offered to the rest of the application. They cover
 * search, credential checks, advanced actions, logging history, inventory summaries, pending
 * actions stored against a ticket item, CMDB import, and recording history in the audit trail.
 * Several methods come as a full and a short overload, and the short one takes fewer arguments, as
 * with searchAssets, getAdvancedActions and getLogginHistory. AssetManagementActionsImplementor
 * takes a request context text, while runAudit and deployAdvancedAction here take an
 * AggregateDynamicItem.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ImportCMDBDataViewType;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionFolder;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionScope;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetActionHistory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetCoreLogginHistory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetFinancialSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetHardwareSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetPageSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSecuritySummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSoftwareSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ExternalAssetField;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ImportCMDBDataResult;
import com.lorlarix.footprints.core.domain.business.assetmgmt.SearchAssetSummaryResult;

import java.util.List;
import java.util.Map;

/**
 * Device information and direct actions of the asset management server, with their audit.
 */
public interface AssetManagementService {

    SearchAssetSummaryResult searchAssets(String name, int offset, int count);

    /**
     * Takes no offset or count, unlike the overload above.
     */
    SearchAssetSummaryResult searchAssets(String name);

    boolean isConnectivityEnabled(String serverAddress, String serverPort, String integrationUsername, String integrationPassword);

    boolean validateCredentials(String agentUsername, String agentPassword);

    boolean validateCredentials(String agentUsername, String agentPassword, String serverAddress, String serverPort, String integrationUsername, String integrationPassword);

    AdvancedActionFolder getAdvancedActions(Integer groupId, AdvancedActionScope requiredType);

    AdvancedActionFolder getAdvancedActions(AdvancedActionScope requiredType);

    /**
     * Count comes before offset, as in AssetManagementInformationImplementor and
     * GetLoggingHistoryCommand.
     */
    List<AssetCoreLogginHistory> getLogginHistory(Integer count, Integer offset);

    List<AssetCoreLogginHistory> getLogginHistory();

    Map<String, String> getAssetTypes();

    /**
     * Each of these returns a typed result, whereas
     * AssetManagementActionsImplementor.getAssetInformation returns a raw List chosen by an
     * AssetSummaryType value. The financial and asset page summaries are single objects rather
     * than lists.
     */
    List<AssetHardwareSummary> getHardwareSummary(Integer deviceId);

    List<AssetSoftwareSummary> getSoftwareSummary(Integer deviceId);

    List<AssetSecuritySummary> getSecuritySummary(Integer deviceId);

    AssetFinancialSummary getFinancialSummary(Integer deviceId);

    AssetPageSummary getAssetPageSummary(Integer deviceId);

    /**
     * The pending actions are keyed by a definition id and a dynamic item id and returned as a map
     * from text to object.
     */
    Map<String, Object> getPendingActions(long definitionId, long dynamicItemId);

    /**
     * Takes the advanced action id as a Long, while deployAdvancedAction takes an Integer, so
     * passing one to the other needs a narrowing step.
     */
    void savePendingActions(Long advancedActionId, AggregateDynamicItem dynamicItem, List<Integer> deviceIds);

    /**
     * Takes only the dynamic item id, whereas getPendingActions also needs the definition id.
     */
    void deletePendingActions(long dynamicItemId);

    void purgeLoggingHistory(List<Integer> contextIds);

    List<AssetActionHistory> getAdvancedActionDeploymentHistory(Integer deviceId, String sortAttr, String sortOrder, Integer offset, Integer count);

    List<ExternalAssetField> getAvailableAssetFields();

    List<ExternalAssetField> getAvailableAssetFieldsValues(Integer deviceId);

    ImportCMDBDataResult importCMDBData(ImportCMDBDataViewType importCMDBDataViewType, String[] deviceTypes, String[] groupIds);

    Boolean isImportCMDBDataFinished(String fileName);

    boolean runAudit(Integer objectId, AggregateDynamicItem dynamicItem, String requestContext);

    /**
     * The third parameter is named requestContext but is an AggregateDynamicItem, not the context
     * text that the implementor's deployAdvancedAction takes.
     */
    void deployAdvancedAction(Integer advancedActionId, List<Integer> deviceIds, AggregateDynamicItem requestContext);

    /**
     * Takes entries of the same type that getLogginHistory returns.
     */
    void saveAssetCoreActionHistoryInAuditTrail(List<AssetCoreLogginHistory> history);
}
