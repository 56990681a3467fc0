/*
 * Stateless Spring helper that the external API services call to turn request data into the
 * internal forms used for items. It builds field-value maps keyed by internal field name,
 * overlaying request values on quick template values. It builds assignment maps keyed by field
 * definition id from user logins or team names. It also formats dates, lists quick templates and
 * links a ticket to a contact found by primary key. The validate methods throw
 * ExternalApiServiceException to stop a request. The only shared state is the injected services.
 */
package com.lorlarix.footprints.business.externalapi;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.RelationshipInfo;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.LinkUtils;
import com.lorlarix.footprints.business.container.definition.QuickTemplateHelper;
import com.lorlarix.footprints.business.container.dynamicitem.AggregateDynamicItemBuilder;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.search.ContactSearchHelper;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.externalapi.entity.CreateTicketRequest;
import com.lorlarix.footprints.business.externalapi.entity.ItemField;
import com.lorlarix.footprints.business.externalapi.entity.ItemFieldsList;
import com.lorlarix.footprints.business.externalapi.entity.QuickTemplate;
import com.lorlarix.footprints.business.externalapi.entity.ValuesList;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinksInfo;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.helper.FieldsDefinitionHelper;
import com.lorlarix.footprints.core.domain.business.settings.ExternalApiSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.usermanagement.UserManagementServiceException;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ExternalApiHelper {
	
	 /**
     * The system log.
     */
    private static final Log LOG = LogFactory.getLog();
    
	@Autowired
	private SystemTimeService _systemTimeService;
	
	@Autowired
	private ContainerDynamicItemService _dynamicItemService;
	
	@Autowired
	private ExternalApiConfigurationService _externalApiConfigurationService;
	
	@Autowired
	private ContainerDefinitionService _containerDefinitionService;
	
	@Autowired
	private ContactSearchHelper _contactSearchHelper;
	
	@Autowired
	private LinkUtils _linkUtils;
	
	@Autowired
	private UserManagementTeamService _userManagementTeamService;
	
	@Autowired
	private QuickTemplateHelper _quickTemplateHelper;
	
	@Autowired
	private LinkTypeHelper _linkTypeHelper;
	

	/*
	 * Creates a map of fields and their values from the list of ItemField
	 */
	public Map<String,List<String>> getFieldsMap(List<ItemField> fields){
		// A null list gives an empty map; a repeated field name keeps its last value, so
		// [("Title",["A"]),("Title",["B"])] yields {"Title":["B"]}.
		Map<String,List<String>> fieldsMap= new HashMap<>();
		if(fields!=null){
			for (ItemField field:fields){
				fieldsMap.put(field.getFieldName(), field.getFieldValue().getValue());
			}
		}
		return fieldsMap;
	}
	
	/*
	 * Sets item values with given dynamic item values and the given field values, keyed by external field name
	 */
	@SuppressWarnings("unchecked")
	public Map<String,Object> setItemValues(Map<String,Object> dynamicItemValues,Set<FieldDefinitionVersion> fields, Map<String,List<String>> fieldsWithValues){
		// The result is a new map, so the caller's map is not changed by the puts below.
		Map<String,Object> newDynamicItemValues = new HashMap<>();
		if(dynamicItemValues!=null){
			newDynamicItemValues.putAll(dynamicItemValues);
		}
		
		// With no request values the copy is returned untouched and the field set is not read.
		if(fieldsWithValues!=null){
			for (FieldDefinitionVersion fieldDefVersion: fields){
				// Assignment fields are skipped here; setAssignments resolves them into Assignment
				// objects instead.
				if(!FieldType.ASSIGNMENTFIELD.equals(fieldDefVersion.getFieldType())){
					// The lookup is by external name with exact case, but the value is stored
					// under the internal name, so a field "Priority" with internal name "p1" and
					// request {"Priority":["High"]} puts "p1" with the converted value.
					if (fieldsWithValues.containsKey(fieldDefVersion.getExternalName())) {
						List<String> value= fieldsWithValues.get(fieldDefVersion.getExternalName());
						if(FieldType.MULTISELECT.equals(fieldDefVersion.getFieldType())){
							
							 // Only the first value in the list is used. It is converted as a
							 // whole into the multiselect choices. An empty list gives no choices, as
							 // other field types get "".
							 newDynamicItemValues.put(fieldDefVersion.getInternalName(), FieldDefinitionVersion.convertMultiselectValueToChoices(CollectionUtils.isEmpty(value) ? null : value.get(0)));
						}else{
							newDynamicItemValues.put(fieldDefVersion.getInternalName(), FieldsDefinitionHelper.getInternalFieldValue(fieldDefVersion, value));
						}
						
					}
				}
			}
		}
		
		
		return newDynamicItemValues;
	}
	
	/*
	 * Finds the QuickTemplate work type definitions version corresponding to a given quickTemplateId
	 */
	public QuickTemplateDefinitionVersion getTemplateDefinitionVersion(ItemDefinitionVersion itemDefinitionVersion, Long quickTemplateId){
		// Returns null when no version matches, including a null id; getFieldsAndValues turns that
		// null into COULD_NOT_GET_TEMPLATE_DEFINITION.
		QuickTemplateDefinitionVersion templateDefinitionVersion= null;
		Set<QuickTemplateDefinitionVersion> templateDefinitionVersions= itemDefinitionVersion.findQuickTemplateDefinitionVersions();
		
		for (QuickTemplateDefinitionVersion templateDefVersion: templateDefinitionVersions){
			// There is no break, so if several versions share the definition id, the last one in
			// set iteration order is returned.
			if (templateDefVersion.getDefinition().getId().equals(quickTemplateId)){
				templateDefinitionVersion = templateDefVersion;
			}
		}
		return templateDefinitionVersion;
	}
	
	/*
	 * Builds an empty LinksInfo object
	 */
	public LinksInfo buildDependentItemLinks(){
		return new LinksInfo();
	}
	
	/*
	 * Builds the quickTemplateList from an itenDefintionVersion
	 */
	public List<QuickTemplate> buildQuickTemplateList(ItemDefinitionVersion itemDefinitionVersion){
		List<QuickTemplate> quickTemplateList = new ArrayList<QuickTemplate>();
		Set<QuickTemplateDefinitionVersion> templateDefinitionVersions= itemDefinitionVersion.findQuickTemplateDefinitionVersions();
		
		for (QuickTemplateDefinitionVersion templateDefVersion: templateDefinitionVersions){
			
			QuickTemplate quickTemplate = new QuickTemplate();
			quickTemplate.setItemDefinitionId(itemDefinitionVersion.getDefinition().getId());
			quickTemplate.setTemplateDescription(templateDefVersion.getDescription());
			// The template id is the definition id, the same id getTemplateDefinitionVersion
			// matches on, so clients can send it back as quickTemplateId.
			quickTemplate.setTemplateId(templateDefVersion.getDefinition().getId());
			quickTemplate.setTemplateName(templateDefVersion.getExternalName());
			quickTemplateList.add(quickTemplate);
		}
		
		return quickTemplateList;
	}
	
	public void debug(String message){
		if (LOG.isDebugEnabled()){
			LOG.debug(message);
		}
	}
	
	/*
	 * Obtains the user name given the userId
	 */
	public String getUserNameById(Long userId){
		return UserUtils.getAnyUserNameByIdUnsecured(userId);
	}
	
	/*
	 * Obtains the current date
	 */
	public Date getCurrentDate(){
		// The UTC DateTime from the system time service becomes a java.util.Date instant with no
		// zone of its own.
		return _systemTimeService.getCurrentUtcDateTime().toDate();
	}
	
	/*
	 * Obtains the current date as DateTime
	 */
	public DateTime getCurrentDateTime(){
		return _systemTimeService.getCurrentUtcDateTime();
	}
	
	/*
	 * Formats the dateTimeStamp as String
	 */
	public String formatDateTimeStamp(Date date) {
		// Every format method returns an empty string, never null, for a null input.
		String format = "";
		if(date != null) {
			// The commons-lang3 formatter renders the Date in the JVM default time zone with its
			// offset.
			format = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_FORMAT.format(date);
		}
		return format;
	}
	
	/*
	 * Formats the dateTimeStamp as String
	 */
	public String formatDateTimeStamp(DateTime date) {
		String format = "";
		if(date != null) {
			// The same pattern is applied by Joda in the DateTime's own zone, so this overload can
			// show a different offset than the Date one for the same instant.
			format = date.toString(DateFormatUtils.ISO_8601_EXTENDED_DATETIME_FORMAT.getPattern());
		}
		return format;
	}

	/*
	 * Formats the date as String
	 */
	public String formatSimpleDate(Date date) {
		String format = "";
		if(date != null) {
			format = DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.format(date);
		}
		return format;
	}
	
	/*
	 * Formats the date as String
	 */
	public String formatSimpleDate(DateTime date) {
		String format = "";
		if(date != null) {
			format = date.toString(DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.getPattern());
		}
		return format;
	}
	
	/*
	 * Formats the time as String
	 */
	public String formatTime(Date date) {
		String format = "";
		// The quoted T gives a time with a literal prefix, so a time of fourteen hours, five
		// minutes and nine seconds is rendered as "T14:05:09".
		String dateFormat = "'T'HH:mm:ss";
		if(date != null) {
			format = FastDateFormat.getInstance(dateFormat).format(date);
		}
		return format;
	}
	
	/*
	 * Formats the time as String
	 */
	public String formatTime(DateTime date) {
		String format = "";
		String dateFormat = "'T'HH:mm:ss";
		if(date != null) {
			format = date.toString(FastDateFormat.getInstance(dateFormat).getPattern());
		}
		return format;
	}
	
	/**
	 * Builds a map from field definition id to assignments in three steps: template assignments,
	 * then default assignees, then assignment fields from the request. Each step puts whole
	 * entries, so a later step replaces an earlier one for the same field id.
	 */
	public Map<Long, List<Assignment>> setAssignments(ItemDefinitionVersion itemDefinitionVersion, ItemFieldsList itemFieldList, ValuesList defaultAssigneesValues, AggregateDynamicItem dynamicItem, QuickTemplateDefinitionVersion quickTemplateDefinitionVersion){
		
		Map<Long, List<Assignment>> assigneesMap= new HashMap<>();
		
		//Check if there is an associated Template
    	if(quickTemplateDefinitionVersion!=null){
            //add the assignments defined in the quick template
            AggregateDynamicItemBuilder builder= new AggregateDynamicItemBuilder();
            // A throwaway item is built from empty values only so that applyValuesFromTemplate can
            // fill in the template's assignments.
            builder.quickTempalteId(quickTemplateDefinitionVersion.getId());
            AggregateDynamicItem aggregateDynamicItem = builder.build(itemDefinitionVersion,Collections.EMPTY_MAP, true);
            _quickTemplateHelper.applyValuesFromTemplate(itemDefinitionVersion, aggregateDynamicItem);
            assigneesMap.putAll(aggregateDynamicItem.getAssignmentsMap());
    	} 
		
        // Team names are resolved within this workspace id, which is the definition id of the
        // item's container.
        Long workspaceId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();
        
        //Set the default assignees if they exist
        FieldDefinitionVersion defaultAssignmentField = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ASSIGNMENT);
        // Stays null when no field has the ASSIGNMENT role, and the default assignees are then
        // stored under a null key, which HashMap accepts.
        Long defaultAssignmentFieldDefinitionId = null;

        if (defaultAssignmentField != null) {
            defaultAssignmentFieldDefinitionId = defaultAssignmentField.getDefinition().getId();
        }

        // Explicit default assignees replace the default field's entry. Without them, all of the
        // existing item's assignments are copied over any template entries with the same ids.
        if (defaultAssigneesValues != null) {
            setAssignInfo(dynamicItem, defaultAssignmentFieldDefinitionId, defaultAssigneesValues,assigneesMap, workspaceId);
        }
        else if (dynamicItem!= null){
        	assigneesMap.putAll(dynamicItem.getAssignmentsMap());
        }
        
        
        //Set the assignments defined for assignments fields, if they exist
        Collection<FieldDefinitionVersion> assignmentFields = extractAssignmentFields(itemDefinitionVersion);

        // Unlike setItemValues, external names here match ignoring case.
        if (itemFieldList != null && itemFieldList.getItemFields() != null) {
            for (FieldDefinitionVersion field : assignmentFields) {
            	Long fielDefinitionId = field.getDefinition().getId();
                for (ItemField itemField : itemFieldList.getItemFields()) {
                    if (StringUtils.equalsIgnoreCase(field.getExternalName(), itemField.getFieldName())) {
                        ValuesList assigneesValues = itemField.getFieldValue();
                        setAssignInfo(dynamicItem, fielDefinitionId, assigneesValues,assigneesMap, workspaceId);
                        // Only the first request field matching this assignment field is used.
                        break;
                    }
                }
            }
        }
        
        return assigneesMap;
    }
	
	/*
	 * Build an assignment Info entity from the assignments of an itemId given
	 */
	public ValuesList getAssignments(Long itemDefinitionVersionId, AggregateDynamicItem dynamicItem){
		
        List<Assignment> assignments = null;
        
        // The item's assignments are used only when its dependency filter loaded them; otherwise
        // they are queried from the item service.
        if ((dynamicItem.getDependencyFilter()!=null &&
        	dynamicItem.getDependencyFilter().isLoadingAssignments())) {
        	assignments= dynamicItem.getAssignments();		
        }else{
        	assignments = _dynamicItemService.findAssigneesByItem(itemDefinitionVersionId, dynamicItem.getId());
        }
        
        List<String> values= new ArrayList<>();
        // Null entries are skipped; team assignments contribute the team name and user assignments
        // the login, in the order the assignments come.
        for (Assignment assignment: assignments){
        	if(assignment!=null){
        		if (assignment.isTeamAssignment()) {
        			Team teamAssigned= _userManagementTeamService.getLightTeamById(assignment.getTeamId());
        			values.add(teamAssigned.getName());
        		}else{
        			ApplicationUser userAssigned= UserUtils.getUserByIdUnsecured(assignment.getApplicationUserId());
        			values.add(userAssigned.getLogin());
        		}
            }
        }
        ValuesList assignmentsList= new ValuesList();
    	assignmentsList.setValue(values);
    	
    	return assignmentsList;
	}
	
	public void validatesSubtype(ItemDefinitionVersion itemDefinitionVersion, String subtype) {
		DefinitionSubtype itemDefinitionSubtype = itemDefinitionVersion.getDefinition().getDefinitionSubtype();
		
		// The match is case-sensitive, and a null subtype never matches, so it also throws
		// NOT_VALID_TYPE.
		if (!itemDefinitionSubtype.getName().equals(subtype)) {
			Object[] errorParam = new Object[1];
			errorParam[0]= subtype;
			throw new ExternalApiServiceException(ExternalApiServiceErrorCode.NOT_VALID_TYPE,errorParam);
		}
	}
	
	public void validateExternalRequestApiEnabled() {
		ExternalApiSystemConfigurationInfo configurationInfo= _externalApiConfigurationService.getSystemConfigurationInfo();
		
		// Throws EXTERNAL_API_DISABLED while the system configuration has the external API
		// switched off.
		if(!configurationInfo.isExternalApiEnabled()) {
			throw new ExternalApiServiceException(ExternalApiServiceErrorCode.EXTERNAL_API_DISABLED);
		}
		
	}
	
	public Map<String, Object> getFieldsAndValues(CreateTicketRequest createTicketRequest, ItemDefinitionVersion itemDefinitionVersion, Set<FieldDefinitionVersion> fields) {
	
    	// Without a quick template id, the map starts empty and holds only request values.
    	Map<String,Object> fieldsWithValues= new HashMap<>();
		
    	if(createTicketRequest.getQuickTemplateId()!=null){
    		QuickTemplateDefinitionVersion templateDefinitionVersion= getTemplateDefinitionVersion(itemDefinitionVersion, createTicketRequest.getQuickTemplateId());       
            
            if(templateDefinitionVersion==null){
            	throw new ExternalApiServiceException(ExternalApiServiceErrorCode.COULD_NOT_GET_TEMPLATE_DEFINITION);
            }
            // Template values are already keyed by internal name, which is the key space
            // setItemValues writes into.
            fieldsWithValues= templateDefinitionVersion.getFieldValuesByFieldInternalName();
    	}
        
        if (createTicketRequest.getTicketFields()!=null){
            Map<String,List<String>> fieldsWithValuesModified= getFieldsMap(createTicketRequest.getTicketFields().getItemFields());
            // Request values are laid over the template values, so for the same internal name the
            // request value wins.
            fieldsWithValues= setItemValues(fieldsWithValues,fields,fieldsWithValuesModified);
        }
        
        return fieldsWithValues;
	}
	
	public DynamicItemLink buildTicketToContactLink(ItemDefinitionVersion ticketDefinitionVersion, Long contactDefinitionId, String contactPrimaryKeyValue){
		List<ItemDefinitionVersion> contactDefintionVersions = Lists.newArrayList();
        Long linkTypeId =  _linkTypeHelper.getID(LinkTypeNameEnum.TICKET_TO_CONTACT);
        DynamicItemLink link= null; 
        
        // A missing ticket version or blank key gives no link, not an error.
        if (ticketDefinitionVersion ==null || StringUtils.isBlank(contactPrimaryKeyValue))  {
        	return link;
        }
       // An explicit contact definition limits the search to its active version, and none is added
       // if there is no active one. Otherwise every item definition related to the ticket's
       // container by the ticket-to-contact link type is searched.
       if( contactDefinitionId != null) {
            ItemDefinitionVersion contactDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
            		contactDefinitionId, ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
            if(contactDefinitionVersion != null) {
            	contactDefintionVersions.add(contactDefinitionVersion);
            }
       }else {       
	        Long containerDefinitionVersionId = ticketDefinitionVersion.getContainerDefinitionVersion().getId();
	        List<RelationshipInfo> contactRelationships = _containerDefinitionService.getRelatedItemDefinitions(containerDefinitionVersionId, linkTypeId);
	        
	        for (RelationshipInfo relationshipInfo : contactRelationships) {
	        	contactDefintionVersions.add(relationshipInfo.getRelatedItemDefinitionVersion());
	        }
       }
		// The contact is looked up with no dependencies loaded, since only its ids are needed to
		// build the link.
		AggregateDynamicItem contact= _contactSearchHelper.findContactByPrimaryKey(contactDefintionVersions, contactPrimaryKeyValue, DynamicItemDependencies.NO.getFilter());
		
	   // A null link is returned when no contact has the given primary key.
	   if(contact!=null){
            link= _linkUtils.createItemLink(ticketDefinitionVersion.getDefinition().getId(), contact.getDefinitionId(), null, contact.getId(), linkTypeId);
       }
	   return link;
		
	}
	
	public void validatesDynamicItem(AggregateDynamicItem dynamicItem, Long itemId) {
		
		// A null item becomes NO_VALID_ITEM_ID carrying the requested item id.
		if (dynamicItem == null) {
			Object[] errorParam = new Object[1];
			errorParam[0]= itemId;
			throw new ExternalApiServiceException(ExternalApiServiceErrorCode.NO_VALID_ITEM_ID,errorParam);
			
		}
	}
	
public void validateTypeNotAllowed(ItemDefinitionVersion itemDefinitionVersion, String subtype) {
		
		DefinitionSubtype itemDefinitionSubtype = itemDefinitionVersion.getDefinition().getDefinitionSubtype();
		
		// The reverse of validatesSubtype: the exact subtype name is rejected with
		// ITEM_TYPE_NOT_ALLOWED.
		if (itemDefinitionSubtype.getName().equals(subtype)) {
			Object[] errorParam = new Object[1];
			errorParam[0]= subtype;
			throw new ExternalApiServiceException(ExternalApiServiceErrorCode.ITEM_TYPE_NOT_ALLOWED,errorParam);
			
		}
	}
	
	private Collection<FieldDefinitionVersion> extractAssignmentFields(ItemDefinitionVersion itemVersion) {
        // Guava's filter returns a live view over the field definitions, not a copy; null entries
        // are excluded.
        Collection<FieldDefinitionVersion> fields = Collections2.filter(itemVersion.findFieldDefinitionVersions(), new Predicate<FieldDefinitionVersion>() {
            @Override
            public boolean apply(FieldDefinitionVersion field) {
                if (field != null) {
                    return FieldType.ASSIGNMENTFIELD.equals(field.getFieldType());
                } else {
                    return false;
                }
            }
        });
        return fields;
    }
	
	/**
	 * Resolves one field's assignee names into Assignment objects and writes them to the map under
	 * the field id.
	 */
	private void setAssignInfo(AggregateDynamicItem dynamicItem, Long fieldDefinitionId, ValuesList assignmentsValue, Map<Long, List<Assignment>> assigneesMap, Long workspaceId ){
		
    	List<Assignment> assignmentInfoList = Lists.newArrayList();
    	
		if(assignmentsValue!=null && assignmentsValue.getValue()!=null){
			for(String assignee:assignmentsValue.getValue()){
				String assigneeName=assignee;
				Assignment assignmentInfo= null;
				try {
	                // Each name is tried first as a user login, so a name that is both a login and
	                // a team name resolves to the user.
	                ApplicationUser userAssignee = UserUtils.getUserByLoginUnsecured(assigneeName);
	                
	               assignmentInfo =new Assignment(userAssignee.getId(), null);

	            } catch (UserManagementServiceException ex) {
	            	// Only when the login lookup throws is the name treated as a team in this
	            	// workspace. For example, "helpdesk" with no such login but a workspace team
	            	// of that name gives a team-only Assignment.
	            	Team workspaceTeam = _userManagementTeamService.getLightTeamByNameAndWorkspaceId(assigneeName, workspaceId);
	                
	                if (workspaceTeam == null) {
	                    // A name matching neither a user nor a workspace team aborts the whole
	                    // call with USER_TEAM_NOT_FOUND.
	                    throw new IncomingEmailException(EmailIncomingErrorCode.USER_TEAM_NOT_FOUND, assigneeName);
	                }
	                assignmentInfo= new Assignment(null, workspaceTeam.getId());
	            }
				assignmentInfoList.add(assignmentInfo);
			}
		}else if (dynamicItem!=null){
			if (dynamicItem.getDependencyFilter() != null && dynamicItem.getDependencyFilter().isLoadingAssignments()) {
				assignmentInfoList.addAll(dynamicItem.getAssignmentsByField(fieldDefinitionId));
            } else {

            	Collection<Assignment> assignments = _dynamicItemService.findAssigneesByItemAndField(
                        dynamicItem.getDefinitionId(), dynamicItem.getId(), fieldDefinitionId);
            	
            	if (CollectionUtils.isNotEmpty(assignments)) {
            		assignmentInfoList.addAll(assignments);
            	}
            }

		}
		// The entry is always put, even as an empty list. So with no names and no item, the
		// field's earlier template assignments are replaced by an empty list.
		assigneesMap.put(fieldDefinitionId, assignmentInfoList);
	}
	
}
