/*
 * Declares the single PRIMARY index of a staging table, built over one column. Its name joins a
 * fixed prefix, the import operation id and a random non-negative int with no separator. For
 * example, id 42 and random value 123 give "import_staging_area_index_42123", so two instances
 * built for the same operation very likely get different names.
 */
package com.lorlarix.footprints.business.importing.staging;

import com.lorlarix.footprints.core.dataaccess.DynamicColumnSpecification;
import com.lorlarix.footprints.core.dataaccess.DynamicIndexSpecification;
import com.lorlarix.footprints.core.dataaccess.DynamicIndexType;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.RandomUtils;

public class ImportDynamicIndexSpecification implements DynamicIndexSpecification, Serializable {

	private static final long serialVersionUID = -9200659705564289151L;
	private String _name;
	private ImportDynamicColumnSpecification _indexColumnSpecification;

	@Override
	public String getName() {

		return _name;
	}

	@Override
	public DynamicIndexType getIndexType() {

		return DynamicIndexType.PRIMARY;
	}

	@Override
	public List<DynamicColumnSpecification> getDynamicColumnSpecifications() {

		// The result is a fixed one-element list that holds the column given to the constructor.
		return Collections.<DynamicColumnSpecification>singletonList(_indexColumnSpecification);
	}

	public ImportDynamicIndexSpecification(final Long importOperationId, final ImportDynamicColumnSpecification columnSpecification) {
		super();
		_name = "import_staging_area_index_" + importOperationId + RandomUtils.nextInt();
		_indexColumnSpecification = columnSpecification;
	}
}
