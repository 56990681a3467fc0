/*
 * Eight trigger kinds: six interval steps from SECONDLY to MONTHLY, then CRON and IMMEDIATE.
 */
package com.lorlarix.footprints.core.domain.core;

public enum TriggerType {
  SECONDLY,
  MINUTELY,
  HOURLY,
  DAILY,
  WEEKLY,
  MONTHLY,
  CRON,
  IMMEDIATE,
}
