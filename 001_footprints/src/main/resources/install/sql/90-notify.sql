-- Notifications, e-mail requests, the SOAP API, portals, password reset, sign-up, surveys and chat.
-- Seed ids 90000-94999.

-- Chat: a channel's messages go with the channel (the chat-channel clean-up job removes channels that have messages).
ALTER TABLE :fp_schema.chat_message DROP CONSTRAINT fk_chat_message_chat_channel_id;
ALTER TABLE :fp_schema.chat_message ADD CONSTRAINT fk_chat_message_chat_channel_id FOREIGN KEY (chat_channel_id) REFERENCES :fp_schema.chat_channel ON DELETE CASCADE;

-- The SOAP API settings of the tenant partition (ExternalApiConfigurationService): the defaults of
-- ExternalApiConfigurationSettings apply (API disabled, URLs and the endpoint at http://localhost:8080).
INSERT INTO :fp_schema.cfg_object (cfg_object_id, cfg_object_type, owner_id) VALUES (90001, 'EXTERNAL_API_SYSTEM_CONFIGURATION', 1);

-- The other settings objects of these areas, with their specifications' defaults (owner: the tenant partition): chat
-- and password reset (80-business.sql makes those of notifications and incoming e-mail).
INSERT INTO :fp_schema.cfg_object (cfg_object_id, cfg_object_type, owner_id) VALUES (90004, 'CHAT_CONFIGURATION', 1);
INSERT INTO :fp_schema.cfg_object (cfg_object_id, cfg_object_type, owner_id) VALUES (90005, 'PASSWORD_RESET_CONFIGURATION', 1);

-- The English texts of the e-mail requests (EmailIncomingConstants.getTranslation: namespace EMAIL_INCOMING_CONSTANTS,
-- one LABEL per key; a work table holds the texts while the rows are made). Subjects are String.format patterns
-- (%s), bodies MessageFormat patterns ({0}).
INSERT INTO :fp_schema.app_elem_ns (app_elem_ns_id, ns_name) VALUES (90100, 'EMAIL_INCOMING_CONSTANTS');
CREATE TABLE :fp_schema.notify_email_texts (n integer, elem_name varchar(512), string_val text);
INSERT INTO :fp_schema.notify_email_texts (n, elem_name, string_val) VALUES
    (1, 'EMAIL_INCOMING_ERROR_SUBJECT', 'Your e-mail request could not be processed: %s'),
    (2, 'CREATE_UPDATE_TICKET_ERROR_SUBJECT', 'Your e-mail request for %s could not be processed'),
    (3, 'EMAIL_SENT_BY', 'E-mail sent by: '),
    (4, 'NO_DEFAULT_USER_FOUND', 'No default user is set for e-mail requests in this workspace.'),
    (5, 'NO_RESULTS', 'No results.'),
    (6, 'REQUIRED_FIELD', 'The field {0} is required.'),
    (7, 'Deleted', 'Deleted'),
    (8, 'VOTE_TEXT', 'vote'),
    (9, 'RE_VOTE_TEXT', 'new vote'),
    (10, 'VOTE_APPROVAL', 'for approval'),
    (11, 'VOTE_AGAINTS_APPROVAL', 'against approval'),
    (12, 'VOTING_RESPONSE_MESSAGE_SUBJECT', 'Your vote was received'),
    (13, 'VOTING_RESPONSE_MESSAGE_BODY', 'Your {0} {1} on {2} ({3}, state {4}) was recorded.'),
    (14, 'VOTING_ERROR_MESSAGE_BODY', 'Your vote on {0} ({1}, state {2}) was not recorded: {3}'),
    (15, 'VOTING_STATE_ENDED', 'the voting has ended.'),
    (16, 'VOTING_BAD_APPROVER_ID', 'you are not an approver of this item.'),
    (17, 'VOTING_BALLOT_NOT_CLEAR', 'the ballot does not say clearly whether you approve or not.'),
    (18, 'VOTING_NOT_STARTED', 'the voting has not started.'),
    (19, 'VOTING_REASON_NOT_KNOWN', 'the reason is not known.'),
    (20, 'VOTING_BAD_EMAIL_ADDRESS', 'the sender address is not the address of an approver.'),
    (21, 'VOTING_NOT_VALID_SECURITY_ID', 'The security code of the ballot is not valid.'),
    (22, 'VOTING_NOT_FOUND_SECURITY_ID', 'The ballot has no security code.');
INSERT INTO :fp_schema.app_elem (app_elem_id, elem_name, app_elem_ns_id, elem_type, is_internal)
SELECT 90100 + n, elem_name, 90100, 'UI_ELEMENT', false FROM :fp_schema.notify_email_texts;
INSERT INTO :fp_schema.app_elem_string (app_elem_string_id, string_usage_type, app_elem_id)
SELECT 90200 + n, 'LABEL', 90100 + n FROM :fp_schema.notify_email_texts;
INSERT INTO :fp_schema.string_rsrc_val (string_rsrc_val_id, rsrc_locale_id, string_val, product_release_id, app_elem_string_id)
SELECT 90300 + n, 40001, string_val, 40001, 90200 + n FROM :fp_schema.notify_email_texts;
DROP TABLE :fp_schema.notify_email_texts;

-- The line that notifications put above the quoted text (NOTIFICATION_CONSTANTS OLD_TEXT_DELIMITER); an e-mail reply
-- keeps only what is written above it. It is used inside a regular expression, so it holds no special characters.
INSERT INTO :fp_schema.app_elem_ns (app_elem_ns_id, ns_name) VALUES (90150, 'NOTIFICATION_CONSTANTS');
INSERT INTO :fp_schema.app_elem (app_elem_id, elem_name, app_elem_ns_id, elem_type, is_internal) VALUES (90151, 'OLD_TEXT_DELIMITER', 90150, 'UI_ELEMENT', false);
INSERT INTO :fp_schema.app_elem_string (app_elem_string_id, string_usage_type, app_elem_id) VALUES (90251, 'LABEL', 90151);
INSERT INTO :fp_schema.string_rsrc_val (string_rsrc_val_id, rsrc_locale_id, string_val, product_release_id, app_elem_string_id) VALUES (90351, 40001, 'Reply above this line', 40001, 90251);
-- Time zone regions (TimeZoneProvider.getTimeZoneRegionForTimeZoneId), which a user's personal work schedule needs
-- when the user is added (CalendarManager.userAdded, ReportingScheduleHelper): the zones this PostgreSQL knows, by
-- their IANA names in the continent and ocean areas (not the aliases such as US/Eastern, which resolve to their
-- canonical region), where no region of that name is there yet. Ids 90500-91999.
INSERT INTO :fp_schema.time_zone_region (time_zone_region_id, time_zone_region_name, time_zone_region_abbr)
SELECT 90500 + row_number() OVER (ORDER BY z.name), z.name, z.abbrev
  FROM pg_timezone_names z
 WHERE (z.name ~ '^(Africa|America|Antarctica|Asia|Atlantic|Australia|Europe|Indian|Pacific)/' OR z.name IN ('Etc/UTC', 'Etc/GMT'))
   AND NOT EXISTS (SELECT 1 FROM :fp_schema.time_zone_region r WHERE r.time_zone_region_name = z.name);
