-- Install step 3 (after the files of the sql folder): everything in the static schema is granted to the application user (GrantUsers).
GRANT SELECT, INSERT, UPDATE, DELETE, TRUNCATE, REFERENCES ON ALL TABLES IN SCHEMA :fp_schema TO :grant_users;
GRANT USAGE, SELECT, UPDATE ON ALL SEQUENCES IN SCHEMA :fp_schema TO :grant_users;
GRANT EXECUTE ON ALL FUNCTIONS IN SCHEMA :fp_schema TO :grant_users;
