/*
 * Exposes portal and console operations as a transactional Spring service and delegates storage
 * and resolution to PortalManager and ConsoleManager. addPortal, updatePortal, deletePortal and
 * copyPortal, among others, require MANAGE_PORTALS through @ValidatePermission. Console add,
 * update and restore require MANAGE_CONSOLES only for shared source consoles, while find, delete
 * and copy always require it. Names and descriptions are normalized through TextValidationUtils
 * before adds and updates, using the translatable labels as field names. The default flag returned
 * for an added or updated portal is read back from the manager, not echoed from the argument.
 */
package com.lorlarix.footprints.business.portal;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.domain.TextValidationUtils;
import com.lorlarix.footprints.core.domain.business.portal.Console;
import com.lorlarix.footprints.core.domain.business.portal.ConsoleLwo;
import com.lorlarix.footprints.core.domain.business.portal.Portal;
import com.lorlarix.footprints.core.domain.business.portal.PortalType;
import com.lorlarix.footprints.core.domain.business.portal.WidgetType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implements the PortalService.
 */
@Service("portalService")
@Transactional
public class DefaultPortalService implements PortalService {

    /**
     * Passed to TextValidationUtils as the field label; the annotation registers the text for
     * translation in the TEXT_VALIDATION namespace.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Name", usageType = StringUsageType.LABEL)
    public static final String NAME_LABEL = "Name";

    @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Description", usageType = StringUsageType.LABEL)
    public static final String DESCRIPTION_LABEL = "Description";

    @Autowired
    private PortalManager _portalManager;

    @Autowired
    private ConsoleManager _consoleManager;

    @Override
    @ValidatePermission(system = SystemPermission.MANAGE_PORTALS)
    public PortalInfo addPortal(Portal portal, boolean isDefault, String logoUuid) {
        normalizeNameAndDescription(portal);
        Portal addedPortal = _portalManager.add(portal, isDefault, logoUuid);
        // The default flag is reread by id because the manager decides the final default state,
        // which may differ from the requested isDefault.
        boolean isAddedDefault = isPortalDefault(addedPortal.getId());
        PortalInfo result = new PortalInfo();
        result.setPortal(addedPortal);
        result.setDefault(isAddedDefault);
        return result;
    }

    @Override
    @ValidatePermission(system = SystemPermission.MANAGE_PORTALS)
    public PortalInfo updatePortal(Portal portal, boolean isDefault) {
        normalizeNameAndDescription(portal);
        Portal updatedPortal = _portalManager.update(portal, isDefault);
        // Same rereading as in addPortal, so the result reflects the stored default state.
        boolean isUpdatedDefault = isPortalDefault(updatedPortal.getId());
        PortalInfo result = new PortalInfo();
        result.setPortal(updatedPortal);
        result.setDefault(isUpdatedDefault);
        return result;
    }

    @Override
    @ValidatePermission(system = SystemPermission.MANAGE_PORTALS)
    public void deletePortal(long portalId) {
        _portalManager.delete(portalId);
    }

    @Override
    public boolean isAnonymouslyBrowsable(long portalId) {
        PortalInfo portalInfo = _portalManager.findInfoById(portalId);
        // Needs no permission; it reads the allowAnonymousAccess flag of the portal found by id.
        return portalInfo.getPortal().isAllowAnonymousAccess();
    }

    @Override
    @ValidatePermission(system = SystemPermission.MANAGE_PORTALS)
    public PortalInfo findPortalById(long portalId) {
        return _portalManager.findInfoById(portalId);
    }

    @Override
    public List<PortalLinfo> findAll(int offset, int limit) {
        return _portalManager.findAll(offset, limit);
    }

    @Override
    public List<PortalLinfo> findAllAvailableByRoleId(long roleId) {
        return _portalManager.findAllAvailableByRoleId(roleId);
    }

    @Override
    public Console updateConsole(Console console) {
        normalizeNameAndDescription(console);
        // Normalization runs before the permission check, and ConsoleManager then performs its
        // name and ownership checks.
        validateConsolePermissionsIfNeeded(console);
        return _consoleManager.update(console);
    }

    private void validateConsolePermissionsIfNeeded(Console console) {
        // User-specific consoles skip the system permission; ownership is enforced inside
        // ConsoleManager instead.
        if (!console.isUserSpecific()) {
            SecurityUtils.validateSystemPermission(SystemPermission.MANAGE_CONSOLES);
        }
    }

    @Override
    public Console addConsole(Console console) {
        normalizeNameAndDescription(console);
        validateConsolePermissionsIfNeeded(console);
        return _consoleManager.add(console);
    }

    @Override
    @ValidatePermission(system = SystemPermission.MANAGE_CONSOLES)
    public Console findConsoleById(long consoleId) {
        // Unlike add, update and restore, finding, deleting and copying consoles always require
        // MANAGE_CONSOLES, even for user copies.
        return _consoleManager.findById(consoleId);
    }

    @Override
    @ValidatePermission(system = SystemPermission.MANAGE_CONSOLES)
    public void deleteConsole(long consoleId) {
        _consoleManager.delete(consoleId);
    }

    @Override
    public List<ConsoleLwo> findAllSourceConsoles(int offset, int limit) {
        return _consoleManager.findAllSource(offset, limit);
    }

    @Override
    public int countAllSourceConsoles() {
        return _consoleManager.countAllSource();
    }

    @Override
    public int countAllPortals() {
        return _portalManager.countAll();
    }

    @Override
    public PortalFullInfo resolvePortal(PortalType portalType, Map<String, Object> params, Map<String, Object> widgetParams) {
        // Null arguments become PortalType.DEFAULT and new empty maps, so the manager never
        // receives null. For example, resolvePortal(null, null, null) resolves the default portal
        // with no parameters.
        PortalType castPortalType = portalType;
        Map<String, Object> castParams = params;
        Map<String, Object> castWidgetParams = widgetParams;
        if (portalType == null) {
            castPortalType = PortalType.DEFAULT;
        }
        if (params == null) {
            castParams = Maps.newHashMap();
        }
        if (widgetParams == null) {
            castWidgetParams = Maps.newHashMap();
        }
        return _portalManager.resolvePortal(castPortalType, castParams, castWidgetParams);
    }

    @Override
    public PortalFullInfo getSurveyPortal(Long surveyId) {
        return _portalManager.getSurveyPortal(surveyId, null);
    }

    @Override
    @ValidatePermission(system = SystemPermission.MANAGE_PORTALS)
    public void setPortalAsDefault(long portalId) {
        _portalManager.setPortalAsDefault(portalId);
    }

    @Override
    public boolean isPortalDefault(long portalId) {
        // Also used by addPortal and updatePortal to fill PortalInfo; it carries no permission
        // annotation.
        return _portalManager.isDefault(portalId);
    }

    @Override
    public PortalLogoStreamHolder getLogo(String uuid) {
        return _portalManager.getLogo(uuid);
    }

    @Override
    public UploadPortalLogoInfo saveTempPortalLogo(InputStream inputStream, String fileBaseName, String fileExtension) {
        return _portalManager.saveTempLogo(inputStream, fileBaseName, fileExtension);
    }

    @Override
    public boolean doesSystemPortalExist() {
        return _portalManager.doesSystemPortalExist();
    }

    @Override
    public Portal addSystemPortal() {
        return _portalManager.addSystemPortal();
    }

    @Override
    @ValidatePermission(system = SystemPermission.MANAGE_PORTALS)
    public PortalInfo copyPortal(long portalId) {
        return _portalManager.copy(portalId);
    }

    @Override
    @ValidatePermission(system = SystemPermission.MANAGE_CONSOLES)
    public Console copyConsole(long consoleId) {
        return _consoleManager.copy(consoleId);
    }

    @Override
    public Console restoreConsole(long consoleId) {
        // The console is loaded first only to decide the permission from its user-specific flag;
        // the manager then loads it again by id.
        Console console = _consoleManager.findById(consoleId);
        validateConsolePermissionsIfNeeded(console);
        return _consoleManager.restoreConsole(consoleId);
    }

    @Override
    public Console getOrCreateUserConsole(long consoleId) {
        // No permission is checked here; ConsoleManager checks ownership when the id names a
        // user-specific console.
        return _consoleManager.getOrCreateUserConsole(consoleId);
    }

    @Override
    public boolean hasAssociationsWithConsole(long consoleId) {
        return _portalManager.hasAssociationsWithConsole(consoleId);
    }
    
    @Override
    public long getCountOfWidgets(WidgetType widgetType, String configName, String configValue) {
        return _consoleManager.getCountOfWidgets(widgetType, configName, configValue);
    }

    private void normalizeNameAndDescription(Portal portal) {
        // The normalized values are written back onto the same object, so the manager persists
        // them.
        String name = TextValidationUtils.getValidString(portal.getName(), true, NAME_LABEL);
        String description = TextValidationUtils.getValidText(portal.getDescription(), DESCRIPTION_LABEL);
        portal.setName(name);
        portal.setDescription(description);
    }

    private void normalizeNameAndDescription(Console console) {
        // Same normalization as for portals, using the same labels.
        String name = TextValidationUtils.getValidString(console.getName(), true, NAME_LABEL);
        String description = TextValidationUtils.getValidText(console.getDescription(), DESCRIPTION_LABEL);
        console.setName(name);
        console.setDescription(description);
    }

    @Override
    @ValidatePermission(system = SystemPermission.MANAGE_PORTALS)
    public void updateSystemLogoInAllPortals() {
        _portalManager.updateSystemLogoInAllPortals();
    }

}
