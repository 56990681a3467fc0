/*
 * Holds one batch of DynamicItemLink changes as a single serializable value: links to delete, to
 * create and to update, plus a flag for auditing. isEmpty is true only when all three collections
 * are null or empty. hashCode and equals compare the three collections and ignore the audit flag,
 * so two batches that differ only in doAudit are equal. Created links sit in a List, so their
 * order counts for equality, while deleted and updated links are sets.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DynamicItemLink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LinksInfo implements Serializable {
    private static final long serialVersionUID = 7318190123138597275L;
    /**
     * Each collection starts empty, so a default-built instance is empty until a constructor or
     * setter replaces the collection.
     */
    private Set<DynamicItemLink> _deletedLinks = new HashSet<DynamicItemLink>();
    private List<DynamicItemLink> _createdLinks = new ArrayList<DynamicItemLink>();
    private Set<DynamicItemLink> _updatedLinks = new HashSet<DynamicItemLink>();
    /**
     * Auditing is on by default, and equals and hashCode leave this flag out.
     */
    private boolean _doAudit = true;

    public boolean getDoAudit() {
        return _doAudit;
    }

    public void setDoAudit(boolean doAudit) {
        this._doAudit = doAudit;
    }

    /**
     * Returns the live set, so a caller that changes it changes this object.
     */
    public Set<DynamicItemLink> getDeletedLinks() {
        return _deletedLinks;
    }

    public void setDeletedLinks(Set<DynamicItemLink> deletedLinks) {
        this._deletedLinks = deletedLinks;
    }

    public List<DynamicItemLink> getCreatedLinks() {
        return _createdLinks;
    }

    /**
     * Unlike the other setters, this one copies into a new ArrayList, so later changes to the
     * argument don't reach this object; a null argument throws NullPointerException.
     */
    public void setCreatedLinks(Collection<DynamicItemLink> createdLinks) {
        this._createdLinks = new ArrayList<DynamicItemLink>(createdLinks);
    }

    public Set<DynamicItemLink> getUpdatedLinks() {
        return _updatedLinks;
    }

    public void setUpdatedLinks(Set<DynamicItemLink> updatedLinks) {
        this._updatedLinks = updatedLinks;
    }

    public LinksInfo() {
    }

    /**
     * Keeps both arguments by reference; updated links stay at the default empty set.
     */
    public LinksInfo(Set<DynamicItemLink> deletedLinks, List<DynamicItemLink> createdLinks) {
        this._deletedLinks = deletedLinks;
        this._createdLinks = createdLinks;
    }

    public LinksInfo(Set<DynamicItemLink> deletedLinks, List<DynamicItemLink> createdLinks, Set<DynamicItemLink> updatedLinks) {
        this._deletedLinks = deletedLinks;
        this._createdLinks = createdLinks;
        this._updatedLinks = updatedLinks;
    }

    public boolean isEmpty() {
        // CollectionUtils.isEmpty treats null as empty, so collections nulled through setters
        // still count as empty.
        return CollectionUtils.isEmpty(getDeletedLinks()) && CollectionUtils.isEmpty(getCreatedLinks()) && CollectionUtils.isEmpty(getUpdatedLinks());
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(_deletedLinks).append(_createdLinks).append(_updatedLinks);
        return builder.toHashCode();
    }

    @Override
    public final boolean equals(Object other) {
        // Being final, equals can't be overridden, and the exact-class check means an instance of
        // a subclass never equals a plain LinksInfo.
        return other != null && (this == other || other.getClass().equals(getClass()) && isEquals((LinksInfo) other));
    }

    private boolean isEquals(LinksInfo other) {
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this._createdLinks, other._createdLinks).append(this._deletedLinks, other._deletedLinks).append(this._updatedLinks, other._updatedLinks);
        return builder.isEquals();
    }
}
