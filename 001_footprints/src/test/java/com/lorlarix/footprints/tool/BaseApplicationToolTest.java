package com.lorlarix.footprints.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineOption;

import org.junit.Test;

public class BaseApplicationToolTest {

    private static final class Tool extends BaseApplicationTool {
        private final boolean _argumentsValid;
        private boolean _executed;
        private boolean _closed;

        Tool(boolean argumentsValid) {
            _argumentsValid = argumentsValid;
        }

        @Override
        protected int executeTool() throws Exception {
            _executed = true;
            getBeanFactory().getBean(BootstrapUtils.class);
            return getArgs().length;
        }

        @Override
        public String getContextFileName() {
            return "errorcodescanner-beans.xml";
        }

        @Override
        public String getFactoryContextName() {
            return null;
        }

        @Override
        protected String getToolName() {
            return "Test Tool";
        }

        @Override
        protected CommandLineOption[] getCommandLineOptions() {
            return new CommandLineOption[] {new CommandLineOption("x", "An option.", true, false)};
        }

        @Override
        protected void close() {
            _closed = true;
        }

        @Override
        protected boolean verifyCommandLineArguments() {
            return _argumentsValid;
        }
    }

    @Test
    public void runsTheToolWithItsContextAndTheEnvironmentSettings() throws Exception {
        BootstrapUtils.deinitialize();
        Tool tool = new Tool(true);

        assertEquals(2, tool.runCommandLineMode(new String[] {"-x", "y"}));

        assertTrue(tool._closed);
        assertTrue(BootstrapUtils.getSystemLocaleCode().matches("[a-z]{2}_[A-Z]{2}"));
    }

    @Test
    public void invalidArgumentsStopBeforeTheTool() throws Exception {
        Tool tool = new Tool(false);

        assertEquals(1, tool.runCommandLineMode(new String[] {"-y"}));

        assertFalse(tool._executed);
    }
}
