-- Rules and service-level targets (ids 100000-119999).
-- The node item types and role names of the two service-level link types, which ActivateSlm and the relationship
-- designer read: Ticket/Work Target (TICKET to WORK_TARGET) and Work Target/Service Level Target (WORK_TARGET to
-- SERVICE_LEVEL_TARGET); the owner is the link type's version.
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (100001, 'DEFINITION', 10410, 10024, 'S', 'TICKET');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (100002, 'DEFINITION', 10411, 10024, 'S', 'WORK_TARGET');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (100003, 'DEFINITION', 10408, 10024, 'S', 'Ticket');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (100004, 'DEFINITION', 10407, 10024, 'S', 'Work Target');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (100005, 'DEFINITION', 10410, 10023, 'S', 'WORK_TARGET');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (100006, 'DEFINITION', 10411, 10023, 'S', 'SERVICE_LEVEL_TARGET');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (100007, 'DEFINITION', 10408, 10023, 'S', 'Work Target');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (100008, 'DEFINITION', 10407, 10023, 'S', 'Service Level Target');
