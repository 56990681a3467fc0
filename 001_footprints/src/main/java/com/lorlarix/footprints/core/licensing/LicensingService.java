package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Caches the license in memory. Every change also goes to LicenseUtils through setLicense.
 */
public class LicensingService {

    private static final Log LOG = LogFactory.getLog();
    private static final String CHARSET_NAME = "UTF-8";

    private SystemConfigurableObjectService _configurableObjectService;

    private final BseLicenseLoader _bseLicenseLoader = new BseLicenseLoader();

    private License _license;


	/**
	 * Sets the license on this service and then forwards the license to the LicenseUtils handler.
	 *
	 * @param license The new license or null.
	 */
	private void setLicense(License license)
	{
		// Both copies are updated together. Assigning _license anywhere else would leave
		// LicenseUtils holding a different license.
		_license = license;

		LicenseUtils.setLicense(license);
	}


    /**
     * Creates a new object using the provided configuration service reference.
     *
     * @param configurationService A reference to the configuration service, cannot be null.
     */
    protected LicensingService(SystemConfigurableObjectService configurationService) {
        Validate.notNull(configurationService,
            "Attempting to initialize Licensing Service with a null Configuration Service reference.");
        _configurableObjectService = configurationService;
    }

    /**
     * Determines whether a license has currently been loaded.
     *
     * @return True if a license is available; false otherwise.
     */
    public boolean isLicenseLoaded() {
        // Checks through the factory's shared instance rather than this object. Any Throwable,
        // logged, counts as not loaded. Expiry alone does not count, because false is passed.
        try {
            LicensingService licensingService = LicensingServiceFactory.getInstance();
            licensingService.getLicense(false);
        } catch (Throwable ex) {
            LOG.error(ex, "Could not verify that license was loaded.");
            return false;
        }

        return true;
    }

    /**
     * Builds and retrieves the loaded license.
     *
     * @return The loaded License instance.
     */
    public License getLicense(boolean shouldThrowExceptionIfLicenseIsExpired) {

        // The license is built lazily from stored configuration on the first call. It is reused
        // until clearInMemoryLicense or loadLicense replaces it.
        if (_license == null) {
            setLicense(buildLicense(shouldThrowExceptionIfLicenseIsExpired));
        }

        // Expiry is checked on every call, so a cached license that expires later still fails when
        // the flag is true.
        if (shouldThrowExceptionIfLicenseIsExpired && _license.isLicenseExpired()) {
            throw new LicensingServiceException(LicensingServiceErrorCode.EXPIRED_LICENSE);
        }

        return _license;
    }

    /**
     * Processes and installs the given BSE license file.
     *
     * @param bseLicense the content of the provided license file.
     * @return the loaded License instance.
     */
    public License loadLicense(String bseLicense) {

    	// Null, empty or whitespace-only content is rejected before any parsing.
    	if (StringUtils.isBlank(bseLicense)) {
            throw new IllegalArgumentException("License file is empty.");
        }

        try {
            // Each loader call gets its own fresh stream over the same UTF-8 bytes.
            String licenseXml = _bseLicenseLoader.loadXmlLicense(new ByteArrayInputStream(bseLicense.getBytes(CHARSET_NAME)));
            String storedChecksum = _bseLicenseLoader.getStoredChecksum(new ByteArrayInputStream(bseLicense.getBytes(CHARSET_NAME)));

            // Built with false, so an expired license can still be installed. It is cached before
            // it is persisted.
            setLicense(LicenseBuilder.buildLicense(licenseXml, false));

            persistLicense(licenseXml, storedChecksum);

            // Clear the entitlement cache now that the license has changed
            EntitlementHelper.invalidateEntitlementCache();
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 support is required of every JVM, so this branch is not expected to run.
            throw new LicensingServiceException(LicensingServiceErrorCode.FAILED_TO_PARSE_LICENSE, ex);
        }

        return _license;
    }

    /**
     * Clears any license that has been previously loaded (if any).
     */
    void clearInMemoryLicense() {
        setLicense(null);
    }

    /**
     * Needs stored XML and a stored signature the loader accepts. Missing XML and a rejected
     * signature throw different error codes.
     */
    private License buildLicense(boolean shouldThrowExceptionIfLicenseIsExpired) {
        LicensingConfigurationInfo configurationInfo = getLicensingConfigurationInfo();
        String xmlContent = configurationInfo.getLicenseFile();
        if (xmlContent == null) {
            throw new LicensingServiceException(LicensingServiceErrorCode.FAILED_TO_RETRIEVE_LICENSE_FROM_CONFIGURATION);
        }

        if (_bseLicenseLoader.isValidLicense(xmlContent, configurationInfo.getLicenseSignature())) {
        	setLicense(LicenseBuilder.buildLicense(xmlContent, shouldThrowExceptionIfLicenseIsExpired));
        } else {
            throw new LicensingServiceException(LicensingServiceErrorCode.FAILED_TO_RETRIEVE_SIGNATURE_FROM_CONFIGURATION);
        }

        return _license;
    }

    /**
     * The XML and the checksum are always written together. The system entry is saved on first
     * install and updated afterwards.
     */
    private void persistLicense(String xmlFile, String checksum) {
        boolean isNew = false;

        LicensingConfigurationInfo configurationInfo = getLicensingConfigurationInfo();
        if (configurationInfo == null) {
            configurationInfo = new LicensingConfigurationInfo();
            isNew = true;
        }

        configurationInfo.setLicenseFile(xmlFile);
        configurationInfo.setLicenseSignature(checksum);

        if (isNew) {
            _configurableObjectService.save(configurationInfo);
        } else {
            _configurableObjectService.update(configurationInfo);
        }
    }

    /**
     * persistLicense treats a null result as meaning no entry exists yet.
     */
    private LicensingConfigurationInfo getLicensingConfigurationInfo() {
        return _configurableObjectService.findSingleObjectByOwnerIdAndType(
            ConfigurationObjectType.LICENSING_CONFIGURATION, LicensingConfigurationInfo.class, OwnerId.SYSTEM.getId());
    }
}
