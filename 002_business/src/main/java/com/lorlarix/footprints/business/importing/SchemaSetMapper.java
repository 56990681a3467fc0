/*
 * Spring Batch field set mapper that reads every field of a line as a string, in column order,
 * into a list with one entry per field. It keeps no state between lines.
 */
package com.lorlarix.footprints.business.importing;

import java.util.ArrayList;
import java.util.List;

import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.batch.item.file.transform.FieldSet;
import org.springframework.validation.BindException;

public class SchemaSetMapper implements FieldSetMapper<List<String>> {

	@Override
	public List<String> mapFieldSet(FieldSet fieldSet) throws BindException {
		List<String> result = new ArrayList<>();
		int totalField = fieldSet.getFieldCount();
		for (int i = 0; i < totalField; i++) {
			result.add(fieldSet.readString(i));
		}
		return result;
	}

}
