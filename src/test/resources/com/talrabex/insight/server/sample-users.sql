-- The user database for the tests: user jdoe (password "secret") in the user group "Public", which
-- sees the sample collection on the collection server at 127.0.0.1 (the port is set by the test).
-- Load after insight-users-mariadb.sql.
INSERT INTO UMVERSION (Version) VALUES ('6.32');
INSERT INTO UserList (UserID, UserName, Password, FullName, Organization, Email) VALUES (1, 'jdoe', 'secret', 'Jane Doe', 'Sample Museum', 'jdoe@example.org');
INSERT INTO Collections (ServerID, InstitutionID, CollectionID, VCID, CollectionName, CollectionUniqueID, ServerAddress, ServerPort)
  VALUES (1, 'TEST', '1', 'NA', 'Sample Collection', '1', '127.0.0.1', 2845);
INSERT INTO UserAssignment (UserID, ServerID, ProfileID) VALUES (1, 1, 1);
INSERT INTO UserGroups (GroupID, GroupName, GroupCodeKey, DisplayName) VALUES (1, 'Public', 'public', 'Public');
INSERT INTO UserGroupServerMap (GroupID, ServerID) VALUES (1, 1);
INSERT INTO UserGroupProfiles (UserGroupProfileID, UserGroupProfileName, UserGroupID, SavePriv, DeletePriv) VALUES (1, 'Public profile', 1, 1, 1);
INSERT INTO UserGroupProfileMap (UserID, UserGroupLoginID, UserGroupProfileID) VALUES (1, 1, 1);
