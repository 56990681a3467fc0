/*
 * Runs SQL scripts against the database, one statement at a time. The text form of execute asks
 * the parameter provider for a placeholder map and asks the parser to split the script for the
 * current database vendor; it then hands each statement to the current Hibernate session as plain
 * JDBC work. The stream form reads the stream as UTF-8 and delegates to the text form.
 * executeAllItemLevelScripts finds the .sql resources of a subtype, sorts them by file name and
 * runs each through the stream form, so every path ends in the same statement loop.
 */
package com.lorlarix.footprints.core.dataaccess.scriptexecutor;

import com.lorlarix.footprints.core.dataaccess.DatabaseProvider;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;
import org.hibernate.SessionFactory;
import org.hibernate.jdbc.Work;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs SQL scripts statement by statement on the current transaction's connection, with the parameters of
 * {@link ParameterValueProvider} put in by {@link ScriptParser}.
 */
@Component
@Transactional
public class DefaultScriptExecutor implements ScriptExecutor {

    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private SessionFactory _sessionFactory;

    @Autowired
    private DatabaseProvider _databaseProvider;

    @Autowired
    private ScriptParser _scriptParser;

    @Autowired
    private ParameterValueProvider _parameterValueProvider;

    @Override
    public void execute(String scriptName, Boolean stopOnError, String script, ParameterToValue... params) {
        // The whole script is substituted and split before anything runs, so a parse problem
        // surfaces before any statement reaches the database; the map always carries %SCHEMA% plus
        // the given params, which override it.
        List<String> statements = _scriptParser.parseScript(script, _parameterValueProvider.buildMap(params),
                _databaseProvider.getDatabaseVendorType());
        for (final String statement : statements) {
            try {
                // getCurrentSession is called per statement, and doWork passes that session's JDBC
                // connection; the connection is not closed here, only the Statement is.
                _sessionFactory.getCurrentSession().doWork(new Work() {
                    @Override
                    public void execute(Connection connection) throws SQLException {
                        // try-with-resources closes each JDBC Statement right after it runs,
                        // including when execute throws.
                        try (Statement jdbcStatement = connection.createStatement()) {
                            jdbcStatement.execute(statement);
                        }
                    }
                });
            }
            catch (RuntimeException ex) {
                // Only an explicit Boolean.FALSE keeps going; TRUE and null both rethrow, so a
                // null flag behaves like stop-on-error and the remaining statements are skipped.
                if (!Boolean.FALSE.equals(stopOnError)) {
                    throw ex;
                }
                // When continuing, the failure is logged with the script name and the statement
                // text, and the loop moves on to the next statement.
                LOG.error(ex, "Statement of script {0} failed: {1}", scriptName, statement);
            }
        }
    }

    @Override
    public void execute(String scriptName, Boolean stopOnError, InputStream script, ParameterToValue... params) {
        String text;
        try {
            // The stream is read to its end but not closed here; the caller owns it, and
            // executeAllItemLevelScripts closes its own streams with try-with-resources.
            text = IOUtils.toString(script, StandardCharsets.UTF_8);
        }
        catch (IOException ex) {
            throw new ScriptExecutorException(ScriptExecutorErrorCode.ERROR_CONVERTING_TO_STRING, ex);
        }
        execute(scriptName, stopOnError, text, params);
    }

    /**
     * Runs, in name order, the *.sql scripts found at path/&lt;subtype name in lower case&gt;/ (a Spring resource
     * location, e.g. "classpath:itemscripts").
     */
    @Override
    public void executeAllItemLevelScripts(DefinitionSubtype subtype, String path, ParameterToValue... params) {
        Validate.notNull(subtype);
        Validate.notNull(path);
        Resource[] scripts;
        try {
            scripts = new PathMatchingResourcePatternResolver().getResources(path + "/" + subtype.getName().toLowerCase() + "/*.sql");
        }
        catch (IOException ex) {
            // A lookup failure is not an error: it is logged at debug level and no script runs.
            LOG.debug(ex, "No item-level scripts at {0}", path);
            return;
        }
        Arrays.sort(scripts, new Comparator<Resource>() {
            @Override
            public int compare(Resource one, Resource other) {
                // String.valueOf turns a null file name into "null" so the comparison cannot fail;
                // the order is plain string order, so "10_x.sql" runs before "2_y.sql".
                return String.valueOf(one.getFilename()).compareTo(String.valueOf(other.getFilename()));
            }
        });
        for (Resource script : scripts) {
            try (InputStream input = script.getInputStream()) {
                // Stop-on-error is forced here, so the first failing statement aborts the rest of
                // this script and every later script.
                execute(script.getFilename(), Boolean.TRUE, input, params);
            }
            catch (IOException ex) {
                // An IOException from opening or closing a resource stream is reported with the
                // same error code as a read failure.
                throw new ScriptExecutorException(ScriptExecutorErrorCode.ERROR_CONVERTING_TO_STRING, ex);
            }
        }
    }
}
