package com.lorlarix.footprints.core.systeminformation;

/**
 * Stores system information.
 */
public class SystemInformation {

    /** Version of the product. */
    private String _productVersion;

    /** Version of the release. */
    private String _releaseVersion;

    /** The build number. */
    private String _buildNumber;

    /** Version of the web server on which is installed the application. */
    private String _webServerVersion;

    /** The system JRE path. */
    private String _javaPath;

    /** Web Server location */
    private String _webServerLocation;

    /**
     * Gets the Version of the product.
     *
     * @return Version of the product.
     */
    public String getProductVersion() {
        // Plain holder with no validation. Every field is a String that stays null until its
        // setter runs, so callers must allow for null.
        return _productVersion;
    }

    /**
     * Sets the Version of the product.
     *
     * @param productVersion
     *                Version of the product.
     */
    public void setProductVersion(final String productVersion) {
        // Stored as given; no format is checked.
        _productVersion = productVersion;
    }

    /**
     * Gets the Version of the release.
     *
     * @return Version of the release.
     */
    public String getReleaseVersion() {
        return _releaseVersion;
    }

    /**
     * Sets the Version of the release.
     *
     * @param releaseVersion
     *            Version of the release.
     */
    public void setReleaseVersion(final String releaseVersion) {
        // Stored as given; no format is checked.
        _releaseVersion = releaseVersion;
    }

    /**
     * Gets the The build number.
     *
     * @return The build number.
     */
    public String getBuildNumber() {
        return _buildNumber;
    }

    /**
     * Sets the The build number.
     *
     * @param buildNumber
     *                The build number.
     */
    public void setBuildNumber(final String buildNumber) {
        // Kept as a String, so the number is not parsed or range-checked.
        _buildNumber = buildNumber;
    }

    /**
     * Gets the version of the web server on which is installed the application.
     *
     * @return Version of the web server on which is installed the application.
     */
    public String getWebServerVersion() {
        return _webServerVersion;
    }

    /**
     * Sets the Version of the web server on which is installed the application.
     *
     * @param webServerVersion
     *                Version of the web server on which is installed the application.
     */
    public void setWebServerVersion(final String webServerVersion) {
        // Stored as given; null is accepted.
        _webServerVersion = webServerVersion;
    }

    /**
     * Gets the system JRE path.
     *
     * @return The system JRE path.
     */
    public String getJavaPath() {
        return _javaPath;
    }

    /**
     * Sets the system JRE path.
     *
     * @param javaPath
     *                The system JRE path.
     */
    public void setJavaPath(final String javaPath) {
        // The path is stored as given, with no existence check or normalisation.
        _javaPath = javaPath;
    }

    /**
     * Gets the webServerLocation.
     *
     * @return the webServerLocation.
     */
    public String getWebServerLocation() {
      return _webServerLocation;
    }

    /**
     * Sets the webServerLocation.
     *
     * @param webServerLocation
     *            the webServerLocation.
     */
    public void setWebServerLocation(final String webServerLocation) {
      // Stored as given; null is accepted.
      _webServerLocation = webServerLocation;
    }

}
