/*
 * Renames a single file in place as a deployment step: setParameters stores an absolute source
 * path and a bare new name, and execute moves the file to that name inside the same parent
 * directory, turning any I/O failure into a DeploymentException.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class CmdRenameFile extends DeploymentCommand {
    static {
        // Loading the class registers a prototype instance with the command factory under the
        // class name.
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRenameFile.class.getName(),new CmdRenameFile());
    }


    private String _path;
    private String _newName;

    public CmdRenameFile(){

    }

    public void setPath(String path) {
        _path = path;
    }

    public String getPath() {
        return _path;
    }

    public void setNewName(String newName) {
        _newName = newName;
    }

    public String getNewName() {
        return _newName;
    }

    @Override
    public void setParameters(Map<String, Object> parameters) {
        this.setPath(this.convertToAbsolutePath((String) parameters.get("path")));
        this.setNewName((String) parameters.get("newname"));
    }

    @Override
    public void execute() throws DeploymentException {
        try {
            File existentFile = new File(this.getPath());


            // The target keeps the source's parent directory, e.g. path /opt/app/a.txt with
            // newname b.txt becomes /opt/app/b.txt; moveFile fails with an IOException if the
            // source is missing or the target already exists.
            FileUtils.moveFile(existentFile, new File(existentFile.getParent()+"/"+_newName));
        } catch (IOException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }

    }


    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdRenameFile();
    }
}
