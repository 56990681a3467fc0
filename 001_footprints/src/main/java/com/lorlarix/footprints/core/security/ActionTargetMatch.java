package com.lorlarix.footprints.core.security;

/**
 * Target match which is used for attributes specifying the action type in authorization requests and policy targets.
 *
 * @see SecurityTargetMatch
 */
public class ActionTargetMatch extends SecurityTargetMatch {

    private static final long serialVersionUID = 3236414920209200162L;

    /*
     * (non-Javadoc)
     * 
     * @see com.lorlarix.footprints.core.security.SecurityTargetMatch#getMatchType()
     */
    @Override
    public TargetMatchType getMatchType() {
        // Fixed to ACTION, so this match only applies to action attributes.
        return TargetMatchType.ACTION;
    }

    /**
     * @param attributeId The identifier of the attribute to match.
     * @param value The value which will be matched.
     */
    public ActionTargetMatch(String attributeId, String value) {
        // The attribute id and value are passed to SecurityTargetMatch unchanged.
        super(attributeId, value);
    }
}
