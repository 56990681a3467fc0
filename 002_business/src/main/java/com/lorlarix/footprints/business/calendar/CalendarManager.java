/*
 * Creates and removes calendar collections for users, for containers and for the tenant's system
 * calendar, and keeps personal work schedules in line with user changes. Collection items are
 * built by the entity factory, stored through the content helper, and then given work schedules by
 * the schedule manager. After construction the component registers itself as a user change
 * observer, so adding, removing or updating a user drives the matching calendar call. Container
 * removal drops the default work schedule before the calendar's root item.
 */
package com.lorlarix.footprints.business.calendar;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.business.calendar.content.CalendarContentHelper;
import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.calendar.CollectionOwner;
import com.lorlarix.footprints.core.domain.business.calendar.model.CalendarCollectionStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.EntityFactory;
import com.lorlarix.footprints.core.domain.business.calendar.model.HomeCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.WorkspaceCollectionItem;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.usermanagement.UserChangeObserver;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * Depending on the business context bean makes it ready before initialize, so the fallback lookup
 * there can resolve the user management service.
 */
@Component
@DependsOn("businessSpringContext")
public class CalendarManager implements Translatable, UserChangeObserver {

    /**
     * The element matches the constant's value, which is also the key passed to the translation
     * lookup in addSystemCalendar, so both must change together.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "System Calendar", usageType = StringUsageType.LABEL)
    public static final String DEFAULT_SYSTEM_CALENDAR_NAME = "System Calendar";
    
    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "Personal Calendar", usageType = StringUsageType.LABEL)
    public static final String PERSONAL_CALENDAR_NAME = "Personal Calendar";
    
    private static final Log LOG = LogFactory.getLog();
    
	@Autowired
	private EntityFactory _entityFactory;
	
	@Autowired
	private CalendarContentHelper _calendarContentHelper;
	
	@Autowired
	private WorkScheduleManager _workScheduleManager;
    
    @Autowired
    private UserManagementService _userManagementService;
    
    /**
     * Runs once injection is done; without the observer registration none of the user callbacks
     * below would ever be called.
     */
    @PostConstruct
    private void initialize() {
        //Fall back to the business context when the service was not injected, then listen for user changes.
        if (_userManagementService == null) {
            _userManagementService = BusinessSpringContext.getBean(UserManagementService.class);
        }
        
        _userManagementService.addUserChangeObserver(this);        
    }
    
	/**
	 * Order matters: the home root item is created first because both the personal calendar and
	 * the personal work schedule attach to it. The personal calendar is returned, not the home
	 * item.
	 */
	public CollectionItem addCalendar(Long userId, String timeZone) {
		CollectionOwner userOwner = CollectionOwner.getUserOwner(userId);
				
		HomeCollectionItem homeCollection = _calendarContentHelper.createRootItem(userOwner);
		
		CollectionItem personalCalendar = createPersonalCalendar(userId, homeCollection);
		
		//Create the user's personal work schedule
		_workScheduleManager.createPersonalWorkSchedule(homeCollection, timeZone);
		
		return personalCalendar;
	}
	
	/**
	 * The owner is the id of the container's definition, not of this version, so every version of
	 * one definition maps to the same workspace calendar. Name and display name are both the
	 * external name.
	 */
	public CollectionItem addCalendar(ContainerDefinitionVersion container) {
		String containerName = container.getExternalName();

		WorkspaceCollectionItem workspaceCollection = _entityFactory.createWorkspaceCollectionItem();
		workspaceCollection.setOwner(container.getDefinition().getId());
		workspaceCollection.setName(containerName);
		workspaceCollection.setDisplayName(containerName);

		HomeCollectionItem workspaceCalendar = _calendarContentHelper.createCollection(workspaceCollection);
		
		//Assign the initial work schedules to the container.
		_workScheduleManager.assignInitialScheduleToContainer(workspaceCalendar);
				
		return workspaceCalendar;
	}
	
	/**
	 * Looks up the root item by the same user owner that addCalendar(Long, String) used when
	 * creating it.
	 */
	public void removeCalendar(Long userId) {
		CollectionOwner userOwner = CollectionOwner.getUserOwner(userId);
		_calendarContentHelper.removeRootItem(userOwner);
	}
	
	public void removeCalendar(ContainerDefinitionVersion container) {
		Long definitionId = container.getDefinition().getId();
				
		//Remove the default work schedule from the container before removing its calendar
		_workScheduleManager.removeDefaultWorkScheduleFromContainer(definitionId);
		
		// The workspace owner key is the definition id, matching the owner set in
		// addCalendar(ContainerDefinitionVersion).
		_calendarContentHelper.removeRootItem(CollectionOwner.getWorkspaceOwner(definitionId));
	}
    
    /**
     * Can be called repeatedly: it looks up the calendar owned by the tenant partition id and
     * creates one only when none exists, otherwise logging and returning the existing one.
     */
    public WorkspaceCollectionItem addSystemCalendar() {
        Long tenantId = OwnerId.TENANT_PARTITION.getId();
        
        WorkspaceCollectionItem workspaceCollection = _calendarContentHelper.getWorkspaceCalendarByDefinitionId(tenantId);
        
        if (workspaceCollection == null) {
            workspaceCollection = _entityFactory.createWorkspaceCollectionItem();
            workspaceCollection.setOwner(tenantId);
            // The stored name stays the untranslated constant, while only the display name gets
            // the translated label.
            workspaceCollection.setName(DEFAULT_SYSTEM_CALENDAR_NAME);
            
            //translate the System Calendar name
            String systemCalendarName = TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, DEFAULT_SYSTEM_CALENDAR_NAME);
            workspaceCollection.setDisplayName(systemCalendarName);
            
            // The cast assumes createCollection hands back a WorkspaceCollectionItem for workspace
            // input; any other returned type would throw ClassCastException.
            workspaceCollection = (WorkspaceCollectionItem)_calendarContentHelper.createCollection(workspaceCollection);
        }
        else {
            LOG.info("System Calendar already exists, skip creation, UID='" + workspaceCollection.getUid() + "'.");
        }
        
        return workspaceCollection;
    }

	/**
	 * The generated UID doubles as the name, so each personal calendar gets a distinct name while
	 * all share the fixed display name. The stamp's description copies that display name, and the
	 * item is stored as a child of the given home collection.
	 */
	private CollectionItem createPersonalCalendar(Long userId, HomeCollectionItem homeCollection) {
		CollectionItem calendarCollection = _entityFactory.createCollection();
		calendarCollection.setUid(_entityFactory.generateUid());
		calendarCollection.setName(calendarCollection.getUid());
		calendarCollection.setDisplayName(PERSONAL_CALENDAR_NAME);
		calendarCollection.setOwner(userId);

		CalendarCollectionStamp stamp = _entityFactory.createCalendarCollectionStamp(calendarCollection);
		stamp.setDescription(calendarCollection.getDisplayName());
		calendarCollection.addStamp(stamp);
		
		calendarCollection = _calendarContentHelper.createCollection(homeCollection, calendarCollection);
		return calendarCollection;
	}

    /**
     * Uses the time zone from the new user's profile for the personal work schedule.
     */
    public void userAdded(Long userId, String userProfileTimeZone) {
        addCalendar(userId, userProfileTimeZone);
    }

    public void userRemoved(Long userId) {
        removeCalendar(userId);
    }

    /**
     * Only the personal schedule's time zone changes; the calendar collections stay as they are.
     */
    public void userProfileUpdated(Long userId, String userProfileTimeZone) {
        _workScheduleManager.updatePersonalScheduleTimeZone(userId, userProfileTimeZone);
    }
    
    public void userRemovedWithUserPermissions(Long userId) {
        NopUtils.unused(userId);
    }	
}
