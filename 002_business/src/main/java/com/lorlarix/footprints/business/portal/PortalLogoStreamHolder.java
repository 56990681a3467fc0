/*
 * Holds a logo's InputStream together with its file base name and extension, kept apart as
 * saveTempPortalLogo takes them. The holder itself neither opens nor closes the stream.
 */
package com.lorlarix.footprints.business.portal;

import java.io.InputStream;

/**
 * The content and file name of a portal logo.
 */
public class PortalLogoStreamHolder {

	private InputStream _inputStream;
	private String _fileBaseName;
	private String _fileExtension;

	public InputStream getInputStream() {
		return _inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		_inputStream = inputStream;
	}

	public String getFileBaseName() {
		return _fileBaseName;
	}

	public void setFileBaseName(String fileBaseName) {
		_fileBaseName = fileBaseName;
	}

	public String getFileExtension() {
		return _fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		_fileExtension = fileExtension;
	}
}
