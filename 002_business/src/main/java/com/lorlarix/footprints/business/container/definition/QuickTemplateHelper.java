/*
 * Fills a new dynamic item from a quick template and creates items for the templates linked to it.
 * applyValuesFromTemplate copies template field values into the item's field map, but only for
 * fields that have no value yet and that the caller may write. Assignment fields go to the
 * assignments map and journaling fields also get a journal note. processLinkedTemplates creates
 * one item per linked template, queues links to them on the source item and clears its template
 * id. The holders it returns can be passed to processInheritedFields, which copies matched field
 * values from the source item into each new item.
 */
package com.lorlarix.footprints.business.container.definition;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.assignment.AssignmentUtils;
import com.lorlarix.footprints.business.container.dynamicitem.AggregateDynamicItemBuilder;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.dynamicitem.copy.DynamicItemFieldCopyHelper;
import com.lorlarix.footprints.business.container.dynamicitem.copy.FieldMatcher;
import com.lorlarix.footprints.business.container.dynamicitem.copy.TemplateLinkHolder;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinksInfo;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateLinkDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds no state of its own beyond the injected collaborators, so one shared instance can serve
 * every call.
 */
@Component
public class QuickTemplateHelper {
  private static final Log LOG = LogFactory.getLog();

  @Autowired
  private ContainerDefinitionService _containerDefinitionService;
  @Autowired
  private RelationshipHelper _relationshipHelper;
  @Autowired
  private ContainerDynamicItemService _containerDynamicItemService;
  @Autowired
  private SystemTimeService _systemTimeService;
  @Autowired
  private DynamicItemFieldCopyHelper _dynamicItemFieldCopyHelper;
  @Autowired
  private FieldMatcher _fieldMatcher;
  @Autowired
  private LinkTypeHelper _linkTypeHelper;

  /**
   * Concatenates the templates of every item definition version reachable from the given one
   * through the link type, in the set's iteration order. Returns an empty list when no definition
   * is associated.
   */
  public List<QuickTemplateDefinitionVersion> findQuickTemplatesForItemByLinkType(long itemVersionId, long linkTypeId) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("findQuickTemplatesForItemByLinkType: itemDefinitionVersionId = {0}, linkTypeId = {1}", itemVersionId, linkTypeId);
    }

    List<QuickTemplateDefinitionVersion> result = Lists.newArrayList();

    for (ItemDefinitionVersion itemDefinitionVersion : findLinkedItemDefinitions(itemVersionId, linkTypeId)) {
      result.addAll(itemDefinitionVersion.findQuickTemplateDefinitionVersions());
    }

    return result;
  }

  /*********************** APPLYING VALUES FROM TEMPLATE **********************/

  public void applyValuesFromTemplate(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem aggregateDynamicItem) {
    // Validate.notNull throws NullPointerException with the given message, so both arguments are
    // required.
    Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");
    Validate.notNull(aggregateDynamicItem, "aggregateDynamicItem cannot be null");

    if (LOG.isDebugEnabled()) {
      LOG.debug("applyValuesFromTemplate: itemDefinitionVersionId = {0}, dynamicItemId = {1}", itemDefinitionVersion.getId(), aggregateDynamicItem.getId());
    }

    // This map is changed in place, so every put below becomes a field value of the item itself.
    Map<String, Object> dynamicFieldValuesByFieldName = aggregateDynamicItem.getDynamicFieldValuesByFieldName();
    Long quickTemplateId = aggregateDynamicItem.getQuickTemplateId();
    // When neither the item version nor the definition service yields a template, the method
    // leaves the item untouched.
    QuickTemplateDefinitionVersion quickTemplate = findQuickTemplateById(itemDefinitionVersion, quickTemplateId);

    if (quickTemplate != null) {
      Map<String, Object> templateValues = quickTemplate.getFieldValuesByFieldInternalName();

      for (Map.Entry<String, Object> value : templateValues.entrySet()) {
        boolean applyTemplateValue = false;

        // Assumes every key in the template names a field of this item definition version, because
        // the field lookup result is dereferenced directly.
        Long fieldDefnId = itemDefinitionVersion.findFieldByInternalName(value.getKey()).getDefinition().getId();

        // Template values are applied only when the item definition has a subtype; otherwise every
        // entry is skipped.
        if ( null != itemDefinitionVersion.getDefinition().getDefinitionSubtype()) {
          // A rule applies the value without the write-permission check.
          if (SystemSessionContext.getSessionInfo().getPrimaryIdentityName().equalsIgnoreCase("Rule")) {
            applyTemplateValue = true;
          } else if (SecurityUtils.hasWriteAccessToField(itemDefinitionVersion.getFieldByDefinitionId(fieldDefnId), SystemSessionContext.getUser().getId())) {
            applyTemplateValue = true;
          }

          // Template values only fill gaps: if the item already holds Priority = "High" and the
          // template says "Low", the item keeps "High".
          if (applyTemplateValue && dynamicFieldValuesByFieldName.get(value.getKey()) == null) {
            if (isAssignmentField(itemDefinitionVersion, value.getKey())) {
              // The single value is wrapped in a one-entry mutable map because the assignment
              // parser takes a map of field values; it is not written into the field map.
              addAssignmentsFromTemplate(itemDefinitionVersion, Maps.newHashMap(Collections.singletonMap(value.getKey(), value.getValue())), aggregateDynamicItem);
            } else if (isJournalField(itemDefinitionVersion, value.getKey())) {
              // A journaling field gets a new journal note and, on the next line, the plain field
              // value as well.
              addJournalFieldsFromTemplate(itemDefinitionVersion, aggregateDynamicItem, value.getKey(), value.getValue());
              dynamicFieldValuesByFieldName.put(value.getKey(), value.getValue());
            } else {
              dynamicFieldValuesByFieldName.put(value.getKey(), value.getValue());
            }
          }
        }
      }
    }
  }

  /********************* PROCESSING LINKED TEMPLATES **************************/

  public List<TemplateLinkHolder> processLinkedTemplates(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem) {
    Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");
    Validate.notNull(dynamicItem, "dynamicItem cannot be null");

    if (LOG.isDebugEnabled()) {
      LOG.debug("processLinkedTemplates: itemDefinitionVersionId = {0}, dynamicItemId = {1}", itemDefinitionVersion.getId(), dynamicItem.getId());
    }

    // Stays empty when no template is found, so callers always get a list, never null.
    List<TemplateLinkHolder> tamplateLinks = Lists.newArrayList();
    Long quickTemplateId = dynamicItem.getQuickTemplateId();
    QuickTemplateDefinitionVersion quickTempalte = findQuickTemplateById(itemDefinitionVersion, quickTemplateId);

    if (quickTempalte != null) {
      // we need to proceed further linked templates and create new
      // related items
      tamplateLinks = createLinkedDynamicItemsFromTemplate(itemDefinitionVersion, dynamicItem, quickTempalte);
      dynamicItem.setQuickTemplateId(null);
    }

    return tamplateLinks;
  }

  /**
   * Unpacks a holder built by createLinkedDynamicItemsFromTemplate: the source item version, the
   * source item, the linked template and the new item.
   */
  public void processInheritedFields(TemplateLinkHolder templateLink) {
    processInheritedFields(templateLink.getFromItemVersion(), templateLink.getFromItem(), templateLink.getQuickTemplate(), templateLink.getToItem());
  }

  public void processInheritedFields(ItemDefinitionVersion fromItemDefinitionVersion, AggregateDynamicItem fromItem,
                                     QuickTemplateDefinitionVersion quickTemplate, AggregateDynamicItem toItem) {
    // The source side is every field of the source item definition version.
    Set<FieldDefinitionVersion> sourceFieldDefinitionVersions = fromItemDefinitionVersion.findFieldDefinitionVersions();
    Set<FieldDefinitionVersion> targetFieldDefinitionVersions = new HashSet<>();

    // The target side holds only fields the template marks as inherited, resolved by GUID in the
    // template's own parent item definition.
    for (QuickTemplateValueDefinitionVersion templateValue : quickTemplate.findValueDefinitionVersions()) {
      if (templateValue.getIsInherited()) {
        FieldDefinitionVersion toField = findFieldDefinitionVersionFromForTemplateValue(templateValue);
        targetFieldDefinitionVersions.add(toField);
      }
    }

    // The first element of the matcher's result maps each source field to the target field that
    // will receive its value.
    Map<FieldDefinitionVersion, FieldDefinitionVersion> matchedFields = _fieldMatcher.match(sourceFieldDefinitionVersions, targetFieldDefinitionVersions).getFirstElement();

    for (Map.Entry<FieldDefinitionVersion, FieldDefinitionVersion> entry : matchedFields.entrySet()) {
      // Copies the value of the source field on fromItem into the matched field on toItem.
      _dynamicItemFieldCopyHelper.copyValue(entry.getKey(), fromItem, entry.getValue(), toItem);
    }
  }

  /********************** PRIVATE METHODS *************************************/

  private List<TemplateLinkHolder> createLinkedDynamicItemsFromTemplate(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem fromDynamicItem, QuickTemplateDefinitionVersion quickTemplate) {
    Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");
    Validate.notNull(fromDynamicItem, "fromDynamicItem cannot be null");
    Validate.notNull(quickTemplate, "quickTemplate cannot be null");

    if (LOG.isDebugEnabled()) {
      LOG.debug("createLinkedDynamicItemsFromTemplate: itemDefinitionVersionId = {0}, dynamicItemId = {1}, quickTemplateDefinitionVersionId = {2}",
        itemDefinitionVersion.getId(), fromDynamicItem.getId(), quickTemplate.getId());
    }

    Collection<DynamicItemLink> newItemLinks = Lists.newArrayList();
    List<TemplateLinkHolder> templateLinks = Lists.newArrayList();

    // Each linked template yields one new item, one holder and at most one link.
    for (QuickTemplateLinkDefinitionVersion templateLink : quickTemplate.findLinkedQuickTemplates()) {
      // The link stores a definition GUID, so the linked item uses whichever template version is
      // currently ACTIVE.
      QuickTemplateDefinitionVersion activeLinkedTemplate = loadActiveQuickTemplate(templateLink.getToQuickTemplateDefinitionGuid());
      long linkedItemDefinitionVersionId = activeLinkedTemplate.getParentDefinitionVersion().getId();
      ItemDefinitionVersion linkedItemDefinitionVersion = _containerDefinitionService.getById(linkedItemDefinitionVersionId, ItemDefinitionVersion.class);
      AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
      // The new item carries the linked template's id, so later steps that read the quick template
      // id can find the template for it.
      builder.quickTempalteId(activeLinkedTemplate.getId());
      // Starts the new item with empty created and removed link collections.
      builder.links(new LinksInfo(Sets.<DynamicItemLink>newHashSet(), Lists.<DynamicItemLink>newArrayList()));

      // An empty value map, so the item starts with no field values from the caller.
      AggregateDynamicItem aggregateDynamicItem = builder.build(linkedItemDefinitionVersion, Collections.EMPTY_MAP, true);
      AggregateDynamicItem linkedDynamicItem = _containerDynamicItemService.add(linkedItemDefinitionVersionId, aggregateDynamicItem, RuleExecutionScope.NO_RULES, false, true, DynamicItemDependencies.CONSTRUCT.getFilter());
      // Marks the returned item as one produced from a quick template.
      linkedDynamicItem.setJustCreatedFromQuickTemplate(true);

      // The holder is recorded before the direction check, so inherited fields are still copied
      // when no link can be built.
      templateLinks.add(new TemplateLinkHolder(itemDefinitionVersion, fromDynamicItem, linkedDynamicItem, activeLinkedTemplate));

      LinkTypeDefinitionVersion linkType = _linkTypeHelper.getLinkTypeVersionByVersionId(templateLink.getLinktypeId());
      ItemDefinitionVersion node2Item = (ItemDefinitionVersion) activeLinkedTemplate.getParentDefinitionVersion();
      Directionality directionality = _relationshipHelper.getDirectionBetweenItems(itemDefinitionVersion, node2Item, linkType);

      // With no direction between the two item definitions for this link type, the item exists but
      // stays unlinked to the source.
      if (directionality == null) {
        continue;
      }

      // For NODE1_TO_NODE2 the source item is the link's from side; any other direction makes the
      // new item the from side.
      if (directionality.equals(Directionality.NODE1_TO_NODE2)) {
        DynamicItemLink link = buildDynamicItemLink(fromDynamicItem, itemDefinitionVersion, linkedDynamicItem, linkedItemDefinitionVersion, templateLink.getLinktypeId());
        newItemLinks.add(link);
      } else {
        DynamicItemLink link = buildDynamicItemLink(linkedDynamicItem, linkedItemDefinitionVersion, fromDynamicItem, itemDefinitionVersion, templateLink.getLinktypeId());
        newItemLinks.add(link);
      }
    }

    // Links are only queued on the source item's created links, so it must already carry a
    // LinksInfo.
    fromDynamicItem.getLinks().getCreatedLinks().addAll(newItemLinks);

    return templateLinks;
  }

  private DynamicItemLink buildDynamicItemLink(AggregateDynamicItem fromItem, ItemDefinitionVersion fromItemVersion,
                                               AggregateDynamicItem toItem, ItemDefinitionVersion toItemVersion, Long linkTypeId) {
    // The link refers to item ids and to definition ids, not definition version ids.
    DynamicItemLink link = new DynamicItemLink(fromItem.getId(), toItem.getId(), fromItemVersion.getDefinition().getId(), toItemVersion.getDefinition().getId());
    link.setLinkTypeId(linkTypeId);

    return link;
  }

  private void addAssignmentsFromTemplate(ItemDefinitionVersion itemDefinitionVersion, Map<String, Object> dynamicItemValues, AggregateDynamicItem aggregateDynamicItem) {
    // Only apply template value if assignments are not already applied.
    Map<Long, List<Assignment>> assignments = AssignmentUtils.parseAssignmentsFromDto(itemDefinitionVersion, dynamicItemValues);

    if (!isValueAlreadyAppliedToAssignmentField(aggregateDynamicItem, assignments)) {
      if (aggregateDynamicItem.getAssignmentsMap() == null) {
        aggregateDynamicItem.setAssignmentsMap(Maps.<Long, List<Assignment>>newHashMap());
      }
      // The parsed map replaces the item's whole assignments map, not only the entry for this
      // field.
      aggregateDynamicItem.setAssignmentsMap(assignments);
    }
  }

  private boolean isValueAlreadyAppliedToAssignmentField(AggregateDynamicItem aggregateDynamicItem, Map<Long, List<Assignment>> assignments) {
    // Counts as applied only when assignments were changed on the item and a parsed field id
    // already has an entry, e.g. existing keys {5, 9} and parsed {9} returns true.
    if (aggregateDynamicItem.areAssignmentsModified()) {
      for (Long fieldDefinitionId : aggregateDynamicItem.getAssignmentsMap().keySet()) {
        if (assignments.containsKey(fieldDefinitionId)) {
          return true;
        }
      }
    }
    return false;
  }

  private void addJournalFieldsFromTemplate(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem aggregateDynamicItem, String internalName, Object value) {
    // Assumes the internal name matches a field of this version, since the field is dereferenced
    // below.
    FieldDefinitionVersion field = itemDefinitionVersion.findFieldByInternalName(internalName);

    // Only apply template value if is not already applied.
    if (!isValueAlreadyAppliedToJournalField(aggregateDynamicItem, field)) {
      // The template note goes first and the item's existing notes follow it in the new list.
      List<JournalNote> notes = Lists.newArrayList();
      JournalNote note = new JournalNote();

      note.setFieldId(field.getDefinition().getId());
      note.setCreationDate(_systemTimeService.getCurrentUtcDateTime());
      note.setInternalName(internalName);
      // Uses the session user id, or the component id when no user is present, as the note's
      // author.
      note.setUserId(SystemSessionContext.getUserIdOrComponentId());
      // The template value is stored as its string form, so it must not be null.
      note.setValue(value.toString());

      notes.add(note);

      if (aggregateDynamicItem.getJournalNotes() == null) {
        aggregateDynamicItem.setJournalNotes(Lists.<JournalNote>newArrayList());
      }

      Collection<JournalNote> originalNotes = aggregateDynamicItem.getJournalNotes();
      notes.addAll(originalNotes);
      aggregateDynamicItem.setJournalNotes(notes);
    }
  }

  private boolean isValueAlreadyAppliedToJournalField(AggregateDynamicItem aggregateDynamicItem, FieldDefinitionVersion field) {
    if (aggregateDynamicItem.areJournalsModified()) {
      // A note for the same field definition id means the journal was already written for this
      // field, so no template note is added.
      for (JournalNote note : aggregateDynamicItem.getJournalNotes()) {
        if (note.getFieldId().equals(field.getDefinition().getId())) {
          return true;
        }
      }
    }
    return false;
  }

  private QuickTemplateDefinitionVersion loadActiveQuickTemplate(String quickTemplateDefinitionguid) {
    // Returns the single ACTIVE version for the definition GUID, cast to a quick template version.
    return (QuickTemplateDefinitionVersion) _containerDefinitionService.findDefinitionVersionByDefinitionGuidAndStatus(quickTemplateDefinitionguid, DefinitionVersionStatus.ACTIVE);
  }

  private Set<ItemDefinitionVersion> findLinkedItemDefinitions(long itemVersionId, long linkTypeId) {
    // Resolves through the relationship helper, which works on item definition version ids and
    // link type ids.
    return _relationshipHelper.findAssociatedItemVersionsByLinkType(itemVersionId, linkTypeId);
  }

  private QuickTemplateDefinitionVersion findQuickTemplateById(ItemDefinitionVersion item, Long templateId) {
    // The item version's own templates are searched first.
    QuickTemplateDefinitionVersion quickTemplate = item.findQuickTemplateById(templateId);

    // Load the template by ID if the item version does not contain it.
    if (quickTemplate == null && templateId != null) {
      // Falls back to loading by id, covering templates that belong to other item versions, such
      // as a linked template.
      quickTemplate = _containerDefinitionService.getById(templateId, QuickTemplateDefinitionVersion.class);
    }

    return quickTemplate;
  }

  private boolean isAssignmentField(ItemDefinitionVersion item, String internalName) {
    FieldDefinitionVersion field = item.findFieldByInternalName(internalName);
    // Compared by field type, unlike journaling, which is a flag on the field.
    return field.getFieldType().equals(FieldType.ASSIGNMENTFIELD);
  }

  private boolean isJournalField(ItemDefinitionVersion item, String internalName) {
    FieldDefinitionVersion field = item.findFieldByInternalName(internalName);
    return field.getIsJournalingField();
  }

  private FieldDefinitionVersion findFieldDefinitionVersionFromForTemplateValue(QuickTemplateValueDefinitionVersion templateValue) {
    // Walks up from the value to its template and then to the item definition version that owns
    // that template.
    QuickTemplateDefinitionVersion quickTemplate = (QuickTemplateDefinitionVersion) templateValue.getParentDefinitionVersion();
    ItemDefinitionVersion item = (ItemDefinitionVersion) quickTemplate.getParentDefinitionVersion();

    for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
      // Fields are matched by definition GUID, so the match holds across versions of the same
      // field definition.
      if (field.getDefinitionGuid().equals(templateValue.getFieldDefinitionGuid())) {
        return field;
      }
    }

    // Returns null when the owning item has no field with that GUID.
    return null;
  }
}
