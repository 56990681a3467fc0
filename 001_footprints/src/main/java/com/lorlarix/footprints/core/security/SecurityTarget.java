package com.lorlarix.footprints.core.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Value object representing a target for assigning security to resources.
 * 
 * A target groups subject, resource and action target matches, keyed by
 * their match type.
 */
public class SecurityTarget implements Serializable {
    private static final long serialVersionUID = 3239732365150747352L;

    /**
     * One list per match type. Each list keeps insertion order, and that order feeds getKey,
     * equals and hashCode.
     */
    private Map<TargetMatchType, List<SecurityTargetMatch>> _targetMatchesByType;

    /**
     * Create a new instance of {@link SecurityTarget}. A later match with the
     * same type and attribute id replaces an earlier one.
     * 
     * @param targetMatches
     *            list of {@link SecurityTargetMatch} objects used to create the
     *            target
     */
    public SecurityTarget(List<SecurityTargetMatch> targetMatches) {
        // A null list fails in the loop, and a null entry fails Validate.notNull. For matches with
        // the same type and attribute id, the later one wins.
        _targetMatchesByType = new HashMap<TargetMatchType, List<SecurityTargetMatch>>();
        for (SecurityTargetMatch targetMatch : targetMatches) {
            addTargetMatch(targetMatch);
        }
    }

    /**
     * Helper method used to create a new {@link ResourceTargetMatch} object
     * 
     * @param resourceTargetMatchValue
     *            the value of the resource id
     * @return new instance of {@link ResourceTargetMatch}
     */
    public static ResourceTargetMatch buildResourceTargetMatch(String resourceTargetMatchValue) {
        // getRequiredResourceValue reads this same URN back, so the two must stay identical.
        return new ResourceTargetMatch("urn:oasis:names:tc:xacml:1.0:resource:resource-id", resourceTargetMatchValue);
    }

    /**
     * Will go through each property and create a {@link ResourceTargetMatch}
     * object based on the value and position of the property
     * 
     * @param policyResourcePropertyIdPrefix
     *            prefix that will be placed before the index of the property
     * @param propertiesValues
     *            Optional properties and values of the resource
     * @return the new list of {@link ResourceTargetMatch} objects that have
     *         been created
     */
    public static List<ResourceTargetMatch> buildResourceTargetMatches(String policyResourcePropertyIdPrefix,
            Object... propertiesValues) {
        // Ids are the prefix plus the position. For example, prefix "p" with ("a", null, 5) gives
        // p0="a", p1="" and p2="5", because a null value still keeps its index and is stored as an
        // empty string. A null or empty array gives an empty list.
        List<ResourceTargetMatch> targetMatches = new ArrayList<ResourceTargetMatch>();
        if ((propertiesValues != null) && (propertiesValues.length > 0)) {
            for (int i = 0; i < propertiesValues.length; i++) {
                String val = null;
                if (propertiesValues[i] != null) {
                    val = propertiesValues[i].toString();
                }
                targetMatches.add(new ResourceTargetMatch(policyResourcePropertyIdPrefix + i, val));
            }
        }
        return targetMatches;
    }

    private void addTargetMatch(SecurityTargetMatch targetMatch) {
        Validate.notNull(targetMatch);
        List<SecurityTargetMatch> targetmatches = _targetMatchesByType.get(targetMatch.getMatchType());
        if (targetmatches == null) {
            targetmatches = new ArrayList<SecurityTargetMatch>();
            targetmatches.add(targetMatch);
            _targetMatchesByType.put(targetMatch.getMatchType(), targetmatches);
        } else {
            // A replaced match is removed and the new one is appended at the end, so replacing a
            // match changes its position in the key.
            SecurityTargetMatch currentTargetMatch = getTargetMatch(targetMatch.getMatchType(), targetMatch.getAttributeId());
            if (currentTargetMatch == null) {
                targetmatches.add(targetMatch);
            } else {
                targetmatches.remove(currentTargetMatch);
                targetmatches.add(targetMatch);
            }
        }
    }

    /**
     * @return the list of all {@link SubjectTargetMatch} objects in this target
     *         or an empty list if no {@link SubjectTargetMatch} objects have
     *         been added.
     */
    public List<SecurityTargetMatch> getSubjects() {
        // The stored list is returned, not a copy, so changes made through it change this target
        // and its key. With no matches, an immutable empty list is returned.
        List<SecurityTargetMatch> matches = _targetMatchesByType.get(TargetMatchType.SUBJECT);
        if (matches == null) {
            return Collections.emptyList();
        }
        return matches;
    }

    /**
     * @return the list of all {@link ResourceTargetMatch} objects in this
     *         target or an empty list if no {@link ResourceTargetMatch} objects
     *         have been added.
     */
    public List<SecurityTargetMatch> getResources() {
        List<SecurityTargetMatch> matches = _targetMatchesByType.get(TargetMatchType.RESOURCE);
        if (matches == null) {
            return Collections.emptyList();
        }
        return matches;
    }

    /**
     * @return the list of all {@link ActionTargetMatch} objects in this target
     *         or an empty list if no {@link ActionTargetMatch} objects have
     *         been added.
     */
    public List<SecurityTargetMatch> getActions() {
        List<SecurityTargetMatch> matches = _targetMatchesByType.get(TargetMatchType.ACTION);
        if (matches == null) {
            return Collections.emptyList();
        }
        return matches;
    }

    /**
     * Attempts to locate the {@link SecurityTargetMatch} specified by the
     * attribute id in the specified type category
     * 
     * @param matchType
     *            the type to look for the match in
     * @param attributeId
     *            the id/urn of the data to return
     * @return the match if found, null otherwise
     */
    public SecurityTargetMatch getTargetMatch(TargetMatchType matchType, String attributeId) {
        List<SecurityTargetMatch> matches = _targetMatchesByType.get(matchType);
        if (matches != null) {
            for (SecurityTargetMatch targetMatch : matches) {
                // Stored attribute ids are never null, so a null attributeId just finds nothing.
                if (targetMatch.getAttributeId().equals(attributeId)) {
                    return targetMatch;
                }
            }
        }
        return null;
    }

    /**
     * Attempts to locate the {@link SecurityTargetMatch} specified by the
     * attribute id in the specified type category and will return the value or
     * null if not found
     * 
     * @param matchType
     *            the type to look for the match in
     * @param attributeId
     *            the id/urn of the data to return the match value of
     * @return the value of the match if found, null otherwise
     */
    public String getTargetMatchValue(TargetMatchType matchType, String attributeId) {
        List<SecurityTargetMatch> matches = _targetMatchesByType.get(matchType);
        if (matches != null) {
            for (SecurityTargetMatch targetMatch : matches) {
                if (targetMatch.getAttributeId().equals(attributeId)) {
                    return targetMatch.getValue();
                }
            }
        }
        return null;
    }

    /**
     * @return returns either the value of the required resource or null if no
     *         resource exists
     */
    public String getRequiredResourceValue() {
        // Returns an empty string, not null, when the resource-id match was built with a null
        // value.
        return getTargetMatchValue(TargetMatchType.RESOURCE, "urn:oasis:names:tc:xacml:1.0:resource:resource-id");
    }

    /**
     * @return the unique string identifying this target
     */
    protected String getKey() {
        // Values are joined in subject, resource, action order with no separator. For example,
        // subject "u1", resource "r7" and action "read" give "u1r7read". Attribute ids are not
        // part of the key.
        List<String> allTargetMatchValues = getAllTargetMatchValues();
        StringBuilder sb = new StringBuilder();
        for (String targetMatchValue : allTargetMatchValues) {
            sb.append(targetMatchValue);
        }
        return sb.toString();
    }

    protected List<String> getAllTargetMatchValues() {
        // getTargetMatchValues always returns a new ArrayList, so addAll is allowed even when a
        // getter returned the immutable empty list.
        List<String> values = getTargetMatchValues(getSubjects());
        values.addAll(getTargetMatchValues(getResources()));
        values.addAll(getTargetMatchValues(getActions()));
        return values;
    }

    private List<String> getTargetMatchValues(List<SecurityTargetMatch> targetMatches) {
        List<String> values = new ArrayList<String>();
        for (SecurityTargetMatch targetMatch : targetMatches) {
            values.add(targetMatch.getValue());
        }
        return values;
    }
    
    protected List<SecurityTargetMatch> getAllTargetMatches() {
        List<SecurityTargetMatch> targetMatches = new ArrayList<SecurityTargetMatch>();
        // The getters never return null, so only the isEmpty checks matter here.
        if ((getSubjects() != null) && !getSubjects().isEmpty()) {
            targetMatches.addAll(getSubjects());
        }
        if ((getResources() != null) && !getResources().isEmpty()) {
            targetMatches.addAll(getResources());
        }
        if ((getActions() != null) && !getActions().isEmpty()) {
            targetMatches.addAll(getActions());
        }
        return targetMatches;
    }

    @Override
    public int hashCode() {
        // Built from the match values of each type, which keeps it consistent with equals. The
        // same matches added in a different order give a different hash.
        return new HashCodeBuilder().append(getTargetMatchValues(getSubjects()))
                .append(getTargetMatchValues(getResources())).append(getTargetMatchValues(getActions()))
                .toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj == this) || (obj instanceof SecurityTarget && equals((SecurityTarget) obj));
    }

    private boolean equals(SecurityTarget object) {
        return new EqualsBuilder()
                .append(getTargetMatchValues(getSubjects()), object.getTargetMatchValues(object.getSubjects()))
                .append(getTargetMatchValues(getResources()), object.getTargetMatchValues(object.getResources()))
                .append(getTargetMatchValues(getActions()), object.getTargetMatchValues(object.getActions()))
                .isEquals();
    }

    @Override
    public String toString() {
        ToStringBuilder sb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
        sb.append("key", getKey());
        for (SecurityTargetMatch targetMatch : getAllTargetMatches()) {
            sb.append(targetMatch);
        }
        return sb.toString();
    }
}
