package com.lorlarix.footprints.core.security;

/**
 * Target match which is used for attributes specifying the resource type in authorization requests and policy targets.
 *
 * @see SecurityTargetMatch
 */
public class ResourceTargetMatch extends SecurityTargetMatch {

    private static final long serialVersionUID = 32364101244920202L;

    /*
     * (non-Javadoc)
     * 
     * @see com.lorlarix.footprints.core.security.SecurityTargetMatch#getMatchType()
     */
    @Override
    public TargetMatchType getMatchType() {
        // Fixed to RESOURCE, so this match only applies to resource attributes.
        return TargetMatchType.RESOURCE;
    }

    /**
     * @param attributeId The identifier of the attribute to match.
     * @param value The value which will be matched.
     */
    public ResourceTargetMatch(String attributeId, String value) {
        // The attribute id and value are passed to SecurityTargetMatch unchanged.
        super(attributeId, value);
    }
}
