/*
 * A linking condition whose own contribution is the linkedWith XML root element name, the same
 * name ItemQuery maps to this class. It declares no fields or methods: each constructor passes its
 * arguments, in the same order, to the LinkingCondition constructor with the matching parameter
 * list, so all state and behaviour come from the superclass.
 */
package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.search.ConstraintType;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "linkedWith")
public class LinkedWith extends LinkingCondition {

	private static final long serialVersionUID = -2001001980967790970L;

	/**
	 * No-argument constructor, which JAXB needs to create instances when unmarshalling.
	 */
	public LinkedWith() {
	}

	/**
	 * The shorter variants omit the item definition id, active flag, search query or constraint
	 * type that longer ones accept; the superclass decides what the omitted values become.
	 */
	public LinkedWith(Long linkTypeDefnVerId, 
			Long linkTypeDefnId, 
			Directionality directionality, 
			String defaultSchemaName) {
		super(linkTypeDefnVerId, linkTypeDefnId, directionality, defaultSchemaName);
	}

	public LinkedWith(Long linkTypeDefnVerId,
			Long linkTypeDefnId,
			Directionality directionality, 
			String defaultSchemaName,
			Long itemDefnId) {
		super(linkTypeDefnVerId, linkTypeDefnId, directionality, defaultSchemaName, itemDefnId);
	}
	
	public LinkedWith(boolean isActive, 
                      Long linkTypeDefnVerId,
                      Long linkTypeDefnId,
                      Directionality directionality,
                      String defaultSchemaName,
                      Long itemDefnId,
                      SearchQuery searchQuery,
                      ConstraintType constraintType ) 
    {
		super(isActive, linkTypeDefnVerId, linkTypeDefnId, directionality, defaultSchemaName, itemDefnId,searchQuery, constraintType);
	}
	
	/**
	 * In the variants that take a constraint id map, the map comes before the default schema name,
	 * so argument order needs checking when switching overloads.
	 */
	public LinkedWith( Long linkTypeDefnVerId, 
					  Long linkTypeDefnId, 
					  Directionality directionality, 
					  Map<Long, Set<Long>> constraintIdsMap, 
					  String defaultSchemaName ) {
            super(linkTypeDefnVerId, linkTypeDefnId, directionality, constraintIdsMap, defaultSchemaName);
	}
	
    public LinkedWith( Long linkTypeDefnVerId, 
                      Long linkTypeDefnId, 
                      Directionality directionality, 
                      Map<Long, Set<Long>> constraintIdsMap, 
                      String defaultSchemaName, 
                      Long itemDefnId ) {
            super(linkTypeDefnVerId, linkTypeDefnId, directionality, constraintIdsMap, defaultSchemaName, itemDefnId);
    }
	
    /**
     * The only variant that takes a set of link type definition version ids instead of one version
     * id and one definition id.
     */
    public LinkedWith( Set<Long> linkTypeDefnVerIds,
                      Directionality directionality, 
                      Map<Long, Set<Long>> constraintIdsMap,
                      String defaultSchemaName, 
                      Long itemDefnId ) {
            super(linkTypeDefnVerIds, directionality, constraintIdsMap, defaultSchemaName, itemDefnId);
    }
	
	/**
	 * Joins the constraint map with the active flag, child SearchQuery and constraint type of the
	 * eight-argument variant.
	 */
	public LinkedWith( boolean isActive, 
                      Long linkTypeDefnVerId, 
                      Long linkTypeDefnId, 
                      Directionality directionality, 
                      Map<Long, Set<Long>> constraintIdsMap,
                      String defaultSchemaName, 
                      Long itemDefnId,
                      SearchQuery childSearchQuery,
                      ConstraintType constraintType ) 
    {
            super(isActive, linkTypeDefnVerId, linkTypeDefnId, directionality, constraintIdsMap, defaultSchemaName, itemDefnId, childSearchQuery, constraintType);
	}
}
