/*
 * Replaces every occurrence of the "oldValue" parameter with "newValue" in the text file named by
 * "path". The whole file is read in the platform default charset, the replacement is done in
 * memory, and the file is overwritten with the result in the same charset. Any I/O failure, such
 * as a missing file, is rethrown as a DeploymentException.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class CmdStringReplaceValue extends DeploymentCommand {

    static {
    	// Registers a prototype under the class name when the class is initialized;
    	// createDeployCommand supplies fresh instances.
    	DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
                CmdStringReplaceValue.class.getName(), new CmdStringReplaceValue());
    }

    public CmdStringReplaceValue() {
    }


    private String _oldValue;
    private String _newValue;
    private String _path;

    private void setOldValue(String oldValue) {
        _oldValue = oldValue;
    }

    private String getOldValue() {
        return _oldValue;
    }

    private void setNewValue(String newValue) {
        _newValue = newValue;
    }

    private String getNewValue() {
        return _newValue;
    }

    private void setPath(String path) {
        _path = path;
    }

    private String getPath() {
        return _path;
    }

    @Override
    public void setParameters(Map<String, Object> parameters) {
        // The path is made absolute once here; execute opens exactly this path for both reading
        // and writing.
        setPath(convertToAbsolutePath( (String)parameters.get("path") ));
        setOldValue( (String)parameters.get("oldValue") );
        setNewValue( (String)parameters.get("newValue") );
    }

    @Override
    public void execute() throws DeploymentException {

        try {
            File file = new File(_path);
            InputStream fileStream = new FileInputStream(file);

            String content;
            try {
                // Reads the entire file into memory, so memory use grows with file size.
                content = IOUtils.toString(fileStream, Charset.defaultCharset());
            } finally {
                // The input stream is closed before the same file is reopened for writing.
                fileStream.close();
            }
            // Every occurrence is replaced, e.g. "host=old;old" with "old" to "new" gives
            // "host=new;new". StringUtils.replace returns the content unchanged when oldValue is
            // null or empty or newValue is null.
            String newContent = StringUtils.replace(content, _oldValue, _newValue);

            // Opening the output stream truncates the file before the new content is written.
            FileOutputStream fileOut = new FileOutputStream(file);

            DataOutputStream output = null;
            try {
                output = new DataOutputStream(fileOut);
                // Write back in the same charset the content was read with
                output.write(newContent.getBytes(Charset.defaultCharset()));
            } finally {
                if (output != null) {
                    // Closing the DataOutputStream also closes the underlying FileOutputStream.
                    output.close();
                }
            }
        } catch (IOException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }

    }

    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdStringReplaceValue();
    }

}
