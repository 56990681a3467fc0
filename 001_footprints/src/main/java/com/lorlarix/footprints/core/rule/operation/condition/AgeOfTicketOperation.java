/*
 * Declares an empty interface with no methods or constants.
 */
package com.lorlarix.footprints.core.rule.operation.condition;

public interface AgeOfTicketOperation {

}
