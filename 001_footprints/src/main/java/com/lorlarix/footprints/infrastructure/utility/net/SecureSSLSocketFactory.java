/*
 * Builds an SSL socket factory from the key store, the calling thread's protocol and its
 * ignore-certificate flag, then forwards every socket and cipher-suite call to it. The constructor
 * reads CertificateUtils.getKeyStore(), LdapProtocolUtils.getProtocol() and
 * ValidateCertificateUtils.getIgnoreCertificate(), so the protocol must be set on the same thread
 * before construction. It takes the same steps as SecureSSLUtils.getSSLSocketFactory, but wraps
 * the checked exceptions in NetworkException.
 */
package com.lorlarix.footprints.infrastructure.utility.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SecureSSLSocketFactory extends SSLSocketFactory {

	private SSLSocketFactory _socketFactory;
	
	/**
	 * Replaces the delegate built by the constructor; every later call goes to the new factory.
	 */
	public void setSSLSocketFactory(SSLSocketFactory socketFactory) {
		this._socketFactory = socketFactory;
	}

	public SecureSSLSocketFactory() {
		try {
			KeyStore certificatesKeyStore = CertificateUtils.getKeyStore();		
			// Throws when no protocol has been set on this thread, so the factory is never built
			// without one.
			String protocol = LdapProtocolUtils.getProtocol();
			
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
	                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(certificatesKeyStore);
			X509TrustManager defaultTrustManger = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
			
			// Wraps the first default trust manager; when the thread's flag is true, server chains
			// pass without any check.
			SavingTrustManager savingTrustManger = new SavingTrustManager(defaultTrustManger, ValidateCertificateUtils.getIgnoreCertificate());
			SSLContext sslContext = SSLContext.getInstance(protocol);
			// Null key managers and null random let the provider fall back to its defaults.
			sslContext.init(null, new TrustManager[]{savingTrustManger}, null);
			_socketFactory = sslContext.getSocketFactory();
		}
		catch (NoSuchAlgorithmException ex) {
			throw new NetworkException(NetworkErrorCode.NO_DEFAULT_ALGORITHM, ex);
		}
		catch (KeyStoreException ex) {
			throw new NetworkException(NetworkErrorCode.KEYSTORE_INVALID_FOR_TRUST_MANAGER, ex);
		} 
		catch (KeyManagementException ex) {
			throw new NetworkException(NetworkErrorCode.SSL_INIT_HAS_FAILED, ex);
		}
	}


	/**
	 * Returns a new instance of the SSL socket factory.
	 * 
	 * @return a new instance of the factory
	 */
	public synchronized static SocketFactory getDefault() {
		// Each call builds a new factory, so it picks up the calling thread's current protocol and
		// flag.
		return new SecureSSLSocketFactory();
	}

	/**
	 * Returns the cipher suites that are enabled by default.
	 */
	public String[] getDefaultCipherSuites() {
		return _socketFactory.getDefaultCipherSuites();
	}

	/**
	 * Returns the cipher suites which could be used.
	 */
	public String[] getSupportedCipherSuites() {
		return _socketFactory.getSupportedCipherSuites();
	}

	/**
	 * Layers TLS over an existing socket; autoClose decides whether closing the TLS socket also
	 * closes s.
	 */
	public Socket createSocket(Socket s, String host, int port,
			boolean autoClose) throws IOException {
		return _socketFactory.createSocket(s, host, port, autoClose);
	}

	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		return _socketFactory.createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress,
			int localPort) throws IOException, UnknownHostException {
		return _socketFactory.createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return _socketFactory.createSocket(host, port);
	}

	public Socket createSocket(InetAddress host, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return _socketFactory.createSocket(host, port, localAddress, localPort);
	}
}
