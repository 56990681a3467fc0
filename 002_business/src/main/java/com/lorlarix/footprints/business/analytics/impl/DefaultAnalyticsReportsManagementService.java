/*
 * Exposes the analytics report API on top of the core reports-management service and the security
 * and search services that AnalyticsServicesHelper supplies. Core ReportDO and report-type
 * definition objects are converted to analytics pojos through two transformers that every call
 * shares. Read methods mostly return null, not an empty list, when nothing is found;
 * getDashboardReports returns a list. Before a report is stored, callers are expected to use
 * validate for field checks and checkIsReportActionAllowed for permissions. saveReport then stamps
 * audit fields and reads the stored report back.
 */
package com.lorlarix.footprints.business.analytics.impl;

import com.lorlarix.footprints.analytics.AnalyticsReportsManagementService;
import com.lorlarix.footprints.analytics.AnalyticsReportsManagementServiceErrorCode;
import com.lorlarix.footprints.analytics.AnalyticsReportsManagementServiceException;
import com.lorlarix.footprints.analytics.ReportValidationErrorCode;
import com.lorlarix.footprints.analytics.ReportValidationException;
import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportGroup;
import com.lorlarix.footprints.analytics.pojo.ReportParameter;
import com.lorlarix.footprints.analytics.pojo.ReportProperty;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.analytics.provider.ServiceProvider;
import com.lorlarix.footprints.business.analytics.impl.helper.AnalyticsReportsManagementPermissionsHelper;
import com.lorlarix.footprints.business.analytics.impl.helper.AnalyticsServicesHelper;
import com.lorlarix.footprints.business.analytics.transformer.AnalyticsDefinitionTransformer;
import com.lorlarix.footprints.business.analytics.transformer.ReportTransformer;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.domain.business.analytics.ReportTypeDefinitionVersion;
import com.lorlarix.footprints.core.security.SecurityServiceErrorCode;
import com.lorlarix.footprints.core.security.SecurityServiceException;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ReportTypePermission;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultAnalyticsReportsManagementService implements AnalyticsReportsManagementService
{
    private static final Log LOG = LogFactory.getLog();

    /**
     * Both transformers are created per instance, not injected, so they exist before Spring sets
     * _servicesHelper.
     */
    private final ReportTransformer            _reportTransformer     = new ReportTransformer();
    private final AnalyticsDefinitionTransformer _definitionTransformer = new AnalyticsDefinitionTransformer();

    @Autowired
    private AnalyticsServicesHelper                                          _servicesHelper;


    /**
     * The instance registers itself in the ServiceProvider singleton. Field injection happens
     * after the constructor, so the constructor must not use _servicesHelper.
     */
    public DefaultAnalyticsReportsManagementService()
    {
        ServiceProvider.getInstance().setReportsManagement( this );
    }


    @Override
    public List<ReportGroup> getReportGroups()
    {
        try
        {
            return _servicesHelper.getReportsManagementService().getReportGroupsAsReportGroups(false);
        }
        catch( SecurityServiceException ex )
        {
            // Only ACCESS_DENIED is mapped to the analytics exception; any other security error
            // code is rethrown unchanged.
            if( ex.getErrorCode() == SecurityServiceErrorCode.ACCESS_DENIED )
            {
                throw new AnalyticsReportsManagementServiceException(AnalyticsReportsManagementServiceErrorCode.ACCESS_DENIED);
            }
            else
            {
                throw ex;
            }
        }
    }


    /**
     * Checks the MANAGE report-type permission inside a callback run under the SYSTEM component
     * context, and returns the callback's Boolean. A null typeId fails Validate before the check
     * runs.
     */
    private boolean canEditReportType( final Long typeId )
    {
        Validate.notNull( typeId );

        SessionContextExecutionCallback<Boolean> callBack = new SessionContextExecutionCallback<Boolean>()
        {
            @Override
            public Boolean execute()
            {
                return SecurityUtils.hasReportTypePermission( ReportTypePermission.MANAGE, typeId, null );
            }
        };

        return SessionContextExecutionCallbackUtils.executeWithComponentContext(
                                                                                            SystemComponent.SYSTEM,
                                                                                            callBack );
    }


    @Override
    public List<ReportType> getReportTypes()
    {
        List<ReportType> types = _servicesHelper.getReportsManagementService().getReportTypesAsReportTypes(false);
        
        // Null and empty results both come back as null, so callers must check for null rather
        // than for an empty list.
        if (types == null || types.isEmpty()) {
            return null;
        }
        
        // Types the current user may manage get a ReportProperty built from "ReportTypePermission"
        // and "MANAGE", stored under the property's own name. Other types are returned without it,
        // so clients can test for that property.
        for( ReportType analyticsReportType : types )
        {
            if( canEditReportType( analyticsReportType.getId() ) )
            {
                boolean visibleInLogi = true;
                ReportProperty permissionManaged = new ReportProperty( 
                                                                      "ReportTypePermission", 
                                                                      "MANAGE", 
                                                                      visibleInLogi);

                types.get( types.indexOf( analyticsReportType ) ).getProperties().put( 
                                                                                      permissionManaged.getName(),
                                                                                      permissionManaged);
            }
        }

        return types;
    }


    @Override
    public ReportType getReportTypeByName( String name )
    {
        Validate.notEmpty( name );
        // The transformer receives whatever the core service returns, including a lookup that
        // finds no type.
        ReportTypeDefinitionVersion type = _servicesHelper.getReportsManagementService().getReportTypeByName( name );
        return _definitionTransformer.toReportType( type );
    }


    @Override
    public ReportType getReportTypeById( Long id )
    {
        ReportTypeDefinitionVersion type = _servicesHelper.getReportsManagementService().getReportTypeById( id );
        return _definitionTransformer.toReportType( type );
    }


    @Override
    public Report getReportById(Long reportId)
    {        
        // A null id short-circuits to null without calling the core service.
        if ( reportId == null )
        {
            return null;
        }

        ReportDO reportDo = _servicesHelper.getReportsManagementService().getReportById(reportId);
        return _reportTransformer.fromDO( reportDo );
    }
    
    @Override
    public List<Report> getReports()
    {        
        List<ReportDO> reportDOs = _servicesHelper.getReportsManagementService().getReports();

        // As in getReportTypes, an empty store gives null, not an empty list.
        if (reportDOs == null || reportDOs.isEmpty()) 
        {
            return null;
        }
        
        List<Report> reports = new ArrayList<Report>();
        
        for (ReportDO reportDo : reportDOs)
        {
            reports.add(_reportTransformer.fromDO(reportDo));
        }
        
        return reports;
    }
    
    @Override
    public List<Report> getReportsByTypeId( Long reportTypeId )
    {        
        // A null type id and a type with no reports both yield null.
        if ( reportTypeId == null )
        {
            return null;
        }

        List<ReportDO> reportDOs = _servicesHelper.getReportsManagementService().getReportsByTypeId( reportTypeId );

        if (reportDOs == null || reportDOs.isEmpty()) 
        {
            return null;
        }
        List<Report> reports = new ArrayList<Report>();
        
        for (ReportDO reportDo : reportDOs)
        {
            reports.add( _reportTransformer.fromDO( reportDo ) );
        }
        return reports;
    }   
    

    /**
     * Mutates the caller's report. modifiedBy is set to the user id, or to the component id when
     * no user session exists, and modifiedOn is set to the current UTC time from the system time
     * service.
     */
    @Override
    public Report saveReport(Report report)
    {
        Validate.notNull(report);

        Long currentUserId = SystemSessionContext.getUserIdOrComponentId();
        report.setModifiedBy( currentUserId );

        Date now = _servicesHelper.getSystemTimeService().getCurrentUtcDateTime().toDate();
        report.setModifiedOn( now );
        ReportDO savedReport = _servicesHelper.getReportsManagementService().saveReport( _reportTransformer.toDO( report ) );
        // The stored report is read back by the id the save returned, so the result reflects what
        // was persisted rather than the input object.
        return getReportById(savedReport.getId());
    }


    @Override
    public void deleteReport(Long reportId)
    {
        _servicesHelper.getReportsManagementService().deleteReport( reportId );
    }


    @Override
    public Report getReportByNameAndType( String name, Long reportTypeId )
    {
        Validate.notEmpty(name);
        Validate.notNull(reportTypeId);
        // Only the first match is used when several reports share the name and type; no match
        // gives null.
        List<ReportDO> reportDos = _servicesHelper.getReportsManagementService().getReportByNameAndType(name, reportTypeId );

        if ( reportDos != null && !reportDos.isEmpty() )
        {
            return _reportTransformer.fromDO(reportDos.get(0));
        }

        return null;
    }
    
    
    @Override
    public List<Report> getDashboardReports()
    {
        List<ReportDO> reportDOs = _servicesHelper.getReportsManagementService().getDashboardReports();
        List<Report> reports = new ArrayList<Report>();
        
        for(ReportDO reportDO : reportDOs ) {
            reports.add(_reportTransformer.fromDO(reportDO));
        }
        
        return reports;
    }
    
    
    /**
     * Either returns true or throws. The visibility check runs first, then the saved-search
     * conflict check for "SAVE", then the general permission helper, and the shared-report helper
     * only when visibility is exactly "SHARED". The report and its parameter map must be non-null.
     */
    @Override
    public boolean checkIsReportActionAllowed(Report report, String action)
    {
        Validate.notNull( action );

        Map<String,String> reportParameters = report.getReportParameters();
        // The comparison is case-sensitive, and a missing "inpVisibility" counts as not shared.
        boolean reportIsShared = "SHARED".equals( reportParameters.get( "inpVisibility" ) );
        
        if( !_servicesHelper.getReportsManagementService().isReportVisibleForCurrentUser( _reportTransformer.toDO(report) ) )
        {
            throw new AnalyticsReportsManagementServiceException( AnalyticsReportsManagementServiceErrorCode.ACCESS_DENIED );
        }
        
        if(action.equals("SAVE"))
        {
            boolean isSavedSearchPrivate = false;
            // "inpSavedSearch" holds a numeric id; a non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            if( StringUtils.isNotEmpty( report.getReportParameters().get( "inpSavedSearch" ) ) )
            {
                long savedSearchId = Long.parseLong( report.getReportParameters().get( "inpSavedSearch" ) );
                isSavedSearchPrivate = !isSavedSearchShared( savedSearchId );
            }
            
            
            // Example: inpVisibility "SHARED" with inpSavedSearch "42", whose default view is not
            // shared, throws SAVED_SEARCH_VISIBILITY_CONFLICT. A private report may use a private
            // saved search.
            if (reportIsShared && isSavedSearchPrivate) 
            {
                throw new AnalyticsReportsManagementServiceException(AnalyticsReportsManagementServiceErrorCode.SAVED_SEARCH_VISIBILITY_CONFLICT);                
            }
        }
        
        AnalyticsReportsManagementPermissionsHelper.validateIsReportActionAllowed( action, report );
        
        if( reportIsShared )
        {
            AnalyticsReportsManagementPermissionsHelper.validateIsReportActionAllowedForSharedReport( action, report );
        }
        
        return true;
    }
    
    private boolean isSavedSearchShared( Long id )
    {
       
        // Sharing is judged only by the saved search's default view.
        if( _servicesHelper.getSearchService().getById( id ).getDefaultSearchView().getIsShared() )
        {
           return true;
        }
        
        return false;
    }


    /**
     * Checks run in a fixed order and stop at the first failure: name, type, group, visibility,
     * workspace item for workspace-based types, the type's custom parameters, then name
     * uniqueness. The report's parameter map must be non-null.
     */
    @Override
    public void validate( Report report )
    {
        if (StringUtils.isBlank(report.getName() ) )
        {
            throw new ReportValidationException( ReportValidationErrorCode.EMPTY_NAME );
        }

        if ( report.getReportTypeId() == null)
        {
            throw new ReportValidationException(ReportValidationErrorCode.EMPTY_REPORT_TYPE);
        }

        if ( report.getReportGroupId() == null)
        {
            throw new ReportValidationException( ReportValidationErrorCode.EMPTY_REPORT_GROUP );
        }
        
        if ( report.getReportParameters().get("inpVisibility") == null ||  
            report.getReportParameters().get("inpVisibility").isEmpty() ) 
        {
            throw new ReportValidationException(ReportValidationErrorCode.EMPTY_VISIBILITY);
        }
        
        //validation that the mandatory (workspace item) is not empty for workspace-based reports.
        
        ReportType reportType = getReportTypeById( report.getReportTypeId() );
        
        // Only the exact string "1" marks a type as workspace-based; any other value or a missing
        // property skips the workspace-item check.
        boolean reportIsWorkspaceBased = "1".equals( reportType.getPropertyValue( "WorkspaceBased" ) );
        if( reportIsWorkspaceBased )
        {
            if( StringUtils.isEmpty( report.getReportParameters().get( "inpWorkspaceItem" ) ) )
            {
                throw new ReportValidationException(ReportValidationErrorCode.EMPTY_WORKSPACE_ITEM);
            }
        }
        
        //validation all the mandatory and regexp of report custom parameters
        if( reportType.getParameters() != null )
        {
            // Values are looked up by parameter name, so a parameter the report lacks is validated
            // as null.
            for(ReportParameter param: reportType.getParameters().values())
            {
                String value =  report.getReportParameters().get( param.getName() );
                validateValue(param,value);
            }
        }

        // A report with the same name and type passes only when it is this report. Example: a new
        // report with null id that reuses an existing name fails, because the existing id never
        // equals null.
        Report existReport = getReportByNameAndType( report.getName(), report.getReportTypeId() );
        if ( existReport != null && !existReport.getId().equals( report.getId() ) )
        {
            throw new ReportValidationException( ReportValidationErrorCode.NAME_CONFLICT );
        }
    }
    
    private void validateValue( ReportParameter param, String value)
    {
        // A null isMandatory is treated as optional.
        if (param.isMandatory() != null && param.isMandatory())
        {
            if (StringUtils.isEmpty(value) )
            {
                throw new ReportValidationException(ReportValidationErrorCode.EMPTY_FIELD, param.getName());
            }
        }

        // Empty values skip the pattern check. String.matches must match the whole value, so the
        // pattern "\\d+" rejects "12a".
        if (!StringUtils.isEmpty( value ) && !StringUtils.isEmpty(param.getValidationRegexp())) {
            if ( !value.matches( param.getValidationRegexp() ) )
            {
                // A regexp mismatch is logged as a warning and rejects the value.
                LOG.warn(ReportValidationErrorCode.FIELD_REGEXP_NOT_MATCHED.getDefaultMessage(), value, param.getName(), param.getValidationRegexp());
                throw new ReportValidationException(ReportValidationErrorCode.FIELD_REGEXP_NOT_MATCHED, param.getName());
            }
        }
    }


    @Override
    public boolean isWorkspaceBasedReport( long reportTypeId )
    {
        // Delegates to the helper.
        return _servicesHelper.isWorkspaceBasedReport( reportTypeId );
    }
}
