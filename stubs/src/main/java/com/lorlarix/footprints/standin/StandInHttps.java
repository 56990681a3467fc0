/*
 * The HTTPS part the stand-ins share: a key pair for CN=localhost made by the JDK's keytool in a PKCS12
 * key store (password "standin"), and an HTTPS server on a free loopback port that presents it.
 */
package com.lorlarix.footprints.standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class StandInHttps {

	private static final String PASSWORD = "standin";

	private StandInHttps() {
	}

	/**
	 * Makes a 2048-bit RSA key pair for CN=localhost, valid two days, under the alias in a new PKCS12 key
	 * store at the given path (which must not exist yet), with the further keytool options given
	 * (e.g. "-ext", "SAN=dns:localhost"), and loads that key store.
	 */
	static KeyStore makeKeyPair(File keyStoreFile, String alias, String... options) throws Exception {
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		List<String> command = new ArrayList<>(Arrays.asList(keytool, "-genkeypair", "-alias", alias, "-keyalg", "RSA",
				"-keysize", "2048", "-dname", "CN=localhost"));
		command.addAll(Arrays.asList(options));
		command.addAll(Arrays.asList("-validity", "2", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
				"-storepass", PASSWORD, "-keypass", PASSWORD));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getInputStream().readAllBytes();
		if (process.waitFor() != 0) {
			throw new IOException("keytool could not make the key pair");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		return keyStore;
	}

	/** Starts an HTTPS server on a free loopback port that presents the key of the key store and passes every request to the handler. */
	static HttpsServer start(KeyStore keyStore, HttpHandler handler) throws Exception {
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", handler);
		server.start();
		return server;
	}
}
