-- Insight collection database (Trinity layout, version 3) for MariaDB / MySQL.
-- The tables the collection server (InsightSmartServer, TrinityConnector, InsightBackendConnector),
-- the indexer (TrinityIndexer, EntityIndexer) and the cataloguing editor (MedeConnector, MedePublisher)
-- read and write.  Table names are written as the programs write them (case matters in MariaDB).
-- Load into an empty database:  mysql -h127.0.0.1 -uinsight -pinsight insight_collection < insight-collection-mariadb.sql

-- ---------------------------------------------------------------------------------------------------
-- Required tables (IR)
-- ---------------------------------------------------------------------------------------------------
CREATE TABLE IRVERSION (
  Version VARCHAR(32) NOT NULL,
  IsPersonalCollectionServer INT DEFAULT 0,
  IsInscribeCompliant INT DEFAULT 0
);

CREATE TABLE IRCOLLECTIONCONFIGURATIONINFO (
  UniqueCollectionID INT NOT NULL,
  InstitutionID VARCHAR(64) NOT NULL,
  CollectionID VARCHAR(64) NOT NULL,
  VCID VARCHAR(64) NOT NULL DEFAULT 'NA',
  CollectionName VARCHAR(255),
  UserCollection INT DEFAULT 1,
  NativeStandardID INT DEFAULT 0,
  InitialGroupOpen VARCHAR(255),
  InitialGroupROnly INT DEFAULT 1,
  InitialActivity INT DEFAULT 0,
  DefaultSortField1 INT DEFAULT 0, DefaultSortField2 INT DEFAULT 0, DefaultSortField3 INT DEFAULT 0, DefaultSortField4 INT DEFAULT 0,
  ThumbnailDataField1 INT DEFAULT 0, ThumbnailDataField2 INT DEFAULT 0, ThumbnailDataField3 INT DEFAULT 0, ThumbnailDataField4 INT DEFAULT 0,
  ThumbCacheProfileID INT DEFAULT 1,
  DefaultViewResolution INT DEFAULT 1,
  DisplayArtistStories INT DEFAULT 0,
  DragSpeedCoeffecient INT DEFAULT 1,
  FastScaling INT DEFAULT 1,
  ForceCollectionNameDisplay INT DEFAULT 0,
  GroupLeftInset INT DEFAULT 0, GroupTopInset INT DEFAULT 0, GroupSpacingH INT DEFAULT 0, GroupSpacingV INT DEFAULT 0,
  HorizontalBarY INT DEFAULT 0, VerticalBarX INT DEFAULT 0, MenuXPosition INT DEFAULT 0,
  InterWindowSpacing INT DEFAULT 0, LargeThumbnailThreshold INT DEFAULT 0, MacWidthAdjustment INT DEFAULT 0,
  MaximumWindows INT DEFAULT 20, MinImageWindowSizeHeight INT DEFAULT 0, MinImageWindowSizeWidth INT DEFAULT 0,
  SimultaneousGWLoads INT DEFAULT 4, SimultaneousIWLoads INT DEFAULT 4,
  BackgroundColorR INT DEFAULT 0, BackgroundColorG INT DEFAULT 0, BackgroundColorB INT DEFAULT 0,
  BGURL VARCHAR(255), HelpGroup VARCHAR(255), HelpImage VARCHAR(255),
  ShortDescription VARCHAR(1000), LongDescriptionURL VARCHAR(255), CopyrightStatement VARCHAR(1000),
  RemoteLaunchBaseURL VARCHAR(255), RemoteLaunchHyperlinkTemplate VARCHAR(1024),
  BrowserRTLURL VARCHAR(255), BrowserRTLImage VARCHAR(255), BrowserSecurity INT DEFAULT 0,
  BrowserBGLoading VARCHAR(255), BrowserBGMenu VARCHAR(255), BrowserBGProgressOn VARCHAR(255), BrowserBGProgressOff VARCHAR(255),
  BrowserBGGroupLeft VARCHAR(255), BrowserBGGroupLeftNS VARCHAR(255), BrowserBGGroupLeftHtml VARCHAR(255), BrowserBGGroupRight VARCHAR(255),
  BrowserBGGWBottom VARCHAR(255), BrowserBGGWTop VARCHAR(255),
  LanguageCode VARCHAR(8) DEFAULT 'en', CountryCode VARCHAR(8) DEFAULT 'US',
  ThemeURL VARCHAR(255),
  IsPersonalCollection INT DEFAULT 0, PcOwnerID INT DEFAULT -1, PcOwnerUserGroupID INT DEFAULT -1, PcUserGroupID INT DEFAULT -1,
  PcUserGroupMemberPrivs INT DEFAULT 0, PcNonUserGroupMemberPrivs INT DEFAULT 0,
  CreatedTimestamp VARCHAR(32),
  PRIMARY KEY (UniqueCollectionID, VCID)
);

CREATE TABLE IRTYPES (
  TypeID INT NOT NULL PRIMARY KEY,
  TypeCode VARCHAR(4) NOT NULL,
  TypeName VARCHAR(64)
);
INSERT INTO IRTYPES (TypeID, TypeCode, TypeName) VALUES (1, 'T', 'Text'), (2, 'N', 'Number'), (3, 'D', 'Date');

CREATE TABLE IRFIELDGROUPS (
  FieldGroupID INT NOT NULL PRIMARY KEY,
  DisplayName VARCHAR(255),
  DisplayOrder INT DEFAULT 0,
  FieldGroupType INT DEFAULT 0
);

CREATE TABLE IRFIELDS (
  FieldID INT NOT NULL PRIMARY KEY,
  FieldName VARCHAR(255),
  DisplayName VARCHAR(255),
  DisplayOrder INT DEFAULT 0,
  FieldType INT DEFAULT 1,
  FieldGroupID INT DEFAULT 0,
  TableID INT DEFAULT 0,
  JoinPath INT DEFAULT 0,
  KeywordSearchable INT DEFAULT 0,
  DataFieldSearchable INT DEFAULT 1,
  DisplayedInData INT DEFAULT 1,
  Sortable INT DEFAULT 1,
  SearchPick INT DEFAULT 0,
  VocabField INT DEFAULT 0,
  MultiValue INT DEFAULT 0,
  LongString INT DEFAULT 0,
  IsDate INT DEFAULT 0,
  DelimiterType INT DEFAULT 1,
  SelectListBehavior INT DEFAULT 0,
  HierarchyID INT DEFAULT 0,
  HierarchyMode INT DEFAULT 0,
  PreferredFieldName VARCHAR(255),
  GroupingFieldName VARCHAR(255),
  GroupingTableID INT DEFAULT 0,
  TableName VARCHAR(255),
  UniqueCollectionID INT
);

CREATE TABLE IRLINKFIELDS (
  FieldID INT NOT NULL
);

CREATE TABLE IRGROUPS (
  GroupID INT NOT NULL PRIMARY KEY,
  Name VARCHAR(255),
  GroupType INT DEFAULT 1,
  Base VARCHAR(64),
  VCID VARCHAR(64) DEFAULT 'NA',
  UniqueCollectionID INT,
  CreatedTimestamp VARCHAR(32),
  LastModifiedTimestamp VARCHAR(32)
);

CREATE TABLE IRGROUPIMAGEMAP (
  GroupID INT NOT NULL,
  ImageID BIGINT NOT NULL,
  ObjectID BIGINT DEFAULT 0,
  MviSeries INT DEFAULT 0,
  MpdSeries INT DEFAULT 0,
  AbsoluteOrder INT DEFAULT 0,
  KEY (GroupID), KEY (ImageID)
);

CREATE TABLE IROBJECTIMAGEMAP (
  ObjectID BIGINT NOT NULL,
  ImageID BIGINT NOT NULL,
  DisplayOrder INT DEFAULT 0,
  KEY (ObjectID), KEY (ImageID)
);

CREATE TABLE IRIMAGEFILES (
  ImageID BIGINT NOT NULL,
  ResolutionSize INT NOT NULL,
  Format VARCHAR(16) DEFAULT 'JPEG',
  MediaType INT DEFAULT 1,
  FileName VARCHAR(255),
  Width INT DEFAULT 0,
  Height INT DEFAULT 0,
  LPSid INT DEFAULT 0,
  KEY (ImageID)
);

CREATE TABLE IRLPS (
  LPSid INT NOT NULL PRIMARY KEY,
  LPS VARCHAR(255)
);

CREATE TABLE IRSPS (
  SPSNum INT NOT NULL,
  ResolutionSize INT DEFAULT 0,
  CollectionID INT DEFAULT 0,
  MediaType INT DEFAULT 1,
  Format VARCHAR(16) DEFAULT 'JPEG',
  URL VARCHAR(255)
);

CREATE TABLE IRPROFILE (
  ProfileID INT NOT NULL,
  CollectionID INT NOT NULL DEFAULT 1,
  SPSNum INT DEFAULT 1,
  ProfileName VARCHAR(255), DisplayName VARCHAR(255),
  MaxViewableSize INT DEFAULT 8,
  SaveGroups INT DEFAULT 1, DeleteGroups INT DEFAULT 1, EditPriv INT DEFAULT 0, EditVocabPriv INT DEFAULT 0,
  EditLinkPriv INT DEFAULT 0, EditMPDPriv INT DEFAULT 0, EditMVIPriv INT DEFAULT 0, EditPersonalCollections INT DEFAULT 0,
  ExportPriv INT DEFAULT 1, ExportPresentationPriv INT DEFAULT 1, HTMLExport INT DEFAULT 1, PrintPriv INT DEFAULT 1,
  MedePermissions INT DEFAULT 0, ApprovalLevel INT DEFAULT 0
);

CREATE TABLE IRMAXIDS (
  MaxGroupID INT DEFAULT 0, MaxFieldID INT DEFAULT 0, MaxStandardID INT DEFAULT 0, MaxTableID INT DEFAULT 0,
  MaxProfileID INT DEFAULT 0, MaxUserGroupID INT DEFAULT 0, MaxCollectionID INT DEFAULT 0, MaxUniqueCollectionID INT DEFAULT 0,
  MaxSearchQueryID INT DEFAULT 0, MaxEntityID BIGINT DEFAULT 0, MaxEntityChangeID BIGINT DEFAULT 0, MaxChangeID BIGINT DEFAULT 0,
  MaxEntityTypeID INT DEFAULT 0, MaxValueID BIGINT DEFAULT 0, MaxMediaID BIGINT DEFAULT 0, MaxBatchID INT DEFAULT 0,
  MaxLpsID INT DEFAULT 0, MaxUserID INT DEFAULT 0
);

CREATE TABLE IRCONNECTIONPOOLS (
  ConnectionPoolID INT NOT NULL PRIMARY KEY,
  PoolName VARCHAR(255),
  MaximumConnections INT DEFAULT 10
);

CREATE TABLE IRUSERGROUPS (
  GroupID INT NOT NULL PRIMARY KEY,
  UniqueCollectionID INT,
  GroupName VARCHAR(255),
  GroupCodeKey VARCHAR(255),
  ProfileID INT DEFAULT 1,
  ConnectionPoolID INT DEFAULT 1,
  ConnectionReserve INT DEFAULT 0,
  IPAddressRanges VARCHAR(1000) DEFAULT '0.0.0.0 - 255.255.255.255',
  BrowserIPAddressRanges VARCHAR(1000) DEFAULT '0.0.0.0 - 255.255.255.255',
  CanCreatePersonalCollections INT DEFAULT 0,
  CreatedTimestamp VARCHAR(32)
);

CREATE TABLE IRUSERS (
  UserID INT NOT NULL PRIMARY KEY,
  LoginName VARCHAR(255),
  FirstName VARCHAR(255), LastName VARCHAR(255), Organization VARCHAR(255), Email VARCHAR(255),
  Address VARCHAR(255), City VARCHAR(255), State VARCHAR(255), PostalCode VARCHAR(32), Country VARCHAR(255), Phone VARCHAR(64),
  ServerPrivileges INT DEFAULT 0,
  CreatedTimestamp VARCHAR(32)
);

CREATE TABLE IRINITIALSEARCHCRITERIA (
  InstitutionID VARCHAR(64), CollectionID VARCHAR(64), VCID VARCHAR(64),
  SearchType INT DEFAULT 1, CriteriaOrder INT DEFAULT 0, DisplayOrder INT DEFAULT 0,
  FieldID INT, BooleanOp INT DEFAULT 1, EquivalenceOp INT DEFAULT 1, Criterion VARCHAR(255)
);

CREATE TABLE IRIMAGESERIES (
  ImageSeriesID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SeriesName VARCHAR(255),
  GroupID INT
);

CREATE TABLE IRIMAGESERIESSLIDES (
  ImageSeriesID INT NOT NULL, SlideID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ObjectID BIGINT, ImageID BIGINT, DisplayOrder INT DEFAULT 0, Resolution INT DEFAULT 0,
  XPosition INT DEFAULT 0, YPosition INT DEFAULT 0, Width INT DEFAULT 0, Height INT DEFAULT 0,
  TotalWidth INT DEFAULT 0, TotalHeight INT DEFAULT 0, ViewLeft INT DEFAULT 0, ViewTop INT DEFAULT 0,
  Enabled INT DEFAULT 1, LinkCount INT DEFAULT 0, Maximized INT DEFAULT 0, Minimized INT DEFAULT 0
);

CREATE TABLE IRVOCABULARY (
  TableName VARCHAR(255), FieldName VARCHAR(255), VocabValue VARCHAR(1000), VocabularyID INT
);

CREATE TABLE IRVOCABULARIES (FieldID INT NOT NULL, VocabValueID INT NOT NULL, VocabValue VARCHAR(255));

CREATE TABLE IRRESERVEDMEDIAIDS (ReservedMediaID BIGINT NOT NULL);

CREATE TABLE IRLINKREPOSITORY (
  LinkCode VARCHAR(255), ImageID BIGINT, ObjectID BIGINT, LinkID BIGINT,
  RegionX INT DEFAULT 0, RegionY INT DEFAULT 0, RegionWidth INT DEFAULT 0, RegionHeight INT DEFAULT 0,
  LinkType INT DEFAULT 0, LinkText VARCHAR(2000), LinkURL VARCHAR(1000), Author VARCHAR(255), Created VARCHAR(32)
);

CREATE TABLE IROBJECTDIMENSION (
  UniqueCollectionID INT,
  WIDTHFIELDID INT, HEIGHTFIELDID INT, WIDTHMETRICFIELDID INT, HEIGHTMETRICFIELDID INT,
  WIDTHQUALIFIERFIELDID INT, HEIGHTQUALIFIERFIELDID INT, WIDTHQUALIFIERVALUE VARCHAR(255), HEIGHTQUALIFIERVALUE VARCHAR(255),
  METRIC VARCHAR(64), METRICNAMEMAP VARCHAR(1000)
);

CREATE TABLE IRMEDIAINFO (
  MediaID BIGINT, MediaType INT DEFAULT 1, InfoName VARCHAR(255), InfoValue VARCHAR(2000)
);

CREATE TABLE IRCOLLECTIONMEDIAMAP (
  UniqueCollectionID INT NOT NULL, MediaID BIGINT NOT NULL, InstitutionID VARCHAR(64), CollectionID VARCHAR(64)
);

CREATE TABLE IRENTITYMEDIAMAP (
  EntityTypeID INT, EntityID BIGINT, MediaID BIGINT, DisplayOrder INT DEFAULT 0
);

CREATE TABLE IRIMAGETODOCUMENTMAP (
  ImageID BIGINT, DocumentID INT
);

CREATE TABLE IRTHESAURUSRELATIONTYPES (
  RelationTypeID INT NOT NULL PRIMARY KEY, RelationTypeName VARCHAR(64), Abbreviation VARCHAR(16), Description VARCHAR(255)
);

CREATE TABLE IRAPPROVALLEVELS (
  UniqueCollectionID INT, ApprovalLevel INT, CommitToSourceData INT DEFAULT 0, CommitToInvertedData INT DEFAULT 0
);

CREATE TABLE IRENTITYCHANGES (
  ChangeID BIGINT, UniqueCollectionID INT, EntityTypeID INT, EntityID BIGINT, RelEntityTypeID INT, RelEntityID BIGINT,
  FieldID INT, MediaID BIGINT, ChangeType INT, ChangeCategory INT, ChangeStatus INT, ApprovalLevel INT,
  ValueChange VARCHAR(2000), MetaData VARCHAR(2000), UserID INT, LastEditorUserID INT, ChangeTimeStamp VARCHAR(32), LastEditorTimeStamp VARCHAR(32),
  CommittedToSourceData INT DEFAULT 0, CommittedToInvertedData INT DEFAULT 0
);

CREATE TABLE IRENTITYLOCKS (
  EntityTypeID INT, EntityID BIGINT, UserID INT, IsLocked INT DEFAULT 0, LockTimeStamp VARCHAR(32)
);

-- ---------------------------------------------------------------------------------------------------
-- Field standards (SL)
-- ---------------------------------------------------------------------------------------------------
CREATE TABLE SLSTANDARDSLOOKUP (
  StandardID INT NOT NULL PRIMARY KEY,
  StandardName VARCHAR(255),
  Standard_Type INT DEFAULT 0,
  Standards_Order INT DEFAULT 0,
  ParentStandardID INT DEFAULT 0,
  Version VARCHAR(64), Version_Info VARCHAR(255),
  StandardDescriptionURL VARCHAR(255),
  IsMappingStandard INT DEFAULT 0,
  IsTemplate INT DEFAULT 0, IsPCTemplate INT DEFAULT 0, IsPublishedTemplate INT DEFAULT 0,
  StandardCreatorID INT DEFAULT 0,
  CreatedTimestamp VARCHAR(32)
);

CREATE TABLE SLSTANDARDFIELDS (
  StandardID INT NOT NULL,
  StandardName VARCHAR(255),
  StandardFieldID INT NOT NULL,
  StandardFieldName VARCHAR(255),
  StandardFieldDisplayName VARCHAR(255),
  StandardFieldDisplayOrder INT DEFAULT 0,
  StandardFieldType INT DEFAULT 1,
  StandardPickedField INT DEFAULT 0,
  FieldDescriptionURL VARCHAR(255),
  LongString INT DEFAULT 0,
  IsDate INT DEFAULT 0,
  DataFieldSearchable INT DEFAULT 1,
  DisplayedInThumbnail INT DEFAULT 1,
  Sortable INT DEFAULT 1,
  SelectListBehavior INT DEFAULT 0
);

CREATE TABLE SLFIELDSTANDARDRELATION (
  StandardID INT, StandardName VARCHAR(255), StandardFieldID INT,
  MappingStandardName VARCHAR(255), MappingStandardFieldID INT
);

CREATE TABLE SLSTANDARDSSTARTUP (
  StandardID INT NOT NULL,
  CreateThumbCache INT DEFAULT 0,
  Thumbnail1FieldID INT DEFAULT 0, Thumbnail2FieldID INT DEFAULT 0, Thumbnail3FieldID INT DEFAULT 0, Thumbnail4FieldID INT DEFAULT 0,
  Sort1FieldID INT DEFAULT 0, Sort2FieldID INT DEFAULT 0, Sort3FieldID INT DEFAULT 0, Sort4FieldID INT DEFAULT 0
);

CREATE TABLE SLCOLLECTIONSTANDARDMAP (
  UniqueCollectionID INT, StandardID INT, Standards_Order INT DEFAULT 0
);

-- ---------------------------------------------------------------------------------------------------
-- Source description (IS): the tables the indexer reads, and catalogue entities
-- ---------------------------------------------------------------------------------------------------
CREATE TABLE ISTABLES (
  TableID INT NOT NULL PRIMARY KEY,
  TableName VARCHAR(255),
  UniqueCollectionID INT,
  IsPrimaryObjectTable INT DEFAULT 0,
  PrimaryObjectKey VARCHAR(255),
  Hierarchy INT DEFAULT 0,
  ParentChild INT DEFAULT 0
);

CREATE TABLE ISJOINS (
  JoinID INT NOT NULL PRIMARY KEY,
  UniqueCollectionID INT,
  StartTableID INT, StartFieldName VARCHAR(255),
  EndTableID INT, EndFieldName VARCHAR(255),
  JoinType INT DEFAULT 0,
  NextJoin INT DEFAULT 0
);

CREATE TABLE ISHIERARCHIES (
  HierarchyID INT NOT NULL PRIMARY KEY,
  HierarchyName VARCHAR(255),
  TermsTableID INT, TermIDColumnName VARCHAR(255), TermColumnName VARCHAR(255),
  RelationshipsTableID INT, HierarchyIDColumnName VARCHAR(255), RelationshipTypeColumnName VARCHAR(255),
  IsANSICompliant INT DEFAULT 0,
  Generate INT DEFAULT 0
);

CREATE TABLE ISSTOPLIST (
  StopWordID INT NOT NULL PRIMARY KEY,
  Term VARCHAR(255)
);

CREATE TABLE ISCOLLECTIONS (
  UniqueCollectionID INT, CollectionName VARCHAR(255)
);

CREATE TABLE ISCOLLECTIONENTITYMAP (
  UniqueCollectionID INT, EntityTypeID INT, EntityID BIGINT
);

CREATE TABLE ISENTITYTYPES (
  EntityTypeID INT NOT NULL PRIMARY KEY,
  EntityTypeName VARCHAR(255), EntityTypeDisplayName VARCHAR(255), EntityTypeDisplayOrder INT DEFAULT 0,
  EntityTableID INT, EntityIDColumnName VARCHAR(255),
  RestrictionLevel INT DEFAULT 0, IsVocabulary INT DEFAULT 0, IsDependent INT DEFAULT 0,
  IsDupeCheckEnabled INT DEFAULT 0, IsRefCheckEnabled INT DEFAULT 0, IsPreferredEntity INT DEFAULT 0
);

CREATE TABLE ISTEMPLATEENTITYTYPEMAP (
  TemplateID INT, EntityTypeID INT
);

CREATE TABLE ISENTITYFIELDS (
  EntityTypeID INT, FieldID INT, FieldTableID INT, FieldValueColumnName VARCHAR(255), PreferredValueColumnName VARCHAR(255), JoinID INT,
  HierarchyIDColumnName VARCHAR(255), HierarchyNodeIDColumnName VARCHAR(255), IntegerRange VARCHAR(64),
  IsRequired INT DEFAULT 0, IsValueListAllowed INT DEFAULT 0, AlwaysValidateNewValues INT DEFAULT 0,
  DisplayInRelatedEntities INT DEFAULT 0, MinApprovalToAddNewValue INT DEFAULT 0, RepeatValuesAllowed INT DEFAULT 1,
  RestrictionLevel INT DEFAULT 0
);

CREATE TABLE ISENTITYRELATIONSHIPS (
  EntityTypeID INT, RelEntityTypeID INT, JoinID INT, SourceMapTableID INT,
  PublishRelatedMedia INT DEFAULT 0, RelatedEntitiesAllowed INT DEFAULT 1
);

CREATE TABLE ISDOCUMENTS (
  DocumentID INT NOT NULL PRIMARY KEY, DocumentName VARCHAR(255), ObjectID BIGINT, GenerateDocument INT DEFAULT 0,
  LinkVisibilityMode INT DEFAULT 0, LevelCount INT DEFAULT 0,
  TargetGroupID INT, IdentityFieldID INT, IdentityValue VARCHAR(255), MaxLevelCount INT DEFAULT 0,
  LevelName1 VARCHAR(255), LevelName2 VARCHAR(255), LevelName3 VARCHAR(255), LevelName4 VARCHAR(255), LevelName5 VARCHAR(255),
  LevelFieldID1 INT, LevelFieldID2 INT, LevelFieldID3 INT, LevelFieldID4 INT, LevelFieldID5 INT
);

CREATE TABLE ISDOCUMENTLEVELDESCRIPTIONS (
  DocumentID INT, Level INT, LevelName VARCHAR(255)
);

CREATE TABLE ISDOCUMENTPAGES (
  DocumentID INT, DisplayOrder INT, ObjectID BIGINT, ImageID BIGINT, LinkCount INT DEFAULT 0,
  Level1 INT, Level2 INT, Level3 INT, Level4 INT, Level5 INT
);

-- ---------------------------------------------------------------------------------------------------
-- Media creation (CC)
-- ---------------------------------------------------------------------------------------------------
CREATE TABLE CCMEDIABATCHES (
  BatchID INT NOT NULL PRIMARY KEY, UniqueCollectionID INT, BatchName VARCHAR(255), BatchStatus INT DEFAULT 0,
  ResolutionProfileID INT, DestDir VARCHAR(1000), LPSDir VARCHAR(1000), LPSid INT DEFAULT -1, LogFilepath VARCHAR(1000),
  MappingFilepath VARCHAR(1000), MappingFieldID INT DEFAULT 0, StartingMediaID BIGINT DEFAULT 0, BookBatch INT DEFAULT 0
);

CREATE TABLE CCMEDIABATCHELEMENTS (
  BatchElementID BIGINT, BatchID INT, ElementStatus INT DEFAULT 0, SrcFilepath VARCHAR(1000), SrcFilename VARCHAR(255),
  DestMediaID BIGINT DEFAULT -1, ObjectKeyFieldID INT DEFAULT -1, ObjectKey VARCHAR(255),
  ProcessedTimestamp VARCHAR(32), LastPublishedTimestamp VARCHAR(32)
);

-- ---------------------------------------------------------------------------------------------------
-- Inverted data: destination (DT), temporary (IT), differences (ID)
-- ---------------------------------------------------------------------------------------------------
CREATE TABLE DTVALUES (
  ValueID BIGINT NOT NULL PRIMARY KEY,
  UniqueCollectionID INT,
  FieldID INT,
  ValueText VARCHAR(2000),
  ValueNumber DOUBLE,
  ValueDate_Start BIGINT, ValueDate_End BIGINT,
  Enabled INT DEFAULT 1,
  KEY (FieldID), KEY (UniqueCollectionID)
);
CREATE TABLE ITVALUES LIKE DTVALUES;

CREATE TABLE DTVALUETOOBJECT (
  UniqueCollectionID INT,
  ValueID BIGINT,
  ObjectID BIGINT,
  DisplayOrder INT DEFAULT 0,
  Grouping INT DEFAULT 0,
  Preferred INT DEFAULT 1,
  KEY (ValueID), KEY (ObjectID)
);
CREATE TABLE ITVALUETOOBJECT LIKE DTVALUETOOBJECT;

CREATE TABLE DTTERMS (
  TermID BIGINT NOT NULL PRIMARY KEY,
  Keyword VARCHAR(255),
  KEY (Keyword)
);
CREATE TABLE ITTERMS LIKE DTTERMS;

CREATE TABLE DTTERMOBJECTMAP (
  UniqueCollectionID INT,
  TermID BIGINT,
  ObjectID BIGINT,
  FieldID INT,
  Grouping INT DEFAULT 0,
  KEY (TermID), KEY (ObjectID)
);
CREATE TABLE ITTERMOBJECTMAP LIKE DTTERMOBJECTMAP;

CREATE TABLE DTHIERARCHYNODES (
  HierarchyID INT, HierarchyIndex INT, ValueID BIGINT, ValueText VARCHAR(1000), Parent INT,
  StartOfChildren INT, EndOfChildren INT
);
CREATE TABLE ITHIERARCHYNODES LIKE DTHIERARCHYNODES;

CREATE TABLE DTHIERARCHYNODERELATIONS (
  HierarchyID INT, HierarchyIndex INT, RelHierarchyIndex INT, RelationTypeID INT
);
CREATE TABLE ITHIERARCHYNODERELATIONS LIKE DTHIERARCHYNODERELATIONS;

CREATE TABLE DTHIERARCHYTOOBJECT (
  ObjectID BIGINT, HierarchyID INT, HierarchyIndex INT
);
CREATE TABLE ITHIERARCHYTOOBJECT LIKE DTHIERARCHYTOOBJECT;

CREATE TABLE DTVALUETOENTITYMAP (
  UniqueCollectionID INT, ValueID BIGINT, EntityTypeID INT, EntityID BIGINT, RelEntityTypeID INT, RelEntityID BIGINT,
  ParentEntityTypeID INT, ParentEntityID BIGINT, DisplayOrder INT DEFAULT 0, Grouping INT DEFAULT 0, Preferred INT DEFAULT 1
);
CREATE TABLE ITVALUETOENTITYMAP LIKE DTVALUETOENTITYMAP;

CREATE TABLE DTTERMTOENTITYMAP (
  UniqueCollectionID INT, TermID BIGINT, EntityTypeID INT, EntityID BIGINT, FieldID INT, Grouping INT DEFAULT 0
);
CREATE TABLE ITTERMTOENTITYMAP LIKE DTTERMTOENTITYMAP;

CREATE TABLE DTENTITYTOENTITYMAP (
  UniqueCollectionID INT, EntityTypeID INT, EntityID BIGINT, RelEntityTypeID INT, RelEntityID BIGINT
);
CREATE TABLE ITENTITYTOENTITYMAP LIKE DTENTITYTOENTITYMAP;

CREATE TABLE DTFLATOBJECTDATA (
  UniqueCollectionID INT, ObjectID BIGINT,
  ThumbData1 VARCHAR(255), ThumbData2 VARCHAR(255), ThumbData3 VARCHAR(255), ThumbData4 VARCHAR(255),
  SortData1 VARCHAR(255), SortData2 VARCHAR(255), SortData3 VARCHAR(255), SortData4 VARCHAR(255),
  SortDataVal VARCHAR(2000)
);

CREATE TABLE ITSEARCHRESULTS (
  SearchQueryID INT, CriteriaID INT, EntityTypeID INT, EntityID BIGINT
);

CREATE TABLE IDTEMPOLD (
  ObjectID BIGINT, ValueText VARCHAR(2000), ValueDate VARCHAR(64), Grouping INT DEFAULT 0, Preferred INT DEFAULT 1
);
CREATE TABLE IDTEMPNEW LIKE IDTEMPOLD;

-- ---------------------------------------------------------------------------------------------------
-- Administration (InsightAdministrator): accounts, media batch profiles, image creation, tasks
-- ---------------------------------------------------------------------------------------------------
CREATE TABLE IAADMINISTRATIONACCOUNTS (AdminID INT NOT NULL PRIMARY KEY, Username VARCHAR(255) COLLATE utf8mb4_bin NOT NULL,
  Password VARCHAR(255) COLLATE utf8mb4_bin, ServerAdminPermissions INT DEFAULT 0, AccountAdminPermissions INT DEFAULT 0,
  CreatedTimestamp VARCHAR(32));

CREATE TABLE CCMEDIABATCHPROFILES (ProfileID INT NOT NULL PRIMARY KEY, ProfileName VARCHAR(255), URLPrefix VARCHAR(255),
  SidUrlPrefix VARCHAR(255), PreserveFilenames INT DEFAULT 0, PreserveDirStructure INT DEFAULT 0);

CREATE TABLE CCIMAGECREATIONRESOLUTIONS (ResolutionSetID INT NOT NULL, ResolutionSize INT NOT NULL, MediaType INT,
  ResolutionPixelsIndex INT, DirectoryName VARCHAR(255), JpegCompression INT, JpegBrightnessEnabled INT, JpegEdgeTrimEnabled INT,
  JpegForceUpsize INT, JpegBrightness INT, JpegEdgeTrim INT, SidCompressionEnabled INT, SidCompression INT,
  SidZoomLevelsEnabled INT, SidZoomLevels INT, SidGammaEnabled INT, SidGamma INT, SidWeightEnabled INT, SidWeight INT);

CREATE TABLE CCTASKS (TaskID INT NOT NULL PRIMARY KEY, TaskName VARCHAR(255), Description VARCHAR(1024), StartTime BIGINT,
  EndTime BIGINT, LockOwnerAccountID INT DEFAULT -1);

CREATE TABLE CCTASKACCOUNTMAP (TaskID INT NOT NULL, AccountID INT NOT NULL);

CREATE TABLE CCTASKITEMS (TaskItemID INT NOT NULL PRIMARY KEY, ItemName VARCHAR(255), ItemType INT, StartTime BIGINT,
  EndTime BIGINT, CompletedByAccountID INT DEFAULT -1);

CREATE TABLE CCTASKITEMMAP (TaskID INT NOT NULL, TaskItemID INT NOT NULL);
