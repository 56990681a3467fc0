package com.lorlarix.footprints.infrastructure.utility.common;

/**
 * The <code>LogFactory</code>class is factory for {@link com.lorlarix.footprints.infrastructure.utility.common.Log} instances.
 * <p> 
 * Code example:{@code
 * private static final Log LOG = LogFactory.getLog(); // the name of the caller class is used as log name.
 * }
 */
public final class LogFactory extends SecurityManager
{
    /** The STACK_INDEX contains position to take first element after this class. */
    private static final int STACK_INDEX = 2;

    /** Prevent instantiating of LogFactory which should be util class. */
    protected LogFactory()
    {
        // nothing to do
    }

    /**
     * Returns Log specific to class name of caller of this method.
     * This method is usual to get log for each class caller.
     * <p>
     * Code example:{@code
     * private static final Log LOG = LogFactory.getLog();
     * }
     * Class of caller is defined as item with index two in the class context.
     * 
     * @return the Log with category of caller of method.
     */
    public static Log getLog()
    {
        // getClassContext lists the classes on the stack. Index 0 is getClassByIndex, 1 is this
        // method and 2 is the caller. Calling this through a helper method would name the helper's
        // class instead.
        Class<?> callingClass = (new LogFactory()).getClassByIndex();
        return new Log(callingClass.getName());
    }

    /**
     * Return Log with the given name.
     * 
     * @param categoryName
     *            the name of log category.
     * 
     * @return the Log with category.
     */
    protected static Log getLog(String categoryName)
    {
            // Each call builds a new Log; nothing is cached.
            return new Log(categoryName);
    }

    /**
     * Returns a <code>Log</code> instance specific to class name of caller of this method with parameter string before.
     * 
     * @param packageNamePrefix
     *            the prefix put before the class name of the caller.
     * @return the Log with category of caller of method with prefix.
     */
    public static Log getLogWithPrefix(String packageNamePrefix)
    {
        Class<?> callingClass = (new LogFactory()).getClassByIndex();
        // Joined with a dot, e.g. prefix "audit" and caller "com.x.Foo" give "audit.com.x.Foo". A
        // null prefix becomes the text "null".
        String prefixedClassName = packageNamePrefix + "." + callingClass.getName();
        return new Log(prefixedClassName);
    }

    /**
     * Returns a<code>Log</code> instance specific to parameter category when logger instance is created as shared among classes or external so explicit name.
     * <p>
     * Code example:{@code
     * private static final Log LOG = LogFactory.getLogByCategory("Payroll");
     * }
     * 
     * @param categoryName
     *            the name of log category e.g. <code>Payroll</code>.
     * @return the Log with category set to parameter.
     */
    public static Log getLogByCategory(String categoryName) {
        return new Log(categoryName);
    }

    /**
     * Sets a separator of <code>LogEntry</code> field attributes to be unified on all output rows.
     * 
     * @param logEntrySeparator
     *            the attribute separator in <code>LogEntry</code>. A blank value sets the default separator.
     */
    public static void setLogEntrySeparator(String logEntrySeparator) {
        LogEntry.setSeparator(logEntrySeparator);
    }

    /**
     * Returns Class at specific index.
     * 
     * @return the type stored at index position in the stack.
     */
    private Class<?> getClassByIndex()
    {
        int index = STACK_INDEX;

        // This class extends SecurityManager only to reach the protected getClassContext.
        Class<?>[] classContext = getClassContext(); 
        // On a stack shallower than expected, the outermost class is used instead.
        if (index >= classContext.length)
        {
            // if index is too big, the last available class is taken.
            index = (classContext.length - 1);
        }

        return classContext[index];
    }
}
