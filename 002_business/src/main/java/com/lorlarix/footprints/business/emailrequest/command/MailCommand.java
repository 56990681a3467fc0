/*
 * Contract for a named e-mail command: it receives CommandParameters, then is run against an Email
 * or executed.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.lorlarix.footprints.business.emailrequest.Email;

/**
 * A command sent by e-mail.
 */
public interface MailCommand<T> {

    String getName();

    void setCommandParameters(CommandParameters commandParameters);

    void runCommand(Email mail);

    void execute();
}
