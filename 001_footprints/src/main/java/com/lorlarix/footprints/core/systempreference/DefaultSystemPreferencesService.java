package com.lorlarix.footprints.core.systempreference;

import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.systemsession.SystemSessionConfigurationInfo;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * System preferences: the tenant's {@link SystemPreferencesConfigurationInfo} object (defaults of its settings when
 * none is stored), the session timeouts of the session configuration, and the change listeners.
 */
@Service
public class DefaultSystemPreferencesService implements SystemPreferencesService {

    private static final Log LOG = LogFactory.getLog();

    /** Separator of the list of prohibited file names in its text setting. */
    private static final String LIST_SEPARATOR = ",";

    private final List<Runnable> _listeners = new CopyOnWriteArrayList<>();

    @Autowired
    private SystemConfigurableObjectService _systemConfigurableObjectService;

    @Autowired
    @Lazy
    private SystemSessionService _systemSessionService;

    @Override
    @Transactional(readOnly = true)
    public SystemPreferences getAllPreferences() {
        final SystemPreferences preferences = getGeneralPreferences();
        final SystemSessionConfigurationInfo sessionConfiguration = _systemSessionService.getConfigurationInfo();
        preferences.setUserSessionTimeout(sessionConfiguration.getUserSessionTimeout());
        preferences.setGuestSessionTimeout(sessionConfiguration.getGuestUserSessionTimeout());
        preferences.setSystemLocaleCode(BootstrapUtils.getSystemLocaleCode());
        return preferences;
    }

    @Override
    @Transactional(readOnly = true)
    public SystemPreferences getGeneralPreferences() {
        final SystemPreferencesConfigurationInfo info = getConfigurationInfo();
        final SystemPreferences preferences = new SystemPreferences();
        preferences.setEnableCookies(info.getValueOrDefaultValue(SystemPreferencesConfigurationSettings.ENABLE_COOKIES, Boolean.class));
        preferences.setBaseUrl(info.getBaseUrl());
        preferences.setWebServerUrl(info.getWebServerUrl());
        preferences.setScheduledReportUrl(info.getValueOrDefaultValue(SystemPreferencesConfigurationSettings.SCHEDULED_REPORT_URL, String.class));
        preferences.setAdminContactForErrorMessages(info.getValueOrDefaultValue(
                SystemPreferencesConfigurationSettings.ADMIN_CONTACT_FOR_ERROR_MESSAGES, String.class));
        preferences.setCurrencySymbol(info.getValueOrDefaultValue(SystemPreferencesConfigurationSettings.CURRENCY_SYMBOL, String.class));
        preferences.setCurrencySymbolLocation(info.getValueOrDefaultValue(
                SystemPreferencesConfigurationSettings.CURRENCY_SYMBOL_LOCATION, CurrencySymbolLocation.class));
        preferences.setMaxAttachmentSize(info.getValueOrDefaultValue(SystemPreferencesConfigurationSettings.MAX_ATTACHEMENT_SIZE, String.class));
        preferences.setMaxAttachmentDirSize(info.getValueOrDefaultValue(
                SystemPreferencesConfigurationSettings.MAX_ATTACHEMENT_DIR_SIZE, String.class));
        preferences.setDataFieldEncryptionMethod(info.getValueOrDefaultValue(
                SystemPreferencesConfigurationSettings.DATA_FIELD_ENCRYPTION_METHOD, String.class));
        preferences.setFpCommunityLinkLocation(info.getValueOrDefaultValue(
                SystemPreferencesConfigurationSettings.FP_COMMUNITY_LINK_LOCATION, CommunityLinkLocation.class));
        preferences.setDateFormat(info.getValueOrDefaultValue(SystemPreferencesConfigurationSettings.DATE_FORMAT, String.class));
        preferences.setMaxItemsNumber(info.getValueOrDefaultValue(SystemPreferencesConfigurationSettings.MAX_ITEMS_NUMBER, Integer.class));
        preferences.setMaxItemsNumberDefaultSearch(info.getValueOrDefaultValue(
                SystemPreferencesConfigurationSettings.MAX_ITEMS_NUMBER_DEFAULT_SEARCH, Integer.class));
        preferences.setMaxConcurrentTimeBasedRulesProcessors(info.getValueOrDefaultValue(
                SystemPreferencesConfigurationSettings.MAX_CONCURRENT_TIMEBASED_RULES_PROCESSORS, Integer.class));
        final Boolean logClientErrors = info.getValueOrDefaultValue(SystemPreferencesConfigurationSettings.LOG_CLIENT_ERRORS, Boolean.class);
        preferences.setLogClientErrors(Boolean.TRUE.equals(logClientErrors));
        final String prohibitedFilenames = info.getValueOrDefaultValue(
                SystemPreferencesConfigurationSettings.GLOBAL_PROHIBITED_FILENAMES, String.class);
        final List<String> filenames = new ArrayList<>();
        for (final String filename : StringUtils.split(StringUtils.defaultString(prohibitedFilenames), LIST_SEPARATOR)) {
            if (StringUtils.isNotBlank(filename)) {
                filenames.add(filename.trim());
            }
        }
        preferences.setGlobalProhibitedFilenames(filenames);
        return preferences;
    }

    @Override
    @Transactional
    public void save(final SystemPreferences systemPreferences) {
        Validate.notNull(systemPreferences, "systemPreferences is null");
        final SystemPreferencesConfigurationInfo info = getConfigurationInfo();
        info.updateValue(SystemPreferencesConfigurationSettings.ENABLE_COOKIES, systemPreferences.getEnableCookies());
        info.setBaseUrl(systemPreferences.getBaseUrl());
        info.setWebServerUrl(systemPreferences.getWebServerUrl());
        info.updateValue(SystemPreferencesConfigurationSettings.SCHEDULED_REPORT_URL, systemPreferences.getScheduledReportUrl());
        info.updateValue(SystemPreferencesConfigurationSettings.ADMIN_CONTACT_FOR_ERROR_MESSAGES,
                systemPreferences.getAdminContactForErrorMessages());
        info.updateValue(SystemPreferencesConfigurationSettings.CURRENCY_SYMBOL, systemPreferences.getCurrencySymbol());
        info.updateValue(SystemPreferencesConfigurationSettings.CURRENCY_SYMBOL_LOCATION, systemPreferences.getCurrencySymbolLocation());
        info.updateValue(SystemPreferencesConfigurationSettings.MAX_ATTACHEMENT_SIZE, systemPreferences.getMaxAttachmentSize());
        info.updateValue(SystemPreferencesConfigurationSettings.MAX_ATTACHEMENT_DIR_SIZE, systemPreferences.getMaxAttachmentDirSize());
        info.updateValue(SystemPreferencesConfigurationSettings.DATA_FIELD_ENCRYPTION_METHOD,
                systemPreferences.getDataFieldEncryptionMethod());
        info.updateValue(SystemPreferencesConfigurationSettings.FP_COMMUNITY_LINK_LOCATION, systemPreferences.getFpCommunityLinkLocation());
        info.updateValue(SystemPreferencesConfigurationSettings.DATE_FORMAT, systemPreferences.getDateFormat());
        info.updateValue(SystemPreferencesConfigurationSettings.MAX_ITEMS_NUMBER, systemPreferences.getMaxItemsNumber());
        info.updateValue(SystemPreferencesConfigurationSettings.MAX_ITEMS_NUMBER_DEFAULT_SEARCH,
                systemPreferences.getMaxItemsNumberDefaultSearch());
        info.updateValue(SystemPreferencesConfigurationSettings.MAX_CONCURRENT_TIMEBASED_RULES_PROCESSORS,
                systemPreferences.getMaxConcurrentTimeBasedRulesProcessors());
        info.updateValue(SystemPreferencesConfigurationSettings.LOG_CLIENT_ERRORS, Boolean.valueOf(systemPreferences.getLogClientErrors()));
        final List<String> filenames = systemPreferences.getGlobalProhibitedFilenames();
        info.updateValue(SystemPreferencesConfigurationSettings.GLOBAL_PROHIBITED_FILENAMES,
                filenames == null || filenames.isEmpty() ? null : StringUtils.join(filenames, LIST_SEPARATOR));
        if (info.getId() == null) {
            _systemConfigurableObjectService.save(info);
        } else {
            _systemConfigurableObjectService.update(info);
        }
        if (systemPreferences.getUserSessionTimeout() != null || systemPreferences.getGuestSessionTimeout() != null) {
            final SystemSessionConfigurationInfo sessionConfiguration = _systemSessionService.getConfigurationInfo();
            if (systemPreferences.getUserSessionTimeout() != null) {
                sessionConfiguration.setUserSessionTimeout(systemPreferences.getUserSessionTimeout());
            }
            if (systemPreferences.getGuestSessionTimeout() != null) {
                sessionConfiguration.setGuestSessionTimeout(systemPreferences.getGuestSessionTimeout());
            }
            _systemSessionService.saveConfigurationInfo(sessionConfiguration);
        }
        for (final Runnable listener : _listeners) {
            try {
                listener.run();
            } catch (final RuntimeException e) {
                LOG.error(e, "A system preferences change listener failed.");
            }
        }
    }

    @Override
    public void addPreferencesChangeListener(final Runnable run) {
        Validate.notNull(run, "listener is null");
        _listeners.add(run);
    }

    private SystemPreferencesConfigurationInfo getConfigurationInfo() {
        final SystemPreferencesConfigurationInfo info = _systemConfigurableObjectService.findSingleObjectByOwnerIdAndType(
                ConfigurationObjectType.SYSTEM_PREFERENCES_CONFIGURATION, SystemPreferencesConfigurationInfo.class,
                OwnerId.TENANT_PARTITION.longValue());
        return info == null ? new SystemPreferencesConfigurationInfo() : info;
    }
}
