package com.lorlarix.footprints.business.importing;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.LinksInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImportLinkingHelper {

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    /**
     * Helper which builds a {@linkplain LinksInfo}.
     *
     * @param fromItemDefinitionId
     * @param toItemDefinitionId
     * @param toDynamicItemId
     * @param fromDynamicItemId
     * @param linkTypeName the name of the link to create
     * @return the links info
     */
    public LinksInfo buildLinkMap(Long fromItemDefinitionId, Long toItemDefinitionId, Long toDynamicItemId, Long fromDynamicItemId,
            LinkTypeNameEnum linkTypeName) {
        // The "to" ids come before the "from" ids in this signature, so callers must pass them in
        // that order. The link type name is resolved to its stored id here.
        long linkTypeId = _linkTypeHelper.getID(linkTypeName);
        DynamicItemLink link = new DynamicItemLink();
        link.setFromDynamicItemId(fromDynamicItemId);
        link.setFromItemDefinitionId(fromItemDefinitionId);
        link.setToDynamicItemId(toDynamicItemId);
        link.setToItemDefinitionId(toItemDefinitionId);
        link.setLinkTypeId(linkTypeId);
        // the item has been just created and is linked to another item
        link.setLinkedItemJustCreated(true);
        LinksInfo linksInfo = new LinksInfo();
        // The result holds exactly one created link and no other link changes.
        linksInfo.setCreatedLinks(Sets.newHashSet(link));
        return linksInfo;
    }
}
