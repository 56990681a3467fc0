/*
 * Represents a license item as an ordered path of (LicenseItemType, subtype) pairs, such as
 * Container-Design/Incident/Item-Design/Task, where a subtype may be the ANY or EVERY wildcard.
 * getLicenseItemHierarchy parses that slash form, toString writes the same form back, and equals
 * compares those strings. howClose scores how well two paths match. It gives 0 for incompatible
 * paths and otherwise a number that rises with the closeness at each position, with earlier
 * positions weighing most.
 */
package com.lorlarix.footprints.core.licensing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 *
 * <p> Operations and properties of hierarchy of a license item.</p>
 *
 */
public class LicenseItemHierarchy implements Serializable {
    private static final long serialVersionUID = 2324111233183090195L;

    /**
     * Wildcard subtype written "*". It gives the two lowest closeness values in howClose.
     */
    public static final String ANY = "*";
    /**
     * Wildcard subtype written "_". howClose also treats a position past the end of the shorter
     * hierarchy as EVERY.
     */
    public static final String EVERY = "_";

    /**
     * Base of the score in howClose: every closeness value is below 6, so each position keeps its
     * own base-6 digit.
     */
    private static final int MAX_HIERARCHY_DEPTH = 6;

    /**
     * Closeness values per position run from 1 to 5, with higher meaning a more exact match. Two
     * different concrete subtypes have no value and make howClose return 0.
     */
    private static final int ANY_AND_ANY_CLOSENESS = 1;
    private static final int ANY_OR_ANY_CLOSENESS = 2;
    private static final int EVERY_AND_EVERY_CLOSENESS = 3;
    private static final int EVERY_OR_EVERY_CLOSENESS = 4;
    private static final int SAME_SUBTYPE_CLOSENESS = 5;

    private final List<LicenseKeyValuePair<LicenseItemType, String>> _hierarchy = new ArrayList<>();

    /**
     * Returns the internal list itself, so changes made through it alter this hierarchy.
     */
    public List<LicenseKeyValuePair<LicenseItemType, String>> getHierarchy() {
        return _hierarchy;
    }

    public void addHierarchyPair(LicenseKeyValuePair<LicenseItemType, String> hierarchyPair) {
        _hierarchy.add(hierarchyPair);
    }

    public void addHierarchyPair(LicenseItemType licenseItemType, String subtype) {
        LicenseKeyValuePair<LicenseItemType, String> nextPair = new LicenseKeyValuePair<>(licenseItemType, subtype);
        _hierarchy.add(nextPair);
    }

    public int getSize() {
        return _hierarchy.size();
    }

    public LicenseItemType getTypeAtPosition(int position) {
        return _hierarchy.get(position).getKey();
    }

    public String getSubtypeAtPosition(int position) {
        return _hierarchy.get(position).getValue();
    }

    public long howClose(LicenseItemHierarchy another) {
        int result = 0;

        int maxSize = this.getSize();
        if (another.getSize() > this.getSize()) { // set size variable to maximum size
            maxSize = another.getSize();
        }

        for (int i = 0; i < maxSize; i++) {
			/*
			 * Compares only the same type of LicenseItemHierarchy. Like: we can compare CONTAINER_DESIGN and
			 * CONTAINER_DESIGN, but not CONTAINER_DESIGN and ITEM_DESIGN.
			 */
            if (i < this.getSize() && i < another.getSize() && this.getTypeAtPosition(i) != another.getTypeAtPosition(i)) {
                return 0;
            }

            result *= MAX_HIERARCHY_DEPTH; // Move element to the next 'order of magnitude'.

            // Default values, will be overriden in next 'if'
            String subtype = EVERY;
            String anotherSubtype = EVERY;

            if (i < this.getSize()) {
                subtype = this.getSubtypeAtPosition(i);
            }

            if (i < another.getSize()) {
                anotherSubtype = another.getSubtypeAtPosition(i);
            }

            boolean currentIsAny = subtype.equals(ANY);
            boolean anotherIsAny = anotherSubtype.equals(ANY);
            boolean currentIsEvery = subtype.equals(EVERY);
            boolean anotherIsEvery = anotherSubtype.equals(EVERY);

            if (currentIsAny && anotherIsAny) {
                //both is ANY
                result += ANY_AND_ANY_CLOSENESS;
            } else if (currentIsAny || anotherIsAny) {
                //one is ANY
                result += ANY_OR_ANY_CLOSENESS;
            } else if (currentIsEvery && anotherIsEvery) {
                //both is EVERY
                result += EVERY_AND_EVERY_CLOSENESS;
            } else if (currentIsEvery || anotherIsEvery) {
                //one is EVERY
                result += EVERY_OR_EVERY_CLOSENESS;
            } else { // Different subtypes don't match, return 0.
                // Concrete subtypes match regardless of letter case, so "incident" and "Incident"
                // add 5, although equals compares them case-sensitively.
                if (!subtype.equalsIgnoreCase(anotherSubtype)) {
                    return 0;
                } else {
                    //same subtypes
                    result += SAME_SUBTYPE_CLOSENESS;
                }
            }
        }

        return result;
    }

    /**
     * Builds a new list of the subtypes in hierarchy order, so changing it does not affect this
     * hierarchy.
     */
    public List<String> getSubtypes() {
        List<String> subtypes = new ArrayList<String>();

        for (LicenseKeyValuePair<LicenseItemType, String> pair : _hierarchy) {
            subtypes.add(pair.getValue());
        }

        return subtypes;
    }

    /**
     * Type of the first pair; an empty hierarchy makes List.get throw IndexOutOfBoundsException.
     */
    public LicenseItemType getType() {
        return getTypeAtPosition(0);
    }

    /**
     * Constructs hierarchy object from string. The string must be in the next
     * format: "item_type/item_subtype(/item_type/item_subtype)*" (item_type - name of a type defined in
     * <tt>LicenseItemType</tt>, item_subtype - text describing a subtype, <tt>ANY</tt> or <tt>EVERY</tt>).
     * Example: System/&#42; makes a hierarchy of the System type with any subtype.
     *
     * @param hierarchyString the hierarchy string
     * @return the parsed hierarchy
     */
    public static LicenseItemHierarchy getLicenseItemHierarchy(String hierarchyString) {
        // Validate.notEmpty rejects null and the empty string before any splitting.
        Validate.notEmpty(hierarchyString, "Couldn't create hierarchy from empty string");

        // String.split drops trailing empty strings, so "System/" yields one element and fails
        // with INVALID_HIERARCHY_NO_SUBTYPE. "System/ " yields a whitespace subtype and fails with
        // INVALID_HIERARCHY_SUBTYPE_IS_BLANK.
        String[] hierarchyElements = hierarchyString.split("/");
        LicenseItemHierarchy licenseItemHierarchy = new LicenseItemHierarchy();

        for (int i = 0; i < hierarchyElements.length; i += 2) { // develops string of pairs: type/subtype and hold it in list
            String itemType = hierarchyElements[i];
            if (i < hierarchyElements.length) {
                int subtypeIndex = i + 1;
                if (subtypeIndex >= hierarchyElements.length) {
                    throw new LicensingServiceException(LicensingServiceErrorCode.INVALID_HIERARCHY_NO_SUBTYPE,
                            new Object[] { hierarchyString });
                }

                String itemSubtype = hierarchyElements[subtypeIndex];
                if (StringUtils.isBlank(itemSubtype)) {
                    throw new LicensingServiceException(LicensingServiceErrorCode.INVALID_HIERARCHY_SUBTYPE_IS_BLANK,
                            new Object[] { hierarchyString });
                }

                try {
                    // Types are matched against display names such as "Container-Design", not
                    // against constant names. An unknown type becomes INVALID_HIERARCHY_ITEM_TYPE,
                    // carrying the whole string and the bad type. Subtypes, including "*" and "_",
                    // are stored as written.
                    LicenseItemType licenseItemType = LicenseItemType.getByName(itemType);
                    licenseItemHierarchy.addHierarchyPair(licenseItemType, itemSubtype);

                } catch (IllegalArgumentException ex) {
                    throw new LicensingServiceException(LicensingServiceErrorCode.INVALID_HIERARCHY_ITEM_TYPE,
                                                        new Object[] { hierarchyString, Objects.toString(itemType) });
                }
            }
        }

        return licenseItemHierarchy;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final LicenseItemHierarchy hierarchy = (LicenseItemHierarchy) o;

        // Equality is decided on the slash form, so subtypes must match case-sensitively.
        if (!toString().equals(hierarchy.toString())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode(){
        if (_hierarchy != null) {
            return _hierarchy.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder hierarchyAsString = new StringBuilder();

        for (LicenseKeyValuePair pair : _hierarchy) {
            hierarchyAsString.append(pair.toString());
            if (_hierarchy.indexOf(pair) < _hierarchy.size() - 1) {
                hierarchyAsString.append("/");
            }
        }

        return hierarchyAsString.toString();
    }
}
