/*
 * Splits a stored multiselect string into its selected values. Known option values are matched
 * first, so that options which themselves contain commas stay whole, and any text left over is
 * read as comma separated values.
 */
package com.lorlarix.footprints.core.rule;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class MultiselectValuesParser {

    private static final Comparator<String> BY_SIZE_DESCENDING = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return Ints.compare(o2.length(), o1.length());
        }
    };

    public Collection<String> parseValues(String multiselectValue, Collection<ValueDefinitionVersion> values) {
        Collection<String> toReturn = Sets.newHashSet();
        List<String> possibleFieldsNames = Lists.newArrayList();
        for (ValueDefinitionVersion value : values) {
            if (value != null && value.getValue() instanceof String && !StringUtils.isBlank((String) value.getValue())) {
                possibleFieldsNames.add((String) value.getValue());
            }
        }

        // Longest first, so that a long option is removed before a shorter one inside it can take
        // part of it. For "a,b,c" with options "a,b" and "c", "a,b" is deleted first, then "c",
        // which leaves ",".
        Collections.sort(possibleFieldsNames, BY_SIZE_DESCENDING);

        StringBuilder sb = new StringBuilder(multiselectValue);
        for (String name : possibleFieldsNames) {
            int firstCharIdx = sb.indexOf(name);
            if (firstCharIdx != -1) {
                toReturn.add(name);
                sb.delete(firstCharIdx, firstCharIdx + name.length());
            }
        }
        // Leftover chunks are added untrimmed, and the HashSet drops duplicates and order. In the
        // example above, "," splits into nothing, so the result is {"a,b", "c"}.
        for (String remainingChunk : sb.toString().split(",")) {
            if (!StringUtils.isBlank(remainingChunk)) {
                toReturn.add(remainingChunk);
            }
        }
        return toReturn;
    }
}
