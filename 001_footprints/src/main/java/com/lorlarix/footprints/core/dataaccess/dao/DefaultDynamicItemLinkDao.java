/*
 * Reads, counts and deletes links between dynamic items through named queries run by the inherited
 * base DAO. Each public method picks a query name and builds its parameters, either inline or
 * through one of three private builders. Each builder pairs definitionId and dynamicItemId with
 * either definitionSubtype, linkTypeId or linkTypeIds. Each paged finder uses the same builder as
 * its count method, so a page and its total are filtered by the same values. The link-control
 * methods first gather the control's link type ids and skip the database when none are set.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.LinkControlDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeHolderDefinitionVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Links between dynamic items (item_reln). The page arguments are passed on as the first row, as the callers
 * give offsets.
 */
@Repository
public class DefaultDynamicItemLinkDao extends DefaultBaseDao<DynamicItemLink> implements DynamicItemLinkDao {

    /**
     * Parameter names shared by several queries; each must match the placeholder name used in the
     * named queries.
     */
    private static final String DEFINITION_ID = "definitionId";
    private static final String DYNAMIC_ITEM_ID = "dynamicItemId";
    private static final String LINK_TYPE_ID = "linkTypeId";

    /** Constructor. */
    public DefaultDynamicItemLinkDao() {
        // Passes the entity class to the base DAO, which the inherited query helpers are built
        // around.
        super(DynamicItemLink.class);
    }

    @Override
    public List<DynamicItemLink> findAllRelatedByDefinitionAndDynamicItem(Long definitionId, Long dynamicItemId) {
        // Matches links where the given definition and item appear, using the same two parameters
        // as the source-only lookup below but a different query.
        return executeNamedQuery(DynamicItemLink.FIND_ALL_LINKS_RELATED, new QueryParameter(DEFINITION_ID, definitionId),
                new QueryParameter(DYNAMIC_ITEM_ID, dynamicItemId));
    }

    @Override
    public List<DynamicItemLink> findAllBySourceDefinitionAndSourceDynamicItem(Long definitionId, Long dynamicItemId) {
        return executeNamedQuery(DynamicItemLink.FIND_ALL_LINKS_RELATED_TO_SOURCE, new QueryParameter(DEFINITION_ID,
                definitionId), new QueryParameter(DYNAMIC_ITEM_ID, dynamicItemId));
    }

    @Override
    public List<DynamicItemLink> findAllRelatedLinks(DefinitionSubtype definitionSubtype, long definitionId,
            long dynamicItemId, int page, int pageSize) {
        // Validate.notNull throws NullPointerException before any query runs if the subtype is
        // null.
        Validate.notNull(definitionSubtype);
        // The connected builder is shared with countAllRelatedLinks, so the page and the count use
        // the same filter.
        return executeNamedQueryWithLimits(DynamicItemLink.FIND_ALL_CONNECTED, connected(definitionSubtype,
                definitionId, dynamicItemId), page, pageSize);
    }

    @Override
    public int countAllRelatedLinks(DefinitionSubtype definitionSubtype, long definitionId, long dynamicItemId) {
        Validate.notNull(definitionSubtype);
        // A null count result becomes 0 in count().
        return count(DynamicItemLink.COUNT_ALL_CONNECTED, connected(definitionSubtype, definitionId, dynamicItemId));
    }

    @Override
    public void deleteAllRelatedLinks(long definitionId, long dynamicItemId) {
        // Bulk update query: removes matching rows directly and returns nothing to the caller.
        executeNamedQueryUpdate(DynamicItemLink.DELETE_ALL_CONNECTED, new QueryParameter(DEFINITION_ID, definitionId),
                new QueryParameter(DYNAMIC_ITEM_ID, dynamicItemId));
    }

    @Override
    public DynamicItemLink findByDefinitionsAndItemAndLinkType(long sourceDefinitionId, long sourceDyanmcItemId,
            long targetDefinitionId, long targetDynamicItemId, long linkControlDefinitionId) {
        // Needs all five values; the source and target pairs are bound as from/to parameters and
        // the link control id as linkTypeId.
        return executeSingleResultNamedQuery(DynamicItemLink.FIND_BY_CONTENT, new QueryParameter("fromDefinitionId",
                sourceDefinitionId), new QueryParameter("fromDynamicItemId", sourceDyanmcItemId), new QueryParameter(
                "toDefinitionId", targetDefinitionId), new QueryParameter("toDynamicItemId", targetDynamicItemId),
                new QueryParameter(LINK_TYPE_ID, linkControlDefinitionId));
    }

    @Override
    public List<DynamicItemLink> findAllBySourceDefinitionAndDynamicItemAndLinkType(Long containerDefinitionId,
            Long containerDynItemId, Long linkControlDefinitionId, int page, int pageSize) {
        // Same query and parameters as the NoPagination variant; only the row limits differ.
        return executeNamedQueryWithLimits(DynamicItemLink.FIND_ALL_LINKS_RELATED_TO_SOURCE_WITH_LINK_TYPE, withLinkType(
                containerDefinitionId, containerDynItemId, linkControlDefinitionId), page, pageSize);
    }

    @Override
    public List<DynamicItemLink> findAllBySourceDefinitionAndDynamicItemAndLinkTypeNoPagination(
            Long containerDefinitionId, Long containerDynItemId, Long linkControlDefinitionId) {
        return executeNamedQuery(DynamicItemLink.FIND_ALL_LINKS_RELATED_TO_SOURCE_WITH_LINK_TYPE, withLinkType(
                containerDefinitionId, containerDynItemId, linkControlDefinitionId));
    }

    @Override
    public int countAllBySourceDefinitionAndDynamicItemAndLinkType(Long containerDefinitionId, Long containerDynItemId,
            Long linkControlDefinitionId) {
        // Counts with the same withLinkType parameters as the paged source finder, so its total
        // matches those pages.
        return count(DynamicItemLink.COUNT_ALL_LINKS_RELATED_TO_SOURCE_WITH_LINK_TYPE, withLinkType(
                containerDefinitionId, containerDynItemId, linkControlDefinitionId));
    }

    @Override
    public List<DynamicItemLink> findAllByTargetDefinitionAndDynamicItemAndLinkType(Long linkedDefinitionId,
            Long linkedDynItemId, Long linkTypeId, int page, int pageSize) {
        // Target-side twin of the source lookup: same parameter names, but a query that matches
        // the link's target instead.
        return executeNamedQueryWithLimits(DynamicItemLink.FIND_ALL_LINKS_RELATED_TO_TARGET_WITH_LINK_TYPE, withLinkType(
                linkedDefinitionId, linkedDynItemId, linkTypeId), page, pageSize);
    }

    @Override
    public int countAllByTargetDefinitionAndDynamicItemAndLinkType(Long linkedDefinitionId, Long linkedDynItemId,
            Long linkTypeId) {
        return count(DynamicItemLink.COUNT_ALL_LINKS_RELATED_TO_TARGET_WITH_LINK_TYPE, withLinkType(linkedDefinitionId,
                linkedDynItemId, linkTypeId));
    }

    @Override
    public long countResultsQueriedByExample(DynamicItemLink itemLinkExample) {
        // Delegates to the data access service, which counts rows matching the example entity's
        // set fields.
        return getDataAccessService().countResultsQueriedByExample(itemLinkExample);
    }

    @Override
    public List<DynamicItemLink> findAllRelatedToLinkControl(LinkControlDefinitionVersion linkControl,
            long otherDefinitionId, long otherDynamicItemId, int firstRow, int numResults) {
        // Example: holders with ids 7, null and 9 give [7, 9]; a control whose holders all lack an
        // id gives an empty list.
        List<Long> linkTypeIds = linkTypeIds(linkControl);
        // Returning early means the query never receives an empty linkTypeIds collection and no
        // database call is made.
        if (linkTypeIds.isEmpty()) {
            return Collections.emptyList();
        }
        return executeNamedQueryWithLimits("DynamicItemLink.findAllRelatedWithLinkTypes", withLinkTypes(linkTypeIds,
                otherDefinitionId, otherDynamicItemId), firstRow, numResults);
    }

    @Override
    public long countAllRelatedToLinkControl(LinkControlDefinitionVersion linkControl, long otherDefinitionId,
            long otherDynamicItemId) {
        List<Long> linkTypeIds = linkTypeIds(linkControl);
        if (linkTypeIds.isEmpty()) {
            return 0L;
        }
        // The int from count() is widened to the long this method returns; an empty id list gives
        // 0 without a query.
        return count("DynamicItemLink.countAllRelatedWithLinkTypes", withLinkTypes(linkTypeIds, otherDefinitionId,
                otherDynamicItemId));
    }

    /**
     * Collects the link type ids of the control's holders in holder order, throwing
     * NullPointerException if the control is null.
     */
    private static List<Long> linkTypeIds(LinkControlDefinitionVersion linkControl) {
        Validate.notNull(linkControl);
        List<Long> ids = new ArrayList<Long>();
        for (LinkTypeHolderDefinitionVersion holder : linkControl.getLinkTypeHolderDefinitionVersions()) {
            // Holders without a link type id are skipped rather than adding null to the id list.
            if (holder.getLinkTypeDefinitionVersionId() != null) {
                ids.add(holder.getLinkTypeDefinitionVersionId());
            }
        }
        return ids;
    }

    /**
     * Reads the single result as a Number so the count's numeric type does not matter, and maps a
     * null result to 0.
     */
    private int count(String queryName, List<QueryParameter> parameters) {
        Number count = executeSingleResultNamedQuery(queryName, parameters);
        return count == null ? 0 : count.intValue();
    }

    /**
     * Builds the fixed-size parameter list shared by the connected find and count queries.
     */
    private static List<QueryParameter> connected(DefinitionSubtype definitionSubtype, long definitionId,
            long dynamicItemId) {
        return Arrays.asList(new QueryParameter("definitionSubtype", definitionSubtype), new QueryParameter(
                DEFINITION_ID, definitionId), new QueryParameter(DYNAMIC_ITEM_ID, dynamicItemId));
    }

    /**
     * Arguments stay boxed, so a null id is bound as-is instead of failing on unboxing.
     */
    private static List<QueryParameter> withLinkType(Long definitionId, Long dynamicItemId, Long linkTypeId) {
        return Arrays.asList(new QueryParameter(DEFINITION_ID, definitionId), new QueryParameter(DYNAMIC_ITEM_ID,
                dynamicItemId), new QueryParameter(LINK_TYPE_ID, linkTypeId));
    }

    /**
     * Binds the whole id list under one parameter name for the with-link-types queries.
     */
    private static List<QueryParameter> withLinkTypes(List<Long> linkTypeIds, long definitionId, long dynamicItemId) {
        return Arrays.asList(new QueryParameter("linkTypeIds", linkTypeIds), new QueryParameter(DEFINITION_ID,
                definitionId), new QueryParameter(DYNAMIC_ITEM_ID, dynamicItemId));
    }
}
