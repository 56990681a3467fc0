package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

/**
 * A table constraint that can be disabled while data is loaded and enabled again afterwards.
 */
public abstract class DbConstraint {

    public abstract String getName();

    /**
     * The full names of the tables the constraint involves.
     */
    public abstract Collection<String> getTableNames();

    public abstract void disable(Connection connection) throws SQLException, DeploymentException;

    public abstract void enable(Connection connection) throws SQLException, DeploymentException;
}
