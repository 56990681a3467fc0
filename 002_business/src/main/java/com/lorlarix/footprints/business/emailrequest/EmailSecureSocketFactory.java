/*
 * Wraps a JDK `SSLSocketFactory` built from a fresh `SSLContext` and forwards every socket and
 * cipher-suite call to it. The static `getDefault` returns a new instance each time. A wrapped
 * factory can also be swapped in through the setter, and every later call then uses that factory
 * instead.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.infrastructure.utility.net.NetworkErrorCode;
import com.lorlarix.footprints.infrastructure.utility.net.NetworkException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/*
 * The socket factory that JavaMail is given for SSL connections to mail servers. It trusts the
 * certificates of the JVM's trust store, so a self-signed server certificate must be imported there.
 */
public class EmailSecureSocketFactory extends SSLSocketFactory {

    /** Wrapped socket factory. */
    private SSLSocketFactory _socketFactory;

    /**
     * Replaces the factory built in the constructor. All delegating methods below use whichever
     * factory was set last.
     */
    public void setSSLSocketFactory(SSLSocketFactory socketFactory) {
        _socketFactory = socketFactory;
    }

    /**
     * Class constructor.
     */
    public EmailSecureSocketFactory() {
        // Defaults the protocol to "TLS".
        this("TLS");
    }

    public EmailSecureSocketFactory(final String protocol) {
        try {
            // An unknown protocol name raises `NoSuchAlgorithmException`, which becomes an
            // unchecked `NetworkException` with `NO_DEFAULT_ALGORITHM`. Null key managers mean no
            // client certificate is offered, and null trust managers select the default trust
            // managers.
            SSLContext sc = SSLContext.getInstance(protocol);
            sc.init(null, null, new SecureRandom());
            _socketFactory = sc.getSocketFactory();

        } catch (NoSuchAlgorithmException e) {
            throw new NetworkException(NetworkErrorCode.NO_DEFAULT_ALGORITHM, e);
        } catch (KeyManagementException e) {
            throw new NetworkException(NetworkErrorCode.SSL_INIT_HAS_FAILED, e);
        }
    }

    /**
     * JavaMail obtains a socket factory named by class through its static `getDefault`. Each call
     * builds a new context here, and no instance is shared.
     */
    public static synchronized SocketFactory getDefault() {
        return new EmailSecureSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return _socketFactory.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return _socketFactory.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return _socketFactory.createSocket(address, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return _socketFactory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return _socketFactory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return _socketFactory.createSocket(host, port);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return _socketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return _socketFactory.getSupportedCipherSuites();
    }

}
