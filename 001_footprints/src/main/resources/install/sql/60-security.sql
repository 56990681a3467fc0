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
