/*
 * Manages portal consoles. Each console is either a shared source or a user-specific copy that
 * points back to its source through sourceId and to its owner through userId. Add and update check
 * the name and ownership before delegating to the console DAO. Ownership checks compare a
 * console's userId with the session's user or component id whenever a valid session exists. User
 * copies are built by copy, which deep-clones the console by serialization and gives the console
 * and every widget in its tree a new GUID with cleared ids. Restoring hands system consoles to
 * their builder and replaces a user copy with a fresh copy of its source.
 */
package com.lorlarix.footprints.business.portal;

import com.lorlarix.footprints.core.dataaccess.dao.ConsoleDao;
import com.lorlarix.footprints.core.dataaccess.dao.ConsoleLdao;
import com.lorlarix.footprints.core.dataaccess.dao.WidgetDao;
import com.lorlarix.footprints.core.domain.business.portal.Console;
import com.lorlarix.footprints.core.domain.business.portal.ConsoleLwo;
import com.lorlarix.footprints.core.domain.business.portal.Widget;
import com.lorlarix.footprints.core.domain.business.portal.WidgetType;
import com.lorlarix.footprints.core.security.SecurityServiceErrorCode;
import com.lorlarix.footprints.core.security.SecurityServiceException;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.util.List;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Represents the operations that should be available when using managing Portal
 * Consoles.
 */
@Component
public class ConsoleManager {

    @Autowired
    private ConsoleDao _consoleDao;

    @Autowired
    private ConsoleLdao _consoleLdao;

    @Autowired
    private WidgetDao _widgetDao;

    /**
     * Supplies the ConsoleBuilder registered for a system console's systemName; it is used only
     * when restoring system consoles.
     */
    @Autowired
    private DefaultPortalBuilder _defaultPortalBuilder;

    public Console add(Console console) {
        validateName(console);
        validateConsoleBelongsToCurrentUser(console);
        // A caller-supplied GUID is kept; one is generated only when none is present.
        if (console.getGuid() == null) {
            console.setGuid(UuidUtils.generateUuid());
        }
        return _consoleDao.add(console);
    }

    public Console update(Console console) {
        validateName(console);
        validateConsoleBelongsToCurrentUser(console);
        // Both the submitted console and the stored one are checked. Changing userId on the
        // submitted object is therefore not enough to overwrite a console owned by someone else.
        if (console.getId() != null) {
            Console storedConsole = _consoleDao.findById(console.getId());
            if (storedConsole != null) {
                validateConsoleBelongsToCurrentUser(storedConsole);
            }
        }
        return _consoleDao.update(console);
    }

    public void delete(long consoleId) {
        Console console = _consoleDao.findById(consoleId);
        validateConsoleBelongsToCurrentUser(console);
        // The ownership check runs first, so an access error takes precedence over the
        // system-console error.
        if (console.isSystem()) {
            throw new PortalServiceException(PortalServiceErrorCode.REMOVING_SYSTEM_CONSOLE);
        }
        // User copies of this source are removed before the source itself.
        List<ConsoleLwo> userConsoles = _consoleLdao.findUserSpecificBySource(consoleId);
        for (ConsoleLwo userConsole : userConsoles) {
            _consoleLdao.remove(userConsole);
        }
        _consoleDao.remove(console);
    }

    public Console copy(long consoleId) {
        Console console = _consoleDao.findById(consoleId);
        Validate.notNull(console);
        // Java serialization deep-copies the whole widget tree, leaving the stored entity
        // unchanged. The returned console is not persisted here; callers must add it.
        Console clonedConsole = SerializationUtils.clone(console);
        clonedConsole.setId(null);
        clonedConsole.setGuid(UuidUtils.generateUuid());
        clonedConsole.setSystemName(null); // this name is no longer system managed
        // clearing all the IDs for widgets
        clearIdentifiers(clonedConsole.getWidget());
        return clonedConsole;
    }

    private void validateName(Console console) {
        // verify that console does not already exist
        if (StringUtils.isEmpty(console.getName())) {
            throw new PortalServiceException(PortalServiceErrorCode.CONSOLE_NAME_IS_BLANK);
        }
        // Names are unique only among source consoles; user copies may share names. Example:
        // updating source id 5 named "Ops" finds itself by name and passes. Another source with id
        // 7 named "Ops" would throw CONSOLE_NAME_ALREADY_EXISTS.
        if (!console.isUserSpecific()) {
            // only for source consoles
            ConsoleLwo consoleFoundByName = _consoleLdao.findByName(console.getName());
            if (consoleFoundByName != null &&
                    !consoleFoundByName.isUserSpecific() && !consoleFoundByName.getId().equals(console.getId())) {
                throw new PortalServiceException(PortalServiceErrorCode.CONSOLE_NAME_ALREADY_EXISTS, console.getName());
            }
        }
    }

    /**
     * Recurses through the children, so every widget in the tree gets a null id and a new GUID.
     */
    private void clearIdentifiers(Widget widget) {
        widget.setId(null);
        widget.setGuid(UuidUtils.generateUuid());
        for (Widget child : widget.getChildren()) {
            clearIdentifiers(child);
        }
    }

    public Console restoreConsole(long consoleId) {
        Console console = _consoleDao.findById(consoleId);
        if (console.isSystem()) {
            console = restoreSystemConsole(console);
        } else {
            console = restoreUserConsole(console);
        }
        return console;
    }

    /**
     * The builder resets the given console in place and the same instance is returned; this method
     * makes no DAO call.
     */
    public Console restoreSystemConsole(Console console) {
        Validate.notNull(console);
        Validate.isTrue(console.isSystem());
        ConsoleBuilder consoleBuilder = _defaultPortalBuilder.getConsoleBuilder(console.getSystemName());
        consoleBuilder.restore(console);
        return console;
    }

    public Console restoreUserConsole(Console console) {
        Validate.notNull(console);
        Validate.isTrue(console.isUserSpecific());
        validateConsoleBelongsToCurrentUser(console);
        // The replacement is built from the source before the old copy is removed. The returned
        // copy has no id and is not persisted by this method.
        Console userConsole = createUserConsoleFromSource(console.getSourceId());
        // remove user specific because it is no longer needed
        _consoleDao.remove(console);
        return userConsole;
    }

    // creates user specific by default
    public Console getOrCreateUserConsole(long consoleId) {
        // For a source console this returns the current user's existing copy, or else a new
        // unsaved copy. For a user-specific console it checks ownership and returns the console
        // unchanged.
        Console console = _consoleDao.findById(consoleId);
        Console result;
        if (!console.isUserSpecific()) {
            Console userConsole = getUserConsoleBySource(consoleId);
            if (userConsole != null) {
                result = userConsole;
            } else {
                result = createUserConsoleFromSource(console.getId());
            }
        } else {
            validateConsoleBelongsToCurrentUser(console);
            result = console;
        }
        return result;
    }

    private Console createUserConsoleFromSource(Long sourceConsoleId) {
        Console result = copy(sourceConsoleId);
        // When running in a component context, the component id becomes the owner.
        Long currentUserId = SystemSessionContext.getUserIdOrComponentId();
        result.setUserId(currentUserId);
        result.setSourceId(sourceConsoleId);
        return result;
    }

    /**
     * With no valid session no check is made. Consoles with a null userId, such as sources, pass
     * for any user.
     */
    private void validateConsoleBelongsToCurrentUser(Console console) {
        if (SystemSessionContext.hasValidSession()) {
            Long currentUserId = SystemSessionContext.getUserIdOrComponentId();
            if (console.getUserId() != null && console.getUserId().longValue() != currentUserId.longValue()) {
                throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
            }
        }
    }

    public Console getConsoleForCurrentUser(long consoleId) {
        // Prefers the current user's copy of the given source and falls back to the console stored
        // under that id.
        Console console = getUserConsoleBySource(consoleId);
        if (console == null) {
            console = _consoleDao.findById(consoleId);
        }
        return console;
    }

    private Console getUserConsoleBySource(long sourceConsoleId) {
        Console result = null;
        Long currentUserId = SystemSessionContext.getUserIdOrComponentId();
        // Without a user or component id no lookup is made and null is returned, so callers fall
        // back to the source.
        if (currentUserId != null) {
            result = _consoleDao.findBySourceAndUserId(sourceConsoleId, currentUserId);
        }
        return result;
    }

    public Console findById(long consoleId) {
        return _consoleDao.findById(consoleId);
    }

    public List<ConsoleLwo> findAllSource(int offset, int limit) {
        return _consoleLdao.findAllSource(offset, limit);
    }

    public int countAllSource() {
        return _consoleLdao.countAllSource();
    }
    
    /**
     * Returns the count of Widget entities that match the specified widgetType, configName and configValue
     *
     * @param widgetType  the WidgetType to match
     * @param configName  the name of the Configuration parameter to look in
     * @param configValue the value of the configuration param to match
     *
     * @return the count of Widget entities that match the specified widgetType, configName and configValue
     */
    public long getCountOfWidgets(WidgetType widgetType, String configName, String configValue) {
        return _widgetDao.getCountOfWidgets(widgetType, configName, configValue);
    }

}
