/*
 * A single no-argument operation that an implementor carries out.
 */
package com.lorlarix.footprints.core.domain;

public interface Action {

    void execute();
}
