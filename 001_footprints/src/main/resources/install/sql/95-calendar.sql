-- Calendar seed rows (ids 200000-219999).
-- The English labels of the appointment e-mail (CalendarNotificationHelper.buildPlainEmailBody: namespace CALENDAR,
-- one LABEL per element name it looks up, the texts of their TranslatableSpecification defaults); a work table holds
-- the texts while the rows are made.
INSERT INTO :fp_schema.app_elem_ns (app_elem_ns_id, ns_name) VALUES (200000, 'CALENDAR');
CREATE TABLE :fp_schema.calendar_email_texts (n integer, elem_name varchar(512), string_val text);
INSERT INTO :fp_schema.calendar_email_texts (n, elem_name, string_val) VALUES
    (1, 'EMAIL_BODY_OPENING_LINE', 'In order to have this appointment appear in your PIM, you will have to manually sync or wait for your next automatic sync.'),
    (2, 'NEW_APPOINTMENT_BODY_TITLE', 'Notification of new Appointment'),
    (3, 'UPDATE_APPOINTMENT_BODY_TITLE', 'Notification of Appointment update'),
    (4, 'TITLE_TAG', 'Title: '),
    (5, 'START_TIME_TAG', 'Start Time: '),
    (6, 'END_TIME_TAG', 'End Time: '),
    (7, 'RECURRENCE_TAG', 'Recurrence: '),
    (8, 'ORGANIZER_TAG', 'Organizer: '),
    (9, 'LOCATION_TAG', 'Location: '),
    (10, 'INVITEES_TAG', 'Invitees: '),
    (11, 'ADDITIONAL_NOTES_TAG', 'Aditional Notes: '),
    (12, 'ME_TAG', 'Me');
INSERT INTO :fp_schema.app_elem (app_elem_id, elem_name, app_elem_ns_id, elem_type, is_internal)
SELECT 200000 + n, elem_name, 200000, 'UI_ELEMENT', false FROM :fp_schema.calendar_email_texts;
INSERT INTO :fp_schema.app_elem_string (app_elem_string_id, string_usage_type, app_elem_id)
SELECT 200100 + n, 'LABEL', 200000 + n FROM :fp_schema.calendar_email_texts;
INSERT INTO :fp_schema.string_rsrc_val (string_rsrc_val_id, rsrc_locale_id, string_val, product_release_id, app_elem_string_id)
SELECT 200200 + n, 40001, string_val, 40001, 200100 + n FROM :fp_schema.calendar_email_texts;
DROP TABLE :fp_schema.calendar_email_texts;
