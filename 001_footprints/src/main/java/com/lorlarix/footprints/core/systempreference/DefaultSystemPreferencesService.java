/*
 * Reads and writes the tenant's general system preferences, which are kept as key/value settings
 * in one configuration object owned by the tenant partition. Reads build a SystemPreferences from
 * each stored value or its default, and getAllPreferences adds the session timeouts and the system
 * locale. save compares every incoming value with the current one, writes only the ones that
 * differ, and then stores the object and any given session timeouts. After that it notifies every
 * registered listener. Listeners live in a copy-on-write list, so adding one while save is
 * notifying does not disturb the loop in progress.
 */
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
import java.util.Objects;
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

    /**
     * Copy-on-write, so the loop in save iterates over a snapshot while
     * addPreferencesChangeListener may append from another thread. A listener added twice runs
     * twice.
     */
    private final List<Runnable> _listeners = new CopyOnWriteArrayList<>();

    @Autowired
    private SystemConfigurableObjectService _systemConfigurableObjectService;

    /**
     * Resolved lazily, so the session service is looked up when first used instead of when this
     * bean is created.
     */
    @Autowired
    @Lazy
    private SystemSessionService _systemSessionService;

    /**
     * Starts from the general preferences and then overwrites the session and locale parts. Those
     * come from the session configuration and the bootstrap settings, not from the preferences
     * object.
     */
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
        // When the tenant has no stored object, this is a fresh empty one, so every
        // getValueOrDefaultValue call below returns the setting's default.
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
        // A missing or null value for this setting is read as false.
        preferences.setLogClientErrors(Boolean.TRUE.equals(logClientErrors));
        final String prohibitedFilenames = info.getValueOrDefaultValue(
                SystemPreferencesConfigurationSettings.GLOBAL_PROHIBITED_FILENAMES, String.class);
        final List<String> filenames = new ArrayList<>();
        // defaultString turns a null setting into "". StringUtils.split drops empty pieces, and
        // the blank check drops pieces of spaces only, so "a.exe, ,b.bat" becomes [a.exe, b.bat]
        // and a null setting gives an empty list.
        for (final String filename : StringUtils.split(StringUtils.defaultString(prohibitedFilenames), LIST_SEPARATOR)) {
            if (StringUtils.isNotBlank(filename)) {
                filenames.add(filename.trim());
            }
        }
        preferences.setGlobalProhibitedFilenames(filenames);
        return preferences;
    }

    /**
     * Writes only the settings whose new value differs from the current effective value. So a
     * value equal to its default is not stored when nothing was stored before.
     */
    @Override
    @Transactional
    public void save(final SystemPreferences systemPreferences) {
        Validate.notNull(systemPreferences, "systemPreferences is null");
        // This object is the one updated and persisted. current is rebuilt from a second lookup
        // only to supply the values to compare against.
        final SystemPreferencesConfigurationInfo info = getConfigurationInfo();
        final SystemPreferences current = getGeneralPreferences();
        change(info, SystemPreferencesConfigurationSettings.ENABLE_COOKIES, current.getEnableCookies(), systemPreferences.getEnableCookies());
        change(info, SystemPreferencesConfigurationSettings.BASE_URL, current.getBaseUrl(), systemPreferences.getBaseUrl());
        change(info, SystemPreferencesConfigurationSettings.WEB_SERVER_URL, current.getWebServerUrl(), systemPreferences.getWebServerUrl());
        change(info, SystemPreferencesConfigurationSettings.SCHEDULED_REPORT_URL, current.getScheduledReportUrl(),
                systemPreferences.getScheduledReportUrl());
        change(info, SystemPreferencesConfigurationSettings.ADMIN_CONTACT_FOR_ERROR_MESSAGES, current.getAdminContactForErrorMessages(),
                systemPreferences.getAdminContactForErrorMessages());
        change(info, SystemPreferencesConfigurationSettings.CURRENCY_SYMBOL, current.getCurrencySymbol(), systemPreferences.getCurrencySymbol());
        change(info, SystemPreferencesConfigurationSettings.CURRENCY_SYMBOL_LOCATION, current.getCurrencySymbolLocation(),
                systemPreferences.getCurrencySymbolLocation());
        change(info, SystemPreferencesConfigurationSettings.MAX_ATTACHEMENT_SIZE, current.getMaxAttachmentSize(),
                systemPreferences.getMaxAttachmentSize());
        change(info, SystemPreferencesConfigurationSettings.MAX_ATTACHEMENT_DIR_SIZE, current.getMaxAttachmentDirSize(),
                systemPreferences.getMaxAttachmentDirSize());
        change(info, SystemPreferencesConfigurationSettings.DATA_FIELD_ENCRYPTION_METHOD, current.getDataFieldEncryptionMethod(),
                systemPreferences.getDataFieldEncryptionMethod());
        change(info, SystemPreferencesConfigurationSettings.FP_COMMUNITY_LINK_LOCATION, current.getFpCommunityLinkLocation(),
                systemPreferences.getFpCommunityLinkLocation());
        change(info, SystemPreferencesConfigurationSettings.DATE_FORMAT, current.getDateFormat(), systemPreferences.getDateFormat());
        change(info, SystemPreferencesConfigurationSettings.MAX_ITEMS_NUMBER, current.getMaxItemsNumber(), systemPreferences.getMaxItemsNumber());
        change(info, SystemPreferencesConfigurationSettings.MAX_ITEMS_NUMBER_DEFAULT_SEARCH, current.getMaxItemsNumberDefaultSearch(),
                systemPreferences.getMaxItemsNumberDefaultSearch());
        change(info, SystemPreferencesConfigurationSettings.MAX_CONCURRENT_TIMEBASED_RULES_PROCESSORS,
                current.getMaxConcurrentTimeBasedRulesProcessors(), systemPreferences.getMaxConcurrentTimeBasedRulesProcessors());
        // The primitive booleans are boxed so change can compare them with Objects.equals and
        // store them as objects.
        change(info, SystemPreferencesConfigurationSettings.LOG_CLIENT_ERRORS, Boolean.valueOf(current.getLogClientErrors()),
                Boolean.valueOf(systemPreferences.getLogClientErrors()));
        final List<String> filenames = systemPreferences.getGlobalProhibitedFilenames();
        // The list is compared as its comma-joined text. For example, [a.exe, b.bat] becomes
        // "a.exe,b.bat". A null list becomes "", which change stores as no value.
        change(info, SystemPreferencesConfigurationSettings.GLOBAL_PROHIBITED_FILENAMES,
                StringUtils.join(current.getGlobalProhibitedFilenames(), LIST_SEPARATOR),
                filenames == null ? "" : StringUtils.join(filenames, LIST_SEPARATOR));
        // A null id marks an object that was never stored (the fresh one from
        // getConfigurationInfo), so it is inserted; otherwise the stored one is updated.
        if (info.getId() == null) {
            _systemConfigurableObjectService.save(info);
        } else {
            _systemConfigurableObjectService.update(info);
        }
        // A null timeout means "leave as is". The session configuration is loaded and saved only
        // when at least one timeout is given.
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
        // Listeners run on every save, even when no value changed, and inside this transactional
        // method. A listener that throws a RuntimeException is logged and does not stop the ones
        // after it.
        for (final Runnable listener : _listeners) {
            try {
                listener.run();
            } catch (final RuntimeException e) {
                LOG.error(e, "A system preferences change listener failed.");
            }
        }
    }

    /**
     * Rejects a null listener. There is no way to remove a listener once it is added.
     */
    @Override
    public void addPreferencesChangeListener(final Runnable run) {
        Validate.notNull(run, "listener is null");
        _listeners.add(run);
    }

    /**
     * Stores a preference that differs from its current value (a null or empty one as no value).
     */
    private static void change(final SystemPreferencesConfigurationInfo info, final String key, final Object currentValue,
            final Object newValue) {
        // Objects.equals treats two nulls as equal. An empty string is stored as null, so for
        // example changing "$" to "" clears the setting instead of storing "".
        if (!Objects.equals(currentValue, newValue)) {
            info.updateValue(key, newValue instanceof String && ((String) newValue).isEmpty() ? null : newValue);
        }
    }

    /**
     * Looks up the tenant partition's single preferences object. When none exists, it returns a
     * new unsaved one with a null id, which save then inserts.
     */
    private SystemPreferencesConfigurationInfo getConfigurationInfo() {
        final SystemPreferencesConfigurationInfo info = _systemConfigurableObjectService.findSingleObjectByOwnerIdAndType(
                ConfigurationObjectType.SYSTEM_PREFERENCES_CONFIGURATION, SystemPreferencesConfigurationInfo.class,
                OwnerId.TENANT_PARTITION.longValue());
        return info == null ? new SystemPreferencesConfigurationInfo() : info;
    }
}
