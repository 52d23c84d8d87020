-- A small collection (unique collection ID 1) for the collection server tests: three records of
-- the source table OBJECTS with four fields, one image each, in the initial group "All Images".
-- Its object entity type is "Work" (the records of OBJECTS), its standard "Sample Collection"; a mapping
-- standard "DublinCore" maps onto it (the OAI provider's oai_dc).
-- Load after insight-collection-mariadb.sql; the indexer fills the DT tables from OBJECTS.
INSERT INTO IRVERSION (Version, IsPersonalCollectionServer) VALUES ('6.32', 0);
INSERT INTO IRMAXIDS (MaxGroupID, MaxFieldID, MaxStandardID, MaxTableID, MaxProfileID, MaxUserGroupID, MaxCollectionID,
  MaxUniqueCollectionID, MaxEntityID, MaxValueID, MaxEntityTypeID) VALUES (1, 4, 2, 1, 1, 1, 1, 1, 103, 0, 1);

INSERT INTO IRCOLLECTIONCONFIGURATIONINFO (UniqueCollectionID, InstitutionID, CollectionID, VCID, CollectionName, UserCollection,
  NativeStandardID, InitialGroupOpen, ThumbnailDataField1, ThumbnailDataField2, DefaultSortField1, DefaultSortField2, ThumbCacheProfileID, CreatedTimestamp)
  VALUES (1, 'TEST', '1', 'NA', 'Sample Collection', 1, 1, 'All Images', 1, 2, 3, 1, 1, '2024-01-01 00:00:00');

INSERT INTO IRFIELDGROUPS (FieldGroupID, DisplayName, DisplayOrder, FieldGroupType) VALUES (1, 'Description', 1, 0);
INSERT INTO IRFIELDS (FieldID, FieldName, DisplayName, DisplayOrder, FieldType, FieldGroupID, TableID, TableName, KeywordSearchable, SearchPick, UniqueCollectionID) VALUES
  (1, 'Title', 'Title', 1, 1, 1, 1, 'OBJECTS', 1, 0, 1),
  (2, 'Creator', 'Creator', 2, 1, 1, 1, 'OBJECTS', 1, 1, 1),
  (3, 'WorkYear', 'Year', 3, 2, 1, 1, 'OBJECTS', 0, 0, 1),
  (4, 'Description', 'Description', 4, 1, 1, 1, 'OBJECTS', 1, 0, 1);

INSERT INTO SLSTANDARDSLOOKUP (StandardID, StandardName, Standard_Type, Standards_Order, ParentStandardID, IsMappingStandard)
  VALUES (1, 'Sample Collection', 0, 1, 1, 1);
INSERT INTO SLSTANDARDFIELDS (StandardID, StandardName, StandardFieldID, StandardFieldName, StandardFieldDisplayName,
  StandardFieldDisplayOrder, StandardFieldType) VALUES
  (1, 'Sample Collection', 1, 'Title', 'Title', 1, 1),
  (1, 'Sample Collection', 2, 'Creator', 'Creator', 2, 1),
  (1, 'Sample Collection', 3, 'WorkYear', 'Year', 3, 2),
  (1, 'Sample Collection', 4, 'Description', 'Description', 4, 1);
INSERT INTO SLCOLLECTIONSTANDARDMAP (UniqueCollectionID, StandardID, Standards_Order) VALUES (1, 1, 1);

INSERT INTO SLSTANDARDSLOOKUP (StandardID, StandardName, Standard_Type, Standards_Order, ParentStandardID, IsMappingStandard)
  VALUES (2, 'DublinCore', 2, 2, 2, 0);
INSERT INTO SLSTANDARDFIELDS (StandardID, StandardName, StandardFieldID, StandardFieldName, StandardFieldDisplayName,
  StandardFieldDisplayOrder, StandardFieldType) VALUES
  (2, 'DublinCore', 11, 'Title', 'Title', 1, 1), (2, 'DublinCore', 12, 'Creator', 'Creator', 2, 1),
  (2, 'DublinCore', 13, 'Date', 'Date', 3, 1), (2, 'DublinCore', 14, 'Description', 'Description', 4, 1);
INSERT INTO SLFIELDSTANDARDRELATION (StandardID, StandardName, StandardFieldID, MappingStandardName, MappingStandardFieldID) VALUES
  (2, 'DublinCore', 11, 'Sample Collection', 1), (2, 'DublinCore', 12, 'Sample Collection', 2),
  (2, 'DublinCore', 13, 'Sample Collection', 3), (2, 'DublinCore', 14, 'Sample Collection', 4);
INSERT INTO SLCOLLECTIONSTANDARDMAP (UniqueCollectionID, StandardID, Standards_Order) VALUES (1, 2, 2);

INSERT INTO ISTABLES (TableID, TableName, UniqueCollectionID, IsPrimaryObjectTable, PrimaryObjectKey) VALUES (1, 'OBJECTS', 1, 1, 'ObjectID');
CREATE TABLE OBJECTS (ObjectID BIGINT NOT NULL PRIMARY KEY, Title VARCHAR(255), Creator VARCHAR(255), WorkYear INT, Description VARCHAR(1000));
CREATE TABLE ICOBJECTS LIKE OBJECTS;
-- the object entity type of the collection's template (TemplateID = NativeStandardID 1)
INSERT INTO ISENTITYTYPES (EntityTypeID, EntityTypeName, EntityTypeDisplayName, EntityTypeDisplayOrder, EntityTableID,
  EntityIDColumnName, IsPreferredEntity, IsDupeCheckEnabled) VALUES (1, 'Work', 'Work', 1, 1, 'ObjectID', 1, 1);
INSERT INTO ISTEMPLATEENTITYTYPEMAP (TemplateID, EntityTypeID) VALUES (1, 1);
INSERT INTO ISENTITYFIELDS (EntityTypeID, FieldID, FieldTableID, FieldValueColumnName, JoinID, IsRequired) VALUES
  (1, 1, 1, 'Title', 0, 1), (1, 2, 1, 'Creator', 0, 0), (1, 3, 1, 'WorkYear', 0, 0), (1, 4, 1, 'Description', 0, 0);
INSERT INTO OBJECTS VALUES
  (1, 'Harbour at Dawn', 'Mary Rowe', 1887, 'Fishing boats leave the harbour in the morning mist'),
  (2, 'Wheat Field', 'John Penn', 1890, 'A field of ripe wheat under a summer sky'),
  (3, 'Portrait of a Fisherman', 'Mary Rowe', 1885, 'An old fisherman mending his nets');

INSERT INTO IRLPS (LPSid, LPS) VALUES (1, 'sample');
INSERT INTO IRSPS (SPSNum, ResolutionSize, CollectionID, MediaType, Format, URL) VALUES
  (1, 0, 1, 1, 'JPEG', 'http://127.0.0.1:8080/media/thumbs'),
  (1, 1, 1, 1, 'JPEG', 'http://127.0.0.1:8080/media/full');
INSERT INTO IRPROFILE (ProfileID, CollectionID, SPSNum, ProfileName, DisplayName, MaxViewableSize) VALUES (1, 1, 1, 'Public', 'Public', 8);
INSERT INTO IRIMAGEFILES (ImageID, ResolutionSize, Format, MediaType, FileName, Width, Height, LPSid) VALUES
  (101, 0, 'JPEG', 1, 'harbour.jpg', 96, 64, 1), (101, 1, 'JPEG', 1, 'harbour.jpg', 192, 128, 1),
  (102, 0, 'JPEG', 1, 'wheat.jpg', 96, 72, 1), (102, 1, 'JPEG', 1, 'wheat.jpg', 192, 144, 1),
  (103, 0, 'JPEG', 1, 'fisherman.jpg', 72, 96, 1), (103, 1, 'JPEG', 1, 'fisherman.jpg', 144, 192, 1);
INSERT INTO IROBJECTIMAGEMAP (ObjectID, ImageID) VALUES (1, 101), (2, 102), (3, 103);
INSERT INTO IRMEDIAINFO (MediaID, InfoName, InfoValue) VALUES (101, 'Photographer', 'Ann Lens'), (101, 'Camera', 'Plate camera');
INSERT INTO IRCOLLECTIONMEDIAMAP (UniqueCollectionID, MediaID) VALUES (1, 101), (1, 102), (1, 103);
INSERT INTO IRGROUPS (GroupID, Name, GroupType, VCID, UniqueCollectionID) VALUES (1, 'All Images', 1, 'NA', 1);
INSERT INTO IRGROUPIMAGEMAP (GroupID, ImageID, ObjectID) VALUES (1, 101, 1), (1, 102, 2), (1, 103, 3);

-- room for the sessions of every test client of a test run (a session lasts until the client ends it or it times out)
INSERT INTO IRCONNECTIONPOOLS (ConnectionPoolID, PoolName, MaximumConnections) VALUES (1, 'Default', 1000);
INSERT INTO IRUSERGROUPS (GroupID, UniqueCollectionID, GroupName, GroupCodeKey, ProfileID, ConnectionPoolID) VALUES (1, 1, 'Public', 'public', 1, 1);
INSERT INTO IRUSERS (UserID, LoginName, FirstName, LastName, ServerPrivileges) VALUES (1, 'jdoe', 'Jane', 'Doe', 0);
