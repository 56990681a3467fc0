/*
 * Keeps an in-memory cache of active link-type definition versions and answers lookups by enum
 * constant, display name, version name, version id or definition id. Two maps are filled together
 * by loadLinkTypes at startup and dropped together by clearCache: one maps each enum constant to
 * its version, the other to its definition id. Every cache-reading method treats a null id map as
 * "not loaded" and reloads before reading. Those methods synchronize on the instance, so a reload
 * never overlaps a lookup.
 */
package com.lorlarix.footprints.core.definition;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class LinkTypeHelper {

    @Autowired
    private DefinitionVersionDao _definitionVersionDao;

    /**
     * Also serves as the loaded flag: null means both maps must be rebuilt before use.
     */
    private Map<LinkTypeNameEnum, Long> _values;

    private Map<LinkTypeNameEnum, LinkTypeDefinitionVersion> _linkTypeCache;

    @PostConstruct
    @Transactional
    public synchronized void loadLinkTypes(){
        List<DefinitionVersion> linkTypes = _definitionVersionDao.findByTypeAndStatus(DefinitionType.LINK_TYPE,
                DefinitionVersionStatus.ACTIVE, -1, -1);

        // Fresh maps replace any old ones, so a reload keeps no entries from an earlier load.
        _linkTypeCache = Maps.newHashMap();

        _values = Maps.newHashMap();
        for (DefinitionVersion linkType : linkTypes) {
            // The key comes from matching the version's external name against enum display names,
            // and getValue gives null when nothing matches. If two versions resolve to the same
            // key, only the later one in the DAO's list stays in both maps.
            final LinkTypeNameEnum linkName = LinkTypeNameEnum.getValue(linkType.getExternalName());
            // The cast assumes each active LINK_TYPE version is a LinkTypeDefinitionVersion; any
            // other subtype throws ClassCastException here.
            _linkTypeCache.put(linkName, (LinkTypeDefinitionVersion) linkType);
            _values.put(linkName, linkType.getDefinition().getId());
        }
    }

    /**
     * Returns the definition id, not the version id, or -1 when the name has no cached entry.
     */
    public synchronized long getID(final LinkTypeNameEnum name) {
        if (_values == null) {
            loadLinkTypes();
        }

        final Long value = _values.get(name);
        if (value != null) {
            return value;
        }

        return -1;
    }

    /**
     * Not synchronized itself, since the enum lookup reads no cache and the delegate takes the
     * lock. A name with no enum match is passed on as null.
     */
    public LinkTypeDefinitionVersion getLinkTypeDefinitionVersionByLinkTypeName(final String linkTypeName) {
        final LinkTypeNameEnum linkName = LinkTypeNameEnum.getValue(linkTypeName);
        return getLinkTypeDefinitionVersionByLinkType(linkName);
    }

    public synchronized LinkTypeDefinitionVersion getLinkTypeDefinitionVersionByLinkType(final LinkTypeNameEnum link) {
        if(_values == null) {
            loadLinkTypes();
        }
        return _linkTypeCache.get(link);
    }

    public synchronized LinkTypeDefinitionVersion getLinkTypeDefinitionVersionByLinkTypeVersionName(final String linkTypeVersionName) {
        if(_values == null) {
            loadLinkTypes();
        }

        final Collection<LinkTypeDefinitionVersion> linkTypeVersions = getAllLinkTypes();

        //Several versions may share a name; the one with the lowest id wins.
        LinkTypeDefinitionVersion result = null;
        for(final LinkTypeDefinitionVersion linkDefinition : linkTypeVersions) {
            // Example: with versions of ids 7 and 4 both named "A", 7 is taken first, then 4
            // replaces it because 7 > 4; with no match the result stays null.
            if(linkTypeVersionName.equals(linkDefinition.getVersionName())
                    && (result == null || result.getId() > linkDefinition.getId())) {
               result = linkDefinition;
            }
        }

        return result;
    }

    /**
     * Unlike the name lookups, this throws NullPointerException through Validate.notNull for a
     * null id, and again when no cached version has that id.
     */
    public synchronized LinkTypeDefinitionVersion getLinkTypeVersionByVersionId(final Long versionId) {
        if(_values == null) {
            loadLinkTypes();
        }
        Validate.notNull(versionId, "versionId can't be NULL");

        LinkTypeDefinitionVersion result = null;

        for(final LinkTypeDefinitionVersion linkDefinition : getAllLinkTypes()) {
            if(versionId.equals(linkDefinition.getId())) {
                result = linkDefinition;
                break;
            }
        }

        Validate.notNull(result,"Can't find LinkTypeDefinitionVersion with id[" + versionId + "]");

        return result;
    }

    /**
     * Compares against each version's definition id, the value getID returns. definitionId must
     * not be null because equals is called on it, and a miss throws NullPointerException.
     */
    public synchronized LinkTypeDefinitionVersion getLinkTypeVersionByDefinitionId(final Long definitionId) {
        if(_values == null) {
            loadLinkTypes();
        }
        LinkTypeDefinitionVersion result = null;

        for(final LinkTypeDefinitionVersion linkDefinition : getAllLinkTypes()) {
            if(definitionId.equals(linkDefinition.getDefinition().getId())) {
                result = linkDefinition;
                break;
            }
        }
        Validate.notNull(result,"Can't find LinkTypeDefinitionVersion with Definition ID[" + definitionId + "]");
        return result;
    }

    public synchronized List<LinkTypeDefinitionVersion> getAllLinkTypes() {
        if(_values == null) {
            loadLinkTypes();
        }
        // Returns a new list, so callers can change it without touching the cache. Its order
        // follows the HashMap and is unspecified.
        return Lists.newArrayList(_linkTypeCache.values());
    }

    /**
     * Only drops the maps; the next lookup reloads them from the DAO.
     */
    public synchronized void clearCache() {
        _linkTypeCache = null;
        _values = null;
    }

}
