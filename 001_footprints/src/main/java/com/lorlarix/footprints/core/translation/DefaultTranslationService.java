/*
 * Stores and looks up translated strings. Each value belongs to an application element (a name in
 * a namespace), a usage type and a resource locale, and is reached through an
 * ApplicationElementString. getString answers from an LRU cache keyed by namespace, element,
 * locale code and usage, filling it from the database with a fallback to the system locale. Every
 * write here (import, creating, updating or deleting a value, deleting a locale) clears that cache
 * whole. Locales are exported to and imported from XML. An import must pass the translation schema
 * and name the requested locale; it creates missing namespaces and elements, and creates or
 * overwrites one value per non-empty localized string. initialize must create the cache before
 * getString is used.
 */
package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.core.ApplicationElement;
import com.lorlarix.footprints.core.domain.core.ApplicationElementNamespace;
import com.lorlarix.footprints.core.domain.core.ApplicationElementString;
import com.lorlarix.footprints.core.domain.core.ApplicationElementType;
import com.lorlarix.footprints.core.domain.core.ProductRelease;
import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.infrastructure.utility.common.CharacterEncoding;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

/**
 * Translations: string resources per application element (name in a namespace), usage type and locale, the
 * locales, and the export and import of a locale as the XML of {@link TranslationExportManager}.
 */
@Service
@Transactional
public class DefaultTranslationService implements TranslationService {

    /**
     * Shared HQL head joining each value to its element string, element, namespace and locale as
     * v, s, e, n and l. Callers append a where clause that uses these aliases; the trailing space
     * keeps the appended "where" a separate word.
     */
    private static final String FROM_VALUES = "select v from StringResourceValue v join v.applicationElementString s "
                                              + "join s.applicationElement e join e.namespace n join v.resourceLocale l ";

    /**
     * Maximum number of entries in the translation cache; beyond it, the LRU policy evicts the
     * least recently used entry.
     */
    private static final int CACHE_SIZE = 10000;

    /** Minutes a cached translation lives. */
    private static final int CACHE_TIME_TO_LIVE_MINUTES = 60;

    /** Cache value standing for "no translation". */
    private static final String NONE = "";

    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired
    private CachingService<Serializable, Serializable> _cachingService;

    @PostConstruct
    public void initialize() {
        // Created once per bean at startup: LRU eviction, CACHE_SIZE entries,
        // CACHE_TIME_TO_LIVE_MINUTES of life, non-transactional.
        _cachingService.createCache(new CacheConfigurationInfo(TranslationConstants.TRANSLATION_CACHE_BY_NAMESPACE_AND_APPLICATION_ELEMENT_NAME,
                CacheEvictionPolicy.LRU, CACHE_SIZE, CACHE_TIME_TO_LIVE_MINUTES, 0, CacheTransactionMode.NON_TRANSACTIONAL));
    }

    @Override
    @Transactional(readOnly = true)
    public String getString(final String elementName, final String namespace, final ResourceLocale locale, final StringUsageType usageType) {
        // The locale overloads reject a null locale, then delegate by its code.
        Validate.notNull(locale, "locale is null");
        return getString(elementName, namespace, locale.getCode(), usageType);
    }

    @Override
    @Transactional(readOnly = true)
    public String getString(final String elementName, final String namespace, final String localeCode, final StringUsageType usageType) {
        // A blank locale code means the system locale. The key joins namespace, element, code and
        // usage with "|": for example "core", "save", "fr" and LABEL give "core|save|fr|LABEL".
        final String code = StringUtils.defaultIfBlank(localeCode, BootstrapUtils.getSystemLocaleCode());
        final String key = StringUtils.join(new Object[] { namespace, elementName, code, usageType }, '|');
        final String cacheName = TranslationConstants.TRANSLATION_CACHE_BY_NAMESPACE_AND_APPLICATION_ELEMENT_NAME;
        final String cached = (String) _cachingService.getObject(cacheName, key);
        if (cached != null) {
            // A cached NONE records a lookup that found nothing, so repeated misses return null
            // without a query. A stored translation that is itself empty is indistinguishable from
            // a miss and also comes back as null.
            return NONE.equals(cached) ? null : cached;
        }
        StringResourceValue value = getStringValue(elementName, namespace, code, usageType);
        // Falls back to the system locale only when another locale was asked for. The fallback
        // text is cached under the requested key, so a "fr" miss serves the system locale's string
        // until the cache is cleared or the entry expires.
        if (value == null && !code.equals(BootstrapUtils.getSystemLocaleCode())) {
            value = getStringValue(elementName, namespace, BootstrapUtils.getSystemLocaleCode(), usageType);
        }
        final String translation = value == null ? null : value.getValue();
        _cachingService.putObject(cacheName, key, translation == null ? NONE : translation);
        return translation;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ResourceLocale> getAllLocales() {
        return _dataAccessService.executeHqlQuery("from ResourceLocale l order by l.code", criteria());
    }

    @Override
    @Transactional(readOnly = true)
    public List<ResourceLocale> getSystemLocales() {
        return _dataAccessService.executeHqlQuery("from ResourceLocale l where l.systemLocale = true order by l.code", criteria());
    }

    @Override
    @Transactional(readOnly = true)
    public List<ResourceLocale> getCustomLocales() {
        return _dataAccessService.executeHqlQuery("from ResourceLocale l where l.systemLocale = false order by l.code", criteria());
    }

    /**
     * Imports a locale export: {@code fileName} is the XML itself (as the translation tool passes it) or the path
     * of a file holding it.
     */
    @Override
    public void importLocale(final String localeCode, final String fileName) {
        Validate.notEmpty(localeCode, "localeCode is empty");
        Validate.notEmpty(fileName, "fileName is empty");
        // The argument may be the XML text or a file path; readExport decides which.
        final String xml = readExport(fileName);
        final Document document;
        try {
            document = XmlUtils.createDocument(xml);
            XmlUtils.validateDocument(TranslationConstants.TRANSLATION_SCHEMA_FILE_NAME, document);
        } catch (final RuntimeException e) {
            // Parse and schema errors thrown as runtime exceptions become EXPORT_FILE_IS_INVALID.
            // Only a validated document reaches the reader below, which parses the same XML text
            // again.
            throw new TranslationServiceException(TranslationServiceErrorCode.EXPORT_FILE_IS_INVALID, e);
        }
        final TranslationImport translationImport = TranslationExportReader.createTranslationImport(xml);
        // The locale code in the file must equal the requested code exactly, or nothing is
        // imported.
        if (!localeCode.equals(translationImport.getLocaleCode())) {
            throw new TranslationServiceException(TranslationServiceErrorCode.CANNOT_IMPORT_LANGUAGE, new Object[] { localeCode });
        }
        // The import never creates a locale; it must already exist.
        final ResourceLocale locale = getResourceLocale(localeCode);
        if (locale == null) {
            throw new TranslationServiceException(TranslationServiceErrorCode.UNDEFINED_LOCALE, new Object[] { localeCode });
        }
        for (final TranslationApplicationElementNamespace namespace : translationImport.getApplicationElementNamespaces()) {
            for (final TranslationApplicationElement element : namespace.getApplicationElements()) {
                // An element is created, with its namespace if needed, only when missing. The type
                // and internal flag from the file apply only to new elements; existing ones keep
                // theirs.
                final ApplicationElement applicationElement = getOrCreateApplicationElement(element.getName(), namespace.getName(),
                        element.getApplicationElementType(), element.isInternal());
                for (final TranslationLocalizedString localizedString : element.getLocalizedStrings()) {
                    // Empty values are skipped, so an import never blanks an existing translation.
                    if (StringUtils.isEmpty(localizedString.getValue())) {
                        continue;
                    }
                    final StringResourceValue existing = getStringValue(element.getName(), namespace.getName(), localeCode,
                            localizedString.getStringUsageType());
                    if (existing == null) {
                        createStringValue(applicationElement, localizedString.getStringUsageType(), locale, localizedString.getValue());
                    } else {
                        // An existing value for this element, usage and locale is overwritten in
                        // place instead of gaining a second value.
                        existing.updateValue(localizedString.getValue());
                        _dataAccessService.persist(existing);
                    }
                }
            }
        }
        // Cleared once, after all values are written, so cached lookups do not serve the old text.
        clearCache();
    }

    @Override
    @Transactional(readOnly = true)
    public String exportLocale(final ResourceLocale locale) {
        Validate.notNull(locale, "locale is null");
        // Exports every value of the locale, ordered by namespace and element name, stamped with
        // the current product release code.
        return TranslationExportManager.exportLocale(locale.getCode(), getStringValues(locale), getApplicationVersion());
    }

    @Override
    @Transactional(readOnly = true)
    public ResourceLocale getResourceLocale(final String localeCode) {
        final QueryExecutionCriteria criteria = criteria();
        criteria.addQueryParameter("code", localeCode);
        // The first locale with this code, or null when none exists.
        return first(_dataAccessService.<ResourceLocale>executeHqlQuery("from ResourceLocale l where l.code = :code", criteria));
    }

    @Override
    public void saveResourceLocale(final ResourceLocale locale) {
        Validate.notNull(locale, "locale is null");
        _dataAccessService.persist(locale);
    }

    @Override
    public void deleteResourceLocale(final ResourceLocale locale) {
        Validate.notNull(locale, "locale is null");
        // System locales cannot be deleted.
        if (locale.isSystemLocale()) {
            throw new TranslationServiceException(TranslationServiceErrorCode.CANNOT_DELETE_SYSTEM_RESOURCE_LOCALE,
                    new Object[] { locale.getCode() });
        }
        final List<StringResourceValue> values = getStringValues(locale);
        if (!values.isEmpty()) {
            // The locale's values are hard-deleted before the locale itself; the delete call is
            // skipped when there are none.
            _dataAccessService.hardDelete(values);
        }
        _dataAccessService.hardDelete(locale);
        clearCache();
    }

    @Override
    public void updateStringValue(final StringResourceValue stringValue) {
        Validate.notNull(stringValue, "stringValue is null");
        _dataAccessService.persist(stringValue);
        clearCache();
    }

    @Override
    public void deleteStringValue(final StringResourceValue stringValue) {
        Validate.notNull(stringValue, "stringValue is null");
        // Only a value that is both in a system locale and of an internal element is protected.
        // Any other value, including an internal element's value in a custom locale, can be
        // deleted.
        if (stringValue.getResourceLocale().isSystemLocale() && stringValue.getApplicationElement().isInternal()) {
            throw new TranslationServiceException(TranslationServiceErrorCode.CANNOT_DELETE_SYSTEM_STRING_VALUE,
                    new Object[] { stringValue.getApplicationElementName() });
        }
        _dataAccessService.hardDelete(stringValue);
        clearCache();
    }

    @Override
    @Transactional(readOnly = true)
    public List<StringResourceValue> getStringValues(final ResourceLocale locale, final String elementName, final String namespace) {
        Validate.notNull(locale, "locale is null");
        return getStringValues(elementName, namespace, locale.getCode());
    }

    @Override
    @Transactional(readOnly = true)
    public List<StringResourceValue> getStringValues(final String elementName, final String namespace, final String localeCode) {
        final QueryExecutionCriteria criteria = criteria();
        criteria.addQueryParameter("element", elementName);
        criteria.addQueryParameter("namespace", namespace);
        criteria.addQueryParameter("code", localeCode);
        // Unlike getStringValue, no usage type is given, so values of every usage type come back.
        return _dataAccessService.executeHqlQuery(FROM_VALUES + "where e.name = :element and n.name = :namespace and l.code = :code", criteria);
    }

    @Override
    @Transactional(readOnly = true)
    public List<StringResourceValue> getStringValues(final ResourceLocale locale) {
        Validate.notNull(locale, "locale is null");
        return getStringValues(locale.getCode());
    }

    @Override
    @Transactional(readOnly = true)
    public List<StringResourceValue> getStringValues(final String localeCode) {
        final QueryExecutionCriteria criteria = criteria();
        criteria.addQueryParameter("code", localeCode);
        return _dataAccessService.executeHqlQuery(FROM_VALUES + "where l.code = :code order by n.name, e.name", criteria);
    }

    @Override
    @Transactional(readOnly = true)
    public StringResourceValue getStringValue(final String elementName, final String namespace, final ResourceLocale locale,
            final StringUsageType usageType) {
        Validate.notNull(locale, "locale is null");
        return getStringValue(elementName, namespace, locale.getCode(), usageType);
    }

    @Override
    @Transactional(readOnly = true)
    public StringResourceValue getStringValue(final String elementName, final String namespace, final String localeCode,
            final StringUsageType usageType) {
        final QueryExecutionCriteria criteria = criteria();
        criteria.addQueryParameter("element", elementName);
        criteria.addQueryParameter("namespace", namespace);
        criteria.addQueryParameter("code", localeCode);
        criteria.addQueryParameter("usage", usageType);
        return first(_dataAccessService.<StringResourceValue>executeHqlQuery(
                FROM_VALUES + "where e.name = :element and n.name = :namespace and l.code = :code and s.stringUsageType = :usage", criteria));
    }

    @Override
    public StringResourceValue createStringValue(final String elementName, final String namespace, final StringUsageType usageType,
            final ResourceLocale locale, final String value) {
        final ApplicationElement applicationElement = getApplicationElement(elementName, namespace);
        if (applicationElement == null) {
            throw new TranslationServiceException(TranslationServiceErrorCode.APPLICATION_ELEMENT_NOT_FOUND,
                    new Object[] { elementName, namespace });
        }
        return createStringValue(applicationElement, usageType, locale, value);
    }

    @Override
    public StringResourceValue createStringValue(final ApplicationElement applicationElement, final StringUsageType usageType,
            final ResourceLocale locale, final String value) {
        Validate.notNull(applicationElement, "applicationElement is null");
        Validate.notNull(usageType, "usageType is null");
        Validate.notNull(locale, "locale is null");
        // Each element has at most one element string per usage type. A missing one is created,
        // added to the element's collection and persisted before the value that refers to it.
        ApplicationElementString elementString = applicationElement.getApplicationElementString(usageType);
        if (elementString == null) {
            elementString = new ApplicationElementString(usageType, applicationElement);
            applicationElement.getApplicationElementStrings().add(elementString);
            _dataAccessService.persist(elementString);
        }
        final StringResourceValue stringValue;
        try {
            // The value is stamped with the current release. A constructor rejecting its arguments
            // is reported as CANNOT_CREATE_STRING_VALUE.
            stringValue = new StringResourceValue(elementString, locale, value, getProductRelease());
        } catch (final IllegalArgumentException | NullPointerException e) {
            throw new TranslationServiceException(TranslationServiceErrorCode.CANNOT_CREATE_STRING_VALUE, e);
        }
        _dataAccessService.persist(stringValue);
        // Clears the cache, including cached misses, so a value just created can be found.
        clearCache();
        return stringValue;
    }

    @Override
    @Transactional(readOnly = true)
    public List<StringResourceValue> getStringValues(final ApplicationElementType elementType, final ResourceLocale locale) {
        Validate.notNull(locale, "locale is null");
        final QueryExecutionCriteria criteria = criteria();
        criteria.addQueryParameter("type", elementType);
        criteria.addQueryParameter("code", locale.getCode());
        return _dataAccessService.executeHqlQuery(FROM_VALUES + "where e.type = :type and l.code = :code order by n.name, e.name", criteria);
    }

    @Override
    @Transactional(readOnly = true)
    public String getApplicationVersion() {
        // The code of the latest product release; getProductRelease throws when none is stored.
        return getProductRelease().getCode();
    }

    @Override
    @Transactional(readOnly = true)
    public ApplicationElement getApplicationElement(final String elementName, final String namespace) {
        final QueryExecutionCriteria criteria = criteria();
        criteria.addQueryParameter("element", elementName);
        criteria.addQueryParameter("namespace", namespace);
        return first(_dataAccessService.<ApplicationElement>executeHqlQuery(
                "select e from ApplicationElement e join e.namespace n where e.name = :element and n.name = :namespace", criteria));
    }

    /**
     * The labels of the current session's locale by application element name.
     */
    @Override
    @Transactional(readOnly = true)
    public Map<String, String> findTranslationsForElementsNames() {
        final QueryExecutionCriteria criteria = criteria();
        // Reads the current session's locale code, and only label strings.
        criteria.addQueryParameter("code", SystemSessionContext.getLocaleCode());
        criteria.addQueryParameter("usage", StringUsageType.LABEL);
        final List<StringResourceValue> values = _dataAccessService.executeHqlQuery(
                FROM_VALUES + "where l.code = :code and s.stringUsageType = :usage", criteria);
        final Map<String, String> translations = new HashMap<>();
        for (final StringResourceValue value : values) {
            // The map is keyed by element name alone, so equal names from different namespaces
            // overwrite each other. Which one is kept depends on the row order, which the query
            // does not fix.
            translations.put(value.getApplicationElementName(), value.getValue());
        }
        return translations;
    }

    private ApplicationElement getOrCreateApplicationElement(final String elementName, final String namespaceName,
            final ApplicationElementType type, final boolean internal) {
        final ApplicationElement existing = getApplicationElement(elementName, namespaceName);
        if (existing != null) {
            return existing;
        }
        // Reached only when the element is missing. Its namespace is then looked up by name and
        // created when absent.
        final QueryExecutionCriteria criteria = criteria();
        criteria.addQueryParameter("namespace", namespaceName);
        ApplicationElementNamespace namespace = first(_dataAccessService.<ApplicationElementNamespace>executeHqlQuery(
                "from ApplicationElementNamespace n where n.name = :namespace", criteria));
        if (namespace == null) {
            namespace = new ApplicationElementNamespace(namespaceName);
            _dataAccessService.persist(namespace);
        }
        final ApplicationElement element = new ApplicationElement(elementName, namespace, type, internal);
        _dataAccessService.persist(element);
        return element;
    }

    /**
     * The current product release: the one stored last.
     */
    private ProductRelease getProductRelease() {
        // The release with the highest id counts as the current one.
        final ProductRelease release = first(_dataAccessService.<ProductRelease>executeHqlQuery(
                "from ProductRelease r order by r.id desc", criteria()));
        if (release == null) {
            throw new TranslationServiceException(TranslationServiceErrorCode.PRODUCT_RELEASE_NOT_DEFINED);
        }
        return release;
    }

    private static String readExport(final String xmlOrFileName) {
        // Text that starts with "<" once trimmed is taken as the XML itself. Anything else is
        // treated as a path to an existing file.
        if (xmlOrFileName.trim().startsWith("<")) {
            return xmlOrFileName;
        }
        final File file = new File(xmlOrFileName);
        if (!file.isFile()) {
            throw new TranslationServiceException(TranslationServiceErrorCode.IMPORT_FILE_NOT_FOUND, new Object[] { xmlOrFileName });
        }
        try {
            final String xml = FileUtils.readFileToString(file, CharacterEncoding.UTF_8.toString());
            // Drops whatever precedes the first '<', such as a byte order mark. When there is no
            // '<', indexOf gives -1, Math.max turns it into 0, and the whole text is kept.
            return xml.substring(Math.max(0, xml.indexOf('<')));
        } catch (final IOException e) {
            throw new TranslationServiceException(TranslationServiceErrorCode.TRANSLATION_IO_ERROR, e);
        }
    }

    private void clearCache() {
        _cachingService.clearCache(TranslationConstants.TRANSLATION_CACHE_BY_NAMESPACE_AND_APPLICATION_ELEMENT_NAME);
    }

    private static QueryExecutionCriteria criteria() {
        // Every query here runs with no row limit.
        return QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
    }

    private static <T> T first(final List<T> list) {
        // A null or empty result gives null; otherwise only the first row is used.
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
