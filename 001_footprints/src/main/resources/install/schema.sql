-- Install step 1 (before the files of the sql folder): the static schema, and what the application user (GrantUsers) may do in it and in
-- the database (it creates the schemas of the item tables at run time).
-- Tables, sequences and functions that the installing admin adds to the schema later are granted to that user by default.
CREATE SCHEMA IF NOT EXISTS :fp_schema;
GRANT USAGE, CREATE ON SCHEMA :fp_schema TO :grant_users;
GRANT CONNECT, CREATE, TEMPORARY ON DATABASE :database_name TO :grant_users;
ALTER DEFAULT PRIVILEGES IN SCHEMA :fp_schema GRANT SELECT, INSERT, UPDATE, DELETE, TRUNCATE, REFERENCES ON TABLES TO :grant_users;
ALTER DEFAULT PRIVILEGES IN SCHEMA :fp_schema GRANT USAGE, SELECT, UPDATE ON SEQUENCES TO :grant_users;
ALTER DEFAULT PRIVILEGES IN SCHEMA :fp_schema GRANT EXECUTE ON FUNCTIONS TO :grant_users;
-- The admin (the installing role) works on the tables the application user makes at run time, such as the import
-- staging tables that ImportStagingTableHelper counts, renames and drops over the admin data source.
GRANT :grant_users TO CURRENT_USER;
