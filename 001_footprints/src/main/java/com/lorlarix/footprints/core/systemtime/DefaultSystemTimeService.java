package com.lorlarix.footprints.core.systemtime;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * System clock: the local clock corrected by its offset to the database clock (synchronized on first
 * use and when forced), plus the time offset override when one is set.
 */
@Service
@Transactional(propagation = Propagation.SUPPORTS)
public class DefaultSystemTimeService implements SystemTimeService {

    /** The database's clock, as epoch milliseconds. */
    private static final String DATABASE_TIME_SQL = "SELECT (EXTRACT(EPOCH FROM clock_timestamp()) * 1000)::bigint";

    @Autowired
    @Qualifier("dataSource")
    private DataSource _dataSource;

    /** Offset of the database clock to the local clock, null until synchronized. */
    private volatile Long _databaseOffsetMillis;

    /** Offset override (tests, simulations), null when none. */
    private volatile Long _timeOffsetOverrideMillis;

    @Override
    public long getTimeMillis() {
        if (_databaseOffsetMillis == null) {
            synchronize();
        }
        return currentMillis();
    }

    @Override
    public long getTimeMillisForceSync() {
        synchronize();
        return currentMillis();
    }

    @Override
    public DateTime getCurrentUtcDateTime() {
        return new DateTime(getTimeMillis(), DateTimeZone.UTC);
    }

    @Override
    public DateTime getCurrentUtcDateTimeForceSync() {
        return new DateTime(getTimeMillisForceSync(), DateTimeZone.UTC);
    }

    @Override
    public Long getTimeOffsetOverrideMillis() {
        return _timeOffsetOverrideMillis;
    }

    @Override
    public void setTimeOffsetOverrideMillis(final Long timeOffsetMillis) {
        _timeOffsetOverrideMillis = timeOffsetMillis;
    }

    private long currentMillis() {
        final Long override = _timeOffsetOverrideMillis;
        return System.currentTimeMillis() + _databaseOffsetMillis.longValue()
               + (override == null ? 0L : override.longValue());
    }

    /**
     * Reads the database clock and keeps its offset to the local clock (half the round trip counted).
     */
    private void synchronize() {
        try (Connection connection = _dataSource.getConnection(); Statement statement = connection.createStatement()) {
            final long before = System.currentTimeMillis();
            try (ResultSet resultSet = statement.executeQuery(DATABASE_TIME_SQL)) {
                if (!resultSet.next()) {
                    throw new SystemTimeServiceException(SystemTimeServiceErrorCode.CANNOT_RETRIEVE_TIME_DATA);
                }
                final long databaseMillis = resultSet.getLong(1);
                final long after = System.currentTimeMillis();
                _databaseOffsetMillis = Long.valueOf(databaseMillis - (before + (after - before) / 2));
            }
        } catch (final SQLException e) {
            throw new SystemTimeServiceException(SystemTimeServiceErrorCode.CANNOT_SYNCHRONIZE_TIME, e);
        }
    }
}
