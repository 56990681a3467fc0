package com.lorlarix.footprints.core.domain.business;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 *
 * cannedReportIdentifiers - cannedReportIdentifier > name(@XmLAttribute) , value
 *
 */
public class CannedReportConfiguration implements Serializable {

    private static final long serialVersionUID = -5030234653673250267L;

    private String _name;
    private String _value;

    /**
     * Return the canned report identifier.
     * @return the identifier of the canned report
     */
    @XmlAttribute
	public String getName() {
        return _name;
    }

    /**
     * Set the canned report identifier.
     * @param cannedReportName the name of the canned report
     */
	public void setName(final String cannedReportName) {
        this._name = cannedReportName;
    }

    /**
     * Retrieves the content of this element. This is sometimes called
     * value.
     *
     * @return a value of the canned report identifier.
     */
    @XmlValue
	public String getValue() {
        return _value;
    }

    /**
     * Set the content of this element. This is sometimes called value.
     *
     * @param cannedReportValue a value of the canned report identifier.
     */
	public void setValue(final String cannedReportValue) {
        this._value = cannedReportValue;
    }

}
