/*
 * Exercises TranslationService against the configured database. A string can't be created for an
 * element that doesn't exist yet. An imported XML locale export creates the element with its en_US
 * label, and a French value is then added. Lookups and the export then show both values, plus the
 * fallback for a locale that lacks the string.
 */
package com.lorlarix.footprints.core.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.domain.core.StringUsageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultTranslationServiceTest {

    private static final String NAMESPACE = "Test.Labels";

    @Autowired
    private TranslationService _translationService;

    @Test
    public void translatesAStringResourceInTwoLocales() {
        // A name unique to this run, so the element is known not to exist before the import.
        final String element = "Test.Save." + System.nanoTime();
        try {
            _translationService.createStringValue(element, NAMESPACE, StringUsageType.LABEL,
                    _translationService.getResourceLocale("en_US"), "Save");
            fail("a string of an unknown application element must be refused");
        } catch (final TranslationServiceException e) {
            assertSame(TranslationServiceErrorCode.APPLICATION_ELEMENT_NOT_FOUND, e.getErrorCode());
        }

        // The SUBSET export declares one namespace, one UI element and its LABEL value, which both
        // creates the element and gives it its en_US string.
        _translationService.importLocale("en_US", "<footprints:localeExport xmlns:footprints=\"http://www.vendor.example/footprints\""
                + " locale=\"en_US\" productRelease=\"1.0\" type=\"SUBSET\"><applicationElementNamespace name=\"" + NAMESPACE + "\">"
                + "<applicationElement elementType=\"UI_ELEMENT\" isInternal=\"false\" name=\"" + element + "\">"
                + "<localizedString localizedValue=\"Save\" stringUsageType=\"LABEL\"/></applicationElement>"
                + "</applicationElementNamespace></footprints:localeExport>");
        // fr_FR is created only when the database lacks it, then read again so the stored locale
        // object is passed on.
        ResourceLocale french = _translationService.getResourceLocale("fr_FR");
        if (french == null) {
            _translationService.saveResourceLocale(new ResourceLocale("fr_FR", "French (France)", false));
            french = _translationService.getResourceLocale("fr_FR");
        }
        _translationService.createStringValue(element, NAMESPACE, StringUsageType.LABEL, french, "Enregistrer");

        assertEquals("Save", _translationService.getString(element, NAMESPACE, "en_US", StringUsageType.LABEL));
        assertEquals("Enregistrer", _translationService.getString(element, NAMESPACE, "fr_FR", StringUsageType.LABEL));
        // A locale without the string falls back to the system locale.
        assertEquals("Save", _translationService.getString(element, NAMESPACE, "de_DE", StringUsageType.LABEL));
        // The export of the French locale carries the value added above as a localizedValue
        // attribute.
        assertTrue(_translationService.exportLocale(french).contains("localizedValue=\"Enregistrer\""));
    }
}
