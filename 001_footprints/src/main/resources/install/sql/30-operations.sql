-- Imports, scheduled tasks and runs, datamart queue/locks/history and time dimension, reporting
-- schedules and their periods, PIM sync records, publishing log, container snapshots, time entries, template
-- packages, saved reports, and the calendar model (items, parents, attributes, stamps, tickets, ticket links).
-- Seed ids: 30000-39999. Run by hand with: psql -v fp_schema=fp_system -f 30-operations.sql

CREATE TABLE :fp_schema.am_pending_adv_action (
    id bigint NOT NULL PRIMARY KEY,
    defn_id bigint,
    item_id bigint,
    adv_action_id bigint,
    asset_id bigint
);
CREATE INDEX am_pending_adv_action_item_ix ON :fp_schema.am_pending_adv_action (item_id, defn_id);

CREATE TABLE :fp_schema.cntnr_snapshot (
    id bigint NOT NULL PRIMARY KEY,
    cntnr_defn_id bigint NOT NULL,
    create_date timestamp,
    snapshot_type varchar(30)
);
CREATE INDEX cntnr_snapshot_defn_ix ON :fp_schema.cntnr_snapshot (cntnr_defn_id, snapshot_type);

CREATE TABLE :fp_schema.data_mart_load_lock (
    data_mart_load_lock_id bigint NOT NULL PRIMARY KEY,
    data_mart_name varchar(255),
    item_defn_id bigint,
    is_locked integer NOT NULL DEFAULT 0,
    owning_proc_id varchar(255)
);

CREATE TABLE :fp_schema.data_mart_rqst_queue (
    data_mart_rqst_queue_id bigint NOT NULL PRIMARY KEY,
    data_mart_rqst_type_id integer NOT NULL,
    rqst_date timestamp,
    rqst_date_s varchar(40),
    item_defn_id bigint,
    data_mart_rqst_state_id integer NOT NULL DEFAULT 0
);
CREATE INDEX data_mart_rqst_queue_item_ix ON :fp_schema.data_mart_rqst_queue (item_defn_id, data_mart_rqst_type_id);

CREATE TABLE :fp_schema.data_mart_rqst_hist (
    data_mart_rqst_hist_id bigint NOT NULL PRIMARY KEY,
    data_mart_rqst_type_id integer NOT NULL,
    rqst_begin_date timestamp,
    rqst_begin_date_s varchar(40),
    rqst_end_date timestamp,
    rqst_end_date_s varchar(40),
    item_defn_id bigint,
    data_mart_rqst_result_id integer NOT NULL
);
CREATE INDEX data_mart_rqst_hist_item_ix ON :fp_schema.data_mart_rqst_hist (item_defn_id, data_mart_rqst_type_id);

CREATE TABLE :fp_schema.time_dim (
    date_hour_local timestamp NOT NULL PRIMARY KEY
);

CREATE TABLE :fp_schema.rptg_schd (
    id bigint NOT NULL PRIMARY KEY,
    name varchar(255),
    time_zone_region_name varchar(255),
    use_local_time boolean,
    cal_type varchar(20),
    user_id bigint,
    max_date_value timestamp
);

CREATE TABLE :fp_schema.rptg_schd_collection (
    rptg_schd_id bigint NOT NULL REFERENCES :fp_schema.rptg_schd (id) ON DELETE CASCADE,
    idx integer NOT NULL,
    schd_collection_id bigint,
    PRIMARY KEY (rptg_schd_id, idx)
);
CREATE INDEX rptg_schd_collection_ix ON :fp_schema.rptg_schd_collection (schd_collection_id);

CREATE TABLE :fp_schema.schd_actual_period (
    id bigint NOT NULL PRIMARY KEY,
    schd_id bigint NOT NULL,
    begin_date timestamp,
    begin_date_s varchar(40),
    end_date timestamp,
    end_date_s varchar(40),
    cumulative_work_minutes integer NOT NULL DEFAULT 0,
    work_minutes integer NOT NULL DEFAULT 0
);
CREATE INDEX schd_actual_period_schd_ix ON :fp_schema.schd_actual_period (schd_id, begin_date);

CREATE TABLE :fp_schema.sched_task (
    id bigint NOT NULL PRIMARY KEY,
    task_kind varchar(20) NOT NULL,
    name varchar(255),
    description varchar(2000),
    task_type varchar(40),
    schedule_type varchar(40),
    recurr_type varchar(40),
    begin_date timestamp,
    is_recurring boolean,
    recur_hour integer,
    recur_minute integer,
    recur_days_of_week varchar(100),
    recur_days_of_month varchar(200),
    creation_date timestamp,
    created_by bigint,
    report_id bigint,
    do_not_email_empty boolean,
    folder_name varchar(255),
    report_format varchar(20),
    import_id bigint,
    time_zone varchar(100)
);
CREATE INDEX sched_task_import_ix ON :fp_schema.sched_task (import_id);

CREATE TABLE :fp_schema.sched_task_run (
    id bigint NOT NULL PRIMARY KEY,
    sched_task_id bigint NOT NULL REFERENCES :fp_schema.sched_task (id) ON DELETE CASCADE,
    task_status varchar(30),
    scheduled_run_time timestamp,
    status_change_time timestamp,
    detailed_status varchar(4000)
);
CREATE INDEX sched_task_run_task_ix ON :fp_schema.sched_task_run (sched_task_id, scheduled_run_time);

CREATE TABLE :fp_schema.sched_task_notif (
    id bigint NOT NULL PRIMARY KEY,
    sched_task_id bigint NOT NULL REFERENCES :fp_schema.sched_task (id) ON DELETE CASCADE,
    user_id bigint,
    team_id bigint,
    addr_book_defn_id bigint,
    contact_item_id bigint,
    all_contacts_flag boolean,
    email_address varchar(512),
    contact_email varchar(4000)
);
CREATE INDEX sched_task_notif_task_ix ON :fp_schema.sched_task_notif (sched_task_id);

CREATE TABLE :fp_schema.import_oper (
    id bigint NOT NULL PRIMARY KEY,
    import_kind varchar(30) NOT NULL,
    schedule_date timestamp,
    last_scheduled_date timestamp,
    created_by bigint,
    creation_date timestamp,
    import_status varchar(40),
    error_code varchar(255),
    record_address_book_defn_id bigint,
    external_source_defn_id bigint,
    external_mapping_defn_id bigint,
    item_defn_id bigint,
    from_external_mapping_defn_id bigint,
    to_external_mapping_defn_id bigint,
    addr_book_mapping_field_ver_id bigint,
    system_role_id bigint
);

CREATE TABLE :fp_schema.import_oper_team (
    import_oper_id bigint NOT NULL REFERENCES :fp_schema.import_oper (id) ON DELETE CASCADE,
    team_id bigint NOT NULL
);
CREATE INDEX import_oper_team_oper_ix ON :fp_schema.import_oper_team (import_oper_id);

CREATE TABLE :fp_schema.import_oper_role (
    import_oper_id bigint NOT NULL REFERENCES :fp_schema.import_oper (id) ON DELETE CASCADE,
    role_id bigint NOT NULL
);
CREATE INDEX import_oper_role_oper_ix ON :fp_schema.import_oper_role (import_oper_id);

CREATE TABLE :fp_schema.import_defn_rule (
    id bigint NOT NULL PRIMARY KEY,
    import_oper_id bigint REFERENCES :fp_schema.import_oper (id) ON DELETE CASCADE,
    column_index varchar(255),
    text_to_contain varchar(4000),
    rule_status bigint,
    defn_id bigint
);
CREATE INDEX import_defn_rule_oper_ix ON :fp_schema.import_defn_rule (import_oper_id);

CREATE TABLE :fp_schema.import_exec_rec (
    id bigint NOT NULL PRIMARY KEY,
    import_oper_id bigint NOT NULL REFERENCES :fp_schema.import_oper (id) ON DELETE CASCADE,
    is_closed boolean NOT NULL DEFAULT false,
    execution_date timestamp,
    total_records integer NOT NULL DEFAULT 0,
    created_records integer NOT NULL DEFAULT 0,
    updated_records integer NOT NULL DEFAULT 0,
    rejected_records integer NOT NULL DEFAULT 0,
    unchanged_records integer NOT NULL DEFAULT 0,
    validated_not_created integer NOT NULL DEFAULT 0,
    import_status varchar(40),
    error_code varchar(255),
    has_general_exception boolean NOT NULL DEFAULT false
);
CREATE INDEX import_exec_rec_oper_ix ON :fp_schema.import_exec_rec (import_oper_id);

CREATE TABLE :fp_schema.import_error_result (
    id bigint NOT NULL PRIMARY KEY,
    import_exec_rec_id bigint NOT NULL REFERENCES :fp_schema.import_exec_rec (id) ON DELETE CASCADE,
    row_content text,
    error_message text,
    line_number integer NOT NULL DEFAULT 0,
    parameters varchar(255)
);
CREATE INDEX import_error_result_rec_ix ON :fp_schema.import_error_result (import_exec_rec_id);

CREATE TABLE :fp_schema.publishing_log (
    id bigint NOT NULL PRIMARY KEY,
    cntnr_defn_id bigint,
    publish_date timestamp,
    author_name varchar(255),
    user_id bigint,
    success_status boolean NOT NULL DEFAULT false,
    errors_count smallint NOT NULL DEFAULT 0,
    warning_count smallint NOT NULL DEFAULT 0
);
CREATE INDEX publishing_log_cntnr_ix ON :fp_schema.publishing_log (cntnr_defn_id, publish_date);

CREATE TABLE :fp_schema.publishing_error (
    id bigint NOT NULL PRIMARY KEY,
    item_id bigint NOT NULL,
    item_name varchar(255),
    error_type varchar(30),
    location_type varchar(40),
    location_name varchar(255),
    location_identifier varchar(255),
    message text,
    publishing_log_id bigint REFERENCES :fp_schema.publishing_log (id) ON DELETE CASCADE
);
CREATE INDEX publishing_error_log_ix ON :fp_schema.publishing_error (publishing_log_id);

CREATE TABLE :fp_schema.time_entry (
    id bigint NOT NULL PRIMARY KEY,
    input_type varchar(20),
    start_date timestamp,
    end_date timestamp,
    comments text,
    rate_per_hour numeric(19, 4),
    rate_description varchar(255),
    item_id bigint,
    duration bigint,
    user_name varchar(255),
    user_id bigint,
    item_defn_id bigint
);
CREATE INDEX time_entry_item_ix ON :fp_schema.time_entry (item_id, item_defn_id);

CREATE TABLE :fp_schema.sched_sync_job_detail (
    id bigint NOT NULL PRIMARY KEY,
    user_id bigint NOT NULL UNIQUE,
    last_sync_date timestamp,
    execution_date timestamp
);

CREATE TABLE :fp_schema.template_pkg (
    id bigint NOT NULL PRIMARY KEY,
    pkg_type varchar(20) NOT NULL,
    internal_name varchar(255),
    name varchar(255),
    content text,
    is_system boolean NOT NULL DEFAULT false,
    defn_subtype_id integer
);
CREATE INDEX template_pkg_internal_name_ix ON :fp_schema.template_pkg (internal_name);

CREATE TABLE :fp_schema.business_process (
    id bigint NOT NULL PRIMARY KEY,
    name varchar(255) NOT NULL,
    description text,
    template_pkg_id bigint
);

CREATE TABLE :fp_schema.business_process_cntnr (
    business_process_id bigint NOT NULL REFERENCES :fp_schema.business_process,
    position integer NOT NULL,
    defn_id bigint NOT NULL,
    PRIMARY KEY (business_process_id, position)
);

CREATE TABLE :fp_schema.report (
    id bigint NOT NULL PRIMARY KEY,
    name varchar(255) NOT NULL,
    report_comment varchar(4000),
    report_group_defn_id bigint,
    report_type_defn_id bigint,
    created_by bigint,
    created_on timestamp,
    modified_by bigint,
    modified_on timestamp
);
CREATE INDEX report_type_ix ON :fp_schema.report (report_type_defn_id);

CREATE TABLE :fp_schema.report_config (
    id bigint NOT NULL PRIMARY KEY,
    name varchar(255) NOT NULL,
    config_value text,
    value_type_code char(1),
    report_id bigint NOT NULL REFERENCES :fp_schema.report (id) ON DELETE CASCADE
);
CREATE INDEX report_config_report_ix ON :fp_schema.report_config (report_id);

CREATE TABLE :fp_schema.cal_item (
    id bigint NOT NULL PRIMARY KEY,
    item_type varchar(20) NOT NULL,
    creation_date timestamp,
    modified_date timestamp,
    etag varchar(255),
    uid varchar(255) NOT NULL UNIQUE,
    name varchar(255),
    display_name varchar(1024),
    owner_id bigint,
    is_active boolean,
    delete_date timestamp,
    ical_uid varchar(255),
    body text,
    modifies_item_id bigint REFERENCES :fp_schema.cal_item (id),
    email_me boolean,
    email_invitees boolean,
    propagated boolean,
    sync_with_outlook boolean,
    client_creation_date timestamp,
    client_modified_date timestamp,
    ical_content text
);
CREATE INDEX cal_item_owner_ix ON :fp_schema.cal_item (owner_id, item_type);
CREATE INDEX cal_item_ical_uid_ix ON :fp_schema.cal_item (ical_uid);

CREATE TABLE :fp_schema.cal_collection_item (
    item_id bigint NOT NULL REFERENCES :fp_schema.cal_item (id) ON DELETE CASCADE,
    collection_id bigint NOT NULL REFERENCES :fp_schema.cal_item (id) ON DELETE CASCADE,
    relation_type varchar(20),
    PRIMARY KEY (item_id, collection_id)
);
CREATE INDEX cal_collection_item_coll_ix ON :fp_schema.cal_collection_item (collection_id);

CREATE TABLE :fp_schema.cal_invitee (
    item_id bigint NOT NULL REFERENCES :fp_schema.cal_item (id) ON DELETE CASCADE,
    user_id bigint NOT NULL,
    PRIMARY KEY (item_id, user_id)
);

CREATE TABLE :fp_schema.cal_attribute (
    id bigint NOT NULL PRIMARY KEY,
    attr_type varchar(20) NOT NULL,
    creation_date timestamp,
    modified_date timestamp,
    etag varchar(255),
    namespace varchar(255) NOT NULL,
    local_name varchar(255) NOT NULL,
    item_id bigint NOT NULL REFERENCES :fp_schema.cal_item (id) ON DELETE CASCADE,
    string_value text,
    integer_value bigint,
    timestamp_value timestamp,
    UNIQUE (item_id, namespace, local_name)
);

CREATE TABLE :fp_schema.cal_stamp (
    id bigint NOT NULL PRIMARY KEY,
    stamp_type varchar(20) NOT NULL,
    creation_date timestamp,
    modified_date timestamp,
    etag varchar(255),
    item_id bigint NOT NULL REFERENCES :fp_schema.cal_item (id) ON DELETE CASCADE,
    ical_content text
);
CREATE INDEX cal_stamp_item_ix ON :fp_schema.cal_stamp (item_id);

CREATE TABLE :fp_schema.cal_ticket (
    id bigint NOT NULL PRIMARY KEY,
    ticket_key varchar(255) NOT NULL UNIQUE,
    owner_id bigint,
    timeout varchar(255),
    creation_date timestamp,
    item_id bigint REFERENCES :fp_schema.cal_item (id) ON DELETE CASCADE
);

CREATE TABLE :fp_schema.cal_cntnr_item (
    cal_cntnr_item_id bigint NOT NULL PRIMARY KEY,
    item_defn_id bigint NOT NULL,
    item_id bigint NOT NULL,
    is_original boolean,
    appt_cal_item_id bigint NOT NULL REFERENCES :fp_schema.cal_item (id) ON DELETE CASCADE,
    occurrence_uid varchar(255),
    field_defn_id bigint
);
CREATE INDEX cal_cntnr_item_appt_ix ON :fp_schema.cal_cntnr_item (appt_cal_item_id);
CREATE INDEX cal_cntnr_item_item_ix ON :fp_schema.cal_cntnr_item (item_id, item_defn_id);

CREATE TABLE :fp_schema.pim_appt_info (
    id bigint NOT NULL PRIMARY KEY,
    external_id varchar(1024),
    change_key varchar(1024),
    user_id bigint NOT NULL,
    internal_id varchar(255),
    note_item_id bigint REFERENCES :fp_schema.cal_item (id) ON DELETE SET NULL
);
CREATE INDEX pim_appt_info_user_ix ON :fp_schema.pim_appt_info (user_id);

CREATE TABLE :fp_schema.pim_rec_info (
    id bigint NOT NULL PRIMARY KEY,
    external_id varchar(1024),
    change_key varchar(1024),
    user_id bigint NOT NULL,
    item_id bigint NOT NULL,
    item_defn_id bigint NOT NULL
);
CREATE INDEX pim_rec_info_item_ix ON :fp_schema.pim_rec_info (item_id, item_defn_id);

-- Stored procedures that the datamart and container revert code call by name. PostgreSQL functions with OUT
-- parameters, in lower case (unquoted names), each running with the tenant schema as search path.

-- The snapshot procedures answer their status (a ContainerSnapshotStatus name) as citext: the revert service registers
-- that OUT parameter as Types.OTHER, which the PostgreSQL driver accepts for a type it does not know (text, varchar
-- and enums are VARCHAR to it), and citext reads back as the plain name.
CREATE EXTENSION IF NOT EXISTS citext SCHEMA :fp_schema;

-- Takes a snapshot of a container definition: a VALID cntnr_snapshot row dated pCreateDate (its id from the id-block
-- function of 00-foundation.sql, shared with the mapping's IdBlockGenerator).
CREATE OR REPLACE FUNCTION :fp_schema.p_ContainerSnapshot$Create(pContainerDefnId bigint, pCreateDate timestamp, OUT pCntnrSnapshotIdOut bigint, OUT pSnapshotReturnStatus :fp_schema.citext)
SET search_path = :fp_schema AS
$BODY$
BEGIN
    pCntnrSnapshotIdOut := NULL;
    IF pContainerDefnId IS NULL OR pContainerDefnId <= 0 THEN
        pSnapshotReturnStatus := 'INVALID_CONTAINER_DEFINITION_ID';
        RETURN;
    END IF;
    IF EXISTS (SELECT 1 FROM cntnr_snapshot WHERE cntnr_defn_id = pContainerDefnId AND snapshot_type IN ('TAKE_IN_PROGRESS', 'REVERT_IN_PROGRESS')) THEN
        pSnapshotReturnStatus := 'OPERATION_IN_PROGRESS';
        RETURN;
    END IF;
    SELECT g.p_next_id INTO pCntnrSnapshotIdOut FROM p_id_generator_getNext(current_schema() || '.cntnr_snapshot', 1) g;
    INSERT INTO cntnr_snapshot (id, cntnr_defn_id, create_date, snapshot_type)
        VALUES (pCntnrSnapshotIdOut, pContainerDefnId, COALESCE(pCreateDate, now() AT TIME ZONE 'UTC'), 'VALID');
    pSnapshotReturnStatus := 'SUCCESS';
END;
$BODY$
LANGUAGE plpgsql;

-- Reverts a container definition's draft to a snapshot (the one named, else the newest VALID one): the draft takes
-- the published state again. The draft tree (versions reached by HIERARCHY relations from the DRAFT container
-- version, through DRAFT versions) is matched to the ACTIVE tree by definition id: draft versions with no active
-- counterpart go (and their definitions when no version is left), active versions with no draft one get a new
-- DRAFT version, each draft version takes the name, setting values, relations and associations of its active
-- counterpart. The draft's own bookkeeping settings (clean, updatedBy, updatedOn) stay, and clean becomes true.
-- Answers the snapshot used, the status and the difference report (JSON: definition ids removed from and restored
-- to the draft).
CREATE OR REPLACE FUNCTION :fp_schema.p_ContainerSnapshot$Revert(pContainerDefnId bigint, pCntnrSnapshotIdToRevert bigint, OUT pCntnrSnapshotIdOut bigint, OUT pSnapshotReturnStatus :fp_schema.citext, OUT pRevertDiffReport json)
SET search_path = :fp_schema AS
$BODY$
DECLARE
    vSnapshot cntnr_snapshot%ROWTYPE;
    vDraftRootId bigint;
    vActiveRootId bigint;
    vRemoved json;
    vRestored json;
    vRow record;
    vNewId bigint;
    vKeep varchar[] := ARRAY['clean', 'updatedBy', 'updatedOn'];
BEGIN
    pCntnrSnapshotIdOut := NULL;
    pRevertDiffReport := '[]'::json;
    IF pContainerDefnId IS NULL OR pContainerDefnId <= 0 THEN
        pSnapshotReturnStatus := 'INVALID_CONTAINER_DEFINITION_ID';
        RETURN;
    END IF;
    SELECT * INTO vSnapshot FROM cntnr_snapshot
        WHERE cntnr_defn_id = pContainerDefnId AND snapshot_type = 'VALID'
          AND (pCntnrSnapshotIdToRevert IS NULL OR id = pCntnrSnapshotIdToRevert)
        ORDER BY create_date DESC, id DESC LIMIT 1;
    IF NOT FOUND THEN
        pSnapshotReturnStatus := 'SNAPSHOT_DOES_NOT_EXIST';
        RETURN;
    END IF;
    pCntnrSnapshotIdOut := vSnapshot.id;
    SELECT min(defn_ver_id) INTO vDraftRootId FROM defn_ver WHERE defn_id = pContainerDefnId AND defn_ver_status_id = 0;
    SELECT min(defn_ver_id) INTO vActiveRootId FROM defn_ver WHERE defn_id = pContainerDefnId AND defn_ver_status_id = 1;
    IF vDraftRootId IS NULL THEN
        pSnapshotReturnStatus := 'INVALID_CONTAINER_DEFINITION_ID';
        RETURN;
    END IF;
    IF vActiveRootId IS NULL THEN
        pSnapshotReturnStatus := 'NOT_PUBLISHED';
        RETURN;
    END IF;

    DROP TABLE IF EXISTS revert_draft_tree, revert_active_tree;
    CREATE TEMP TABLE revert_draft_tree ON COMMIT DROP AS
        WITH RECURSIVE t(ver_id) AS (
            SELECT vDraftRootId
            UNION
            SELECT r.to_defn_ver_id FROM defn_reln r JOIN t ON r.from_defn_ver_id = t.ver_id
                JOIN defn_ver v ON v.defn_ver_id = r.to_defn_ver_id AND v.defn_ver_status_id = 0)
        SELECT t.ver_id, v.defn_id FROM t JOIN defn_ver v ON v.defn_ver_id = t.ver_id;
    CREATE TEMP TABLE revert_active_tree ON COMMIT DROP AS
        WITH RECURSIVE t(ver_id) AS (
            SELECT vActiveRootId
            UNION
            SELECT r.to_defn_ver_id FROM defn_reln r JOIN t ON r.from_defn_ver_id = t.ver_id
                JOIN defn_ver v ON v.defn_ver_id = r.to_defn_ver_id AND v.defn_ver_status_id = 1)
        SELECT t.ver_id, v.defn_id, v.defn_ver_name, NULL::bigint AS draft_ver_id FROM t JOIN defn_ver v ON v.defn_ver_id = t.ver_id;

    -- the draft version of each published definition: the one in the draft tree, else a new one
    UPDATE revert_active_tree a SET draft_ver_id = d.ver_id FROM revert_draft_tree d WHERE d.defn_id = a.defn_id;
    SELECT COALESCE(json_agg(a.defn_id), '[]'::json) INTO vRestored FROM revert_active_tree a WHERE a.draft_ver_id IS NULL;
    FOR vRow IN SELECT a.ver_id FROM revert_active_tree a WHERE a.draft_ver_id IS NULL LOOP
        SELECT g.p_next_id INTO vNewId FROM p_id_generator_getNext(current_schema() || '.defn_ver', 1) g;
        INSERT INTO defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id)
            SELECT vNewId, v.defn_type_name, v.defn_ver_name, 0, gen_random_uuid()::varchar, v.defn_id FROM defn_ver v WHERE v.defn_ver_id = vRow.ver_id;
        UPDATE revert_active_tree SET draft_ver_id = vNewId WHERE ver_id = vRow.ver_id;
    END LOOP;

    -- draft versions that were never published go, with their definitions when no other version is left
    SELECT COALESCE(json_agg(d.defn_id), '[]'::json) INTO vRemoved FROM revert_draft_tree d
        WHERE d.ver_id NOT IN (SELECT a.draft_ver_id FROM revert_active_tree a);
    DELETE FROM revert_draft_tree d WHERE d.ver_id IN (SELECT a.draft_ver_id FROM revert_active_tree a);
    DELETE FROM cfg_setting_val WHERE owner_type_name = 'DEFINITION' AND owner_id IN (SELECT ver_id FROM revert_draft_tree);
    DELETE FROM defn_assoc WHERE from_defn_ver_id IN (SELECT ver_id FROM revert_draft_tree) OR to_defn_ver_id IN (SELECT ver_id FROM revert_draft_tree);
    DELETE FROM defn_reln WHERE from_defn_ver_id IN (SELECT ver_id FROM revert_draft_tree) OR to_defn_ver_id IN (SELECT ver_id FROM revert_draft_tree);
    DELETE FROM defn_ver WHERE defn_ver_id IN (SELECT ver_id FROM revert_draft_tree);
    DELETE FROM defn f WHERE f.defn_id IN (SELECT defn_id FROM revert_draft_tree)
        AND NOT EXISTS (SELECT 1 FROM defn_ver v WHERE v.defn_id = f.defn_id);

    -- names and setting values of the published versions
    UPDATE defn_ver v SET defn_ver_name = a.defn_ver_name FROM revert_active_tree a WHERE v.defn_ver_id = a.draft_ver_id;
    DELETE FROM cfg_setting_val c WHERE c.owner_type_name = 'DEFINITION'
        AND c.owner_id IN (SELECT draft_ver_id FROM revert_active_tree)
        AND c.cfg_setting_id NOT IN (SELECT s.cfg_setting_id FROM cfg_setting s WHERE s.cfg_setting_const = ANY (vKeep));
    FOR vRow IN SELECT c.*, a.draft_ver_id FROM cfg_setting_val c JOIN revert_active_tree a ON c.owner_id = a.ver_id
            WHERE c.owner_type_name = 'DEFINITION'
              AND c.cfg_setting_id NOT IN (SELECT s.cfg_setting_id FROM cfg_setting s WHERE s.cfg_setting_const = ANY (vKeep)) LOOP
        SELECT g.p_next_id INTO vNewId FROM p_id_generator_getNext(current_schema() || '.cfg_setting_val', 1) g;
        INSERT INTO cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val, string_val,
                date_val, long_val, real_val, boolean_val, int_val, value_map_key)
            VALUES (vNewId, vRow.owner_type_name, vRow.cfg_setting_id, vRow.draft_ver_id, vRow.value_type_code, vRow.text_val, vRow.string_val,
                vRow.date_val, vRow.long_val, vRow.real_val, vRow.boolean_val, vRow.int_val, vRow.value_map_key);
    END LOOP;
    UPDATE cfg_setting_val c SET boolean_val = true FROM cfg_setting s
        WHERE c.cfg_setting_id = s.cfg_setting_id AND s.cfg_setting_const = 'clean' AND c.owner_type_name = 'DEFINITION' AND c.owner_id = vDraftRootId;

    -- relations and associations of the published versions, between their draft versions
    DELETE FROM defn_reln WHERE from_defn_ver_id IN (SELECT draft_ver_id FROM revert_active_tree);
    FOR vRow IN SELECT r.defn_reln_type_name, f.draft_ver_id AS from_id, t.draft_ver_id AS to_id FROM defn_reln r
            JOIN revert_active_tree f ON f.ver_id = r.from_defn_ver_id JOIN revert_active_tree t ON t.ver_id = r.to_defn_ver_id LOOP
        SELECT g.p_next_id INTO vNewId FROM p_id_generator_getNext(current_schema() || '.defn_reln', 1) g;
        INSERT INTO defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (vNewId, vRow.defn_reln_type_name, vRow.from_id, vRow.to_id);
    END LOOP;
    DELETE FROM defn_assoc WHERE from_defn_ver_id IN (SELECT draft_ver_id FROM revert_active_tree);
    FOR vRow IN SELECT s.assoc_type_name, f.draft_ver_id AS from_id,
                COALESCE((SELECT min(d.defn_ver_id) FROM defn_ver v JOIN defn_ver d ON d.defn_id = v.defn_id AND d.defn_ver_status_id = 0
                          WHERE v.defn_ver_id = s.to_defn_ver_id), s.to_defn_ver_id) AS to_id
            FROM defn_assoc s JOIN revert_active_tree f ON f.ver_id = s.from_defn_ver_id LOOP
        SELECT g.p_next_id INTO vNewId FROM p_id_generator_getNext(current_schema() || '.defn_assoc', 1) g;
        INSERT INTO defn_assoc (defn_assoc_id, from_defn_ver_id, to_defn_ver_id, assoc_type_name) VALUES (vNewId, vRow.from_id, vRow.to_id, vRow.assoc_type_name);
    END LOOP;

    pRevertDiffReport := json_build_array(json_build_object('containerDefinitionId', pContainerDefnId, 'snapshotId', vSnapshot.id,
        'snapshotDate', vSnapshot.create_date, 'removedDefinitionIds', vRemoved, 'restoredDefinitionIds', vRestored));
    pSnapshotReturnStatus := 'SUCCESS';
END;
$BODY$
LANGUAGE plpgsql;

-- Trims the datamart history: entries older than 90 days go, except the newest one of each item, request type
-- and result (the ones DefaultContainerDatamartService reads back).
CREATE OR REPLACE FUNCTION :fp_schema.data_mart_hist_purge()
RETURNS void
SET search_path = :fp_schema AS
$BODY$
BEGIN
    DELETE FROM data_mart_rqst_hist h
        WHERE h.rqst_end_date < (now() AT TIME ZONE 'UTC') - interval '90 days'
          AND EXISTS (SELECT 1 FROM data_mart_rqst_hist n
                      WHERE n.item_defn_id IS NOT DISTINCT FROM h.item_defn_id
                        AND n.data_mart_rqst_type_id = h.data_mart_rqst_type_id
                        AND n.data_mart_rqst_result_id = h.data_mart_rqst_result_id
                        AND (n.rqst_end_date > h.rqst_end_date OR (n.rqst_end_date = h.rqst_end_date AND n.data_mart_rqst_hist_id > h.data_mart_rqst_hist_id)));
END;
$BODY$
LANGUAGE plpgsql;

-- After the periods of a reporting schedule are loaded: fills the running total of work minutes in begin date
-- order and counts the periods that fail the checks (an end not after its begin, a negative duration, a period
-- that overlaps the next one).
CREATE OR REPLACE FUNCTION :fp_schema.schd_post_load_calc(OUT p_failed_tests_ct integer, p_schd_id integer, p_time_zone_region_id integer)
SET search_path = :fp_schema AS
$BODY$
BEGIN
    UPDATE schd_actual_period p SET cumulative_work_minutes = t.total
        FROM (SELECT id, SUM(work_minutes) OVER (ORDER BY begin_date, id) AS total
              FROM schd_actual_period WHERE schd_id = p_schd_id) t
        WHERE p.id = t.id;
    SELECT COUNT(*) INTO p_failed_tests_ct FROM (
        SELECT begin_date, end_date, work_minutes,
               LEAD(begin_date) OVER (ORDER BY begin_date, id) AS next_begin
        FROM schd_actual_period WHERE schd_id = p_schd_id) c
        WHERE c.end_date <= c.begin_date OR c.work_minutes < 0 OR c.end_date > c.next_begin;
END;
$BODY$
LANGUAGE plpgsql;

-- The per-item datamart procedures (<item>_ACTVTY_FULL, <item>_ACTVTY_INCR, <item>_Status_Chg) run these.
-- An item's datamart is the table <item>_actvty beside the item's table: one row per item (its id, soft delete id
-- and the time it was loaded). A full load empties it and copies every item in; a full load that is asked to
-- check the queue first stops with 'Data Mart Cancel Request Detected' when a newer full load or a rebuild of all
-- datamarts waits for the same item. An incremental load adds the items it lacks and refreshes the others.
CREATE OR REPLACE FUNCTION :fp_schema.data_mart_actvty_full(p_batch_size integer, p_item_defn_id integer, p_max_active_loads integer, p_check_queue integer)
RETURNS void
SET search_path = :fp_schema AS
$BODY$
DECLARE
    vSpec record;
BEGIN
    IF p_check_queue = 1 AND EXISTS (SELECT 1 FROM data_mart_rqst_queue
            WHERE data_mart_rqst_state_id = 0
              AND ((item_defn_id = p_item_defn_id AND data_mart_rqst_type_id IN (0, 3)) OR data_mart_rqst_type_id = 4)) THEN
        RAISE EXCEPTION 'Data Mart Cancel Request Detected';
    END IF;
    SELECT schema_name, table_name INTO STRICT vSpec FROM dyn_table_spec WHERE reference_id = p_item_defn_id;
    EXECUTE format('DELETE FROM %I.%I', vSpec.schema_name, lower(vSpec.table_name || '_actvty'));
    EXECUTE format('INSERT INTO %I.%I (item_id, soft_delete_id, load_date) SELECT id, soft_delete_id, now() AT TIME ZONE ''UTC'' FROM %I.%I',
        vSpec.schema_name, lower(vSpec.table_name || '_actvty'), vSpec.schema_name, vSpec.table_name);
END;
$BODY$
LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION :fp_schema.data_mart_actvty_incr(p_item_defn_id integer)
RETURNS void
SET search_path = :fp_schema AS
$BODY$
DECLARE
    vSpec record;
BEGIN
    SELECT schema_name, table_name INTO STRICT vSpec FROM dyn_table_spec WHERE reference_id = p_item_defn_id;
    EXECUTE format('INSERT INTO %I.%I AS d (item_id, soft_delete_id, load_date) SELECT id, soft_delete_id, now() AT TIME ZONE ''UTC'' FROM %I.%I'
        || ' ON CONFLICT (item_id) DO UPDATE SET soft_delete_id = EXCLUDED.soft_delete_id, load_date = EXCLUDED.load_date',
        vSpec.schema_name, lower(vSpec.table_name || '_actvty'), vSpec.schema_name, vSpec.table_name);
END;
$BODY$
LANGUAGE plpgsql;

-- Number of status lifecycle changes of an item since its datamart was last fully loaded (0: the full load is
-- skipped). The lifecycle (the stages each status stands for) is published with the item's workspace, and the
-- publishing log records when: the successful publishes of the item's workspace after the end of the item's last
-- completed full load (type 0 or 3, result 3). A datamart never fully loaded counts as changed (1).
CREATE OR REPLACE FUNCTION :fp_schema.data_mart_status_chg(p_item_defn_id integer, OUT p_change_ct integer)
SET search_path = :fp_schema AS
$BODY$
DECLARE
    vLastLoad timestamp;
BEGIN
    SELECT max(rqst_end_date) INTO vLastLoad FROM data_mart_rqst_hist
        WHERE item_defn_id = p_item_defn_id AND data_mart_rqst_type_id IN (0, 3) AND data_mart_rqst_result_id = 3;
    IF vLastLoad IS NULL THEN
        p_change_ct := 1;
        RETURN;
    END IF;
    SELECT count(*) INTO p_change_ct FROM publishing_log l
        WHERE l.success_status AND l.publish_date > vLastLoad
          AND l.cntnr_defn_id IN (SELECT cv.defn_id FROM defn_ver cv
              JOIN defn_reln r ON r.from_defn_ver_id = cv.defn_ver_id
              JOIN defn_ver iv ON iv.defn_ver_id = r.to_defn_ver_id
              WHERE iv.defn_id = p_item_defn_id AND cv.defn_type_name = 'CONTAINER');
END;
$BODY$
LANGUAGE plpgsql;

-- Creates an item's datamart table and its three per-item procedures in the item's schema (lower case names, as
-- looked up by the JDBC metadata), each running the generic one above.
CREATE OR REPLACE FUNCTION :fp_schema.data_mart_create_item_procs(p_item_schema varchar, p_item_name varchar, p_item_defn_id bigint)
RETURNS void
SET search_path = :fp_schema AS
$BODY$
DECLARE
    vHome varchar := current_schema();
BEGIN
    EXECUTE format('CREATE TABLE IF NOT EXISTS %I.%I (item_id bigint NOT NULL PRIMARY KEY, soft_delete_id bigint, load_date timestamp NOT NULL)',
        p_item_schema, lower(p_item_name || '_actvty'));
    EXECUTE format('CREATE OR REPLACE FUNCTION %I.%I(p_batch_size integer, p_item_defn_id integer, p_max_active_loads integer, p_check_queue integer) RETURNS void AS $f$ BEGIN PERFORM %I.data_mart_actvty_full(p_batch_size, p_item_defn_id, p_max_active_loads, p_check_queue); END; $f$ LANGUAGE plpgsql',
        p_item_schema, lower(p_item_name || '_ACTVTY_FULL'), vHome);
    EXECUTE format('CREATE OR REPLACE FUNCTION %I.%I(p_item_defn_id integer) RETURNS void AS $f$ BEGIN PERFORM %I.data_mart_actvty_incr(p_item_defn_id); END; $f$ LANGUAGE plpgsql',
        p_item_schema, lower(p_item_name || '_ACTVTY_INCR'), vHome);
    EXECUTE format('CREATE OR REPLACE FUNCTION %I.%I(OUT p_change_ct integer) AS $f$ BEGIN p_change_ct := %I.data_mart_status_chg(%s); END; $f$ LANGUAGE plpgsql',
        p_item_schema, lower(p_item_name || '_Status_Chg'), vHome, p_item_defn_id);
END;
$BODY$
LANGUAGE plpgsql;

-- The item-level script of ticket items (dyn_table_script, run before a full load with schedule rebuild, with the
-- item's schema): the datamart table and procedures of every item table of that schema.
CREATE OR REPLACE FUNCTION :fp_schema.data_mart_create_schema_procs(p_item_schema varchar)
RETURNS void
SET search_path = :fp_schema AS
$BODY$
DECLARE
    vSpec record;
BEGIN
    FOR vSpec IN SELECT table_name, reference_id FROM dyn_table_spec WHERE schema_name = p_item_schema AND reference_id IS NOT NULL LOOP
        PERFORM data_mart_create_item_procs(p_item_schema, vSpec.table_name, vSpec.reference_id);
    END LOOP;
END;
$BODY$
LANGUAGE plpgsql;

-- The lifecycle of the live items of an item definition, as the reports' SQL chunks read it: one row per item with its
-- status, when it took that status (changed_on) and, by event id (1 created, 2 activated, 3 responded, 4 resolved,
-- 5 closed), when it reached each event. Status changes are not recorded: an item is created at its created-on field
-- and takes its current status at its last update (its updated-on field, else its creation), when it also reaches the
-- events that status stands for (the item's ITEM_STATUS_LIFECYCLE definition named as the status value). The fields are
-- those of the roles STATUS, ATTRIBUTE_CREATED_ON and ATTRIBUTE_UPDATED_ON in the item's active version.
CREATE OR REPLACE FUNCTION :fp_schema.item_lifecycle(p_item_defn_id bigint)
RETURNS TABLE (item_id bigint, status varchar, changed_on timestamp, events timestamp[])
SET search_path = :fp_schema AS
$BODY$
DECLARE
    vSpec record;
    vField record;
BEGIN
    SELECT schema_name, table_name INTO STRICT vSpec FROM dyn_table_spec WHERE reference_id = p_item_defn_id;
    SELECT coalesce('t.' || quote_ident(lower(max(d.defn_name) FILTER (WHERE s.string_val = 'STATUS'))), 'NULL') AS status,
           coalesce('t.' || quote_ident(lower(max(d.defn_name) FILTER (WHERE s.string_val = 'ATTRIBUTE_CREATED_ON'))), 'NULL') AS created,
           coalesce('t.' || quote_ident(lower(max(d.defn_name) FILTER (WHERE s.string_val = 'ATTRIBUTE_UPDATED_ON'))), 'NULL') AS updated
        INTO vField
        FROM defn_ver iv JOIN defn_reln r ON r.from_defn_ver_id = iv.defn_ver_id
        JOIN defn_ver fv ON fv.defn_ver_id = r.to_defn_ver_id JOIN defn d ON d.defn_id = fv.defn_id
        JOIN cfg_setting_val s ON s.owner_id = fv.defn_ver_id AND s.cfg_setting_id = 10274
        WHERE iv.defn_id = p_item_defn_id AND iv.defn_ver_status_id = 1;
    RETURN QUERY EXECUTE format('SELECT t.id, t.status, t.changed_on, ARRAY[t.created_on, CASE WHEN l.a THEN t.changed_on END,'
        || ' CASE WHEN l.r THEN t.changed_on END, CASE WHEN l.s THEN t.changed_on END, CASE WHEN l.c THEN t.changed_on END]'
        || ' FROM (SELECT t.id, %1$s::varchar AS status, %2$s::timestamp AS created_on, coalesce(%3$s, %2$s)::timestamp AS changed_on'
        || ' FROM %4$I.%5$I t WHERE t.soft_delete_id = 0) t LEFT JOIN (SELECT d.defn_name AS status,'
        || ' bool_or(f.cfg_setting_id = 10108 AND f.boolean_val) AS a, bool_or(f.cfg_setting_id = 10109 AND f.boolean_val) AS r,'
        || ' bool_or(f.cfg_setting_id = 10110 AND f.boolean_val) AS s, bool_or(f.cfg_setting_id = 10111 AND f.boolean_val) AS c'
        || ' FROM defn_ver iv JOIN defn_reln r ON r.from_defn_ver_id = iv.defn_ver_id JOIN defn_ver lv ON lv.defn_ver_id = r.to_defn_ver_id'
        || ' JOIN defn d ON d.defn_id = lv.defn_id AND d.defn_type_name = ''ITEM_STATUS_LIFECYCLE'' JOIN cfg_setting_val f ON f.owner_id = lv.defn_ver_id'
        || ' WHERE iv.defn_id = $1 AND iv.defn_ver_status_id = 1 GROUP BY d.defn_name) l ON l.status = t.status',
        vField.status, vField.created, vField.updated, vSpec.schema_name, vSpec.table_name) USING p_item_defn_id;
END;
$BODY$
LANGUAGE plpgsql;

-- Seed rows.
-- The datamart's hours, 2015 to 2035 (DatamartWorkScheduleHelper needs a first and a last hour).
INSERT INTO :fp_schema.time_dim (date_hour_local)
    SELECT generate_series(timestamp '2015-01-01 00:00', timestamp '2035-12-31 23:00', interval '1 hour');

-- The system calendar (workspace calendar of the tenant partition, owner id 1) and its built-in work schedule
-- "Standard": default, UTC, 8 hours a day, Monday to Friday 09:00-17:00 (one WEEK availability item per day).
INSERT INTO :fp_schema.cal_item (id, item_type, creation_date, modified_date, etag, uid, name, display_name, owner_id, is_active)
    VALUES (30001, 'workspace', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30001-0', 'system-calendar', 'System Calendar', 'System Calendar', 1, true);
INSERT INTO :fp_schema.cal_item (id, item_type, creation_date, modified_date, etag, uid, name, display_name, owner_id, is_active)
    VALUES (30002, 'schedule', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30002-0', 'system-work-schedule', 'Standard', 'Standard', NULL, true);
INSERT INTO :fp_schema.cal_collection_item (item_id, collection_id, relation_type) VALUES (30002, 30001, 'OWNER');
INSERT INTO :fp_schema.cal_attribute (id, attr_type, creation_date, modified_date, etag, namespace, local_name, item_id, string_value, integer_value)
    VALUES (30101, 'string', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30101-0', 'com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem', 'default', 30002, 'true', NULL);
INSERT INTO :fp_schema.cal_attribute (id, attr_type, creation_date, modified_date, etag, namespace, local_name, item_id, string_value, integer_value)
    VALUES (30102, 'string', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30102-0', 'com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem', 'description', 30002, 'Built-in work schedule', NULL);
INSERT INTO :fp_schema.cal_attribute (id, attr_type, creation_date, modified_date, etag, namespace, local_name, item_id, string_value, integer_value)
    VALUES (30103, 'string', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30103-0', 'com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem', 'timeZoneId', 30002, 'UTC', NULL);
INSERT INTO :fp_schema.cal_attribute (id, attr_type, creation_date, modified_date, etag, namespace, local_name, item_id, string_value, integer_value)
    VALUES (30104, 'integer', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30104-0', 'com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem', 'hoursInWorkDay', 30002, NULL, 8);
INSERT INTO :fp_schema.cal_attribute (id, attr_type, creation_date, modified_date, etag, namespace, local_name, item_id, string_value, integer_value)
    VALUES (30105, 'integer', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30105-0', 'com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem', 'daysInWorkWeek', 30002, NULL, 5);
INSERT INTO :fp_schema.cal_item (id, item_type, creation_date, modified_date, etag, uid, name, display_name, owner_id, is_active, ical_uid, ical_content)
    VALUES (30011, 'availability', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30011-0', 'system-work-schedule-mo', 'system-work-schedule-mo', NULL, NULL, true, 'system-work-schedule-mo',
    E'BEGIN:VCALENDAR\r\nPRODID:-//footprints//work schedule//EN\r\nVERSION:2.0\r\nBEGIN:VAVAILABILITY\r\nUID:system-work-schedule-mo\r\nBEGIN:AVAILABLE\r\nUID:system-work-schedule-mo-available\r\nDTSTAMP:20000101T000000Z\r\nDTSTART:20000103T090000Z\r\nDTEND:20000103T170000Z\r\nRRULE:FREQ=WEEKLY;BYDAY=MO\r\nEND:AVAILABLE\r\nEND:VAVAILABILITY\r\nEND:VCALENDAR\r\n');
INSERT INTO :fp_schema.cal_collection_item (item_id, collection_id, relation_type) VALUES (30011, 30002, 'OWNER');
INSERT INTO :fp_schema.cal_attribute (id, attr_type, creation_date, modified_date, etag, namespace, local_name, item_id, string_value)
    VALUES (30111, 'string', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30111-0', 'com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem', 'type', 30011, 'WEEK');
INSERT INTO :fp_schema.cal_item (id, item_type, creation_date, modified_date, etag, uid, name, display_name, owner_id, is_active, ical_uid, ical_content)
    VALUES (30012, 'availability', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30012-0', 'system-work-schedule-tu', 'system-work-schedule-tu', NULL, NULL, true, 'system-work-schedule-tu',
    E'BEGIN:VCALENDAR\r\nPRODID:-//footprints//work schedule//EN\r\nVERSION:2.0\r\nBEGIN:VAVAILABILITY\r\nUID:system-work-schedule-tu\r\nBEGIN:AVAILABLE\r\nUID:system-work-schedule-tu-available\r\nDTSTAMP:20000101T000000Z\r\nDTSTART:20000104T090000Z\r\nDTEND:20000104T170000Z\r\nRRULE:FREQ=WEEKLY;BYDAY=TU\r\nEND:AVAILABLE\r\nEND:VAVAILABILITY\r\nEND:VCALENDAR\r\n');
INSERT INTO :fp_schema.cal_collection_item (item_id, collection_id, relation_type) VALUES (30012, 30002, 'OWNER');
INSERT INTO :fp_schema.cal_attribute (id, attr_type, creation_date, modified_date, etag, namespace, local_name, item_id, string_value)
    VALUES (30112, 'string', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30112-0', 'com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem', 'type', 30012, 'WEEK');
INSERT INTO :fp_schema.cal_item (id, item_type, creation_date, modified_date, etag, uid, name, display_name, owner_id, is_active, ical_uid, ical_content)
    VALUES (30013, 'availability', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30013-0', 'system-work-schedule-we', 'system-work-schedule-we', NULL, NULL, true, 'system-work-schedule-we',
    E'BEGIN:VCALENDAR\r\nPRODID:-//footprints//work schedule//EN\r\nVERSION:2.0\r\nBEGIN:VAVAILABILITY\r\nUID:system-work-schedule-we\r\nBEGIN:AVAILABLE\r\nUID:system-work-schedule-we-available\r\nDTSTAMP:20000101T000000Z\r\nDTSTART:20000105T090000Z\r\nDTEND:20000105T170000Z\r\nRRULE:FREQ=WEEKLY;BYDAY=WE\r\nEND:AVAILABLE\r\nEND:VAVAILABILITY\r\nEND:VCALENDAR\r\n');
INSERT INTO :fp_schema.cal_collection_item (item_id, collection_id, relation_type) VALUES (30013, 30002, 'OWNER');
INSERT INTO :fp_schema.cal_attribute (id, attr_type, creation_date, modified_date, etag, namespace, local_name, item_id, string_value)
    VALUES (30113, 'string', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30113-0', 'com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem', 'type', 30013, 'WEEK');
INSERT INTO :fp_schema.cal_item (id, item_type, creation_date, modified_date, etag, uid, name, display_name, owner_id, is_active, ical_uid, ical_content)
    VALUES (30014, 'availability', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30014-0', 'system-work-schedule-th', 'system-work-schedule-th', NULL, NULL, true, 'system-work-schedule-th',
    E'BEGIN:VCALENDAR\r\nPRODID:-//footprints//work schedule//EN\r\nVERSION:2.0\r\nBEGIN:VAVAILABILITY\r\nUID:system-work-schedule-th\r\nBEGIN:AVAILABLE\r\nUID:system-work-schedule-th-available\r\nDTSTAMP:20000101T000000Z\r\nDTSTART:20000106T090000Z\r\nDTEND:20000106T170000Z\r\nRRULE:FREQ=WEEKLY;BYDAY=TH\r\nEND:AVAILABLE\r\nEND:VAVAILABILITY\r\nEND:VCALENDAR\r\n');
INSERT INTO :fp_schema.cal_collection_item (item_id, collection_id, relation_type) VALUES (30014, 30002, 'OWNER');
INSERT INTO :fp_schema.cal_attribute (id, attr_type, creation_date, modified_date, etag, namespace, local_name, item_id, string_value)
    VALUES (30114, 'string', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30114-0', 'com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem', 'type', 30014, 'WEEK');
INSERT INTO :fp_schema.cal_item (id, item_type, creation_date, modified_date, etag, uid, name, display_name, owner_id, is_active, ical_uid, ical_content)
    VALUES (30015, 'availability', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30015-0', 'system-work-schedule-fr', 'system-work-schedule-fr', NULL, NULL, true, 'system-work-schedule-fr',
    E'BEGIN:VCALENDAR\r\nPRODID:-//footprints//work schedule//EN\r\nVERSION:2.0\r\nBEGIN:VAVAILABILITY\r\nUID:system-work-schedule-fr\r\nBEGIN:AVAILABLE\r\nUID:system-work-schedule-fr-available\r\nDTSTAMP:20000101T000000Z\r\nDTSTART:20000107T090000Z\r\nDTEND:20000107T170000Z\r\nRRULE:FREQ=WEEKLY;BYDAY=FR\r\nEND:AVAILABLE\r\nEND:VAVAILABILITY\r\nEND:VCALENDAR\r\n');
INSERT INTO :fp_schema.cal_collection_item (item_id, collection_id, relation_type) VALUES (30015, 30002, 'OWNER');
INSERT INTO :fp_schema.cal_attribute (id, attr_type, creation_date, modified_date, etag, namespace, local_name, item_id, string_value)
    VALUES (30115, 'string', now() AT TIME ZONE 'UTC', now() AT TIME ZONE 'UTC', '30115-0', 'com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem', 'type', 30015, 'WEEK');

-- The reporting copy of the built-in work schedule (the datamart loads its periods), id 1: the schedule whose periods the
-- report managers name (___SCHEDULE_ID___).
INSERT INTO :fp_schema.rptg_schd (id, name, time_zone_region_name, use_local_time, cal_type, user_id) VALUES (1, 'Standard', 'UTC', true, 'WORKSPACE', NULL);
INSERT INTO :fp_schema.rptg_schd_collection (rptg_schd_id, idx, schd_collection_id) VALUES (1, 0, 30002);

-- The report groups and report types that analytics lists (definitions of types REPORT_GROUP and REPORT_TYPE of the
-- definition model, each type a child of its group): names, descriptions, order and notes as the analytics service
-- names them. Their SQL chunks are seeded at the end of this file.
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31001, 'REPORT_GROUP', NULL, 'ticket_management', 'cd7ae640-c3cf-5b89-92d7-2cf255d41cc7');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31001, 'REPORT_GROUP', '1', 1, 'e5b91a46-f0d2-57c0-b7b5-6662da3e38d4', 31001);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33001, 'DEFINITION', 10101, 31001, 'S', 'Ticket Management');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33002, 'DEFINITION', 10102, 31001, 'T', 'Ticket Management');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33003, 'DEFINITION', 10103, 31001, 'I', 1);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31002, 'REPORT_GROUP', NULL, 'service_portfolio', '6a7f540f-6933-5edb-a249-bc9221789d3a');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31002, 'REPORT_GROUP', '1', 1, 'e7b14923-49ae-5202-91d6-d342ef6d3253', 31002);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33004, 'DEFINITION', 10101, 31002, 'S', 'Service Portfolio');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33005, 'DEFINITION', 10102, 31002, 'T', 'Service Portfolio');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33006, 'DEFINITION', 10103, 31002, 'I', 2);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31003, 'REPORT_GROUP', NULL, 'custom', '81b2ac45-b5bd-563a-a51b-cbb7b373165b');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31003, 'REPORT_GROUP', '1', 1, 'ad24782c-14c6-570f-9368-f40fca75ac2a', 31003);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33007, 'DEFINITION', 10101, 31003, 'S', 'Custom');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33008, 'DEFINITION', 10102, 31003, 'T', 'Custom');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33009, 'DEFINITION', 10103, 31003, 'I', 3);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31004, 'REPORT_GROUP', NULL, 'cross_item', '4744a554-4f64-5eff-8ad7-deb60c98b722');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31004, 'REPORT_GROUP', '1', 1, 'e22e8515-924f-5c41-8fd9-1fc0b863ee50', 31004);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33010, 'DEFINITION', 10101, 31004, 'S', 'Cross Item');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33011, 'DEFINITION', 10102, 31004, 'T', 'Cross Item');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33012, 'DEFINITION', 10103, 31004, 'I', 4);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31005, 'REPORT_GROUP', NULL, 'time_tracking', 'c4eb00e1-aa26-509e-acff-1fac7dfafa8e');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31005, 'REPORT_GROUP', '1', 1, 'edc2dc15-3948-5eb9-b11b-2e727aee5a3c', 31005);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33013, 'DEFINITION', 10101, 31005, 'S', 'Time Tracking');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33014, 'DEFINITION', 10102, 31005, 'T', 'Time Tracking');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33015, 'DEFINITION', 10103, 31005, 'I', 5);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31006, 'REPORT_GROUP', NULL, 'dashboard', '2b919f82-f9ce-5ad7-8fff-0b998212956d');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31006, 'REPORT_GROUP', '1', 1, 'eb939b6c-eb4b-5848-811a-699b924e774d', 31006);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33016, 'DEFINITION', 10101, 31006, 'S', 'Dashboard');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33017, 'DEFINITION', 10102, 31006, 'T', 'Dashboard');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33018, 'DEFINITION', 10103, 31006, 'I', 6);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31007, 'REPORT_TYPE', NULL, 'activity', '55d315c5-8ec2-5eea-aafe-d90ec3224019');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31007, 'REPORT_TYPE', '1', 1, 'aa889797-0cd2-559c-aacd-c629b91f1554', 31007);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33019, 'DEFINITION', 10101, 31007, 'S', 'Activity');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33020, 'DEFINITION', 10102, 31007, 'T', 'Activity');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33021, 'DEFINITION', 10103, 31007, 'I', 1);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33022, 'DEFINITION', 10120, 31007, 'T', 'Shows ticket activity during a particular time period.');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34001, 'HIERARCHY', 31001, 31007);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31008, 'REPORT_TYPE', NULL, 'average_age', 'b4ba0018-db0b-5254-a7be-4a6b1e95c8b2');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31008, 'REPORT_TYPE', '1', 1, '03af9481-d859-5a81-9dee-29a0672da3e3', 31008);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33023, 'DEFINITION', 10101, 31008, 'S', 'Average Age');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33024, 'DEFINITION', 10102, 31008, 'T', 'Average Age');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33025, 'DEFINITION', 10103, 31008, 'I', 2);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33026, 'DEFINITION', 10120, 31008, 'T', 'Shows average ages of unresolved tickets by assignee.');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34002, 'HIERARCHY', 31001, 31008);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31009, 'REPORT_TYPE', NULL, 'ticket_lifecycle_statistics', 'c9d107b7-85cf-5f3a-a2e2-c10e0c5ce60e');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31009, 'REPORT_TYPE', '1', 1, 'fd83e2b5-e209-5e75-a13f-8c73aa32cbe1', 31009);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33027, 'DEFINITION', 10101, 31009, 'S', 'Ticket Lifecycle Statistics');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33028, 'DEFINITION', 10102, 31009, 'T', 'Ticket Lifecycle Statistics');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33029, 'DEFINITION', 10103, 31009, 'I', 3);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33030, 'DEFINITION', 10120, 31009, 'T', 'Provides a comparison of the number of tickets in a specified state during two specified time periods.');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34003, 'HIERARCHY', 31001, 31009);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31010, 'REPORT_TYPE', NULL, 'resolution_response_rate', 'c7427c84-ff7b-58e2-b3f0-3795721e442a');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31010, 'REPORT_TYPE', '1', 1, 'ddb24e30-b6f1-5fbd-aa66-cf2ff4d82d9b', 31010);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33031, 'DEFINITION', 10101, 31010, 'S', 'Resolution Response Rate');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33032, 'DEFINITION', 10102, 31010, 'T', 'Resolution Response Rate');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33033, 'DEFINITION', 10103, 31010, 'I', 4);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33034, 'DEFINITION', 10120, 31010, 'T', 'Shows Response or resolution times for tickets between two lifecycle events during a specific period.');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34004, 'HIERARCHY', 31001, 31010);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31011, 'REPORT_TYPE', NULL, 'state_1_vs_state_2', '02092c65-853d-5e28-85ab-221d7717c75d');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31011, 'REPORT_TYPE', '1', 1, '1ca95e9b-416d-5279-9e14-9770e461df55', 31011);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33035, 'DEFINITION', 10101, 31011, 'S', 'State 1 vs. State 2');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33036, 'DEFINITION', 10102, 31011, 'T', 'State 1 vs. State 2');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33037, 'DEFINITION', 10103, 31011, 'I', 5);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33038, 'DEFINITION', 10120, 31011, 'T', 'Provides a comparison of the number of tickets in one state to the number of tickets in another state for a particular time period.');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34005, 'HIERARCHY', 31001, 31011);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31012, 'REPORT_TYPE', NULL, 'state_transition_statistics', '09ff78df-9de3-5f1e-b45e-88229e49a7c3');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31012, 'REPORT_TYPE', '1', 1, '4687e20f-a3da-5aa2-b2ab-6fa2f1faad70', 31012);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33039, 'DEFINITION', 10101, 31012, 'S', 'State Transition Statistics');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33040, 'DEFINITION', 10102, 31012, 'T', 'State Transition Statistics');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33041, 'DEFINITION', 10103, 31012, 'I', 6);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33042, 'DEFINITION', 10120, 31012, 'T', 'Lists counts of tickets and average times for transition between states.');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34006, 'HIERARCHY', 31001, 31012);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31013, 'REPORT_TYPE', NULL, 'turnaround_time_by_status', '31932f9a-0a2c-51a5-a02e-3880d8aea388');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31013, 'REPORT_TYPE', '1', 1, '937aa43f-8249-52d9-a85d-94e50ccb3d4a', 31013);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33043, 'DEFINITION', 10101, 31013, 'S', 'Turn-around Time by Status');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33044, 'DEFINITION', 10102, 31013, 'T', 'Turn-around Time by Status');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33045, 'DEFINITION', 10103, 31013, 'I', 7);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33046, 'DEFINITION', 10120, 31013, 'T', 'Shows time metrics on tickets remaining in a particular state.');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34007, 'HIERARCHY', 31001, 31013);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31014, 'REPORT_TYPE', NULL, 'turnaround_time_between_statuses', '59025e0c-f57a-5a50-b8d2-d2afcecaf034');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31014, 'REPORT_TYPE', '1', 1, '3c387125-94b9-5596-8f6b-fd8679993829', 31014);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33047, 'DEFINITION', 10101, 31014, 'S', 'Turn-around Time between Statuses');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33048, 'DEFINITION', 10102, 31014, 'T', 'Turn-around Time between Statuses');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33049, 'DEFINITION', 10103, 31014, 'I', 8);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33050, 'DEFINITION', 10120, 31014, 'T', 'Shows time metrics on tickets moving from one state to another.');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34008, 'HIERARCHY', 31001, 31014);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31015, 'REPORT_TYPE', NULL, 'watchlist', '18f46229-43f1-5012-925a-9f5edd310ee8');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31015, 'REPORT_TYPE', '1', 1, '15d5272b-33c2-5820-bd08-07f682e9e4a5', 31015);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33051, 'DEFINITION', 10101, 31015, 'S', 'Watchlist');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33052, 'DEFINITION', 10102, 31015, 'T', 'Watchlist');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33053, 'DEFINITION', 10103, 31015, 'I', 9);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33054, 'DEFINITION', 10120, 31015, 'T', 'Shows the number of tickets in a specified state.');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34009, 'HIERARCHY', 31001, 31015);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31016, 'REPORT_TYPE', NULL, 'service_portfolio', '97c7a3b8-8d01-5b5f-afee-6632c22997da');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31016, 'REPORT_TYPE', '1', 1, '00e66b58-a702-5003-bf82-66e0fd32d98a', 31016);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33055, 'DEFINITION', 10101, 31016, 'S', 'Service Portfolio');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33056, 'DEFINITION', 10102, 31016, 'T', 'Service Portfolio');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33057, 'DEFINITION', 10103, 31016, 'I', 10);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33058, 'DEFINITION', 10120, 31016, 'T', 'Shows response or resolution times for SLAs during a specific period..');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34010, 'HIERARCHY', 31002, 31016);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31017, 'REPORT_TYPE', NULL, 'custom_report', '62197824-7f75-5516-9e82-eae80b24e9f4');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31017, 'REPORT_TYPE', '1', 1, 'e0f3a32f-5468-51e2-82e5-fae61bcfb127', 31017);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33059, 'DEFINITION', 10101, 31017, 'S', 'Custom Report');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33060, 'DEFINITION', 10102, 31017, 'T', 'Custom Report');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33061, 'DEFINITION', 10103, 31017, 'I', 11);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33062, 'DEFINITION', 10120, 31017, 'T', 'Shows data based on any combination of criteria.');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34011, 'HIERARCHY', 31003, 31017);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31018, 'REPORT_TYPE', NULL, 'cross_item', '59a8fcf2-389f-5f56-bda9-84f2d6904eab');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31018, 'REPORT_TYPE', '1', 1, '2d1dd084-73e2-526a-899c-7158fd2a0181', 31018);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33063, 'DEFINITION', 10101, 31018, 'S', 'Cross Item');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33064, 'DEFINITION', 10102, 31018, 'T', 'Cross Item');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33065, 'DEFINITION', 10103, 31018, 'I', 12);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33066, 'DEFINITION', 10120, 31018, 'T', 'Shows data on multiple ticket types in one or more workspaces.');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34012, 'HIERARCHY', 31004, 31018);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31019, 'REPORT_TYPE', NULL, 'time_tracking_report', 'f1f15950-027f-5a9e-8d5d-a878e76fc212');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31019, 'REPORT_TYPE', '1', 1, '1b5dce7a-4476-5774-a61d-f9bdb7e92129', 31019);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33067, 'DEFINITION', 10101, 31019, 'S', 'Time Tracking Report');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33068, 'DEFINITION', 10102, 31019, 'T', 'Time Tracking Report');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33069, 'DEFINITION', 10103, 31019, 'I', 13);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33070, 'DEFINITION', 10120, 31019, 'T', 'Reports on Time Tracking statistics.');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34013, 'HIERARCHY', 31005, 31019);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31020, 'REPORT_TYPE', NULL, 'dashboard', 'b80adfc0-32f3-5b2c-b49e-fb4d24cde223');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31020, 'REPORT_TYPE', '1', 1, 'dbca2b99-2613-52d0-a8b3-0f3f3bbd58e6', 31020);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33071, 'DEFINITION', 10101, 31020, 'S', 'DASHBOARD');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33072, 'DEFINITION', 10102, 31020, 'T', 'DASHBOARD');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val) VALUES (33073, 'DEFINITION', 10103, 31020, 'I', 14);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val) VALUES (33074, 'DEFINITION', 10120, 31020, 'T', 'Custom Dashboard, it allows you to add different reports as widgets to dashboard.');
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34014, 'HIERARCHY', 31006, 31020);

-- Each report type's "JavaClass" property (a REPORT_PROPERTY child of the type): the report manager class that
-- BaseReportManager.getReportManager instantiates for it (not shown in the report engine).
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31101, 'REPORT_PROPERTY', NULL, 'activity_JavaClass', '85095772-f339-51d8-858b-f2c9d1097ed6');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31101, 'REPORT_PROPERTY', '1', 1, 'e822a109-e714-5e06-b32a-f7d428625334', 31101);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33101, 'DEFINITION', 10101, 31101, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33201, 'DEFINITION', 10117, 31101, 'S', 'com.lorlarix.footprints.business.analytics.reports.ActivityReportManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33301, 'DEFINITION', 10118, 31101, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34101, 'HIERARCHY', 31007, 31101);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31102, 'REPORT_PROPERTY', NULL, 'average_age_JavaClass', '1adf6e3b-e9ce-5228-9a1d-edb2b942979e');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31102, 'REPORT_PROPERTY', '1', 1, 'd00f2f32-8b4f-5d84-b50f-5d1bc618d1db', 31102);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33102, 'DEFINITION', 10101, 31102, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33202, 'DEFINITION', 10117, 31102, 'S', 'com.lorlarix.footprints.business.analytics.reports.AverageAgeReportManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33302, 'DEFINITION', 10118, 31102, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34102, 'HIERARCHY', 31008, 31102);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31103, 'REPORT_PROPERTY', NULL, 'ticket_lifecycle_statistics_JavaClass', '826be101-11ea-5ea7-8c31-d96ee7bb2f08');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31103, 'REPORT_PROPERTY', '1', 1, 'e1f5bfa2-6bb5-5850-8442-ec3fa8e1c785', 31103);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33103, 'DEFINITION', 10101, 31103, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33203, 'DEFINITION', 10117, 31103, 'S', 'com.lorlarix.footprints.business.analytics.reports.TicketLifecycleStatisticsReportManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33303, 'DEFINITION', 10118, 31103, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34103, 'HIERARCHY', 31009, 31103);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31104, 'REPORT_PROPERTY', NULL, 'resolution_response_rate_JavaClass', '08c20c9d-761e-52e8-9851-1018fdaf5e64');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31104, 'REPORT_PROPERTY', '1', 1, '31f7e6f9-7208-55a9-b68e-99f8b3384aeb', 31104);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33104, 'DEFINITION', 10101, 31104, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33204, 'DEFINITION', 10117, 31104, 'S', 'com.lorlarix.footprints.business.analytics.reports.ResolutionResponseRateReportManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33304, 'DEFINITION', 10118, 31104, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34104, 'HIERARCHY', 31010, 31104);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31105, 'REPORT_PROPERTY', NULL, 'state_1_vs_state_2_JavaClass', '865df25f-7c91-51ed-9cf6-cb8503030751');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31105, 'REPORT_PROPERTY', '1', 1, '1606e810-fa22-56c2-b647-30d90d2de9b0', 31105);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33105, 'DEFINITION', 10101, 31105, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33205, 'DEFINITION', 10117, 31105, 'S', 'com.lorlarix.footprints.business.analytics.reports.StateOnevsStateTwoReportManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33305, 'DEFINITION', 10118, 31105, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34105, 'HIERARCHY', 31011, 31105);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31106, 'REPORT_PROPERTY', NULL, 'state_transition_statistics_JavaClass', '41203102-2430-51a4-ba77-eccc3325687a');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31106, 'REPORT_PROPERTY', '1', 1, '4c88006a-e360-582c-9d49-6a4350eec2f5', 31106);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33106, 'DEFINITION', 10101, 31106, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33206, 'DEFINITION', 10117, 31106, 'S', 'com.lorlarix.footprints.business.analytics.reports.StateTransitionStatisticsReportManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33306, 'DEFINITION', 10118, 31106, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34106, 'HIERARCHY', 31012, 31106);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31107, 'REPORT_PROPERTY', NULL, 'turnaround_time_by_status_JavaClass', 'e8a2493b-f92b-5127-918d-55efaa7034f5');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31107, 'REPORT_PROPERTY', '1', 1, '1cd8ac8f-f460-5bbb-be4c-a541ffd72023', 31107);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33107, 'DEFINITION', 10101, 31107, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33207, 'DEFINITION', 10117, 31107, 'S', 'com.lorlarix.footprints.business.analytics.reports.TurnAroundTimeByStatusReportManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33307, 'DEFINITION', 10118, 31107, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34107, 'HIERARCHY', 31013, 31107);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31108, 'REPORT_PROPERTY', NULL, 'turnaround_time_between_statuses_JavaClass', 'ee3b4171-629b-5a24-bcca-89aee0f6181c');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31108, 'REPORT_PROPERTY', '1', 1, '75cb5706-45d5-5473-b586-8bc97b6c9ada', 31108);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33108, 'DEFINITION', 10101, 31108, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33208, 'DEFINITION', 10117, 31108, 'S', 'com.lorlarix.footprints.business.analytics.reports.TurnAroundTimeBetweenStatusesReportManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33308, 'DEFINITION', 10118, 31108, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34108, 'HIERARCHY', 31014, 31108);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31109, 'REPORT_PROPERTY', NULL, 'watchlist_JavaClass', 'da005cd9-a79d-54e1-8083-8daa1410e4c0');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31109, 'REPORT_PROPERTY', '1', 1, '218db433-5737-500d-b08d-ca6c51297954', 31109);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33109, 'DEFINITION', 10101, 31109, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33209, 'DEFINITION', 10117, 31109, 'S', 'com.lorlarix.footprints.business.analytics.reports.WatchListReportManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33309, 'DEFINITION', 10118, 31109, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34109, 'HIERARCHY', 31015, 31109);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31110, 'REPORT_PROPERTY', NULL, 'service_portfolio_JavaClass', '8c0cd8d0-4bd6-55cc-a745-674cd57807fa');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31110, 'REPORT_PROPERTY', '1', 1, '35020f13-dc99-5448-8c34-342f8b70bbd1', 31110);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33110, 'DEFINITION', 10101, 31110, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33210, 'DEFINITION', 10117, 31110, 'S', 'com.lorlarix.footprints.business.analytics.reports.ServicePortfolioReportManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33310, 'DEFINITION', 10118, 31110, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34110, 'HIERARCHY', 31016, 31110);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31111, 'REPORT_PROPERTY', NULL, 'custom_report_JavaClass', '0f9862ea-835a-5ec3-9a57-c70fa7ee1a5e');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31111, 'REPORT_PROPERTY', '1', 1, 'c8e15e41-8223-5a65-a2f9-312348b6201d', 31111);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33111, 'DEFINITION', 10101, 31111, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33211, 'DEFINITION', 10117, 31111, 'S', 'com.lorlarix.footprints.business.analytics.reports.CustomReportManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33311, 'DEFINITION', 10118, 31111, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34111, 'HIERARCHY', 31017, 31111);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31112, 'REPORT_PROPERTY', NULL, 'cross_item_JavaClass', '9f2d93a3-12aa-5cb9-ab14-4435a0cc4ca5');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31112, 'REPORT_PROPERTY', '1', 1, '39e68b1c-f0ee-524e-b515-62db10eab80c', 31112);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33112, 'DEFINITION', 10101, 31112, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33212, 'DEFINITION', 10117, 31112, 'S', 'com.lorlarix.footprints.business.analytics.reports.CrossItemReportManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33312, 'DEFINITION', 10118, 31112, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34112, 'HIERARCHY', 31018, 31112);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31113, 'REPORT_PROPERTY', NULL, 'time_tracking_report_JavaClass', 'ba4b4f32-419d-550c-9661-d7a7e9bc80bf');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31113, 'REPORT_PROPERTY', '1', 1, 'ed283ee7-3b36-5211-97b3-c5fee8bd1614', 31113);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33113, 'DEFINITION', 10101, 31113, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33213, 'DEFINITION', 10117, 31113, 'S', 'com.lorlarix.footprints.business.analytics.reports.TimeTrackingManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33313, 'DEFINITION', 10118, 31113, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34113, 'HIERARCHY', 31019, 31113);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid) VALUES (31114, 'REPORT_PROPERTY', NULL, 'dashboard_JavaClass', '14dc6be7-dfa9-5293-b251-ebf9bf7b06bf');
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id) VALUES (31114, 'REPORT_PROPERTY', '1', 1, 'f3c8e888-3713-597b-b5df-96542ec4faca', 31114);
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33114, 'DEFINITION', 10101, 31114, 'S', 'JavaClass');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (33214, 'DEFINITION', 10117, 31114, 'S', 'com.lorlarix.footprints.business.analytics.reports.DashboardReportManager');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val) VALUES (33314, 'DEFINITION', 10118, 31114, 'B', false);
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id) VALUES (34114, 'HIERARCHY', 31020, 31114);

-- The SQL chunks of the report types (REPORT_SQL_CHUNK children of a type; its report manager reads them by analytics
-- name, fills their ___TOKEN___ placeholders and runs the query; ids 35001-38999), over the item's table, its lifecycle
-- (item_lifecycle), its assignments, time entries and the built-in work week's periods (work hours). Status changes are
-- not recorded, so the ALL_ chunks (time in every status) are the same as the others, and Turn-around Time between
-- Statuses counts no transitions; Service Portfolio (no work targets without a licence) and Dashboard (no query) have
-- none. A work table holds each chunk's names, types and content while the rows are made.
CREATE TABLE :fp_schema.report_chunks (names varchar[], types bigint[], content text);
INSERT INTO :fp_schema.report_chunks (names, types, content) VALUES
    ('{UNION}', '{31007,31008,31010,31018}', ' union all '),
    ('{SAVED_SEARCH}', '{31007,31008,31009,31010,31011,31012,31013,31015}', ' and i.item_id in (select s.item_id from (___SAVED_SEARCH_SQL___) s)'),
    ('{SAVED_SEARCH}', '{31017,31018,31019}', ' and ___SCHEMA_NAME___.___ITEM_SHORT_NAME___.id in (select s.item_id from (___SAVED_SEARCH_SQL___) s)'),
    ('{CREATION_CLOCK_HOURS_FIELD,ALL_CREATION_CLOCK_HOURS_FIELD}', '{31010,31012,31017,31018,31019}', '(extract(epoch from x.to_date - x.events[1])::float / 3600)'),
    ('{CREATION_WORK_HOURS_FIELD,ALL_CREATION_WORK_HOURS_FIELD}', '{31010,31012,31017,31018,31019}', '(case when x.to_date >= x.events[1] then coalesce((select sum(extract(epoch from least(p.end_date, x.to_date) - greatest(p.begin_date, x.events[1]))) from {h-schema}schd_actual_period p where p.schd_id = 1 and p.begin_date < x.to_date and p.end_date > x.events[1]), 0)::float / 3600 end)'),
    ('{ACTIVATION_CLOCK_HOURS_FIELD,ALL_ACTIVATION_CLOCK_HOURS_FIELD}', '{31010,31012,31017,31018,31019}', '(extract(epoch from x.to_date - x.events[2])::float / 3600)'),
    ('{ACTIVATION_WORK_HOURS_FIELD,ALL_ACTIVATION_WORK_HOURS_FIELD}', '{31010,31012,31017,31018,31019}', '(case when x.to_date >= x.events[2] then coalesce((select sum(extract(epoch from least(p.end_date, x.to_date) - greatest(p.begin_date, x.events[2]))) from {h-schema}schd_actual_period p where p.schd_id = 1 and p.begin_date < x.to_date and p.end_date > x.events[2]), 0)::float / 3600 end)'),
    ('{ACTIVITY}', '{31007}', '___METRICS___ order by 1, 3'),
    ('{LIFECYCLE_METRIC}', '{31007}', 'select ''___METRIC_ID___'' as metric_id, ''___METRIC_NAME___'' as metric_name, e.hour, date_trunc(''year'', e.hour) as year, date_trunc(''quarter'', e.hour) as quarter, date_trunc(''month'', e.hour) as month, date_trunc(''week'', e.hour) as week, date_trunc(''day'', e.hour) as day, count(*) as item_count, sum(count(*)) over (order by e.hour) as cum_item_count from (select date_trunc(''hour'', i.events[___LIFECYCLE_EVENT_ID___]) as hour from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i where i.events[___LIFECYCLE_EVENT_ID___] is not null ___SAVED_SEARCH___) e group by e.hour'),
    ('{BASE_METRIC}', '{31007}', 'select ''___METRIC_ID___'' as metric_id, ''___METRIC_NAME___'' as metric_name, date_trunc(___TIME_FIELD___, i.events[___LIFECYCLE_EVENT_ID___]) as time_step, count(*) as item_count from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i where i.events[___LIFECYCLE_EVENT_ID___] is not null ___SAVED_SEARCH___ group by 3'),
    ('{NON_BASE_METRIC}', '{31007}', 'select ''___METRIC_ID___'' as metric_id, ''___METRIC_NAME___'' as metric_name, s.time_step, count(i.item_id) as item_count from (select generate_series(date_trunc(___TIME_FIELD___, min(i.events[1])), now() at time zone ''UTC'', ___TIME_PERIOD_VALUE___) as time_step from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i) s left join {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i on ___NON_BASE_METRIC_CONDITION___ ___SAVED_SEARCH___ group by 3'),
    ('{YEAR_FIELD}', '{31007}', '''year'''),
    ('{YEAR_TIME_PERIOD_VALUE}', '{31007}', 'interval ''1 year'''),
    ('{QUARTER_FIELD}', '{31007}', '''quarter'''),
    ('{QUARTER_TIME_PERIOD_VALUE}', '{31007}', 'interval ''3 month'''),
    ('{MONTH_FIELD}', '{31007}', '''month'''),
    ('{MONTH_TIME_PERIOD_VALUE}', '{31007}', 'interval ''1 month'''),
    ('{WEEK_FIELD}', '{31007}', '''week'''),
    ('{WEEK_TIME_PERIOD_VALUE}', '{31007}', 'interval ''1 week'''),
    ('{DAY_FIELD}', '{31007}', '''day'''),
    ('{DAY_TIME_PERIOD_VALUE}', '{31007}', 'interval ''1 day'''),
    ('{HOUR_FIELD}', '{31007}', '''hour'''),
    ('{HOUR_TIME_PERIOD_VALUE}', '{31007}', 'interval ''1 hour'''),
    ('{CREATED_CUMULATIVE_CONDITION}', '{31007}', 'i.events[1] < s.time_step + ___TIME_PERIOD_VALUE___'),
    ('{ACTIVATED_CUMULATIVE_CONDITION}', '{31007}', 'i.events[2] < s.time_step + ___TIME_PERIOD_VALUE___'),
    ('{RESPONDED_CUMULATIVE_CONDITION}', '{31007}', 'i.events[3] < s.time_step + ___TIME_PERIOD_VALUE___'),
    ('{RESOLVED_CUMULATIVE_CONDITION}', '{31007}', 'i.events[4] < s.time_step + ___TIME_PERIOD_VALUE___'),
    ('{CLOSED_CUMULATIVE_CONDITION}', '{31007}', 'i.events[5] < s.time_step + ___TIME_PERIOD_VALUE___'),
    ('{ACTIVE_CONDITION}', '{31007}', 'i.events[2] < s.time_step + ___TIME_PERIOD_VALUE___ and coalesce(i.events[4], ''infinity'') >= s.time_step + ___TIME_PERIOD_VALUE___'),
    ('{ACTIVE_METRIC}', '{31009}', 'i.events[2] < ___PERIOD_END___ and coalesce(i.events[4], ''infinity'') >= ___PERIOD_END___'),
    ('{ACTIVE}', '{31015}', 'i.events[2] is not null and i.events[4] is null'),
    ('{ACTIVATED_UNCLOSED_CONDITION}', '{31007}', 'i.events[2] < s.time_step + ___TIME_PERIOD_VALUE___ and coalesce(i.events[5], ''infinity'') >= s.time_step + ___TIME_PERIOD_VALUE___'),
    ('{ACTIVATED_UNCLOSED_METRIC}', '{31009}', 'i.events[2] < ___PERIOD_END___ and coalesce(i.events[5], ''infinity'') >= ___PERIOD_END___'),
    ('{ACTIVATED_UNCLOSED}', '{31015}', 'i.events[2] is not null and i.events[5] is null'),
    ('{UNRESOLVED_CONDITION}', '{31007}', 'i.events[1] < s.time_step + ___TIME_PERIOD_VALUE___ and coalesce(i.events[4], ''infinity'') >= s.time_step + ___TIME_PERIOD_VALUE___'),
    ('{UNRESOLVED_METRIC}', '{31009}', 'i.events[1] < ___PERIOD_END___ and coalesce(i.events[4], ''infinity'') >= ___PERIOD_END___'),
    ('{UNRESOLVED}', '{31015}', 'i.events[1] is not null and i.events[4] is null'),
    ('{UNCLOSED_CONDITION}', '{31007}', 'i.events[1] < s.time_step + ___TIME_PERIOD_VALUE___ and coalesce(i.events[5], ''infinity'') >= s.time_step + ___TIME_PERIOD_VALUE___'),
    ('{UNCLOSED_METRIC}', '{31009}', 'i.events[1] < ___PERIOD_END___ and coalesce(i.events[5], ''infinity'') >= ___PERIOD_END___'),
    ('{UNCLOSED}', '{31015}', 'i.events[1] is not null and i.events[5] is null'),
    ('{AVERAGE_AGE}', '{31008}', 'with a as (select x.*, ___HOURS_FROM_TICKET___ / ___DEMULTIPLIER___ as age from (select i.*, now() at time zone ''UTC'' as to_date, case when s.is_team_assignment then ''___TEAM_LABEL___'' when s.app_user_id is not null then ''___AGENT_LABEL___'' else ''___UNASSIGNED_LABEL___'' end as assignee_type, coalesce(u.user_login, m.team_name, ''___UNASSIGNED_LABEL___'') as assignee from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i left join {h-schema}assignment s on s.defn_id = ___ITEM_DEFN_ID___ and s.item_id = i.item_id ___ASSIGNMENT_FIELD___ left join {h-schema}app_user u on u.app_user_id = s.app_user_id left join {h-schema}team m on m.team_id = s.team_id where i.events[4] is null ___SAVED_SEARCH___) x) ___BUCKETS___ order by 1, 3, 4'),
    ('{BUCKET}', '{31008}', 'select ''___BUCKET_ID___'' as bucket_id, ''___BUCKET_LABEL___'' as bucket_label, a.assignee_type, a.assignee, count(*) as item_count, avg(a.age) as average_age from a where ___BUCKET_CONDITION___ group by 3, 4'),
    ('{COMMON_CONDITION}', '{31008}', 'a.age >= ___START___ and a.age < ___END___'),
    ('{LAST_CONDITION}', '{31008}', 'a.age >= ___START___'),
    ('{ASSIGNMENT_FIELD}', '{31008}', 'and s.field_id = ___ASSIGNMENT_FIELD_ID___'),
    ('{TICKET_CREATION_CLOCK_HOURS_FIELD,TICKET_ALL_CREATION_CLOCK_HOURS_FIELD}', '{31008}', '(extract(epoch from x.to_date - x.events[1])::float / 3600)'),
    ('{TICKET_CREATION_WORK_HOURS_FIELD,TICKET_ALL_CREATION_WORK_HOURS_FIELD}', '{31008}', '(case when x.to_date >= x.events[1] then coalesce((select sum(extract(epoch from least(p.end_date, x.to_date) - greatest(p.begin_date, x.events[1]))) from {h-schema}schd_actual_period p where p.schd_id = ___SCHEDULE_ID___ and p.begin_date < x.to_date and p.end_date > x.events[1]), 0)::float / 3600 end)'),
    ('{TICKET_LIFECYCLE_STATISTICS}', '{31009}', '___VARIABLE_DEFINITIONS___ ___METRICS___ order by 1, 3'),
    ('{METRIC_CROSS_JOIN}', '{31009}', 'select ___METRIC_ID___ as metric_id, ''___METRIC_NAME___'' as metric_name, ''___PERIOD___'' as period, (___METRIC_SQL___) as item_count from v'),
    ('{CROSS_JOIN}', '{31009}', ' union all '),
    ('{BASE_METRIC}', '{31009}', 'select count(*) from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i where i.events[___EVENT_ID___] >= ___PERIOD_START___ and i.events[___EVENT_ID___] < ___PERIOD_END___ ___ACTIVITY_FILTER____ ___SAVED_SEARCH___'),
    ('{CUMULATIVE_METRIC}', '{31009}', 'select count(*) from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i where ___CUMULATIVE_METRIC_FILTER____ ___ACTIVITY_FILTER____ ___SAVED_SEARCH___'),
    ('{STATIC_CARRY_OVER_METRIC}', '{31009}', 'select count(*) from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i where i.events[1] < ___PERIOD_START___ and coalesce(i.events[___EVENT_ID___], ''infinity'') >= ___PERIOD_START___ ___STATIC_CARRY_OVER_ACTIVITY_FILTER___ ___ACTIVITY_FILTER____ ___SAVED_SEARCH___'),
    ('{CARRY_OVER_METRIC}', '{31009}', 'select count(*) from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i where i.events[1] < ___PERIOD_START___ and coalesce(i.events[___EVENT_ID___], ''infinity'') >= ___PERIOD_END___ ___STATIC_CARRY_OVER_ACTIVITY_FILTER___ ___ACTIVITY_FILTER____ ___SAVED_SEARCH___'),
    ('{DRILL_THROUGH_BASE_METRIC}', '{31009}', 'select i.item_id from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i, v where i.events[___EVENT_ID___] >= ___PERIOD_START___ and i.events[___EVENT_ID___] < ___PERIOD_END___ ___ACTIVITY_FILTER____ ___SAVED_SEARCH___'),
    ('{DRILL_THROUGH_CUMULATIVE_METRIC}', '{31009}', 'select i.item_id from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i, v where ___CUMULATIVE_METRIC_FILTER____ ___ACTIVITY_FILTER____ ___SAVED_SEARCH___'),
    ('{DRILL_THROUGH_STATIC_CARRY_OVER_METRIC}', '{31009}', 'select i.item_id from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i, v where i.events[1] < ___PERIOD_START___ and coalesce(i.events[___EVENT_ID___], ''infinity'') >= ___PERIOD_START___ ___STATIC_CARRY_OVER_ACTIVITY_FILTER___ ___ACTIVITY_FILTER____ ___SAVED_SEARCH___'),
    ('{DRILL_THROUGH_CARRY_OVER_METRIC}', '{31009}', 'select i.item_id from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i, v where i.events[1] < ___PERIOD_START___ and coalesce(i.events[___EVENT_ID___], ''infinity'') >= ___PERIOD_END___ ___STATIC_CARRY_OVER_ACTIVITY_FILTER___ ___ACTIVITY_FILTER____ ___SAVED_SEARCH___'),
    ('{ACTIVITY_FILTER}', '{31009}', ' and i.events[___EVENT_ID___] is not null'),
    ('{STATIC_CARRY_OVER_ACTIVITY_FILTER_ACTIVATED}', '{31009}', ' and i.events[2] < ___PERIOD_START___'),
    ('{THIS_PERIOD_START}', '{31009}', 'v.___TIME_DIM_DATE_FIELD___'),
    ('{THIS_PERIOD_END}', '{31009}', 'v.___TIME_DIM_DATE_FIELD___ + ___PARTIAL_OR_FULL___'),
    ('{PREVIOUS_PERIOD_START}', '{31009}', 'v.___PREVIOUS_DATE_FIELD___'),
    ('{PREVIOUS_PERIOD_END}', '{31009}', 'v.___PREVIOUS_DATE_FIELD___ + ___PARTIAL_OR_FULL___'),
    ('{SECOND_PREVIOUS_PERIOD_START}', '{31009}', 'v.___SECOND_PREVIOUS_DATE_FIELD___'),
    ('{SECOND_PREVIOUS_PERIOD_END}', '{31009}', 'v.___SECOND_PREVIOUS_DATE_FIELD___ + ___PARTIAL_OR_FULL___'),
    ('{PARTIAL_PERIOD}', '{31009}', '(v.n - v.___TIME_DIM_DATE_FIELD___)'),
    ('{FULL_PERIOD_DAY}', '{31009}', 'interval ''1 day'''),
    ('{FULL_PERIOD_WEEK}', '{31009}', 'interval ''1 week'''),
    ('{FULL_PERIOD_MONTH}', '{31009}', 'interval ''1 month'''),
    ('{FULL_PERIOD_QUARTER}', '{31009}', 'interval ''3 month'''),
    ('{FULL_PERIOD_YEAR}', '{31009}', 'interval ''1 year'''),
    ('{VARIABLE_DEFINITIONS}', '{31009}', 'with v as (select n, date_trunc(''day'', n) as day_date, date_trunc(''week'', n) as start_of_week_date, date_trunc(''month'', n) as start_of_month_date, date_trunc(''quarter'', n) as start_of_quarter_date, date_trunc(''year'', n) as start_of_year_date, date_trunc(''day'', n - interval ''1 day'') as prev_day, date_trunc(''day'', n - interval ''1 week'') as prev_day_of_week, date_trunc(''day'', n - interval ''1 month'') as prev_day_of_month, date_trunc(''day'', n - interval ''3 month'') as prev_day_of_quarter, date_trunc(''day'', n - interval ''1 year'') as prev_day_of_year, date_trunc(''week'', n - interval ''1 week'') as prev_week, date_trunc(''week'', n - interval ''1 month'') as prev_week_of_month, date_trunc(''week'', n - interval ''3 month'') as prev_week_of_quarter, date_trunc(''week'', n - interval ''1 year'') as prev_week_of_year, date_trunc(''month'', n - interval ''1 month'') as prev_month, date_trunc(''month'', n - interval ''3 month'') as prev_month_of_quarter, date_trunc(''month'', n - interval ''1 year'') as prev_month_of_year, date_trunc(''quarter'', n - interval ''3 month'') as prev_quarter, date_trunc(''quarter'', n - interval ''1 year'') as prev_quarter_of_year, date_trunc(''year'', n - interval ''1 year'') as prev_year, date_trunc(''day'', n - interval ''2 day'') as second_prev_day, date_trunc(''day'', n - interval ''2 week'') as second_prev_day_of_week, date_trunc(''day'', n - interval ''2 month'') as second_prev_day_of_month, date_trunc(''day'', n - interval ''6 month'') as second_prev_day_of_quarter, date_trunc(''day'', n - interval ''2 year'') as second_prev_day_of_year, date_trunc(''week'', n - interval ''2 week'') as second_prev_week, date_trunc(''week'', n - interval ''2 month'') as second_prev_week_of_month, date_trunc(''week'', n - interval ''6 month'') as second_prev_week_of_quarter, date_trunc(''week'', n - interval ''2 year'') as second_prev_week_of_year, date_trunc(''month'', n - interval ''2 month'') as second_prev_month, date_trunc(''month'', n - interval ''6 month'') as second_prev_month_of_quarter, date_trunc(''month'', n - interval ''2 year'') as second_prev_month_of_year, date_trunc(''quarter'', n - interval ''6 month'') as second_prev_quarter, date_trunc(''quarter'', n - interval ''2 year'') as second_prev_quarter_of_year, date_trunc(''year'', n - interval ''2 year'') as second_prev_year from (select now() at time zone ''UTC'' as n) t)'),
    ('{RESOLUTION_RESPONSE_RATE}', '{31010}', 'with x as (select i.*, i.events[___TO_EVENT_ID___] as to_date from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i where i.events[___FROM_EVENT_ID___] is not null ___SAVED_SEARCH___) ___BUCKETS___ order by 1'),
    ('{COMMON_BUCKET}', '{31010}', 'select ''___BUCKET_ID___'' as bucket_id, ''___BUCKET_LABEL___'' as bucket_label, count(*) as item_count from x where ___BUCKET_CONDITION___'),
    ('{FIRST_CONTACT_BUCKET_CONDITION}', '{31010}', 'x.to_date is not null and ___HOURS_TYPE_FIELD___ = 0'),
    ('{FIRST_BUCKET_WITH_FIRST_CONTACT_CONDITION}', '{31010}', 'x.to_date is not null and ___HOURS_TYPE_FIELD___ > 0 and ___HOURS_TYPE_FIELD___ / ___DEMULTIPLIER___ < ___END___'),
    ('{COMMON_BUCKET_CONDITION}', '{31010}', 'x.to_date is not null and ___HOURS_TYPE_FIELD___ / ___DEMULTIPLIER___ >= ___START___ and ___HOURS_TYPE_FIELD___ / ___DEMULTIPLIER___ < ___END___'),
    ('{LAST_BUCKET_CONDITION}', '{31010}', 'x.to_date is not null and ___HOURS_TYPE_FIELD___ / ___DEMULTIPLIER___ >= ___START___'),
    ('{UNDONE_BUCKET_CONDITION}', '{31010}', 'x.to_date is null'),
    ('{STATE_1_VS_STATE_2}', '{31011}', 'select ___PRIORITY_FIELD___ as priority ___CUSTOM_FIELD___, count(i.events[___STATE_ONE_PARAM___]) as state_one_count, count(i.events[___STATE_TWO_PARAM___]) as state_two_count from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i join ___SCHEMA_NAME___.___ITEM_SHORT_NAME___ p on p.id = i.item_id where true ___SAVED_SEARCH___ group by ___PRIORITY_FIELD___ ___CUSTOM_FIELD_GROUP_BY___ order by 1, 2'),
    ('{CUSTOM_FIELD}', '{31011}', ', ___CUSTOM_FIELD_NAME___ as custom_field'),
    ('{CUSTOM_FIELD_GROUP_BY}', '{31011}', ', ___CUSTOM_FIELD_NAME___'),
    ('{STATE_TRANSITION_STATISTICS}', '{31012}', 'select y.priority, count(*) as item_count, avg(y.hours) as average_hours from (select t.___PRIORITY_FIELD___ as priority, ___HOURS_TYPE_FIELD___ as hours from (select i.*, i.events[___TO_EVENT___] as to_date from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i where true ___SAVED_SEARCH___) x join ___SCHEMA_NAME___.___ITEM_SHORT_NAME___ t on t.id = x.item_id) y where y.hours is not null group by 1 order by 1'),
    ('{TURN_AROUND_TIME_BY_STATUS}', '{31013}', 'select x.status, count(*) as item_count, avg(___LAST_STATUS_HOURS___) as average_hours from (select i.*, now() at time zone ''UTC'' as to_date from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i where true ___SAVED_SEARCH___) x group by 1 order by 1'),
    ('{LAST_STATUS_CLOCK_HOURS_FIELD}', '{31013}', '(extract(epoch from x.to_date - x.changed_on)::float / 3600)'),
    ('{LAST_STATUS_WORK_HOURS_FIELD}', '{31013}', '(case when x.to_date >= x.changed_on then coalesce((select sum(extract(epoch from least(p.end_date, x.to_date) - greatest(p.begin_date, x.changed_on))) from {h-schema}schd_actual_period p where p.schd_id = ___SCHEDULE_ID___ and p.begin_date < x.to_date and p.end_date > x.changed_on), 0)::float / 3600 end)'),
    ('{TURN_AROUND_TIME_BETWEEN_STATUSES}', '{31014}', 'select f.defn_name as from_status, t.defn_name as to_status, 0 as item_count from {h-schema}defn f, {h-schema}defn t where f.defn_id = ___FROM_STATUS___ and t.defn_id = ___TO_STATUS___'),
    ('{WATCHLIST}', '{31015}', '___ITEM_QUERIES___'),
    ('{ITEM_QUERY}', '{31015}', 'select ___ITEM_ID___ as item_name, count(*) as item_count from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i where ___METRIC_CONDITION___ ___ITEM_SAVED_SEARCH_JOIN___ ___SAVED_SEARCH___'),
    ('{ITEM_SAVED_SEARCH_JOIN}', '{31015}', ' and i.item_id in (select s.item_id from (___ITEM_SAVED_SEARCH_SQL___) s)'),
    ('{WATCHLIST_DRILL}', '{31015}', 'select i.item_id from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i where ___METRIC_CONDITION___ ___ITEM_SAVED_SEARCH_JOIN___ ___SAVED_SEARCH___'),
    ('{CUSTOM_REPORT}', '{31017}', 'select ___SCHEMA_NAME___.___ITEM_SHORT_NAME___.id ___ITEM_FIELDS___ ___RELATED_FIELDS___ ___CALCULATED_FIELDS___ ___TIME_TRACKING_CALCULATED_FIELDS___ from ___SCHEMA_NAME___.___ITEM_SHORT_NAME___ ___RELATED_FIELDS_JOIN___ ___CALCULATED_FIELDS_JOIN___ ___TIME_TRACKING_CALCULATED_FIELDS_JOIN___ where ___SCHEMA_NAME___.___ITEM_SHORT_NAME___.soft_delete_id = 0 ___SAVED_SEARCH___ order by 1'),
    ('{CROSS_ITEM}', '{31018}', 'select ___SCHEMA_NAME___.___ITEM_SHORT_NAME___.id, ___ITEM_DEFINITION_VERSION_ID___ as item_defn_ver_id, ''___ITEM_DEFINITION_NAME___'' as item_name ___ITEM_FIELDS___ ___RELATED_FIELDS___ ___CALCULATED_FIELDS___ ___TIME_TRACKING_CALCULATED_FIELDS___ from ___SCHEMA_NAME___.___ITEM_SHORT_NAME___ ___RELATED_FIELDS_JOIN___ ___CALCULATED_FIELDS_JOIN___ ___TIME_TRACKING_CALCULATED_FIELDS_JOIN___ where ___SCHEMA_NAME___.___ITEM_SHORT_NAME___.soft_delete_id = 0 ___SAVED_SEARCH___'),
    ('{TIME_TRACKING}', '{31019}', 'select ___SCHEMA_NAME___.___ITEM_SHORT_NAME___.id ___ITEM_FIELDS___ ___RELATED_FIELDS___ ___CALCULATED_FIELDS___ ___TIME_TRACKING_CALCULATED_FIELDS___ from ___SCHEMA_NAME___.___ITEM_SHORT_NAME___ ___RELATED_FIELDS_JOIN___ ___CALCULATED_FIELDS_JOIN___ ___TIME_TRACKING_CALCULATED_FIELDS_JOIN___ where ___SCHEMA_NAME___.___ITEM_SHORT_NAME___.soft_delete_id = 0 and ___SCHEMA_NAME___.___ITEM_SHORT_NAME___.id in (select e.item_id from {h-schema}time_entry e where e.item_defn_id = ___ITEM_DEFN_ID___) ___SAVED_SEARCH___ order by 1'),
    ('{TIME_FIELD_JOIN}', '{31017,31018,31019}', 'left join (select x.item_id, ___HOURS_TYPE_FIELD___ as calc_hours from (select i.*, i.events[___EVENT_ID___] as to_date from {h-schema}item_lifecycle(___ITEM_DEFN_ID___) i) x) ___TIME_FIELD___ on ___TIME_FIELD___.item_id = ___SCHEMA_NAME___.___ITEM_SHORT_NAME___.id'),
    ('{AGE_OF_TICKET_FIELD}', '{31017,31018,31019}', '(extract(epoch from now() at time zone ''UTC'' - x.events[1])::float / 3600)'),
    ('{TIME_TRACKING_CALCULATED_FIELDS_JOIN}', '{31017,31018,31019}', 'left join (select e.item_id, ___TOTAL_LIFETIME_FIELD___ from {h-schema}time_entry e where e.item_defn_id = ___ITEM_DEFN_ID___ group by e.item_id) ___TOTAL_LIFETIME_FIELD_NAME___ on ___TOTAL_LIFETIME_FIELD_NAME___.item_id = ___SCHEMA_NAME___.___ITEM_SHORT_NAME___.id'),
    ('{TOTAL_LIFETIME_TIME_FIELD}', '{31017,31018,31019}', 'sum(e.duration)::float / 60 as hours'),
    ('{TOTAL_LIFETIME_BILLING_FIELD}', '{31017,31018,31019}', 'sum(e.duration * e.rate_per_hour)::float / 60 as cost');
CREATE TABLE :fp_schema.report_chunk_rows AS SELECT row_number() OVER (ORDER BY t.type_id, n.name) AS n, t.type_id, n.name, c.content
    FROM :fp_schema.report_chunks c, unnest(c.types) t(type_id), unnest(c.names) n(name);
INSERT INTO :fp_schema.defn (defn_id, defn_type_name, defn_subtype_id, defn_name, defn_guid)
    SELECT 35000 + r.n, 'REPORT_SQL_CHUNK', NULL, d.defn_name || '_' || r.name, md5('defn ' || r.type_id || r.name)::uuid::varchar
    FROM :fp_schema.report_chunk_rows r JOIN :fp_schema.defn d ON d.defn_id = r.type_id;
INSERT INTO :fp_schema.defn_ver (defn_ver_id, defn_type_name, defn_ver_name, defn_ver_status_id, defn_ver_guid, defn_id)
    SELECT 35000 + n, 'REPORT_SQL_CHUNK', '1', 1, md5('defn_ver ' || type_id || name)::uuid::varchar, 35000 + n FROM :fp_schema.report_chunk_rows;
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val)
    SELECT 36000 + n, 'DEFINITION', 10101, 35000 + n, 'S', name FROM :fp_schema.report_chunk_rows;
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, text_val)
    SELECT 37000 + n, 'DEFINITION', 10119, 35000 + n, 'T', content FROM :fp_schema.report_chunk_rows;
INSERT INTO :fp_schema.defn_reln (defn_reln_id, defn_reln_type_name, from_defn_ver_id, to_defn_ver_id)
    SELECT 38000 + n, 'HIERARCHY', type_id, 35000 + n FROM :fp_schema.report_chunk_rows;
DROP TABLE :fp_schema.report_chunk_rows;
DROP TABLE :fp_schema.report_chunks;
