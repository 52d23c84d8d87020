-- LUNA server database for MariaDB / MySQL: the tables the Insight Administrator's LUNA nodes
-- (com.talrabex.insight.admin.lunaserver) read and write, plus its admin accounts.
-- Table names are written as the administrator writes them (case matters in MariaDB).
-- Load into an empty database:  mysql -h127.0.0.1 -uinsight -pinsight insight_luna < insight-luna-mariadb.sql

CREATE TABLE IAADMINISTRATIONACCOUNTS (
  AdminID INT NOT NULL PRIMARY KEY,
  Username VARCHAR(255) COLLATE utf8mb4_bin NOT NULL,
  Password VARCHAR(255) COLLATE utf8mb4_bin,
  ServerAdminPermissions INT DEFAULT 0,
  AccountAdminPermissions INT DEFAULT 0,
  CreatedTimestamp VARCHAR(32)
);

-- name/value settings of the LUNA web application (also its maintenance switch)
CREATE TABLE APPLICATIONCONFIGURATION (
  Attribute VARCHAR(255) NOT NULL PRIMARY KEY,
  AttributeValue VARCHAR(4000)
);

-- the administrator inserts users without an ID: the database numbers them
CREATE TABLE USERS (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  UserName VARCHAR(255) NOT NULL,
  Password VARCHAR(255),
  FirstName VARCHAR(255), LastName VARCHAR(255), Email VARCHAR(255),
  CredentialsID INT,
  AuthenticatorType INT DEFAULT 0,
  DomainAuthenticationRequired INT DEFAULT 0,
  Enabled INT DEFAULT 1,
  MinimalClientSide INT DEFAULT 0,
  DisplayHelpfulTips INT DEFAULT 1,
  DefaultGroupID INT, DefaultPresentationID INT,
  DefaultPageSize INT, DefaultThumbnailSize INT
);

CREATE TABLE CREDENTIALS (
  ID INT NOT NULL PRIMARY KEY,
  Name VARCHAR(255),
  Description VARCHAR(1024),
  UseAsDefault INT DEFAULT 0,
  PublicContentAllowed INT DEFAULT 0,
  UploadAllowed INT DEFAULT 0,
  ExportAllowed INT DEFAULT 0,
  SupportedUploadFormats VARCHAR(255)
);

CREATE TABLE IPRANGES (
  ID INT NOT NULL PRIMARY KEY,
  Description VARCHAR(1024),
  StartIp VARCHAR(64), EndIp VARCHAR(64),
  Location VARCHAR(255),
  CredentialsID INT,
  SetAsDefault INT DEFAULT 0,
  MinimalClientSide INT DEFAULT 0
);

-- the collections of the collection servers the LUNA server publishes; ID is "<institution>~<collection>~<unique id>"
CREATE TABLE MEDIACOLLECTIONS (
  ID VARCHAR(255) NOT NULL PRIMARY KEY,
  InstitutionID VARCHAR(64),
  CollectionID VARCHAR(64),
  UniqueCollectionID VARCHAR(64),
  CollectionName VARCHAR(255),
  StandardName VARCHAR(255)
);

CREATE TABLE SHAREDMEDIACOLLECTIONS (
  ID VARCHAR(255) NOT NULL PRIMARY KEY,
  CollectionName VARCHAR(255)
);

CREATE TABLE CREDENTIALCOLLECTIONMAP (
  CredentialID INT NOT NULL,
  CollectionID VARCHAR(255) NOT NULL,
  MaxResolution INT DEFAULT 0,
  MaxExportResolution INT DEFAULT 0,
  AnnotationEnabled INT DEFAULT 0
);

CREATE TABLE EXTENDEDCOLLECTIONPROPERTIES (
  CollectionID VARCHAR(255) NOT NULL,
  DefaultGroupID INT,
  HeaderGraphicUrl VARCHAR(1024), HomeGraphicUrl VARCHAR(1024),
  IntroductionText TEXT,
  Theme VARCHAR(255),
  UseAsDefault INT DEFAULT 0
);

CREATE TABLE MEDIAGROUPS (
  ID INT NOT NULL PRIMARY KEY,
  UserID INT, FolderID INT,
  Name VARCHAR(255), DisplayName VARCHAR(255), Description VARCHAR(1024),
  Password VARCHAR(255),
  PubliclyViewable INT DEFAULT 0
);

CREATE TABLE PRESENTATIONS (
  ID INT NOT NULL PRIMARY KEY,
  UserID INT, FolderID INT,
  DisplayName VARCHAR(255), Description VARCHAR(1024),
  Password VARCHAR(255),
  PubliclyViewable INT DEFAULT 0,
  Width INT, Height INT
);

-- the fields of each published collection
CREATE TABLE MEDIAFIELDS (
  InstitutionID VARCHAR(64), CollectionID INT, UniqueCollectionID INT,
  FieldID INT NOT NULL,
  DisplayName VARCHAR(255), FieldName VARCHAR(255),
  W4Type VARCHAR(64), FieldType INT DEFAULT 0,
  DateField INT DEFAULT 0, PreviewField INT DEFAULT 0, PreviewFieldSort INT DEFAULT 0,
  SummaryDescriptionField INT DEFAULT 0, SummaryDescriptionFieldSort INT DEFAULT 0,
  StandardField VARCHAR(255), DisplayTitleField VARCHAR(255), StandardFieldID INT,
  DisplayOrder INT DEFAULT 0, Sortable INT DEFAULT 0, DefaultCollectionSort INT DEFAULT 0
);

CREATE TABLE MEDIAFIELDSTANDARDS (
  StandardID VARCHAR(255) NOT NULL PRIMARY KEY,
  StandardName VARCHAR(255)
);

CREATE TABLE MEDIASTANDARDFIELDS (
  StandardID VARCHAR(255) NOT NULL,
  StandardFieldID INT NOT NULL,
  StandardFieldName VARCHAR(255)
);

-- the mapping of a collection's field (source) to a field of a LUNA field standard (destination)
CREATE TABLE MEDIAFIELDRELATIONS (
  SourceStandardID VARCHAR(255) NOT NULL,
  SourceFieldName VARCHAR(255),
  DestStandardID VARCHAR(255),
  DestFieldName VARCHAR(255)
);
