package com.lorlarix.footprints.business.calendar.util;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;

/**
 * Buffers byte level output from servlet responses.
 */
public class BufferedServletOutputStream extends ServletOutputStream {

	private static final Log LOG = LogFactory.getLog();
	
	private ByteArrayOutputStream _Buffer = new ByteArrayOutputStream();

	@Override
	public void write(int b) throws IOException {
		// Bytes stay in memory until read back; nothing is forwarded to the client.
		this._Buffer.write(b);
	}

	/**
	 * Returns an input stream for reading data from the buffer.
	 */
	public InputStream getBufferInputStream() {
		// Takes a copy of the bytes written so far; later writes do not show up in the returned
		// stream.
		return new ByteArrayInputStream(this._Buffer.toByteArray());
	}
	
	/**
	 *  Returns true if the buffer is empty.  Can be used to determine
	 *  if a servlet has output data.
	 */
	public boolean isEmpty() {
		return (this._Buffer.size() == 0);
	}
}
