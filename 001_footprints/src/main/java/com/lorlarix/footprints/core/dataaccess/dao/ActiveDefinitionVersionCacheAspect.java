/*
 * Closes the calling thread's cache session for the length of any method in the package tree that
 * carries DisableActiveDefinitionCache, then reopens it only if one had been open. The before
 * advice ends the session and records whether it existed. The after advice runs on both normal
 * return and exception, and restarts the session. A per-thread depth counter confines both steps
 * to the outermost annotated call.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.core.annotation.Order;

@Aspect
@Order(2)
public class ActiveDefinitionVersionCacheAspect {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Set to true only when disableCache actually closed an open session, which tells enableCache
     * whether to reopen one.
     */
    private InheritableThreadLocal<Boolean> _prevCacheState = new InheritableThreadLocal<Boolean>();

    /**
     * Per thread, counts the nested annotated calls in progress, so only the outermost one closes
     * and reopens the session.
     */
    private final ThreadLocal<Integer> _nestingDepth = new ThreadLocal<Integer>();

    @Before(value = "execution (* com.lorlarix.footprints..*.*(..))" + "  && @annotation(cacheMode)" )
    public void disableCache(DisableActiveDefinitionCache cacheMode) {
        NopUtils.unused(cacheMode);

        Integer depth = _nestingDepth.get();
        if (depth != null) {
            _nestingDepth.set(depth + 1);
            return;
        }
        _nestingDepth.set(1);

        try {
            ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
            _prevCacheState.set(true);
        } catch (NullPointerException npe) {
            // The exception is taken to mean no session was open, so false records that
            // enableCache must not start one.
            _prevCacheState.set(false);
            LOG.debug("Active DefinitionVersion Cache already disabled for current thread.");
        }
    }

    @After(value = "execution (* com.lorlarix.footprints..*.*(..))" + "  && @annotation(cacheMode)" )
    public void enableCache(DisableActiveDefinitionCache cacheMode) {
        Integer depth = _nestingDepth.get();
        // Nested calls only step the counter down. For example, an inner call at depth 2 leaves
        // depth 1, and the outer call's advice then clears the counter and reopens the session.
        if (depth != null && depth > 1) {
            _nestingDepth.set(depth - 1);
            return;
        }
        _nestingDepth.remove();
        if (_prevCacheState.get()) {
            NopUtils.unused(cacheMode);

            ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
            _prevCacheState.remove();
        }
    }
}
