/*
 * Publishes an item definition with a text title and a numeric priority, stores five items, and
 * runs one two-condition query three ways: executed, counted, and, after saving, executed again
 * from the saved query's default view. assertFound checks that each result reports a total of 3
 * and returns a single row holding the id, title and priority. The saved search is deleted by id
 * at the end.
 */
package com.lorlarix.footprints.core.search;

import static org.junit.Assert.assertEquals;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionSubtypeDao;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemDao;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.SearchColumn;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * A search over a published item definition through the SearchService of the context: titles
 * containing "a" with a priority of 2 or more, by title descending, second page of one row; then
 * saved, found by name and run again from its view, and deleted.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class SearchServiceTest {

	/**
	 * Item schema name of the published definition; SearchOperationsTest uses the same one, and
	 * the nanoTime internal name keeps definitions apart.
	 */
	private static final String SCHEMA = "fp_test_search";

	@Autowired
	private SearchService _searchService;

	@Autowired
	private DataAccessService _dataAccessService;

	@Autowired
	private DefinitionSubtypeDao _definitionSubtypeDao;

	@Autowired
	@Qualifier("internalDynamicItemDao")
	private DynamicItemDao _dynamicItemDao;

	@Test
	public void searchesPagesSavesAndRunsAgainByName() {
		ItemDefinitionVersion item = publishItemDefinition();
		String[] titles = {"Alpha", "Banana", "Cat", "Dog", "Mango"};
		// Priorities pair with titles by index: Banana 3, Cat 2 and Mango 4 pass both conditions,
		// while Alpha has priority 1 and Dog has no "a".
		long[] priorities = {1, 3, 2, 5, 4};
		List<Long> ids = new ArrayList<Long>();
		for (int index = 0; index < titles.length; index++) {
			DynamicItem dynamicItem = new DynamicItem(item.getDefinition().getId());
			dynamicItem.setDynamicFieldValue("title", titles[index]);
			dynamicItem.setDynamicFieldValue("priority", priorities[index]);
			ids.add(_dynamicItemDao.add(dynamicItem).getId());
		}

		// Both conditions must hold: title contains "a" and priority is at least 2.
		ItemQuery itemQuery = ItemQuery.build(item, new ArrayList<com.lorlarix.footprints.core.search.query.PersistableQueryCondition>(Arrays.asList(
				FieldQueryCondition.build(item.findFieldByInternalName("title"), ConstraintType.CONTAINS, "a"),
				FieldQueryCondition.build(item.findFieldByInternalName("priority"), ConstraintType.GREATER_EQUALS_THAN, 2))));
		SearchQuery searchQuery = SearchQuery.build().add(itemQuery);
		searchQuery.setName("search " + UUID.randomUUID());
		// Ordered by title descending, the matches are Mango, Cat, Banana; startFrom 1 skips Mango
		// and limit 1 returns Cat alone.
		searchQuery.setStartFrom(1L);
		searchQuery.setLimit(1L);
		SearchView view = new SearchView();
		view.setName("by title");
		view.setIsShared(true);
		// Column sequences 1 and 2 order the row as title then priority, after the id; only title
		// is a sort field, and it sorts descending.
		view.setShowFields(new ArrayList<SearchColumn>(Arrays.asList(column("title", 1L, true), column("priority", 2L, false))));
		searchQuery.setDefaultSearchView(view);
		// The query's sort columns come from the view, so both sort by title descending.
		searchQuery.setSortColumns(view.getSortField());

		// Banana, Cat and Mango; by title descending, the second is Cat.
		assertFound(_searchService.execute(searchQuery), ids.get(2));
		// count ignores startFrom and limit and returns all 3 matches.
		assertEquals(3, _searchService.count(searchQuery));

		_searchService.saveAndReload(searchQuery);
		// The UUID in the name keeps this lookup from finding a search saved by another run.
		SearchQuery saved = _searchService.findSearchByName(searchQuery.getName(), 0L);
		// Running the saved default view brings back the same single Cat row, so paging is kept
		// along with the conditions.
		assertFound(_searchService.execute(saved.getDefaultSearchView()), ids.get(2));
		// the item definition has no workspace: its saved search leaves the shared database with the test
		_searchService.deleteById(saved.getId());
	}

	private static void assertFound(SearchResult result, Long id) {
		// The total counts all matches, while only one row comes back after paging.
		assertEquals(3, result.getTotal());
		assertEquals(1, result.getRowsData().size());
		// The row holds the id, then the view's columns in sequence; priority comes back as the
		// Long 2.
		assertEquals(Arrays.<Object> asList(id, "Cat", 2L), result.getRowsData().get(0).getRowValues());
	}

	private static SearchColumn column(String name, long sequence, boolean isSortField) {
		SearchColumn column = new SearchColumn();
		column.setName(name);
		column.setAlias(name);
		column.setSequence(sequence);
		column.setIsSortField(isSortField);
		// Only the sort column gets an order; the others get null.
		column.setSortOrder(isSortField ? OrderType.DESCENDING : null);
		return column;
	}

	private ItemDefinitionVersion publishItemDefinition() {
		ItemDefinitionVersion item = (ItemDefinitionVersion) DefinitionType.ITEM.instantiate();
		item.getDefinition().setDefinitionSubtype(_definitionSubtypeDao.findByName("TICKET"));
		item.setInternalName("s" + System.nanoTime());
		item.setGuid(UUID.randomUUID().toString());
		item.setDefinitionGuid(UUID.randomUUID().toString());
		item.setExternalName("Searched tickets");
		item.setDefinitionVersionStatus(DefinitionVersionStatus.ACTIVE);
		item.setItemSchemaName(SCHEMA);
		item.addFieldDefinitionVersion(field("title", FieldType.TEXTFIELD));
		item.addFieldDefinitionVersion(field("priority", FieldType.NUMBERFIELD));
		_dataAccessService.persist(item);
		// The definition is persisted before it is published, the same order SearchOperationsTest
		// follows.
		_dataAccessService.publishDynamicDefinition(item, true);
		return item;
	}

	private static FieldDefinitionVersion field(String name, FieldType type) {
		FieldDefinitionVersion field = (FieldDefinitionVersion) DefinitionType.FIELD.instantiate();
		field.setInternalName(name);
		field.setGuid(UUID.randomUUID().toString());
		field.setDefinitionGuid(UUID.randomUUID().toString());
		field.setExternalName(name);
		field.setDefinitionVersionStatus(DefinitionVersionStatus.ACTIVE);
		field.updateValue(FieldConfigurationSettings.FIELD_TYPE, type);
		field.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, type.getDataType());
		// Journaling is switched off for both fields.
		field.updateValue(FieldConfigurationSettings.IS_JOURNALING_FIELD, false);
		return field;
	}
}
