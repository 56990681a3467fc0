/*
 * Forwards all seven Driver methods unchanged to the wrapped driver and keeps no state of its own.
 * Its connections, answers and exceptions are therefore exactly those of that driver.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Driver loaded by this class's loader that hands every call to a driver from another class loader,
 * so DriverManager accepts it.
 */
public class DriverShim implements Driver {

    /**
     * Set once in the constructor and called through by every method, so a null driver makes each
     * call throw NullPointerException.
     */
    private final Driver _driver;

    public DriverShim(Driver driver) {
        _driver = driver;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        return _driver.connect(url, info);
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return _driver.acceptsURL(url);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return _driver.getPropertyInfo(url, info);
    }

    @Override
    public int getMajorVersion() {
        return _driver.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return _driver.getMinorVersion();
    }

    @Override
    public boolean jdbcCompliant() {
        return _driver.jdbcCompliant();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // A SQLFeatureNotSupportedException from the wrapped driver passes through as it is.
        return _driver.getParentLogger();
    }
}
