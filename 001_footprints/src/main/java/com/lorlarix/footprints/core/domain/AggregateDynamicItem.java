/*
 * Holds a DynamicItem together with its related records (journal notes, assignments, attachments,
 * secondary links, link changes, appointments and time entries) and some flags that later
 * processing reads once. A DependencyFilter decides which of the assignment, journal-note and
 * attachment collections may be read or written. The gated getters and setters throw
 * AggregateDynamicItemException when the filter does not load that kind. The nested Builder fills
 * a new instance through those same setters, and clone goes through the Builder, so the filter in
 * force while building decides what can be set. equals, hashCode and toString read the collections
 * directly rather than through the gated getters.
 */
package com.lorlarix.footprints.core.domain;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.dataaccess.dynamicitem.AggregateDynamicItemErrorCode;
import com.lorlarix.footprints.core.dataaccess.dynamicitem.AggregateDynamicItemException;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.LinksInfo;
import com.lorlarix.footprints.core.domain.business.SecondaryLink;
import com.lorlarix.footprints.core.domain.business.TimeTrackingInfo;
import com.lorlarix.footprints.core.domain.business.calendar.model.AppointmentInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.rule.RuleConditionExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * The related collections start as empty lists or fresh holder objects, so a new item reports
 * nothing modified until content is added; the are...Modified methods test only for non-empty
 * content.
 */
@SuppressWarnings({"UnusedDeclaration","MalformedFormatString"})
public class AggregateDynamicItem extends DynamicItem {

    private static final long serialVersionUID = -6399682121913029581L;

    // Journal notes for every journaling field in one flat list; getJournalNotesMap groups them by
    // each note's field id.
    private List<JournalNote>     _journalNotes       = Lists.newArrayList();
    // Assignments for every field in one flat list; each Assignment carries its own field id,
    // which getAssignmentsMap uses to group them.
    private List<Assignment>      _assignments        = Lists.newArrayList();
    private List<AttachmentInfo>  _attachments        = new ArrayList<AttachmentInfo>();
    private List<SecondaryLink>   _secondaryLinks     = Lists.newArrayList();
    // Holds created, updated and deleted links; areLinksModified is true when any of those three
    // lists has entries.
    private LinksInfo             _links              = new LinksInfo();
    private AppointmentInfo       _appointments       = new AppointmentInfo();
    private boolean               _synchronizeAppointments = true;
    // A Boolean rather than a boolean, so setUpdateAssociatedContacts can store null; both
    // getUpdateAssociatedContacts and updateAssociatedContacts return it unchanged.
    private Boolean               _updateAssociatedContacts = false;
    private TimeTrackingInfo      _timeTrackingInfo   = new TimeTrackingInfo();
    private Long                  _createdById;
    private Long                  _updatedById;
    private Long                  _quickTemplateId;

    // Not gated by the filter and left out of equals and hashCode; clone hands the same reference
    // to the copy.
    private RuleConditionExtension _ruleConditionExtension;
    // The constructors and setDependencyFilter replace null with the CONSTRUCT filter, and its
    // isLoading flags gate assignments, journal notes and attachments.
    private DependencyFilter _dependencyFilter;

    // Not checked by the filter and not part of equals or hashCode; setHiddenFields stores the
    // given list as is, null included.
    private List<String> _hiddenFields = Lists.newArrayList();

    // mark that the dynamic item is just created from a quick template
    private boolean _justCreatedFromQuickTemplate;
    // mark that the dynamic item is just created by a rule action
    private boolean _justCreatedByRule;
    // Transient, so Java serialization does not carry it; it is meant to be read once through
    // getAndClearRuleDefinitionIdAddedAssignees.
    private transient Long _ruleDefinitionIdAddedAssignees;

    private transient Long _ruleDefinitionIdRemovedAssignees;

    // Returns the stored id and resets it to null, so a second call without a new set returns
    // null; for example, after a set of 42 the first call gives 42 and the second gives null.
    public Long getAndClearRuleDefinitionIdAddedAssignees(){
        Long ruleDefinitionId = _ruleDefinitionIdAddedAssignees;
        _ruleDefinitionIdAddedAssignees = null;
        return ruleDefinitionId;
    }

    public void setRuleDefinitionIdAddedAssignees(Long ruleDefinitionId) {
        _ruleDefinitionIdAddedAssignees = ruleDefinitionId;
    }

    // Same read-once pattern for removed assignees: the value goes to one caller and is then
    // cleared.
    public Long getAndClearRuleDefinitionIdRemovedAssignees(){
        Long ruleDefinitionId = _ruleDefinitionIdRemovedAssignees;
        _ruleDefinitionIdRemovedAssignees = null;
        return ruleDefinitionId;
    }

    public void setRuleDefinitionIdRemovedAssignees(Long ruleDefinitionId) {
        _ruleDefinitionIdRemovedAssignees = ruleDefinitionId;
    }

    // Read-once flag: returns the current value and resets it to false, so only the first caller
    // after setJustCreatedFromQuickTemplate(true) sees true.
    public boolean getAndClearJustCreatedFromQuickTemplate() {
        boolean currentState = _justCreatedFromQuickTemplate;
        _justCreatedFromQuickTemplate = false;
        return currentState;
    }

    public void setJustCreatedFromQuickTemplate(boolean justCreatedFromQuickTemplate) {
        _justCreatedFromQuickTemplate = justCreatedFromQuickTemplate;
    }

    // Unlike the quick-template flag, reading this flag does not clear it, so it stays true until
    // it is set otherwise.
    public boolean getJustCreatedByRule() {
        return _justCreatedByRule;
    }

    public void setJustCreatedByRule(boolean justCreatedByRule) {
        _justCreatedByRule = justCreatedByRule;
    }

    // Starts with the CONSTRUCT filter; which kinds that filter loads decides whether the gated
    // setters work right after construction.
    public AggregateDynamicItem(){
        _dependencyFilter = DynamicItemDependencies.CONSTRUCT.getFilter();
    }

    // Copies the base item through the DynamicItem copy constructor; a null filter falls back to
    // CONSTRUCT, the same rule that setDependencyFilter applies.
    public AggregateDynamicItem(final DynamicItem dynamicItem, final DependencyFilter dependencyFilter){
        super(dynamicItem);
        if (dependencyFilter == null) {
            _dependencyFilter = DynamicItemDependencies.CONSTRUCT.getFilter();
        } else {
            _dependencyFilter = dependencyFilter;
        }
    }

    public AggregateDynamicItem(final DynamicItem dynamicItem){
        super(dynamicItem);
        _dependencyFilter = DynamicItemDependencies.CONSTRUCT.getFilter();
    }

    // Starts an item for the given definition id with the default CONSTRUCT filter.
    public AggregateDynamicItem(final Long definitionId){
        super(definitionId);
        _dependencyFilter = DynamicItemDependencies.CONSTRUCT.getFilter();
    }

    public DependencyFilter getDependencyFilter(){
        return _dependencyFilter;
    }

    // Null resets to the CONSTRUCT filter rather than storing null. Changing the filter after
    // content is set does not drop that content; it only changes which gated getters and setters
    // throw.
    public void setDependencyFilter(DependencyFilter dependencyFilter){
        if (dependencyFilter == null) {
            _dependencyFilter = DynamicItemDependencies.CONSTRUCT.getFilter();
        } else {
            _dependencyFilter = dependencyFilter;
        }
    }

    public List<SecondaryLink> getSecondaryLinks() {
        return _secondaryLinks;
    }

    public Boolean getUpdateAssociatedContacts() {
        return _updateAssociatedContacts;
    }

    public void setUpdateAssociatedContacts(Boolean updateAssociatedContacts) {
        _updateAssociatedContacts = updateAssociatedContacts;
    }

    // Hands out the live list, so changes made by callers affect this item; throws
    // PARAM_NOT_LOADED naming "assignments" when the filter does not load assignments.
    public List<Assignment> getAssignments(){
        if (_dependencyFilter != null && _dependencyFilter.isLoadingAssignments()) {
            return _assignments;
        } else {
            throw new AggregateDynamicItemException(AggregateDynamicItemErrorCode.PARAM_NOT_LOADED, new Object[]{"assignments"});
        }
    }

    // Not gated; null becomes a new empty list, and any other list is stored by reference rather
    // than copied.
    public void setSecondaryLinks(final List<SecondaryLink> secondaryLinks) {
        if (secondaryLinks == null) {
            _secondaryLinks = Lists.newArrayList();
        } else {
            _secondaryLinks = secondaryLinks;
        }
    }

    // Null is swapped for a fresh LinksInfo, so getLinks returns a holder rather than null.
    public void setLinks(LinksInfo links) {
        if (links == null) {
            _links = new LinksInfo();
        } else {
            _links = links;
        }
    }

    // Same null-to-new-object rule as setLinks, so getAppointments returns an AppointmentInfo, an
    // empty new one for null input.
    public void setAppointments(AppointmentInfo appointments) {
        if (appointments == null) {
            _appointments = new AppointmentInfo();
        } else {
            _appointments = appointments;
        }
    }

    public void setSynchronizeAppointments(boolean synchronizeAppointments) {
        _synchronizeAppointments = synchronizeAppointments;
    }

    public void setTimeTrackingInfo (TimeTrackingInfo dt) {
        if (dt == null) {
            _timeTrackingInfo = new TimeTrackingInfo();
        } else {
            _timeTrackingInfo = dt;
        }
    }

    public void setQuickTemplateId (Long templateId) {
        _quickTemplateId = templateId;
    }

    // Appends to the current list, creating it first if it is null; earlier entries are kept,
    // whereas setSecondaryLinks replaces them.
    public void addSecondaryLinks(final List<SecondaryLink> secondaryLinks) {
        if (_secondaryLinks == null) {
            _secondaryLinks = new ArrayList<SecondaryLink>();
        }
        _secondaryLinks.addAll(secondaryLinks);
    }

    // Gated by isLoadingJournalingFields; returns the live list, or throws PARAM_NOT_LOADED naming
    // "journaling fields".
    public List<JournalNote> getJournalNotes() {
        if (_dependencyFilter != null && _dependencyFilter.isLoadingJournalingFields()) {
            return _journalNotes;
        } else {
            throw new AggregateDynamicItemException(AggregateDynamicItemErrorCode.PARAM_NOT_LOADED, new Object[]{"journaling fields"});
        }
    }

    // Writing is gated like reading and throws PARAM_COULD_NOT_BE_SET when journaling fields are
    // not loaded; null becomes an empty list, and a non-null list is kept by reference.
    public void setJournalNotes(List<JournalNote> journalNotes) {
        if (_dependencyFilter != null && _dependencyFilter.isLoadingJournalingFields()) {
            if (journalNotes == null) {
                _journalNotes = Lists.newArrayList();
            } else {
                _journalNotes = journalNotes;
            }
        } else {
            throw new AggregateDynamicItemException(AggregateDynamicItemErrorCode.PARAM_COULD_NOT_BE_SET, new Object[]{"journaling fields"});
        }
    }

    public LinksInfo getLinks() {
        return _links;
    }

    // Gated by isLoadingAttachments; the error argument names "attachments".
    public List<AttachmentInfo> getAttachments() {
        if (_dependencyFilter != null && _dependencyFilter.isLoadingAttachments()) {
        return _attachments;
        } else {
            throw new AggregateDynamicItemException(AggregateDynamicItemErrorCode.PARAM_NOT_LOADED, new Object[]{"attachments"});
        }
    }

    public AppointmentInfo getAppointments() {
        return _appointments;
    }

    // Returns the same value as getUpdateAssociatedContacts, null included.
    public Boolean updateAssociatedContacts() {
        return _updateAssociatedContacts;
    }

    public TimeTrackingInfo getTimeTrackingInfo () {
        return _timeTrackingInfo;
    }

    // Appends rather than replaces: each assignment from the map is stamped with this item's
    // definition id and id, gets the map key as its field id, and is added to the current list. A
    // null map adds nothing. Stamping reads getId at call time, so the item's id has to be in
    // place first. Example: {5:[a,b]} adds a and b, both with field id 5.
    public void setAssignmentsMap(Map<Long, List<Assignment>> assignmenstMap){
        if (_dependencyFilter != null && _dependencyFilter.isLoadingAssignments()) {
            if (assignmenstMap != null) {
                if (_assignments == null) {
                    _assignments = Lists.newArrayList();
                }
                for (Map.Entry<Long, List<Assignment>> entry : assignmenstMap.entrySet()) {
                    for (Assignment assignment : entry.getValue()) {
                        assignment.setItemDefinitionId(getDefinitionId());
                        assignment.setItemId(getId());
                        assignment.setFieldId(entry.getKey());
                        _assignments.add(assignment);
                    }
                }
            }
        } else {
            throw new AggregateDynamicItemException(AggregateDynamicItemErrorCode.PARAM_COULD_NOT_BE_SET, new Object[]{"assignments"});
        }
    }
        // Replaces the list with a new one holding the given assignments after stamping each with
        // this item's definition id and id; each keeps its own field id. The Assignment objects
        // are shared with the caller and changed in place. Null gives an empty list.
        public void setAssignments (List<Assignment> assignees) {
            if (_dependencyFilter != null && _dependencyFilter.isLoadingAssignments()) {
                _assignments = Lists.newArrayList();
                if (assignees != null) {
                    for (Assignment assignment : assignees) {
                        assignment.setItemDefinitionId(getDefinitionId());
                        assignment.setItemId(getId());
                        _assignments.add(assignment);
                    }
                }
            } else {
                throw new AggregateDynamicItemException(AggregateDynamicItemErrorCode.PARAM_COULD_NOT_BE_SET, new Object[]{"assignments"});
            }
    }

    // Builds a fresh grouping by each assignment's field id on every call; for example, field ids
    // 5, 5 and 7 give {5:[a,b], 7:[c]}. The map's lists are new, so adding to them does not change
    // this item, though the Assignment objects are shared. A null field id becomes its own key.
    public Map<Long, List<Assignment>> getAssignmentsMap(){
        if (_dependencyFilter != null && _dependencyFilter.isLoadingAssignments()) {
            Map<Long, List<Assignment>> map = Maps.newHashMap();

            if (_assignments == null) {
                _assignments = Lists.newArrayList();
            }

            for (Assignment assignment: _assignments) {
                if(!map.containsKey(assignment.getFieldId())) {
                    map.put(assignment.getFieldId(), Lists.<Assignment>newArrayList());
                }
                map.get(assignment.getFieldId()).add(assignment);
            }
            return map;
        } else {
            throw new AggregateDynamicItemException(AggregateDynamicItemErrorCode.PARAM_NOT_LOADED, new Object[]{"assignments"});
        }
    }

    // Rebuilds the whole map for one lookup and returns a new empty list when the field has no
    // assignments; throws like getAssignmentsMap when assignments are not loaded.
    public List<Assignment> getAssignmentsByField(Long fieldDefinitionId){
        Map<Long, List<Assignment>> map = getAssignmentsMap();
        List<Assignment> list = map.get(fieldDefinitionId);
        if (CollectionUtils.isEmpty(list)) {
            return Lists.newArrayList();
        }
        return list;
    }

    // Same lookup as getAssignmentsByField, but over journal notes; a field with no notes yields a
    // new empty list rather than null.
    public List<JournalNote> getJournalNotesByField(Long fieldDefinitionId){
        Map<Long, List<JournalNote>> map = getJournalNotesMap();
        List<JournalNote> list = map.get(fieldDefinitionId);
        if (CollectionUtils.isEmpty(list)) {
            return Lists.newArrayList();
        }
        return list;

    }
    // Groups the flat journal-note list into new lists by each note's field id on every call; for
    // example, notes on fields 3, 4 and 3 give {3:[n1,n3], 4:[n2]}. Throws PARAM_NOT_LOADED when
    // journaling fields are not loaded.
    public Map<Long, List<JournalNote>> getJournalNotesMap(){
        if (_dependencyFilter != null && _dependencyFilter.isLoadingJournalingFields()) {
            Map<Long, List<JournalNote>> map = Maps.newHashMap();

            if (_journalNotes == null){
                _journalNotes = Lists.newArrayList();
            }

            for (JournalNote journal: _journalNotes){
                if(!map.containsKey(journal.getFieldId())) {
                    map.put(journal.getFieldId(), Lists.<JournalNote>newArrayList());
                }
                map.get(journal.getFieldId()).add(journal);
            }
        return map;
        } else {
            throw new AggregateDynamicItemException(AggregateDynamicItemErrorCode.PARAM_NOT_LOADED, new Object[]{"journaling fields"});
        }
    }

    public RuleConditionExtension getRuleConditionExtension(){
        return _ruleConditionExtension;
    }

    public void setRuleConditionExtension(RuleConditionExtension ruleConditionExtension){
        _ruleConditionExtension = ruleConditionExtension;
    }

    // These checks read the fields directly, so unlike the getters they do not throw when the
    // filter excludes a kind; they report true whenever the collection holds any entry.
    public boolean areJournalsModified() {
        return _journalNotes != null && !_journalNotes.isEmpty();
    }

    public boolean areAttachmentsModified() {
        return _attachments != null && !_attachments.isEmpty();
    }

    // True when any of the created, deleted or updated link lists is non-empty; the private
    // helpers below read _links without a null check, which the test here covers.
    public boolean areLinksModified() {
        return _links != null && (containsLinkCreationInfo() || containsLinkRemovalInfo() || containsLinkUpdateInfo());
    }

    private boolean containsLinkRemovalInfo() {
        return CollectionUtils.isNotEmpty(_links.getDeletedLinks());
    }

    private boolean containsLinkCreationInfo() {
        return CollectionUtils.isNotEmpty(_links.getCreatedLinks());
    }

    private boolean containsLinkUpdateInfo() {
        return CollectionUtils.isNotEmpty(_links.getUpdatedLinks());
    }

    // Leaves the decision to AppointmentInfo's own isEmpty; a null holder counts as unmodified.
    public boolean areAppointmentsModified() {
        return _appointments != null && !_appointments.isEmpty();
    }

    public boolean areTimeEntriesModified() {
        return _timeTrackingInfo != null && !_timeTrackingInfo.isEmpty();
    }

    public boolean areAssignmentsModified () {
        return _assignments != null && !_assignments.isEmpty();
    }

    public boolean isSynchronizeAppointments() {
        return _synchronizeAppointments;
    }

    public Long getQuickTemplateId() {
        return _quickTemplateId;
    }

    public Long getCreatedById() {
        return _createdById;
    }

    public void setCreatedById(Long createdById) {
        _createdById = createdById;
    }

    public Long getUpdatedById() {
        return _updatedById;
    }

    public void setUpdatedById(Long updatedById) {
        _updatedById = updatedById;
    }

    // Returns the stored list itself, which can be null after setHiddenFields(null).
    public List<String> getHiddenFields(){
        return _hiddenFields;
    }

    public void setHiddenFields(List<String> hiddenFields) {
        _hiddenFields = hiddenFields;
    }

    // Uses the same fields as isEquals, so equal items hash alike. Hidden fields, the creator and
    // updater ids, the rule extension, the filter and the one-shot flags are left out of both, and
    // super.hashCode is mixed in last.
    @Override
    public int hashCode(){
        return new HashCodeBuilder()
                .append(getId())
                .append(getDefinitionId())
                .append(getDynamicFieldValuesByFieldName())
                .append(_attachments)
                .append(_links)
                .append(_appointments)
                .append(_assignments)
                .append(_journalNotes)
                .append(_timeTrackingInfo)
                .append(_secondaryLinks)
                .append(_updateAssociatedContacts)
                .append(_synchronizeAppointments)
                .append(_quickTemplateId)
                .appendSuper(super.hashCode())
                .toHashCode();

    }

    // Requires the exact same runtime class, so a subclass instance never equals an
    // AggregateDynamicItem even with matching fields; the cast to AggregateDynamicItem relies on
    // that check.
    @Override
    public boolean equals(final Object other){
        return other != null && (this == other || other.getClass().equals(getClass()) && isEquals((AggregateDynamicItem)other));
    }

    // ReflectionToStringBuilder first lists this object's fields by reflection; the explicit
    // values are then appended again and the superclass text is added.
    @Override
    public String toString(){
        return new ReflectionToStringBuilder(this)
                .append(getId())
                .append(getDefinitionId())
                .append(getDynamicFieldValuesByFieldName())
                .append(_attachments)
                .append(_appointments)
                .append(_assignments)
                .append(_links)
                .append(_journalNotes)
                .append(_timeTrackingInfo)
                .append(_secondaryLinks)
                .append(_updateAssociatedContacts)
                .append(_synchronizeAppointments)
                .append(_quickTemplateId)
                .appendSuper(super.toString())
                .toString();
    }

    // Compares fields directly instead of through the gated getters, so comparison works under any
    // filter; the result of the superclass equals is folded in last.
    private boolean isEquals(AggregateDynamicItem other){
        return new EqualsBuilder()
                .append(getId(), other.getId())
                .append(getDefinitionId(), other.getDefinitionId())
                .append(getDynamicFieldValuesByFieldName(), other.getDynamicFieldValuesByFieldName())
                .append(_attachments, other._attachments)
                .append(_links, other._links)
                .append(_appointments, other._appointments)
                .append(_secondaryLinks, other._secondaryLinks)
                .append(_updateAssociatedContacts, other._updateAssociatedContacts)
                .append(_assignments, other._assignments)
                .append(_journalNotes, other._journalNotes)
                .append(_timeTrackingInfo, other._timeTrackingInfo)
                .append(_synchronizeAppointments, other._synchronizeAppointments)
                .append(_quickTemplateId, other._quickTemplateId)
                .appendSuper(super.equals(other))
                .isEquals();
    }

    // Gated by isLoadingAttachments and throws PARAM_COULD_NOT_BE_SET otherwise; null becomes an
    // empty list, and a non-null list is stored by reference.
    public void setAttachments(List<AttachmentInfo> attachments) {
        if (_dependencyFilter != null && _dependencyFilter.isLoadingAttachments()) {
            if (attachments == null) {
                _attachments = Lists.newArrayList();
            } else {
                _attachments = attachments;
            }
        } else {
            throw new AggregateDynamicItemException(AggregateDynamicItemErrorCode.PARAM_COULD_NOT_BE_SET, new Object[]{"attachments"});
        }
    }

    // Gated like setJournalNotes; null adds nothing, and a list is appended to the current notes
    // without any de-duplication.
    public void addJournals(List<JournalNote> journalNotes) {
        if (_dependencyFilter != null && _dependencyFilter.isLoadingJournalingFields()) {
            if (journalNotes == null) {
                return;
            }
            _journalNotes.addAll(journalNotes);
        } else {
            throw new AggregateDynamicItemException(AggregateDynamicItemErrorCode.PARAM_COULD_NOT_BE_SET, new Object[]{"journaling fields"});
        }
    }

    // Appends the assignments as given, without the item-id stamping that setAssignments and
    // setAssignmentsMap apply; null adds nothing.
    public void addAssignmentFields(List<Assignment> assignments) {
        if (_dependencyFilter != null && _dependencyFilter.isLoadingAssignments()) {
            if (assignments == null) {
                return;
            }
            _assignments.addAll(assignments);
        } else {
            throw new AggregateDynamicItemException(AggregateDynamicItemErrorCode.PARAM_COULD_NOT_BE_SET, new Object[]{"assignments"});
        }
    }

    // Passes super.clone() as the base item and true for initNullObjects, so the Builder's gated
    // setters run against the CONSTRUCT filter given by the constructor before this item's filter
    // is applied.
    @Override
    public AggregateDynamicItem clone() {
        // Only attachments and journal notes get new lists. Appointments, links, time tracking and
        // secondary links are the same objects as in this item, so changes to them show in both.
        // Assignments get a new list that holds the same Assignment objects. Hidden fields are not
        // passed, so the clone's hidden-fields list is empty.
        AggregateDynamicItem item = new AggregateDynamicItem.Builder()
            .assignments(_assignments)
            .appointments(_appointments)
            .attachments(Lists.newArrayList(_attachments))
            .dependencyFilter(_dependencyFilter)
            .journalNotes(Lists.newArrayList(_journalNotes))
            .links(_links)
            .timeEntries(_timeTrackingInfo)
            .updatedByUserId(_updatedById)
            .updateAssociatedContacts(_updateAssociatedContacts)
            .createdByUserId(_createdById)
            .quickTempalteId(_quickTemplateId)
            .secondaryLinks(_secondaryLinks)
            .synchronizeAppointments(_synchronizeAppointments)
            .build(super.clone(), true);

        // Without this line the clone would keep the Builder's own new RuleConditionExtension;
        // here this item's extension is shared by reference instead.
        item.setRuleConditionExtension(_ruleConditionExtension);
        // When assignments are not loaded, these calls end with the clone holding this item's
        // filter, or the CONSTRUCT filter when this item's filter is null.
        if(_dependencyFilter == null || !_dependencyFilter.isLoadingAssignments()) {
            item.setDependencyFilter(DynamicItemDependencies.CONSTRUCT.getFilter());
            item.setDependencyFilter(_dependencyFilter);
        }

        return item;
    }

    // Collects values in fields and applies them only in build; nothing is checked before build,
    // where the gated setters may throw.
    public static class Builder {

        private List<AttachmentInfo> _attachments;
        private AppointmentInfo _appointments;
        private List<Assignment> _assignments;
        private LinksInfo _links;
        private List<JournalNote> _journalNotes;
        private TimeTrackingInfo _timeTrackingInfo;
        private List<SecondaryLink> _secondaryLinks;
        /**
         * These defaults match the item's own: false for updating associated contacts and true for
         * synchronizing appointments.
         */
        private Boolean _updateAssociatedContacts = false;
        /**
         * Created per builder so that setBroadcastGlobal has an object to write to; build hands
         * this same object to the item, so two builds from one builder share it.
         */
        private RuleConditionExtension _ruleConditionExtension = new RuleConditionExtension();
        private boolean _synchronizeAppointments = true;
        private Long    _quickTemplateId;
        /**
         * Applied only after the setters in build have run; null ends up as the CONSTRUCT filter.
         */
        private DependencyFilter _dependencyFilter;
        private Long    _createdById;
        private Long    _updatedById;
        private List<String> _hiddenFields;

        public Builder(){
        }

        public Builder dependencyFilter(DependencyFilter filter){
            _dependencyFilter = filter;
            return this;
        }

        /**
         * Stored by reference; build passes it to setAssignments, which copies the entries into a
         * new list and stamps them.
         */
        public Builder assignments(final List<Assignment> assignments) {
            _assignments = assignments;
            return this;
        }

        public Builder appointments(final AppointmentInfo appointments) {
            _appointments = appointments;
            return this;
        }

        public Builder attachments(final List<AttachmentInfo> attachments) {
            _attachments = attachments;
            return this;
        }

        public Builder journalNotes(final List<JournalNote> journalNotes) {
            _journalNotes = journalNotes;
            return this;
        }

        public Builder links(final LinksInfo links) {
            _links = links;
            return this;
        }

        public Builder timeEntries(final TimeTrackingInfo timeTrackingInfo) {
            _timeTrackingInfo = timeTrackingInfo;
            return this;
        }

        public Builder secondaryLinks(final List<SecondaryLink> secondaryLinks) {
            _secondaryLinks = secondaryLinks;
            return this;
        }

        public Builder updateAssociatedContacts(final Boolean updateAssociatedContacts) {
            _updateAssociatedContacts = updateAssociatedContacts;
            return this;
        }

        /**
         * Writes straight into the builder's RuleConditionExtension rather than storing a value,
         * so it can be called at any time before build.
         */
        public Builder setBroadcastGlobal(Boolean broadcastGlobal) {
            this._ruleConditionExtension.setBroadcastGlobal(broadcastGlobal);
            return this;
        }

        public Builder synchronizeAppointments(boolean synchronizeAppointments) {
            _synchronizeAppointments = synchronizeAppointments;
            return this;
        }

        public Builder quickTempalteId(Long quickTemplateId) {
            _quickTemplateId = quickTemplateId;
            return this;
        }

        public Builder createdByUserId(Long createdByUserId){
            _createdById = createdByUserId;
            return this;
        }

        public Builder updatedByUserId(Long updatedByUserId){
            _updatedById = updatedByUserId;
            return this;
        }

        /**
         * Same as build(item, false): fields still null are left to whatever defaults the setters
         * applied.
         */
        public AggregateDynamicItem build(final DynamicItem item){
            return build(item, false);
        }

        /*
         * Builds the AggregateDynamicItem from the setters supplied from the builder object.
         * initNullObjects is false by default. Setting it to true instructs the builder to populate the parameters
         * set with null values with default values such as an empty list or a new object.
         */
        public AggregateDynamicItem build(final DynamicItem item, boolean initNullObjects) {
            // The constructor sets the CONSTRUCT filter, and the gated setters below are checked
            // against it rather than against the builder's filter, which is applied later. The
            // item's ids come from item here, before setAssignments stamps them onto each
            // assignment.
            AggregateDynamicItem result = new AggregateDynamicItem(item);

            result.setAppointments(_appointments);
            // Null gives an empty list; this call, setAttachments and setJournalNotes throw
            // PARAM_COULD_NOT_BE_SET if the CONSTRUCT filter does not load that kind.
            result.setAssignments(_assignments);
            result.setAttachments(_attachments);
            result.setLinks(_links);
            result.setJournalNotes(_journalNotes);
            result.setTimeTrackingInfo(_timeTrackingInfo);
            result.setSecondaryLinks(_secondaryLinks);
            result.setRuleConditionExtension(_ruleConditionExtension);
            // Written to the fields directly, bypassing setters, so a null Boolean from the
            // builder is stored as null.
            result._updateAssociatedContacts = _updateAssociatedContacts;
            result._synchronizeAppointments = _synchronizeAppointments;
            result._quickTemplateId = _quickTemplateId;
            // Comes after the gated setters, so the builder's filter has no effect on whether they
            // succeed; null becomes CONSTRUCT.
            result.setDependencyFilter(_dependencyFilter);
            result._createdById = _createdById;
            result._updatedById = _updatedById;
            // Hidden fields are assigned only when set. An unset builder keeps the item's default
            // empty list.
            if (_hiddenFields != null) {
                result._hiddenFields = _hiddenFields;
            }

            // The setters above already replace null for most fields; this pass fills any field
            // still null, including the rule extension and the filter, with a fresh default.
            if (initNullObjects) {
                result._appointments = getDefaultValueIfObjectIsNull(result._appointments, new AppointmentInfo());
                result._assignments = getDefaultValueIfObjectIsNull(result._assignments, Lists.<Assignment>newArrayList());
                result._attachments = getDefaultValueIfObjectIsNull(result._attachments, new ArrayList<AttachmentInfo>());
                result._links = getDefaultValueIfObjectIsNull(result._links, new LinksInfo());
                result._journalNotes = getDefaultValueIfObjectIsNull(result._journalNotes, new ArrayList<JournalNote>());
                result._timeTrackingInfo = getDefaultValueIfObjectIsNull(result._timeTrackingInfo, new TimeTrackingInfo());
                result._secondaryLinks = getDefaultValueIfObjectIsNull(result._secondaryLinks, new ArrayList<SecondaryLink>());
                result._ruleConditionExtension = getDefaultValueIfObjectIsNull(result._ruleConditionExtension, new RuleConditionExtension());
                result._dependencyFilter = getDefaultValueIfObjectIsNull(result._dependencyFilter, DynamicItemDependencies.CONSTRUCT.getFilter());
            }

            return result;
        }

        /**
         * Returns object unless it is null; the caller builds defaultValue before the call even
         * when it goes unused.
         */
        private <T> T getDefaultValueIfObjectIsNull(T object, T defaultValue) {
            if (object == null) {
                return defaultValue;
            } else {
                return object;
            }
        }

        /**
         * Primitive overload of updateAssociatedContacts; the boolean is boxed, so this overload
         * cannot store null.
         */
        public Builder setUpdateAssociatedContacts(boolean updateAssociatedContacts) {
            this._updateAssociatedContacts = updateAssociatedContacts;
            return this;
        }
    }

}
