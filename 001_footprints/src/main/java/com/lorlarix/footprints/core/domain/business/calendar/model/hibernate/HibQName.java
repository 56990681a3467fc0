package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.QName;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/*
 * Represents a namespace-qualified name, beginning
 * with a namespace and ending with an element name.
 * HibQNames are represented in QName strings as: 
 *   {namespace}localpart
 */
public class HibQName implements QName, Serializable {

    private static final long serialVersionUID = -2806747119908210829L;

    /**
     * Caps applied only by the two-argument constructor through StringUtils.abbreviate, which
     * keeps the first (max - 3) characters and appends "...". For example, a 30-character local
     * name is stored as 22 characters plus "...", 25 in all. A null value stays null.
     */
    private static final int MAX_NAMESPACE_LENGTH = 220;
    private static final int MAX_LOCAL_NAME_LENGTH = 25;

    public static final String DEFAULT_NAMESPACE = "org.osaf.cosmo.default";

    private String _namespace;
    private String _localName;

    /**
     * Default constructor
     */
    public HibQName() {
    }

    /**
     * Constructor.
     * 
     * @param namespace
     *            The namespace
     * @param localName
     *            The local name
     */
    public HibQName(String namespace, String localName) {
        // The setters below store values as given, with no cap. Only this constructor, and copy()
        // through it, shortens them.
        _namespace = StringUtils.abbreviate(namespace, MAX_NAMESPACE_LENGTH);
        _localName = StringUtils.abbreviate(localName, MAX_LOCAL_NAME_LENGTH);
    }

    /**
     * Constructor.
     * 
     * @param clazz
     *            The Class to generate a namespace for
     * @param localName
     *            The local name
     */
    public HibQName(Class clazz, String localName) {
        this(clazz.getName(), localName);
    }

    /**
     * Constructor.
     * 
     * @param localName
     *            The local name
     */
    public HibQName(String localName) {
        this(DEFAULT_NAMESPACE, localName);
    }

    public String getLocalName() {
        return _localName;
    }

    public void setLocalName(String localName) {
        _localName = localName;
    }

    public String getNamespace() {
        return _namespace;
    }

    public void setNamespace(String namespace) {
        _namespace = namespace;
    }

    /**
     * A value set through a setter is shortened in the copy if it is over the cap.
     */
    public QName copy() {
        return new HibQName(_namespace, _localName);
    }

    /**
     * Both parts may be null; they are hashed and compared consistently with equals.
     */
    public int hashCode() {
        return new HashCodeBuilder(13, 27).append(_namespace)
                .append(_localName).toHashCode();
    }

    public boolean equals(Object o) {
        // Any other QName implementation is never equal, even with the same parts.
        if (!(o instanceof HibQName))
            return false;
        HibQName it = (HibQName) o;
        return new EqualsBuilder().append(_namespace, it._namespace)
                .append(_localName, it._localName).isEquals();
    }

    /**
     * Return the QName as a string in the form:
     * <code>{namespace}localName</code>
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // A null part is rendered as the text "null".
        buf.append("{").append(_namespace).append("}").append(_localName);
        return buf.toString();
    }
}
