package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.business.emailrequest.command.CommandParameters;
import com.lorlarix.footprints.business.emailrequest.command.MailCommand;

/**
 * Gives the mail command bean for a command name.
 */
public interface EmailCommandFactory {

    MailCommand<Object> getCommandInstance(String commandName, CommandParameters commandParameters);

    boolean isValidCommand(String command);
}
