package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * require specific Java version.
 */
public class CmdRequireJavaVersion extends DeploymentCommand
{
	static
	{
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRequireJavaVersion.class.getName(), new CmdRequireJavaVersion());
	}
	
	/**
	 * Used when the version string does not start with a digit.
	 */
	private static final String ZERO_VERSION = "0.0";
	
	private String _expectedVendor;
	private BigDecimal _minVersion;
	private BigDecimal _maxVersion;
	
	/**
	 * Keys are tried in order and the first non-empty value wins; the same applies to
	 * VERSION_LOOKUP_KEYS.
	 */
	private static final String[] VENDOR_LOOKUP_KEYS = new String[] {"java.vendor", "java.specification.vendor", "java.vm.vendor", "java.vm.specification.vendor"};
	private static final String[] VERSION_LOOKUP_KEYS = new String[] {"java.version", "java.specification.version", "java.runtime.version"};
	
	/**
	 * Returns expected vendor.
	 * 
	 * @return Expected vendor.
	 */
	public String getExpectedVendor()
	{
		return _expectedVendor;
	}
	
	/**
	 * Sets expected vendor.
	 * 
	 * @param expectedVendor Expected vendor.
	 */
	public void setExpectedVendor(final String expectedVendor)
	{
		_expectedVendor = expectedVendor;
	}
	
	/**
	 * Returns vendor regexp.
	 * 
	 * @return Vendor regexp.
	 */
	public String getVendorRegexp()
	{
		if (_expectedVendor == null)
		{
			return null;
		}
		// The vendor is inserted unquoted, so regex metacharacters in it take effect. The \b
		// boundaries keep whole words, e.g. "oracle" matches "oracle corporation" but not
		// "oracles".
		return ".*\\b" + _expectedVendor + "\\b.*";
	}
	
	/**
	 * Returns minimum version.
	 * 
	 * @return Minimum version.
	 */
	public BigDecimal getMinVersion()
	{
		return _minVersion;
	}
	
	/**
	 * Sets minimum version.
	 * 
	 * @param minVersion Minimum version.
	 */
	public void setMinVersion(final BigDecimal minVersion)
	{
		_minVersion = minVersion;
	}
	
	/**
	 * Returns maximum version.
	 * 
	 * @return Maximum version.
	 */
	public BigDecimal getMaxVersion()
	{
		return _maxVersion;
	}
	
	/**
	 * Sets maximum version.
	 * 
	 * @param maxVersion Maximum version.
	 */
	public void setMaxVersion(final BigDecimal maxVersion)
	{
		_maxVersion = maxVersion;
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#setParameters(java.util.Map)
	 */
	@Override
	public void setParameters(Map<String, Object> parameters)
	{
		String vendor = (String) parameters.get("vendor");
		if (StringUtils.isNotBlank(vendor))
		{
			// Lowercased to match the lowercased property in execute; a blank vendor leaves the
			// vendor check off.
			setExpectedVendor(vendor.toLowerCase());
		}
		// A bound whose key is absent stays null and is not enforced.
		if (parameters.get("minversion") != null)
		{
			setMinVersion(asBigDecimal((String) parameters.get("minversion")));
		}
		if (parameters.get("maxversion") != null)
		{
			setMaxVersion(asBigDecimal((String) parameters.get("maxversion")));
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#execute()
	 */
	@Override
	public void execute() throws DeploymentException
	{
		final String vendorName = getSystemProperty(VENDOR_LOOKUP_KEYS);
		// If none of the vendor properties is set, the empty string is matched and fails the
		// check.
		if (_expectedVendor != null && !vendorName.toLowerCase().matches(getVendorRegexp()))
		{
			throw new DeploymentException("Java vendor is not supported, expected vendor = " + _expectedVendor);
		}
		
		if (_minVersion != null || _maxVersion != null)
		{
			// E.g. "1.8.0_292" gives 1.8, "11.0.2" gives 11.0 and "17" gives 17.0. The comparison
			// is numeric, so 1.10 counts as lower than 1.9.
			final BigDecimal version = asBigDecimal(getSystemProperty(VERSION_LOOKUP_KEYS));
			if (!isVersionInRange(version, _minVersion, _maxVersion))
			{
				// Only the bounds that are set appear in the message.
				String fromToVersionString = "";
				if (_minVersion != null)
				{
					fromToVersionString += " from " + _minVersion.toPlainString();
				}
				if (_maxVersion != null)
				{
					fromToVersionString += " to " + _maxVersion.toPlainString();
				}
				throw new DeploymentException("Java version is not supported, expected version is" + fromToVersionString);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#createDeployCommand()
	 */
	@Override
	public DeploymentCommand createDeployCommand()
	{
		return new CmdRequireJavaVersion();
	}
	
	/**
	 * Parse string java version to {@link BigDecimal}, keeping only the first two numbers.<br/>
	 * <br/>
	 * A version "x.y" is used as is. A version starting with a digit is split on non-digit characters
	 * and the first two numbers are used; if there is only one number, ".0" is appended.<br/>
	 * If version string does not start with a digit, then version 0.0 will be used.<br/>
	 * <br/>
	 * Examples: 1.2.3.4 - > 1.2; 1.2.3 - > 1.2; 1 - > 1.0.<br/>
	 * 
	 * @param version Version.
	 * @return Parsed string version.
	 */
	private BigDecimal asBigDecimal(final String version)
	{
		String acceptableVersion;
		// A plain "x.y" string is used as is.
		if (version.matches("\\d+\\.\\d+"))
		{
			return new BigDecimal(version);
		}
		else if (version.matches("\\d+.*"))
		{
			// Starting with a digit guarantees digits[0] is a non-empty number.
			final String[] digits = version.split("\\D+");
			if (digits.length > 1 && !digits[1].isEmpty())
			{
				acceptableVersion = digits[0] + "." + digits[1];
			}
			else
			{
				acceptableVersion = digits[0] + ".0";
			}
		}
		else
		{
			acceptableVersion = ZERO_VERSION;
		}
		return new BigDecimal(acceptableVersion);
	}
	
	/**
	 * Check whether passed "version" is contained in defined range.<br>
	 * If "minVersion" is not defined then only "maxVersion" is used as upper value or if "maxVersion" is not specified then only "minVersion" is used as lower range value.<br>
	 * If "minVersion" and "maxVersion" are not specified then the result is false, other way if "minVersion" and "maxVersion" are specified then "version" checked
	 * for participating in range "minVersion" and "maxVersion" includes or return false.
	 * 
	 * @param version Version.
	 * @param minVersion Minimum version.
	 * @param maxVersion Maximum version.
	 * @return Flag whether passed "version" is contained in defined range.
	 */
	private boolean isVersionInRange(final BigDecimal version, final BigDecimal minVersion, final BigDecimal maxVersion)
	{
		// With no bounds the result is false, but execute only calls this when at least one bound
		// is set.
		boolean result = false;
		if (minVersion != null && maxVersion != null)
		{
			// Both bounds are inclusive; compareTo ignores scale, so 11.0 equals 11.
			result = version.compareTo(minVersion) >= 0 && version.compareTo(maxVersion) <= 0;
		}
		else if (minVersion != null)
		{
			result = version.compareTo(minVersion) >= 0;
		}
		else if (maxVersion != null)
		{
			result = version.compareTo(maxVersion) <= 0;
		}
		return result;
	}
	
	/** Returns first non-empty system property resolved by given keys or empty string if none of the keys is resolved. */
	private String getSystemProperty(final String[] lookupKeys)
	{
		for (final String key : lookupKeys)
		{
			final String result = System.getProperty(key);
			if (result != null && !result.isEmpty())
			{
				return result;
			}
		}
		return StringUtils.EMPTY;
	}
}
