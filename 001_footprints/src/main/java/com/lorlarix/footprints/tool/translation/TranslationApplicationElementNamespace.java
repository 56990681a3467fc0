/*
 * Named group of application elements, kept in insertion order, with lookup by element name.
 * Equality, hash and ordering all rest on the namespace name alone.
 */
package com.lorlarix.footprints.tool.translation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class TranslationApplicationElementNamespace implements Comparable<TranslationApplicationElementNamespace> {

    protected String getName() {
        return _name;
    }

    /**
     * The name drives hashCode, so renaming a namespace that is held in a hash-based collection
     * leaves it stored under its old hash.
     */
    protected void setName(String name) {
        this._name = name;
    }
    private String _name;
    
    private List<TranslationApplicationElement> _applicationElements = new ArrayList<>();

    protected TranslationApplicationElementNamespace(String name) {
        Validate.notEmpty(name);
        
        this._name = name;
    }
    
    /**
     * There is no duplicate check, so two elements with the same name can both be added.
     */
    protected void addApplicationElement(TranslationApplicationElement applicationElement) {
        _applicationElements.add(applicationElement);
    }
    
    /**
     * Returns the live list; changes made through it affect this namespace.
     */
    protected List<TranslationApplicationElement> getApplicationElements() {
        return _applicationElements;
    }
    
    /**
     * Linear search that returns the earliest added element with that name, or null when none
     * matches.
     */
    protected TranslationApplicationElement getApplicationElement(String name) {
        for (TranslationApplicationElement element : _applicationElements) {
            if (element.getName().equals(name)) {
                return element;
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(this._name);
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return (this == obj) ||
            ((obj instanceof TranslationApplicationElementNamespace) && this.equals((TranslationApplicationElementNamespace)obj));
    }
    
    private boolean equals(TranslationApplicationElementNamespace object) {
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this._name, object._name);
        return eb.isEquals();
    }

    /**
     * Orders by name only, which agrees with equals since both use just the name.
     */
    @Override
    public int compareTo(TranslationApplicationElementNamespace o) {
        return this.getName().compareTo(o.getName());
    }
}
