package com.talrabex.insight.client.dataeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.ClientTestSupport;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.ServerTestSupport;

import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The data editor: editing a value of a record of the collection and saving it.
 */
public class DataEditorTest
{
	/** Types the text into the editor's field, saves the record and gives what the reloaded editor shows. */
	static String save(GroupWorkspace workspace, int field, String text)
	{
		((EditorBasicField)workspace.getEditorWindow().editorFields[field]).setText(text);
		// The field is read again after saveAndReload, so a value the save dropped comes back as
		// the old text, not the typed one.
		workspace.getEditorWindow().saveAndReload();
		return ((EditorBasicField)workspace.getEditorWindow().editorFields[field]).getText();
	}

	@Test
	public void editsAndSavesAValue() throws Exception
	{
		Insight insight = ClientTestSupport.start();
		GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		final GroupWorkspace workspace = insight.getGroupWorkspace();
		workspace.getGroupWindowManager().setActiveWindow(window);
		assertTrue(workspace.canEditorWindowOpen());
		// the record to edit: the selected image's (as a click on the thumbnail selects it)
		GroupThumbnail wheat = window.getGroupViewer().getImageAt(2);
		wheat.select(true);
		window.getGroupViewer().thumbnailSelected(wheat);

		workspace.getGroupWorkspaceMenu().respondToAction("edit-objects");
		ClientTestSupport.waitFor("the record in the editor", () ->
			workspace.getEditorWindow() != null && workspace.getEditorWindow().editorFields.length > 0);
		final EditorWindow editor = workspace.getEditorWindow();
		// The loop has no bound: a record without a Description field ends in an
		// ArrayIndexOutOfBoundsException rather than a wrong index.
		int description = 0;
		while (!"Description".equals(editor.fields[description].fieldName))
			description++;
		// Kept so the finally block can put the shipped value back even when an assertion fails.
		String shipped = ((EditorBasicField)editor.editorFields[description]).getText();
		try
		{
			// the editor shows the record as the collection server reads it back from the source data
			assertEquals("Edited in the data editor", save(workspace, description, "Edited in the data editor"));

			// the record the data window shows comes from the index: it has the value once the collection is indexed again
			ServerTestSupport.indexCollection(1);
			// Every value is joined with ';' so that a failing assertion prints the whole record.
			Vector record = wheat.getFullInfo();
			StringBuffer values = new StringBuffer();
			for (int i = 0; i < record.size(); i++)
				values.append(((FieldValue)record.get(i)).getValue()).append(';');
			assertTrue(values.toString(), values.indexOf("Edited in the data editor") >= 0);
		}
		finally
		{
			// the other tests read the sample record as shipped
			save(workspace, description, shipped);
			// Indexed again after the value is put back, or the index would keep the edited value
			// for the tests that follow.
			ServerTestSupport.indexCollection(1);
			// Closed on the event thread and waited for, so the editor is shut before the next
			// test starts.
			SwingUtilities.invokeAndWait(() -> workspace.getEditorWindow().windowClosing(null));
		}
	}
}
