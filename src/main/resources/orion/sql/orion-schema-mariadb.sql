-- Tables of the Orion editor and the inscribe services (MariaDB). Run on an empty database, e.g.
--   mariadb -h 127.0.0.1 -u insight -pinsight -e 'CREATE DATABASE orion'
--   mariadb -h 127.0.0.1 -u insight -pinsight orion < src/main/resources/orion/sql/orion-schema-mariadb.sql
-- (the export, find/replace and restriction DAOs name the column offset without quotes; MariaDB 10.6 and later
-- reserve OFFSET, so those statements only run on servers that do not)

CREATE TABLE IF NOT EXISTS LL_COLLECTIONS (
  institutionId VARCHAR(64) NOT NULL,
  collectionId VARCHAR(64) NOT NULL,
  uniqueCollectionId INT NOT NULL,
  vcId VARCHAR(64),
  collectionName VARCHAR(255),
  shortDescription VARCHAR(4000),
  repositoryBasePath VARCHAR(1024),
  PRIMARY KEY (institutionId, collectionId, uniqueCollectionId)
);

-- where the resolutions of each media type and format are served from; the rows of the default
-- collection (DEFAULT~0~0) are used by collections that have none of their own
CREATE TABLE IF NOT EXISTS LL_SPS (
  spsNum INT NOT NULL,
  resolutionSize INT NOT NULL,
  mediaType INT NOT NULL,
  institutionId VARCHAR(64) NOT NULL,
  collectionId VARCHAR(64) NOT NULL,
  uniqueCollectionId INT NOT NULL,
  format VARCHAR(32) NOT NULL,
  url VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS LL_COLLECTION_ENTITY_MAX_IDS (
  institutionId VARCHAR(64) NOT NULL,
  collectionId VARCHAR(64) NOT NULL,
  uniqueCollectionId INT NOT NULL,
  entityType VARCHAR(32) NOT NULL,
  entityId BIGINT,
  PRIMARY KEY (institutionId, collectionId, uniqueCollectionId, entityType)
);

CREATE TABLE IF NOT EXISTS LL_MEDIA_BATCHES (
  batchId BIGINT NOT NULL PRIMARY KEY,
  uniqueCollectionId INT NOT NULL,
  institutionId VARCHAR(64) NOT NULL,
  collectionId INT NOT NULL,
  batchName VARCHAR(255),
  batchStatus INT DEFAULT 0,
  resolutionProfileId INT DEFAULT 0,
  destDir VARCHAR(1024),
  lpsDir VARCHAR(255),
  mappingFieldId BIGINT DEFAULT 0,
  urlPrefix VARCHAR(255),
  startingMediaId BIGINT DEFAULT -1,
  batchType INT DEFAULT 0,
  userId BIGINT
);

CREATE TABLE IF NOT EXISTS LL_MEDIA_BATCH_ELEMENTS (
  batchId BIGINT NOT NULL,
  batchElementId BIGINT NOT NULL PRIMARY KEY,
  parentElementId BIGINT,
  destMediaId BIGINT,
  srcFilePath VARCHAR(2048),
  srcFileName VARCHAR(1024),
  elementStatus INT DEFAULT 0,
  objectKeyFieldId INT DEFAULT -1,
  objectKey VARCHAR(255),
  processedTime VARCHAR(32),
  lastPublishedTime VARCHAR(32),
  elementType VARCHAR(16),
  thumbnailUrl VARCHAR(1024),
  crc32c VARCHAR(32),
  googleCloudUploadTime VARCHAR(32),
  googleCloudLastCheckTime VARCHAR(32),
  googleCloudStatus INT DEFAULT 0,
  INDEX (batchId),
  INDEX (destMediaId)
);

CREATE TABLE IF NOT EXISTS LL_IMAGE_FILES (
  imageId BIGINT NOT NULL,
  institutionId VARCHAR(64) NOT NULL,
  collectionId VARCHAR(64) NOT NULL,
  uniqueCollectionId INT NOT NULL,
  resolutionSize INT,
  format VARCHAR(32),
  mediaType INT,
  spsNum INT,
  fileName VARCHAR(1024),
  width INT,
  height INT,
  INDEX (imageId)
);

CREATE TABLE IF NOT EXISTS LL_SUPPL_FILES (
  imageId BIGINT NOT NULL,
  institutionId VARCHAR(64) NOT NULL,
  collectionId VARCHAR(64) NOT NULL,
  uniqueCollectionId INT NOT NULL,
  resolutionSize INT,
  format VARCHAR(32),
  mediaType INT,
  spsNum INT,
  fileName VARCHAR(1024),
  width INT,
  height INT,
  INDEX (imageId)
);

CREATE TABLE IF NOT EXISTS LL_COLLECTION_MEDIA_MAP (
  institutionId VARCHAR(64) NOT NULL,
  collectionId VARCHAR(64) NOT NULL,
  uniqueCollectionId INT NOT NULL,
  mediaId BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS LL_EXPORTS (
  id BIGINT NOT NULL PRIMARY KEY,
  query VARCHAR(5000),
  collectionId VARCHAR(255),
  userId BIGINT,
  requestTimestamp BIGINT,
  status INT,
  filename VARCHAR(255),
  count BIGINT,
  pageSize INT,
  `offset` INT
);

CREATE TABLE IF NOT EXISTS LL_FINDREPLACELOG (
  id BIGINT NOT NULL PRIMARY KEY,
  query VARCHAR(5000),
  findField VARCHAR(255),
  findValue VARCHAR(1024),
  replaceValue VARCHAR(1024),
  entityType VARCHAR(32),
  collectionId VARCHAR(255),
  userId BIGINT,
  requestTimestamp BIGINT,
  status INT,
  count BIGINT,
  pageSize INT,
  `offset` INT
);

CREATE TABLE IF NOT EXISTS LL_RESTRICTIONACTIONS (
  id BIGINT NOT NULL PRIMARY KEY,
  query VARCHAR(5000),
  collectionId VARCHAR(255),
  userId BIGINT,
  requestTimestamp BIGINT,
  status INT,
  count BIGINT,
  pageSize INT,
  `offset` INT,
  modificationName VARCHAR(255),
  description VARCHAR(1024),
  permittedUserList VARCHAR(4000),
  restrictionType INT
);

CREATE TABLE IF NOT EXISTS LL_PUBLISHER_LOG (
  ID BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  USERID BIGINT,
  ENTITYID VARCHAR(255),
  LUNACOLLECTIONID VARCHAR(255),
  CREATIONTIME VARCHAR(64),
  MODIFIEDTIME VARCHAR(64),
  STATUS VARCHAR(32),
  ACTION VARCHAR(32),
  TOTALRETRY INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS LL_MEDIA_LABELS (
  ID INT NOT NULL PRIMARY KEY,
  USERID INT,
  NAME VARCHAR(255),
  DESCRIPTION VARCHAR(1024),
  TYPE VARCHAR(32),
  PASSWORD VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS LL_LABEL_USER_MAP (
  LABELID INT NOT NULL,
  USERID VARCHAR(64) NOT NULL,
  VIEWALLOWED INT,
  EDITALLOWED INT
);

CREATE TABLE IF NOT EXISTS LL_LABEL_MEDIA_MAP (
  LABELID INT NOT NULL,
  COLLECTIONIDSTRING VARCHAR(255),
  RECORDID VARCHAR(64),
  MEDIAID VARCHAR(64),
  LUNAMEDIAID VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS LL_MEDIA_FILTERS (
  id INT NOT NULL PRIMARY KEY,
  ownerId INT,
  name VARCHAR(255),
  query VARCHAR(5000),
  isPublic TINYINT(1) DEFAULT 0,
  isQuickList TINYINT(1) DEFAULT 0
);

CREATE TABLE IF NOT EXISTS LL_EDITOR_USERS (
  userId INT NOT NULL PRIMARY KEY,
  username VARCHAR(255) NOT NULL UNIQUE,
  credentialsId INT DEFAULT -1,
  allowedFileExtensions VARCHAR(1024)
);
