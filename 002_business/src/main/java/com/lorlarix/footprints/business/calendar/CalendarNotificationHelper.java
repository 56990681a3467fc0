/*
 * Emails calendar appointment details to the owner and invitees after an appointment is created or
 * updated. The create and update hooks first check the appointment's email flags and whether
 * notifications are enabled, then call sendEmailNotification. That method gathers recipient
 * profiles, groups their addresses by language, and for each language builds a translated subject
 * and plain-text body before handing one message to the notification service. All profile lookups
 * run under the calendar component's session context, while the sender and the time formatting
 * come from the current session.
 */
package com.lorlarix.footprints.business.calendar;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.calendar.util.StampUtils;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.business.notification.NotificationServiceErrorCode;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationService;
import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserProfile;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionInfo;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.usermanagement.UserDateTimeFormatProvider;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.Recur;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sends a notification when a note item of type appointment is created or updated.
 */
@Component
public class CalendarNotificationHelper implements AppointmentPostProcessor, Translatable {

    /**
     * Default English texts for the translated labels. Lookups pass the element name (for example
     * "TITLE_TAG") together with a locale code, so renaming an element breaks the lookup strings
     * used below.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "EMAIL_NOTIFICATION_SUBJECT", usageType = StringUsageType.LABEL)
    static final String EMAIL_NOTIFICATION_SUBJECT = "FootPrints - Calendar Appointment Confirmation";

    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "EMAIL_BODY_OPENING_LINE", usageType = StringUsageType.LABEL)
    private static final String EMAIL_BODY_OPENING_LINE = "In order to have this appointment appear in your PIM, you will have to manually sync or wait for your next automatic sync.";

    /**
     * Plain-text line separator used by buildPlainEmailBody; the HTML builder uses HTML_BREAK_LINE
     * instead.
     */
    private static final String BREAK_LINE = "\n";
    private static final String COMMA = ",";
    private static final String SPACE = " ";

    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "NEW_APPOINTMENT_BODY_TITLE", usageType = StringUsageType.LABEL)
    static final String NEW_APPOINTMENT_BODY_TITLE = "Notification of new Appointment";

    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "UPDATE_APPOINTMENT_BODY_TITLE", usageType = StringUsageType.LABEL)
    static final String UPDATE_APPOINTMENT_BODY_TITLE = "Notification of Appointment update";

    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "TITLE_TAG", usageType = StringUsageType.LABEL)
    private static final String TITLE_TAG = "Title: ";

    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "START_TIME_TAG", usageType = StringUsageType.LABEL)
    private static final String START_TIME_TAG = "Start Time: ";

    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "END_TIME_TAG", usageType = StringUsageType.LABEL)
    private static final String END_TIME_TAG = "End Time: ";

    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "RECURRENCE_TAG", usageType = StringUsageType.LABEL)
    private static final String RECURRENCE_TAG = "Recurrence: ";

    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "ORGANIZER_TAG", usageType = StringUsageType.LABEL)
    private static final String ORGANIZER_TAG = "Organizer: ";

    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "LOCATION_TAG", usageType = StringUsageType.LABEL)
    private static final String LOCATION_TAG = "Location: ";

    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "INVITEES_TAG", usageType = StringUsageType.LABEL)
    private static final String INVITEES_TAG = "Invitees: ";

    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "ADDITIONAL_NOTES_TAG", usageType = StringUsageType.LABEL)
    private static final String ADDITIONAL_NOTES_TAG = "Aditional Notes: ";

    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "ME_TAG", usageType = StringUsageType.LABEL)
    private static final String ME_TAG = "Me";

    private static final String BOLD_START_TAG = "<b>";
    private static final String BOLD_END_TAG = "</b>";
    private static final String HTML_BREAK_LINE = "<br>";
    private static final String SEMICOLON = ";";

    /**
     * Used both to check whether sending is enabled and to send each message.
     */
    @Autowired
    private NotificationService _notificationService;

    /**
     * Supplies the default reply-to address and sender name when the change comes from a component
     * session rather than a user.
     */
    @Autowired
    private NotificationAdministrationService _notificationConfigurationService;
    
    /**
     * Source of every profile lookup: owner, invitees, organizer and sender.
     */
    @Autowired
    private UserManagementService _userManagementService;
    
    /**
     * Gives the current user's date-time pattern and time zone, which formatTime applies to every
     * recipient's body alike.
     */
    @Autowired
    private UserDateTimeFormatProvider _userDateTimeFormatProvider;

    /**
     * Returns an empty list when neither email flag is set or when the email is sent. It returns
     * one warning only when a flag is set but notification sending is disabled. Exceptions from
     * sending, such as a non-agent sender, are not caught here.
     */
    @Override
    public List<String> onPostUpdate(NoteItemChangeDetails changeDetails) {
        List<String> warnings = Lists.newArrayList();
        if (needToSendNotifications(changeDetails)) {
        	if (_notificationService.isNotificationEnabled()){
        		// The title key is the element name of UPDATE_APPOINTMENT_BODY_TITLE, translated
        		// later for each recipient language.
        		sendEmailNotification(changeDetails.getAppointment(), "UPDATE_APPOINTMENT_BODY_TITLE");
        	} else{
        		warnings.add(NotificationServiceErrorCode.NOTIFICATION_SENDING_DISABLED_WARNING.getDefaultMessage());
        	}
        }
        return warnings;
    }

    /**
     * Same flow as onPostUpdate, but with the new-appointment title key.
     */
    @Override
    public List<String> onPostCreate(NoteItemChangeDetails changeDetails) {
        List<String> warnings = Lists.newArrayList();
        if (needToSendNotifications(changeDetails)) {
        	if (_notificationService.isNotificationEnabled()){
        		sendEmailNotification(changeDetails.getAppointment(), "NEW_APPOINTMENT_BODY_TITLE");
        	} else{
        		warnings.add(NotificationServiceErrorCode.NOTIFICATION_SENDING_DISABLED_WARNING.getDefaultMessage());
        	}
        }
        return warnings;
    }

    /**
     * Removing an appointment sends no email.
     */
    @Override
    public void onPostRemove(NoteItemChangeDetails changeDetails) {
        NopUtils.unused(changeDetails);

    }

	/**
	 * Recipients are collected before any body is built, so the owner removal done later in
	 * getInviteesNames cannot change who is mailed. The owner is added only when an owner id
	 * exists and emailMe is set. The LinkedHashSet keeps insertion order and drops a profile only
	 * if SystemProfile equality matches it. One message goes out per language, so the body is
	 * built and translated once per language group.
	 */
	public void sendEmailNotification(NoteItem appointment, String titleKey) {
        Collection<SystemProfile> recipientsSystemProfile = new LinkedHashSet<SystemProfile>();
        if (appointment.getOwner() != null && appointment.isEmailMe()) {
        	SystemProfile ownerSystemProfile = getUserSystemProfile(appointment.getOwner());
        	recipientsSystemProfile.add(ownerSystemProfile);
        }
        // If emailInvitees is true then add the invitees profiles to the recipients.
        if (appointment.isEmailInvitees()) {
        	List<SystemProfile> inviteesSystemProfiles = getInviteesSystemProfiles(appointment);
        	recipientsSystemProfile.addAll(inviteesSystemProfiles);
        }
        Map<String, List<String>> emailRecipientsAddressesByLocaleCode = buildEmailAddressByLocaleCodeMap(recipientsSystemProfile);
		for (Map.Entry<String, List<String>> entry : emailRecipientsAddressesByLocaleCode.entrySet()) {
			// The title, subject and body are all translated with the group's language key, so
			// each group gets a fully localized email.
			String translatedTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, titleKey, entry.getKey());
			String notificationPlainBody = buildPlainEmailBody(appointment, translatedTitle, entry.getKey());
			String notificationSubject = TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, EMAIL_NOTIFICATION_SUBJECT, entry.getKey());
			sendCalendarNotification(notificationSubject, notificationPlainBody, entry.getValue());
		}
	}

	/**
	 * Groups primary email addresses by profile language. For example, profiles (en, a@x), (de,
	 * b@x) and (en, c@x) give {en=[a@x, c@x], de=[b@x]}, which means two emails are sent. HashMap
	 * order is unspecified, so the sending order across languages is not fixed.
	 */
	private Map<String, List<String>> buildEmailAddressByLocaleCodeMap(Collection<SystemProfile> recipientsSystemProfile) {
		Map<String, List<String>> emailRecipientsAddressesByLocaleCode = Maps.newHashMap();
        for (SystemProfile systemProfile : recipientsSystemProfile) {
        	// The first profile seen for a language creates that language's list, and later
        	// profiles append to it.
        	if (!emailRecipientsAddressesByLocaleCode.containsKey(systemProfile.getLanguage())) {
        		emailRecipientsAddressesByLocaleCode.put(systemProfile.getLanguage(), Lists.<String>newArrayList());
        	}
        	emailRecipientsAddressesByLocaleCode.get(systemProfile.getLanguage()).add(systemProfile.getPrimaryEmail());
        }
		return emailRecipientsAddressesByLocaleCode;
	}

    /**
     * Resolves each invitee id to a profile through the calendar component context. It returns an
     * empty list when emailInvitees is false, even though the caller already checks that flag.
     */
    private List<SystemProfile> getInviteesSystemProfiles(NoteItem appointment) {
        List<SystemProfile> recipientsSystemProfiles = new ArrayList<SystemProfile>();
        if (appointment.isEmailInvitees()) {
            // set the invitees details
            Set<Long> invitees = appointment.getInvitees();
            for (Long userId : invitees) {
            	SystemProfile systemProfile = getUserSystemProfile(userId);
            	recipientsSystemProfiles.add(systemProfile);
            }
        }
        return recipientsSystemProfiles;
    }

    /**
     * Lines are laid out as: opening line, title, display name, start, end, recurrence, organizer
     * (only when an owner is set), location, invitee names and additional notes. Each is joined
     * with "\n". Labels are translated for localeCode, but times use the current user's format,
     * not the recipient's. Null values such as location or body are appended as the text "null" by
     * StringBuilder.
     */
    private String buildPlainEmailBody(NoteItem appointment, String title, String localeCode) {
        StringBuilder body = new StringBuilder();
        body.append(BREAK_LINE);
        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, "EMAIL_BODY_OPENING_LINE", localeCode));
        body.append(BREAK_LINE);
        body.append(BREAK_LINE);
        body.append(title);
        body.append(BREAK_LINE);
        body.append(BREAK_LINE);
        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, "TITLE_TAG", localeCode));
        body.append(appointment.getDisplayName());
        body.append(BREAK_LINE);

        // The event stamp supplies the start, end, recurrence and location. A stamp is expected to
        // exist for an appointment, since its getters are called without a null check.
        EventStamp eventStamp = getAppointmentEventStamp(appointment);

        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, "START_TIME_TAG", localeCode));
        body.append(formatTime(eventStamp.getStartDate()));
        body.append(BREAK_LINE);

        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, "END_TIME_TAG", localeCode));
        body.append(formatTime(eventStamp.getEndDate()));
        body.append(BREAK_LINE);

        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, "RECURRENCE_TAG", localeCode));
        body.append(getRecurrenceRules(eventStamp.getRecurrenceRules()));
        body.append(BREAK_LINE);

        if (appointment.getOwner() != null) {
        	body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, "ORGANIZER_TAG", localeCode));
        	body.append(getOrganizerName(appointment.getOwner()));
        	body.append(BREAK_LINE);
        }

        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, "LOCATION_TAG", localeCode));
        body.append(eventStamp.getLocation());
        body.append(BREAK_LINE);

        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, "INVITEES_TAG", localeCode));
        body.append(getInviteesNames(appointment, localeCode));
        body.append(BREAK_LINE);

        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, "ADDITIONAL_NOTES_TAG", localeCode));
        body.append(appointment.getBody());
        body.append(BREAK_LINE);
        return body.toString();
    }

    private EventStamp getAppointmentEventStamp(NoteItem appointment) {
        return StampUtils.getEventStamp(appointment);
    }

    /**
     * The owner is removed from the set returned by getInvitees. Names are then looked up for the
     * remaining ids, and only agent profiles contribute a username. For example, invitees {5, 7,
     * 9} with owner 5 look up 7 and 9; if 9 is not an agent, the result is just 7's username.
     * Invitees {5} alone leave nothing, so the translated "Me" label is returned. If no remaining
     * profile is an agent, the result is an empty string.
     */
    private String getInviteesNames(NoteItem appointment, String localeCode) {
        Set<Long> invitees = appointment.getInvitees();
        Long ownerId = appointment.getOwner();
        if (invitees.contains(ownerId)) {
            invitees.remove(ownerId);
        }

        Collection<Long> inviteesIds = new ArrayList<Long>(invitees);
        if (CollectionUtils.isNotEmpty(inviteesIds)) {
        	List<UserProfile> systemProfiles = findSystemProfilesByUserIds(inviteesIds);
        	Collection<String> names = new ArrayList<String>();
        	for (UserProfile systemProfile : systemProfiles) {
        		if (systemProfile.getProfile() instanceof AgentSystemProfile) {
        			AgentSystemProfile profile = (AgentSystemProfile) systemProfile.getProfile();
        			names.add(profile.getUsername());
        		}
        	}
            // Names are joined as "a, b, c".
            String separartor = COMMA + SPACE;
            return StringUtils.join(names, separartor);
        } else {
        	return TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, "ME_TAG", localeCode);
        }
    }

    /**
     * The organizer name is the owner's agent username. The result is used without a null check,
     * so an owner without an agent profile fails here.
     */
    private String getOrganizerName(Long owner) {
    	SystemProfile userProfile = getAgentSystemProfile(owner);
        return userProfile.getUsername();
    }

    /**
     * Joins each rule's ical4j text form with a bare comma and no trailing separator. For example,
     * rules FREQ=DAILY and FREQ=WEEKLY give "FREQ=DAILY,FREQ=WEEKLY". An empty list gives an empty
     * string.
     */
    private String getRecurrenceRules(List<Recur> recurrenceRules) {
        StringBuilder rules = new StringBuilder();
        for (int i = 0; i < recurrenceRules.size(); i++) {
            Recur rule = recurrenceRules.get(i);
            rules.append(rule.toString());
            boolean isLastItem = i == recurrenceRules.size() - 1;
            if (!isLastItem) {
                // append saparator
                rules.append(COMMA);
            }
        }
        return rules.toString();
    }

    /**
     * HTML variant of the body. Each label is wrapped in bold tags and lines are separated by
     * "<br>". It always uses the new-appointment title and always writes the organizer line, while
     * the plain body writes that line only when an owner is set. It translates without a locale
     * argument and passes a null locale to getInviteesNames.
     */
    @SuppressWarnings("unused")
    private String buildHtmlEmailBody(NoteItem appointment) {
        StringBuilder body = new StringBuilder();
        body.append(HTML_BREAK_LINE);
        body.append(BOLD_START_TAG);
        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, EMAIL_BODY_OPENING_LINE));
        body.append(BOLD_END_TAG);
        body.append(HTML_BREAK_LINE);
        body.append(HTML_BREAK_LINE);
        body.append(BOLD_START_TAG);
        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, NEW_APPOINTMENT_BODY_TITLE));
        body.append(BOLD_END_TAG);
        body.append(HTML_BREAK_LINE);
        body.append(HTML_BREAK_LINE);
        body.append(BOLD_START_TAG);
        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, TITLE_TAG));
        body.append(BOLD_END_TAG);
        body.append(appointment.getDisplayName());
        body.append(HTML_BREAK_LINE);

        EventStamp eventStamp = getAppointmentEventStamp(appointment);

        body.append(BOLD_START_TAG);
        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, START_TIME_TAG));
        body.append(BOLD_END_TAG);
        body.append(formatTime(eventStamp.getStartDate()));
        body.append(HTML_BREAK_LINE);

        body.append(BOLD_START_TAG);
        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, END_TIME_TAG));
        body.append(BOLD_END_TAG);
        body.append(formatTime(eventStamp.getEndDate()));
        body.append(HTML_BREAK_LINE);

        body.append(BOLD_START_TAG);
        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, RECURRENCE_TAG));
        body.append(BOLD_END_TAG);
        body.append(getRecurrenceRules(eventStamp.getRecurrenceRules()));
        body.append(HTML_BREAK_LINE);

        body.append(BOLD_START_TAG);
        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, ORGANIZER_TAG));
        body.append(BOLD_END_TAG);
        body.append(getOrganizerName(appointment.getOwner()));
        body.append(HTML_BREAK_LINE);

        body.append(BOLD_START_TAG);
        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, LOCATION_TAG));
        body.append(BOLD_END_TAG);
        body.append(eventStamp.getLocation());
        body.append(HTML_BREAK_LINE);

        body.append(BOLD_START_TAG);
        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, INVITEES_TAG));
        body.append(BOLD_END_TAG);
        body.append(getInviteesNames(appointment, null));
        body.append(HTML_BREAK_LINE);

        body.append(BOLD_START_TAG);
        body.append(TranslationHelper.getTranslatedLabel(TranslationNamespace.CALENDAR, ADDITIONAL_NOTES_TAG));
        body.append(BOLD_END_TAG);
        body.append(appointment.getBody());
        body.append(HTML_BREAK_LINE);
        return body.toString();
    }

    /**
     * Picks the sender from the current session. A component session uses the configured default
     * reply-to address and sender name. Otherwise the acting principal must have an agent profile,
     * whose email and username become the sender. If it has none, an IllegalArgumentException
     * propagates out of the create or update hook after recipients and bodies were already built.
     */
    void sendCalendarNotification(String subject, String notificationPlainBody,
            List<String> recipients) {
        String email;
        String fromName;

        SystemSessionInfo currentSessionInfo = getCurrentSessionInfo();
        if (currentSessionInfo.isComponentSession()) {
            NotificationConfigurationInfo configurationInfo = _notificationConfigurationService.getSystemConfigurationInfo();
            email = configurationInfo.getDefaultReplyToAddress();
            fromName = configurationInfo.getDefaultFromName();
        } else {
        	Long userId = currentSessionInfo.getPrincipal().getId();
        	AgentSystemProfile agentSystemProfile = getAgentSystemProfile(userId);
        	if (agentSystemProfile == null) {
        		throw new IllegalArgumentException("Appointment was modified not by an agent.");
        	}
            email = agentSystemProfile.getPrimaryEmail();
            fromName = agentSystemProfile.getUsername();
        }

        // The nulls and true are positional arguments of the notification service. Only the
        // subject, plain body, recipient list, importance, sender name and sender address vary
        // here.
        _notificationService.sendNotification(subject, notificationPlainBody, null,
                recipients, null, null, true, NotificationServiceWrapper.EmailImportance.NORMAL, fromName, email);
    }

    /**
     * Reads the session of the calling thread. Keeping it as a separate method lets subclasses
     * supply a different session.
     */
    SystemSessionInfo getCurrentSessionInfo() {
        return SystemSessionContext.getSessionInfo();
    }

    /**
     * True when either flag is set. Owner mail still requires an owner id, and invitee mail
     * requires invitees, so a true result can still lead to no recipients and no email.
     */
    private boolean needToSendNotifications(NoteItemChangeDetails noteItemChangeDetails) {
        NoteItem appointment = noteItemChangeDetails.getAppointment();
        if (!appointment.isEmailMe() && !appointment.isEmailInvitees()) {
            return false;
        }
        return true;
    }

    /**
     * A new SimpleDateFormat is made on each call, because SimpleDateFormat keeps mutable state
     * and is not safe to share between threads.
     */
    String formatTime(Date dateTime) {
        SimpleDateFormat dateTimeFormat = getDateTimeFormat();
        return dateTimeFormat.format(dateTime);
    }
    
    private SimpleDateFormat getDateTimeFormat() {
    	// The pair's first element is the date-time pattern and its second is the time-zone id
    	// resolved by DateTimeZoneUtils.
    	Pair<String, String> dateTimeFormat = _userDateTimeFormatProvider.getCurrentUserDateTimeFormat();
        TimeZone timeZone = DateTimeZoneUtils.getTimeZone(dateTimeFormat.getSecondElement());
        SimpleDateFormat format = new SimpleDateFormat(dateTimeFormat.getFirstElement());
        format.setTimeZone(timeZone);
        return format;
    }
    
    /**
     * Runs the lookup under the calendar component's context instead of the caller's session, so
     * lookups here do not depend on the acting user's own session context.
     */
    protected SystemProfile getUserSystemProfile(final Long userId){
    	
		SessionContextExecutionCallback<SystemProfile> callBack = new SessionContextExecutionCallback<SystemProfile>() {

			@Override
			public SystemProfile execute() {
				return _userManagementService.getSystemProfileByUserId(userId);
			}
			
		};
		
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.CALENDAR, callBack);
    }
    
    /**
     * Batch form of the lookup, used to turn invitee ids into user profiles for building the names
     * line.
     */
    protected List<UserProfile> findSystemProfilesByUserIds(final Collection<Long> inviteesIds) {
    	
		SessionContextExecutionCallback<List<UserProfile>> callBack = new SessionContextExecutionCallback<List<UserProfile>>() {

			@Override
			public List<UserProfile> execute() {
				return _userManagementService.findSystemProfilesByUserIds(inviteesIds);
			}
			
		};
		
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.CALENDAR, callBack);
	}
    
    /**
     * Returns the agent profile for the id. sendCalendarNotification treats a null result as a
     * non-agent sender, while getOrganizerName uses the result directly.
     */
    protected AgentSystemProfile getAgentSystemProfile(final Long userId) {
    	
		SessionContextExecutionCallback<AgentSystemProfile> callBack = new SessionContextExecutionCallback<AgentSystemProfile>() {

			@Override
			public AgentSystemProfile execute() {
				return _userManagementService.getAgentSystemProfile(userId);
			}
			
		};
		
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.CALENDAR, callBack);
	}
}
