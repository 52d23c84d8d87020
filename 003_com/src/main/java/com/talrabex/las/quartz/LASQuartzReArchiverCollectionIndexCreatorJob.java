package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.task.AbstractTask;
import com.talrabex.las.task.Task;

/**
 * Encapsulates the LAS ReArchiverCollectionIndexCreator Job in Quartz.
 */
public class LASQuartzReArchiverCollectionIndexCreatorJob extends LASQuartzArchiverCollectionIndexCreatorJob
{
    @Override
    public void execute() throws LASException
    {
        // First locks this ReArchiverCollectionIndexCreator
        synchronized(AbstractTask.getTaskLock(task))
        {
            // Runs the task two steps further down the task chain
            try
            {
                // A retry starts at the first ReArchiver, past the archive run and its index
                // creator; with no re-archive runs set (maxReArchive 0) there is none to run.
                Task reArchiver = this.task.getNextTask().getNextTask();
                if (reArchiver != null) {
                    reArchiver.execute();
                }
            } 
            finally
            {
                // The task lock is removed even when execution throws.
                AbstractTask.removeTaskLock(task);
            }
        }
    }
}
