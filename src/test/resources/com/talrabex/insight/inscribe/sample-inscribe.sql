-- Inscribe (cataloguing editor) data for the sample collection (unique collection ID 1): two entity
-- types of its native template, Work (the source table OBJECTS) and Person (PEOPLE), a Work to
-- Person relationship through WORKPEOPLE, and the editing rights of the Public profile.
-- Load after sample-collection.sql; EntityIndexer then fills the DT tables from the source tables.
INSERT INTO ISTABLES (TableID, TableName, UniqueCollectionID) VALUES (2, 'PEOPLE', 1), (3, 'WORKPEOPLE', 1);
CREATE TABLE PEOPLE (PersonID BIGINT NOT NULL PRIMARY KEY, PersonName VARCHAR(255), Nationality VARCHAR(255));
CREATE TABLE WORKPEOPLE (ObjectID BIGINT NOT NULL, PersonID BIGINT NOT NULL);
INSERT INTO PEOPLE VALUES (201, 'Mary Rowe', 'British'), (202, 'John Penn', 'American');
INSERT INTO WORKPEOPLE VALUES (1, 201), (2, 202), (3, 201);

INSERT INTO IRFIELDS (FieldID, FieldName, DisplayName, DisplayOrder, FieldType, FieldGroupID, TableID, KeywordSearchable, UniqueCollectionID) VALUES
  (5, 'PersonName', 'Name', 5, 1, 1, 2, 1, 1),
  (6, 'Nationality', 'Nationality', 6, 1, 1, 2, 1, 1);
UPDATE IRMAXIDS SET MaxFieldID = 6, MaxTableID = 3, MaxEntityID = 202;

-- joins: OBJECTS -> WORKPEOPLE -> PEOPLE
INSERT INTO ISJOINS (JoinID, UniqueCollectionID, StartTableID, StartFieldName, EndTableID, EndFieldName, NextJoin) VALUES
  (1, 1, 1, 'ObjectID', 3, 'ObjectID', 2),
  (2, 1, 3, 'PersonID', 2, 'PersonID', 0);

INSERT INTO ISENTITYTYPES (EntityTypeID, EntityTypeName, EntityTypeDisplayName, EntityTypeDisplayOrder, EntityTableID,
  EntityIDColumnName, IsPreferredEntity, IsDupeCheckEnabled) VALUES
  (1, 'Work', 'Work', 1, 1, 'ObjectID', 1, 1),
  (2, 'Person', 'Person', 2, 2, 'PersonID', 0, 1);
INSERT INTO ISTEMPLATEENTITYTYPEMAP (TemplateID, EntityTypeID) VALUES (1, 1), (1, 2);
INSERT INTO ISENTITYFIELDS (EntityTypeID, FieldID, FieldTableID, FieldValueColumnName, JoinID, IsRequired) VALUES
  (1, 1, 1, 'Title', 0, 1),
  (1, 2, 1, 'Creator', 0, 0),
  (1, 3, 1, 'WorkYear', 0, 0),
  (1, 4, 1, 'Description', 0, 0),
  (2, 5, 2, 'PersonName', 0, 1),
  (2, 6, 2, 'Nationality', 0, 0);
INSERT INTO ISENTITYRELATIONSHIPS (EntityTypeID, RelEntityTypeID, JoinID, SourceMapTableID) VALUES (1, 2, 1, 3);

-- the Public profile may do everything in Inscribe and commits its own changes
UPDATE IRPROFILE SET MedePermissions = 511, ApprovalLevel = 1 WHERE ProfileID = 1;
INSERT INTO IRAPPROVALLEVELS (UniqueCollectionID, ApprovalLevel, CommitToSourceData, CommitToInvertedData) VALUES (1, 1, 1, 1);
