/*
 * Abstract base for argument kinds that can appear both in conditions and in select lists; each
 * subclass supplies its own buildSql.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Set;

public abstract class Argument implements Matchable, Selectable {

    private static final Log LOG = LogFactory.getLog();

    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
        NopUtils.unused(tables);
        // The flag is static, so the error is logged only the first time any subclass reaches this
        // method. No table is ever added to the set.
        if (!_NonImplementationErrorShown) {
            LOG.error("This method is not implemented!");
            _NonImplementationErrorShown = true;
        }
    }

    private static boolean _NonImplementationErrorShown;
}
