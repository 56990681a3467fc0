-- Search, rules and external data (search area).

-- Certificates of external systems (LDAPS, external password reset).
CREATE TABLE IF NOT EXISTS :fp_schema.ext_sys_cert (
    id BIGINT NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    certificate BYTEA
);
