package com.lorlarix.footprints.core.domain.business;

/**
 * Represents a tree node that is categorising {@link com.lorlarix.footprints.core.domain.business.Item}s. It is
 * a loose definition.
 */
public class CategoryTreeNodeL extends DefinitionL {

    /**
     * Adds no state; everything comes from DefinitionL.
     */
    private static final long serialVersionUID = -46727596267692761L;

}
