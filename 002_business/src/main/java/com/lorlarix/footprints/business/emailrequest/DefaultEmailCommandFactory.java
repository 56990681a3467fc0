package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.business.emailrequest.command.CommandParameters;
import com.lorlarix.footprints.business.emailrequest.command.MailCommand;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultEmailCommandFactory implements EmailCommandFactory {

	private static final Log LOG = LogFactory.getLog();

	@Autowired
	private Collection<MailCommand> _commands;

	@Autowired
	private IncomingEmailLoggingHelper _loggingHelper;

	private Map<String, String> _commandsByName = new HashMap<String, String>();
	

	// ============= Methods ======================================================

	public void setCommandsByName(Map<String, String> commandsByName) {
		_commandsByName = commandsByName;
	}

	/**
	 * Returns the command class instance for the given command name.
	 * 
	 * @param commandName
	 *            Name of command.
	 * @param commandParameters
	 *            Object that contains the command parameters.
	 * 
	 * @return Command class instance.
	 */
	@SuppressWarnings("unchecked")
	public MailCommand<Object> getCommandInstance(String commandName, CommandParameters commandParameters) {

		_loggingHelper.debug("Getting command instance for commandName={0}", commandName);

		MailCommand<Object> mailCommand = null;
		
		try {

			// Lookup keys are compared upper-cased, but init() stores each command's getName()
			// unchanged, so a command whose name is not already upper case can never be found. A
			// null commandName throws here and falls through to the default command.
			String className = _commandsByName.get(commandName.toUpperCase());

			_loggingHelper.debug("Got className={0} for commandName={1}", className, commandName);

			// An unknown name yields a null className. Class.forName then throws, and the catch
			// below switches to the default command.
			mailCommand = getCommandBean(className);
			mailCommand.setCommandParameters(commandParameters);

		}
		catch (Throwable ex) {

			_loggingHelper.debug(ex, "Unable to get command instance for the CommandName. " +
					"Trying to get default command class instance");


			// The command name is not a supported one; fall back to the default create/update ticket command.
			try {

				String defaultClass =
						"com.lorlarix.footprints.business.emailrequest.command.CreateUpdateTicketCommand";

				mailCommand = getCommandBean(defaultClass);

			}
			catch (Throwable ex1) {
				LOG.error(ex1, "Unable to get default command instance.");
			}

		}

		// Null only when both the named command and the default command could not be obtained.
		return mailCommand;

	}

	/**
	 * Gets the command Spring Bean from main context.
	 * 
	 * @param className
	 *            Command class name.
	 * @return Command Spring Bean.
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings("unchecked")
	protected MailCommand<Object> getCommandBean(String className) throws ClassNotFoundException {
		// The bean is looked up by type, so the context must hold exactly one bean of that class.
		return (MailCommand) BusinessSpringContext.getApplicationContext().getBean(Class.forName(className));
	}

	/**
	 * Checks if a command is a valid command.
	 * 
	 * @param command
	 *            Command to check.
	 * 
	 * @return True if it is a valid command.
	 */
	public boolean isValidCommand(String command) {
		// Unlike getCommandInstance, a null command is not caught here.
		return _commandsByName.containsKey(command.toUpperCase());
	}

	// ============= Framework use only ============================================

	@PostConstruct
	public void init() {
		for (MailCommand command : _commands) {
			// Later commands with the same name overwrite earlier ones, in the order the injected
			// collection gives them.
			_commandsByName.put(command.getName(), command.getClass().getName());
		}
	}

}
