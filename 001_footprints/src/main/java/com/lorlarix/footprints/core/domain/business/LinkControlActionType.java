/*
 * Kinds of action on a link control; UPDATE is the only constant.
 */
package com.lorlarix.footprints.core.domain.business;

public enum LinkControlActionType {
    UPDATE
}
