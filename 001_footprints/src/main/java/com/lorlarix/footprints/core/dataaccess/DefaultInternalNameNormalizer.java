/*
 * Gives item, field and rule definition versions internal names that can serve as table and column
 * names, and leaves a name alone when it already fits. The item pass first reserves the final
 * names of all items, then names the other items against that set, and then runs the
 * field-and-rule pass on the same version. The field-and-rule pass keeps one name set per item,
 * shared by that item's fields and rules and filled with their final names before any name is
 * made. Names therefore need not differ between items. A version that is neither an item nor a
 * container yields no items, so nothing is renamed.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

/**
 * Gives items, fields and rules internal names that are table and column names: a name already made of letters,
 * digits and underscores, starting with a letter (a finalized one), stays; any other is made from the external name
 * (lower case, other characters as underscores, a prefix when it does not start with a letter) and numbered where it
 * would repeat a name of its item.
 */
@Component
public class DefaultInternalNameNormalizer implements InternalNameNormalizer {

    /**
     * Matched against the whole name and case-sensitively, but names are put into the used sets in
     * lower case.
     */
    private static final Pattern FINAL_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

    /**
     * Made names are cut to this length, and numbered names cut their base to 46 characters. A
     * suffix such as "_999" still fits within 50, but only while the counter has at most three
     * digits.
     */
    private static final int MAX_LENGTH = 50;

    @Override
    public void changeInternalNameForItemAndFieldsAndRules(DefinitionVersion version) {
        Validate.notNull(version);
        List<ItemDefinitionVersion> items = items(version);
        // Final item names are reserved before any item is named, so a made name never repeats
        // one, whatever the list order. Lower-casing makes "Order" and "order" count as the same
        // name.
        Set<String> itemNames = new HashSet<String>();
        for (ItemDefinitionVersion item : items) {
            if (isFinal(item.getInternalName())) {
                itemNames.add(item.getInternalName().toLowerCase());
            }
        }
        for (ItemDefinitionVersion item : items) {
            normalize(item, "item_", itemNames);
        }
        // Fields and rules are named after the items, on the same version.
        changeInternalNameForFieldsAndRules(version);
    }

    @Override
    public void changeInternalNameForFieldsAndRules(DefinitionVersion version) {
        Validate.notNull(version);
        for (ItemDefinitionVersion item : items(version)) {
            // A fresh set for each item: a field or rule name only has to differ from the other
            // members of its own item.
            Set<String> names = new HashSet<String>();
            Collection<FieldDefinitionVersion> fields = item.findFieldDefinitionVersions();
            Collection<RuleDefinitionVersion> rules = item.findRuleDefinitionVersions();
            // Final names of both fields and rules are reserved first, so a made field name cannot
            // take a name that a rule already holds, and the other way round.
            for (DefinitionVersion member : concat(fields, rules)) {
                if (isFinal(member.getInternalName())) {
                    names.add(member.getInternalName().toLowerCase());
                }
            }
            // Fields are named before rules. When a field and a rule would get the same name, the
            // field keeps the plain name and the rule is numbered, e.g. "status" and "status_1".
            for (FieldDefinitionVersion field : fields) {
                normalize(field, "f_", names);
            }
            for (RuleDefinitionVersion rule : rules) {
                normalize(rule, "r_", names);
            }
        }
    }

    private static List<ItemDefinitionVersion> items(DefinitionVersion version) {
        List<ItemDefinitionVersion> items = new ArrayList<ItemDefinitionVersion>();
        // Any other kind of version leaves the list empty, and the callers then change nothing.
        if (version instanceof ItemDefinitionVersion) {
            items.add((ItemDefinitionVersion) version);
        }
        else if (version instanceof ContainerDefinitionVersion) {
            items.addAll(version.findToDefinitionVersions(ItemDefinitionVersion.class));
        }
        return items;
    }

    private static List<DefinitionVersion> concat(Collection<? extends DefinitionVersion> one,
            Collection<? extends DefinitionVersion> other) {
        List<DefinitionVersion> all = new ArrayList<DefinitionVersion>(one);
        all.addAll(other);
        return all;
    }

    private static boolean isFinal(String name) {
        return name != null && FINAL_NAME.matcher(name).matches();
    }

    private static void normalize(DefinitionVersion version, String prefix, Set<String> usedNames) {
        if (isFinal(version.getInternalName())) {
            return;
        }
        // The external name is used unless it is blank; the current internal name is the fallback.
        // When both are null, the base becomes empty.
        String source = StringUtils.defaultIfBlank(version.getExternalName(), version.getInternalName());
        // Lower case first, then every character other than a-z, 0-9 and "_" becomes "_". For
        // example, "Due Date!" becomes "due_date_".
        String base = StringUtils.defaultString(source).toLowerCase().replaceAll("[^a-z0-9_]", "_");
        // "2nd Step" as a field becomes "2nd_step" and then "f_2nd_step". An empty base becomes
        // just the prefix, e.g. "r_".
        if (base.isEmpty() || !Character.isLetter(base.charAt(0))) {
            base = prefix + base;
        }
        // The cut comes after prefixing, so the prefix always survives.
        base = StringUtils.left(base, MAX_LENGTH);
        String name = base;
        // Counts up from 1 until the name is free. If "status" and "status_1" are taken, the name
        // becomes "status_2".
        for (int i = 1; usedNames.contains(name); i++) {
            name = StringUtils.left(base, MAX_LENGTH - 4) + "_" + i;
        }
        // Reserved at once, so later members of the same pass avoid this name.
        usedNames.add(name);
        version.setInternalName(name);
    }
}
