package com.lorlarix.footprints.core.messaging.email;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * This class manages the Email Provider Configuration instances.
 */
@Component
public class EmailProviderConfigurationManager
{
    /**
     * Resolved by bean name, so a bean named "defaultEmailProviderConfiguration" must exist for
     * this component to be created.
     */
    @Autowired
    @Qualifier("defaultEmailProviderConfiguration")
    private EmailProviderConfiguration _defaultConfiguration;

    /**
     * Get Email Connection Configuration for email address.
     * It returns the default configuration.
     * @param protocol - protocol which will be used for communicating with mail server
     * @param port - port which will be used for communicating with mail server
     * @param enableStartTLS - TLS property
     * @param enableSSL - SSL property
     * @return Email Connection Configuration for email address
     */
    public Properties getEmailConnectionPropertiesForEmailAddress(String protocol, String port, boolean enableStartTLS,
                                                                  boolean enableSSL)
    {
        // No per-address choice is made here; every call goes to the default configuration with
        // the arguments unchanged.
        return _defaultConfiguration.getEmailConnectionConfiguration(protocol, port, enableStartTLS, enableSSL);
    }
}
