-- Business: the seed rows the business beans look up at the start.
-- The incoming e-mail system configuration of the tenant partition (owner 1): DefaultIncomingEmailAdministration reads
-- it at the start (debugErrors, sendErrorNotificationTo; their defaults apply until saved).
INSERT INTO :fp_schema.cfg_object (cfg_object_id, cfg_object_type, owner_id) VALUES (80001, 'EMAIL_INCOMING_SYSTEM_CONFIGURATION', 1);
-- The notification configuration of the system owner (owner 0): the notification and mass e-mail sender jobs read it
-- on every run (enabledNotification; its default, false, applies until saved).
INSERT INTO :fp_schema.cfg_object (cfg_object_id, cfg_object_type, owner_id) VALUES (80002, 'NOTIFICATION_CONFIGURATION', 0);
-- The system preferences of the tenant partition (owner 1): the item search reads the system date format from it (its
-- settings' defaults apply until saved).
INSERT INTO :fp_schema.cfg_object (cfg_object_id, cfg_object_type, owner_id) VALUES (80010, 'SYSTEM_PREFERENCES_CONFIGURATION', 1);
