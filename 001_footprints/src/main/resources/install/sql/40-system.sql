-- System services: user sessions, object locks, configurable objects, translation (locales, application elements,
-- string values) and the audit trail; the seed rows of the system locale and the product release.
-- Seed ids 40000-49999.

-- ===== Sessions (SystemSession) =====
CREATE TABLE :fp_schema.sys_session (
    sys_session_id bigint NOT NULL PRIMARY KEY,
    session_token varchar(64) NOT NULL UNIQUE,
    app_user_id bigint,
    is_logged_in boolean NOT NULL,
    create_time timestamp NOT NULL,
    last_accessed_time timestamp,
    session_type varchar(30) NOT NULL
);
CREATE INDEX sys_session_user_idx ON :fp_schema.sys_session (app_user_id);

-- ===== Object locks (DomainObjectLock: DynamicItemLock, GenericObjectLock) =====
CREATE TABLE :fp_schema.obj_lock (
    obj_lock_id bigint NOT NULL PRIMARY KEY,
    lock_kind varchar(30) NOT NULL,
    session_token varchar(64) NOT NULL,
    locked_by varchar(255),
    user_id bigint,
    create_date timestamp,
    target_parent_id bigint NOT NULL,
    target_child_id bigint NOT NULL,
    target_display_name varchar(512),
    CONSTRAINT obj_lock_target_uk UNIQUE (lock_kind, target_parent_id, target_child_id)
);
CREATE INDEX obj_lock_session_idx ON :fp_schema.obj_lock (session_token);
CREATE INDEX obj_lock_user_idx ON :fp_schema.obj_lock (user_id);

-- ===== Configurable objects (ConfigurationObject and its ConfigurationInfo kinds, by type and owner) =====
CREATE TABLE :fp_schema.cfg_object (
    cfg_object_id bigint NOT NULL PRIMARY KEY,
    cfg_object_type varchar(100) NOT NULL,
    owner_id bigint
);
CREATE INDEX cfg_object_type_owner_idx ON :fp_schema.cfg_object (cfg_object_type, owner_id);

-- ===== Translation =====
CREATE TABLE :fp_schema.rsrc_locale (
    rsrc_locale_id bigint NOT NULL PRIMARY KEY,
    locale_code varchar(20) NOT NULL UNIQUE,
    locale_name varchar(255),
    is_system_locale boolean NOT NULL
);

CREATE TABLE :fp_schema.product_release (
    product_release_id bigint NOT NULL PRIMARY KEY,
    release_code varchar(64) NOT NULL UNIQUE
);

CREATE TABLE :fp_schema.app_elem_ns (
    app_elem_ns_id bigint NOT NULL PRIMARY KEY,
    ns_name varchar(255) NOT NULL UNIQUE
);

CREATE TABLE :fp_schema.app_elem (
    app_elem_id bigint NOT NULL PRIMARY KEY,
    elem_name varchar(512) NOT NULL,
    app_elem_ns_id bigint NOT NULL REFERENCES :fp_schema.app_elem_ns (app_elem_ns_id),
    elem_type varchar(40) NOT NULL,
    is_internal boolean NOT NULL,
    CONSTRAINT app_elem_name_uk UNIQUE (app_elem_ns_id, elem_name)
);

CREATE TABLE :fp_schema.app_elem_string (
    app_elem_string_id bigint NOT NULL PRIMARY KEY,
    string_usage_type varchar(40) NOT NULL,
    app_elem_id bigint NOT NULL REFERENCES :fp_schema.app_elem (app_elem_id),
    CONSTRAINT app_elem_string_uk UNIQUE (app_elem_id, string_usage_type)
);

CREATE TABLE :fp_schema.string_rsrc_val (
    string_rsrc_val_id bigint NOT NULL PRIMARY KEY,
    rsrc_locale_id bigint NOT NULL REFERENCES :fp_schema.rsrc_locale (rsrc_locale_id),
    string_val text NOT NULL,
    context_phrase varchar(1024),
    product_release_id bigint NOT NULL REFERENCES :fp_schema.product_release (product_release_id),
    app_elem_string_id bigint NOT NULL REFERENCES :fp_schema.app_elem_string (app_elem_string_id),
    CONSTRAINT string_rsrc_val_uk UNIQUE (app_elem_string_id, rsrc_locale_id)
);
CREATE INDEX string_rsrc_val_locale_idx ON :fp_schema.string_rsrc_val (rsrc_locale_id);

-- ===== Audit trail =====
CREATE TABLE :fp_schema.audit_rule_name (
    audit_rule_name_id bigint NOT NULL PRIMARY KEY,
    rule_external_name varchar(255),
    rule_delete_date timestamp
);

CREATE TABLE :fp_schema.audit_activity (
    audit_activity_id bigint NOT NULL PRIMARY KEY,
    app_user_id bigint,
    template_code varchar(255),
    started_date timestamp NOT NULL,
    component_id integer,
    audit_rule_name_id bigint REFERENCES :fp_schema.audit_rule_name (audit_rule_name_id)
);

CREATE TABLE :fp_schema.audit_msg_template (
    audit_msg_template_id bigint NOT NULL PRIMARY KEY,
    template_code varchar(255) NOT NULL UNIQUE,
    template_text text
);

CREATE TABLE :fp_schema.auditing_property (
    auditing_property_id bigint NOT NULL PRIMARY KEY,
    domain_class varchar(255) NOT NULL,
    property_class_name varchar(255),
    collection_class_name varchar(255),
    property_name varchar(255),
    value_type char(1),
    defn_id bigint,
    is_auditable boolean
);
CREATE INDEX auditing_property_class_idx ON :fp_schema.auditing_property (domain_class, defn_id);

CREATE TABLE :fp_schema.audit_log (
    audit_log_id bigint NOT NULL PRIMARY KEY,
    entry_type varchar(20) NOT NULL,
    audit_activity_id bigint REFERENCES :fp_schema.audit_activity (audit_activity_id),
    created_date timestamp NOT NULL,
    domain_object_id bigint,
    auditing_property_id bigint REFERENCES :fp_schema.auditing_property (auditing_property_id),
    audit_msg_template_id bigint REFERENCES :fp_schema.audit_msg_template (audit_msg_template_id),
    parameter1 varchar(4000),
    parameter2 varchar(255),
    parameter3 varchar(255),
    parameter4 varchar(255),
    parameter5 varchar(255),
    parameter6 varchar(255),
    parameter7 varchar(255),
    parameter8 varchar(255),
    raw_message text,
    app_user_id bigint,
    data_change_action varchar(40),
    component_id integer
);
CREATE INDEX audit_log_object_idx ON :fp_schema.audit_log (domain_object_id, auditing_property_id);
CREATE INDEX audit_log_activity_idx ON :fp_schema.audit_log (audit_activity_id);
CREATE INDEX audit_log_created_idx ON :fp_schema.audit_log (created_date);

CREATE TABLE :fp_schema.audit_property_change (
    audit_property_change_id bigint NOT NULL PRIMARY KEY,
    auditing_property_id bigint REFERENCES :fp_schema.auditing_property (auditing_property_id),
    audit_log_id bigint REFERENCES :fp_schema.audit_log (audit_log_id) ON DELETE CASCADE,
    snapshot_audit_log_id bigint REFERENCES :fp_schema.audit_log (audit_log_id) ON DELETE CASCADE,
    value_type char(1),
    new_string_val varchar(4000),
    new_text_val text,
    new_date_val timestamp,
    new_real_val numeric(38, 10),
    new_long_val bigint,
    old_string_val varchar(4000),
    old_text_val text,
    old_date_val timestamp,
    old_real_val numeric(38, 10),
    old_long_val bigint
);

-- ===== Seed rows: the system locale (footprints-environment.properties, SystemLocaleCode) and the product release =====
INSERT INTO :fp_schema.rsrc_locale (rsrc_locale_id, locale_code, locale_name, is_system_locale) VALUES (40001, 'en_US', 'English (United States)', true);
INSERT INTO :fp_schema.product_release (product_release_id, release_code) VALUES (40001, '1.0');
-- The licensing configuration object of the system owner (LicensingService reads its licence file and checksum), with
-- no licence in it: until a licence is loaded, entitlement checks answer that none can be read.
INSERT INTO :fp_schema.cfg_object (cfg_object_id, cfg_object_type, owner_id) VALUES (40010, 'LICENSING_CONFIGURATION', 0);
