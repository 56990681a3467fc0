/*
 * Builds a fresh Properties object for one mail protocol, each key formed from MAIL_PREFIX, the
 * protocol and a property suffix, so the same code serves SMTP or another protocol.
 */
package com.lorlarix.footprints.core.messaging.email;

import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * The JavaMail properties of a connection to a mail server: its port, STARTTLS, and SSL through
 * the socket factory that checks the server's certificate against the JVM's trust store.
 */
@Component("defaultEmailProviderConfiguration")
public class DefaultEmailProviderConfiguration implements EmailProviderConfiguration
{
    /** Connection and read timeout, in milliseconds. */
    private static final String TIMEOUT_MILLIS = "60000";

    @Override
    public Properties getEmailConnectionConfiguration(String protocol, String port, boolean enableStartTLS,
                                                      boolean enableSSL)
    {
        final String prefix = EmailProviderConfigurationConstants.MAIL_PREFIX + protocol;
        final Properties properties = new Properties();
        // A null port leaves the port unset, so JavaMail uses the protocol's default.
        if (port != null)
        {
            properties.setProperty(prefix + EmailProviderConfigurationConstants.SERVER_PORT_PROPERTY, port);
        }
        // Both timeouts are set on every connection, so a mail server that does not answer fails
        // after a minute instead of blocking the sending thread.
        properties.setProperty(prefix + EmailProviderConfigurationConstants.CONNECTION_TIMEOUT, TIMEOUT_MILLIS);
        properties.setProperty(prefix + EmailProviderConfigurationConstants.TIMEOUT, TIMEOUT_MILLIS);
        if (enableStartTLS)
        {
            properties.setProperty(prefix + EmailProviderConfigurationConstants.STARTTLS_ENABLE_PROPERTY, "true");
        }
        // STARTTLS and SSL are set independently, so a caller passing both as true gets both.
        if (enableSSL)
        {
            properties.setProperty(prefix + EmailProviderConfigurationConstants.SSL_ENABLE, "true");
            properties.setProperty(prefix + EmailProviderConfigurationConstants.SOCKET_FACTORY_CLASS,
                                   EmailProviderConfigurationConstants.SSL_SOCKET_FACTORY_CLASS_NAME);
            properties.setProperty(prefix + EmailProviderConfigurationConstants.FALLBACK_PROPERTY, "false");
            properties.setProperty(prefix + EmailProviderConfigurationConstants.SSL_SOCKET_FACTORY_FALLBACK, "false");
            // The SSL socket port repeats the connection port; with a null port neither is set.
            if (port != null)
            {
                properties.setProperty(prefix + EmailProviderConfigurationConstants.SOCKET_PORT, port);
            }
        }
        return properties;
    }
}
