package com.lorlarix.footprints.core.domain.business.externaldata;

import java.io.InputStream;

/**
 * Holds csv connection parameters.
 *
 */
public class CsvConnectionParameters extends ExternalConnectionParameters
{
	/**
	 * The stream is only held here; this class never opens, reads or closes it, so whoever passes
	 * it in owns its lifecycle.
	 */
	private static final long serialVersionUID = -4946407896291812245L;
	private InputStream _csvInputStream;
	private String _delimiter;
	private boolean _isHeaderDisabled;
	private String _encoding;

	/**
	 * @return the csvInputStream
	 */
	public InputStream getCsvInputStream()
	{
		return _csvInputStream;
	}

	/**
	 * @param csvInputStream the csvInputStream to set
	 */
	public void setCsvInputStream(InputStream csvInputStream)
	{
		this._csvInputStream = csvInputStream;
	}

	/**
	 * @return the delimiter
	 */
	public String getDelimiter()
	{
		return _delimiter;
	}

	/**
	 * @param delimiter the delimiter to set
	 */
	public void setDelimiter(String delimiter)
	{
		this._delimiter = delimiter;
	}

	/**
	 * @return the isHeaderDisabled
	 */
	public boolean getIsHeaderDisabled()
	{
		return _isHeaderDisabled;
	}

	/**
	 * @param isHeaderDisabled the isHeaderDisabled to set
	 */
	public void setIsHeaderDisabled(boolean isHeaderDisabled)
	{
		this._isHeaderDisabled = isHeaderDisabled;
	}

	/**
	 * @return the encoding
	 */
	public String getEncoding()
	{
		return _encoding;
	}

	/**
	 * @param encoding the encoding to set
	 */
	public void setEncoding(String encoding)
	{
		this._encoding = encoding;
	}

	/**
	 * csvPath is the stream itself, not a path. A null encoding falls back to UTF-8 only in this
	 * constructor.
	 */
	public CsvConnectionParameters(InputStream csvPath, String delimiter, boolean isHeaderDisabled,
		String encoding)
	{
		this._csvInputStream = csvPath;
		this._delimiter = delimiter;
		this._isHeaderDisabled = isHeaderDisabled;
		this._encoding = encoding;

		if (encoding == null)
		{
			this._encoding = "UTF-8";
		}
	}
}
