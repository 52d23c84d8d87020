/*
 * Selects the Person type and field 6, enters the text to find and its replacement, and fires the
 * replace-all command. It waits for the status label to report completion. After publishing, it
 * reads the person's new nationality.
 */
package com.talrabex.insight.inscribe.searchandreplace;

import static org.junit.Assert.assertEquals;

import com.talrabex.insight.inscribe.InscribeTestSupport;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Search and replace of a value in one field of every record that holds it. */
public class SearchReplacePanelTest
{
	@BeforeClass
	public static void open() throws Exception
	{
		InscribeTestSupport.start();
	}

	@Test
	public void replacesTheTextInTheFieldOfEveryRecordFound() throws Exception
	{
		SearchReplaceWindow window = InscribeTestSupport.command("command-search-and-replace", SearchReplaceWindow.class);
		SearchReplacePanel panel = (SearchReplacePanel)window.getContentPane().getComponent(0);
		InscribeTestSupport.onEdt(() -> {
			for (int i = 0; i < panel.entityTypesBox.getItemCount(); i++)
				if (((EntityType)panel.entityTypesBox.getItemAt(i)).getName().equals("Person")) panel.entityTypesBox.setSelectedIndex(i);
			for (int i = 0; i < panel.entityFieldsBox.getItemCount(); i++)
				if (((Field)panel.entityFieldsBox.getItemAt(i)).fieldID == 6) panel.entityFieldsBox.setSelectedIndex(i);
			panel.findWhatTextField.setText("Danish");
			panel.replaceWithTextField.setText("Norwegian");
			// Calling actionPerformed with the COMMAND_REPLACE_ALL command string runs the
			// replace-all branch without clicking any component.
			panel.actionPerformed(new ActionEvent(panel, 0, SearchReplacePanel.COMMAND_REPLACE_ALL));
		});
		// The wait checks only the prefix, and the next line compares the whole text, so any count
		// other than one fails and shows the actual message.
		InscribeTestSupport.waitFor(() -> panel.statusLabel.getText().startsWith("Complete."));
		assertEquals("Complete. 1 record changed.", panel.statusLabel.getText());
		InscribeTestSupport.publish();
		assertEquals(Arrays.asList("Norwegian"), InscribeTestSupport.query("SELECT Nationality FROM PEOPLE WHERE PersonID = 204"));
		InscribeTestSupport.close(window);
	}
}
