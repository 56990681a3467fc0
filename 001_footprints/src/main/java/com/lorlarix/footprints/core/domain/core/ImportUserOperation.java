/*
 * Describes a user import: most settings are read and written by string key through accessors
 * inherited from ImportOperation, while teams and roles are kept in plain fields. It names its
 * settings specification class and its task type, and returns true both for keeping a backup table
 * in the staging area and for supporting joins when fetching the staging table. For CSV sources it
 * requests one extra column holding the whole source row.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.business.settings.ImportUserOperationSettings;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportUserOperation extends ImportOperation {

	private static final long serialVersionUID = 6051718783228463711L;

	/**
	 * Used as both key and value of the single extra column requested for CSV imports.
	 */
	private static final String FULL_ROW_CONTENT = "full_row_content";

	/**
	 * Teams, the system role and the workspace roles live only in these fields and are not written
	 * through the keyed values used by the other accessors.
	 */
	private List<Team> _teams;

	private Role _systemLevelRole;

	private List<Role> _workspaceLevelRoles;

	public String getRecordCreator() {
		return getValue("recordCreator", String.class);
	}

	public void setRecordCreator(String recordCreator) {
		updateValue("recordCreator", recordCreator);
	}

	public Long getDefaultAuthenticationMethod() {
		return getValue("defaultAuthenticationMethod", Long.class);
	}

	public void setDefaultAuthenticationMethod(Long defaultAuthenticationMethod) {
		updateValue("defaultAuthenticationMethod", defaultAuthenticationMethod);
	}

	public boolean getEmailMustHaveDomainNameSuffix() {
		return (boolean) getRequiredValue("emailMustHaveDomainNameSuffix", Boolean.class);
	}

	public void setEmailMustHaveDomainNameSuffix(boolean emailMustHaveDomainNameSuffix) {
		updateValue("emailMustHaveDomainNameSuffix", emailMustHaveDomainNameSuffix);
	}

    public LicenseType getLicenseType() {
        return (LicenseType)getRequiredValue("licenseType", LicenseType.class);
    }

    /**
     * Stores the constant's name, for example "FIXED", rather than the enum itself, and
     * getLicenseType relies on getRequiredValue to turn that back into a LicenseType; a null
     * argument throws NullPointerException.
     */
    public void setLicenseType(LicenseType licenseType) {
        updateValue("licenseType", licenseType.name());
    }

	public List<Team> getTeams() {
		return this._teams;
	}

	public void setTeams(List<Team> teams) {
		this._teams = teams;
	}

	public Role getSystemLevelRole() {
		return _systemLevelRole;
	}

	public void setSystemLevelRole(Role systemLevelRole) {
		this._systemLevelRole = systemLevelRole;
	}

	public List<Role> getWorkspaceLevelRoles() {
		return _workspaceLevelRoles;
	}

	public void setWorkspaceLevelRoles(List<Role> workspaceLevelRoles) {
		this._workspaceLevelRoles = workspaceLevelRoles;
	}

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return ImportUserOperationSettings.class;
    }

	/**
	 * Depends only on the argument, not on this operation; true only for UserType.AGENT, and the
	 * argument must be non-null.
	 */
	public boolean isSystemLevelRoleAgent(UserType userRole) {
		return userRole.equals(UserType.AGENT);
	}

	/**
	 * Reads through getValueOrDefaultValue rather than getRequiredValue, under the key
	 * "shouldUpdateUsersOnImport" that the setter below writes.
	 */
	public boolean getShouldUpdateUsers() {
		return (boolean) getValueOrDefaultValue("shouldUpdateUsersOnImport", Boolean.class);
	}

	public void setShouldUpdateUsers(Boolean shouldUpdateUsers) {
		updateValue("shouldUpdateUsersOnImport", shouldUpdateUsers);
	}

	@Override
	public ScheduledTaskType getTypeName() {
		return ScheduledTaskType.IMPORT_USER;
	}

	@Override
	public boolean shouldKeepBackupTableInStagingArea() {
		return true;
	}

	@Override
	public boolean doesSupportJoinForFetchingStagingTable() {
		return true;
	}

	@Override
	public Map<String, String> getExtraColumnsFromSourceByKeyword() {
		// The import source must be set, since equals is called on it. A CSV source yields an
		// unmodifiable one-entry map; any other source yields a new, empty, modifiable HashMap.
		if (getImportSource().equals(ImportSource.CSV)) {
			return Collections.singletonMap(FULL_ROW_CONTENT, FULL_ROW_CONTENT);
		}
		return new HashMap<String, String>();
	}

}
