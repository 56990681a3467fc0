package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.infrastructure.utility.common.EncodingUtils;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * Token manager generates HMAC signature using a secret string of 20 bytes length.
 * The secret string itself is stored together with the system configuration.
 * If security token manager can't find the secret 
 * then it generates the new one and saves it in system configuration as the part of {@link SecretConfigurationInfo}.
 * </pre>
 * 
 */

@Component
public class SecurityTokenManager {

    /**
     * Rewritten by every generateSecurityToken call from the stored configuration.
     */
    private byte[] _secret;
    private SystemConfigurableObjectService _configurableObjectService;

    @Autowired
    public void setConfigurableObjectService(SystemConfigurableObjectService configurableObjectService) {
        _configurableObjectService = configurableObjectService;
    }

    /**
     * Generates signature of data
     * 
     * @param data
     *            input data for generating signature
     * @return HMAC signature of the data using the stored secret
     */
    public synchronized byte[] generateSecurityToken(byte[] data) {
        Validate.notNull(data);
        // Configuration is read on every call, so a secret saved elsewhere is used for the next
        // token.
        initializeSecret();
        return EncryptionUtils.generateHmac(data, _secret);
    }

    private void initializeSecret() {
        SecretConfigurationInfo secretInfo = getSecretInfo();

        String secretStr = secretInfo.getSecret();
        // A null or empty stored secret causes a new 20-byte secret to be generated and saved
        // before signing.
        if (secretStr == null || secretStr.isEmpty()) {
            _secret = EncryptionUtils.generateRandomByteASCIIString(20);
            saveSecretInfo(_secret, secretInfo);
            // Read back after saving so this call and all later ones derive the HMAC key the same
            // way, from the stored string.
            _secret = EncodingUtils.getUTF8Bytes(getSecretInfo().getSecret());
        } else {
            _secret = EncodingUtils.getUTF8Bytes(secretStr);
        }
    }

    private SecretConfigurationInfo getSecretInfo() {

        return getSecretConfigurationInfo();
    }

    protected SecretConfigurationInfo getSecretConfigurationInfo() {
        return _configurableObjectService.findSingleObjectByOwnerIdAndType(ConfigurationObjectType.SECRET_CONFIGURATION,
            SecretConfigurationInfo.class, OwnerId.TENANT_PARTITION.getId());
    }

    private void saveSecretInfo(byte[] secret, SecretConfigurationInfo secretInfo) {
        // The secret is stored as a UTF-8 string, and the key is rebuilt from that string's UTF-8
        // bytes.
        String secretStr = EncodingUtils.convertUTF8BytesToString(secret);
        secretInfo.setSecret(secretStr);

        _configurableObjectService.save(secretInfo);
    }
}
