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

-- The default field permissions (VIEW and EDIT on every field: ComplexPermissionStates of type FIELD,
-- owner -1, serialized as DefaultSecurityService stores them) of the role templates Workspace
-- Administrator (20011) and Agent (20013); a workspace's built-in roles copy them when it is made.
INSERT INTO :fp_schema.security_policy (id, policy_id, content) VALUES (60101, '20011FIELD/-1//', 'rO0ABXNyAEhjb20ubG9ybGFyaXguZm9vdHByaW50cy5jb3JlLnNlY3VyaXR5LnBlcm1pc3Npb24uQ29tcGxleFBlcm1pc3Npb25TdGF0ZXMU0G//RP9aQAIAAkwABF9rZXl0ABJMamF2YS9sYW5nL1N0cmluZztMAAZfdmFsdWVxAH4AAXhyAEtjb20ubG9ybGFyaXguZm9vdHByaW50cy5jb3JlLnNlY3VyaXR5LnBlcm1pc3Npb24uRGVmaW5pdGlvblBlcm1pc3Npb25TdGF0ZXNOmsNAZQ7UIgIAAUwADV9kZWZpbml0aW9uSWR0ABBMamF2YS9sYW5nL0xvbmc7eHIARWNvbS5sb3JsYXJpeC5mb290cHJpbnRzLmNvcmUuc2VjdXJpdHkucGVybWlzc2lvbi5QZXJtaXNzaW9uVHlwZVN0YXRlc+plzaIDwJd9AgACTAAPX3Blcm1pc3Npb25UeXBldABBTGNvbS9sb3JsYXJpeC9mb290cHJpbnRzL2NvcmUvc2VjdXJpdHkvcGVybWlzc2lvbi9QZXJtaXNzaW9uVHlwZTtMAAxfcGVybWlzc2lvbnN0AA9MamF2YS91dGlsL01hcDt4cH5yAD9jb20ubG9ybGFyaXguZm9vdHByaW50cy5jb3JlLnNlY3VyaXR5LnBlcm1pc3Npb24uUGVybWlzc2lvblR5cGUAAAAAAAAAABIAAHhyAA5qYXZhLmxhbmcuRW51bQAAAAAAAAAAEgAAeHB0AAVGSUVMRHNyABdqYXZhLnV0aWwuTGlua2VkSGFzaE1hcDTATlwQbMD7AgABWgALYWNjZXNzT3JkZXJ4cgARamF2YS51dGlsLkhhc2hNYXAFB9rBwxZg0QMAAkYACmxvYWRGYWN0b3JJAAl0aHJlc2hvbGR4cD9AAAAAAAAMdwgAAAAQAAAAAn5yAEBjb20ubG9ybGFyaXguZm9vdHByaW50cy5jb3JlLnNlY3VyaXR5LnBlcm1pc3Npb24uRmllbGRQZXJtaXNzaW9uAAAAAAAAAAASAAB4cQB+AAl0AARWSUVXc3IAEWphdmEubGFuZy5Cb29sZWFuzSBygNWc+u4CAAFaAAV2YWx1ZXhwAX5xAH4AD3QABEVESVRxAH4AE3gAc3IADmphdmEubGFuZy5Mb25nO4vkkMyPI98CAAFKAAV2YWx1ZXhyABBqYXZhLmxhbmcuTnVtYmVyhqyVHQuU4IsCAAB4cP//////////dAAAcQB+ABk=');
INSERT INTO :fp_schema.security_target_match (id, match_type, attribute_id, match_value, policy_fk) VALUES (60111, 'SUBJECT', 'urn:oasis:names:tc:xacml:2.0:subject:role-id', '20011', 60101);
INSERT INTO :fp_schema.security_target_match (id, match_type, attribute_id, match_value, policy_fk) VALUES (60112, 'RESOURCE', 'urn:oasis:names:tc:xacml:1.0:resource:resource-id', 'FIELD', 60101);
INSERT INTO :fp_schema.security_target_match (id, match_type, attribute_id, match_value, policy_fk) VALUES (60113, 'RESOURCE', 'urn:oasis:names:tc:xacml:1.0:resource:property-0', '/-1', 60101);
INSERT INTO :fp_schema.security_target_match (id, match_type, attribute_id, match_value, policy_fk) VALUES (60114, 'RESOURCE', 'urn:oasis:names:tc:xacml:1.0:resource:property-1', '/', 60101);
INSERT INTO :fp_schema.security_target_match (id, match_type, attribute_id, match_value, policy_fk) VALUES (60115, 'RESOURCE', 'urn:oasis:names:tc:xacml:1.0:resource:property-2', '/', 60101);
INSERT INTO :fp_schema.security_policy (id, policy_id, content) VALUES (60102, '20013FIELD/-1//', 'rO0ABXNyAEhjb20ubG9ybGFyaXguZm9vdHByaW50cy5jb3JlLnNlY3VyaXR5LnBlcm1pc3Npb24uQ29tcGxleFBlcm1pc3Npb25TdGF0ZXMU0G//RP9aQAIAAkwABF9rZXl0ABJMamF2YS9sYW5nL1N0cmluZztMAAZfdmFsdWVxAH4AAXhyAEtjb20ubG9ybGFyaXguZm9vdHByaW50cy5jb3JlLnNlY3VyaXR5LnBlcm1pc3Npb24uRGVmaW5pdGlvblBlcm1pc3Npb25TdGF0ZXNOmsNAZQ7UIgIAAUwADV9kZWZpbml0aW9uSWR0ABBMamF2YS9sYW5nL0xvbmc7eHIARWNvbS5sb3JsYXJpeC5mb290cHJpbnRzLmNvcmUuc2VjdXJpdHkucGVybWlzc2lvbi5QZXJtaXNzaW9uVHlwZVN0YXRlc+plzaIDwJd9AgACTAAPX3Blcm1pc3Npb25UeXBldABBTGNvbS9sb3JsYXJpeC9mb290cHJpbnRzL2NvcmUvc2VjdXJpdHkvcGVybWlzc2lvbi9QZXJtaXNzaW9uVHlwZTtMAAxfcGVybWlzc2lvbnN0AA9MamF2YS91dGlsL01hcDt4cH5yAD9jb20ubG9ybGFyaXguZm9vdHByaW50cy5jb3JlLnNlY3VyaXR5LnBlcm1pc3Npb24uUGVybWlzc2lvblR5cGUAAAAAAAAAABIAAHhyAA5qYXZhLmxhbmcuRW51bQAAAAAAAAAAEgAAeHB0AAVGSUVMRHNyABdqYXZhLnV0aWwuTGlua2VkSGFzaE1hcDTATlwQbMD7AgABWgALYWNjZXNzT3JkZXJ4cgARamF2YS51dGlsLkhhc2hNYXAFB9rBwxZg0QMAAkYACmxvYWRGYWN0b3JJAAl0aHJlc2hvbGR4cD9AAAAAAAAMdwgAAAAQAAAAAn5yAEBjb20ubG9ybGFyaXguZm9vdHByaW50cy5jb3JlLnNlY3VyaXR5LnBlcm1pc3Npb24uRmllbGRQZXJtaXNzaW9uAAAAAAAAAAASAAB4cQB+AAl0AARWSUVXc3IAEWphdmEubGFuZy5Cb29sZWFuzSBygNWc+u4CAAFaAAV2YWx1ZXhwAX5xAH4AD3QABEVESVRxAH4AE3gAc3IADmphdmEubGFuZy5Mb25nO4vkkMyPI98CAAFKAAV2YWx1ZXhyABBqYXZhLmxhbmcuTnVtYmVyhqyVHQuU4IsCAAB4cP//////////dAAAcQB+ABk=');
INSERT INTO :fp_schema.security_target_match (id, match_type, attribute_id, match_value, policy_fk) VALUES (60116, 'SUBJECT', 'urn:oasis:names:tc:xacml:2.0:subject:role-id', '20013', 60102);
INSERT INTO :fp_schema.security_target_match (id, match_type, attribute_id, match_value, policy_fk) VALUES (60117, 'RESOURCE', 'urn:oasis:names:tc:xacml:1.0:resource:resource-id', 'FIELD', 60102);
INSERT INTO :fp_schema.security_target_match (id, match_type, attribute_id, match_value, policy_fk) VALUES (60118, 'RESOURCE', 'urn:oasis:names:tc:xacml:1.0:resource:property-0', '/-1', 60102);
INSERT INTO :fp_schema.security_target_match (id, match_type, attribute_id, match_value, policy_fk) VALUES (60119, 'RESOURCE', 'urn:oasis:names:tc:xacml:1.0:resource:property-1', '/', 60102);
INSERT INTO :fp_schema.security_target_match (id, match_type, attribute_id, match_value, policy_fk) VALUES (60120, 'RESOURCE', 'urn:oasis:names:tc:xacml:1.0:resource:property-2', '/', 60102);
