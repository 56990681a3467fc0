/*
 * Renames one key in a UTF-8 properties file. setParameters reads the path, the old key, the new
 * key and an optional overwrite flag. execute loads the file and requires the old key to have a
 * value. Only when the flag is true does it move that value to the new key and rewrite the whole
 * file; with the flag false the file is read but left untouched.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

public class CmdRenameProperty extends DeploymentCommand{
      static {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRenameProperty.class.getName(),new CmdRenameProperty());
    }

    private String _path;
    private String _oldKey;
    private String _newKey;
    /**
     * Stays false unless the overwrite parameter says otherwise, so by default execute changes
     * nothing.
     */
    private boolean _overwrite;



    public CmdRenameProperty(){

        
    }

    public void setOldKey(String oldKey) {
        _oldKey = oldKey;
    }

    public String getOldKey() {
        return _oldKey;
    }

    public void setNewKey(String newKey) {
        _newKey = newKey;
    }

    public String getNewKey() {
        return _newKey;
    }

    public void setPath(String path) {
        _path = path;
    }

    public String getPath() {
        return _path;
    }

    private void setOverwrite(boolean overwrite) {
        _overwrite = overwrite;
    }

    private boolean getOverwrite() {
        return _overwrite;
    }

    @Override
    public void setParameters(Map<String, Object> parameters) {
        this.setOldKey((String)parameters.get("oldkey"));        
        this.setNewKey((String)parameters.get("newkey"));
        this.setPath(convertToAbsolutePath((String) parameters.get("path")));
        // Matched case-insensitively, so TRUE or False both work; any other text, or no parameter
        // at all, leaves the flag as it was.
        String overwrite = (String)parameters.get("overwrite");
        if(overwrite!=null){
           if("true".equals(overwrite.toLowerCase())){
               this.setOverwrite(true);
           } 
           if("false".equals(overwrite.toLowerCase())){
               this.setOverwrite(false);
           } 
        }
    }

    @Override
    public void execute() throws DeploymentException {
        File file = new File(this.getPath());

        Properties pros = new Properties();
        Writer out = null;
        Reader in = null;

        // Checked first so that a missing file is reported with its absolute path rather than as a
        // stream error.
        if(!file.exists()){
            throw new DeploymentException("Source file "+file.getAbsolutePath()+" doesn't exists");
        }
        
        try{
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            pros.load(in);
            String value = pros.getProperty(this._oldKey);
            if(value == null){
               // Thrown from inside the try, so the finally block below still closes the reader
               // before the exception propagates.
               throw new DeploymentException("There is no value for property \""+this._oldKey+"\"");
            }
            if(this._overwrite){
                // The old key is removed before the new one is set, so if both keys are equal the
                // entry simply keeps its value; e.g. a.b=1 with newkey a.c gives a.c=1 and no a.b.
                pros.remove(_oldKey);
                pros.setProperty(getNewKey(), value);
            }
            else{
               // Leaving here skips the write section, and the finally block still closes the
               // reader.
               return;
            }

        }
        catch(IOException e){
            throw new DeploymentException(e.getMessage(),e);

        }
        finally {
             // An exception from close replaces any exception already leaving the try block.
             try {
               if (null != in ) {
                  in.close();
               }
            }
            catch (IOException e) {
                throw new DeploymentException(e.getMessage(),e);
            }
        }


        try{
            // Opening the stream truncates the file, and store writes every loaded entry back with
            // a timestamp comment, so the file's earlier comments and key order are not kept.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
            pros.store(out, null);
        }
        catch(IOException ex){
            throw new DeploymentException(ex.getMessage(), ex);
        }
        finally {
            try {
               if (null != out) {
                   out.close();
               }
            } catch (IOException ex) {
               throw new DeploymentException(ex.getMessage(), ex);
            }
        }
        

    }

    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdRenameProperty();
    }

}
