-- Workspace and item jobs (items2): seed rows the container definition code looks up. Seed ids 140000-159999.

-- The item types of the built-in link types between tickets, contacts and CIs (settings itemTypeNode1/itemTypeNode2
-- of LinkTypeConfigurationSettings): CreateRelationshipValidator matches the subtypes of a relationship's items to them.
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (140001, 'DEFINITION', 10410, 10015, 'S', 'TICKET');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (140002, 'DEFINITION', 10411, 10015, 'S', 'CONTACT');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (140003, 'DEFINITION', 10410, 10016, 'S', 'TICKET');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (140004, 'DEFINITION', 10411, 10016, 'S', 'TICKET');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (140005, 'DEFINITION', 10410, 10017, 'S', 'TICKET');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (140006, 'DEFINITION', 10411, 10017, 'S', 'TICKET');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (140007, 'DEFINITION', 10410, 10018, 'S', 'TICKET');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (140008, 'DEFINITION', 10411, 10018, 'S', 'TICKET');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (140009, 'DEFINITION', 10410, 10019, 'S', 'TICKET');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (140010, 'DEFINITION', 10411, 10019, 'S', 'CI');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (140011, 'DEFINITION', 10410, 10020, 'S', 'CI');
INSERT INTO :fp_schema.cfg_setting_val (cfg_setting_val_id, owner_type_name, cfg_setting_id, owner_id, value_type_code, string_val) VALUES (140012, 'DEFINITION', 10411, 10020, 'S', 'CI');
