/*
 * Represents a product release identified by a non-empty code string, with a database id and
 * value-based equality over id and code.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class ProductRelease implements DomainObject {
    private static final long serialVersionUID = 1112230290868909943L;

    private Long _id;
    @Override
    public Long getId() {
        return _id;
    }
    private void setId(Long id) {
        _id = id;
    }

    private String _code;
    public String getCode() {
        return _code;
    }
    @SuppressWarnings("unused")
    private void setCode(String releaseCode) {
        _code = releaseCode;
    }

    /**
     * Rejects a null or empty code. The id stays null until it is assigned, and no public setter
     * changes the code afterwards.
     */
    public ProductRelease(String releaseCode) {
        Validate.notEmpty(releaseCode, "releaseCode is empty");

        _code = releaseCode;
    }

    @SuppressWarnings("unused")
    private ProductRelease() {
    }

    @SuppressWarnings("boxing")
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(_id)
            .append(_code)
            .toHashCode();
    }

    /**
     * Two releases are equal when both id and code match, so two unsaved releases with code "R1"
     * and null ids are equal, while the same code with ids 1 and 2 is not.
     */
    @Override
    public boolean equals(final Object obj) {
        return this == obj
            || obj instanceof ProductRelease
            && equals((ProductRelease) obj);
    }

    private boolean equals(final ProductRelease object) {
        return new EqualsBuilder()
            .append(_id, object._id)
            .append(_code, object._code)
            .isEquals();
    }
}
