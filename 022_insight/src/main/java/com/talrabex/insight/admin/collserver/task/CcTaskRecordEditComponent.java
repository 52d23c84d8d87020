/*
 * Builds a Swing form for a task's name, description and three item check boxes, all laid out once
 * by the constructor on a GridBagLayout grid. Labels sit in column 1, inputs in column 2, a
 * fixed-size spacer fills column 0, and two separators and an empty panel span all three columns.
 * The protected getters hand out the live components, so code that fills or reads the form works
 * directly on the widgets this layout created.
 */
package com.talrabex.insight.admin.collserver.task;

import com.talrabex.insight.admin.EditComponent;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Component for editing CcTaskRecord objects
 *
 */
public class CcTaskRecordEditComponent extends EditComponent
{
	private JLabel nameLabel;
	private JTextField nameField;
	private JLabel descriptionLabel;
	private JScrollPane descriptionScrollPane;
	private JTextArea descriptionTextArea;
	private JSeparator separator1;
	private JLabel taskElementsLabel;
	private JCheckBox invokeIndexerCheckBox;
	private JCheckBox createImagesCheckBox;
	private JCheckBox mapObjectsCheckBox;
	private JSeparator separator2;
	/**
	 * Added here with no children at row 18 across all three columns; getAssignToPanel is the only
	 * way other code can reach it to add content.
	 */
	private JPanel assignToPanel;
	/**
	 * Has no text; its 50x17 preferred size is what gives column 0 a width, so the three-column
	 * separators and panel reach further left than the labels.
	 */
	private JLabel spacerLabel;

	public CcTaskRecordEditComponent()
	{
		// Every field is assigned inside initComponents, so the getters return null if they are
		// called before it has run.
		initComponents();
	}


	private void initComponents()
	{
		nameLabel = new JLabel();
		nameField = new JTextField();
		descriptionLabel = new JLabel();
		descriptionScrollPane = new JScrollPane();
		descriptionTextArea = new JTextArea();
		separator1 = new JSeparator();
		taskElementsLabel = new JLabel();
		invokeIndexerCheckBox = new JCheckBox();
		createImagesCheckBox = new JCheckBox();
		mapObjectsCheckBox = new JCheckBox();
		separator2 = new JSeparator();
		assignToPanel = new JPanel();
		spacerLabel = new JLabel();

		setLayout(new GridBagLayout());

		nameLabel.setText("Task Name:");
		// A fresh GridBagConstraints is created for each component so that settings such as anchor
		// or gridwidth do not carry over to the next add call.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 1;
		// Rows used are 0, 2, 4, 6, 10, 12, 14 and 18; GridBagLayout gives empty rows zero height,
		// so only the order of these numbers affects the layout, not the gaps.
		constraints.gridy = 0;
		constraints.insets = new Insets(3, 3, 3, 3);
		// NORTHEAST pushes each label to the right edge of column 1, against the input beside it
		// in column 2.
		constraints.anchor = GridBagConstraints.NORTHEAST;
		this.add(nameLabel, constraints);

		nameField.setPreferredSize(new Dimension(240, 21));
		constraints = new GridBagConstraints();
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		this.add(nameField, constraints);

		descriptionLabel.setText("Description:");
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.NORTHEAST;
		this.add(descriptionLabel, constraints);

		// The 240x100 preferred size limits the visible area while the text area asks for 15 rows,
		// so longer text scrolls vertically inside the pane.
		descriptionScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		descriptionScrollPane.setPreferredSize(new Dimension(240, 100));

		// Word wrapping keeps lines inside the 240-pixel width, so no horizontal scrolling is
		// needed.
		descriptionTextArea.setWrapStyleWord(true);
		descriptionTextArea.setLineWrap(true);
		descriptionTextArea.setColumns(20);
		descriptionTextArea.setRows(15);
		descriptionScrollPane.setViewportView(descriptionTextArea);
		constraints = new GridBagConstraints();
		constraints.gridx = 2;
		constraints.gridy = 2;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		this.add(descriptionScrollPane, constraints);

		separator1.setPreferredSize(new Dimension(450, 2));
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 4;
		// gridwidth 3 spans columns 0 through 2, so the separator runs under the spacer, the
		// labels and the inputs.
		constraints.gridwidth = 3;
		constraints.insets = new Insets(3, 3, 3, 3);
		this.add(separator1, constraints);

		taskElementsLabel.setText("Task Items:");
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 6;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.NORTHEAST;
		this.add(taskElementsLabel, constraints);

		invokeIndexerCheckBox.setText("Invoke Indexer");
		constraints = new GridBagConstraints();
		constraints.gridx = 2;
		constraints.gridy = 6;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		this.add(invokeIndexerCheckBox, constraints);

		createImagesCheckBox.setText("Create Images");
		constraints = new GridBagConstraints();
		constraints.gridx = 2;
		// Each check box gets its own row in column 2; only the first shares a row with the "Task
		// Items:" label.
		constraints.gridy = 10;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		this.add(createImagesCheckBox, constraints);

		mapObjectsCheckBox.setText("Map Objects to Images");
		constraints = new GridBagConstraints();
		constraints.gridx = 2;
		constraints.gridy = 12;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		this.add(mapObjectsCheckBox, constraints);

		separator2.setPreferredSize(new Dimension(450, 2));
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 14;
		constraints.gridwidth = 3;
		constraints.insets = new Insets(3, 3, 3, 3);
		this.add(separator2, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 18;
		constraints.gridwidth = 3;
		// No insets or anchor are set, so the panel takes the GridBagConstraints defaults and is
		// centred in its span.
		this.add(assignToPanel, constraints);

		spacerLabel.setPreferredSize(new Dimension(50, 17));
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		this.add(spacerLabel, constraints);

	}


	/**
	 * The getters return the actual components rather than copies, so changes made through them
	 * show on screen at once.
	 */
	protected JTextField getNameField()
	{
		return nameField;
	}


	protected JScrollPane getDescriptionScrollPane()
	{
		return descriptionScrollPane;
	}


	protected JTextArea getDescriptionTextArea()
	{
		return descriptionTextArea;
	}


	protected JCheckBox getInvokeIndexerCheckBox()
	{
		return invokeIndexerCheckBox;
	}


	protected JCheckBox getCreateImagesCheckBox()
	{
		return createImagesCheckBox;
	}


	protected JCheckBox getMapObjectsCheckBox()
	{
		return mapObjectsCheckBox;
	}


	protected JPanel getAssignToPanel()
	{
		return assignToPanel;
	}
}
