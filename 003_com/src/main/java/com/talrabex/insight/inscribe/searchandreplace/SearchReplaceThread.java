package com.talrabex.insight.inscribe.searchandreplace;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityKey;

import java.util.List;
import java.util.Vector;

/**
 * Worker that runs a search and replace on one field across a list of entities, reporting progress
 * to an optional panel and stopping early when told it is no longer needed.
 */
public class SearchReplaceThread extends Thread
{
	protected EntityManager manager;
	protected List entityKeys;
    protected Field searchField;
    protected String searchText;
    protected String replaceText;
	protected SearchReplacePanel listener;
	/**
	 * Checked before each entity, before each value and again before each save, so clearing it
	 * stops work at the next of those points.
	 */
	protected boolean stillNeeded = true;


	/**
	 *	SearchReplaceThread constructor.
	 */
	public SearchReplaceThread(EntityManager manager, List entityKeys, Field field, String find, String replace, SearchReplacePanel listener)
	{
		this.manager		= manager;
		this.entityKeys 	= entityKeys;
		this.searchField	= field;
		this.searchText		= find;
		this.replaceText	= replace;
		this.listener 		= listener;
	}


	/**
	 *	Specify whether the thread is still needed.
	 *
	 *	@param	stillNeeded	Whether the thread is still needed.
	 */
	public void setStillNeeded(boolean stillNeeded)
	{
		// Only ever read by the worker loop, so clearing it takes effect at the next check rather
		// than interrupting a save already in progress.
		this.stillNeeded = stillNeeded;
	}


	/**
	 *	The method executed when the thread is started and runs until it is
	 *	finished or no longer needed.
	 */
	public void run()
	{

		//
		// scroll through the entity keys and do the search and replace on each entity.
		// make sure everything needed for the search and replace is present.
		//

		if(manager == null || entityKeys == null || entityKeys.size() <= 0 ||
					searchField == null || searchText == null || searchText.length() <= 0 ||
							replaceText == null || replaceText.length() <= 0) {
		    // Nothing is reported to the listener on this early return, so the panel never
		    // receives replaceComplete for empty input or empty search or replace text.
		    return;
		} //end if

		//
		// set the # entities in the results total
		//

		if(listener != null) {
			// The total is passed as both counts because every key is processed; progress is then
			// reported against this total.
			listener.setResultCounts(entityKeys.size(), entityKeys.size());
		} //end if

		int updateCount = 0;

		// The null check on entityKeys is repeated each pass, so clearing the list field ends the
		// loop instead of throwing.
		for(int i = 0; stillNeeded && entityKeys != null && i < entityKeys.size(); i++)
		{
			//
			// update the entity count in the results
			//
			EntityKey eKey = (EntityKey)entityKeys.get(i);

			if(listener != null) {
				// Progress is reported with the zero-based index before the entity is processed,
				// so for 3 keys the listener sees 0, 1, 2 and then 3 after the loop.
				listener.setResultProgress(i, true);
			} //end if

			//
			// do the search and replace on the entity's field with the fieldID
			//

            if(doSearchAndReplace(eKey, searchField.fieldID, searchText, replaceText))
            	updateCount++;
		} //next

		// A cancelled run skips the final progress and completion calls, so the listener only
		// hears replaceComplete for a run that finished.
		if(stillNeeded && listener != null) {
			listener.setResultProgress(entityKeys.size());
			listener.replaceComplete(updateCount);
		} //end if

	} //end run


	/**
	 *	Scroll through the field values on the entity and replace all the search criteria
	 *	occurrences with the replace.
	 *
	 */
	protected boolean doSearchAndReplace(EntityKey eKey, int fieldID, String search, String replace)
	{
		// Returns true if at least one value on the entity was saved; a true result leaves the
		// entity locked, and only false releases the lock.
		boolean success = false;
		boolean lockObtained = false;
        // Skipped entities are never locked, so there is nothing to release here.
        if(eKey == null || stillNeeded == false) return success;

        try {
	        //
    	    // lock and get the current value
        	//

			manager.lockEntity(eKey);
			// Set only after lockEntity returns, so a failure while locking does not trigger an
			// unlock of a lock never taken.
			lockObtained = true;

			Entity entity = manager.getEntity(eKey);
	        if(entity != null) {

				EntityFieldValue efv = entity.getFieldValue(fieldID, false);
		        if(efv != null) {

			        //
			        // scroll through the field value entries and process the search string
			        //

					List values = efv.getValues();
					List changes = null;

					for(int i = 0; stillNeeded && values != null && i < values.size(); i++)
					{
						//
						// make sure the replacement text does not violate any requirements on the entity/field
						//

						String valueBefore = (String)values.get(i);
		        		String valueAfter = InsightUtilities.replaceSubstringsIgnoreCase(valueBefore, new String[]{ search }, new String[]{ replace });

				    	// Unchanged values, values that would fail field validation and cancelled
				    	// runs all clear the listener's current-entity display and move to the
				    	// next value.
				    	if(stillNeeded == false || valueBefore.equals(valueAfter) != false ||
								!manager.isEntityFieldValueValid(entity.getEntityTypeID(), fieldID, valueAfter, false, null, true))
				    	{
				    		if(listener != null) listener.setCurrentEntity(entity, "", "");
				    		continue;
				    	} //end if

				    	if(listener != null) listener.setCurrentEntity(entity, valueBefore, valueAfter);

						// With no listener every valid change is applied without approval.
						if(listener != null && !listener.changeApproved(entity, valueBefore, valueAfter))
							continue;

						//
						// change is approved so far, lets do it
						//

						changes = new Vector(2);
						// The change list records the old value under type 2 before the new value
						// under type 1; the same order is kept for every saved value.
						changes.add(EntityManager.createNewFieldChange(2, entity, fieldID, valueBefore));
						changes.add(EntityManager.createNewFieldChange(1, entity, fieldID, valueAfter));
						if(stillNeeded && manager.saveEntityChanges(changes, true)) {
							//
							// modify the locally stored entity
							//
							efv.replaceValue(valueBefore, valueAfter);
							success = true;
						} //end if
					} //next
				} //end if
			} //end if
		} catch(Exception exc) {
			// Any exception ends processing of this entity; values already saved stay saved and
			// success keeps its value.
			if(listener != null) listener.setCurrentEntity(eKey, "", "");
        } //end try

        // The lock is kept when a change was saved and released otherwise, including after an
        // exception once locking had succeeded.
        if(!success && lockObtained) {
        	manager.unlockEntity(eKey);
        } //end if

        return success;
	} //end doSearchAndReplace


} //end SearchReplaceThread
