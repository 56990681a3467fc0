/*
 * Maps each join kind to the SQL keyword text that getJoinType returns; constant name and text can
 * differ, for example NATURAL_JOIN gives NATURAL INNER JOIN.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

public enum JoinType {

    JOIN("JOIN"), 
    LEFT_JOIN("LEFT JOIN"), 
    RIGHT_JOIN("RIGHT JOIN"),
    OUTER_JOIN("OUTER JOIN"),
    CROSS_JOIN("CROSS JOIN"),
    LEFT_OUTER_JOIN("LEFT OUTER JOIN"),
    RIGHT_OUTER_JOIN("RIGHT OUTER JOIN"),
    FULL_OUTER_JOIN("FULL OUTER JOIN"),
    NATURAL_JOIN("NATURAL INNER JOIN"),
    NATURAL_LEFT_OUTER_JOIN("NATURAL LEFT OUTER JOIN"),
    NATURAL_RIGHT_OUTER_JOIN("NATURAL RIGHT OUTER JOIN");
    
    private String _joinType;
    
    JoinType(String join) {
        _joinType = join;
    }

    public String getJoinType() {
        return _joinType;
    }
}
