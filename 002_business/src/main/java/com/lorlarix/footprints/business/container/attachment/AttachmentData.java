/*
 * Mutable pair of an attachment's metadata and its content stream; this class never reads, resets
 * or closes the stream it holds.
 */
package com.lorlarix.footprints.business.container.attachment;

import java.io.InputStream;

import com.lorlarix.footprints.core.domain.business.AttachmentInfo;

/**
 * An attachment's description and its content.
 */
public class AttachmentData {

	private AttachmentInfo _attachmentInfo;

	private InputStream _inputStream;

	public AttachmentInfo getAttachmentInfo() {
		return _attachmentInfo;
	}

	public void setAttachmentInfo(AttachmentInfo attachmentInfo) {
		_attachmentInfo = attachmentInfo;
	}

	public InputStream getInputStream() {
		return _inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		_inputStream = inputStream;
	}

}
