/*
 * Hands out one command object per Asset Core operation. Each command is a subinterface of
 * AssetCoreCommand with its own execute signature, so callers first get the command from the
 * factory and then call execute on it.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

/**
 * Gives the command of each Asset Core operation for one server version.
 */
public interface AssetCoreCommandFactory {

	VerifyLoginCommand getVerifyLoginCommand();

	AuditAssetCommand getAuditDeviceCommand();

	CheckConnectivityCommand getCheckConnectivityCommand();

	GetAdvancedActionsCommand getGetAdvancedActionsCommand();

	/**
	 * This getter and the next return the same command type, one for a JNLP console and one for an
	 * executable console. The caller picks one by which getter it calls.
	 */
	GetAssetManagementConsoleCommand getJnlpAssetManagementConsoleCommand();

	GetAssetManagementConsoleCommand getExecutableAssetManagementConsoleCommand();

	GetErrorTranslationCommand getGetErrorTranslationCommand();

	/**
	 * The getter name speaks of device types, but it returns a GetAssetTypesCommand.
	 */
	GetAssetTypesCommand getGetDeviceTypesCommand();

	AssetInformationCommand getAssetInformationCommand();

	SearchAssetCommand getSearchDeviceCommand();

	/**
	 * The getter is named getLogginHistoryCommand but returns a GetLoggingHistoryCommand, whose
	 * execute takes count before offset.
	 */
	GetLoggingHistoryCommand getLogginHistoryCommand();

	PurgeLoggingHistoryCommand getPurgeLoggingHistoryCommand();

	DeployAdvancedActionCommand getDeployAdvancedActionCommand();

	GetAdvancedActionDeploymentHistoryCommand getGetAdvancedActionDeploymentHistoryCommand();

	GetAssetAttributesCommand getGetAssetAttributesCommand();

	GetAssetAttributesValuesCommand getGetAssetAttributesValuesCommand();

	OpenSessionCommand getOpenSessionCommand();

	GetWindowsServicesCommand getWindowsServicesCommand();

	ManageWindowsServiceCommand getManageWindowsServiceCommand();

	GetProcessesCommand getProcessesCommand();

	RunProcessCommand getRunProcessCommand();

	TerminateProcessCommand getTerminateProcessCommand();

	PingDeviceCommand getPingDeviceCommand();

	ShutdownDeviceCommand getShutdownDeviceCommand();

	ImportCMDBDataCommand getImportCMDBDataCommand();

	IsImportCMDBDataFinishedCommand getIsImportCMDBDataFinishedCommand();

	DeleteImportCMDBDataCommand getDeleteImportCMDBDataCommand();

	RetrieveDeviceGroupsCommand getRetrieveDeviceGroupsCommand();

	WakeupDeviceCommand getWakeupDeviceCommand();

	GetWindowsEventCategoriesCommand getWindowsEventCategoriesCommand();

	GetWindowsEventsCommand getWindowsEventsCommand();

	GetWindowsRegistryKeysCommand getWindowsRegistryKeysCommand();

	GetWindowsRegistryValuesCommand getWindowsRegistryValuesCommand();

	ManageWindowsRegistryCommand getManageWindowsRegistryCommand();
}
