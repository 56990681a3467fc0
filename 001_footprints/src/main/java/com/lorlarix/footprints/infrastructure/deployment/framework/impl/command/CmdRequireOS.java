/*
 * Checks the machine running the deployment against allowed operating system families and
 * versions, and reports mismatches as warnings and string results instead of failing. The version
 * is the raw os.name system property, and the family is a fixed label derived from Commons Lang
 * SystemUtils flags. Both are computed when an instance is created and can be overridden through
 * the setters. setParameters keeps only the values of the OSFamily and OSVersion maps, and execute
 * compares the detected values against them. The static block registers a prototype with the
 * command factory, and createDeployCommand produces fresh instances.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.LocalizableMessage;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.SystemUtils;

public class CmdRequireOS extends DeploymentCommand
{
	/**
	 * A null collection means that requirement is not checked at all, while an empty one rejects
	 * every OS.
	 */
	private Collection		_requiredOsFamily;
	private Collection 		_requiredOsVersion;

    /**
     * These are initialized per instance from the running JVM. The labels used by makeOsFamily are
     * compile-time constants, so they are available even though they are declared further down.
     */
    private String _os = makeOs();
    private String _osFamily = makeOsFamily();
    private static final String OS_WINDOWS = "Windows";
    private static final String OS_LINUX = "Linux";
    private static final String OS_MAC = "Mac";
    private static final String OS_SOLARIS = "Solaris";
    private static final String OS_UNIX = "Unix";
    private static final String OS_UNKNOWN = "Unknown";

	public Collection getRequiredOsFamily() {
		return _requiredOsFamily;
	}

	public void setRequiredOsFamily(Collection requiredOsFamily) {
		_requiredOsFamily = requiredOsFamily;
	}

	public Collection getRequiredOsVersion() {
		return _requiredOsVersion;
	}

	public void setRequiredOsVersion(Collection requiredOsVersion) {
		_requiredOsVersion = requiredOsVersion;
	}
    
    public String getOs()
    {
        return _os;
    }
    
    private String makeOs()
    {
        return System.getProperty("os.name");
    }

    public void setOs(String os)
    {
        _os = os;
    }

    
    public void setOsFamily(String osFamily)
    {
        _osFamily = osFamily;
    }
    public String getOsFamily()
    {
        return _osFamily;
    }
    /**
     * The order of the tests matters. SystemUtils also reports Linux, Solaris and Mac OS X as
     * Unix, so those are tested first to keep their specific label, and only the remaining Unix
     * systems get the Unix label.
     */
    private String makeOsFamily()
    {
        if (SystemUtils.IS_OS_WINDOWS)
        {
            return OS_WINDOWS;
        }
        else if (SystemUtils.IS_OS_LINUX)
        {
            return OS_LINUX;
        }
        else if (SystemUtils.IS_OS_SOLARIS)
        {
            return OS_SOLARIS;
        }
        else if (SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX)
        {
            return OS_MAC;
        }
        else if (SystemUtils.IS_OS_UNIX)
        {
            return OS_UNIX;
        }
        return OS_UNKNOWN;
    }

    
	@Override
	public void setParameters(Map<String, Object> parameters) {
		if (parameters.get("OSFamily") != null) {
			// Only the map values are kept and the keys are ignored. A value that is not a Map
			// fails the cast with ClassCastException.
			Map familyMap = (Map) parameters.get("OSFamily");
			setRequiredOsFamily(familyMap.values());
		}
		if (parameters.get("OSVersion") != null) {
			Map versionMap = (Map) parameters.get("OSVersion");
			setRequiredOsVersion(versionMap.values());
		}
	}

	@Override
	public void execute() throws DeploymentException {
        
        // Both results start as true, so a check without a requirement reports success. Each
        // result is flipped to false only by its own mismatch, and both warnings can be added in a
        // single run.
        setResult("userHasSupportedOSFamily", "true");
        setResult("userHasSupportedOSVersion", "true");
		// validate OS
		if (getRequiredOsVersion() != null && !getRequiredOsVersion().contains(_os))
        {
            // This is reached when the detected os.name equals none of the listed versions.
            // Matching is on the full name: for example, required ["Windows 10"] with actual
            // "Windows 11" fails.
            setResult("userHasSupportedOSVersion", "false");
            addWarning(new LocalizableMessage(
                "OS version requirement is not fulfilled. OS version must be one of following: {0}; Actual OS version : {1}",
                "warning.operatingSystem.version.notSupported",
					new Object[] { getRequiredOsVersion(), _os }));
		}

		// validate OS familly
		if (getRequiredOsFamily() != null && !getRequiredOsFamily().contains(_osFamily))
        {
            // The comparison is against the derived label, so required values must be spelled
            // exactly like the constants above, for example "Linux" rather than "linux".
            setResult("userHasSupportedOSFamily", "false");
            addWarning(new LocalizableMessage(
                "OS family requirement is not fulfilled. OS family must be one of following: {0}; Actual OS family : {1}",
                "warning.operatingSystem.family.notSupported",
					new Object[] { getRequiredOsFamily(), _osFamily }));
		}
	}

	@Override
	public DeploymentCommand createDeployCommand()
    {
		return new CmdRequireOS();
	}

	static {
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRequireOS.class.getName(), new CmdRequireOS());
	}
}
