-- Imports and datamart maintenance (seed rows 120000-139999).
-- The item-level script of ticket items on PostgreSQL: the datamart queue processor runs it, with the item's schema,
-- before a full load with schedule rebuild; it makes the datamart table and per-item procedures of that schema's items.
INSERT INTO :fp_schema.dyn_table_script (dyn_table_script_id, defn_subtype_id, target_dbms_id, script_type_id, dyn_table_script_name, sql_script, is_active, run_as_proxy, script_sort_order)
    VALUES (120001, 10011, 10002, NULL, 'data_mart_create_schema_procs', 'SELECT :fp_schema.data_mart_create_schema_procs(''%ITEM_SCHEMA%'');', true, false, 1);
