/*
 * Drives the Work and Person data editor windows of the shared Inscribe instance through their
 * panels. It uses InscribeTestSupport.waitFor wherever a window fills in on its own. Searches run
 * on the Work editor held in works. Saves go to Person records, after which IRENTITYLOCKS and the
 * published PEOPLE rows are queried to see what was stored. Tests that open a Person editor,
 * insert locks or save searches undo this in a finally block, because every test class shares one
 * workspace and one database for the run.
 */
package com.talrabex.insight.inscribe.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.InscribeTestSupport;
import com.talrabex.insight.inscribe.MedePreferences;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.inscribe.EntityKeyWrapper;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing records in a data editor window: the simple, advanced and speed searches, the
 * selection, the editor view with its lock and related records, the table view, the record
 * preferences and the saved searches.  Changes are made to Person records only (the Works are
 * the sample objects the server tests read).
 */
public class EntityEditorTest
{
	/**
	 * The Work editor the workspace opens at start-up; all tests use this same window, so they
	 * clear the searches they leave in it.
	 */
	static DataEditorWindow works;

	@BeforeClass
	public static void open() throws Exception
	{
		InscribeTestSupport.start();
		works = InscribeTestSupport.editor("Work");
	}

	/**
	 * Finds a field's search row by fieldID among the direct children of the search tab panel
	 * only, returning null if the field has no row.
	 */
	static SearchTabFieldElementPanel fieldPanel(SearchView view, int fieldID)
	{
		for (Component c : view.searchTabPanel.getComponents())
		{
			if (c instanceof SearchTabFieldElementPanel && ((SearchTabFieldElementPanel)c).getField().fieldID == fieldID)
				return (SearchTabFieldElementPanel)c;
		}
		return null;
	}

	/**
	 * Same lookup for a form's element panels, again over direct children only.
	 */
	static AbstractEntityElementPanel elementPanel(AbstractEntityFormPanel form, int fieldID)
	{
		for (Component c : form.getComponents())
		{
			if (c instanceof AbstractEntityElementPanel && ((AbstractEntityElementPanel)c).getField().fieldID == fieldID)
				return (AbstractEntityElementPanel)c;
		}
		return null;
	}

	/** Shows a record in the editor view; waits for its form (with the given field). */
	static void showRecord(DataEditorWindow window, int typeID, long id, int fieldID) throws Exception
	{
		// The key gives type, id and collection; the form is not ready at once, so the view is
		// polled below.
		window.setCurrentEntity(new EntityKeyWrapper(typeID, id, com.talrabex.insight.inscribe.InsightMede.MEDE_COLLECTION));
		EditorView view = window.getEditorView();
		// Waits until the view shows this id and its form holds the field's panel. If that never
		// happens, waitFor returns after about 20 s and the caller fails later on a null panel.
		InscribeTestSupport.waitFor(() -> view.getCurrentEntity() != null && view.getCurrentEntity().getEntityID() == id
			&& view.formPanel != null && elementPanel(view.formPanel, fieldID) != null);
	}

	@Test
	public void searchesByKeywordByFieldAndByValueList() throws Exception
	{
		SearchView view = works.getSearchView();
		InscribeTestSupport.onEdt(() -> {
			// The keyword search runs on the event thread; its result label is read afterwards,
			// e.g. "1 ..." for the one Work matching harbour.
			view.topPanel.keywordDropDown.setSelectedItem("harbour");
			view.topPanel.runSearch();
		});
		InscribeTestSupport.waitFor(() -> view.topPanel.recordsFoundLabel.getText().startsWith("1 "));
		assertEquals(1, works.getSearchEntities().size());

		InscribeTestSupport.onEdt(() -> {
			// Field 1 set to wheat gives an advanced search whose only hit is Work 2.
			fieldPanel(view, 1).setSearchText("wheat");
			view.advancedSearch();
		});
		// Waits on the first hit's id rather than the count, because the count was already 1 after
		// the keyword search.
		InscribeTestSupport.waitFor(() -> works.getSearchEntities().get(0).getEntityID() == 2);
		assertEquals(1, works.getSearchEntities().size());

		InscribeTestSupport.onEdt(() -> {
			// Field 1 is cleared so it no longer narrows the list; field 2's text Ma then yields
			// the distinct values matching it, here only Mary Rowe.
			fieldPanel(view, 1).setSearchText("");
			fieldPanel(view, 2).setSearchText("Ma");
			view.openVocabPanel(fieldPanel(view, 2), works.getEntityType());
		});
		InscribeTestSupport.waitFor(() -> view.speedScrollPane.uniqueElements != null);
		assertEquals("[Mary Rowe]", Arrays.toString(view.speedScrollPane.uniqueElements));
		// Closing the value list leaves the plain search view for later tests.
		InscribeTestSupport.onEdt(() -> view.closeVocabPanel());
	}

	@Test
	public void savesARecordUnderItsLockAndPublishesIt() throws Exception
	{
		// command returns the first DataEditorWindow on the desktop, which may be the Work editor,
		// so the Person editor is found by type name instead.
		InscribeTestSupport.command("command-new-editor-window-2", DataEditorWindow.class);
		DataEditorWindow people = InscribeTestSupport.editor("Person");
		try
		{
			showRecord(people, 2, 202, 6);
			EditorView view = people.getEditorView();
			// No other user holds record 202's lock, so the view is not locked out.
			assertFalse(view.isEntityLockedOut());
			// A one-element array lets the lambda run on the event thread hand its result back to
			// the test thread.
			final boolean[] saved = new boolean[1];
			InscribeTestSupport.onEdt(() -> {
				elementPanel(view.formPanel, 6).setText("Canadian");
				// Field 6's new text is what the query later reads back as the Nationality column.
				saved[0] = view.saveEntityClicked();
			});
			assertTrue(saved[0]);
			// The lock row stays held after the save, by UserID 1.
			assertEquals(Arrays.asList("1"), InscribeTestSupport.query("SELECT UserID FROM IRENTITYLOCKS WHERE EntityTypeID = 2 AND EntityID = 202 AND IsLocked = 1"));
			// The saved change reaches PEOPLE only once it is published.
			InscribeTestSupport.publish();
			assertEquals(Arrays.asList("Canadian"), InscribeTestSupport.query("SELECT Nationality FROM PEOPLE WHERE PersonID = 202"));

			// a record another user holds the lock of cannot be saved
			InscribeTestSupport.execute("INSERT INTO IRENTITYLOCKS (EntityTypeID, EntityID, UserID, IsLocked, LockTimeStamp) VALUES (2, 201, 2, 1, NOW())");
			// Record 201 is shown after the lock of UserID 2 has been inserted, so the editor
			// finds it held by someone else.
			showRecord(people, 2, 201, 6);
			InscribeTestSupport.onEdt(() -> {
				elementPanel(view.formPanel, 6).setText("Irish");
				saved[0] = view.saveEntityClicked();
			});
			// The save is refused, and the view now reports the lock-out.
			assertFalse(saved[0]);
			assertTrue(view.isEntityLockedOut());
		}
		finally
		{
			// Removes every Person lock, this user's and the inserted one, so later tests start
			// unlocked.
			InscribeTestSupport.execute("DELETE FROM IRENTITYLOCKS WHERE EntityTypeID = 2");
			// the edit of the record locked by the other user is still unsaved: not saved at the prompt
			InscribeTestSupport.answerOptionPane(1);
			InscribeTestSupport.close(people);
		}
	}

	@Test
	public void keepsTheRecordToItsWindowWhenTheCloseIsCancelled() throws Exception
	{
		InscribeTestSupport.command("command-new-editor-window-2", DataEditorWindow.class);
		DataEditorWindow people = InscribeTestSupport.editor("Person");
		// The same key as the record shown below, used to ask EntityManager which window holds its
		// lock.
		EntityKeyWrapper tomHart = new EntityKeyWrapper(2, 205, com.talrabex.insight.inscribe.InsightMede.MEDE_COLLECTION);
		try
		{
			showRecord(people, 2, 205, 6);
			EditorView view = people.getEditorView();
			// Showing the record ties its lock to this window.
			assertSame(people, EntityManager.getInstance().getLockedWindow(tomHart));
			InscribeTestSupport.onEdt(() -> elementPanel(view.formPanel, 6).setText("Cornish"));

			// the user cancels the close at the unsaved-changes prompt
			InscribeTestSupport.answerOptionPane(2);
			// The cancelled close must leave the window open and still holding record 205's lock.
			InscribeTestSupport.close(people);
			assertFalse(people.isClosed());
			assertSame(people, EntityManager.getInstance().getLockedWindow(tomHart));
		}
		finally
		{
			// Option 1 at the prompt discards the Cornish edit, so this close goes through.
			InscribeTestSupport.answerOptionPane(1);
			InscribeTestSupport.close(people);
			// The lock rows are removed only after the close, so the next test starts unlocked.
			InscribeTestSupport.execute("DELETE FROM IRENTITYLOCKS WHERE EntityTypeID = 2");
		}
	}

	@Test
	public void showsRelatedRecordsAndTheTableOfResults() throws Exception
	{
		// Work 3's form has a related-record panel; the loop keeps the last one found, and a
		// NullPointerException follows if there is none.
		showRecord(works, 1, 3, 1);
		RelatedEntityPanel related = null;
		for (Component c : works.getEditorView().formPanel.getComponents())
			if (c instanceof RelatedEntityPanel) related = (RelatedEntityPanel)c;
		assertEquals(201, related.getRelatedEntity().getEntityID());

		// Find all lists all three Works; the table view must then show them as three rows with
		// six columns.
		InscribeTestSupport.onEdt(() -> works.getSearchView().searchFindAll());
		InscribeTestSupport.waitFor(() -> works.getSearchEntities().size() == 3);
		InscribeTestSupport.onEdt(() -> works.setSelectedTab(works.getTableView()));
		// The table may be built only once its tab is shown, so both its existence and its row
		// count are waited on.
		InscribeTestSupport.waitFor(() -> works.getTableView().entityTable != null && works.getTableView().entityTable.getRowCount() == 3);
		assertEquals(3, works.getTableView().entityTable.getRowCount());
		assertEquals(6, works.getTableView().entityTable.getColumnCount());
		// Switches back to the search tab, which the other tests use.
		InscribeTestSupport.onEdt(() -> works.setSelectedTab(works.getSearchView()));
	}

	/**
	 * Selects a saved search by name; with duplicate names the last match stays selected, and with
	 * no match the selection is left unchanged.
	 */
	static void selectSavedSearch(SearchQueryPanel panel, String name)
	{
		for (int i = 0; i < panel.windowLayoutList.getModel().getSize(); i++)
		{
			if (name.equals(((EntitySearchQuery)panel.windowLayoutList.getModel().getElementAt(i)).getName()))
				panel.windowLayoutList.setSelectedIndex(i);
		}
	}

	/** Saves the search for the given text in field 1 under the name. */
	static void saveSearch(SearchView view, String title, String name) throws Exception
	{
		InscribeTestSupport.onEdt(() -> fieldPanel(view, 1).setSearchText(title));
		// The save window stores the search currently set in the view.
		SearchQueryWindow save = works.openSearchQueryWindow(view, SearchQueryPanel.SAVE, works.getEntityType());
		InscribeTestSupport.onEdt(() -> save.searchQueryPanel.save(name));
	}

	/** Loads the saved search of the name; gives its text in field 1. */
	static String loadSearch(SearchView view, String name) throws Exception
	{
		SearchQueryWindow load = works.openSearchQueryWindow(view, SearchQueryPanel.LOAD, works.getEntityType());
		InscribeTestSupport.onEdt(() -> {
			selectSavedSearch(load.searchQueryPanel, name);
			load.searchQueryPanel.load();
		});
		// Read on the test thread after load has returned.
		return fieldPanel(view, 1).getSearchText();
	}

	@Test
	public void overwritesTheSavedSearchWhoseNameIsTyped() throws Exception
	{
		SearchView view = works.getSearchView();
		try
		{
			saveSearch(view, "wheat", "Wheat");
			saveSearch(view, "harbour", "Harbour");

			// the load window first, so that the save window is made anew and lists both
			SearchQueryWindow load = works.openSearchQueryWindow(view, SearchQueryPanel.LOAD, works.getEntityType());
			// Cancelling closes the load window without loading anything.
			InscribeTestSupport.onEdt(() -> load.searchQueryPanel.cancel());

			// Wheat is picked in the list, then the name typed over with Harbour; Yes at the warning
			InscribeTestSupport.onEdt(() -> fieldPanel(view, 1).setSearchText("field"));
			SearchQueryWindow save = works.openSearchQueryWindow(view, SearchQueryPanel.SAVE, works.getEntityType());
			InscribeTestSupport.onEdt(() -> {
				selectSavedSearch(save.searchQueryPanel, "Wheat");
				// The typed name, not the list selection, decides which saved search is written.
				save.searchQueryPanel.saveTextbox.setText("Harbour");
				// save finds the name Harbour already taken; overWrite then replaces Harbour's
				// query with the current text, field.
				save.searchQueryPanel.save();
				save.searchQueryPanel.overWrite();
			});

			// Harbour now holds field, and Wheat is untouched even though it was the selected
			// entry.
			assertEquals("field", loadSearch(view, "Harbour"));
			assertEquals("wheat", loadSearch(view, "Wheat"));
		}
		finally
		{
			// Each name is deleted through its own load window, which is then cancelled, so
			// neither saved search is left for later tests.
			for (String name : new String[] {"Wheat", "Harbour"})
			{
				SearchQueryWindow delete = works.openSearchQueryWindow(view, SearchQueryPanel.LOAD, works.getEntityType());
				InscribeTestSupport.onEdt(() -> {
					selectSavedSearch(delete.searchQueryPanel, name);
					delete.searchQueryPanel.delete();
					delete.searchQueryPanel.cancel();
				});
			}
			InscribeTestSupport.onEdt(() -> view.clear());
		}
	}

	@Test
	public void keepsRecordPreferencesAndSavedSearches() throws Exception
	{
		EntityPreferencesPanel prefs = works.getEntityPreferencesView().entityPreferencesPanel;
		InscribeTestSupport.onEdt(() -> {
			// Index 2 of the first sort combo; the assertion compares by fieldID, whichever field
			// that is.
			prefs.sortFieldsCombo1.setSelectedIndex(2);
			// Sends COMMAND_SAVE to the panel as its save action would.
			prefs.actionPerformed(new ActionEvent(prefs, 0, EntityPreferencesPanel.COMMAND_SAVE));
		});
		Field sortField = (Field)prefs.sortFieldsCombo1.getSelectedItem();
		// Read back from disk rather than memory, so the comparison shows that the save was
		// written.
		List saved = MedePreferences.getMedePreferencesFromDisk().getEntityPreferencesSortFields(1);
		assertEquals(sortField.fieldID, ((Field)saved.get(0)).fieldID);

		SearchView view = works.getSearchView();
		InscribeTestSupport.onEdt(() -> fieldPanel(view, 2).setSearchText("Mary Rowe"));
		SearchQueryWindow save = works.openSearchQueryWindow(view, SearchQueryPanel.SAVE, works.getEntityType());
		InscribeTestSupport.onEdt(() -> save.searchQueryPanel.save("By Mary Rowe"));
		InscribeTestSupport.onEdt(() -> view.clear());
		SearchQueryWindow load = works.openSearchQueryWindow(view, SearchQueryPanel.LOAD, works.getEntityType());
		InscribeTestSupport.onEdt(() -> {
			// Selects the first saved search; this loads By Mary Rowe only while it is the first
			// entry in the list.
			load.searchQueryPanel.windowLayoutList.setSelectedIndex(0);
			load.searchQueryPanel.load();
		});
		assertEquals("Mary Rowe", fieldPanel(view, 2).getSearchText());
		// Loading also sets the query name shown in the view.
		assertEquals("By Mary Rowe", view.getAdvancedQueryName());
		InscribeTestSupport.onEdt(() -> view.clear());
	}
}
