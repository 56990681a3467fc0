/*
 * Carries the settings of one update pack as simple properties, and getId derives a readable
 * identifier from its file name and versions.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.VersionUpdatePack;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class VersionUpdatePackImpl implements VersionUpdatePack {

    private static final long serialVersionUID = -6581887412636766168L;
    
    private String _configFile;
    private String _fromVersion;
    private String _toVersion;
    private int _weight;
    private boolean _postPreInstall;
    private String[] _supportedBuildNumbers;
        
    @Override
    public String getConfigFile() {
        return _configFile;
    }
    
    @Override
    public void setConfigFile(String configFile) {
        this._configFile = configFile;
    }
    
    @Override
    public String getFromVersion() {
        return _fromVersion;
    }
    
    @Override
    public void setFromVersion(String fromVersion) {
        this._fromVersion = fromVersion;
    }
    
    @Override
    public String getToVersion() {
        return _toVersion;
    }
    
    @Override
    public void setToVersion(String toVersion) {
        this._toVersion = toVersion;
    }
    
    @Override
    public int getWeight() {
        return _weight;
    }
    
    @Override
    public void setWeight(int weight) {
        this._weight = weight;
    }

    @Override
    public boolean isPostPreInstall() {
        return _postPreInstall;
    }

    @Override
    public void setPostPreInstall(boolean postPreInstall) {
        this._postPreInstall = postPreInstall;
    }

    /**
     * The manager stores this identifier as update_pack_id in the configuration and in the command
     * status.
     */
    @Override
    public String getId() {
        String result;
        // The id is the config file name without its last extension, plus the version range when
        // _postPreInstall is set: "/packs/upgrade.xml" from 1.0 to 2.0 gives "upgrade", or
        // "upgrade-1.0-to-2.0". Without a config file it is "1.0-2.0"; a file name with no dot is
        // used whole.
        if (_configFile != null) {
            File configFile = new File(_configFile);
            result = StringUtils.substringBeforeLast(configFile.getName(), ".");               
            if (_postPreInstall) {
                result += "-" + getFromVersion() + "-to-" + getToVersion();               
            } // if                
        } else {
            result = getFromVersion() + "-" + getToVersion();
        } //if
        return result;
    }

    @Override
    public String[] getSupportedBuildNumbers() {
        // Returns the array it was given, so a caller's changes to it show here.
        return _supportedBuildNumbers;
    }
    
    @Override
    public void setSupportedBuildNumbers(String[] supportedBuildNumbers) {
        _supportedBuildNumbers = supportedBuildNumbers;
    }
} //VersionUpdatePackImpl
