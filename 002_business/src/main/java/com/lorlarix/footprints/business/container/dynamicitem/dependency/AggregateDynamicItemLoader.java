/*
 * Turns plain dynamic items into AggregateDynamicItem objects and fills them with the dependent
 * data that a DependencyFilter asks for. That data is assignments, display values for created-by,
 * updated-by and added-by fields, journal notes, a request template value for service items,
 * transformed category tree, quick template and work schedule values, and attachments. perform
 * handles one item and fetches its assignments directly. doInBatch handles a list that shares one
 * definition version: it registers which items need assignments, then fetches them all in one DAO
 * call after the loop. Both paths first group the definition's fields by type and by role, then
 * pass those maps to every loader. Each loader reads the filter from the item and compares it with
 * the item's previous filter to skip data that is already loaded.
 */
package com.lorlarix.footprints.business.container.dynamicitem.dependency;

import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Maps.newHashMap;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlarix.footprints.business.container.attachment.AttachmentUtils;
import com.lorlarix.footprints.business.container.search.CategoryTreeFieldTransformer;
import com.lorlarix.footprints.business.container.search.QuickTemplateFieldTransformer;
import com.lorlarix.footprints.business.container.search.WorkScheduleFieldTransformer;
import com.lorlarix.footprints.core.dataaccess.JournalManager;
import com.lorlarix.footprints.core.dataaccess.dao.AssignmentDao;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.FileInfo;
import com.lorlarix.footprints.core.filestorage.FileStorageService;
import com.lorlarix.footprints.core.search.AplicationUserFieldTransformer;
import com.lorlarix.footprints.core.search.ComplexFieldTransformer;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring-managed component whose injected collaborators are shared by all calls; per-call state
 * lives only in local maps and multimaps that are passed between the private loaders.
 */
@Component
public class AggregateDynamicItemLoader extends AggregateDynamicItemDaoAction {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Appended to a created-by or updated-by field's internal name to keep its raw value next to
     * the transformed one; for example, field "createdBy" keeps its raw value under
     * "createdBy_id".
     */
    private static final String ID_SUFFIX = "_id";

    /**
     * Dynamic field key that loadAdditionalServiceFields writes for service items when the current
     * user may create items from the quick template's parent definition.
     */
    private final static String REQUEST_TEMPLATE_FIELD_SYSTEM_NAME = "requestTemplate";

    @Autowired
    private JournalManager _journalManager;

    @Autowired
    private AssignmentDao _assignmentDao;
    @Autowired
    private AplicationUserFieldTransformer _userTransformer;
    @Autowired
    private QuickTemplateFieldTransformer _quickTemplateTransformer;
    @Autowired
    private CategoryTreeFieldTransformer _categoryTreeTransformer;
    @Autowired
    private WorkScheduleFieldTransformer _workScheduleFieldTransformer;

    @Autowired
    private DefinitionVersionDao _definitionVersionDao;

    @Autowired
    private FileStorageService _fileStorageService;

    @Autowired
    private SystemTimeService _systemTimeService;

    /**
     * Returns null for a null item. A null definition version is resolved from the item's
     * definition id, and a null dependencyFilter returns the wrapped or reused item without
     * loading anything.
     */
    @Override
    public AggregateDynamicItem perform(ItemDefinitionVersion item, DependencyFilter dependencyFilter, DynamicItem dynamicItem) {

        if (dynamicItem == null) {
            return null;
        }

        // A freshly wrapped item has loaded nothing yet, so its previous filter is taken as NO and
        // no loader treats its data as already present.
        DependencyFilter oldFilter = DynamicItemDependencies.NO.getFilter();

        AggregateDynamicItem aggregateDynamicItem;

        // Only an item whose class is exactly DynamicItem is wrapped; any other runtime class is
        // cast to AggregateDynamicItem, and that cast throws ClassCastException if it is some
        // other subclass.
        if (dynamicItem.getClass().equals(DynamicItem.class)) {

            aggregateDynamicItem = constructAggregateDynamicItem(dynamicItem, dependencyFilter);

        } else {
            aggregateDynamicItem = (AggregateDynamicItem) dynamicItem;
            // The filter the item was last loaded with is kept before the new one replaces it, so
            // the loaders can skip assignments and journals that were already fetched.
            oldFilter = aggregateDynamicItem.getDependencyFilter();
            aggregateDynamicItem.setDependencyFilter(dependencyFilter);
        }

        ItemDefinitionVersion definitionVersion = item;

        // Callers may pass no definition version; the inherited getItemDefinitionVersion looks it
        // up by the item's definition id.
        if (definitionVersion == null) {
            definitionVersion = getItemDefinitionVersion(dynamicItem.getDefinitionId());

        }
        // Built once per call by the inherited groupFieldForBatchProcessing: the type multimap
        // feeds the complex-field and assignment loaders, and the role map feeds the user-field
        // loader.
        Multimap<FieldType, FieldDefinitionVersion> fieldsByFieldType = HashMultimap.create();
        Map<FieldRole, FieldDefinitionVersion> fieldsByFieldRole = newHashMap();

        groupFieldForBatchProcessing(definitionVersion, fieldsByFieldRole, fieldsByFieldType);

        if (dependencyFilter != null) {

            loadDependencies(oldFilter, aggregateDynamicItem, definitionVersion, fieldsByFieldType, fieldsByFieldRole);

        }

        return aggregateDynamicItem;

    }

    /**
     * All items must belong to itemDefinitionVersion, because the fields are grouped only once for
     * the whole list. A null or empty list gives a new empty list, and null entries are skipped,
     * so the result keeps the input order minus those nulls.
     */
    public List<AggregateDynamicItem> doInBatch(ItemDefinitionVersion itemDefinitionVersion, DependencyFilter dependencyFilter, List<DynamicItem> dynamicItems) {

        if (CollectionUtils.isEmpty(dynamicItems)) {
            return newArrayList();
        }

        List<AggregateDynamicItem> aggregateDynamicItems = newArrayList();

        Multimap<FieldType, FieldDefinitionVersion> fieldsByFieldType = HashMultimap.create();
        Map<FieldRole, FieldDefinitionVersion> fieldsByFieldRole = newHashMap();

        groupFieldForBatchProcessing(itemDefinitionVersion, fieldsByFieldRole, fieldsByFieldType);

        // Maps a definition id to item ids. prepareAssignmentsForLoading fills it while items are
        // processed, and loadAssignmentsForBatch reads it after the loop.
        Multimap<Long, Long> itemsWithAssignments = HashMultimap.create();

        for (DynamicItem dynamicItem : dynamicItems) {

            if (dynamicItem == null) {
                continue;
            }
            DependencyFilter oldFilter = DynamicItemDependencies.NO.getFilter();

            AggregateDynamicItem aggregateDynamicItem;

            if (dynamicItem.getClass().equals(DynamicItem.class)) {

                aggregateDynamicItem = constructAggregateDynamicItem(dynamicItem, dependencyFilter);

            } else {
                aggregateDynamicItem = (AggregateDynamicItem) dynamicItem;
                oldFilter = aggregateDynamicItem.getDependencyFilter();
                aggregateDynamicItem.setDependencyFilter(dependencyFilter);
            }

            if (dependencyFilter != null) {

                loadDependenciesInBatch(oldFilter, aggregateDynamicItem, itemDefinitionVersion, fieldsByFieldType, fieldsByFieldRole, itemsWithAssignments);

            }
            aggregateDynamicItems.add(aggregateDynamicItem);

        }
        // Has to run after the loop so the multimap holds every item that needs assignments; one
        // DAO query then serves the whole list.
        loadAssignmentsForBatch(aggregateDynamicItems, fieldsByFieldType, itemsWithAssignments, dependencyFilter);
        return aggregateDynamicItems;
    }

    /**
     * Runs every loader for one item. Each loader takes the current filter from the item itself
     * and returns early when its part is not requested.
     */
    private void loadDependencies(DependencyFilter oldFilter, AggregateDynamicItem aggregateDynamicItem, ItemDefinitionVersion definitionVersion,
            Multimap<FieldType, FieldDefinitionVersion> fieldsByFieldType, Map<FieldRole, FieldDefinitionVersion> fieldsByFieldRole) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("loadDependencies: Loading dependencies for dynamic item with itemDefinitionVersionId = {0}, dynamicItemId = {1} and dependencyFilter = {2}",
                    definitionVersion.getId(), aggregateDynamicItem.getId(), aggregateDynamicItem.getDependencyFilter());
        }

        loadAssignmentFields(definitionVersion, aggregateDynamicItem, oldFilter, fieldsByFieldType);

        loadUpdatedByAndCreatedByValues(definitionVersion, aggregateDynamicItem, fieldsByFieldRole);

        loadJournalNotes(definitionVersion, aggregateDynamicItem, oldFilter);

        loadAdditionalServiceFields(definitionVersion, aggregateDynamicItem);

        loadCategoryTreeFields(definitionVersion, aggregateDynamicItem, fieldsByFieldType);

        loadQuickTempateFields(definitionVersion, aggregateDynamicItem, fieldsByFieldType);

        loadWorkscheduleFields(definitionVersion, aggregateDynamicItem, fieldsByFieldType);

        loadAttachments(definitionVersion, aggregateDynamicItem);

    }

    /**
     * Same sequence as loadDependencies, except that assignments are only registered in
     * itemsWithAssignments and are fetched later for the whole batch.
     */
    private void loadDependenciesInBatch(DependencyFilter oldFilter, AggregateDynamicItem aggregateDynamicItem, ItemDefinitionVersion itemDefinitionVersion,
            Multimap<FieldType, FieldDefinitionVersion> fieldsByFieldType, Map<FieldRole, FieldDefinitionVersion> fieldsByFieldRole, Multimap<Long, Long> itemsWithAssignments) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("loadDependencies: Loading dependencies for dynamic item with itemDefinitionVersionId = {0}, dynamicItemId = {1} and dependencyFilter = {2}",
                    itemDefinitionVersion.getId(), aggregateDynamicItem.getId(), aggregateDynamicItem.getDependencyFilter());
        }

        prepareAssignmentsForLoading(itemDefinitionVersion, aggregateDynamicItem, oldFilter, fieldsByFieldType, itemsWithAssignments);

        loadUpdatedByAndCreatedByValues(itemDefinitionVersion, aggregateDynamicItem, fieldsByFieldRole);

        loadJournalNotes(itemDefinitionVersion, aggregateDynamicItem, oldFilter);

        loadAdditionalServiceFields(itemDefinitionVersion, aggregateDynamicItem);

        loadCategoryTreeFields(itemDefinitionVersion, aggregateDynamicItem, fieldsByFieldType);

        loadQuickTempateFields(itemDefinitionVersion, aggregateDynamicItem, fieldsByFieldType);

        loadWorkscheduleFields(itemDefinitionVersion, aggregateDynamicItem, fieldsByFieldType);

        loadAttachments(itemDefinitionVersion, aggregateDynamicItem);

    }

    /**
     * When the filter excludes attachments, the list is reset to empty. For a null filter nothing
     * changes. Otherwise the files are looked up in file storage by an item-specific URI mask.
     */
    private void loadAttachments(ItemDefinitionVersion definitionVersion, AggregateDynamicItem dynamicItem) {
        DependencyFilter dependencyFilter = dynamicItem.getDependencyFilter();

        if (dependencyFilter != null && !dependencyFilter.isLoadingAttachments()) {
            // The empty list is set while the item's filter is CONSTRUCT, and the caller's filter
            // is put back right after, so the item ends with the filter it came in with.
            dynamicItem.setDependencyFilter(DynamicItemDependencies.CONSTRUCT.getFilter());
            dynamicItem.setAttachments(newArrayList());
            dynamicItem.setDependencyFilter(dependencyFilter);
            return;
        }

        if (dependencyFilter == null) {
            return;
        }

        if (dependencyFilter.isLoadingAttachments()) {

            if (LOG.isDebugEnabled()) {
                LOG.debug("loadAttachments: Loading attachments for dynamic item with itemDefinitionVersionId = {0}, dynamicItemId = {1} and dependencyFilter = {2}",
                        definitionVersion.getId(), dynamicItem.getId(), dependencyFilter);
            }

            // The mask combines the container definition id, the item definition id and the item
            // id, so only files stored under this item's path are returned.
            String mask = AttachmentUtils.createItemAttachmentUriMask(definitionVersion.getContainerDefinitionVersion().getDefinition().getId(),
                    definitionVersion.getDefinition().getId(), dynamicItem.getId());

            List<AttachmentInfo> attachments = Lists.newArrayList();

            for (FileInfo fileInfo : _fileStorageService.findFileInfoByUriMask(mask)) {
                attachments.add(toAttachmentInfo(fileInfo));
            }

            // Attachments are only set when at least one file was found; with no files, whatever
            // attachments the item already had are left as they are.
            if (CollectionUtils.isNotEmpty(attachments)) {
                dynamicItem.setAttachments(attachments);
            }

        }
    }

    /**
     * The item's filter must not be null here, because it is dereferenced without a check; perform
     * and doInBatch reach this only when dependencyFilter is non-null.
     */
    private void loadWorkscheduleFields(ItemDefinitionVersion definitionVersion, AggregateDynamicItem aggregateDynamicItem, Multimap<FieldType, FieldDefinitionVersion> fieldsByFieldType) {
        DependencyFilter dependencyFilter = aggregateDynamicItem.getDependencyFilter();

        if (dependencyFilter.isLoadingWorkScheduleFields()) {

            if (LOG.isDebugEnabled()) {
                LOG.debug("loadWorkscheduleFields: Loading workScheduleFields for dynamic item with itemDefinitionVersionId = {0}, dynamicItemId = {1} and dependencyFilter = {2}",
                        definitionVersion.getId(), aggregateDynamicItem.getId(), dependencyFilter);
            }

            // HashMultimap.get returns an empty collection for an absent type, so a definition
            // without schedule fields makes setFieldValuesByFieldType return at once.
            setFieldValuesByFieldType(aggregateDynamicItem, fieldsByFieldType.get(FieldType.SCHEDULEFIELD), _workScheduleFieldTransformer);

        }
    }

    /**
     * Same pattern as the work schedule loader, applied to category tree fields with their own
     * transformer.
     */
    private void loadCategoryTreeFields(ItemDefinitionVersion definitionVersion, AggregateDynamicItem aggregateDynamicItem, Multimap<FieldType, FieldDefinitionVersion> fieldsByFieldType) {
        DependencyFilter dependencyFilter = aggregateDynamicItem.getDependencyFilter();

        if (dependencyFilter.isLoadingCategoryTreeFields()) {

            if (LOG.isDebugEnabled()) {
                LOG.debug("loadCategoryTreeFields: Loading categoryTreeFields for dynamic item with itemDefinitionVersionId = {0}, dynamicItemId = {1} and dependencyFilter = {2}",
                        definitionVersion.getId(), aggregateDynamicItem.getId(), dependencyFilter);
            }

            setFieldValuesByFieldType(aggregateDynamicItem, fieldsByFieldType.get(FieldType.CATEGORYTREEFIELD), _categoryTreeTransformer);

        }
    }

    /**
     * Same pattern again, for quick template fields.
     */
    private void loadQuickTempateFields(ItemDefinitionVersion definitionVersion, AggregateDynamicItem aggregateDynamicItem, Multimap<FieldType, FieldDefinitionVersion> fieldsByFieldType) {
        DependencyFilter dependencyFilter = aggregateDynamicItem.getDependencyFilter();

        if (dependencyFilter.isLoadingQuickTemplateFields()) {

            if (LOG.isDebugEnabled()) {
                LOG.debug("loadQuickTempateFields: Loading quickTemplateFields for dynamic item with itemDefinitionVersionId = {0}, dynamicItemId = {1} and dependencyFilter = {2}",
                        definitionVersion.getId(), aggregateDynamicItem.getId(), dependencyFilter);
            }

            setFieldValuesByFieldType(aggregateDynamicItem, fieldsByFieldType.get(FieldType.QUICKTEMPLATEFIELD), _quickTemplateTransformer);

        }
    }

    /**
     * Replaces each field's stored raw value in place with the transformer's result. Fields whose
     * value is null are skipped, and a non-Serializable value fails the cast with
     * ClassCastException.
     */
    private void setFieldValuesByFieldType(AggregateDynamicItem aggregateDynamicItem, Collection<FieldDefinitionVersion> fields, ComplexFieldTransformer transformer) {
        if (fields == null || fields.isEmpty()) {
            return;
        }

        for (FieldDefinitionVersion field : fields) {
            Object oldValue = aggregateDynamicItem.getDynamicFieldValue(field.getInternalName());
            if (oldValue == null) {
                continue;
            }
            aggregateDynamicItem.setDynamicFieldValue(field.getInternalName(), transformer.transform(field, (Serializable) oldValue));

        }
    }

    /**
     * Transforms the three user-reference roles; a role with no field in the definition is only
     * logged by setUserFieldValueByFieldRole.
     */
    private void loadUpdatedByAndCreatedByValues(ItemDefinitionVersion definitionVersion, AggregateDynamicItem aggregateDynamicItem, Map<FieldRole, FieldDefinitionVersion> fieldsByFieldRole) {

        DependencyFilter dependencyFilter = aggregateDynamicItem.getDependencyFilter();

        if (dependencyFilter.isLoadingUpdatedByCreatedByFields()) {

            if (LOG.isDebugEnabled()) {
                LOG.debug("loadUpdatedByAndCreatedByValues: Loading updatedByAndCreatedByValues for dynamic item with itemDefinitionVersionId = {0}, dynamicItemId = {1} and dependencyFilter = {2}",
                        definitionVersion.getId(), aggregateDynamicItem.getId(), dependencyFilter);
            }

            setUserFieldValueByFieldRole(definitionVersion, aggregateDynamicItem, FieldRole.ATTRIBUTE_UPDATED_BY, fieldsByFieldRole.get(FieldRole.ATTRIBUTE_UPDATED_BY));
            setUserFieldValueByFieldRole(definitionVersion, aggregateDynamicItem, FieldRole.ATTRIBUTE_CREATED_BY, fieldsByFieldRole.get(FieldRole.ATTRIBUTE_CREATED_BY));
            setUserFieldValueByFieldRole(definitionVersion, aggregateDynamicItem, FieldRole.ADDED_BY, fieldsByFieldRole.get(FieldRole.ADDED_BY));

        }

    }

    /**
     * Applies only to definitions whose subtype name is "SERVICE" that have a QUICK_TEMPLATE field
     * with a non-empty string value.
     */
    private void loadAdditionalServiceFields(ItemDefinitionVersion itemVersion, AggregateDynamicItem dynamicItem) {
        DependencyFilter dependencyFilter = dynamicItem.getDependencyFilter();

        if (dependencyFilter != null && dependencyFilter.isLoadingAdditionalServiceFields()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("loadAdditionalServiceFields: Loading additionalServiceFields for dynamic item with itemDefinitionVersionId = {0}, dynamicItemId = {1} and dependencyFilter = {2}", 
                        itemVersion.getId(), dynamicItem.getId(), dependencyFilter);
            }
            // Any other subtype, or a filter that is null or does not request additional service
            // fields, leaves the item unchanged.
            if ("SERVICE".equals(itemVersion.getDefinition().getDefinitionSubtype().getName())) {

                FieldDefinitionVersion quickTemplateField = itemVersion.findFieldByFieldRole(FieldRole.QUICK_TEMPLATE);

                if (quickTemplateField == null) {
                    return;
                }

                // The quick template field holds a definition id as text; a value that is not a
                // String fails this cast.
                String quickTempateDefIdStr = (String) dynamicItem.getDynamicFieldValue(quickTemplateField.getInternalName());

                if (quickTempateDefIdStr != null && quickTempateDefIdStr.length() > 0) {

                    // For example, "42" becomes 42L, which selects the active version of
                    // definition 42. A non-numeric value throws NumberFormatException.
                    Long quickTempateDefId = Long.valueOf(quickTempateDefIdStr);

                    DefinitionVersion quickTemplateVersion = _definitionVersionDao.findActiveVersionByDefinitionId(quickTempateDefId);

                    // The parent definition version is cast to ItemDefinitionVersion for the
                    // permission check. requestTemplate is set only when the current user has
                    // CREATE permission on it.
                    DefinitionVersion itemDefinitionVersion = quickTemplateVersion.getParentDefinitionVersion();

                    if (SecurityUtils.hasItemDefinitionPermission(ItemPermission.CREATE, (ItemDefinitionVersion) itemDefinitionVersion)) {

                        dynamicItem.setDynamicFieldValue(REQUEST_TEMPLATE_FIELD_SYSTEM_NAME, quickTempateDefIdStr);

                    }

                }

            }
        }

    }

    /**
     * A missing field is only logged at debug level. A null stored value or a null transformer
     * result leaves the raw value in place; otherwise the transformed value replaces it.
     */
    private void setUserFieldValueByFieldRole(ItemDefinitionVersion definitionVersion, AggregateDynamicItem dynamicItem, FieldRole fieldRole, FieldDefinitionVersion field) {
        if (field == null) {
            LOG.debug("Field could not be found by FieldRole = {0} for itemDefinitionVersioId = {1}", fieldRole, definitionVersion.getId());
            return;
        }
        Object oldValue = dynamicItem.getDynamicFieldValue(field.getInternalName());

        if (oldValue != null) {
            Serializable newValue = _userTransformer.transform(field, (Serializable) oldValue);

            if (newValue != null) {
                dynamicItem.setDynamicFieldValue(field.getInternalName(), newValue);
                // Only created-by and updated-by keep the raw value under the "_id" key; added-by
                // keeps only the transformed value.
                if (fieldRole.equals(FieldRole.ATTRIBUTE_CREATED_BY) || fieldRole.equals(FieldRole.ATTRIBUTE_UPDATED_BY)) {
                    dynamicItem.setDynamicFieldValue(field.getInternalName() + ID_SUFFIX, oldValue);
                }
            }
        }
    }

    /**
     * Batch counterpart of loadAssignmentFields. It applies the same clearing and skipping rules,
     * but instead of querying it records the definition id and item id pair for the later bulk
     * query.
     */
    private void prepareAssignmentsForLoading(ItemDefinitionVersion definitionVersion, AggregateDynamicItem dynamicItem, DependencyFilter oldFilter, Multimap<FieldType, FieldDefinitionVersion> fieldsByFieldType, Multimap<Long, Long> itemsWithAssignments) {

        DependencyFilter filter = dynamicItem.getDependencyFilter();
        // The filter excludes assignments, so the item gets an empty list, set under the CONSTRUCT
        // filter and then restored, and nothing is registered for it.
        if ((filter != null && !filter.isLoadingAssignments())) {
            dynamicItem.setDependencyFilter(DynamicItemDependencies.CONSTRUCT.getFilter());
            dynamicItem.setAssignments(newArrayList());
            dynamicItem.setDependencyFilter(filter);
            return;
        }

        // Assignments that the previous filter already loaded are not fetched again, so the item
        // is left out of the bulk query and keeps its current assignments.
        if ((oldFilter != null && oldFilter.isLoadingAssignments()) || (filter == null)) {
            return;
        }

        if (filter.isLoadingAssignments()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("loadAssignmentFields: Loading assignmentFields for dynamic item with itemDefinitionVersionId = {0}, dynamicItemId = {1} and dependencyFilter = {2}",
                        definitionVersion.getId(), dynamicItem.getId(), filter);
            }

            Collection<FieldDefinitionVersion> assignmentFields = fieldsByFieldType.get(FieldType.ASSIGNMENTFIELD);

            // Items whose definition has no assignment field are never registered, because there
            // is nothing to attach the assignments to.
            if (CollectionUtils.isNotEmpty(assignmentFields)) {
                itemsWithAssignments.put(definitionVersion.getDefinition().getId(), dynamicItem.getId());
            }
        }
    }

    /**
     * Returns early only when the filter explicitly excludes assignments; a null filter still runs
     * the bulk query. Assignments are grouped only by item id, which relies on all items sharing
     * one definition.
     */
    private void loadAssignmentsForBatch(
            List<AggregateDynamicItem> aggregateDynamicItems,
            Multimap<FieldType, FieldDefinitionVersion> fieldsByFieldType,
            Multimap<Long, Long> itemsWithAssignments, DependencyFilter dependencyFilter) {

        if (dependencyFilter != null && !dependencyFilter.isLoadingAssignments()) {
            return;
        }

        List<Assignment> allAssignments = _assignmentDao.findAllForItems(itemsWithAssignments);

        // LinkedListMultimap keeps the DAO's order of assignments within each item id.
        Multimap<Long, Assignment> assignMap = LinkedListMultimap.create();

        for (Assignment assignment : allAssignments) {
            assignMap.put(assignment.getItemId(), assignment);
        }

        for (AggregateDynamicItem dynamicItem : aggregateDynamicItems) {
            // Every item shares the definition, so this lookup returns the same fields on each
            // pass.
            Collection<FieldDefinitionVersion> assignmentFields = fieldsByFieldType.get(FieldType.ASSIGNMENTFIELD);

            if (CollectionUtils.isNotEmpty(assignmentFields)) {
                Collection<Assignment> assignments = assignMap.get(dynamicItem.getId());

                // Items with no fetched assignments, including those skipped because their old
                // filter had already loaded them, keep whatever assignments they already had.
                if (!assignments.isEmpty()) {

                    setAssignemtnsInDynamicItem(dynamicItem, assignmentFields, assignments);
                }
            }

        }

    }

    /**
     * Single-item path. It uses the same clearing and skipping rules as
     * prepareAssignmentsForLoading, but queries by definition id and item id at once and sets the
     * result even when the list is empty.
     */
    private void loadAssignmentFields(ItemDefinitionVersion definitionVersion, AggregateDynamicItem dynamicItem, DependencyFilter oldFilter, Multimap<FieldType, FieldDefinitionVersion> fieldsByFieldType) {

        DependencyFilter filter = dynamicItem.getDependencyFilter();
        if ((filter != null && !filter.isLoadingAssignments())) {
            dynamicItem.setDependencyFilter(DynamicItemDependencies.CONSTRUCT.getFilter());
            dynamicItem.setAssignments(newArrayList());
            dynamicItem.setDependencyFilter(filter);
            return;
        }

        if ((oldFilter != null && oldFilter.isLoadingAssignments()) || (filter == null)) {
            return;
        }

        if (filter.isLoadingAssignments()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("loadAssignmentFields: Loading assignmentFields for dynamic item with itemDefinitionVersionId = {0}, dynamicItemId = {1} and dependencyFilter = {2}",
                        definitionVersion.getId(), dynamicItem.getId(), filter);
            }

            Collection<FieldDefinitionVersion> assignmentFields = fieldsByFieldType.get(FieldType.ASSIGNMENTFIELD);

            if (CollectionUtils.isNotEmpty(assignmentFields)) {
                List<Assignment> assignees = _assignmentDao.findByItemId(definitionVersion.getDefinition().getId(), dynamicItem.getId());
                setAssignemtnsInDynamicItem(dynamicItem, assignmentFields, assignees);
            }
        }
    }

    /**
     * Stores a copy of the assignments as the item's list, then reads the item's assignments map
     * and removes every entry keyed by an assignment field's definition id before writing the map
     * back.
     */
    private void setAssignemtnsInDynamicItem(AggregateDynamicItem dynamicItem,
            Collection<FieldDefinitionVersion> assignmentFields,
            Collection<Assignment> assignments) {

        // Collections2.transform gives a lazy view that is iterated once below; a null field maps
        // to -1. For example, fields with definition ids 7 and 9 remove map keys 7 and 9.
        Collection<Long> ids = Collections2.transform(assignmentFields, new Function<FieldDefinitionVersion, Long>() {
            @Override
            public Long apply(FieldDefinitionVersion input) {
                if (input == null) {
                    return -1L;
                }
                return input.getDefinition().getId();
            }
        });

        dynamicItem.setAssignments(Lists.newArrayList(assignments));

        Map<Long, List<Assignment>> mapOfAssignments = dynamicItem.getAssignmentsMap();
        for (Long id : ids) {
            mapOfAssignments.remove(id);
        }
        dynamicItem.setAssignmentsMap(mapOfAssignments);
    }

    /**
     * If the filter excludes journals, the list is cleared under the CONSTRUCT filter, and the
     * method then falls through without loading anything further. Notes are also not reloaded when
     * the previous filter loaded journals with the same limit.
     */
    private void loadJournalNotes(ItemDefinitionVersion definitionVersion, AggregateDynamicItem dynamicItem, DependencyFilter oldFilter) {
        DependencyFilter filter = dynamicItem.getDependencyFilter();
        if (filter != null && !filter.isLoadingJournalingFields()) {
            dynamicItem.setDependencyFilter(DynamicItemDependencies.CONSTRUCT.getFilter());
            dynamicItem.setJournalNotes(newArrayList());
            dynamicItem.setDependencyFilter(filter);
        }

        if ((oldFilter != null && oldFilter.isLoadingJournalingFields() && oldFilter.getJournalingLimit() == filter.getJournalingLimit()) || (filter == null)) {
            return;
        }

        if (filter.isLoadingJournalingFields()) {

            if (LOG.isDebugEnabled()) {
                LOG.debug("loadJournalNotes: Loading journalNotes for dynamic item with itemDefinitionVersionId = {0}, dynamicItemId = {1} and dependencyFilter = {2}", 
                        definitionVersion.getId(), dynamicItem.getId(), filter);
            }

            // When every note was loaded before (limit -1) and a finite limit is now requested,
            // the notes are cut down in memory instead of queried again. For example, old -1 and
            // new 5 keeps the first 5 notes per field.
            if (oldFilter != null && oldFilter.isLoadingJournalingFields() && oldFilter.getJournalingLimit() == -1 && filter.getJournalingLimit() > -1) {

                List<JournalNote> resultList = narrowingNumberOfJournals(filter, dynamicItem.getJournalNotesMap());

                dynamicItem.setJournalNotes(resultList);

                return;

            }
            //Map<fieldId, journalList>
            Collection<FieldDefinitionVersion> fields = definitionVersion.findJournalingFields();

            // Keyed by journaling field definition id; each list is fetched from offset 0 up to
            // the filter's limit, and -1 is passed through to the journal manager unchanged.
            Map<Long, List<JournalNote>> journalNotes = newHashMap();
            for (FieldDefinitionVersion field : fields) {
                journalNotes.put(field.getDefinition().getId(),
                        _journalManager.findJournalNotesByField(definitionVersion, dynamicItem.getId(), field.getDefinition().getId(), 0, filter.getJournalingLimit()));

            }
            mergeJournals(dynamicItem, journalNotes);
        }
    }

    /**
     * Builds the item's whole journal list from freshly fetched notes per field. Fields whose
     * fetched list is null or empty contribute nothing, so any notes the item held for them are
     * dropped.
     */
    public void mergeJournals(AggregateDynamicItem dynamicItem, Map<Long, List<JournalNote>> oldJournalNotes) {

        List<JournalNote> notes = newArrayList();
        for (Entry<Long, List<JournalNote>> journalsByField : oldJournalNotes.entrySet()) {

            List<JournalNote> journals = journalsByField.getValue();

            if (CollectionUtils.isEmpty(journals)) {
                continue;
            }

            // Guava's uniqueIndex throws IllegalArgumentException if two fetched notes share an
            // id.
            Map<Long, JournalNote> mapOfNotes = Maps.uniqueIndex(journals, new Function<JournalNote, Long>() {
                @Override
                public Long apply(JournalNote input) {
                    if (input == null) {
                        return -1L;
                    }
                    return input.getId();
                }
            });

            // With an unlimited filter, the item's existing notes take precedence. Notes without
            // an id are always kept, notes whose id is also fetched replace the fetched copy, and
            // other existing notes are dropped.
            if (dynamicItem.getDependencyFilter().getJournalingLimit() == -1) {
                for (JournalNote note : dynamicItem.getJournalNotesByField(journalsByField.getKey())) {
                    if (note.getId() == null) {
                        notes.add(note);
                        continue;
                    }

                    if (mapOfNotes.containsKey(note.getId())) {
                        // Removing the fetched copy mutates the list from the journal manager,
                        // which therefore has to be modifiable. For example, existing [A id 1, B
                        // no id] with fetched [1, 2] gives [A, B, 2].
                        journals.remove(mapOfNotes.get(note.getId()));
                        notes.add(note);
                    }

                }
            }
            notes.addAll(journals);
        }

        dynamicItem.setJournalNotes(notes);

    }

    /**
     * Keeps the first limit notes of each field in the order of the stored lists. A limit of 0
     * keeps none; for example, limit 2 with 5 notes keeps the first 2.
     */
    private List<JournalNote> narrowingNumberOfJournals(DependencyFilter filter, Map<Long, List<JournalNote>> newJournalNotes) {
        List<JournalNote> resultList = newArrayList();
        for (Entry<Long, List<JournalNote>> journalsByField : newJournalNotes.entrySet()) {

            List<JournalNote> journals = journalsByField.getValue();

            int limit = filter.getJournalingLimit();
            if (journals.size() <= limit) {
                resultList.addAll(journals);
            } else {
                for (int i = 0; i < limit; i++) {
                    resultList.add(journals.get(i));
                }

            }

        }
        return resultList;
    }

    /**
     * Name, extension and MIME type are all parsed from the stored URI, while size and creation
     * date come from the file storage record; being protected, a subclass may override this
     * mapping.
     */
    protected AttachmentInfo toAttachmentInfo(FileInfo info) {
        String uri = info.getUri();
        String name = AttachmentUtils.parseFileName(uri);
        String extension = AttachmentUtils.parseFileExtension(uri);
        String mimeType = AttachmentUtils.parseMimeType(uri);

        return new AttachmentInfo.Builder(uri, name, extension, _systemTimeService).size(info.getSize()).creationDate(info.getCreateDate()).mimeType(mimeType).build();

    }

    /**
     * Factory that perform and doInBatch use to wrap an item whose class is exactly DynamicItem;
     * being protected, a subclass may return its own AggregateDynamicItem.
     */
    protected AggregateDynamicItem constructAggregateDynamicItem(DynamicItem dynamicItem, DependencyFilter dependencyFilter) {
        return new AggregateDynamicItem(dynamicItem, dependencyFilter);
    }

}
