/*
 * Enumerates the kinds of scheduled task, each constant carrying a display name, a translation id
 * annotation and its own dotted key returned by getRestUrl. getId exposes the constant name, while
 * getName and toString give the display name, so lookups through getByName or getId match
 * identifiers such as "MASS_EMAIL" rather than "Mass Email".
 */
package com.lorlarix.footprints.core.taskmanagement.original;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum ScheduledTaskType implements TranslatableEnum {
	
	/**
	 * The annotation value is read by reflection on this constant's field during enum translation;
	 * a constant added without it makes translation throw instead of falling back to the display
	 * name.
	 */
	@EnumTranslationId("ScheduledTaskTypeEnum.IMPORT_USER")
	IMPORT_USER("Import User") {
		@Override
		public String getRestUrl(){ return IMPORT_USER_REST_URL;}
	},	
	@EnumTranslationId("ScheduledTaskTypeEnum.MASS_EMAIL")
	MASS_EMAIL("Mass Email") {
		@Override
		public String getRestUrl(){ return MASS_EMAIL_REST_URL;}
	},
	@EnumTranslationId("ScheduledTaskTypeEnum.IMPORT_CONTACT")
	IMPORT_CONTACT("Import Contact") {
		@Override
		public String getRestUrl(){ return IMPORT_CONTACT_REST_URL;}
	},
	@EnumTranslationId("ScheduledTaskTypeEnum.IMPORT_TICKET")
	IMPORT_TICKET("Import Ticket") {
		@Override
		public String getRestUrl(){ return IMPORT_TICKET_REST_URL;}
	},
	@EnumTranslationId("ScheduledTaskTypeEnum.IMPORT_SOLUTION")
	IMPORT_SOLUTION("Import Solution") {
		@Override
		public String getRestUrl(){ return IMPORT_SOLUTION_REST_URL;}
	},
	@EnumTranslationId("ScheduledTaskTypeEnum.IMPORT_CI")
	IMPORT_CI("Import CI") {
		@Override
		public String getRestUrl(){ return IMPORT_CI_REST_URL;}
	},
	@EnumTranslationId("ScheduledTaskTypeEnum.IMPORT_CI_RELATIONSHIPS")
	IMPORT_CI_RELATIONSHIPS("Import CI Relationships") {
		@Override
		public String getRestUrl(){ return IMPORT_CI_RELATIONSHIPS_REST_URL;}
	},
	@EnumTranslationId("ScheduledTaskTypeEnum.REPORT_SCHEDULE")
	REPORT_SCHEDULE("Auto-Run Report") {
		@Override
		public String getRestUrl(){ return REPORT_SCHEDULE_REST_URL;}
	};
	
	private static final String IMPORT_USER_REST_URL = "importing.importuser";
	private static final String MASS_EMAIL_REST_URL = "massemail";
	private static final String IMPORT_CONTACT_REST_URL = "importing.importcontact";
	private static final String IMPORT_TICKET_REST_URL = "importing.importrecord";
	private static final String IMPORT_SOLUTION_REST_URL = "importing.importsolution";
	private static final String IMPORT_CI_REST_URL = "importing.importci";
	private static final String IMPORT_CI_RELATIONSHIPS_REST_URL = "importing.importcirelationships";
	private static final String REPORT_SCHEDULE_REST_URL = "analytics.reportscheduler";
		
	private Class<? extends ScheduledTask> _taskClass;
	private String _taskName;
	
	/**
	 * The display name is the only constructor argument; it is what toString and getName return,
	 * and what translation falls back to when no stored translation exists.
	 */
	ScheduledTaskType(String taskName){
		_taskName = taskName;
	}

	/**
	 * Abstract, so every constant must declare a body overriding it; each body returns one of the
	 * key constants below.
	 */
	public abstract String getRestUrl();
	
	@Override
	public String toString() {
		return _taskName;
	}

	@Override
	public String getId() {
		return name();
	}

	@Override
	public String getName() {
		return toString();
	}
	
	/**
	 * Compares against the constant name ignoring case, so "mass_email" yields MASS_EMAIL, while
	 * the display name "Mass Email" or a null argument falls through the loop and yields null.
	 */
	public static ScheduledTaskType getByName(String name){
		for (ScheduledTaskType taskType : values()){
			if (taskType.name().equalsIgnoreCase(name)){
				return taskType;
			}
		}
		return null;
	}

}
