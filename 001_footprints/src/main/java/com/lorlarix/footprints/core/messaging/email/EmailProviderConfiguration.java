package com.lorlarix.footprints.core.messaging.email;

import java.util.Properties;

/**
 * This interface defines contract fro Email Provider Configuration.
 */
public interface EmailProviderConfiguration
{
    /**
     * Get Email Connection Configuration. Configuration may vary based on domain.
     * @param protocol - protocol which will be used for communicating with mail server
     * @param port - port which will be used for communicating with mail server
     * @param enableStartTLS - TLS property
     * @param enableSSL - SSL property
     * @return Email Connection Configuration
     */
    Properties getEmailConnectionConfiguration(String protocol, String port, boolean enableStartTLS, boolean enableSSL);
}
