package com.lorlarix.footprints.tool;

import com.lorlarix.footprints.infrastructure.InfrastructureSpringContext;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineOption;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtils;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtilsException;

import java.io.IOException;
import java.util.Arrays;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Base of the command-line tools that run with a Spring context: keeps the arguments, builds the bean
 * factory from the tool's context file and runs the tool.
 */
public abstract class BaseApplicationTool {

    private String[] _args;

    private ClassPathXmlApplicationContext _context;

    /**
     * Does the tool's work once the arguments are verified; returns the exit code.
     */
    protected abstract int executeTool() throws Exception;

    /**
     * The Spring XML file of the tool's beans, on the class path.
     */
    public abstract String getContextFileName();

    /**
     * The name of a bean factory within the context file; the tools' context files hold their beans
     * directly, so they return null.
     */
    public abstract String getFactoryContextName();

    protected abstract String getToolName();

    protected abstract CommandLineOption[] getCommandLineOptions();

    /**
     * Releases what the tool opened; called after executeTool(), also when it fails.
     */
    protected abstract void close();

    protected abstract boolean verifyCommandLineArguments() throws CommandLineUtilsException;

    protected String[] getArgs() {
        return _args;
    }

    protected BeanFactory getBeanFactory() throws IOException {
        if (_context == null) {
            _context = InfrastructureSpringContext.createContext(getContextFileName());
        }
        return _context;
    }

    protected int runCommandLineMode(String[] args) throws Exception {
        _args = args;
        System.out.println("Starting " + getToolName() + "...");
        if (!verifyCommandLineArguments()) {
            System.out.println(CommandLineUtils.getUsageInformation(getToolName(), Arrays.asList(getCommandLineOptions())));
            return 1;
        }
        try {
            return executeTool();
        } finally {
            close();
            if (_context != null) {
                _context.close();
            }
        }
    }
}
