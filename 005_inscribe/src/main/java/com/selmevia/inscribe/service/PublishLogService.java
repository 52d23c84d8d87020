/*
 * Wraps LibraryPublisherLoggerDao calls for publish log entries. Each method that reaches the DAO
 * gets its own connection, makes one or two DAO calls on it, and closes it in finally, whether or
 * not the calls succeed. Failures never reach the caller: boolean methods return false, the count
 * returns 0, the list queries return null, and the delete only logs. main loads a Spring XML
 * context named by its first argument, then runs the timestamp step.
 */
package com.selmevia.inscribe.service;

import com.selmevia.inscribe.dao.LibraryPublisherLoggerDao;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.PublishEntity;

import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PublishLogService {
    
    /**
     * Instance field holding the DAO singleton; every method here goes through it for connections
     * and queries.
     */
    private LibraryPublisherLoggerDao publishLoggerDao = LibraryPublisherLoggerDao.getInstance();
    private final static Logger logger = Logger.getLogger(PublishLogService.class);
    
    public  boolean addPublishLog(PublishEntity publishEntity) {
        Connection conn = null;
        try {
            conn = publishLoggerDao.getConnection();
            // Runs before create on the same connection, so if it throws, create is skipped and
            // the method returns false.
            publishLoggerDao.addTimeStamp(conn);
            return  publishLoggerDao.create(publishEntity, conn);
        } catch (Exception e) {
            // Unlike the query methods, this catch logs nothing, so the cause is not recorded.
            return false;
        } finally {
            publishLoggerDao.closeConnection(conn);
        }       
    }
    

    /**
     * Same timestamp step as addPublishLog but with no entity to create; it returns false only
     * when getting the connection or addTimeStamp throws.
     */
    public  boolean populateModfiedTimestamps() {
        Connection conn = null;
        try {
            conn = publishLoggerDao.getConnection();
            publishLoggerDao.addTimeStamp(conn);
        } catch (Exception e) {
            logger.error("Could not add to modifiedtimestamp",e);
            return false;
        } finally {
            publishLoggerDao.closeConnection(conn);
        }       
        return true;
    }

    public boolean updatePublishLog(PublishEntity publishEntity) {
        Connection conn = null;
        try {
            conn = publishLoggerDao.getConnection();
            return publishLoggerDao.update(publishEntity, conn);
        } catch (Exception e) {
            return false;
        } finally {
            publishLoggerDao.closeConnection(conn);
        }       
    }
    
 
    public int getPublishLogCount(List<String> cids, String status) {
        Connection conn = null;
        try {
            conn = publishLoggerDao.getConnection();
            // On failure this returns 0, so the caller cannot tell an error from a status with no
            // matching logs.
            return publishLoggerDao.getCountByStatus(cids, status, conn);
        } catch (Exception e) {
            logger.error(e);
            return 0;
        } finally {
            publishLoggerDao.closeConnection(conn);
        }       
    }
    
      
    public List<PublishEntity> getPublishLogs(List<String> cids, String status, int pageNo, int pageSize) {
        Connection conn = null;
        try {
            conn = publishLoggerDao.getConnection();
            return publishLoggerDao.getByStatus(cids, status, pageNo, pageSize, conn);
        } catch (Exception e) {
            logger.error(e);
            // Returns null rather than an empty list on failure, so callers must null-check.
            return null;
        } finally {
            publishLoggerDao.closeConnection(conn);
        }       
    }
    
    public List<PublishEntity> getPublishLogsBeforeLastId(List<String> cids, String status, int lastId, int pageSize) {
        Connection conn = null;
        try {
            conn = publishLoggerDao.getConnection();
            // The DAO takes pageSize before lastId, the reverse of this method's parameter order;
            // keep that order when editing.
            return publishLoggerDao.getByStatusBeforeLastId(cids, status, pageSize, lastId, conn);
        } catch (Exception e) {
            logger.error(e);
            return null;
        } finally {
            publishLoggerDao.closeConnection(conn);
        }       
    }
    
    public void deleteAllEntities(LunaCollectionId collId){
        deletePublishEntities(collId, true);
    }
    
    public void deletePublishEntities(LunaCollectionId collId) {
        deletePublishEntities(collId, false);
    }
    
    public void deletePublishEntities(LunaCollectionId collId, boolean isAll) {
        Connection conn = null;
        try {
            conn = publishLoggerDao.getConnection();
            // With isAll true the status passed is null; otherwise it is the PROCESSED status
            // text. deleteAllEntities passes true and the one-argument overload passes false.
            publishLoggerDao.deleteByStatus(collId, (isAll? null: PublishEntity.statusType.PROCESSED.toString()), conn);
        } catch (Exception e) {
            logger.error("Deleting publish Entities failed", e);
        } finally {
            publishLoggerDao.closeConnection(conn);
        }
    }
    
    
    /**
     * Loads the Spring context given as first argument and populates the
     * modified timestamps.
     * @param args
     */
    public static void main(String[] args) {
        
        // The context is kept only for the side effects of loading it. args[0] is read outside the
        // try, so an empty args throws ArrayIndexOutOfBoundsException uncaught.
        @SuppressWarnings("unused")
        ClassPathXmlApplicationContext appContext = new ClassPathXmlApplicationContext(args[0]);
    
        try {
            PublishLogService publishService = new PublishLogService();
            // The boolean result is ignored; failures are already logged inside
            // populateModfiedTimestamps.
            publishService.populateModfiedTimestamps();
        } catch (Exception e) {
            logger.error("Encountered error in main()", e);
        }
    }  

}
