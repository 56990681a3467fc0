/*
 * Declares the portal operations: adding, copying, updating, deleting and finding portals and
 * consoles, marking a default portal, handling logos, and resolving which portal and consoles to
 * show. Portal reads return PortalInfo or PortalLinfo wrappers, while console reads return Console
 * or ConsoleLwo. Logo calls use a string id: saveTempPortalLogo returns an UploadPortalLogoInfo,
 * and both getLogo and addPortal take a uuid string.
 */
package com.lorlarix.footprints.business.portal;

import com.lorlarix.footprints.core.domain.business.portal.Console;
import com.lorlarix.footprints.core.domain.business.portal.ConsoleLwo;
import com.lorlarix.footprints.core.domain.business.portal.Portal;
import com.lorlarix.footprints.core.domain.business.portal.PortalType;
import com.lorlarix.footprints.core.domain.business.portal.WidgetType;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Manages portals, their consoles and logos.
 */
public interface PortalService {

    PortalInfo addPortal(Portal portal, boolean isDefault, String logoUuid);

    PortalInfo updatePortal(Portal portal, boolean isDefault);

    void deletePortal(long portalId);

    boolean isAnonymouslyBrowsable(long portalId);

    PortalInfo findPortalById(long portalId);

    /**
     * findAll and findAllSourceConsoles page by offset and limit, and countAllPortals and
     * countAllSourceConsoles give the matching totals.
     */
    List<PortalLinfo> findAll(int offset, int limit);

    List<PortalLinfo> findAllAvailableByRoleId(long roleId);

    Console updateConsole(Console console);

    Console addConsole(Console console);

    Console findConsoleById(long consoleId);

    void deleteConsole(long consoleId);

    List<ConsoleLwo> findAllSourceConsoles(int offset, int limit);

    int countAllSourceConsoles();

    int countAllPortals();

    /**
     * The returned PortalFullInfo lists its consoles as ConsoleInfo entries, and a user console
     * can also name the source console it came from.
     */
    PortalFullInfo resolvePortal(PortalType portalType, Map<String, Object> params, Map<String, Object> widgetParams);

    PortalFullInfo getSurveyPortal(Long surveyId);

    void setPortalAsDefault(long portalId);

    boolean isPortalDefault(long portalId);

    PortalLogoStreamHolder getLogo(String uuid);

    UploadPortalLogoInfo saveTempPortalLogo(InputStream inputStream, String fileBaseName, String fileExtension);

    boolean doesSystemPortalExist();

    Portal addSystemPortal();

    PortalInfo copyPortal(long portalId);

    Console copyConsole(long consoleId);

    Console restoreConsole(long consoleId);

    Console getOrCreateUserConsole(long consoleId);

    boolean hasAssociationsWithConsole(long consoleId);

    long getCountOfWidgets(WidgetType widgetType, String configName, String configValue);

    void updateSystemLogoInAllPortals();
}
