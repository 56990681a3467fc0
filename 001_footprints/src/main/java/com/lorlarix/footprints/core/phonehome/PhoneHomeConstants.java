/*
 * Fixes how the installation metrics job is scheduled: its job name, a daily trigger type and a
 * trigger frequency of 1.
 */
package com.lorlarix.footprints.core.phonehome;

import com.lorlarix.footprints.core.domain.core.TriggerType;

/**
 * Constants specific for the Phone Home tool
 */
public final class PhoneHomeConstants
{
    public static final String INSTALLATION_METRICS_JOB_NAME = "InstallationMetricsJob";
    public static final TriggerType INSTALLATION_METRICS_JOB_TRIGGER_TYPE = TriggerType.DAILY;
    public static final int INSTALLATION_METRICS_JOB_TRIGGER_FREQUENCY = 1;

    /**
     * Private, so no instance is ever made.
     */
    private PhoneHomeConstants()
    {
    }
}
