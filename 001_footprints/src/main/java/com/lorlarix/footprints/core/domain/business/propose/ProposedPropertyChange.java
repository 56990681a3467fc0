package com.lorlarix.footprints.core.domain.business.propose;

import java.io.Serializable;

/**
 * One proposed change of an item property, listed in a {@link ProposedChangesDifference}.
 */
public class ProposedPropertyChange implements Serializable {

    private static final long serialVersionUID = 6921355327361735905L;
}
