/*
 * Wraps a subclass's execute step with start and finish log entries keyed by command name and
 * message ID.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.lorlarix.footprints.business.emailrequest.Email;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class for Processing Mail Commands
 */
public abstract class BaseMailCommand<T> implements MailCommand<T> {

    private final String _name;
    /**
     * Field-injected, so runCommand needs the instance to be created by Spring.
     */
    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;

    @Override
    public String getName() {
        return this._name;
    }

    public BaseMailCommand(String name) {
        this._name = name;
    }

    @Override
    public void runCommand(Email mail) {
        _loggingHelper.generateLogEntryForCommandStartOrFinish(getName(), true, mail.getMessageID());
        // The finally block writes the finish entry even when execute throws.
        try {
            execute();
        } finally {
            _loggingHelper.generateLogEntryForCommandStartOrFinish(getName(), false, mail.getMessageID());
        }
    }
}
