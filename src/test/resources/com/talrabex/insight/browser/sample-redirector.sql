-- The redirector database for the tests (load after browser/sql/insight-redirector-mariadb.sql):
-- the start URL of collection 1.
INSERT INTO CollectionServers (CollectionUniqueID, StartupURL)
  VALUES (1, 'http://127.0.0.1:8080/browserinsight/browserinsight?cmd=start');
