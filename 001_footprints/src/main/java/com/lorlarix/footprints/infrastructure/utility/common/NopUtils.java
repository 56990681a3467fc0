package com.lorlarix.footprints.infrastructure.utility.common;

/**
 * NopUtils is general class to contain functionality supporting NOP.
 */
public final class NopUtils
{
    /**
     * Hides utility class constructor.
     */
    protected NopUtils()
    {
        //nothing for nop
    }

    /**
     * The marker method to signal, that unused parameters are not forgotten.
     * <p>
     * This method is used when the signature of method is good but parameters are not used in implementation.
     *
     * @param unusedObjects
     *            the unused parameters or objects.
     */
    public static void unused(Object... unusedObjects)
    {
        // The check only reads the parameter; the method has no effect for any argument.
        if (unusedObjects == null)
        {
            return;
        }
    }

    /**
     * The unused method is equivalent to other variation of unused method for string arrays.
     *
     * @param unusedStringArray
     *            the unused string array.
     */
    public static void unused(String[] unusedStringArray)
    {
        // This overload takes a String[] as one argument, so it is not spread into the varargs
        // version.
        if (unusedStringArray == null)
        {
            return;
        }
    }
}
