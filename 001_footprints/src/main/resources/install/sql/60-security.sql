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
