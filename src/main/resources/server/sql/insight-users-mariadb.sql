-- Insight user database for MariaDB / MySQL: the users, user groups, their profiles and the
-- collection servers the user server (InsightUserServer) hands to the clients.
-- Table names are written as the user server writes them (case matters in MariaDB).
-- Load into an empty database:  mysql -h127.0.0.1 -uinsight -pinsight insight_users < insight-users-mariadb.sql

CREATE TABLE UMVERSION (
  Version VARCHAR(32) NOT NULL
);

CREATE TABLE UserList (
  UserID INT NOT NULL PRIMARY KEY,
  UserName VARCHAR(255) COLLATE utf8mb4_bin NOT NULL,
  Password VARCHAR(255) COLLATE utf8mb4_bin,
  FullName VARCHAR(255), Organization VARCHAR(255), Email VARCHAR(255), Address VARCHAR(255), Phone VARCHAR(64),
  FirstName VARCHAR(255), LastName VARCHAR(255), City VARCHAR(255), State VARCHAR(255), PostalCode VARCHAR(255),
  Country VARCHAR(255), CreatedTimestamp VARCHAR(32)
);

-- one row per collection server (or virtual collection) a client may connect to
CREATE TABLE Collections (
  ServerID INT NOT NULL PRIMARY KEY,
  InstitutionID VARCHAR(64),
  CollectionID VARCHAR(64),
  VCID VARCHAR(64) DEFAULT 'NA',
  CollectionName VARCHAR(255),
  CollectionUniqueID VARCHAR(64),
  ServerAddress VARCHAR(255),
  ServerPort INT DEFAULT 2845,
  IsVirtualCollection INT DEFAULT 0,
  IsPersonalCollectionServer INT DEFAULT 0,
  MedeEnabled INT DEFAULT 0,
  LanguageCode VARCHAR(8) DEFAULT 'en',
  CountryCode VARCHAR(8) DEFAULT 'US',
  Type INT DEFAULT 0
);

CREATE TABLE VirtualCollectionMap (
  VirtualCollectionServerID INT NOT NULL,
  CollectionServerID INT NOT NULL
);

-- the collections a user sees directly, with the profile used there
CREATE TABLE UserAssignment (
  UserID INT NOT NULL,
  ServerID INT NOT NULL,
  ProfileID INT DEFAULT 1
);

CREATE TABLE UserGroups (
  GroupID INT NOT NULL PRIMARY KEY,
  GroupName VARCHAR(255),
  GroupCodeKey VARCHAR(255),
  DisplayName VARCHAR(255),
  CreatedTimestamp VARCHAR(32), ModifiedTimestamp VARCHAR(32)
);

CREATE TABLE UserGroupServerMap (
  GroupID INT NOT NULL,
  ServerID INT NOT NULL
);

CREATE TABLE UserGroupProfiles (
  UserGroupProfileID INT NOT NULL,
  UserGroupProfileName VARCHAR(255),
  UserGroupID INT NOT NULL,
  SavePriv INT DEFAULT 0,
  DeletePriv INT DEFAULT 0
);

-- the user groups a user logs in to (UserGroupLoginID = UserGroups.GroupID), with the profile; a member
-- added with none (0) gets the group's first profile, or 0 when the group has none
CREATE TABLE UserGroupProfileMap (
  UserID INT NOT NULL,
  UserGroupLoginID INT NOT NULL,
  UserGroupProfileID INT NOT NULL DEFAULT 0
);

CREATE TRIGGER UserGroupProfileMapFirstProfile BEFORE INSERT ON UserGroupProfileMap FOR EACH ROW
  SET NEW.UserGroupProfileID = IF(NEW.UserGroupProfileID = 0, (SELECT COALESCE(MIN(UserGroupProfileID), 0)
  FROM UserGroupProfiles WHERE UserGroupID = NEW.UserGroupLoginID), NEW.UserGroupProfileID);

-- ---------------------------------------------------------------------------------------------------
-- Administration (the InsightAdministrator's user manager)
-- ---------------------------------------------------------------------------------------------------
CREATE TABLE IAADMINISTRATIONACCOUNTS (AdminID INT NOT NULL PRIMARY KEY, Username VARCHAR(255) COLLATE utf8mb4_bin NOT NULL,
  Password VARCHAR(255) COLLATE utf8mb4_bin, ServerAdminPermissions INT DEFAULT 0, AccountAdminPermissions INT DEFAULT 0,
  CreatedTimestamp VARCHAR(32));

-- the Administrator's user group members: the rows of UserGroupProfileMap, under its names
CREATE VIEW USERGROUPMAP AS SELECT UserID, UserGroupLoginID AS GroupID FROM UserGroupProfileMap;

CREATE TABLE USERSHARES (ShareID INT NOT NULL PRIMARY KEY, ShareName VARCHAR(255), OwnerID INT, LegacyCodeKey VARCHAR(255),
  CreatedTimestamp VARCHAR(32), ModifiedTimestamp VARCHAR(32));

CREATE TABLE USERSHAREMAP (ShareID INT NOT NULL, UserID INT NOT NULL, WritePriv INT DEFAULT 0, DeletePriv INT DEFAULT 0,
  CreateFolderPriv INT DEFAULT 0, PRIMARY KEY (ShareID, UserID));
