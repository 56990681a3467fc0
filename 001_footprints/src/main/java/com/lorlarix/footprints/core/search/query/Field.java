/*
 * Behaves as AdvancedQueryCondition, differing only in its XML root element name.
 */
package com.lorlarix.footprints.core.search.query;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "advancedQueryConditionField")
public class Field extends AdvancedQueryCondition {

	private static final long serialVersionUID = 6101533710153925467L;
}
