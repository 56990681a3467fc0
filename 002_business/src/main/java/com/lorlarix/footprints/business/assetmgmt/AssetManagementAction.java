package com.lorlarix.footprints.business.assetmgmt;

import org.apache.commons.lang3.Validate;

/**
 * The direct actions on a device. The value is the console context sent to the asset management
 * server (or the Windows service or registry operation); the translatable key is the audit message.
 */
public enum AssetManagementAction {
	FULL("Full"),
	EVENTS("Events"),
	PING("Ping"),
	PROCESSES("Processes"),
	REBOOT("Reboot"),
	REGISTRY("Registry"),
	RUNAUDIT("RunAudit"),
	SERVICES("Services"),
	SHUTDOWN("Shutdown"),
	WAKEUP("WakeUp"),
	START("START"),
	STOP("STOP"),
	RESTART("RESTART"),
	CREATE_KEY("CREATE_KEY"),
	DELETE_KEY("DELETE_KEY"),
	CREATE_VALUE("CREATE_VALUE"),
	DELETE_VALUE("DELETE_VALUE");

	private String _command;

	private AssetManagementAction(String value) {
		Validate.notNull(value);
		_command = value;
	}

	public String getValue() {
		return _command;
	}

	public String getTranslatableKey() {
		return "AUDIT_ASSET_CORE_" + name() + "_ACTION_MESSAGE";
	}

	/**
	 * The action with the value; FULL for null or an unknown value.
	 */
	public static AssetManagementAction getCommand(String value) {
		if (value != null) {
			for (AssetManagementAction action : values()) {
				if (action.getValue().equals(value.trim())) {
					return action;
				}
			}
		}
		return FULL;
	}
}
