/*
 * Records a link between a ticket, identified by its item definition ID and ticket ID, and an
 * appointment. The link can be narrowed to one occurrence UID and one field definition ID, and a
 * flag marks the original link. It is a plain holder: every field is a boxed type or String with
 * no default, so an unset value stays null. Lookups for these links are named by the string
 * constants.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

public class TicketLink extends BaseModelObject {

    /**
     * Names follow the pattern TicketLink.operation. They cover finding, counting and deleting
     * links by appointment, by item, and by item together with appointment, plus finding
     * definition IDs and removing a field link.
     */
    public static final String FIND_BY_APPOINTMENT = "TicketLink.findByAppointment";
    public static final String FIND_ORIGINAL_BY_APPOINTMENT = "TicketLink.findOriginalByAppointment";
    public static final String DELETE_LINKED_TO_APPOINTMENT = "TicketLink.deleteLinkedToAppointment";
    public static final String COUNT_BY_APPOINTMENT = "TicketLink.countItemsLinkedToAppointment";
    public static final String GET_BY_ITEM_AND_APPOINTMENT = "TicketLink.getByItemAndAppointment";
    public static final String COUNT_BY_ITEM = "TicketLink.countAppointmentsLinkedToItem";
    public static final String COUNT_ORIGINAL_BY_APPOINTMENT = "TicketLink.countOriginalItemsLinkedToAppointment";
    public static final String FIND_BY_ITEM_WITH_FIELDS = "TicketLink.findByItemWithFields";
    public static final String FIND_BY_APPOINTMENT_WITH_FIELDS = "TicketLink.findByAppointmentWithFields";
    public static final String FIND_BY_ITEM = "TicketLink.findByItem";
    public static final String FIND_DEFINITION_IDS_BY_APPOINTMENT_ID = "TicketLink.findDefinitionIdsByAppointmentId";
	public static final String REMOVE_LINK_TO_FIELD = "TicketLink.removeLinkToField";
	
    private static final long serialVersionUID = 338634406317749011L;

    private Long _itemDefinitionId;
    private Long _ticketId;
    /**
     * Boxed Boolean, so besides true and false the flag can be null when never set; callers
     * unboxing it must handle that case.
     */
    private Boolean _isOriginal;
    private Long _appointmentId;
    private String _occurrenceUid;
	private Long _fieldDefinitionId;

    public Long getItemDefinitionId() {
        return _itemDefinitionId;
    }

    public void setItemDefinitionId(Long itemDefinitionId) {
        this._itemDefinitionId = itemDefinitionId;
    }

    public Long getTicketId() {
        return _ticketId;
    }

    public void setTicketId(Long ticketId) {
        this._ticketId = ticketId;
    }
    
    public Long getFieldDefinitionId() {
        return _fieldDefinitionId;
    }
    
    public void setFieldDefinitionId(Long fieldDefinitionId) {
    	this._fieldDefinitionId = fieldDefinitionId;
    }

    public Boolean getIsOriginal() {
        return _isOriginal;
    }

    public void setIsOriginal(Boolean original) {
        this._isOriginal = original;
    }

    public Long getAppointmentId() {
        return _appointmentId;
    }

    public void setAppointmentId(Long appointmentId) {
        this._appointmentId = appointmentId;
    }

    public String getOccurrenceUid() {
        return _occurrenceUid;
    }

    public void setOccurrenceUid(String occurrenceUid) {
        this._occurrenceUid = occurrenceUid;
    }

}
