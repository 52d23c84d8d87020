-- The redirector database of BrowserInsight (MariaDB): the start URL of the browser of each
-- collection, by its unique collection ID (read by cmd=redirector).
CREATE TABLE CollectionServers (
  CollectionUniqueID INT NOT NULL PRIMARY KEY,
  StartupURL VARCHAR(255)
);
