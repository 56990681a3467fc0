/*
 * Declares a class with no fields or methods; instances carry no state.
 */
package com.lorlarix.footprints.business.calendar.query;

public class IsNotDefinedFilter {
}
