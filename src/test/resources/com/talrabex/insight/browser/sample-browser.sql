-- The browser settings of the sample collection (load after the server's sample-collection.sql):
-- the group workspace backgrounds BrowserInsight requires of a collection, its copyright line, and
-- BrowserSecurity 1 (thumbnails are fetched through the image-retrieve command).
UPDATE IRCOLLECTIONCONFIGURATIONINFO SET BrowserBGGroupLeft = 'images/gwleft.gif', BrowserBGGroupRight = 'images/gwright.gif',
  BrowserBGGWTop = 'images/gwtop.gif', BrowserBGGWBottom = 'images/gwbottom.gif', CopyrightStatement = 'Sample Museum', BrowserSecurity = 1
  WHERE UniqueCollectionID = 1;

-- Two records of the browser tests' own in the group "All Images" (indexed by BrowserTestSupport), their
-- images also at resolution 3, the size the image print page shows.
INSERT INTO OBJECTS VALUES (21, 'Windmill at Dusk', 'Ida Holm', 1901, 'A windmill on the dunes in the evening fog'),
  (22, 'Tidal Flats', 'Ida Holm', 1903, 'Mud flats at low tide, a windmill far off');
INSERT INTO IRSPS (SPSNum, ResolutionSize, CollectionID, MediaType, Format, URL) VALUES (1, 3, 1, 1, 'JPEG', 'http://127.0.0.1:8080/media/print');
INSERT INTO IRIMAGEFILES (ImageID, ResolutionSize, Format, MediaType, FileName, Width, Height, LPSid) VALUES
  (221, 0, 'JPEG', 1, 'windmill.jpg', 96, 64, 1), (221, 1, 'JPEG', 1, 'windmill.jpg', 192, 128, 1), (221, 3, 'JPEG', 1, 'windmill.jpg', 600, 400, 1),
  (222, 0, 'JPEG', 1, 'tidal.jpg', 96, 64, 1), (222, 1, 'JPEG', 1, 'tidal.jpg', 192, 128, 1), (222, 3, 'JPEG', 1, 'tidal.jpg', 600, 400, 1);
INSERT INTO IROBJECTIMAGEMAP (ObjectID, ImageID) VALUES (21, 221), (22, 222);
INSERT INTO IRCOLLECTIONMEDIAMAP (UniqueCollectionID, MediaID) VALUES (1, 221), (1, 222);
INSERT INTO IRGROUPIMAGEMAP (GroupID, ImageID, ObjectID) VALUES (1, 221, 21), (1, 222, 22);
