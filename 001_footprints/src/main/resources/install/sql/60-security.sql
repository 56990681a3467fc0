-- Security: stored role permission policies (PersistentSecurityPolicy, PersistentTargetMatch).

CREATE TABLE IF NOT EXISTS :fp_schema.security_policy (
    id BIGINT NOT NULL,
    policy_id VARCHAR(1000) NOT NULL,
    content TEXT NOT NULL,
    create_date TIMESTAMP,
    CONSTRAINT pk_security_policy PRIMARY KEY (id),
    CONSTRAINT uk_security_policy_policy_id UNIQUE (policy_id)
);

CREATE TABLE IF NOT EXISTS :fp_schema.security_target_match (
    id BIGINT NOT NULL,
    match_type VARCHAR(16) NOT NULL,
    attribute_id VARCHAR(255) NOT NULL,
    match_value VARCHAR(1000),
    create_date TIMESTAMP,
    policy_fk BIGINT NOT NULL,
    CONSTRAINT pk_security_target_match PRIMARY KEY (id),
    CONSTRAINT fk_security_target_match_policy FOREIGN KEY (policy_fk) REFERENCES :fp_schema.security_policy (id) ON DELETE CASCADE
);

CREATE INDEX IF NOT EXISTS ix_security_target_match_value ON :fp_schema.security_target_match (attribute_id, match_value);

-- The system administrator's password (the people seed leaves it unset) from the install parameter
-- fp_admin_password, the mapping entry of the install flow. It is stored as EncryptionUtils.generateHash
-- stores passwords: an 11-character salt, then the URL-safe base64 of SHA-256(salt and password) without
-- padding. Without the parameter (the placeholder left as it is) the password stays unset.
UPDATE :fp_schema.app_user u
   SET user_pwd = s.salt || translate(rtrim(encode(sha256(convert_to(s.salt || p.pwd, 'UTF8')), 'base64'), '='), '+/', '-_')
  FROM (SELECT substr(md5(random()::text), 1, 11) AS salt) s,
       (SELECT $pw$:fp_admin_password$pw$::text AS pwd) p
 WHERE u.app_user_id = 20101
   AND p.pwd <> '' AND p.pwd <> ':' || 'fp_admin_password' AND p.pwd NOT LIKE '{$%';

-- The internal authentication method: a configuration object AUTHENTICATION_METHOD (owner: the tenant
-- partition) with its name, type and enabled settings; the system administrator's profile uses it.
INSERT INTO :fp_schema.cfg_object (cfg_object_id, cfg_object_type, owner_id) VALUES (60001, 'AUTHENTICATION_METHOD', 1);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val)
SELECT 60011, 'SIMPLE_CONFIGURABLE_OBJECT', s.cfg_setting_id, 60001, 'S', 'FootPrints Internal Authentication'
  FROM :fp_schema.cfg_setting s
 WHERE s.cfg_setting_const = 'authenticationMethodName'
   AND s.spec_class_name = 'com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodConfigurationSettings';
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val)
SELECT 60012, 'SIMPLE_CONFIGURABLE_OBJECT', s.cfg_setting_id, 60001, 'S', 'INTERNAL'
  FROM :fp_schema.cfg_setting s
 WHERE s.cfg_setting_const = 'authenticationMethodType'
   AND s.spec_class_name = 'com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodConfigurationSettings';
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val)
SELECT 60013, 'SIMPLE_CONFIGURABLE_OBJECT', s.cfg_setting_id, 60001, 'B', true
  FROM :fp_schema.cfg_setting s
 WHERE s.cfg_setting_const = 'isAuthenticationMethodEnabled'
   AND s.spec_class_name = 'com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodConfigurationSettings';
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, long_val)
SELECT 60021, 'USER_PROFILE', s.cfg_setting_id, 20111, 'L', 60001
  FROM :fp_schema.cfg_setting s
 WHERE s.cfg_setting_const = 'userAuthenticationMethodId'
   AND s.spec_class_name = 'com.lorlarix.footprints.core.domain.business.settings.usermanagement.SystemProfileConfigurationSettings';

-- The authentication method's setters (AuthenticationMethod.setMethodType, setEnabled, setLdapSecurityType,
-- setLdapSslVersion, setLdapCertificateVerification) store values through ConfigurableEntity.updateValue, which
-- takes only settings whose allowed-values list is CUSTOM; the lists of these settings are made so.
UPDATE :fp_schema.cfg_allow_val_list l
   SET cfg_list_type_name = 'CUSTOM'
  FROM :fp_schema.cfg_setting s
 WHERE s.cfg_allow_val_list_id = l.cfg_allow_val_list_id
   AND s.spec_class_name = 'com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodConfigurationSettings';
