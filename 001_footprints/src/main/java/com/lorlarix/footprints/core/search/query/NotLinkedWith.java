/*
 * A LinkingCondition subclass that adds no state or behavior of its own; each constructor forwards
 * its arguments unchanged to the parent constructor with the same parameters. It differs from its
 * parent only in its JAXB root element name, "notLinkedWith", and its runtime class, which toSql
 * prints through getSimpleName. All direction handling, constraint map rules and defaults
 * therefore come from LinkingCondition.
 */
package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.search.ConstraintType;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Query object between an item and its non-links property
 *
 */
@XmlRootElement(name = "notLinkedWith")
public class NotLinkedWith extends LinkingCondition {

    private static final long serialVersionUID = 5435142354329311283L;

    /**
     * Keeps all parent defaults: active true, constraint type LINKING_ANY, an empty constraint
     * map, and no stored direction, which getDirectionality reports as UNDIRECTED.
     */
    public NotLinkedWith() {
        super();
    }

    public NotLinkedWith(Long linkTypeDefnVerId, Long linkTypeDefnId, Directionality directionality, String defaultSchemaName) {
        super(linkTypeDefnVerId, linkTypeDefnId, directionality, defaultSchemaName);
    }

    public NotLinkedWith(Long linkTypeDefnVerId, Long linkTypeDefnId, Directionality directionality,
            Map<Long, Set<Long>> constraintIdsMap, String defaultSchemaName) {
        super(linkTypeDefnVerId, linkTypeDefnId, directionality, constraintIdsMap, defaultSchemaName);
    }
    
    public NotLinkedWith(Long linkTypeDefnVerId, Long linkTypeDefnId, Directionality directionality,
            String defaultSchemaName, Long itemDefnId) {
        super(linkTypeDefnVerId, linkTypeDefnId, directionality, defaultSchemaName, itemDefnId);
    }
    
    /**
     * The primitive isActive overrides the default true; the constraintType passed here is stored
     * even when null, replacing LINKING_ANY.
     */
    public NotLinkedWith(boolean isActive,Long linkTypeDefnVerId, Long linkTypeDefnId, Directionality directionality,
            String defaultSchemaName, Long itemDefnId, SearchQuery searchQuery, ConstraintType constraintType) {
        super(isActive,linkTypeDefnVerId, linkTypeDefnId, directionality, defaultSchemaName, itemDefnId,searchQuery,constraintType);
    }

    public NotLinkedWith(Long linkTypeDefnVerId, Long linkTypeDefnId, Directionality directionality,
            Map<Long, Set<Long>> constraintIdsMap, String defaultSchemaName, Long itemDefnId) {
        super(linkTypeDefnVerId, linkTypeDefnId, directionality, constraintIdsMap, defaultSchemaName, itemDefnId);
    }
    
    /**
     * Same as the constructor above, but it also takes the constraint map, which the parent stores
     * as given.
     */
    public NotLinkedWith(boolean isActive,Long linkTypeDefnVerId, Long linkTypeDefnId, Directionality directionality,
            Map<Long, Set<Long>> constraintIdsMap, String defaultSchemaName, Long itemDefnId, SearchQuery childSearchQuery, ConstraintType constraintType) {
        super(isActive,linkTypeDefnVerId, linkTypeDefnId, directionality, constraintIdsMap, defaultSchemaName, itemDefnId,childSearchQuery,constraintType);
    }
    
}
