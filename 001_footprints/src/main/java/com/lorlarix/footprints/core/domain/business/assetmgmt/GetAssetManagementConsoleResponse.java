/*
 * Carries a console download: a file name with either JNLP text or a binary stream.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.InputStream;

/**
 * The remote console of a device: a JNLP file or an executable.
 */
public class GetAssetManagementConsoleResponse {

    private String _fileName;
    private String _jnlpFileContent;
    private InputStream _blobFileContent;

    public String getFileName() {
        return _fileName;
    }

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public String getJnlpFileContent() {
        return _jnlpFileContent;
    }

    public void setJnlpFileContent(String jnlpFileContent) {
        _jnlpFileContent = jnlpFileContent;
    }

    /**
     * Returns the stored stream itself. Nothing in this class reads or closes it, so whoever
     * consumes the response must do that.
     */
    public InputStream getBlobFileContent() {
        return _blobFileContent;
    }

    public void setBlobFileContent(InputStream blobFileContent) {
        _blobFileContent = blobFileContent;
    }
}
