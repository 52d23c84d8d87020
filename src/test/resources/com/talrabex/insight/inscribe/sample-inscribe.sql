-- Inscribe (cataloguing editor) data for the sample collection (unique collection ID 1), added to its
-- record type Work (the source table OBJECTS): the record type Person (PEOPLE), a Work to Person
-- relationship through WORKPEOPLE, the editing rights of the Public profile, a second cataloguer with
-- a change awaiting approval, and a medium no record shows yet.
-- Load after sample-collection.sql; EntityIndexer then fills the DT tables from the source tables.
INSERT INTO ISTABLES (TableID, TableName, UniqueCollectionID) VALUES (2, 'PEOPLE', 1), (3, 'WORKPEOPLE', 1);
CREATE TABLE PEOPLE (PersonID BIGINT NOT NULL PRIMARY KEY, PersonName VARCHAR(255), Nationality VARCHAR(255));
CREATE TABLE WORKPEOPLE (ObjectID BIGINT NOT NULL, PersonID BIGINT NOT NULL);
-- 203 is 201 entered twice
INSERT INTO PEOPLE VALUES (201, 'Mary Rowe', 'British'), (202, 'John Penn', 'American'), (203, 'Mary Rowe', 'English'),
  (204, 'Ann Lee', 'Danish'), (205, 'Tom Hart', 'Welsh');
INSERT INTO WORKPEOPLE VALUES (1, 201), (2, 202), (3, 201);

INSERT INTO IRFIELDS (FieldID, FieldName, DisplayName, DisplayOrder, FieldType, FieldGroupID, TableID, KeywordSearchable, UniqueCollectionID) VALUES
  (5, 'PersonName', 'Name', 5, 1, 1, 2, 1, 1),
  (6, 'Nationality', 'Nationality', 6, 1, 1, 2, 1, 1);
UPDATE IRMAXIDS SET MaxFieldID = 6, MaxTableID = 3, MaxEntityID = 205, MaxEntityTypeID = 2;

-- joins: OBJECTS -> WORKPEOPLE -> PEOPLE
INSERT INTO ISJOINS (JoinID, UniqueCollectionID, StartTableID, StartFieldName, EndTableID, EndFieldName, NextJoin) VALUES
  (1, 1, 1, 'ObjectID', 3, 'ObjectID', 2),
  (2, 1, 3, 'PersonID', 2, 'PersonID', 0);

INSERT INTO ISENTITYTYPES (EntityTypeID, EntityTypeName, EntityTypeDisplayName, EntityTypeDisplayOrder, EntityTableID,
  EntityIDColumnName, IsPreferredEntity, IsDupeCheckEnabled) VALUES (2, 'Person', 'Person', 2, 2, 'PersonID', 0, 1);
INSERT INTO ISTEMPLATEENTITYTYPEMAP (TemplateID, EntityTypeID) VALUES (1, 2);
INSERT INTO ISENTITYFIELDS (EntityTypeID, FieldID, FieldTableID, FieldValueColumnName, JoinID, IsRequired) VALUES
  (2, 5, 2, 'PersonName', 0, 1),
  (2, 6, 2, 'Nationality', 0, 0);
INSERT INTO ISENTITYRELATIONSHIPS (EntityTypeID, RelEntityTypeID, JoinID, SourceMapTableID, PublishRelatedMedia) VALUES (1, 2, 1, 3, 1);

-- the Public profile may do everything in Inscribe and commits its own changes
UPDATE IRPROFILE SET MedePermissions = 511, ApprovalLevel = 1 WHERE ProfileID = 1;
INSERT INTO IRAPPROVALLEVELS (UniqueCollectionID, ApprovalLevel, CommitToSourceData, CommitToInvertedData) VALUES (1, 1, 1, 1);

-- a second cataloguer of the collection; her change of Tom Hart's nationality awaits approval
INSERT INTO IRUSERS (UserID, LoginName, FirstName, LastName, ServerPrivileges) VALUES (2, 'asmith', 'Ann', 'Smith', 0);
INSERT INTO IRENTITYCHANGES (ChangeID, UniqueCollectionID, EntityTypeID, EntityID, FieldID, ChangeType, ChangeCategory,
  ChangeStatus, ApprovalLevel, ValueChange, UserID, LastEditorUserID, ChangeTimeStamp) VALUES
  (9001, 1, 2, 205, 6, 2, 1, 1, 0, 'Welsh', 2, 2, '2024-02-01 10:00:00'),
  (9002, 1, 2, 205, 6, 1, 1, 1, 0, 'Irish', 2, 2, '2024-02-01 10:00:00');

-- a medium of the collection that no record shows yet
INSERT INTO IRIMAGEFILES (ImageID, ResolutionSize, Format, MediaType, FileName, Width, Height, LPSid) VALUES
  (104, 0, 'JPEG', 1, 'boats.jpg', 96, 64, 1), (104, 1, 'JPEG', 1, 'boats.jpg', 192, 128, 1);
INSERT INTO IRCOLLECTIONMEDIAMAP (UniqueCollectionID, MediaID) VALUES (1, 104);
