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
 * Worker thread that runs a case-insensitive search and replace over one field of each listed
 * entity, reporting progress to the panel; clearing stillNeeded stops it between values or
 * entities.
 */
public class SearchReplaceThread extends Thread {

	protected EntityManager manager = null;
	protected List entityKeys = null;
	protected Field searchField = null;
	protected String searchText = null;
	protected String replaceText = null;
	protected SearchReplacePanel listener = null;
	/**
	 * Written by another thread through setStillNeeded and read in the loops without
	 * synchronization; it is checked before each entity, each value and each save.
	 */
	protected boolean stillNeeded = true;


	public SearchReplaceThread(EntityManager manager, List entityKeys, Field searchField, String searchText,
							   String replaceText, SearchReplacePanel listener) {
		this.manager = manager;
		this.entityKeys = entityKeys;
		this.searchField = searchField;
		this.searchText = searchText;
		this.replaceText = replaceText;
		this.listener = listener;
	}


	public void setStillNeeded(boolean needed) {
		stillNeeded = needed;
	}


	/**
	 * Exits quietly when any input is missing or empty, including an empty replaceText, so text
	 * can never be replaced by nothing.
	 */
	public void run() {
		if ((manager == null) || (entityKeys == null) || (entityKeys.size() <= 0) || (searchField == null) ||
			  (searchText == null) || (searchText.length() <= 0) || (replaceText == null) ||
			  (replaceText.length() <= 0)) {

			// No point in continuing the thread.
			return;
		}

		// Let the listener know the number of results so that the listener can show the percentage complete.
		if (listener != null)
			listener.setResultCounts(entityKeys.size(), entityKeys.size());

		// Do the search and replace on each entity.
		EntityKey curEntityKey = null;
		int numReplaced = 0;
		// A cancelled run leaves the remaining entities untouched and skips the completion calls
		// below.
		for (int i = 0; (stillNeeded) && (entityKeys != null) && (i < entityKeys.size()); i++) {
			curEntityKey = (EntityKey) entityKeys.get(i);

			// Start processing the next entity. This allows the listener to update the progress indicator.
			if (listener != null)
				listener.setResultProgress(i, true);

			// Do the actual search and replace.
			boolean replaceSuccess = doSearchAndReplace(curEntityKey, searchField.fieldID, searchText, replaceText);
			// Counts entities with at least one saved change, not the number of values changed.
			if (replaceSuccess) {
				numReplaced++;
			}
		}

		// Let the window know that it should update the listener to say that the threaded search/replace is complete.
		if (stillNeeded) {
			if (listener != null) {
				// Passing the full size marks progress as 100 percent before the count is
				// reported.
				listener.setResultProgress(entityKeys.size());
				listener.replaceComplete(numReplaced);
			}
		}
	}


	/**
	 * Does a search and replace by locking the entity identified by the entityKey and then searching through the
	 * specified field replacing all matching text with the target text.
	 */
	 protected boolean doSearchAndReplace(EntityKey entityKey, int fieldID, String searchText, String replaceText) {
		// Returns true only if at least one value was saved; an entity that was saved stays
		// locked, while any other locked entity is unlocked before returning.
		boolean replaced = false;
		boolean alreadyLocked = false;

		if ((entityKey != null) && (stillNeeded)) {
			try {
				// Lock the entity.
				manager.lockEntity(entityKey);
				// Set right after the lock call, so an exception from the lock itself leaves this
				// false and no unlock is attempted.
				alreadyLocked = true;

				// Get the entity in question.
				Entity curEntity = manager.getEntity(entityKey);

				if (curEntity != null) {
					// Find the correct field value.
					EntityFieldValue fieldValue = curEntity.getFieldValue(fieldID, false);

					// If the field value is found, see if we can make a replacement.
					if (fieldValue != null) {

						// Loop through the current values of this field looking for search text.
						List textValues = fieldValue.getValues();
						String curOldText = null;
						String curNewText = null;
						for (int j = 0; (stillNeeded) && (textValues != null) && (j < textValues.size()); j++) {
							curOldText = (String) textValues.get(j);
							// The search text is matched ignoring case, so "Red" also replaces
							// "red" and "RED".
							curNewText = InsightUtilities.replaceSubstringsIgnoreCase(curOldText, new String[]{searchText}, new String[]{replaceText});

							// If the text changed and the new value is valid, try to save it.
							if ((stillNeeded) && (!curOldText.equals(curNewText)) && (manager.isEntityFieldValueValid(curEntity.getEntityTypeID(), fieldID, curNewText, false, null, true))) {

								// See if this replace should actually be carried out.
								if (listener != null) {
									// The listener is shown the proposed change before it is asked
									// to approve it.
									listener.setCurrentEntity(curEntity, curOldText, curNewText);
								}

								if ((listener == null) || (listener.changeApproved(curEntity, curOldText, curNewText))) {

									// Create the field changes: delete (2) the old value, add (1) the new one.
									List changes = new Vector(2);
									// The delete must come before the add so the saved list holds
									// the new value in place of the old one rather than both.
									changes.add(EntityManager.createNewFieldChange(2, curEntity, fieldID, curOldText));
									changes.add(EntityManager.createNewFieldChange(1, curEntity, fieldID, curNewText));

									// Save the value.
									if ((stillNeeded) && (manager.saveEntityChanges(changes, true))) {

										// This entity has now been successfully modified.
										// The entity was replaced both on the server side and the EntityManager side. We
										// need to make sure our local copy is up-to-date.
										fieldValue.replaceValue(curOldText, curNewText);

										// Later values in the same entity are still processed; one
										// success is enough to keep the lock.
										replaced = true;
									}
								}
							}
							else {
								// Let the listener know that a replace was not done for this entity.
								if (listener != null)
									listener.setCurrentEntity(curEntity, "", "");
							}
						}
					}
				}
			}
			catch (Exception f) {
				// Some non-fatal error. No replace done for this entity.
				if (listener != null)
					listener.setCurrentEntity(entityKey, "", "");
			}
		}

		// Unlock the record if we didn't modify the entity and we had locked it.
		if ((!replaced) && (alreadyLocked)) {
			// Runs even after an exception, provided the lock was taken.
			manager.unlockEntity(entityKey);
		}

		return replaced;
	}

}
