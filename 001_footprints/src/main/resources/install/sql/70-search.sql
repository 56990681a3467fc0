-- Search, rules and external data.

-- Certificates of external systems (LDAPS, external password reset).
CREATE TABLE IF NOT EXISTS :fp_schema.ext_sys_cert (
    id BIGINT NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    certificate BYTEA
);

-- Saved searches: item queries and criteria conditions as XML, views and their columns.
CREATE TABLE IF NOT EXISTS :fp_schema.search_query (
    id BIGINT NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    guid VARCHAR(64),
    description TEXT,
    notes TEXT,
    tab VARCHAR(255),
    query_type VARCHAR(64),
    search_source INTEGER,
    search_in_all_items BOOLEAN,
    include_in_quick_searches BOOLEAN,
    include_in_service_analytics BOOLEAN,
    include_in_mobile BOOLEAN,
    is_sub_query BOOLEAN,
    start_from BIGINT,
    page_number BIGINT,
    row_limit BIGINT,
    query_timeout INTEGER,
    item_queries TEXT,
    conditions TEXT
);

CREATE INDEX IF NOT EXISTS ix_search_query_name ON :fp_schema.search_query (name);

CREATE TABLE IF NOT EXISTS :fp_schema.search_view (
    id BIGINT NOT NULL PRIMARY KEY,
    name VARCHAR(255),
    search_query_id BIGINT NOT NULL REFERENCES :fp_schema.search_query (id) ON DELETE CASCADE,
    date_created TIMESTAMP,
    creator_id BIGINT,
    date_updated TIMESTAMP,
    updater_id BIGINT,
    is_shared BOOLEAN,
    show_in_quick_menu BOOLEAN,
    is_default_view BOOLEAN,
    description TEXT,
    context TEXT,
    or_filtering BOOLEAN
);

CREATE INDEX IF NOT EXISTS ix_search_view_query ON :fp_schema.search_view (search_query_id);

CREATE TABLE IF NOT EXISTS :fp_schema.search_column (
    id BIGINT NOT NULL PRIMARY KEY,
    search_view_id BIGINT NOT NULL REFERENCES :fp_schema.search_view (id) ON DELETE CASCADE,
    col_index INTEGER,
    name VARCHAR(255),
    seq BIGINT,
    alias VARCHAR(255),
    is_ascending BOOLEAN,
    is_filtered_field BOOLEAN,
    first_filter TEXT,
    second_filter TEXT,
    first_filter_condition INTEGER,
    second_filter_condition INTEGER,
    is_group_field BOOLEAN,
    is_sort_field BOOLEAN,
    group_order VARCHAR(16),
    sort_order VARCHAR(16),
    automatic BOOLEAN
);

-- Rule usage: hits per rule definition guid.
CREATE TABLE IF NOT EXISTS :fp_schema.rule_usage_stat (
    id BIGINT NOT NULL PRIMARY KEY,
    defn_guid VARCHAR(64) NOT NULL UNIQUE,
    last_hit TIMESTAMP,
    hit_count INTEGER,
    impact INTEGER
);
