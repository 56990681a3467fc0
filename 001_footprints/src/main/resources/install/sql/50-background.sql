-- Background services: job scheduler instances and their jobs (JobSchedulingService on an in-memory Quartz
-- scheduler: the jobs live in job_configuration_detail and are handed to Quartz at start), and stored files
-- (FileStorageService: one row per file, its content in the local file store under the row's id).
CREATE TABLE :fp_schema.job_scheduler_instance (
    id bigint NOT NULL PRIMARY KEY,
    job_scheduler_instance_id varchar(255) NOT NULL UNIQUE,
    service_host_name varchar(255),
    service_port integer NOT NULL DEFAULT 0,
    default_max_time_to_wait bigint,
    default_interrupt_behavior boolean
);

CREATE TABLE :fp_schema.job_configuration_detail (
    id bigint NOT NULL PRIMARY KEY,
    name varchar(255) NOT NULL,
    group_name varchar(255),
    version_id bigint,
    job_class varchar(1024) NOT NULL,
    scheduler_instance_id bigint NOT NULL REFERENCES :fp_schema.job_scheduler_instance (id),
    trigger_type varchar(20),
    trigger_start_date timestamp,
    trigger_end_date timestamp,
    trigger_hour integer,
    trigger_minute integer,
    trigger_frequency integer,
    job_parameters text,
    history_retention_days integer,
    history_retention_count integer,
    creation_date timestamp,
    created_by varchar(255),
    definition_level varchar(255),
    enabled boolean,
    cron varchar(255),
    repeat_count integer,
    time_zone varchar(100),
    is_global_singleton boolean,
    is_instance_singleton boolean,
    UNIQUE (name, group_name, scheduler_instance_id)
);

CREATE INDEX job_configuration_detail_group_idx ON :fp_schema.job_configuration_detail (group_name);

CREATE TABLE :fp_schema.file_info (
    id bigint NOT NULL PRIMARY KEY,
    uri varchar(2048) NOT NULL,
    file_size bigint,
    create_date timestamp,
    expiration_date timestamp,
    is_deleted boolean NOT NULL DEFAULT false
);

-- One live file per URI; deleted rows wait for the purge.
CREATE UNIQUE INDEX file_info_live_uri_idx ON :fp_schema.file_info (uri) WHERE NOT is_deleted;

CREATE INDEX file_info_uri_pattern_idx ON :fp_schema.file_info (uri varchar_pattern_ops);

-- This server's scheduler instance ("default", the environment key JobSchedulerInstanceId names another one).
-- Port 0: the scheduler exports its service on a free port at start and records it here.
INSERT INTO :fp_schema.job_scheduler_instance (id, job_scheduler_instance_id, service_host_name, service_port,
    default_max_time_to_wait, default_interrupt_behavior)
    VALUES (50000, 'default', 'localhost', 0, 60, false);
