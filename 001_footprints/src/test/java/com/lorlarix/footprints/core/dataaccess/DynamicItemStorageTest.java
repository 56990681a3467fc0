/*
 * Builds item definitions, publishes them as real tables in a test schema, then works on items
 * through the wired DAOs and services. publishItemDefinition saves a definition with four fields
 * and publishes it, optionally through a wrapper that adds a UNIQUE constraint to one column. Each
 * call uses a fresh internal name, so each test has its own table. The tests then create, read,
 * update and soft-delete items, write a journal note, link two items, and check that a duplicate
 * unique value is refused.
 */
package com.lorlarix.footprints.core.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.core.dataaccess.dao.DefinitionSubtypeDao;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemDao;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemLinkDao;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Item definitions and their items through DefaultDataAccessService and the dynamic item DAOs, as the context joins
 * them, on the database of footprints-environment.properties.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DynamicItemStorageTest {

    /**
     * All test tables are created in this schema, and the catalog queries below filter on it.
     */
    private static final String SCHEMA = "fp_test_items";

    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired
    private DefinitionSubtypeDao _definitionSubtypeDao;

    @Autowired
    @Qualifier("internalDynamicItemDao")
    private DynamicItemDao _dynamicItemDao;

    @Autowired
    private DynamicItemLinkDao _dynamicItemLinkDao;

    @Autowired
    private JournalManager _journalManager;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Autowired
    private DefinitionVersionDao _definitionVersionDao;

    @Autowired
    private PlatformTransactionManager _transactionManager;

    @Test
    public void publishCreatesTheItemTableWithColumnsAndIndexes() {
        ItemDefinitionVersion item = publishItemDefinition(false);
        // Lowercase is needed because PostgreSQL folds unquoted names, and the catalog tables
        // store them that way.
        String table = item.getInternalName().toLowerCase();

        List<?> columns = _dataAccessService.executeNativeQueryResultAsList("select column_name from information_schema.columns where table_schema = '"
                + SCHEMA + "' and table_name = '" + table + "' order by column_name");
        // The five columns are id, soft_delete_id and three of the four fields; the multi-select
        // field "colours" gets no column in this table. Note also that dueDate shows up folded to
        // "duedate".
        assertEquals(Arrays.asList("duedate", "id", "notes", "soft_delete_id", "title"), columns);
        List<?> indexes = _dataAccessService.executeNativeQueryResultAsList("select indexname from pg_indexes where schemaname = '"
                + SCHEMA + "' and tablename = '" + table + "' order by indexname");
        // containsAll allows extra indexes. _pkey is PostgreSQL's default name for a primary key,
        // and the list is passed as the failure message.
        assertTrue(indexes.toString(), indexes.containsAll(Arrays.asList(table + "_ft001", table + "_ix02", table + "_pkey")));
        DynamicTableSpecification kept = _dataAccessService.retrieveDynamicTableSpecificationByDefinitionId(item.getDefinition().getId());
        // The stored table specification has five column specifications.
        assertEquals(5, kept.getDynamicColumnSpecifications().size());
        // the saved definition reads back with its fields
        final Long definitionId = item.getDefinition().getId();
        // The read runs in its own transaction because the field list is read from an entity
        // fetched in that same transaction.
        int fields = new TransactionTemplate(_transactionManager).execute(new TransactionCallback<Integer>() {
            @Override
            public Integer doInTransaction(TransactionStatus status) {
                return ((ItemDefinitionVersion) _definitionVersionDao.findActiveVersionByDefinitionId(definitionId)).findFieldDefinitionVersions().size();
            }
        });
        // All four fields read back, including the multi-select one that has no table column.
        assertEquals(4, fields);
        // the seeded link types are read at start
        assertNotEquals(-1L, _linkTypeHelper.getID(LinkTypeNameEnum.TICKET_TO_CONTACT));
    }

    @Test
    public void itemsAreCreatedReadUpdatedSoftDeletedJournaledAndLinked() {
        ItemDefinitionVersion item = publishItemDefinition(false);
        // The date is built in UTC. Joda's DateTime.equals compares the zone as well as the
        // instant, so the assert below needs it back in UTC.
        DateTime due = new DateTime(2026, 12, 24, 10, 30, DateTimeZone.UTC);
        DynamicItem first = _dynamicItemDao.add(newItem(item, "first", due, "red,green"));
        // The second item has no due date and no colours, which checks that null values can be
        // stored.
        DynamicItem second = _dynamicItemDao.add(newItem(item, "second", null, null));

        // This read goes through the data access service, while later reads use the DAO, so both
        // paths are exercised.
        DynamicItem read = _dataAccessService.retrieve(item.getDefinition().getId(), first.getId());
        assertEquals("first", read.getDynamicFieldValue("title"));
        assertEquals(due, read.getDynamicFieldValue("dueDate"));
        assertEquals("red,green", read.getDynamicFieldValue("colours"));

        read.setDynamicFieldValue("title", "first, renamed");
        read.setDynamicFieldValue("colours", "blue");
        _dynamicItemDao.update(read);
        // Reloaded by id so the asserts check what was stored, not the object in memory.
        DynamicItem updated = _dynamicItemDao.getById(item, first.getId());
        assertEquals("first, renamed", updated.getDynamicFieldValue("title"));
        assertEquals("blue", updated.getDynamicFieldValue("colours"));

        // remove is a soft delete: countAll then skips the item, and findAllDeleted returns
        // exactly that item.
        _dynamicItemDao.remove(second);
        assertEquals(1, _dynamicItemDao.countAll(item));
        assertEquals(Collections.singletonList(second.getId()), ids(_dynamicItemDao.findAllDeleted(item, 0, 10)));

        FieldDefinitionVersion notes = item.findFieldByInternalName("notes");
        // The filter asks the aggregate to load journaling fields, which the journal update works
        // on.
        AggregateDynamicItem aggregate = new AggregateDynamicItem(updated, new DependencyFilter.Builder().doLoadJournalingFields().build());
        JournalNote note = new JournalNote();
        // The note is tied to the field's definition id, not to the id of the field version.
        note.setFieldId(notes.getDefinition().getId());
        note.setValue("called the customer");
        note.setUserId(1L);
        aggregate.setJournalNotes(Collections.singletonList(note));
        _journalManager.updateJournalValues(item, aggregate);
        // loadLastJournal returns the note just written for this item and field.
        assertEquals("called the customer", _journalManager.loadLastJournal(item, first.getId(), notes).getValue());

        DynamicItemLink link = new DynamicItemLink();
        link.setFromItemDefinitionId(item.getDefinition().getId());
        link.setFromDynamicItemId(first.getId());
        link.setToItemDefinitionId(item.getDefinition().getId());
        link.setToDynamicItemId(second.getId());
        // The link type id comes from the link types read when the context starts.
        link.setLinkTypeId(_linkTypeHelper.getID(LinkTypeNameEnum.RELATED_TICKETS));
        _dynamicItemLinkDao.add(link);
        // The lookup is made from the target item's side, which was soft-deleted above, and it
        // still finds the link. That link's source is the first item.
        List<DynamicItemLink> links = _dynamicItemLinkDao.findAllRelatedByDefinitionAndDynamicItem(item.getDefinition().getId(), second.getId());
        assertEquals(1, links.size());
        assertEquals(first.getId(), links.get(0).getFromDynamicItemId());
    }

    @Test
    public void aDuplicateUniqueValueIsRefused() {
        ItemDefinitionVersion item = publishItemDefinition(true);
        _dynamicItemDao.add(newItem(item, "only once", null, null));
        try {
            _dynamicItemDao.add(newItem(item, "only once", null, null));
            fail("a duplicate title was stored");
        }
        catch (UniqueConstraintViolationException ex) {
            // The exception carries the id of the item definition, not just a table name.
            assertEquals(item.getDefinition().getId(), ex.getItemDefinitionId());
        }
    }

    /**
     * Saves a ticket item definition with a text, a date, a multi-select and a journal field and publishes it;
     * with uniqueTitle the title column gets a UNIQUE constraint.
     */
    private ItemDefinitionVersion publishItemDefinition(boolean uniqueTitle) {
        // instantiate returns a general type, so the result is cast to the item version.
        final ItemDefinitionVersion item = (ItemDefinitionVersion) DefinitionType.ITEM.instantiate();
        item.getDefinition().setDefinitionSubtype(_definitionSubtypeDao.findByName("TICKET"));
        // The leading letter keeps the name a valid unquoted identifier, and nanoTime makes each
        // table new.
        item.setInternalName("t" + System.nanoTime());
        item.setGuid(UUID.randomUUID().toString());
        item.setDefinitionGuid(UUID.randomUUID().toString());
        item.setExternalName("Test tickets");
        item.setDefinitionVersionStatus(DefinitionVersionStatus.ACTIVE);
        item.setItemSchemaName(SCHEMA);
        item.addFieldDefinitionVersion(field("title", FieldType.TEXTFIELD, false));
        item.addFieldDefinitionVersion(field("dueDate", FieldType.DATETIMEFIELD, false));
        item.addFieldDefinitionVersion(field("colours", FieldType.MULTISELECT, false));
        item.addFieldDefinitionVersion(field("notes", FieldType.TEXTAREA, true));
        // The definition is saved before publishing, so it has the id the tests later read from
        // getDefinition().
        _dataAccessService.persist(item);

        // The item is itself a DynamicTableSpecification, and is published as is unless a unique
        // title is wanted.
        DynamicTableSpecification specification = item;
        if (uniqueTitle) {
            specification = new UniqueColumnSpecification(item, "title");
        }
        _dataAccessService.publishDynamicDefinition(specification, true);
        return item;
    }

    private static FieldDefinitionVersion field(String name, FieldType type, boolean journaling) {
        FieldDefinitionVersion field = (FieldDefinitionVersion) DefinitionType.FIELD.instantiate();
        field.setInternalName(name);
        field.setGuid(UUID.randomUUID().toString());
        field.setDefinitionGuid(UUID.randomUUID().toString());
        field.setExternalName(name);
        field.setDefinitionVersionStatus(DefinitionVersionStatus.ACTIVE);
        // The data type is taken from the field type, so the two settings always agree.
        field.updateValue(FieldConfigurationSettings.FIELD_TYPE, type);
        field.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, type.getDataType());
        field.updateValue(FieldConfigurationSettings.IS_JOURNALING_FIELD, journaling);
        return field;
    }

    /**
     * Values are keyed by field internal name. The journaling field "notes" is left unset, because
     * it is written through the journal manager.
     */
    private static DynamicItem newItem(ItemDefinitionVersion item, String title, DateTime due, String colours) {
        DynamicItem dynamicItem = new DynamicItem(item.getDefinition().getId());
        dynamicItem.setDynamicFieldValue("title", title);
        dynamicItem.setDynamicFieldValue("dueDate", due);
        dynamicItem.setDynamicFieldValue("colours", colours);
        return dynamicItem;
    }

    /**
     * Keeps the order the DAO returned the items in.
     */
    private static List<Long> ids(List<DynamicItem> items) {
        List<Long> ids = new java.util.ArrayList<Long>();
        for (DynamicItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * The item definition's table with a UNIQUE constraint on one column (the fields themselves declare none).
     */
    private static final class UniqueColumnSpecification implements DynamicTableSpecification {

        private final ItemDefinitionVersion _item;

        private final String _uniqueColumn;

        UniqueColumnSpecification(ItemDefinitionVersion item, String uniqueColumn) {
            _item = item;
            _uniqueColumn = uniqueColumn;
        }

        @Override
        public String getName() {
            return _item.getName();
        }

        @Override
        public String getSchemaName() {
            return _item.getSchemaName();
        }

        @Override
        public Set<? extends DynamicColumnSpecification> getDynamicColumnSpecifications() {
            // A new set is built on each call. Column names are matched exactly, so "Title" would
            // not match "title".
            Set<DynamicColumnSpecification> columns = new java.util.HashSet<DynamicColumnSpecification>();
            for (final DynamicColumnSpecification column : _item.getDynamicColumnSpecifications()) {
                if (!column.getName().equals(_uniqueColumn)) {
                    columns.add(column);
                    continue;
                }
                // The copy keeps the column's name, type, reference and journaling flag; only its
                // constraints and its virtual flag are set here.
                columns.add(new DynamicColumnSpecification() {
                    @Override
                    public String getName() {
                        return column.getName();
                    }

                    @Override
                    public LogicalDataType getLogicalDataType() {
                        return column.getLogicalDataType();
                    }

                    @Override
                    public Set<? extends ColumnConstraintSpecification> getColumnConstraintSpecifications() {
                        // Any constraint the original column carried is dropped, leaving only
                        // UNIQUE.
                        return Collections.singleton(new ColumnConstraintSpecificationPersistent(ColumnConstraintType.UNIQUE));
                    }

                    @Override
                    public Long getReferenceId() {
                        return column.getReferenceId();
                    }

                    @Override
                    public Boolean getIsJournalingField() {
                        return column.getIsJournalingField();
                    }

                    @Override
                    public boolean isVirtualColumn() {
                        // Fixed to false rather than taken from the column, so the copy is always
                        // treated as a real column.
                        return false;
                    }
                });
            }
            return columns;
        }

        @Override
        public Set<? extends DynamicIndexSpecification> getDynamicIndexSpecifications() {
            return _item.getDynamicIndexSpecifications();
        }

        @Override
        public Long getReferenceId() {
            return _item.getReferenceId();
        }

        @Override
        public Set<? extends DynamicIndexSpecification> getDynamicIndexSpecifications(DatabaseProvider dbProvider) {
            return _item.getDynamicIndexSpecifications(dbProvider);
        }

        @Override
        public boolean shouldIncludePrimaryKey() {
            // Always asks for a primary key, whatever the item itself would answer.
            return true;
        }
    }
}
