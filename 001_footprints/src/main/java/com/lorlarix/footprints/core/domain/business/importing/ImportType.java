/*
 * Declares each kind of import and, through a per-constant override, the sources it accepts.
 * getSourcesByType resolves a type name and returns that type's source list.
 */
package com.lorlarix.footprints.core.domain.business.importing;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Types of Import definition.
 *
 */
public enum ImportType{

	CI{
		@Override
		List<ImportSource> getImportSources() {
			// Lists.newArrayList builds a new mutable list on every call, so a caller can change
			// it without affecting other callers.
			return Lists.newArrayList(ImportSource.SQL, ImportSource.ASSET_CORE, ImportSource.CSV);
		}
	},
	CI_RELATIONSHIP{
		@Override
		List<ImportSource> getImportSources() {
			return Lists.newArrayList(ImportSource.SQL, ImportSource.ASSET_CORE, ImportSource.CSV);
		}
	},
	CONTACT{
		@Override
		List<ImportSource> getImportSources() {
			return Lists.newArrayList(ImportSource.CSV);
		}
	},
	RECORD{
		@Override
		List<ImportSource> getImportSources() {
			return Lists.newArrayList(ImportSource.CSV);
		}
	},
	SOLUTION{
		@Override
		List<ImportSource> getImportSources() {
			return Lists.newArrayList(ImportSource.CSV);
		}
	},
	USER{
		@Override
		List<ImportSource> getImportSources() {
			return Lists.newArrayList(ImportSource.CSV, ImportSource.LDAP);
		}
	};
	
	/**
	 * Package-private, so code outside this package must go through getSourcesByType.
	 */
	abstract List<ImportSource> getImportSources();
	public static List<ImportSource> getSourcesByType(String type){
		// Null or empty input returns null rather than throwing.
		if(StringUtils.isEmpty(type)) return null;
		for(ImportType value : ImportType.values()){
			// Case-insensitive, so "ci_relationship" finds CI_RELATIONSHIP, but "ci relationship"
			// does not.
			if(value.name().equalsIgnoreCase(type)){
				return value.getImportSources();
			}
		}
		// A non-empty unknown name throws, unlike the null returned for empty input.
		throw new IllegalArgumentException("Import with type='"+type+"' doesn't exists.");
	}
}
