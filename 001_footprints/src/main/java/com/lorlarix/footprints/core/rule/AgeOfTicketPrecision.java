package com.lorlarix.footprints.core.rule;

public enum AgeOfTicketPrecision
{
    DAYS,
    HOURS,
    MINUTES;

    /**
     * For HOURS this gives "com.lorlarix.footprints.core.rule.AgeOfTicketPrecision.HOURS",
     * since toString is not overridden.
     */
    public String getFullyQualifiedName()
    {
        return getDeclaringClass().getName() + "." + this.toString(); //NON-NLS
    }
}
