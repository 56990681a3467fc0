/*
 * Direction of an edge between two nodes, with helpers to reverse it and to decode a stored
 * ordinal.
 */
package com.lorlarix.footprints.core.domain.business;

public enum Directionality {
	NODE1_TO_NODE2,
	NODE2_TO_NODE1,
	UNDIRECTED;
	/**
	 * Swaps the two directed values and leaves UNDIRECTED as it is.
	 */
	public static Directionality getOppositeDirection(Directionality dir) {
		Directionality result = null;
		switch (dir) {
		case NODE1_TO_NODE2:
			result = NODE2_TO_NODE1;
			break;
		case NODE2_TO_NODE1:
			result = NODE1_TO_NODE2;
			break;	
		case UNDIRECTED:
			result = UNDIRECTED;
			break;						
		}
		return result;
	}

    /**
     * Null, or an ordinal of 3 or more, yields null; e.g. 1 gives NODE2_TO_NODE1.
     */
    public static Directionality getByOrdinal(Long ordinal) {
        Directionality[] directionalities = Directionality.values();
        if (ordinal != null && ordinal.intValue() < directionalities.length) {
            return directionalities[ordinal.intValue()];
        }
        return null;
    }

    
}
