/*
 * Declares the calls to the asset management server that are not tied to one device. These are
 * asset search, error text lookup, connection and credential checks, logging history and its
 * purge, the advanced action folders, asset types and fields, CMDB data import, and device groups.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ImportCMDBDataViewType;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionFolder;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AdvancedActionScope;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetCoreLogginHistory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.DeviceGroup;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ErrorTranslation;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ExternalAssetField;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ImportCMDBDataResult;
import com.lorlarix.footprints.core.domain.business.assetmgmt.SearchAssetSummaryResult;

import java.util.List;
import java.util.Map;

/**
 * Reads information from the asset management server.
 */
public interface AssetManagementInformationImplementor {

    SearchAssetSummaryResult searchAssets(String name, int offset, int count);

    ErrorTranslation getErrorTranslation(String errorCode);

    /**
     * This method and the six-argument validateCredentials take the server address, port and
     * integration account as arguments, so they can test settings passed in by the caller. The
     * two-argument overload takes none of these.
     */
    boolean isConnectivityEnabled(String serverAddress, String serverPort, String integrationUsername, String integrationPassword);

    boolean validateCredentials(String agentUsername, String agentPassword);

    boolean validateCredentials(String agentUsername, String agentPassword, String serverAddress, String serverPort, String integrationUsername, String integrationPassword);

    /**
     * Count comes before offset here, the reverse of searchAssets, which takes offset and then
     * count.
     */
    List<AssetCoreLogginHistory> getLogginHistory(Integer count, Integer offset);

    AdvancedActionFolder getAdvancedActionsHierarchy(Integer groupId, AdvancedActionScope requiredType);

    Map<String, String> getAssetTypes();

    void purgeLoggingHistory(List<Integer> contextIds);

    List<ExternalAssetField> getAvailableAssetFields();

    ImportCMDBDataResult importCMDBData(ImportCMDBDataViewType importCMDBDataViewType, String[] deviceTypes, String[] groupIds);

    /**
     * Returns a boxed Boolean, so the type allows null. Unboxing a null into a boolean would throw
     * a NullPointerException.
     */
    Boolean isImportCMDBDataFinished(String fileName);

    void deleteImportCMDBData(String fileName);

    List<DeviceGroup> getDeviceGroups(Integer groupId);
}
