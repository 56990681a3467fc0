/*
 * Adds nothing to AdvancedQueryCondition but its own XML root element name,
 * advancedQueryConditionItem.
 */
package com.lorlarix.footprints.core.search.query;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "advancedQueryConditionItem")
public class Item extends AdvancedQueryCondition {

	private static final long serialVersionUID = -8353986882585340673L;

}
