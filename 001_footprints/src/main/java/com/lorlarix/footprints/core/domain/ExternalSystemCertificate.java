package com.lorlarix.footprints.core.domain;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A certificate file stored for connections to external systems.
 */
public class ExternalSystemCertificate implements DomainObject {

	private static final long serialVersionUID = -2247335880945530318L;

	private Long _id;
	private String _name;
	private byte[] _certificate;

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public byte[] getCertificate() {
		return _certificate;
	}

	public void setCertificate(byte[] certificate) {
		_certificate = certificate;
	}

	/**
	 * The certificate bytes as a new stream on each call.
	 */
	public InputStream getAsInputStream() {
		return new ByteArrayInputStream(_certificate);
	}
}
