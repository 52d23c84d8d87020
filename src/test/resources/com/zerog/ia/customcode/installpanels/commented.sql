CREATE TABLE accounts (
-- the login name
	name VARCHAR(40),
	home VARCHAR(200));
INSERT INTO accounts VALUES ('$ADMIN_NAME$', '$INSTALL_DIR$');
