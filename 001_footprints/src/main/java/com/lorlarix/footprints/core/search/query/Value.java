package com.lorlarix.footprints.core.search.query;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Search condition class which is used to hold values which are declared in the
 * Advance query criteria.
 * 
 */
@XmlRootElement(name = "advancedQueryConditionValue")
public class Value extends AdvancedQueryCondition {

	/**
	 * Kept fixed for serialization compatibility; this subclass adds no state of its own.
	 */
	private static final long serialVersionUID = -8353986882585340673L;
}
