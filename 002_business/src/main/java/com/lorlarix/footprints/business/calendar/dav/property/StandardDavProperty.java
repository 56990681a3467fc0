/*
 * Serves as the base for the DAV properties in this package: it stores a name, a value, an
 * optional language and a protected flag, and writes the value's toString as element text;
 * subclasses that need child elements override toXml.
 */
package com.lorlarix.footprints.business.calendar.dav.property;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.xml.DomUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A DAV property with a value, an optional language and a protected flag.
 */
public class StandardDavProperty implements DavPropertyExtension {

    private final DavPropertyName _name;
    /**
     * The value is kept exactly as given; it may be a string, an array or a set, depending on the
     * subclass.
     */
    private final Object _value;
    private final String _language;
    private final boolean _isProtected;

    public StandardDavProperty(DavPropertyName name, Object value, boolean isProtected) {
        // Passes a null language, so no language is reported.
        this(name, value, null, isProtected);
    }

    public StandardDavProperty(DavPropertyName name, Object value, String language, boolean isProtected) {
        _name = name;
        _value = value;
        _language = language;
        _isProtected = isProtected;
    }

    @Override
    public DavPropertyName getName() {
        return _name;
    }

    @Override
    public boolean isInvisibleInAllprop() {
        // Always false, so every property of this kind is included in allprop responses.
        return false;
    }

    /**
     * The property element with the value as text.
     */
    @Override
    public Element toXml(Document document) {
        Element element = _name.toXml(document);
        // A null value produces an empty element instead of the text "null".
        if (_value != null) {
            DomUtil.setText(element, getValueText());
        }
        return element;
    }

    @Override
    public Object getValue() {
        return _value;
    }

    @Override
    public String getValueText() {
        // Text comes from toString, so a non-string value must override toXml to serialize
        // properly.
        return _value == null ? null : _value.toString();
    }

    @Override
    public String getLanguage() {
        return _language;
    }

    /**
     * Not part of the DAV property interface; this flag is only read through this method.
     */
    public boolean isProtected() {
        return _isProtected;
    }
}
