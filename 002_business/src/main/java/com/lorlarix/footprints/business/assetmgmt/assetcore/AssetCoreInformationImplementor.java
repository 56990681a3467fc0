/*
 * Serves asset-management information requests by forwarding each one to a command object obtained
 * from the factory that the inherited getFactory() supplies. Every method that takes required
 * arguments first checks them with Validate.notNull, which throws NullPointerException before any
 * command is fetched. It then returns the command's execute result unchanged. The class declares
 * no fields of its own, so any state the commands share lives behind the factory.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementInformationImplementor;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.CheckConnectivityCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.DeleteImportCMDBDataCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetAdvancedActionsCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetAssetAttributesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetAssetTypesCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetErrorTranslationCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetLoggingHistoryCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ImportCMDBDataCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ImportCMDBDataViewType;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.IsImportCMDBDataFinishedCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.PurgeLoggingHistoryCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.RetrieveDeviceGroupsCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.SearchAssetCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.VerifyLoginCommand;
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

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Service;

/**
 * Registered under the interface's simple name rather than the class name, so injection by that
 * bean name resolves to this implementation.
 */
@Service("AssetManagementInformationImplementor")
public class AssetCoreInformationImplementor extends AssetCoreImplementor implements AssetManagementInformationImplementor {

    @Override
    public SearchAssetSummaryResult searchAssets(String name, int offset, int count) {
        Validate.notNull(name);

        SearchAssetCommand command = getFactory().getSearchDeviceCommand();
        return command.execute(name, offset, count);
    }

    @Override
    public ErrorTranslation getErrorTranslation(String errorCode) {
        Validate.notNull(errorCode);

        GetErrorTranslationCommand command = getFactory().getGetErrorTranslationCommand();
        return command.execute(errorCode);
    }

    @Override
    public boolean isConnectivityEnabled(String serverAddress, String serverPort, String integrationUsername,
            String integrationPassword) {
        Validate.notNull(serverAddress);
        Validate.notNull(serverPort);
        Validate.notNull(integrationUsername);
        Validate.notNull(integrationPassword);

        CheckConnectivityCommand command = getFactory().getCheckConnectivityCommand();
        return command.execute(serverAddress, serverPort, integrationUsername, integrationPassword);
    }

    @Override
    public boolean validateCredentials(String agentUsername, String agentPassword) {
        Validate.notNull(agentUsername);
        Validate.notNull(agentPassword);

        VerifyLoginCommand command = getFactory().getVerifyLoginCommand();
        return command.execute(agentUsername, agentPassword);
    }

    @Override
    public boolean validateCredentials(String agentUsername, String agentPassword, String serverAddress, String serverPort,
            String integrationUsername, String integrationPassword) {
        Validate.notNull(agentUsername);
        Validate.notNull(agentPassword);
        Validate.notNull(serverAddress);
        Validate.notNull(serverPort);
        Validate.notNull(integrationUsername);
        Validate.notNull(integrationPassword);

        VerifyLoginCommand command = getFactory().getVerifyLoginCommand();
        return command.execute(agentUsername, agentPassword, serverAddress, serverPort, integrationUsername, integrationPassword);
    }

    @Override
    public List<AssetCoreLogginHistory> getLogginHistory(Integer count, Integer offset) {
        Validate.notNull(count);
        Validate.notNull(offset);

        GetLoggingHistoryCommand executeCommand = getFactory().getLogginHistoryCommand();
        return executeCommand.execute(count, offset);
    }

    @Override
    public AdvancedActionFolder getAdvancedActionsHierarchy(Integer groupId, AdvancedActionScope requiredType) {
        Validate.notNull(groupId);

        GetAdvancedActionsCommand command = getFactory().getGetAdvancedActionsCommand();
        return command.execute(groupId, requiredType);
    }

    @Override
    public Map<String, String> getAssetTypes() {
        GetAssetTypesCommand executeCommand = getFactory().getGetDeviceTypesCommand();
        return executeCommand.execute();
    }

    @Override
    public void purgeLoggingHistory(List<Integer> contextIds) {
        Validate.notNull(contextIds);

        PurgeLoggingHistoryCommand purgeLoggingHistory = getFactory().getPurgeLoggingHistoryCommand();
        purgeLoggingHistory.execute(contextIds);
    }

    @Override
    public List<ExternalAssetField> getAvailableAssetFields() {
        GetAssetAttributesCommand assetAttributesCommand = getFactory().getGetAssetAttributesCommand();
        return assetAttributesCommand.execute();
    }

    @Override
    public ImportCMDBDataResult importCMDBData(ImportCMDBDataViewType importCMDBDataViewType, String[] deviceTypes, String[] groupIds) {
        Validate.notNull(importCMDBDataViewType);

        ImportCMDBDataCommand importCMDBDataCommand = getFactory().getImportCMDBDataCommand();
        return importCMDBDataCommand.execute(importCMDBDataViewType, deviceTypes, groupIds);
    }

    @Override
    public Boolean isImportCMDBDataFinished(String fileName) {
        Validate.notNull(fileName);

        IsImportCMDBDataFinishedCommand isImportCMDBDataFinishedCommand = getFactory().getIsImportCMDBDataFinishedCommand();
        return isImportCMDBDataFinishedCommand.execute(fileName);
    }

    @Override
    public void deleteImportCMDBData(String fileName) {
        Validate.notNull(fileName);

        DeleteImportCMDBDataCommand deleteImportCMDBDataCommand = getFactory().getDeleteImportCMDBDataCommand();
        deleteImportCMDBDataCommand.execute(fileName);
    }

    @Override
    public List<DeviceGroup> getDeviceGroups(Integer groupId) {
        RetrieveDeviceGroupsCommand retrieveDeviceGroupsCommand = getFactory().getRetrieveDeviceGroupsCommand();
        return retrieveDeviceGroupsCommand.execute(groupId);
    }

}
