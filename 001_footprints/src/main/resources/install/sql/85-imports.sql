-- Imports: Spring Batch's job repository (spring-batch-core 3.0.10 schema-postgresql.sql, table prefix
-- ":fp_schema.batch_", as the jobRepository bean of importing-beans.xml names it: tenant + "_system.batch_").
-- The import jobs (importUserJob ... importCIRelationshipsJob) keep their instances, executions and steps here.
CREATE TABLE :fp_schema.batch_job_instance  (
    JOB_INSTANCE_ID BIGINT  NOT NULL PRIMARY KEY ,
    VERSION BIGINT ,
    JOB_NAME VARCHAR(100) NOT NULL,
    JOB_KEY VARCHAR(32) NOT NULL,
    constraint batch_job_inst_un unique (JOB_NAME, JOB_KEY)
);

CREATE TABLE :fp_schema.batch_job_execution  (
    JOB_EXECUTION_ID BIGINT  NOT NULL PRIMARY KEY ,
    VERSION BIGINT  ,
    JOB_INSTANCE_ID BIGINT NOT NULL,
    CREATE_TIME TIMESTAMP NOT NULL,
    START_TIME TIMESTAMP DEFAULT NULL ,
    END_TIME TIMESTAMP DEFAULT NULL ,
    STATUS VARCHAR(10) ,
    EXIT_CODE VARCHAR(2500) ,
    EXIT_MESSAGE VARCHAR(2500) ,
    LAST_UPDATED TIMESTAMP,
    JOB_CONFIGURATION_LOCATION VARCHAR(2500) NULL,
    constraint batch_job_inst_exec_fk foreign key (JOB_INSTANCE_ID)
    references :fp_schema.batch_job_instance(JOB_INSTANCE_ID)
);

CREATE TABLE :fp_schema.batch_job_execution_params  (
    JOB_EXECUTION_ID BIGINT NOT NULL ,
    TYPE_CD VARCHAR(6) NOT NULL ,
    KEY_NAME VARCHAR(100) NOT NULL ,
    STRING_VAL VARCHAR(250) ,
    DATE_VAL TIMESTAMP DEFAULT NULL ,
    LONG_VAL BIGINT ,
    DOUBLE_VAL DOUBLE PRECISION ,
    IDENTIFYING CHAR(1) NOT NULL ,
    constraint batch_job_exec_params_fk foreign key (JOB_EXECUTION_ID)
    references :fp_schema.batch_job_execution(JOB_EXECUTION_ID)
);

CREATE TABLE :fp_schema.batch_step_execution  (
    STEP_EXECUTION_ID BIGINT  NOT NULL PRIMARY KEY ,
    VERSION BIGINT NOT NULL,
    STEP_NAME VARCHAR(100) NOT NULL,
    JOB_EXECUTION_ID BIGINT NOT NULL,
    START_TIME TIMESTAMP NOT NULL ,
    END_TIME TIMESTAMP DEFAULT NULL ,
    STATUS VARCHAR(10) ,
    COMMIT_COUNT BIGINT ,
    READ_COUNT BIGINT ,
    FILTER_COUNT BIGINT ,
    WRITE_COUNT BIGINT ,
    READ_SKIP_COUNT BIGINT ,
    WRITE_SKIP_COUNT BIGINT ,
    PROCESS_SKIP_COUNT BIGINT ,
    ROLLBACK_COUNT BIGINT ,
    EXIT_CODE VARCHAR(2500) ,
    EXIT_MESSAGE VARCHAR(2500) ,
    LAST_UPDATED TIMESTAMP,
    constraint batch_job_exec_step_fk foreign key (JOB_EXECUTION_ID)
    references :fp_schema.batch_job_execution(JOB_EXECUTION_ID)
);

CREATE TABLE :fp_schema.batch_step_execution_context  (
    STEP_EXECUTION_ID BIGINT NOT NULL PRIMARY KEY,
    SHORT_CONTEXT VARCHAR(2500) NOT NULL,
    SERIALIZED_CONTEXT TEXT ,
    constraint batch_step_exec_ctx_fk foreign key (STEP_EXECUTION_ID)
    references :fp_schema.batch_step_execution(STEP_EXECUTION_ID)
);

CREATE TABLE :fp_schema.batch_job_execution_context  (
    JOB_EXECUTION_ID BIGINT NOT NULL PRIMARY KEY,
    SHORT_CONTEXT VARCHAR(2500) NOT NULL,
    SERIALIZED_CONTEXT TEXT ,
    constraint batch_job_exec_ctx_fk foreign key (JOB_EXECUTION_ID)
    references :fp_schema.batch_job_execution(JOB_EXECUTION_ID)
);

CREATE SEQUENCE :fp_schema.batch_step_execution_seq MAXVALUE 9223372036854775807 NO CYCLE;
CREATE SEQUENCE :fp_schema.batch_job_execution_seq MAXVALUE 9223372036854775807 NO CYCLE;
CREATE SEQUENCE :fp_schema.batch_job_seq MAXVALUE 9223372036854775807 NO CYCLE;
