/*
 * Reads the system information once and checks both version fields and the Java path.
 */
package com.lorlarix.footprints.core.systeminformation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultSystemInformationServiceTest {

    @Autowired
    private SystemInformationService _systemInformationService;

    @Test
    public void describesADevelopmentTreeAndTheRunningJava() {
        final SystemInformation information = _systemInformationService.getSystemInformation();
        // version.xml of the project root says current-version="next": a development tree.
        assertEquals("Development", information.getProductVersion());
        // The build number carries the same development marker as the product version.
        assertEquals("Development", information.getBuildNumber());
        // The Java path is the java.home of the JVM running the test.
        assertEquals(System.getProperty("java.home"), information.getJavaPath());
    }
}
