package com.talrabex.las.task;

import com.talrabex.las.LASException;
import com.talrabex.las.security.LASLogin;
import com.talrabex.las.task.archiver.Archiver;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.io.InsightReader;
import com.talrabex.las.util.io.InsightWriter;
import com.talrabex.las.util.net.LASClientCommunication;
import com.selmevia.insight.core.domain.ActionResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This task merges the index directories found in the given directory and
 * uploads the resulting index data to a target LAS Repository application.
 * <p>
 * The merge is requested through the exporter for every collection directory
 * in the given file system directory. The upload then logs in to the target
 * application and runs while holding the
 * {@link com.talrabex.las.task.archiver.Archiver Archiver} lock for this task.
 *
 */
public class Loader extends AbstractTask {

    public static final long serialVersionUID = 549L;

    public static final String taskType = "loader";

    protected final Log logger = LogFactory.getLog(getClass());

    protected InsightReader insightReader = null;

    /**
     * The reader sends its data to the upload writer, so read() in executeIndexTransfer performs
     * the upload.
     */
    public Loader() {
        insightReader = (InsightReader)applicationContext.getBean("uploadClientReader");
        insightWriter = (InsightWriter)applicationContext.getBean("fileUploadClientWriter");
        insightReader.setInsightWriter(insightWriter);
    }

    public void execute() throws LASException {
        logger.debug("execute(): ");

        List<String> indexDirList = listIndexDirs(directoryPath);

        // The merge and the upload both run under the shared Luna API lock. The upload also takes
        // this task's archive lock, so archiving and uploading this task never overlap.
        synchronized(getLunaApiLock()) {

            // first perform the index merge
            executeMerge(indexDirList);

            synchronized(Archiver.getArchiveLock(this)) {

                // now transfer the resulting index data
                executeIndexTransfer();
            }
        }
    }

    public String toString() {
        return taskType;
    }

    /**
     * Returns the names (not paths) of the immediate subdirectories. A missing or unreadable
     * directory, or a path that is not a directory, gives an empty list.
     */
    public static List<String> listIndexDirs(String directory) {
        List<String> indexDirList = new ArrayList<String>();
        File dir = new File(directory);

        File[] files = dir.listFiles();
        if(files != null) {
            for(int i=0; i < files.length; i++) {
                File f = files[i];
                if(f.isDirectory()) {
                    indexDirList.add(f.getName());
                }
            }
        }
        return indexDirList;
    }

    /**
     * Every directory name is queued before a single merge request. A response that did not
     * succeed becomes an LASException with the index-merge key. A null response throws a
     * NullPointerException.
     */
    protected void executeMerge(List<String> indexDirList) throws LASException {
        // queue each index directory, then request the merge
        for(String d : indexDirList) {
            exporter.addCollectionToMerge(d);
        }

        ActionResponse response = null;
        response = exporter.merge();

        logger.debug("execute(): response = " + response);

        if(response.succeeded()) {
            logger.info("Loader: index merge succeeded.");
        } else {
            logger.info("Loader: index merge failed.");
            ExceptionUtil.throwLASException("error.index-merge");
        }
    }

    protected void executeIndexTransfer() throws LASException {

        try {
            String sessionId = loginLAS();

            logger.debug("executeIndexTransfer(): Index Merge directory path: " + directoryPath);
            logger.debug("executeIndexTransfer(): insightWriter: " + insightWriter);
            logger.debug("executeIndexTransfer(): getResource(): " + insightWriter.getResource());
            logger.debug("executeIndexTransfer(): sessionId: " + sessionId);

            // The session id from the login is added as a query parameter to the upload address.
            // Any "?sessionId=" part left from an earlier run is removed before the new one is added.
            String resource = insightWriter.getResource().toString();
            int sessionParam = resource.indexOf("?sessionId=");
            if(sessionParam >= 0) {
                resource = resource.substring(0, sessionParam);
            }
            insightWriter.setResource(resource + "?sessionId=" + sessionId.trim());

            insightReader.init();
            insightReader.read();

        } catch (LASException le) {
            throw le;
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionUtil.throwLASException("error.file-upload-failed", e.getMessage());
        }
    }

    /**
     * Sends the task's credentials and collection identifiers to targetURL and returns the session
     * id the server answers with.
     */
    public String loginLAS() throws Exception {

        String sessionId = null;

        LASLogin lasLogin = new LASLogin();
        lasLogin.setUserName(userName);
        lasLogin.setPassword(password);
        lasLogin.setInstitutionId(institutionId);
        lasLogin.setCollectionId(collectionId);
        lasLogin.setVcId(vcId);
        lasLogin.setUserServerAddress(userServerAddress);

        LASClientCommunication lcc = new LASClientCommunication(targetURL);
        sessionId = lcc.sendRequest(lasLogin);

        return sessionId;
    }
}
