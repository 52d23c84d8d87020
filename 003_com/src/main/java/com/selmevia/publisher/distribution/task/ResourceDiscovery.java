/*
 * Runs one resource-discovery step in a chain of tasks. The task's collection, institution and
 * type are passed to a JDBC DAO, which fetches external public content for the task's single URI
 * and supplies progress logs. The work runs while holding the shared Luna API lock. A following
 * task starts only after that lock is released, and only if no exception escaped.
 */
package com.selmevia.publisher.distribution.task;

import com.selmevia.insight.core.dao.jdbc.JdbcResourceDiscoveryDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResourceDiscovery extends AbstractIiifTask {

    private static final long serialVersionUID = 7537274737841571690L;
    public static final String taskType = "resource-discovery";
    protected final Log         logger                         = LogFactory.getLog(getClass());

    protected String uri = null;
    protected String collectionName = null;
    protected String institutionName = null;
    protected String collectionType = null;

    /**
     * Looked up by bean name when the instance is built, so the application context must already
     * be available at construction.
     */
    protected JdbcResourceDiscoveryDao resourceDiscoveryDao = (JdbcResourceDiscoveryDao) applicationContext.getBean("resourceDiscoveryDao");

    @Override
    public void execute() {
        logger.debug("ResourceDiscovery task execute(): ");

        synchronized (getLunaApiLock()) {
            try {
                // actual task only fetches external references for public collection
                List<String> uriList = new ArrayList<>();
                // With no URI nothing is fetched and taskLogs keep their earlier value, yet the
                // next task still runs.
                if (this.uri != null) {
                        uriList.add(this.uri);

                        this.resourceDiscoveryDao.setCollectionName(this.collectionName);
                        this.resourceDiscoveryDao.setInstitutionName(this.institutionName);
                        this.resourceDiscoveryDao.setCollectionType(this.collectionType);
                        this.resourceDiscoveryDao.fetchExternalPublicContent(uriList);

                        // Replaces, rather than appends to, the task logs with the DAO's progress
                        // logs.
                        taskLogs = this.resourceDiscoveryDao.getProgressLogs();
                 }

            } catch(Exception e) {
                this.logger.error("Trouble running task: "+this.uri, e);
                // Rethrowing stops the chain, so the next task is skipped.
                throw e;
            }
        }
        // The chained task runs outside the synchronized block, so the lock is not held across the
        // whole chain.
        if(this.nextTask != null) {
            this.nextTask.execute();
        }
    }

    @Override
    public String toString(){
        return taskType;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public void setCollectionName(String name) {
        this.collectionName = name;
    }

    @Override
    public String getInstitutionName() {
        return institutionName;
    }

    @Override
    public void setInstitutionName(String name) {
        this.institutionName = name;
    }

    @Override
    public String getCollectionType() {
        return collectionType;
    }

    @Override
    public void setCollectionType(String collectionType) {
        this.collectionType = collectionType;
    }
}
