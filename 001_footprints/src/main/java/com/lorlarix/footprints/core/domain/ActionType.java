/*
 * Enum of actions: NO_ACTION does nothing when executed, while RESTART and PAUSE throw
 * UnsupportedOperationException.
 */
package com.lorlarix.footprints.core.domain;

public enum ActionType implements Action {

    NO_ACTION() {
        @Override
        public void execute() {
            //nothing by default.
        }
    },

    RESTART() {
        @Override
        public void execute() {
            throw new UnsupportedOperationException();
        }
    },

    PAUSE() {
        @Override
        public void execute() {
            throw new UnsupportedOperationException();
        }
    };

}
