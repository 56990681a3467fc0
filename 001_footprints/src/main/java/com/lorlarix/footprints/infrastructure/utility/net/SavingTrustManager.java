package com.lorlarix.footprints.infrastructure.utility.net;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

/**
 * Wraps a default trust manager, optionally skipping the server certificate check.
 */
public class SavingTrustManager implements X509TrustManager {

	/**
	 * Trust manager.
	 */
	private X509TrustManager _trustManager;
	
	/**
	 * Trust manager getter.
	 * @return the trust manager.
	 */
	public X509TrustManager getTrustManager() {
		return _trustManager;
	}

	/**
	 * Trust manager setter.
	 * @param trustManager trust manager to be set.
	 */
	public void setTrustManager(X509TrustManager trustManager) {
		this._trustManager = trustManager;
	}

	/**
	 * Chain of certificates.
	 */
	private X509Certificate _chain[];
	
	/**
	 * Chain of certificates.
	 * @return the chain of certificates.
	 */
	public X509Certificate[] getChain() {
		if(_chain != null){
			return Arrays.copyOf(_chain, _chain.length);
		}
		return new X509Certificate[0];
	}

	/**
	 * Chain of certificates setter.
	 * @param chain certificates setter.
	 */
	public void setChain(X509Certificate[] chain) {
		if(chain != null){
			this._chain = Arrays.copyOf(chain, chain.length);
		}
		else {
			this._chain = null;
		}
	}

	/**
	 * Whether to check on the certificate or to ignore it.
	 */
	private boolean _ignoreCertificate;
	
	/**
	 * Constructor.
	 * @param trustManager internal trust manager.
	 * @param ignoreCertificate whether to ignore the certificate verification or not.
	 */
	public SavingTrustManager(X509TrustManager trustManager, boolean ignoreCertificate) {
		_trustManager = trustManager;
		_ignoreCertificate = ignoreCertificate;
	}

	/**
	 * {@inheritDoc}
	 * @param chain
	 * 			certificates
	 * @param authType
	 * 			authentication type.
	 * @throws CertificateException
	 *            the certificate chain is not trusted.
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if(!_ignoreCertificate){
			_trustManager.checkServerTrusted(chain, authType);
		}
	}
	
	/**
	 * Not supported.
	 * @param chain
	 * 			certificates
	 * @param authType
	 * 			authentication type.
	 * @throws UnsupportedOperationException
	 *            always.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		NopUtils.unused(authType, chain);
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
