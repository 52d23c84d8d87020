package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
* CcJoinEditPanel is a editor component for CcJoinRecord objects.
*/
public class CcJoinEditPanel
	extends EditComponent
	implements ActionListener, DocumentListener, KeyListener, ItemListener {
	/*
	* static variables
	*/
	/**
	*  okay button actionCommand
	*/
	public static final String OKAY_COMMAND = "okay-command";
	/**
	*  cancel button actionCommand
	*/
	public static final String CANCEL_COMMAND = "cancel-command";

	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level) {
		Debug.debugOut("CcJoinEditPanel: " + s, level);
	}

	/**
	* internal variables
	*/
	protected CcJoinsEditComponent mainEditComponent;
	protected CcJoinSubNode joinToEdit;
	protected CcJoinSubNode nextJoin;
	protected JLabel startTableLabel;
	protected JComboBox startTableComboBox;
	protected JLabel startFieldLabel;
	protected JTextField startFieldTextField;
	protected JLabel endTableLabel;
	protected JComboBox endTableComboBox;
	protected JLabel endFieldLabel;
	protected JTextField endFieldTextField;
	protected JButton okayButton;
	protected JButton cancelButton;

	protected CcTableRecord lastTableSelection;

	/**
	*  Constructor for the CcJoinEditPanel object
	*/
	public CcJoinEditPanel(CcJoinsEditComponent mainEditComponent) {
		this.mainEditComponent = mainEditComponent;
		initComponents();
	}

	/**
	 * sets up the layout and borders and adds components
	 */
	public void initComponents() {
		//initialize layout and border
		setLayout(null);
		setBorder(new EmptyBorder(5, 5, 5, 5));

		//initialize and add components
		//joins type 2 are inverse joins, type 1 normal joins
		startTableLabel = createLabel("Start table:");
		// Type 2 locks the start table and type 1 locks the end table. The item listener added at
		// the end of this method goes on the other, unlocked combo box.
		startTableComboBox = createTableComboBox();
		if(mainEditComponent.getManager().getJoinsType() == 2)
			startTableComboBox.setEnabled(false);
		startFieldLabel = createLabel("Start field name:");
		startFieldTextField = createTextField();
		endTableLabel = createLabel("End table:");
		endTableComboBox = createTableComboBox();
		if(mainEditComponent.getManager().getJoinsType() == 1)
			endTableComboBox.setEnabled(false);
		endFieldLabel = createLabel("End field name:");
		endFieldTextField = createTextField();
		okayButton = createButton("Okay", OKAY_COMMAND);
		// Okay starts disabled. The document listeners enable it only while both field names are
		// non-empty.
		okayButton.setEnabled(false);
		cancelButton = createButton("Cancel", CANCEL_COMMAND);
		add(startTableComboBox);
		add(startFieldTextField);
		add(endTableComboBox);
		add(endFieldTextField);
		add(okayButton);
		add(cancelButton);
		add(startTableLabel);
		add(startFieldLabel);
		add(endTableLabel);
		add(endFieldLabel);

		//add the item listener to itself
		//depending on the join type, add to either start or end table combboxes
		if(mainEditComponent.getManager().getJoinsType() == 2)
			endTableComboBox.addItemListener(this);
		else
			startTableComboBox.addItemListener(this);
	}

	/**
	 * Performs the layout of the components
	 */
	public void doLayout() {
		//need what's left over after insets
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		int height = 0;
		int width = 0;
		//position labels in first column
		int maxLabelWidth = 0;
		// Every row uses the combo box height. Each label advances y by its own height plus a 5
		// pixel gap.
		height = startTableComboBox.getHeight();
		//start table line
		startTableLabel.setBounds(x, y, startTableLabel.getWidth(), height);
		y += startTableLabel.getHeight() + 5;
		maxLabelWidth = (startTableLabel.getWidth() > maxLabelWidth) ? startTableLabel.getWidth() : maxLabelWidth;
		//start field line
		startFieldLabel.setBounds(x, y, startFieldLabel.getWidth(), height);
		y += startFieldLabel.getHeight() + 5;
		maxLabelWidth = (startFieldLabel.getWidth() > maxLabelWidth) ? startFieldLabel.getWidth() : maxLabelWidth;
		//end table line
		endTableLabel.setBounds(x, y, endTableLabel.getWidth(), height);
		y += endTableLabel.getHeight() + 5;
		maxLabelWidth = (endTableLabel.getWidth() > maxLabelWidth) ? endTableLabel.getWidth() : maxLabelWidth;
		//end field line
		endFieldLabel.setBounds(x, y, endFieldLabel.getWidth(), height);
		y += endFieldLabel.getHeight() + 5;
		maxLabelWidth = (endFieldLabel.getWidth() > maxLabelWidth) ? endFieldLabel.getWidth() : maxLabelWidth;

		//position combo boxes and text fields in second column
		x += maxLabelWidth + 5;
		width = getWidth() - insets.right - x;
		//start table line
		startTableComboBox.setBounds(x, startTableLabel.getY(), width, height);
		//start field line
		startFieldTextField.setBounds(x, startFieldLabel.getY(), width, height);
		//end table line
		endTableComboBox.setBounds(x, endTableLabel.getY(), width, height);
		//end field line
		endFieldTextField.setBounds(x, endFieldLabel.getY(), width, height);

		//position buttons in second line
		//cancel button on far right
		x = getWidth() - insets.right - okayButton.getWidth() - 5 - cancelButton.getWidth();
		//second line: bottom of layout
		y = endFieldLabel.getY() + endFieldLabel.getHeight() + 5;
		okayButton.setLocation(x, y);
		x += okayButton.getWidth() + 5;
		cancelButton.setLocation(x, y);
	}

	/**
	*  Gets the editingJoin attribute of the CcJoinEditPanel object
	*
	@return    The editingJoin value
	*/
	public boolean isEditingJoin() {
		return (joinToEdit != null);
	}

	/**
	*  Sets the joinToEdit attribute of the CcJoinEditPanel object
	*
	@param  toEdit          The new joinToEdit value
	@param  nextJoinIn      The next join
	@param  autoUpdateTree  whether the start table combo box is enabled
	*/
	public void setJoinToEdit(CcJoinSubNode toEdit, CcJoinSubNode nextJoinIn, boolean autoUpdateTree) {
		joinToEdit = toEdit;
		nextJoin = nextJoinIn;
		// A null join only clears the edit state; the fields and combo boxes keep their previous
		// contents.
		if (toEdit != null) {
			CcJoinRecord joinRecord = toEdit.getJoinRecord();
			startTableComboBox.removeItemListener(this);
			if (joinRecord.getStartTable() != null) {
				startTableComboBox.setSelectedItem(joinRecord.getStartTable());
			}
			else if (startTableComboBox.getItemCount() > 0) {
				startTableComboBox.setSelectedIndex(0);
			}
			// setText fires the document listeners, so the Okay button state follows the loaded
			// field names.
			startFieldTextField.setText(joinRecord.getStartFieldName() == null ? "" : joinRecord.getStartFieldName());
			if (joinRecord.getEndTable() != null) {
				endTableComboBox.setSelectedItem(joinRecord.getEndTable());
			}
			else if (endTableComboBox.getItemCount() > 0) {
				endTableComboBox.setSelectedIndex(0);
			}
			endFieldTextField.setText(joinRecord.getEndFieldName() == null ? "" : joinRecord.getEndFieldName());
			if(mainEditComponent.getManager().getJoinsType() != 2)
				startTableComboBox.addItemListener(this);

			// This runs after both combo boxes are set, so a record with equal or missing tables
			// is moved to two different tables before editing.
			validateTableSelections();

			//uses the autoUpdateTree to determine combobox enabled status
			startTableComboBox.setEnabled(autoUpdateTree);
		}
	}

	/**
	*  Gets the editedJoin attribute of the CcJoinEditPanel object
	*
	@return    The editedJoin value
	*/
	public CcJoinSubNode getEditedJoin() {
		return joinToEdit;
	}

	/**
	*  Gets the the next join for the edited join.
	*
	@return    The next join
	*/
	public CcJoinSubNode getNextJoin() {
		return nextJoin;
	}

	/**
	*  Copies the edited values into the join record
	*/
	protected void applyJoinEdits() {
		if (joinToEdit != null) {
			CcJoinRecord joinRecord = joinToEdit.getJoinRecord();
			joinRecord.setStartTable((CcTableRecord) startTableComboBox.getSelectedItem());
			joinRecord.setStartFieldName(startFieldTextField.getText());
			joinRecord.setEndTable((CcTableRecord) endTableComboBox.getSelectedItem());
			joinRecord.setEndFieldName(endFieldTextField.getText());

			//flag the manager as having changed
			try {
				mainEditComponent.manager.hasChanged = true;
			} catch (Exception ex) {}

			joinToEdit.setNodeName();
		}
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		debugOut("Received command: " + cmd);

		if (cmd.equals(OKAY_COMMAND)) {
			// When verification fails, nothing is copied and the panel stays open as it is.
			if(!verifyJoinEdits()) return;
			// The record is updated here first, so the edit component sees the new values when it
			// applies its own changes.
			applyJoinEdits();
			mainEditComponent.applyJoinEdits();

			//we're disabling the start table selections in inverse joins
			if(mainEditComponent.getManager().getJoinsType() == 2)
				startTableComboBox.setEnabled(false);
		}
		else if (cmd.equals(CANCEL_COMMAND)) {
			mainEditComponent.cancelEditJoin();

			//we're disabling the start table selections in inverse joins
			if(mainEditComponent.getManager().getJoinsType() == 2)
				startTableComboBox.setEnabled(false);
		}
	}

	/**
	* DocumentListener u/I
	*/
	public void changedUpdate(DocumentEvent e) { }

	public void insertUpdate(DocumentEvent e) {
		if (e.getDocument() == startFieldTextField.getDocument() ||
			e.getDocument() == endFieldTextField.getDocument()) {
			okayButton.setEnabled(
				startFieldTextField.getText().length() > 0
				 && endFieldTextField.getText().length() > 0);
		}
	}

	public void removeUpdate(DocumentEvent e) {
		if (e.getDocument() == startFieldTextField.getDocument() ||
			e.getDocument() == endFieldTextField.getDocument()) {
			okayButton.setEnabled(
				startFieldTextField.getText().length() > 0
				 && endFieldTextField.getText().length() > 0);
		}
	}

	/*
	* KeyListener u/I
	*/
	public void keyPressed(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		if (e.getSource() == endFieldTextField && e.getKeyCode() == KeyEvent.VK_ENTER) {
			okayButton.doClick();
			e.consume();
		}
	}

	/**
	* ItemListener u/I
	*/
	public void itemStateChanged(ItemEvent e)
	{
		// A combo box change fires a DESELECTED event for the old item too. Only the new selection
		// is validated.
		if(e.getStateChange() != ItemEvent.SELECTED) return;

		if(!(e.getItemSelectable() instanceof JComboBox)) return;

		JComboBox changedComboBox = (JComboBox) e.getItemSelectable();

		//inverse joins: keeps the end table different from the start table
		if(changedComboBox == endTableComboBox && mainEditComponent.getManager().getJoinsType() == 2)
			validateTableSelections();

		//normal joins: keeps the start table different from the end table
		if(changedComboBox == startTableComboBox && mainEditComponent.getManager().getJoinsType() == 1)
			validateTableSelections();
	}

	//validates that the table selection is allowed, i.e., start and end tables are not the same
	protected void validateTableSelections() {
		if(mainEditComponent.getManager().getJoinsType() == 2)
			validateEndTableSelections();
		else
			validateStartTableSelections();
	}

	//validates start combox box table selection
	private void validateStartTableSelections() {
		// On a clash, the start combo box returns to the last accepted table unless that equals
		// the end table. Otherwise it takes index 1 when the end table is at index 0, and index 0
		// otherwise. Both boxes list the same tables in the same order, so a different index means
		// a different table.
		if(startTableComboBox.getSelectedItem().equals(endTableComboBox.getSelectedItem())) {
				//checks lastTableSelection doesn't the equal currently selected endTable
				if(lastTableSelection != null && !lastTableSelection.equals(endTableComboBox.getSelectedItem()))
					startTableComboBox.setSelectedItem(lastTableSelection);
				//checks if there's at least one more different table
				else if(startTableComboBox.getItemCount() > 1) {
					//select a different start table
					startTableComboBox.setSelectedIndex(endTableComboBox.getSelectedIndex() == 0 ? 1 : 0);
				}
		}

		// This remembers the accepted choice so a later clash can restore it. setSelectedItem
		// above re-enters through itemStateChanged, which finds no clash and records the same
		// value.
		lastTableSelection = (CcTableRecord) startTableComboBox.getSelectedItem();
	}

	//validates end combox box table selection
	private void validateEndTableSelections() {
		// Mirror of the start-table check, adjusting the end combo box against the start table.
		if(startTableComboBox.getSelectedItem().equals(endTableComboBox.getSelectedItem())) {
				//checks lastTableSelection doesn't the equal currently selected startTable
				if(lastTableSelection != null && !lastTableSelection.equals(startTableComboBox.getSelectedItem()))
					endTableComboBox.setSelectedItem(lastTableSelection);
				//checks if there's at least one more different table
				else if(endTableComboBox.getItemCount() > 1) {
					//select a different end table
					endTableComboBox.setSelectedIndex(startTableComboBox.getSelectedIndex() == 0 ? 1 : 0);
				}
		}

		lastTableSelection = (CcTableRecord) endTableComboBox.getSelectedItem();
	}

	/*
	* Creates various components with CcJoinEditPanel specific properties
	*/
	protected JComboBox createTableComboBox() {
		JComboBox aTableComboBox;
		// A Vector is handed to JComboBox as is. Any other List is turned into an array first,
		// since JComboBox has no List constructor.
		if (mainEditComponent.getManager().getTables() instanceof Vector) {
			aTableComboBox = new JComboBox((Vector) mainEditComponent.getManager().getTables());
		}
		else {
			aTableComboBox = new JComboBox(mainEditComponent.getManager().getTables().toArray());
		}
		// The size is set here because the null layout never asks for a preferred size.
		aTableComboBox.setSize(aTableComboBox.getPreferredSize());
		aTableComboBox.doLayout();
		return aTableComboBox;
	}

	protected JTextField createTextField() {
		final JTextField aTextField = new JTextField();
		aTextField.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.black), new EmptyBorder(0, 2, 0, 0)));
		aTextField.getDocument().addDocumentListener(this);
		aTextField.addKeyListener(this);
		aTextField.addFocusListener(
			new FocusListener() {
				public void focusGained(FocusEvent e) {
					// Selecting all the text on focus lets typing replace the whole field name.
					aTextField.selectAll();
				}
				public void focusLost(FocusEvent e) {}
			});
		return aTextField;
	}

	protected JButton createButton(String text, String actionComamnd) {
		JButton aButton = new JButton(text);

		aButton.setSize(aButton.getPreferredSize());
		aButton.setActionCommand(actionComamnd);
		aButton.addActionListener(this);
		return aButton;
	}

	protected JLabel createLabel(String text) {
		JLabel aLabel = new JLabel(text);

		aLabel.setSize(aLabel.getPreferredSize());
		aLabel.setHorizontalAlignment(JLabel.CENTER);
		aLabel.setVerticalAlignment(JLabel.CENTER);
		return aLabel;
	}

	/**
	 * Only inverse joins (type 2) are checked. Neither the chosen end table nor an editable start
	 * table may already be the end table of an existing join.
	 */
	protected boolean verifyJoinEdits() {
		//inverse joins: can't have an end table already mapped
		if(mainEditComponent.getManager().getJoinsType() == 2) {
			CcTableRecord tableToVerify = (CcTableRecord) endTableComboBox.getSelectedItem();

			if(tableToVerify != null) {
				CcJoinSubNode node = mainEditComponent.findNodeWithEndEquals(tableToVerify);

				if (node != null) {
					InsightAdministrator.showWarningDialog(this, "Join cannot be created. End table already exists", "Join Validation Warning");
					return false;
				}
			}

			// A disabled start combo box means the start table is fixed, so only the end table
			// needs the check.
			if(!startTableComboBox.isEnabled()) return true;

			tableToVerify = (CcTableRecord) startTableComboBox.getSelectedItem();

			if(tableToVerify != null) {
				CcJoinSubNode node = mainEditComponent.findNodeWithEndEquals(tableToVerify);

				if (node != null) {
					InsightAdministrator.showWarningDialog(this, "Join cannot be created. Start table already exists", "Join Validation Warning");
					return false;
				}
			}
		}

		return true;
	}
}
