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
 * Merges the index directories found in the task's directory path and transfers the merged index to the Publisher.
 * The task first logs into the LAS with the user's login ID, password, institution ID, collection ID, VC ID and user
 * server's address, then uploads the files through the configured writer using the obtained session id.
 */
public class Loader extends AbstractTask
{

    public static final long serialVersionUID = 549L;

    public static final String taskType = "loader";
    // logger instance
    protected final Log logger = LogFactory.getLog(getClass());
    /**
     * Reader that feeds the files to the upload writer.
     */
    protected InsightReader insightReader = null;

    /**
     * Constructor.
     */
    public Loader()
    {
        // The reader and writer come from the shared application context, so this constructor only
        // works once applicationContext has been set up.
        insightReader = (InsightReader) applicationContext.getBean("uploadClientReader");
        insightWriter = (InsightWriter) applicationContext.getBean("fileUploadClientWriter");
        // The reader pushes everything it reads into this writer, so both must be wired together
        // before executeIndexTransfer calls read().
        insightReader.setInsightWriter(insightWriter);
    }

    /**
     * Merges the index directories, and sends the result to the Publisher.
     */
    public void execute() throws LASException
    {
        logger.debug("execute(): ");
        // List the index directories that are to be merged
        List<String> indexDirList = listIndexDirs(directoryPath);

        // The merge and the transfer share one Luna API lock, so no other task that takes this
        // lock can run between them; nextTask runs only after it is released.
        synchronized (getLunaApiLock()) // Just need to minimize the times
        // luna api is used
        {
            // first merge all the directories before proceeding to next task
            executeMerge(indexDirList);
            // last, transfer the index files
            synchronized (Archiver.getArchiveLock(this))
            {
                executeIndexTransfer();
            }
        }
        // The next task runs only if merging and transfer returned without an exception; any
        // LASException stops the chain here.
        if (nextTask != null)
        {
            nextTask.execute();
        }
    }

    /**
     * Returns the task type.
     */
    public String toString()
    {
        return taskType;
    }

    /**
     * Returns a list containing IDs of all the collections that are to be passed to the Luna API's merge method for
     * merging.
     */
    public static List<String> listIndexDirs(String directory)
    {
        // Only the names of subdirectories are collected, not their full paths; plain files are
        // ignored.
        List<String> indexDirList = new ArrayList<String>();
        File dir = new File(directory);
        File[] files = dir.listFiles();
        // listFiles() returns null when the path does not exist or is not a directory, so the
        // result is then an empty list rather than an exception.
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                File f = files[i];
                if (f.isDirectory())
                {
                    indexDirList.add(f.getName());
                }
            }
        }
        return indexDirList;
    }

    /**
     * Does the index mergeing.
     */
    protected void executeMerge(final List<String> indexDirList)
            throws LASException
    {
        for (String d : indexDirList)
        {
            // Each name is queued on the exporter before merge() runs; with an empty list, merge()
            // is still called with nothing queued.
            exporter.addCollectionToMerge(d);
        }

        ActionResponse response = null;
        response = exporter.merge();

        logger.debug("execute(): response = " + response);
        // A failed merge is turned into an LASException, so the transfer and nextTask are never
        // reached.
        if (response.succeeded())
        {
            logger.info("Loader: index merge succeeded.");
        }
        else
        {
            logger.info("Loader: index merge failed.");
            ExceptionUtil.throwLASException("error.index-merge");
        }
    }

    /**
     * Uses the Insight Upload Client to write files to a HTTP server.
     */
    protected void executeIndexTransfer()
            throws LASException
    {
        try
        {
            // login LAS
            String sessionId = loginLAS();

            logger.debug("executeIndexTransfer(): Index Merge directory path: " + directoryPath);
            logger.debug("executeIndexTransfer(): insightWriter: " + insightWriter);
            logger.debug("executeIndexTransfer(): getResource(): " + insightWriter.getResource());
            logger.debug("executeIndexTransfer(): sessionId: " + sessionId);
            // resource should be a valid servlet location; any "?sessionId=" part left from an
            // earlier run is removed before the new one is added.
            String resource = insightWriter.getResource().toString();
            int sessionParam = resource.indexOf("?sessionId=");
            if(sessionParam >= 0) {
                resource = resource.substring(0, sessionParam);
            }
            insightWriter.setResource(resource + "?sessionId=" + sessionId.trim());
            insightReader.init();
            insightReader.read();
        }
        catch (LASException le)
        {
            // An LASException is rethrown unchanged so its message key is kept; every other
            // exception is mapped to error.file-upload-failed.
            throw le;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ExceptionUtil.throwLASException("error.file-upload-failed", e.getMessage());
        }
    }

    /**
     * Logs into the LAS at the target URL and returns the session id.
     */
    public String loginLAS()
            throws Exception
    {
        String sessionId = null;
        LASLogin lasLogin = new LASLogin();
        lasLogin.setUserName(userName);
        lasLogin.setPassword(password);
        lasLogin.setInstitutionId(institutionId);
        lasLogin.setCollectionId(collectionId);
        lasLogin.setVcId(vcId);
        lasLogin.setUserServerAddress(userServerAddress);

        LASClientCommunication lcc = new LASClientCommunication(this.targetURL);
        // The session id is whatever string the LAS returns for the login request;
        // executeIndexTransfer trims it before use.
        sessionId = lcc.sendRequest(lasLogin);

        return sessionId;
    }
}
