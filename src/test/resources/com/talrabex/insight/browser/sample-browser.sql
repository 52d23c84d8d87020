-- The browser settings of the sample collection (load after the server's sample-collection.sql):
-- the group workspace backgrounds BrowserInsight requires of a collection, its copyright line, and
-- BrowserSecurity 1 (thumbnails are fetched through the image-retrieve command).
UPDATE IRCOLLECTIONCONFIGURATIONINFO SET BrowserBGGroupLeft = 'images/gwleft.gif', BrowserBGGroupRight = 'images/gwright.gif',
  BrowserBGGWTop = 'images/gwtop.gif', BrowserBGGWBottom = 'images/gwbottom.gif', CopyrightStatement = 'Sample Museum', BrowserSecurity = 1
  WHERE UniqueCollectionID = 1;
