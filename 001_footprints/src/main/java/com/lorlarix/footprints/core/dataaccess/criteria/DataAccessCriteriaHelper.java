package com.lorlarix.footprints.core.dataaccess.criteria;

import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.From;

import java.util.Collection;
import java.util.Iterator;

public final class DataAccessCriteriaHelper {

    private DataAccessCriteriaHelper() {
    }

    /**
     * Writes items into target with separator between them and skips null items. For plain items
     * [a, b] the output is a, a space, separator, a space, then b.
     */
    public static void appendList(SqlStringBuilder target, Collection<? extends SqlBuilderable> items, String separator, DatabaseVendorType vendor) {
        Iterator<? extends SqlBuilderable> i = items.iterator();
        // hasNext is read one item ahead to drive the loop; a separator goes before each later item.
        boolean hasNext = i.hasNext();
        int froms = 0;
        boolean written = false;
        while (hasNext) {
            SqlBuilderable curr = i.next();
            hasNext = i.hasNext();
            if (curr != null) {
                if (curr instanceof From) {
                    // joins follow the previous from without a separator
                    if (froms++ > 0 && ((From) curr).getJoinType() == null) {
                        // A plain From after the first gets the separator, e.g. a , b. The first
                        // From never does, since froms starts at 0.
                        target.build(separator);
                        target.buildln(" ");
                    }
                    curr.buildSql(target, vendor);
                    target.build(' ');
                } else {
                    if (written) {
                        target.buildln(separator);
                        target.build(" ");
                    } // if written
                    curr.buildSql(target, vendor);
                    target.build(' ');
                    written = true;
                }
            } // if curr
        } // while hasNext
    }
}
