/*
 * Holds the text pieces for mail session property keys. The suffix constants begin with a dot and
 * go after MAIL_PREFIX plus a protocol name. For example, MAIL_PREFIX + SMTP_PROTOCOL +
 * SERVER_PORT_PROPERTY gives mail.smtp.port, while SMTP_AUTHENTICATION_PROPERTY is already a full
 * key.
 */
package com.lorlarix.footprints.core.messaging.email;

public final class EmailProviderConfigurationConstants
{
    /**
     * Private, so the class only serves as a holder of constants and is never instantiated.
     */
    private EmailProviderConfigurationConstants()
    {
    }

    public static final String MAIL_PREFIX = "mail.";
    public static final String STARTTLS_ENABLE_PROPERTY = ".starttls.enable";
    public static final String SERVER_PORT_PROPERTY = ".port";
    public static final String FALLBACK_PROPERTY = ".socketFactory.fallback";
    public static final String SOCKET_PORT = ".socketFactory.port";
    public static final String SOCKET_FACTORY_CLASS = ".socketFactory.class";
    public static final String SSL_ENABLE = ".ssl.enable";
    public static final String SSL_SOCKET_FACTORY_FALLBACK = ".ssl.socketFactory.fallback";
    public static final String SMTP_PROTOCOL = "smtp";
    public static final String SSL_SOCKET_FACTORY_CLASS_NAME = "com.lorlarix.footprints.business.emailrequest.EmailSecureSocketFactory";
    public static final String SMTP_AUTHENTICATION_PROPERTY = "mail.smtp.auth";
    public static final String CONNECTION_TIMEOUT = ".connectiontimeout";
    public static final String TIMEOUT = ".timeout";
}
