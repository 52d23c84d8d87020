-- Insight admin accounts
--- dropping a table that is not there yet is ignored
DROP TABLE accounts;
CREATE TABLE accounts (
	name VARCHAR(40),
	home VARCHAR(200));
INSERT INTO accounts VALUES ('$ADMIN_NAME$', '$INSTALL_DIR$');
