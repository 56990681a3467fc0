/*
 * Holds the run frequency, in days, of the job that purges import error results, and checks it
 * once after the container has set it. A value that is not an integer from 1 to 15 is logged as an
 * error and replaced with "1".
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.Validate;

/**
 * Helper class used to manage the import purging process run frequency.
 *
 */
@SuppressWarnings({ "squid:S1168", "squid:S1186" })
public class ImportExternalParametersHelper {

    private static final Log LOG = LogFactory.getLog();

    // Kept as the configured string; after init it is a numeric string within 1 to 15.
    private String _importErrorResultCleaningJobRunFrequency;

    public String getImportErrorResultCleaningJobRunFrequency() {
        return _importErrorResultCleaningJobRunFrequency;
    }

    public void setImportErrorResultCleaningJobRunFrequency(String importErrorResultCleaningJobRunFrequency) {
        this._importErrorResultCleaningJobRunFrequency = importErrorResultCleaningJobRunFrequency;
    }

    @PostConstruct
    public void init() {
        _importErrorResultCleaningJobRunFrequency = validateAndSetParameter(_importErrorResultCleaningJobRunFrequency, "Import error result purging job run frequency",
                1, 15,
                "day(s)", 1);
    }


    // Every failure lands in the catch: a null or non-numeric value from parseInt, or an
    // out-of-range value from Validate.isTrue. For example, "20" parses but fails the 1 to 15
    // check, so "1" is returned; "7" is returned unchanged.
    private String validateAndSetParameter(String parameter, String parameterName, int minValue, int maxValue, String unit, int defaultValue) {
        try {
            int externalParameter = Integer.parseInt(parameter);
            Validate.isTrue(externalParameter >= minValue && externalParameter <= maxValue);
            return parameter;
        } catch (Throwable e) {
            LOG.error(String.format("%s parameter value is invalid: %s, value must be integer type between %s and %s %s. DEFAULT VALUE %s WAS ASSIGNED",
                    parameterName, parameter, minValue, maxValue, unit, defaultValue), new Object[0]);
            return String.valueOf(defaultValue);
        }
    }
}
