-- Foundation: the id-block table and its function (DataAccessService.getNextId, IdBlockGenerator and the deployment
-- engine StatementExecutor.getNextId call ":fp_schema.p_id_generator_getNext(table, OUT next_id, increment)").
-- One row per table, keyed "schema.table"; next_id is the next free id. The first block of a table starts at 1000000,
-- above the fixed ids of the seed rows.
CREATE TABLE :fp_schema.id_generator (
    db_table_name varchar(100) NOT NULL PRIMARY KEY,
    next_id bigint NOT NULL
);

CREATE OR REPLACE FUNCTION :fp_schema.p_id_generator_getNext(p_table_name IN varchar, p_next_id OUT integer, p_increment IN integer)
SET search_path = :fp_schema
AS
$BODY$
BEGIN
    INSERT INTO id_generator AS g (db_table_name, next_id) VALUES (p_table_name, 1000000 + p_increment)
        ON CONFLICT (db_table_name) DO UPDATE SET next_id = g.next_id + p_increment
        RETURNING g.next_id - p_increment INTO p_next_id;
END;
$BODY$
LANGUAGE plpgsql;

-- The deployment engine's status table (CommandStatusManager): each run of an install flow adds a row; the product
-- version of the newest successful row is DeploymentUtils.getProductVersion (the system portal's welcome widget).
CREATE TABLE :fp_schema.deployment_update (
    track_id varchar(64),
    update_pack_id varchar(255),
    from_ver varchar(64),
    to_ver varchar(64),
    build_number varchar(64),
    start_datetime timestamp,
    finish_datetime timestamp,
    success boolean NOT NULL,
    error text,
    prod_ver varchar(64)
);
