/*
 * Registers a change listener, then saves the general preferences with a new base URL and item
 * limit. It checks that the listener fired once and that a fresh read of all preferences returns
 * both values.
 */
package com.lorlarix.footprints.core.systempreference;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultSystemPreferencesServiceTest {

    @Autowired
    private SystemPreferencesService _systemPreferencesService;

    @Test
    public void setsAPreferenceReadsItBackAndTellsTheListener() {
        final AtomicInteger told = new AtomicInteger();
        // The listener only counts calls, so the test can tell how often save notified it.
        _systemPreferencesService.addPreferencesChangeListener(told::incrementAndGet);

        // nanoTime makes the URL new on each run, so a value stored earlier cannot satisfy the
        // check below.
        final String baseUrl = "http://localhost/fp-" + System.nanoTime();
        final SystemPreferences preferences = _systemPreferencesService.getGeneralPreferences();
        preferences.setBaseUrl(baseUrl);
        preferences.setMaxItemsNumber(Integer.valueOf(250));
        _systemPreferencesService.save(preferences);

        // One notification for one save, even though two values changed.
        assertEquals(1, told.get());
        final SystemPreferences stored = _systemPreferencesService.getAllPreferences();
        assertEquals(baseUrl, stored.getBaseUrl());
        assertEquals(Integer.valueOf(250), stored.getMaxItemsNumber());
    }
}
