package com.talrabex.las.quartz;

import com.talrabex.las.LASException;
import com.talrabex.las.task.AbstractTask;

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
                // The first two tasks of the chain are skipped, and a chain shorter than three
                // tasks throws a NullPointerException.
                this.task.getNextTask().getNextTask().execute();
            } 
            finally
            {
                // The task lock is removed even when execution throws.
                AbstractTask.removeTaskLock(task);
            }
        }
    }
}
