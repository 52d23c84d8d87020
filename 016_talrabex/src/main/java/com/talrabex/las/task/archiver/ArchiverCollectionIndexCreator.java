package com.talrabex.las.task.archiver;

import com.talrabex.las.LASException;
import com.talrabex.las.task.Task;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the task engine for archiver, which triggers the index-creator.
 * It is used to archive collections in a local native XML format
 * and then invokes the next task.
 *
 */
public class ArchiverCollectionIndexCreator
    extends Archiver
{

	/**
	 * Serial version UID of this class.
	 * Increment the least significant number when you make serialization-compatible changes.  
	 * Increment the most significant number when you make serialization-incompatible changes.
	 */
	public static final long serialVersionUID = 293;

    /**
     * The type of this implementation.
     */
    public static final String taskType = "archiver-collection-index-creator";

    
    /**
     * This logger hides the one in Archiver, so the inherited methods still log through the
     * parent's own field.
     */
    protected final Log logger = LogFactory.getLog(getClass());

    
    /**
     *  Archives the data from the selected collection and then invokes the Index Creator
     *  by calling the <code>execute</code> method of the next task.
     *
     * @throws LASException Thrown by nested calls.
     */
    public void execute() 
        throws LASException {

    	// The next task only runs if archiving returns normally; when super.execute throws, it is
    	// skipped.
    	super.execute();
        
        Task nextTask = getNextTask();
        // getNextTask must not return null, or this line fails with a NullPointerException after
        // the archive has already been written.
        nextTask.execute();
        
    } //end execute
    
  
    /**
     *  Gets the type attribute of the Archiver object
     *
     * @return    The type.
     */
    public String toString() 
    {
        return taskType;
    } //end toString

   
} //end ArchiverCollectionIndexCreator
