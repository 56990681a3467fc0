/*
 * Declares the asset-management operations that rule actions call. They cover searching assets,
 * checking connectivity and credentials, reading advanced actions, logging history and hardware,
 * software and security summaries, running audits, and deploying, saving, reading and deleting
 * pending actions for an item. The nested AssetManagementAction enum turns a text command into a
 * constant, and falls back to FULL for anything it does not recognise. The nested
 * AssetManagementException carries an ErrorCode, with optional parameters and cause, through
 * ApplicationException.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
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
import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

/**
 * Service wrapper for asset management actions
 */
public interface AssetManagementServiceWrapper {

    /**
     * Each constant carries a command string. getValue returns it and getCommand matches against
     * it, so a constant's string and its name are separate: CONFIGSUMMARY's string is
     * "ConfigSummary".
     */
    enum AssetManagementAction {
        FULL("Full"),
        CONFIGSUMMARY("ConfigSummary"),
        EVENTS("Events"),
        FILESYSTEM("FileSystem"),
        FILETRANSFER("FileTransfer"),
        PING("Ping"),
        PROCESSES("Processes"),
        REBOOT("Reboot"),
        REGISTRY("Registry"),
        REMOTECONTROL("RemoteControl"),
        SERVICES("Services"),
        SHUTDOWN("Shutdown"),
        WAKEUP("WakeUp");

        /**
         * This field is not final. setValue rewrites it on the shared enum constant, which changes
         * what getValue and getCommand see everywhere in the JVM.
         */
        private String _command;

        public String getValue() {
            return _command;
        }

        /**
         * This setter is package-private, so only code in this package can change a constant's
         * command string. getCommand compares against the current string, so a changed string
         * changes which input matches.
         */
        void setValue(String value) {
            _command = value;
        }

        private AssetManagementAction(String value) {
            // Validate.notNull throws NullPointerException if a constant is declared with a null
            // command string.
            Validate.notNull(value);
            _command = value;
        }

        /**
         * Trims the input and compares it case-sensitively to each constant's string in
         * declaration order. Null, or any text that matches none, gives FULL. For example, " Ping
         * " gives PING, while "ping" and "Restart" both give FULL.
         */
        public static AssetManagementAction getCommand(String value) {
            if (value == null) return AssetManagementAction.FULL;

            if (value.trim().equals(AssetManagementAction.FULL.getValue())) {
                return AssetManagementAction.FULL;
            } else if (value.trim().equals(AssetManagementAction.CONFIGSUMMARY.getValue())) {
                return AssetManagementAction.CONFIGSUMMARY;
            } else if (value.trim().equals(AssetManagementAction.EVENTS.getValue())) {
                return AssetManagementAction.EVENTS;
            } else if (value.trim().equals(AssetManagementAction.FILESYSTEM.getValue())) {
                return AssetManagementAction.FILESYSTEM;
            } else if (value.trim().equals(AssetManagementAction.FILETRANSFER.getValue())) {
                return AssetManagementAction.FILETRANSFER;
            } else if (value.trim().equals(AssetManagementAction.PING.getValue())) {
                return AssetManagementAction.PING;
            } else if (value.trim().equals(AssetManagementAction.PROCESSES.getValue())) {
                return AssetManagementAction.PROCESSES;
            } else if (value.trim().equals(AssetManagementAction.REBOOT.getValue())) {
                return AssetManagementAction.REBOOT;
            } else if (value.trim().equals(AssetManagementAction.REGISTRY.getValue())) {
                return AssetManagementAction.REGISTRY;
            } else if (value.trim().equals(AssetManagementAction.REMOTECONTROL.getValue())) {
                return AssetManagementAction.REMOTECONTROL;
            } else if (value.trim().equals(AssetManagementAction.SERVICES.getValue())) {
                return AssetManagementAction.SERVICES;
            } else if (value.trim().equals(AssetManagementAction.SHUTDOWN.getValue())) {
                return AssetManagementAction.SHUTDOWN;
            } else if (value.trim().equals(AssetManagementAction.WAKEUP.getValue())) {
                return AssetManagementAction.WAKEUP;
            } else {
                return AssetManagementAction.FULL;
            }
        }
    }

    /**
     * There are two search forms: a condition string with paging, and a single xml string. Both
     * return the same result type.
     */
    SearchAssetSummaryResult searchAssets(String conditions, int pageNumber, int pageSize);
    SearchAssetSummaryResult searchAssets(String xml);

    /**
     * Takes account, key code and license strings and answers with a boolean.
     */
    boolean isConnectivityEnabled(String billableAccountId, String keyCode,
                                                                        String serverLicense, String agentLicense);

    /**
     * There are two credential checks: one by database connection settings, the other by an
     * impersonated user and a script path.
     */
    boolean validateCredentials(String assetManagementUserName, String assetManagementPassword,
                                                String assetManagementDatabase, String assetManagementDatabaseType,
                                                String assetManagementPort, String assetManagementServer);

    boolean validateCredentials(String userToImpersonate, String scriptPath);

    /**
     * Advanced actions for a scope, with or without an integration id, come back as a single
     * folder object.
     */
    AdvancedActionFolder getAdvancedActions(Integer integrationId, AdvancedActionScope advancedActionScope);

    AdvancedActionFolder getAdvancedActions(AdvancedActionScope advancedActionScope);

    /**
     * Logging history can be read as a page, given an offset and a limit, or without arguments.
     */
    List<AssetCoreLogginHistory> getLogginHistory(Integer offset, Integer limit);

    List<AssetCoreLogginHistory> getLogginHistory();

    Map<String, String> getAssetTypes();

    List<AssetHardwareSummary> getHardwareSummary(Integer assetId);
    List<AssetSoftwareSummary> getSoftwareSummary(Integer assetId);
    List<AssetSecuritySummary> getSecuritySummary(Integer assetId);

    /**
     * Takes the item the audit runs for and the requesting user's login, and reports the outcome
     * as a boolean.
     */
    boolean runAudit(Integer assetId, AggregateDynamicItem dynamicItem, String userLogin);

    void purgeLoggingHistory(List<Integer> logIds);

    void deployAdvancedAction(Integer assetId, List<Integer> actionIds, AggregateDynamicItem dynamicItem);

    void deletePendingActions(long itemId);

    List<AssetActionHistory> getAdvancedActionDeploymentHistory(Integer assetId,
                                                                String advancedActionName,
                                                                String advancedActionVersion, Integer offset,
                                                                Integer limit);

    List<ExternalAssetField> getAvailableAssetFields();

    List<ExternalAssetField> getAvailableAssetFieldsValues(Integer fieldId);

    /**
     * These item-level calls take the item's long id. getPendingActions also takes a user id and
     * returns a map keyed by string.
     */
    DefinitionVersion getDefinitionVersion(long itemId);
    Map<String,Object> getPendingActions(long itemId, long userId);
    List<AggregateDynamicItem> getLinkedAssets(long currentItemId, long userId);

    void savePendingActions(Long itemId, AggregateDynamicItem linkedId, List<Integer> userId);


    /**
     * All constructors only forward to ApplicationException. This lets callers either wrap an
     * existing ApplicationException or build a new one from an ErrorCode, with optional message
     * parameters and cause.
     */
    public class AssetManagementException extends ApplicationException {
        private static final long serialVersionUID = -5950251329401578123L;

        public AssetManagementException() {
        }

        public AssetManagementException(ApplicationException applicationException) {
            super(applicationException);
        }

        public AssetManagementException(ErrorCode code, Object[] parameters, Throwable cause) {
            super(code, parameters, cause);
        }

        public AssetManagementException(ErrorCode code, Object[] parameters) {
            super(code, parameters);
        }

        public AssetManagementException(ErrorCode code, Throwable cause) {
            super(code, cause);
        }

        public AssetManagementException(ErrorCode code) {
            super(code);
        }
    }
}
