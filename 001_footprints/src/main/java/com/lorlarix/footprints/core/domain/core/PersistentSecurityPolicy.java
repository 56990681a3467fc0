/*
 * Stores a security policy as a persisted record: a non-empty policy id, its non-empty content
 * text, a creation timestamp and the set of target matches that point back to it. The public
 * constructor takes the creation time from the system time service it fetches out of the Spring
 * context, so that context must be running before a policy is built. Equality and hashing rest on
 * the database id, policy id, content and creation date only.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class PersistentSecurityPolicy implements
        DomainObject {
    private static final long serialVersionUID = 123499868909943L;

    public static final String GET_BY_POLICY_ID = "PersistentSecurityPolicy.getPolicyByPolicyId";

    private Long _id;
    @Override
    public Long getId() {
        return _id;
    }
    private void setId(Long id) {
        this._id = id;
    }

    private String _policyId;
    public String getPolicyId() {
        return _policyId;
    }
    public void setPolicyId(String policyId) {
        _policyId = policyId;
    }

    private String _content;
    public String getContent() {
        return _content;
    }
    public void setContent(String content) {
        _content = content;
    }

    /**
     * Starts as an empty HashSet. The getter hands out this live set, so adding a match through it
     * changes the policy, while setTargetMatches replaces the whole reference.
     */
    private Set<PersistentTargetMatch> _targetMatches = new HashSet<PersistentTargetMatch>();
    public Set<PersistentTargetMatch> getTargetMatches() {
        return _targetMatches;
    }
    public void setTargetMatches(Set<PersistentTargetMatch> targetMatches) {
        this._targetMatches = targetMatches;
    }

    private Date _createDate;
    public Date getCreateDate() {
        return _createDate;
    }
    @SuppressWarnings("unused")
    protected void setCreateDate(Date date) {
        _createDate = date;
    }

    public PersistentSecurityPolicy(String policyId,
                                    String content) {
        Validate.notEmpty(policyId);
        Validate.notEmpty(content);

        _policyId = policyId;
        _content = content;
        // Converts the service's current UTC date-time into a java.util.Date at construction; the
        // protected setCreateDate can overwrite it later.
        _createDate = CoreSpringContext.getBean(SystemTimeService.class).getCurrentUtcDateTime().toDate();
    }

    @SuppressWarnings("unused")
    private PersistentSecurityPolicy() {
    }

    /**
     * Leaves out the target matches, so matches never affect equality or the hash, and hashing a
     * policy never walks into its matches.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(_id)
            .append(_policyId)
            .append(_content)
            .append(_createDate)
            .toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj
                || obj instanceof PersistentSecurityPolicy
                && equals((PersistentSecurityPolicy) obj);
    }

    private boolean equals(final PersistentSecurityPolicy object) {
        return new EqualsBuilder()
            .append(_id, object._id)
            .append(_policyId, object._policyId)
            .append(_content, object._content)
            .append(_createDate, object._createDate)
            .isEquals();
    }
}
