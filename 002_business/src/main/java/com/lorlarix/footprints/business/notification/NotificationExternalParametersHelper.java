/*
 * Holds four notification job settings as strings, filled through the setters and then checked
 * once by the @PostConstruct init method. Init runs each value through validateAndSetParameter,
 * which keeps the value when it parses as an integer inside that setting's range and otherwise
 * logs an error and puts the default in its place. After init, each getter returns either a string
 * that parses to an in-range integer or that setting's default written as a decimal string.
 * Setters called after init are not checked again.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.Validate;

public class NotificationExternalParametersHelper {

	private static final Log LOG = LogFactory.getLog();
	
	private String _notificationEmailSenderJobThreadPoolCapacity;
	private String _notificationEmailCleaningJobRunFrequency;
	private String _notificationEmailSenderJobIntervalBetweenRetries;
	private String _notificationEmailSenderJobMaxNumberOfRetries;
	
	public String getNotificationEmailSenderJobThreadPoolCapacity() {
		return _notificationEmailSenderJobThreadPoolCapacity;
	}

	public void setNotificationEmailSenderJobThreadPoolCapacity(String notificationEmailSenderJobThreadPoolCapacity) {
		_notificationEmailSenderJobThreadPoolCapacity = notificationEmailSenderJobThreadPoolCapacity;
	}
	
	public String getNotificationEmailCleaningJobRunFrequency() {
		return _notificationEmailCleaningJobRunFrequency;
	}

	public void setNotificationEmailCleaningJobRunFrequency(String notificationEmailCleaningJobRunFrequency) {
		_notificationEmailCleaningJobRunFrequency = notificationEmailCleaningJobRunFrequency;
	}

	public String getNotificationEmailSenderJobIntervalBetweenRetries() {
		return _notificationEmailSenderJobIntervalBetweenRetries;
	}

	public void setNotificationEmailSenderJobIntervalBetweenRetries(String notificationEmailSenderJobIntervalBetweenRetries) {
		_notificationEmailSenderJobIntervalBetweenRetries = notificationEmailSenderJobIntervalBetweenRetries;
	}

    public String getNotificationEmailSenderJobMaxNumberOfRetries() {
		return _notificationEmailSenderJobMaxNumberOfRetries;
	}

	public void setNotificationEmailSenderJobMaxNumberOfRetries(String notificationEmailSenderJobMaxNumberOfRetries) {
		_notificationEmailSenderJobMaxNumberOfRetries = notificationEmailSenderJobMaxNumberOfRetries;
	}

	@PostConstruct
	public void init(){
		// The four checks are independent of each other, so their order does not matter; each
		// setting has its own inclusive range, unit label for the log and default.
		_notificationEmailSenderJobThreadPoolCapacity = validateAndSetParameter(_notificationEmailSenderJobThreadPoolCapacity,
				"Notification email sender job`s thread pool size", 1, 99, "threads", 6);
		_notificationEmailCleaningJobRunFrequency = validateAndSetParameter(_notificationEmailCleaningJobRunFrequency,
                "Notification email purging job run frequency", 1, 15, "day(s)", 1);
		_notificationEmailSenderJobIntervalBetweenRetries = validateAndSetParameter(_notificationEmailSenderJobIntervalBetweenRetries,
                "Notification email sender job`s interval beetween retries", 5, 1440, "minutes", 60);
		_notificationEmailSenderJobMaxNumberOfRetries = validateAndSetParameter(_notificationEmailSenderJobMaxNumberOfRetries,
                "Notification email sender job`s top number of retries", 1, 10, "send attempts", 3);
	}

	/**
	 * Returns the input string itself when it parses and lies within minValue..maxValue inclusive,
	 * and otherwise returns the default as a string. A null or non-numeric value makes
	 * Integer.parseInt throw, and an out-of-range one makes Validate.isTrue throw; both are caught
	 * below. Example: "0" for the thread pool fails 1..99, so "6" is returned; "12" passes and is
	 * returned unchanged.
	 */
	private String validateAndSetParameter(String parameter, String parameterName, int minValue, int maxValue, String unit, int defaultValue){
		try{
            int externalParameter = Integer.parseInt(parameter);
            Validate.isTrue(externalParameter >= minValue && externalParameter <= maxValue);
            return parameter;
        }catch(Throwable e){
            // The message names the setting, the rejected value, the allowed range with its unit
            // and the default used; the empty Object array passes no further arguments to the
            // logger.
            LOG.error(String.format("%s parameter value is invalid: %s, value must be integer type between %s and %s %s. DEFAULT VALUE %s WAS ASSIGNED", parameterName ,
                    parameter, minValue, maxValue, unit, defaultValue), new Object[0]);
        }
        // Reached only after the catch block has run, because the success path returns from inside
        // the try.
        return String.valueOf(defaultValue);
	}
}
