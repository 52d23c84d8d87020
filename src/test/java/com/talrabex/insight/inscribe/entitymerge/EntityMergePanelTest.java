/*
 * Opens the merge window, chooses the Person type and field 5, runs a search and waits for both
 * the equivalence classes and the table model. Each test then either checks the row order or marks
 * one row primary and another for merging. Both tests work on the same database, and the merge
 * changes what any later search for that text finds.
 */
package com.talrabex.insight.inscribe.entitymerge;

import static org.junit.Assert.assertEquals;

import com.talrabex.insight.inscribe.InscribeTestSupport;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.inscribe.EquivalenceClass;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Finding records entered twice (by equal field values) and merging them into one. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EntityMergePanelTest
{
	@BeforeClass
	public static void open() throws Exception
	{
		InscribeTestSupport.start();
	}

	/**
	 * Compares the entity ID in the entity column of each row and returns the first matching row
	 * index, or -1 when the ID is not listed. Because of this, asserting 0 or 1 also proves the
	 * record is present.
	 */
	static int row(EntityMergeTableModel model, long entityID)
	{
		for (int row = 0; row < model.getRowCount(); row++)
		{
			if (((EntityMergeTableRowEntity)model.getValueAt(row, EntityMergeTableModel.ENTITY_COL_IDX)).getEntity().getEntityID() == entityID)
				return row;
		}
		return -1;
	}

	/** Runs before the merge below (by name), while 203 still exists. */
	@Test
	public void listsFirstTheRecordMostWorksReferTo() throws Exception
	{
		EntityMergeWindow window = InscribeTestSupport.command("command-merge", EntityMergeWindow.class);
		EntityMergePanel panel = (EntityMergePanel)window.getContentPane().getComponent(0);
		EntityMergeTopPanel top = panel.topPanel;
		InscribeTestSupport.onEdt(() -> {
			for (int i = 0; i < top.typesComboBox.getItemCount(); i++)
				if (((EntityType)top.typesComboBox.getItemAt(i)).getName().equals("Person")) top.typesComboBox.setSelectedIndex(i);
			for (int i = 0; i < top.fieldsComboBox.getItemCount(); i++)
				if (((EntityField)top.fieldsComboBox.getItemAt(i)).getFieldID() == 5) top.fieldsComboBox.setSelectedIndex(i);
			top.searchText.setText("Mary");
			top.searchButton.doClick();
		});
		// Both fields are filled by the search; reading either one before the search completes
		// could meet null.
		InscribeTestSupport.waitFor(() -> panel.equivalenceClasses != null && panel.tableModel != null);

		// two works refer to 201, none to 203
		assertEquals(0, row(panel.tableModel, 201));
		assertEquals(1, row(panel.tableModel, 203));
		InscribeTestSupport.close(window);
	}

	@Test
	public void mergesARecordEnteredTwiceIntoTheOther() throws Exception
	{
		EntityMergeWindow window = InscribeTestSupport.command("command-merge", EntityMergeWindow.class);
		EntityMergePanel panel = (EntityMergePanel)window.getContentPane().getComponent(0);
		EntityMergeTopPanel top = panel.topPanel;
		InscribeTestSupport.onEdt(() -> {
			for (int i = 0; i < top.typesComboBox.getItemCount(); i++)
				if (((EntityType)top.typesComboBox.getItemAt(i)).getName().equals("Person")) top.typesComboBox.setSelectedIndex(i);
			for (int i = 0; i < top.fieldsComboBox.getItemCount(); i++)
				if (((EntityField)top.fieldsComboBox.getItemAt(i)).getFieldID() == 5) top.fieldsComboBox.setSelectedIndex(i);
			top.searchText.setText("Mary");
			top.searchButton.doClick();
		});
		InscribeTestSupport.waitFor(() -> panel.equivalenceClasses != null && panel.tableModel != null);
		// The first class must have a size of 2, meaning two records were found equal on field 5.
		EquivalenceClass twice = (EquivalenceClass)panel.equivalenceClasses.get(0);
		assertEquals(2, twice.getSize());

		InscribeTestSupport.onEdt(() -> {
			// With 201 marked primary and 203 marked to merge, 201's ID is the one expected to
			// survive.
			panel.tableModel.setValueAt(Boolean.TRUE, row(panel.tableModel, 201), EntityMergeTableModel.PRIMARY_COL_IDX);
			panel.tableModel.setValueAt(Boolean.TRUE, row(panel.tableModel, 203), EntityMergeTableModel.MERGE_COL_IDX);
			panel.doMerge();
		});
		// The test polls until a single row of that name remains, and only then compares its ID,
		// so doMerge may finish after it returns.
		InscribeTestSupport.waitFor(() -> InscribeTestSupport.query("SELECT PersonID FROM PEOPLE WHERE PersonName = 'Mary Rowe'").size() == 1);
		assertEquals(Arrays.asList("201"), InscribeTestSupport.query("SELECT PersonID FROM PEOPLE WHERE PersonName = 'Mary Rowe'"));
		InscribeTestSupport.close(window);
	}
}
