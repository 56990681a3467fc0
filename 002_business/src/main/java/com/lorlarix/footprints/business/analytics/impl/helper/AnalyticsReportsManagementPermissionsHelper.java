/*
 * Static checks that decide whether the current user may perform a named action on a report,
 * returning silently when allowed and otherwise throwing
 * AnalyticsReportsManagementServiceException with ACCESS_DENIED. One check handles reports marked
 * shared, combining ownership with service analytics permissions. The other checks report type
 * permissions for the report's type and group, each evaluated inside a SYSTEM component context.
 * Actions are matched as plain strings such as "SAVE", "DELETE", "LOAD" and "REFRESH".
 */
package com.lorlarix.footprints.business.analytics.impl.helper;

import com.lorlarix.footprints.analytics.AnalyticsReportsManagementServiceErrorCode;
import com.lorlarix.footprints.analytics.AnalyticsReportsManagementServiceException;
import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ReportTypePermission;
import com.lorlarix.footprints.core.security.permission.ServiceAnalyticsPermission;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public final class AnalyticsReportsManagementPermissionsHelper {

	private AnalyticsReportsManagementPermissionsHelper() {
		
	}
	
	/**
	 * Only reports whose "inpVisibility" parameter equals "SHARED" are checked; all others pass.
	 */
	public static void validateIsReportActionAllowedForSharedReport(String action, Report report) {
		
		Validate.notNull(action);
		Validate.notNull(report);
		
		Map<String,String> reportParameters = report.getReportParameters();
		
		boolean reportIsShared = "SHARED".equals(reportParameters.get("inpVisibility"));
		
		if(reportIsShared==false) {
			return;
		}
		
		Long currentUserId = SystemSessionContext.getUserIdOrComponentId();
		// A report without an id counts as owned by the caller.
		boolean userIsReportOwner = report.getId()==null || currentUserId.equals(report.getCreatedBy());
		boolean userCanAccessSharedReports = hasServiceAnalyticsPermission(ServiceAnalyticsPermission.SHARED_REPORTS_ACCESS);
		// Create, edit and delete rights only count when SHARED_REPORTS_ACCESS is also granted.
		boolean userCanCreateSharedReports = userCanAccessSharedReports && hasServiceAnalyticsPermission(ServiceAnalyticsPermission.CREATE_SHARED_REPORTS);
		boolean userCanEditSharedReports = userCanAccessSharedReports && hasServiceAnalyticsPermission(ServiceAnalyticsPermission.EDIT_SHARED_REPORTS);
		boolean userCanDeleteSharedReports = userCanAccessSharedReports && hasServiceAnalyticsPermission(ServiceAnalyticsPermission.DELETE_SHARED_REPORTS);
		
		// SAVE of a new report needs the create right; an existing report needs ownership or the
		// edit right. DELETE needs ownership or the delete right, and any other action needs
		// ownership or access. Example: a non-owner with access but no edit right is denied SAVE
		// on report 5 yet may LOAD it.
		if(action.equals("SAVE")) {
			
			if(report.getId()==null && userCanCreateSharedReports) {
				
				return;
				
			} else if(report.getId()!=null && (userIsReportOwner || userCanEditSharedReports)) {
				
				return;
				
			}
			
		} else if(action.equals("DELETE")) {
			
			if(userIsReportOwner || userCanDeleteSharedReports) {
				
				return;
				
			}
			
		} else {
			
			if(userIsReportOwner || userCanAccessSharedReports) {
				
				return;
				
			}
			
		}
		
		
		
		throw new AnalyticsReportsManagementServiceException(AnalyticsReportsManagementServiceErrorCode.ACCESS_DENIED);
		
	}
	
	private static boolean hasServiceAnalyticsPermission(ServiceAnalyticsPermission permission) {
		
		return SecurityUtils.hasServiceAnalyticsPermission(permission);
		
	}
	
	/**
	 * MANAGE on the report's type allows every action; VIEW or MANAGE allows only LOAD and
	 * REFRESH. Both permission checks run before either result is used.
	 */
	public static void validateIsReportActionAllowed(String action, Report report) {
		
		Validate.notNull(action);
		Validate.notNull(report);
		
		final Long groupId = report.getReportGroupId();
		// These Long ids are unboxed into long parameters below, so a report missing its type or
		// group id throws NullPointerException.
		final Long typeId = report.getReportTypeId();
		
		List<ReportTypePermission> permissions = new ArrayList<ReportTypePermission>();
		permissions.add(ReportTypePermission.VIEW);
		permissions.add(ReportTypePermission.MANAGE);
		
		boolean userCanViewReportType = isReportActionViewAllowed(permissions, typeId, groupId);
		boolean userCanManageReportType = isReportActionManageAllowed(typeId, groupId);
		
		if(userCanManageReportType) {
			return;
		}
		
		if((action.equals("LOAD") || action.equals("REFRESH")) && userCanViewReportType) {
			return;
		}

		throw new AnalyticsReportsManagementServiceException(AnalyticsReportsManagementServiceErrorCode.ACCESS_DENIED);
	
	}
	
	/**
	 * Runs the at-least-one-permission check for the given type and group under the SYSTEM
	 * component context and returns its result.
	 */
	private static boolean isReportActionViewAllowed(final List<ReportTypePermission> permissions, final long typeId, final long groupId) {
		
		SessionContextExecutionCallback<Boolean> callBack = new SessionContextExecutionCallback<Boolean>() {
    		@Override
    		public Boolean execute() {
    			return SecurityUtils.hasAtLeastOneReportTypePermission(permissions, typeId, groupId);
    		}
    	};

		return SessionContextExecutionCallbackUtils.executeWithComponentContext(
    			SystemComponent.SYSTEM,
    			callBack
		);
		
	}
	
	/**
	 * Runs the MANAGE permission check for the given type and group under the SYSTEM component
	 * context.
	 */
	private static boolean isReportActionManageAllowed(final long typeId, final long groupId) {
		
		SessionContextExecutionCallback<Boolean> callBack = new SessionContextExecutionCallback<Boolean>() {
    		@Override
    		public Boolean execute() {
    			return SecurityUtils.hasReportTypePermission(ReportTypePermission.MANAGE, typeId, groupId);
    		}
    	};

		return SessionContextExecutionCallbackUtils.executeWithComponentContext(
    			SystemComponent.SYSTEM,
    			callBack
		);
		
	}
	
}
