/*
 * Import operation for contacts. It reports the IMPORT_CONTACT task type and
 * ImportContactOperationSettings as its settings class, asks to keep the backup table in the
 * staging area, and allows joins when reading the staging table.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.business.settings.ImportContactOperationSettings;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImportContactOperation extends ImportItemOperation {

	private static final long serialVersionUID = 3469721679685641990L;

	private static final String FULL_ROW_CONTENT = "full_row_content";

	@Override
	public ScheduledTaskType getTypeName() {
		return ScheduledTaskType.IMPORT_CONTACT;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return ImportContactOperationSettings.class;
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
		// Only CSV sources add the full_row_content column, mapped to itself. getImportSource must
		// not return null, since equals is called on it. The singleton map is immutable, while the
		// empty HashMap can be modified.
		if (getImportSource().equals(ImportSource.CSV)) {
			return Collections.singletonMap(FULL_ROW_CONTENT, FULL_ROW_CONTENT);
		}
		return new HashMap<String, String>();
	}

}
