-- People: users, profiles, user types, roles, role groups, teams and their members, assignments,
-- UI component states, notifications and their recipients, ticket alerts, password reset, surveys
-- sent, votes and voting processes, portals/consoles/widgets, time zones and local hours, item
-- usefulness, and agent chat. Tables and columns follow the hbm.xml mappings of 001_footprints (resources folder hibernate).
-- Seed rows use ids 20000-29999 (the user types are keyed by the ordinal of UserType).
-- The system administrator's password is not set here: the install sets it from its parameters.

-- User types, keyed by the ordinal of UserType (user_prof.user_type_id, app_role.user_type_id).
CREATE TABLE :fp_schema.user_type (
    user_type_id int4 not null,
    user_type_name varchar(32) not null,
    primary key (user_type_id)
);

CREATE TABLE :fp_schema.agent_team (
    team_id int8 not null,
    app_user_id int8 not null,
    primary key (team_id, app_user_id)
);

CREATE TABLE :fp_schema.alert (
    alert_id int8 not null,
    app_user_id int8 not null,
    ticket_alert_id int8 not null,
    primary key (alert_id)
);

CREATE TABLE :fp_schema.app_role (
    app_role_id int8 not null,
    role_class varchar(32) not null,
    app_role_name varchar(255),
    app_role_descr varchar(1024),
    user_type_id int4,
    defn_id int8,
    is_built_in boolean not null,
    admin_type varchar(255),
    defn_subtype_id int4,
    template_id int8,
    primary key (app_role_id)
);

CREATE TABLE :fp_schema.app_user (
    app_user_id int8 not null,
    user_login varchar(255) not null,
    user_pwd varchar(1024),
    delete_date timestamp,
    primary key (app_user_id)
);

CREATE TABLE :fp_schema.app_user_prof_link (
    app_user_prof_link_id int8 not null,
    app_user_id int8 not null,
    user_prof_id int8 not null,
    primary key (app_user_prof_link_id)
);

CREATE TABLE :fp_schema.assignment (
    assignment_id int8 not null,
    defn_id int8,
    item_id int8,
    field_id int8,
    app_user_id int8,
    team_id int8,
    is_team_assignment boolean not null,
    is_from_round_robin boolean not null,
    is_rr_processed boolean not null,
    primary key (assignment_id)
);

CREATE TABLE :fp_schema.broadcast_message (
    broadcast_message_id int8 not null,
    message_type varchar(255),
    message_text text,
    message_template_id int8,
    primary key (broadcast_message_id)
);

CREATE TABLE :fp_schema.chat_channel (
    chat_channel_id int8 not null,
    channel_type varchar(64),
    channel_subtype varchar(64),
    primary key (chat_channel_id)
);

CREATE TABLE :fp_schema.chat_channel_subscriber (
    chat_channel_subscriber_id int8 not null,
    chat_channel_id int8 not null,
    app_user_id int8 not null,
    last_time_queried timestamp,
    primary key (chat_channel_subscriber_id)
);

CREATE TABLE :fp_schema.chat_message (
    chat_message_id int8 not null,
    chat_channel_id int8 not null,
    message_date timestamp,
    from_app_user_id int8,
    message_text text,
    primary key (chat_message_id)
);

CREATE TABLE :fp_schema.chat_user_status (
    chat_user_status_id int8 not null,
    app_user_id int8 not null,
    presence_status varchar(255),
    user_name varchar(255),
    primary key (chat_user_status_id)
);

CREATE TABLE :fp_schema.console (
    console_id int8 not null,
    guid varchar(64),
    console_name varchar(255),
    console_descr text,
    system_name varchar(255),
    container_type varchar(255),
    source_id int8,
    app_user_id int8,
    widget_id int8,
    primary key (console_id)
);

CREATE TABLE :fp_schema.item_usefulness_detail (
    item_usefulness_detail_id int8 not null,
    defn_id int8 not null,
    defn_ver_id int8,
    item_id int8 not null,
    app_user_id int8,
    item_usefulness_summary_id int8,
    user_comments text,
    creation_date timestamp,
    usefulness_code varchar(255),
    primary key (item_usefulness_detail_id)
);

CREATE TABLE :fp_schema.item_usefulness_summary (
    item_usefulness_summary_id int8 not null,
    defn_id int8 not null,
    defn_ver_id int8,
    item_id int8 not null,
    yes_count int4 not null,
    no_count int4 not null,
    yes_but_inaccurate_count int4 not null,
    primary key (item_usefulness_summary_id)
);

CREATE TABLE :fp_schema.notification (
    notification_id int8 not null,
    created_by int8,
    creation_date timestamp,
    from_name varchar(255),
    reply_to varchar(1024),
    subject text,
    is_plain_text_auto_generated boolean not null,
    plain_text_body text,
    html_body text,
    scheduled_date timestamp,
    notification_name varchar(255),
    notification_descr text,
    time_before_mandatory_break int4 not null,
    messages_per_batch int4 not null,
    delay_between_batches int4 not null,
    priority varchar(32),
    address_book_defn_id int8 not null,
    item_type_defn_id int8 not null,
    selected_field_id int8 not null,
    protocol varchar(255),
    is_start_email_sent boolean not null,
    notification_type varchar(255),
    primary key (notification_id)
);

CREATE TABLE :fp_schema.notification_attachment (
    notification_attachment_id int8 not null,
    uri varchar(2048),
    notification_id int8 not null,
    primary key (notification_attachment_id)
);

CREATE TABLE :fp_schema.notification_recipient (
    notification_recipient_id int8 not null,
    notification_id int8 not null,
    recipient_contact varchar(1024),
    retries_count int4 not null,
    scheduled_date timestamp,
    completed_date timestamp,
    status varchar(255),
    primary key (notification_recipient_id)
);

CREATE TABLE :fp_schema.portal (
    portal_id int8 not null,
    guid varchar(64),
    portal_name varchar(255) not null,
    portal_descr text,
    theme varchar(255),
    logo_guid varchar(64),
    active_console_id int8,
    is_system boolean not null,
    allow_anonymous_access boolean not null,
    view_config text,
    primary key (portal_id)
);

CREATE TABLE :fp_schema.portal_console (
    portal_id int8 not null,
    position int4 not null,
    console_id int8 not null,
    is_visible boolean not null,
    is_closable boolean not null,
    primary key (portal_id, position)
);

CREATE TABLE :fp_schema.pwd_reset_account (
    pwd_reset_account_id int8 not null,
    account_name varchar(255),
    display_name varchar(255),
    distinguished_name varchar(1024),
    email varchar(255),
    failed_reset_count int4 not null,
    failed_reset_timestamp timestamp,
    app_user_id int8,
    primary key (pwd_reset_account_id)
);

CREATE TABLE :fp_schema.pwd_reset_answer (
    pwd_reset_answer_id int8 not null,
    question varchar(1024),
    answer varchar(1024),
    pwd_reset_account_id int8,
    primary key (pwd_reset_answer_id)
);

CREATE TABLE :fp_schema.pwd_reset_question (
    pwd_reset_question_id int8 not null,
    question varchar(1024) not null,
    primary key (pwd_reset_question_id)
);

CREATE TABLE :fp_schema.role_group (
    role_group_id int8 not null,
    role_group_name varchar(255) not null,
    primary key (role_group_id)
);

CREATE TABLE :fp_schema.role_group_role (
    role_group_id int8 not null,
    app_role_id int8 not null,
    primary key (role_group_id, app_role_id)
);

CREATE TABLE :fp_schema.rr_criteria_val (
    rr_criteria_val_id int8 not null,
    selected_criteria varchar(255),
    team_id int8,
    primary key (rr_criteria_val_id)
);

CREATE TABLE :fp_schema.rr_team_item_field_assoc (
    rr_team_item_field_assoc_id int8 not null,
    defn_id int8,
    field_name varchar(255),
    team_id int8,
    primary key (rr_team_item_field_assoc_id)
);

CREATE TABLE :fp_schema.survey_sent (
    survey_sent_id int8 not null,
    email_address varchar(255) not null,
    rule_action_id int8 not null,
    primary key (survey_sent_id)
);

CREATE TABLE :fp_schema.team (
    team_id int8 not null,
    team_name varchar(255) not null,
    wksp_defn_id int8,
    team_email_notifn_type_id int4,
    team_lead_app_user_id int8,
    is_round_robin_enabled boolean not null,
    rr_current_app_user_id int8,
    rr_consider_work_schedule boolean not null,
    rr_consider_appointments boolean not null,
    primary key (team_id)
);

CREATE TABLE :fp_schema.team_assignee (
    team_id int8 not null,
    app_user_id int8 not null,
    primary key (team_id, app_user_id)
);

CREATE TABLE :fp_schema.team_item_association (
    team_id int8 not null,
    defn_id int8 not null,
    primary key (team_id, defn_id)
);

CREATE TABLE :fp_schema.ticket_alert (
    ticket_alert_id int8 not null,
    item_id int8,
    defn_id int8,
    wksp_defn_id int8,
    defn_ver_id int8,
    role_type varchar(255),
    broadcast_message_id int8,
    primary key (ticket_alert_id)
);

CREATE TABLE :fp_schema.time_zone_local_hour (
    time_zone_local_hour_id int8 not null,
    time_zone_region_id int8 not null,
    begin_date_hour_local timestamp,
    end_date_hour_local timestamp,
    begin_date_hour_utc timestamp,
    end_date_hour_utc timestamp,
    is_daylight_savings_begin boolean not null,
    is_daylight_savings_end boolean not null,
    primary key (time_zone_local_hour_id)
);

CREATE TABLE :fp_schema.time_zone_region (
    time_zone_region_id int8 not null,
    time_zone_region_name varchar(255) not null,
    time_zone_region_abbr varchar(64),
    primary key (time_zone_region_id)
);

CREATE TABLE :fp_schema.ui_comp_state (
    ui_comp_state_id int8 not null,
    state_id varchar(255) not null,
    state_value text,
    app_user_id int8 not null,
    primary key (ui_comp_state_id)
);

CREATE TABLE :fp_schema.user_prof (
    user_prof_id int8 not null,
    prof_class varchar(32) not null,
    prof_name varchar(255),
    defn_id int8,
    user_type_id int4,
    is_system boolean not null,
    is_built_in boolean not null,
    agent_auth_type varchar(255),
    customer_auth_type varchar(255),
    delete_date timestamp,
    last_login timestamp,
    app_role_id int8,
    role_group_id int8,
    defn_subtype_id int4,
    primary key (user_prof_id)
);

CREATE TABLE :fp_schema.vote (
    vote_id int8 not null,
    vote_timestamp timestamp,
    approver_app_user_id int8,
    comments text,
    voting_state varchar(255),
    voting_process_id int8 not null,
    primary key (vote_id)
);

CREATE TABLE :fp_schema.vote_history (
    vote_history_id int8 not null,
    history_timestamp timestamp,
    voting_state varchar(255),
    comments text,
    voted_by_email varchar(255),
    vote_id int8 not null,
    primary key (vote_history_id)
);

CREATE TABLE :fp_schema.voting_process (
    voting_process_id int8 not null,
    defn_id int8,
    item_id int8,
    voting_defn_id int8,
    voting_state varchar(255),
    voting_timestamp timestamp,
    primary key (voting_process_id)
);

CREATE TABLE :fp_schema.widget (
    widget_id int8 not null,
    guid varchar(64),
    widget_name varchar(255),
    widget_type varchar(64),
    config text,
    view_config text,
    layout text,
    parent_widget_id int8,
    position int4,
    primary key (widget_id)
);

ALTER TABLE :fp_schema.chat_user_status ADD CONSTRAINT uk_chat_user_status_app_user_id UNIQUE (app_user_id);
ALTER TABLE :fp_schema.ticket_alert ADD CONSTRAINT uk_ticket_alert_broadcast_message_id UNIQUE (broadcast_message_id);
ALTER TABLE :fp_schema.agent_team ADD CONSTRAINT fk_agent_team_app_user_id FOREIGN KEY (app_user_id) REFERENCES :fp_schema.app_user;
ALTER TABLE :fp_schema.agent_team ADD CONSTRAINT fk_agent_team_team_id FOREIGN KEY (team_id) REFERENCES :fp_schema.team;
ALTER TABLE :fp_schema.alert ADD CONSTRAINT fk_alert_app_user_id FOREIGN KEY (app_user_id) REFERENCES :fp_schema.app_user;
ALTER TABLE :fp_schema.alert ADD CONSTRAINT fk_alert_ticket_alert_id FOREIGN KEY (ticket_alert_id) REFERENCES :fp_schema.ticket_alert ON DELETE CASCADE;
ALTER TABLE :fp_schema.app_user_prof_link ADD CONSTRAINT fk_app_user_prof_link_app_user_id FOREIGN KEY (app_user_id) REFERENCES :fp_schema.app_user;
ALTER TABLE :fp_schema.app_user_prof_link ADD CONSTRAINT fk_app_user_prof_link_user_prof_id FOREIGN KEY (user_prof_id) REFERENCES :fp_schema.user_prof;
ALTER TABLE :fp_schema.chat_channel_subscriber ADD CONSTRAINT fk_chat_channel_subscriber_chat_channel_id FOREIGN KEY (chat_channel_id) REFERENCES :fp_schema.chat_channel;
ALTER TABLE :fp_schema.chat_channel_subscriber ADD CONSTRAINT fk_chat_channel_subscriber_app_user_id FOREIGN KEY (app_user_id) REFERENCES :fp_schema.app_user;
ALTER TABLE :fp_schema.chat_message ADD CONSTRAINT fk_chat_message_chat_channel_id FOREIGN KEY (chat_channel_id) REFERENCES :fp_schema.chat_channel;
ALTER TABLE :fp_schema.chat_message ADD CONSTRAINT fk_chat_message_from_app_user_id FOREIGN KEY (from_app_user_id) REFERENCES :fp_schema.app_user;
ALTER TABLE :fp_schema.chat_user_status ADD CONSTRAINT fk_chat_user_status_app_user_id FOREIGN KEY (app_user_id) REFERENCES :fp_schema.app_user;
ALTER TABLE :fp_schema.console ADD CONSTRAINT fk_console_widget_id FOREIGN KEY (widget_id) REFERENCES :fp_schema.widget;
ALTER TABLE :fp_schema.item_usefulness_detail ADD CONSTRAINT fk_item_usefulness_detail_app_user_id FOREIGN KEY (app_user_id) REFERENCES :fp_schema.app_user;
ALTER TABLE :fp_schema.item_usefulness_detail ADD CONSTRAINT fk_item_usefulness_detail_item_usefulness_summary_id FOREIGN KEY (item_usefulness_summary_id) REFERENCES :fp_schema.item_usefulness_summary;
ALTER TABLE :fp_schema.notification_attachment ADD CONSTRAINT fk_notification_attachment_notification_id FOREIGN KEY (notification_id) REFERENCES :fp_schema.notification;
ALTER TABLE :fp_schema.notification_recipient ADD CONSTRAINT fk_notification_recipient_notification_id FOREIGN KEY (notification_id) REFERENCES :fp_schema.notification;
ALTER TABLE :fp_schema.portal_console ADD CONSTRAINT fk_portal_console_portal_id FOREIGN KEY (portal_id) REFERENCES :fp_schema.portal;
ALTER TABLE :fp_schema.portal_console ADD CONSTRAINT fk_portal_console_console_id FOREIGN KEY (console_id) REFERENCES :fp_schema.console;
ALTER TABLE :fp_schema.pwd_reset_account ADD CONSTRAINT fk_pwd_reset_account_app_user_id FOREIGN KEY (app_user_id) REFERENCES :fp_schema.app_user;
ALTER TABLE :fp_schema.pwd_reset_answer ADD CONSTRAINT fk_pwd_reset_answer_pwd_reset_account_id FOREIGN KEY (pwd_reset_account_id) REFERENCES :fp_schema.pwd_reset_account;
ALTER TABLE :fp_schema.role_group_role ADD CONSTRAINT fk_role_group_role_app_role_id FOREIGN KEY (app_role_id) REFERENCES :fp_schema.app_role;
ALTER TABLE :fp_schema.role_group_role ADD CONSTRAINT fk_role_group_role_role_group_id FOREIGN KEY (role_group_id) REFERENCES :fp_schema.role_group;
ALTER TABLE :fp_schema.rr_criteria_val ADD CONSTRAINT fk_rr_criteria_val_team_id FOREIGN KEY (team_id) REFERENCES :fp_schema.team;
ALTER TABLE :fp_schema.team ADD CONSTRAINT fk_team_team_lead_app_user_id FOREIGN KEY (team_lead_app_user_id) REFERENCES :fp_schema.app_user;
ALTER TABLE :fp_schema.team ADD CONSTRAINT fk_team_rr_current_app_user_id FOREIGN KEY (rr_current_app_user_id) REFERENCES :fp_schema.app_user;
ALTER TABLE :fp_schema.team_assignee ADD CONSTRAINT fk_team_assignee_app_user_id FOREIGN KEY (app_user_id) REFERENCES :fp_schema.app_user;
ALTER TABLE :fp_schema.team_assignee ADD CONSTRAINT fk_team_assignee_team_id FOREIGN KEY (team_id) REFERENCES :fp_schema.team;
ALTER TABLE :fp_schema.team_item_association ADD CONSTRAINT fk_team_item_association_team_id FOREIGN KEY (team_id) REFERENCES :fp_schema.team;
ALTER TABLE :fp_schema.ticket_alert ADD CONSTRAINT fk_ticket_alert_broadcast_message_id FOREIGN KEY (broadcast_message_id) REFERENCES :fp_schema.broadcast_message;
ALTER TABLE :fp_schema.ui_comp_state ADD CONSTRAINT fk_ui_comp_state_app_user_id FOREIGN KEY (app_user_id) REFERENCES :fp_schema.app_user;
ALTER TABLE :fp_schema.user_prof ADD CONSTRAINT fk_user_prof_app_role_id FOREIGN KEY (app_role_id) REFERENCES :fp_schema.app_role;
ALTER TABLE :fp_schema.user_prof ADD CONSTRAINT fk_user_prof_role_group_id FOREIGN KEY (role_group_id) REFERENCES :fp_schema.role_group;
ALTER TABLE :fp_schema.vote ADD CONSTRAINT fk_vote_voting_process_id FOREIGN KEY (voting_process_id) REFERENCES :fp_schema.voting_process;
ALTER TABLE :fp_schema.vote_history ADD CONSTRAINT fk_vote_history_vote_id FOREIGN KEY (vote_id) REFERENCES :fp_schema.vote;
ALTER TABLE :fp_schema.widget ADD CONSTRAINT fk_widget_parent_widget_id FOREIGN KEY (parent_widget_id) REFERENCES :fp_schema.widget;
ALTER TABLE :fp_schema.rr_team_item_field_assoc ADD CONSTRAINT fk_rr_team_item_field_assoc_team_id FOREIGN KEY (team_id) REFERENCES :fp_schema.team;
ALTER TABLE :fp_schema.rr_team_item_field_assoc ADD CONSTRAINT fk_rr_team_item_field_assoc_defn_id FOREIGN KEY (defn_id) REFERENCES :fp_schema.defn;
ALTER TABLE :fp_schema.user_prof ADD CONSTRAINT fk_user_prof_user_type_id FOREIGN KEY (user_type_id) REFERENCES :fp_schema.user_type;
ALTER TABLE :fp_schema.app_role ADD CONSTRAINT fk_app_role_user_type_id FOREIGN KEY (user_type_id) REFERENCES :fp_schema.user_type;

CREATE UNIQUE INDEX ix_user_type_name ON :fp_schema.user_type (user_type_name);
CREATE INDEX ix_app_user_login ON :fp_schema.app_user (user_login);
CREATE INDEX ix_app_user_prof_link_user ON :fp_schema.app_user_prof_link (app_user_id);
CREATE INDEX ix_app_user_prof_link_prof ON :fp_schema.app_user_prof_link (user_prof_id);
CREATE INDEX ix_user_prof_defn ON :fp_schema.user_prof (defn_id);
CREATE INDEX ix_user_prof_role ON :fp_schema.user_prof (app_role_id);
CREATE INDEX ix_app_role_defn ON :fp_schema.app_role (defn_id);
CREATE INDEX ix_team_wksp ON :fp_schema.team (wksp_defn_id);
CREATE INDEX ix_agent_team_user ON :fp_schema.agent_team (app_user_id);
CREATE INDEX ix_assignment_item ON :fp_schema.assignment (defn_id, item_id);
CREATE INDEX ix_assignment_user ON :fp_schema.assignment (app_user_id);
CREATE INDEX ix_assignment_team ON :fp_schema.assignment (team_id);
CREATE INDEX ix_ui_comp_state_user ON :fp_schema.ui_comp_state (app_user_id, state_id);
CREATE INDEX ix_notification_recipient_notification ON :fp_schema.notification_recipient (notification_id, status);
CREATE INDEX ix_ticket_alert_item ON :fp_schema.ticket_alert (defn_ver_id, item_id);
CREATE INDEX ix_alert_user ON :fp_schema.alert (app_user_id);
CREATE INDEX ix_voting_process_item ON :fp_schema.voting_process (defn_id, item_id);
CREATE INDEX ix_vote_process ON :fp_schema.vote (voting_process_id);
CREATE INDEX ix_survey_sent_email ON :fp_schema.survey_sent (email_address, rule_action_id);
CREATE INDEX ix_time_zone_local_hour_region ON :fp_schema.time_zone_local_hour (time_zone_region_id, begin_date_hour_utc);
CREATE INDEX ix_item_usefulness_summary_item ON :fp_schema.item_usefulness_summary (defn_id, item_id);
CREATE INDEX ix_chat_channel_subscriber_user ON :fp_schema.chat_channel_subscriber (app_user_id);

-- One row per user and live system profile: the user's type, role and last login.
CREATE VIEW :fp_schema.v_app_user_summary AS
SELECT u.app_user_id, u.user_login, u.delete_date, p.user_prof_id, p.user_type_id, t.user_type_name,
       p.app_role_id, r.app_role_name, p.last_login
  FROM :fp_schema.app_user u
  JOIN :fp_schema.app_user_prof_link l ON l.app_user_id = u.app_user_id
  JOIN :fp_schema.user_prof p ON p.user_prof_id = l.user_prof_id AND p.is_system = true AND p.delete_date IS NULL
  LEFT JOIN :fp_schema.user_type t ON t.user_type_id = p.user_type_id
  LEFT JOIN :fp_schema.app_role r ON r.app_role_id = p.app_role_id;

-- Seed rows.
INSERT INTO :fp_schema.user_type (user_type_id, user_type_name) VALUES (0, 'AGENT');
INSERT INTO :fp_schema.user_type (user_type_id, user_type_name) VALUES (1, 'CUSTOMER');
INSERT INTO :fp_schema.user_type (user_type_id, user_type_name) VALUES (2, 'CMDB');
INSERT INTO :fp_schema.user_type (user_type_id, user_type_name) VALUES (3, 'GUEST');

-- The built-in system administrator role (BuiltinUserRole.SYSTEM_ADMINISTRATOR): an agent role of
-- administrator type SYSTEM, of the tenant partition (definition id 1, as the system-level roles are).
INSERT INTO :fp_schema.app_role (app_role_id, role_class, app_role_name, app_role_descr, user_type_id, defn_id, is_built_in, admin_type, defn_subtype_id, template_id)
VALUES (20001, 'AGENT', 'System Administrator', 'System Administrator', 0, 1, true, 'SYSTEM', NULL, NULL);
-- The built-in system-level customer role (BuiltinUserRole.CUSTOMER, of the tenant partition): the role of
-- customers made without a workspace (a user import of customers names a system-level role).
INSERT INTO :fp_schema.app_role (app_role_id, role_class, app_role_name, app_role_descr, user_type_id, defn_id, is_built_in, admin_type, defn_subtype_id, template_id)
VALUES (20002, 'CUSTOMER', 'Customer', 'Customer', 1, 1, true, NULL, NULL, NULL);

-- The templates of the other built-in roles (BuiltinUserRole), from which each workspace (definition
-- subtype WORKSPACE) or CMDB gets its built-in roles.
INSERT INTO :fp_schema.app_role (app_role_id, role_class, app_role_name, app_role_descr, user_type_id, defn_id, is_built_in, admin_type, defn_subtype_id, template_id)
VALUES (20011, 'TEMPLATE', 'Workspace Administrator', 'Workspace Administrator', 0, NULL, true, 'CONTAINER', (SELECT defn_subtype_id FROM :fp_schema.defn_subtype WHERE defn_subtype_name = 'WORKSPACE'), NULL);
INSERT INTO :fp_schema.app_role (app_role_id, role_class, app_role_name, app_role_descr, user_type_id, defn_id, is_built_in, admin_type, defn_subtype_id, template_id)
VALUES (20012, 'TEMPLATE', 'Address Book Administrator', 'Address Book Administrator', 0, NULL, true, 'CONTAINER', NULL, NULL);
INSERT INTO :fp_schema.app_role (app_role_id, role_class, app_role_name, app_role_descr, user_type_id, defn_id, is_built_in, admin_type, defn_subtype_id, template_id)
VALUES (20013, 'TEMPLATE', 'Agent', 'Agent', 0, NULL, true, 'AGENT', (SELECT defn_subtype_id FROM :fp_schema.defn_subtype WHERE defn_subtype_name = 'WORKSPACE'), NULL);
INSERT INTO :fp_schema.app_role (app_role_id, role_class, app_role_name, app_role_descr, user_type_id, defn_id, is_built_in, admin_type, defn_subtype_id, template_id)
VALUES (20014, 'TEMPLATE', 'Customer', 'Customer', 1, NULL, true, NULL, (SELECT defn_subtype_id FROM :fp_schema.defn_subtype WHERE defn_subtype_name = 'WORKSPACE'), NULL);
INSERT INTO :fp_schema.app_role (app_role_id, role_class, app_role_name, app_role_descr, user_type_id, defn_id, is_built_in, admin_type, defn_subtype_id, template_id)
VALUES (20015, 'TEMPLATE', 'Request Read', 'Request Read', 1, NULL, true, NULL, (SELECT defn_subtype_id FROM :fp_schema.defn_subtype WHERE defn_subtype_name = 'WORKSPACE'), NULL);
INSERT INTO :fp_schema.app_role (app_role_id, role_class, app_role_name, app_role_descr, user_type_id, defn_id, is_built_in, admin_type, defn_subtype_id, template_id)
VALUES (20016, 'TEMPLATE', 'Request Read/Submit/Edit', 'Request Read/Submit/Edit', 1, NULL, true, NULL, (SELECT defn_subtype_id FROM :fp_schema.defn_subtype WHERE defn_subtype_name = 'WORKSPACE'), NULL);
INSERT INTO :fp_schema.app_role (app_role_id, role_class, app_role_name, app_role_descr, user_type_id, defn_id, is_built_in, admin_type, defn_subtype_id, template_id)
VALUES (20017, 'TEMPLATE', 'Guest', 'Guest', 3, NULL, true, NULL, (SELECT defn_subtype_id FROM :fp_schema.defn_subtype WHERE defn_subtype_name = 'WORKSPACE'), NULL);

INSERT INTO :fp_schema.app_role (app_role_id, role_class, app_role_name, app_role_descr, user_type_id, defn_id, is_built_in, admin_type, defn_subtype_id, template_id)
VALUES (20018, 'TEMPLATE', 'CMDB Administrator', 'CMDB Administrator', 0, NULL, true, 'CONTAINER', (SELECT defn_subtype_id FROM :fp_schema.defn_subtype WHERE defn_subtype_name = 'CMDB'), NULL);

-- The templates of the built-in system profiles.
INSERT INTO :fp_schema.user_prof (user_prof_id, prof_class, prof_name, defn_id, user_type_id, is_system, is_built_in, agent_auth_type, customer_auth_type, delete_date, last_login, app_role_id, role_group_id, defn_subtype_id)
VALUES (20051, 'TEMPLATE', 'System Agent Profile (template)', NULL, 0, true, true, 'SYSTEM', NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO :fp_schema.user_prof (user_prof_id, prof_class, prof_name, defn_id, user_type_id, is_system, is_built_in, agent_auth_type, customer_auth_type, delete_date, last_login, app_role_id, role_group_id, defn_subtype_id)
VALUES (20052, 'TEMPLATE', 'System Customer Profile (template)', NULL, 1, true, true, NULL, 'UNIQUE', NULL, NULL, NULL, NULL, NULL);

-- The templates of the built-in workspace profiles, with the role templates they start from.
INSERT INTO :fp_schema.user_prof (user_prof_id, prof_class, prof_name, defn_id, user_type_id, is_system, is_built_in, agent_auth_type, customer_auth_type, delete_date, last_login, app_role_id, role_group_id, defn_subtype_id)
VALUES (20061, 'TEMPLATE', 'Workspace Agent Profile (template)', NULL, 0, false, true, 'WORKSPACE', NULL, NULL, NULL, 20013, NULL, (SELECT defn_subtype_id FROM :fp_schema.defn_subtype WHERE defn_subtype_name = 'WORKSPACE'));
INSERT INTO :fp_schema.user_prof (user_prof_id, prof_class, prof_name, defn_id, user_type_id, is_system, is_built_in, agent_auth_type, customer_auth_type, delete_date, last_login, app_role_id, role_group_id, defn_subtype_id)
VALUES (20062, 'TEMPLATE', 'Workspace Customer Profile (template)', NULL, 1, false, true, NULL, 'UNIQUE', NULL, NULL, 20014, NULL, (SELECT defn_subtype_id FROM :fp_schema.defn_subtype WHERE defn_subtype_name = 'WORKSPACE'));
INSERT INTO :fp_schema.user_prof (user_prof_id, prof_class, prof_name, defn_id, user_type_id, is_system, is_built_in, agent_auth_type, customer_auth_type, delete_date, last_login, app_role_id, role_group_id, defn_subtype_id)
VALUES (20063, 'TEMPLATE', 'Workspace Guest Profile (template)', NULL, 3, false, true, NULL, 'UNIQUE', NULL, NULL, 20017, NULL, (SELECT defn_subtype_id FROM :fp_schema.defn_subtype WHERE defn_subtype_name = 'WORKSPACE'));

-- The system administrator: the first user, with an agent system profile of the System
-- Administrator role. Its password is set by the install.
INSERT INTO :fp_schema.app_user (app_user_id, user_login, user_pwd, delete_date) VALUES (20101, 'admin', NULL, NULL);
INSERT INTO :fp_schema.user_prof (user_prof_id, prof_class, prof_name, defn_id, user_type_id, is_system, is_built_in, agent_auth_type, customer_auth_type, delete_date, last_login, app_role_id, role_group_id, defn_subtype_id)
VALUES (20111, 'AGENT_SYSTEM', 'System', NULL, 0, true, true, 'SYSTEM', NULL, NULL, NULL, 20001, NULL, NULL);
INSERT INTO :fp_schema.app_user_prof_link (app_user_prof_link_id, app_user_id, user_prof_id) VALUES (20121, 20101, 20111);
-- The system administrator's profile settings (cfg_setting_val rows of owner type USER_PROFILE): display
-- name, a fixed licence (LicenseType.FIXED) and an active account.
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val)
SELECT 20131, 'USER_PROFILE', s.cfg_setting_id, 20111, 'S', 'System Administrator' FROM :fp_schema.cfg_setting s WHERE s.cfg_setting_const = 'username';
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, int_val)
SELECT 20132, 'USER_PROFILE', s.cfg_setting_id, 20111, 'I', 1 FROM :fp_schema.cfg_setting s WHERE s.cfg_setting_const = 'licenceType';
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, boolean_val)
SELECT 20133, 'USER_PROFILE', s.cfg_setting_id, 20111, 'B', true FROM :fp_schema.cfg_setting s WHERE s.cfg_setting_const = 'userAccountStatus';
