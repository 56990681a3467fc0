/*
 * Keeps two per-thread audit values: a deque of activities whose head is treated as the current
 * activity, and a separate first activity record. Nothing here pushes or pops; callers install a
 * whole deque with setAuditActivities and change it themselves. The first record is set, read and
 * cleared through its own methods. Because both holders are ThreadLocal, each thread sees only
 * what it set itself.
 */
package com.lorlarix.footprints.core.audittrail;

import com.lorlarix.footprints.core.domain.audittrail.AuditActivity;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Deque;

import org.joda.time.DateTime;

/**
 * The main purpose of this class is wrapping {@code AuditActivity} instances in a thread local holder. A stack is used to
 * maintain a hierarchy of activity records.
 * 
 */
public final class AuditActivityHolder {

	private static final Log LOG = LogFactory.getLog();
	/**
	 * Starts out null on every thread until setAuditActivities is called for that thread.
	 */
	private static final ThreadLocal<Deque<AuditActivity>> AUDIT_ACTIVITY_HOLDER = new ThreadLocal<Deque<AuditActivity>>();
	private static ThreadLocal<AuditActivity> _FirstAuditActivityRecord = new ThreadLocal<AuditActivity>();
	
	private AuditActivityHolder() {
	}

	public static Deque<AuditActivity> getAuditActivities() {
		return AUDIT_ACTIVITY_HOLDER.get();
	}
	
	/**
	 * Returns the deque's head via peek, which is the most recently pushed activity when the deque
	 * is used as a stack; returns null when no deque was installed or it is empty.
	 */
	public static AuditActivity getCurrentActivity() {
		if (AUDIT_ACTIVITY_HOLDER.get() != null && !AUDIT_ACTIVITY_HOLDER.get().isEmpty()) {
			return AUDIT_ACTIVITY_HOLDER.get().peek();
		}
		return null;
	}
	
	public static void setAuditActivities(final Deque<AuditActivity> auditActivity) {
		AUDIT_ACTIVITY_HOLDER.set(auditActivity);
	}
	
	public static AuditActivity getFirstAuditActivityRecord () {
		if (LOG.isDebugEnabled()) {
			LOG.debug("First Audit Activity Record is " + _FirstAuditActivityRecord.get()); 	
		}
		return _FirstAuditActivityRecord.get();
	}
	
	public static void setFirstAuditActivityRecord (final AuditActivity firstAuditActivityRecord) {
		_FirstAuditActivityRecord.set(firstAuditActivityRecord);
		if (LOG.isDebugEnabled()) {
			LOG.debug("First Audit Activity Record is set to" + _FirstAuditActivityRecord.get()); 	
		}	
	}
	
	/**
	 * Clears the started date on the stored record object itself instead of dropping the record.
	 * Afterwards getFirstAuditActivityRecordCreateDate returns null while
	 * getFirstAuditActivityRecord still returns the same object.
	 */
	public static void resetFirstAuditActivityRecordCreateDate () {
		if (_FirstAuditActivityRecord.get() != null) {
			_FirstAuditActivityRecord.get().setStartedDate(null);
			if (LOG.isDebugEnabled()) {
				LOG.debug("First Audit Activity Start Date is reset"); 	
			}
		}
	}
	
	/**
	 * Drops the record for this thread only; does nothing when none is set.
	 */
	public static void resetFirstAuditActivityRecord () {
		if (_FirstAuditActivityRecord.get() != null) {
			_FirstAuditActivityRecord.set(null);
			if (LOG.isDebugEnabled()) {
				LOG.debug("First Audit Activity is reset"); 	
			}
		}
	}
	
	public static DateTime getFirstAuditActivityRecordCreateDate() {
		if (_FirstAuditActivityRecord.get() != null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("First Audit Activity Start Date is " + _FirstAuditActivityRecord.get().getStartedDate()); 	
			}
			return _FirstAuditActivityRecord.get().getStartedDate();
		}
		return null;
	}
}
