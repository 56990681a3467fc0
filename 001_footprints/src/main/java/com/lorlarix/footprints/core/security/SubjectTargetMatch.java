package com.lorlarix.footprints.core.security;

/**
 * Target match type of a particular entity (user, group, etc...)
 * 
 */
public class SubjectTargetMatch extends SecurityTargetMatch {
    private static final long serialVersionUID = 32364101244920202L;

    @Override
    public TargetMatchType getMatchType() {
        // Fixed to SUBJECT, so SecurityTarget groups these under getSubjects.
        return TargetMatchType.SUBJECT;
    }

    /**
     * The attribute id must be non-empty, and a null value becomes an empty string.
     */
    public SubjectTargetMatch(String attributeId, String value) {
        super(attributeId, value);
    }
}
