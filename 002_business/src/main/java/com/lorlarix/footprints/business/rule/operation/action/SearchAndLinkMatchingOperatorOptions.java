/*
 * Matching operators a search-and-link rule can use, each tying a translation key, numeric id and
 * display name to the ConstraintType the search runs with; "begins with" maps to WILDCARD. Ids
 * don't follow declaration order: CONTAIN is declared last but has id 0, so getId and ordinal()
 * differ.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum SearchAndLinkMatchingOperatorOptions implements TranslatableEnum
{
    @EnumTranslationId("rules.searchandlinksearchoptions.equals")
    EQUAL_TO(1, "equal to", ConstraintType.EQUALS),

    @EnumTranslationId("rules.searchandlinksearchoptions.beginswith")
    BEGIN_WITH(2, "begins with", ConstraintType.WILDCARD),

    @EnumTranslationId("rules.searchandlinksearchoptions.contain")
    CONTAIN(0, "contains", ConstraintType.CONTAINS);

    private final Integer _id;
    private final String _name;
    private final ConstraintType _searchOperator;

    private SearchAndLinkMatchingOperatorOptions(Integer id, String name, ConstraintType searchOperator)
    {
        _id = id;
        _name = name;
        _searchOperator = searchOperator;
    }

    public ConstraintType getSearchOperator()
    {
        return _searchOperator;
    }

    @Override
    public Integer getId()
    {
        return _id;
    }

    public String getName()
    {
        return _name;
    }
}
