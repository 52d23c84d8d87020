CREATE TABLE accounts (name VARCHAR(40));
INSERT INTO no_such_table VALUES ('x');
INSERT INTO accounts VALUES ('after');
