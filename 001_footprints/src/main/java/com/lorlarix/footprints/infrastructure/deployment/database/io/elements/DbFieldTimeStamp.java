package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A specific implementation of the DbField for java.sql.Timestamp data that is
 * supposed to be mapped to basically timezone independent (GMT+0) SQL timestamps.
 */
public class DbFieldTimeStamp extends DbFieldSceletal {
    
    private static final String GMT0_TIMEZONE = "GMT+0";

    private static final TimeZone DEFAULT_TIME_ZONE = 
        TimeZone.getTimeZone(GMT0_TIMEZONE);
    
    /**
     * This Calendar is the template shared by all instances. Each call hands the driver its own
     * copy to read and write the value as GMT+0.
     */
    private static final Calendar GMT0_CALENDAR = Calendar.getInstance(
        DEFAULT_TIME_ZONE);

    /**
     * Serialises the temporary switch of the JVM default zone.
     */
    private static final Object ZONE_LOCK = new Object();

    private Timestamp _data;
    
    private boolean _isNull = true;

    @Override
    public void setValue(Object value) {
        if (value == null) { 
            _isNull = true;
        } else {
            _isNull = false;
            _data = (Timestamp)value; 
        }
    }

    @Override
    public Object getValue() {
        if (_isNull) 
            return null;
        return _data;
    }

    @Override
    public void fromResultSet(ResultSet rs) throws SQLException {
        // The JVM default zone is switched to GMT+0 only for this call and restored in finally,
        // even if the driver throws. Meanwhile the switch affects all threads.
        synchronized (ZONE_LOCK) {
            TimeZone timezone = TimeZone.getDefault();
            try {
                TimeZone.setDefault(DEFAULT_TIME_ZONE);
                _data = rs.getTimestamp(getInfo().getColumnNumber(),
                    (Calendar) GMT0_CALENDAR.clone());
                _isNull = rs.wasNull();                
            } finally {
                TimeZone.setDefault(timezone);
            }
        }
    }

    @Override
    public void bindToStatement(PreparedStatement stmt) throws SQLException {
        synchronized (ZONE_LOCK) {
            TimeZone timezone = TimeZone.getDefault();
            try {
                TimeZone.setDefault(DEFAULT_TIME_ZONE);
                // Binding NULL also runs under the switched zone.
                if (_isNull) {
                    bindNull(stmt);
                } else {
                    stmt.setTimestamp(getInfo().getColumnNumber(), _data, 
                        (Calendar) GMT0_CALENDAR.clone());
                }
            } finally {
                TimeZone.setDefault(timezone);
            }
        }
    }
    
    @Override
    public String toPlainString() {
        if (_isNull)
            return "{NULL}";
        // The plain form is epoch milliseconds, which fromPlainString accepts back.
        return String.valueOf(_data.getTime());
    }

    /**
     * Accepts either a "yyyy-mm-dd hh:mm:ss[.f...]" timestamp or milliseconds
     * since the epoch.
     */
    @Override
    public void fromPlainString(String text) {
        _isNull = text.equals("{NULL}");
        if (!_isNull) {
            // This form is read as GMT+0, the zone the value is stored in. Any other text must be
            // epoch milliseconds, or NumberFormatException follows.
            if (text.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d(\\.\\d+)?"))
                _data = Timestamp.from(LocalDateTime.parse(text.replace(' ', 'T')).toInstant(ZoneOffset.UTC));
            else
                _data = new Timestamp(Long.parseLong(text));
        }
    }

    @Override
    public void fromDataStream(DataInputStream in) throws IOException {
        _isNull = in.readBoolean();
        if (!_isNull) {
            // Only milliseconds are streamed, so precision finer than a millisecond is lost.
            _data = new Timestamp(in.readLong());
        }
    }

    @Override
    public void toDataStream(DataOutputStream out) throws IOException {
        out.writeBoolean(_isNull);
        if (!_isNull) {
            out.writeLong(_data.getTime());
        }
    }
}
