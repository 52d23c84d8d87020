-- A small collection for the administrator tests (load after insight-collection-mariadb.sql): the
-- catalog template "Objects" (standard 1) with one record type over the source table OBJECTS and
-- its two fields, and the collection 1 "Sample" built on it, with the initial group "All Images".
INSERT INTO IRMAXIDS (MaxGroupID, MaxFieldID, MaxStandardID, MaxTableID, MaxProfileID, MaxUserGroupID, MaxCollectionID,
  MaxUniqueCollectionID, MaxSearchQueryID, MaxEntityID, MaxEntityChangeID, MaxChangeID, MaxEntityTypeID, MaxValueID,
  MaxMediaID, MaxBatchID, MaxLpsID, MaxUserID) VALUES (1, 2, 1, 1, 0, 0, 1, 1, 0, 3, 0, 0, 1, 0, 0, 0, 0, 0);

INSERT INTO SLSTANDARDSLOOKUP (StandardID, StandardName, Standard_Type, Standards_Order, ParentStandardID, IsMappingStandard,
  IsTemplate, CreatedTimestamp) VALUES (1, 'Objects', 1, 1, 1, 0, 1, '2024-01-01 00:00:00');
INSERT INTO SLSTANDARDSSTARTUP (StandardID, CreateThumbCache) VALUES (1, 0);
INSERT INTO SLSTANDARDFIELDS (StandardID, StandardName, StandardFieldID, StandardFieldName, StandardFieldDisplayName,
  StandardFieldDisplayOrder, StandardFieldType) VALUES (1, 'Objects', 1, 'Title', 'Title', 1, 1), (1, 'Objects', 2, 'Creator', 'Creator', 2, 1);

INSERT INTO IRCOLLECTIONCONFIGURATIONINFO (UniqueCollectionID, InstitutionID, CollectionID, VCID, CollectionName, UserCollection,
  NativeStandardID, InitialGroupOpen, CreatedTimestamp) VALUES (1, 'TEST', '1', 'NA', 'Sample', 1, 1, 'All Images', '2024-01-01 00:00:00');
INSERT INTO IRGROUPS (GroupID, Name, GroupType, VCID, UniqueCollectionID, CreatedTimestamp, LastModifiedTimestamp)
  VALUES (1, 'All Images', 1, 'NA', 1, '2024-01-01 00:00:00', '2024-01-01 00:00:00');

INSERT INTO ISTABLES (TableID, TableName, UniqueCollectionID, IsPrimaryObjectTable, PrimaryObjectKey) VALUES (1, 'OBJECTS', 1, 1, 'ObjectID');
CREATE TABLE OBJECTS (ObjectID BIGINT NOT NULL PRIMARY KEY, Title VARCHAR(255), Creator VARCHAR(255));
INSERT INTO OBJECTS (ObjectID, Title, Creator) VALUES (1, 'Harbour at Dawn', 'A. Painter'), (2, 'Market Day', 'B. Drawer'),
  (3, 'Night Bridge', 'A. Painter');

INSERT INTO ISENTITYTYPES (EntityTypeID, EntityTypeName, EntityTypeDisplayName, EntityTypeDisplayOrder, EntityTableID,
  EntityIDColumnName, RestrictionLevel, IsVocabulary, IsDependent, IsDupeCheckEnabled, IsRefCheckEnabled, IsPreferredEntity)
  VALUES (1, 'Object', 'Object', 1, 1, 'ObjectID', 0, 0, 0, 0, 0, 1);
INSERT INTO ISTEMPLATEENTITYTYPEMAP (TemplateID, EntityTypeID) VALUES (1, 1);
INSERT INTO IRFIELDGROUPS (FieldGroupID, DisplayName, DisplayOrder, FieldGroupType) VALUES (1, 'Object', 1, 0);
INSERT INTO IRFIELDS (FieldID, FieldName, DisplayName, DisplayOrder, FieldType, FieldGroupID, TableID, JoinPath, KeywordSearchable,
  DataFieldSearchable, DisplayedInData, SearchPick, LongString, IsDate, DelimiterType, SelectListBehavior, HierarchyID, HierarchyMode)
  VALUES (1, 'Title', 'Title', 1, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0),
         (2, 'Creator', 'Creator', 2, 1, 1, 1, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0);
INSERT INTO ISENTITYFIELDS (EntityTypeID, FieldID, FieldTableID, FieldValueColumnName, JoinID, IsRequired)
  VALUES (1, 1, 1, 'Title', 0, 1), (1, 2, 1, 'Creator', 0, 0);
