package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJDialog;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.LocaleAwareJTextField;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.links.LinkEditorWindow;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A Window which prompts the user for a series name which is used to save the presentation.
 * The user may also choose to cancel the save operation, bringing the Presentation's active
 * window back to the active image display, or to close the presentation entirely.
 */
public class PresentationSaveWindow extends JPanel implements
	ActionListener, DocumentListener, KeyListener, ListSelectionListener {
	/** "save-presentation" */
	public static final String SAVE_COMMAND  = "save-presentation";
	/** "cancel" */
	public static final String CANCEL_COMMAND = "cancel";
	/** "close" */
	public static final String CLOSE_COMMAND = "close";
	/** "overwrite-yes" */
	public static final String OVERWRITE_YES = "overwrite-yes";
	/** "overwrite-no" */
	public static final String OVERWRITE_NO = "overwrite-no";

	/** vertical spacing between components in pixels */
	public static final int V_SPACING = 5;
	/** horizontal spacing between components in pixels */
	public static final int H_SPACING = 5;
	/** padding surrounding all components */
	public static final Insets INSETS = new Insets(V_SPACING, H_SPACING, V_SPACING, H_SPACING);

	/** refrence to the presentation this window is linked to */
	protected Presentation presentation;
	/**
	 * holds a confirmation prompt which is displayed if the entered series
	 * name is detected to be to already used by another presentation in the group.
	 */
	protected PresentationSaveConfirmationWindow confirmationWindow;

	/**
	 * True while the overwrite prompt is shown.
	 */
	protected boolean confirmationWindowShown = false;
	/** holds all of the series (presentation) names for the current group */
	protected Vector seriesNames = new Vector(0);

	/** holds all of the components in the save window */
	protected JPanel innerPanel = new JPanel(null);
	/** displays the text "Save presentation to group" */
	protected JLabel headerLabel = null;
	/** displays the name of the current group, ie: " 'test_group'." */
	protected JLabel groupNameLabel = null;
	/** displays the text "Current presentations:" */
	protected JLabel presListLabel = null;
	/** displays all of the existing series names in the current group */
	protected JList presList = null;
	/** the scroller which presList is contained in */
	protected JScrollPane presScroller = null;
 	/** displays the text "Enter presentation name:" */
	protected JLabel entryFieldLabel = null;
	/** the text entry field */
	protected JTextField entryField = null;
	/** the "Save" button */
	protected JButton saveButton = null;
	/** the "Cancel" button */
	protected JButton cancelButton = null;
	/** the "Close" button */
	protected JButton closeButton = null;

	/** if true, a "Close" button will be enabled in the window */
	protected boolean closeAfterSave = false;

	/**
	 * A window containing a window which holds prompts for the user asking
	 * if the have expelicitly chosen to overright an existing series name,
	 * and to ensure that the group the image is being saved under is the one desired.
	 */
	protected PresentationSaveConfirmationWindow confirmationWindowShell = null;

	/**
	 * Constructs a new PresentationSaveWindow, set's up all the contained components, and sets it's
	 * active presentation reference to "pres" (which should NOT be null).
	 */
	public PresentationSaveWindow(Presentation pres) {
		// With a null layout, every child needs an explicit size and location; the create helpers
		// set sizes and doLayout sets positions.
		super(null);
		setOpaque(true);
		setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		presentation = pres;

		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			headerLabel = createLabel(new KeyString("T_SAVE_PRESENTATION"));
			// pres must not be null, because its group window is read here to build the quoted
			// group name.
			groupNameLabel = createLabel(" '" + presentation.getGroupWindow().getGroupName() + "'.");
			presListLabel = createLabel(new KeyString("T_CURRENT_PRESENTATIONS"));
			entryFieldLabel = createLabel(new KeyString("T_ENTER_PRES_NAME"));
			saveButton = createButton(new KeyString("T_SAVE"), SAVE_COMMAND, 80);
			cancelButton = createButton(new KeyString("T_CANCEL"), CANCEL_COMMAND, 80);
			closeButton = createButton(new KeyString("T_CLOSE"), CLOSE_COMMAND, 80);
		}else {
			headerLabel = createLabel("Save presentation to group");
			groupNameLabel = createLabel(" '" + presentation.getGroupWindow().getGroupName() + "'.");
			presListLabel = createLabel("Current presentations:");
			entryFieldLabel = createLabel("Enter presentation name:");
			saveButton = createButton("save", SAVE_COMMAND, 80);
			cancelButton = createButton("cancel", CANCEL_COMMAND, 80);
			closeButton = createButton("close", CLOSE_COMMAND, 80);
		}

		presList = new JList(seriesNames);
		presList.setFont(CollectionConfiguration.BUTTON_FONT);
		presList.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		presList.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		presList.setSelectionForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		presList.setSelectionBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
		presList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		presList.addListSelectionListener(this);

		presScroller = new JScrollPane(presList);
		presScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		presScroller.setOpaque(false);
		presScroller.getViewport().setOpaque(false);
		presScroller.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
		presScroller.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));
		presScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		presScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

		innerPanel.add(presListLabel);
		innerPanel.add(presScroller);

		entryField = createTextEntryField();
		// The real size is set in doLayout once this window's bounds are known.
		innerPanel.setSize(0,0);
		innerPanel.setOpaque(false);
		innerPanel.add(headerLabel);
		innerPanel.add(groupNameLabel);
		innerPanel.add(entryFieldLabel);
		innerPanel.add(entryField);
		innerPanel.add(saveButton);
		innerPanel.add(cancelButton);
		innerPanel.add(closeButton);

		add(innerPanel);
		// This must come after saveButton exists, because setting the text fires insertUpdate,
		// which reads saveButton.
		entryField.setText(pres.getSeriesName());
	}

	/**
	 * Populates the existing series names list with names corrisponding
	 * to the series in the current presentation's multi-group.
	 */
	private void updatePresentationList() {
		presList.removeAll();
		Vector series = presentation.getGroupWindow().getMultiGroupInfo().getImageGroupFile().getImageSerieses();
		// When the group has no series, seriesNames and the list contents are left as they were.
		if(!series.isEmpty()) {
			seriesNames = new Vector(series.size());
			for(int i = 0; i < series.size(); i++) {
				seriesNames.addElement(series.elementAt(i).toString());
			}
			presList.setListData(seriesNames);
		}// end if
	}

	/**
	 * If close is true, a "Close" button appears in the dialog allowing the
	 * user to close the presentation after saving it.
	 */
	public void setCloseAfterSave(boolean close) {
		closeAfterSave = close;
	}

	/** Causes the focus to be set on the text entry field */
	public void focusEntryField() {
		entryField.requestFocus();
		entryField.selectAll();
	}

	/**
	 * Overrided to layout this components internal components rather than
	 * using a layout manager.
	 */
	public void doLayout() {
		// The name list is refreshed on every layout pass, so names saved since the window was
		// built appear whenever the window is resized or revalidated.
		updatePresentationList();
		Rectangle bounds = getBounds();
		int innerPanelWidth = bounds.width - INSETS.left - INSETS.right;
		int xPos = 0;
		int yPos = 0;

		headerLabel.setLocation(xPos, yPos);
		xPos += headerLabel.getWidth();

		groupNameLabel.setLocation(xPos, yPos);
		xPos = 0;
		yPos += headerLabel.getHeight() + V_SPACING;

		if(presListLabel != null) {
			presListLabel.setLocation(xPos, yPos);
			yPos += presListLabel.getHeight() + V_SPACING;

			// The list takes whatever height the fixed rows leave. For example, with a height of
			// 300, rows 20 high and yPos 50, it gets 300 - 5 - 5 - 50 - 5 - 20 - 5 - 20 - 5 - 20 =
			// 165.
			int scrollerHeight =
				bounds.height - INSETS.top - INSETS.bottom - yPos
					- V_SPACING - entryFieldLabel.getHeight() - V_SPACING - entryField.getHeight() - V_SPACING
					- saveButton.getHeight();

			if(presScroller != null) {
				presScroller.setBounds(xPos, yPos, innerPanelWidth, scrollerHeight);
				yPos += presScroller.getHeight() + V_SPACING;

				//force presList to get bounds for scrollbar init
				presScroller.doLayout();
				presScroller.setViewportView(presList);
				presScroller.getViewport().doLayout();
				presScroller.invalidate();
				presScroller.validate();
				presScroller.repaint();
				presScroller.getVerticalScrollBar().doLayout();
				presScroller.getVerticalScrollBar().repaint();
			}
		}

		entryFieldLabel.setLocation(xPos, yPos);
		yPos += entryFieldLabel.getHeight() + V_SPACING;

		entryField.setBounds(xPos, yPos, innerPanelWidth, entryField.getHeight());
		yPos += entryField.getHeight() + V_SPACING;

		// The Close button adds a third column and one more gap. For example, with an inner width
		// of 290 and Close shown, the space is 280 and each button is 93 wide. Without Close, the
		// space is 285 and each button is 142 wide.
		int buttonSpace = innerPanelWidth - (H_SPACING * (closeAfterSave ? 2 : 1));
		int buttonWidth = buttonSpace / (closeAfterSave ? 3 : 2);
		int buttonHeight = saveButton.getHeight();

		xPos = 0;
		saveButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
		// Cancel is right-aligned, so integer rounding leaves any leftover pixels in the gap
		// rather than past the edge.
		cancelButton.setBounds(innerPanelWidth-buttonWidth, yPos, buttonWidth, buttonHeight);

		if(closeAfterSave) {
			// Close fills exactly the gap between Save and Cancel. With the 290 example, Save ends
			// at 93, Close starts at 98, Cancel starts at 197, so Close is 197 - 5 - 98 = 94 wide.
			xPos = saveButton.getX() + saveButton.getWidth() + H_SPACING;
			closeButton.setBounds(xPos, yPos, cancelButton.getX() - H_SPACING - xPos, buttonHeight);
		}else {
			// Under the null layout Close stays added to the panel, so it is hidden by moving it
			// outside the visible area.
			closeButton.setLocation(-100,-100);
		}

		innerPanel.setSize(innerPanelWidth, yPos + cancelButton.getHeight());
		// The inner panel is centred in this window, so any extra width or height is split evenly
		// on both sides.
		innerPanel.setLocation(
			(bounds.width - innerPanel.getWidth())/2,
			(bounds.height - innerPanel.getHeight())/2);

		// While the overwrite prompt is up, it is stretched to cover the whole window on each
		// layout.
		if( confirmationWindowShown && confirmationWindow != null) {
			confirmationWindow.setLocation(0,0);
			confirmationWindow.setSize(bounds.getSize());
			confirmationWindow.doLayout();
		}

		repaint();
	}

	/**
	 * Overwritten to listen for button clicks.  If the Save button is clicked, and the
	 * save is not an overwrite, the current presentation is saved under the entered
	 * series name; otherwise an overwrite confirmation prompt is shown.  If the user
	 * selects Close, the presentation is closed.  Clicking the Cancel button brings the
	 * Presentation's active window back to the active image display.  Clicking the yes
	 * and no buttons in response to an overwrite confirmation prompt causes
	 * the save to be confirmed or canceled respectively.
	 *
	 * @param e Contains a command string and event source.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		debugOut("Received command: " + command);

		// Commands are matched without regard to case. The OVERWRITE commands come from the
		// confirmation prompt, which is built with this window.
		if (command.equalsIgnoreCase(SAVE_COMMAND)) {
			// A name that matches an existing series, ignoring case, needs confirmation before it
			// is saved.
			if(nameExists(entryField.getText())) {
				showOverwriteConfirmationPrompt(true);
			}else {
				savePresentationAs(entryField.getText(), closeAfterSave);
			}

		}else if (command.equalsIgnoreCase(CANCEL_COMMAND)) {
			presentation.getWindow().showSaveWindow(false);

		}else if (command.equalsIgnoreCase(CLOSE_COMMAND)) {
			closePresentation();

		}else if (command.equalsIgnoreCase(OVERWRITE_YES)) {
			savePresentationAs(entryField.getText(), closeAfterSave);

		}else if (command.equalsIgnoreCase(OVERWRITE_NO)) {
			// Choosing no removes the prompt and returns the user to the name field to edit it.
			showOverwriteConfirmationPrompt(false);
			focusEntryField();
		}
	}

	/**
	 * Sends a fake MOUSE_EXITED event to the save and cancel buttons
	 * in order to reset their rollover state.
	 */
	public void dispatchMouseExitEvents(){
		saveButton.dispatchEvent(new MouseEvent(saveButton, java.awt.event.MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		cancelButton.dispatchEvent(new MouseEvent(cancelButton, java.awt.event.MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
	}

	/** Not used. */
	public void changedUpdate(DocumentEvent e) {
	}

	/**
	 * Overritten to check for valid text inputs ie: at lest one letter long, and
	 * if the text is valid, enables the save button.
	 */
	public void insertUpdate(DocumentEvent e) {
		saveButton.setEnabled(entryField.getText().length() > 0);
	}

	/**
	 * Overritten to check for valid text inputs ie: at lest one letter long, and
	 * if the text is valid, enables the save button.
	 */
	public void removeUpdate(DocumentEvent e) {
		saveButton.setEnabled(entryField.getText().length() > 0);
	}

	/** Not used. */
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Overritten to trap for return/enter keys to cause the save button to click,
	 * and to trap for escape key meaning that the dailog shoudl close.
	 */
	public void keyReleased(KeyEvent e) {
		InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
		if (e.getSource() == entryField) {
			// Enter clicks Save only when the resource bundle value P_USE_IME is 0, which is also
			// the value used when it is absent.
			if (e.getKeyCode() == KeyEvent.VK_ENTER && irb.getInteger("P_USE_IME", 0) == 0) {
				saveButton.doClick();
			}else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				// Any exception while hiding the window on Escape is discarded.
				try {
					presentation.getWindow().showSaveWindow(false);
				} catch(Exception ex) {}
			}
			// Every key released in the entry field is consumed, so later listeners see it as
			// consumed.
			consumeKeyEvent(e);
			e.consume();
		}
	}

	/** Not used. */
	public void keyTyped(KeyEvent e) {
	}

	/** Consumes key events for the keys A-Z. */
	protected void consumeKeyEvent(KeyEvent e) {
		if(e.getKeyCode() >= KeyEvent.VK_A && e.getKeyCode() <= KeyEvent.VK_Z ) {
			e.consume();
		}
	}

	/**
	 * Overritten to set the series name entry fieldf to a series
	 * name the user selected from the list of existing series names.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Events fired while a selection is still changing are skipped. A null value, meaning
		// nothing is selected, leaves the field alone.
		if (e.getSource() == presList && !e.getValueIsAdjusting()) {
			String name = (String) presList.getSelectedValue();
			if(name != null) {
				entryField.setText(name);
				focusEntryField();
			}
		}
	}

	/**
	 * Saves the active presentation under series name name.  If closeAfterSave
	 * is set, the presentaion is closed after the save.  If the presentation was saved,
	 * this method checks to see if the group that the presentation was just
	 * saved under is a new group, and if so -- prompts the user to save the group;
	 * otherwise the group is saved.
	 */
	protected void savePresentationAs(String name, boolean closeAferSave) {
		GroupWindow groupwindow = null;
		boolean saved = false;
		// A save is skipped only when nothing changed and the name is the same. The window is
		// still hidden and the close still applies, but the group is not saved.
		if( !presentation.hasChanged() && presentation.getSeriesName().equals(name)) {

		}else {
			// The presentation is marked changed even when only the name differs, before it is
			// renamed and saved.
			presentation.changed();
			presentation.setSeriesName(name);
			presentation.savePresentation();
			saved = true;
		}

		presentation.getWindow().showSaveWindow(false);
		groupwindow = presentation.getGroupWindow();

		// This reads the closeAfterSave field, not the parameter.
		if(closeAfterSave) {
			presentation.closePresentation();
		}

		if(saved) {
			// A group that is new is saved only if the user answers yes; an existing group is
			// saved without asking.
			if(groupwindow.isNewGroup()) {
				int answer = 0;
				if(InsightConstants.USE_RESOURCE_BUNDLE) {
					answer = LocaleAwareJDialog.showConfirmDialog(
						InsightConstants.main.getActiveFrame(),
						new ResourceBundleString[] {
							new KeyString("T_SAVE_PRESENTATION_GROUP")},
						new ResourceBundleString[] {new KeyString("T_SAVE_GROUP")},
						new ResourceBundleString[][] {{new KeyString("T_YES")}, {new KeyString("T_NO")}},
						LocaleAwareJDialog.WARNING_MESSAGE);
				}else {
					answer = JOptionPane.showConfirmDialog(
						InsightConstants.main.getActiveFrame(),
						"Your Group also need to be saved.  Would you like to save your group now?",
						"save group",
						JOptionPane.YES_NO_OPTION);
				}

				if(answer == JOptionPane.YES_OPTION){
					groupwindow.saveAsGroup();
				}
			}else {
				groupwindow.saveGroup();
			}
		}
	}

	/**
	 * Closes the active presentation, and returns to the active
	 * InsightClient's active display.
	 */
	protected void closePresentation() {
		// The changed flag is cleared before the presentation is closed, so closing sees no
		// pending changes.
		presentation.setChanges(false);
		presentation.getWindow().showSaveWindow(false);
		presentation.closePresentation();
	}

	/**
	 * Returns true if name is conatained in the current list of series names.
	 *
	 * @param name the nameb of the series we are looking for in the list
	 *
	 * @return true if name is conatained in the current
	 * list of series names, and false if it is not.
	 */
	protected boolean nameExists(String name) {
		boolean exists = false;

		for(int i = 0; i < seriesNames.size(); i++) {
			String aName = (String) seriesNames.elementAt(i);
			// The match ignores case and compares against the names gathered at the last layout.
			// name must not be null.
			if(name.equalsIgnoreCase(aName)) {
				exists = true;
				break;
			}
		}

		return exists;
	}

	/**
	 * If show is false, the confrimation prompt is removed if it was previously shown.
	 * If show is true, the confirmation prompt is shown.
	 */
	protected void showOverwriteConfirmationPrompt(boolean show) {
		// The layout pass reads this flag to decide whether to resize the prompt.
		confirmationWindowShown = show;

		// Any earlier prompt is always removed first, so showing twice never adds the prompt to
		// the panel twice.
		if(confirmationWindow != null) {
			remove(confirmationWindow);
			saveButton.show();
			closeButton.show();
			cancelButton.show();
			entryField.show();
			entryFieldLabel.show();
			innerPanel.show();
			confirmationWindow = null;
		}

		if(show) {
			// One prompt instance is kept in confirmationWindowShell and reused; later prompts
			// only update its name and group text.
			if(confirmationWindowShell == null){
				confirmationWindow = confirmationWindowShell =
					new PresentationSaveConfirmationWindow(
						this,
						entryField.getText(),
						presentation.getGroupWindow().getGroupName());
			}else {
				confirmationWindow = confirmationWindowShell;
				confirmationWindow.setTextFields(
					entryField.getText(),
					presentation.getGroupWindow().getGroupName());
			}

			confirmationWindow.setSize(getSize());
			confirmationWindow.setLocation(0,0);
			confirmationWindow.doLayout();

			// Index 0 puts the prompt on top of the other children in this panel.
			add(confirmationWindow , 0);

			// The entry controls are hidden so that they cannot be clicked or typed into beneath
			// the prompt.
			saveButton.hide();
			closeButton.hide();
			cancelButton.hide();
			entryField.hide();
			entryFieldLabel.hide();
			innerPanel.hide();
		}

		repaint();
		Repainter.repaintImmediately();
	}

	/** Returns a JLabel containing text.  */
	protected JLabel createLabel(String text) {
		JLabel aLabel = new JLabel(text, JLabel.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		// The width fits the text and the height is fixed at MENU_HEIGHT, since the null layout
		// will not size the label.
		aLabel.setSize(aLabel.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);

		return aLabel;
	}

	/** Returns a JLabel containing a KeyString.  */
	protected JLabel createLabel(KeyString text) {
		JLabel aLabel = new LocaleAwareJLabel(text, JLabel.LEFT);
		aLabel.setOpaque(false);
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJLabel)aLabel).setFont("D_BUTTON_FONT");
		((LocaleAwareJLabel)aLabel).setSize(aLabel.getPreferredSize().width, "D_MENU_HEIGHT");

		return aLabel;
	}

	/** Returns a Button with text, and  whic passes action to actionListener event  */
	protected JButton createButton(String label, String action) {
		return createButton(label, action, 105, JLabel.LEFT);
	}

	/** Returns a Button with text, and  whic passes action to actionListener event  */
	protected JButton createButton(String label, String action, int width) {
		return createButton(label, action, width, JLabel.LEFT);
	}

	/** Returns a Button with text, and  whic passes action to actionListener event  */
	protected JButton createButton(String label, String action, int width, int hAlign) {
		JButton aButton = new RolloverButton(new ValueString(label)){
			// Passive buttons get a white outer border when enabled and a DISABLED_COLOR border
			// when disabled. Both use a black inner padding border.
			protected void setPassive(){
				if(isEnabled()) {
					setForeground(passiveForeground);
					setBackground(passiveBackground);
					setBorder(
						new CompoundBorder(
							new MatteBorder(1,1,1,1,Color.white),
								new MatteBorder(0,2,0,2,Color.black)));
				}else {
					setForeground(disabledForeground);
					setBackground(disabledBackground);
					setBorder(
						new CompoundBorder(
							new MatteBorder(1,1,1,1,LinkEditorWindow.DISABLED_COLOR),
								new MatteBorder(0,2,0,2,Color.black)));
				}
			}
		};

		// Disabled text is drawn in the same colour as the disabled border.
		aButton.putClientProperty("Button.disabledText", LinkEditorWindow.DISABLED_COLOR);
		aButton.setFont(CollectionConfiguration.BUTTON_FONT);
		aButton.setOpaque(true);
		aButton.setFocusPainted(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(this);
		aButton.setSize(width, CollectionConfiguration.MENU_HEIGHT);
		aButton.setHorizontalAlignment(hAlign);
		return aButton;
	}

	/** Returns a Button containing a KeyString which passes action to actionListener event  */
	protected JButton createButton(KeyString label, String action) {
		return createButton(label, action, 105, JLabel.LEFT);
	}

	/** Returns a Button containing a KeyString which passes action to actionListener event  */
	protected JButton createButton(KeyString label, String action, int width) {
		return createButton(label, action, width, JLabel.LEFT);
	}

	/** Returns a Button containing a KeyString which passes action to actionListener event  */
	protected JButton createButton(KeyString label, String action, int width, int hAlign) {
		JButton aButton = new RolloverButton(label){
			// This is the same passive styling as the String-label variant.
			protected void setPassive(){
				if(isEnabled()) {
					setForeground(passiveForeground);
					setBackground(passiveBackground);
					setBorder(
						new CompoundBorder(
							new MatteBorder(1,1,1,1,Color.white),
								new MatteBorder(0,2,0,2,Color.black)));
				}else {
					setForeground(disabledForeground);
					setBackground(disabledBackground);
					setBorder(
						new CompoundBorder(
							new MatteBorder(1,1,1,1,LinkEditorWindow.DISABLED_COLOR),
								new MatteBorder(0,2,0,2,Color.black)));
				}
			}
		};

		aButton.putClientProperty("Button.disabledText", LinkEditorWindow.DISABLED_COLOR);
		((LocaleAwareJButton)aButton).setFont("D_BUTTON_FONT");
		aButton.setOpaque(true);
		aButton.setFocusPainted(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(this);
		((LocaleAwareJButton)aButton).setSize(width, "D_MENU_HEIGHT");
		aButton.setHorizontalAlignment(hAlign);

		return aButton;
	}

	/** Creates and Returns a JTextField with a width of 105 pixels. */
	public JTextField createTextEntryField() {
		return createTextEntryField(105);
	}

	/** Creates and Returns a JTextField with a specified width. */
	public JTextField createTextEntryField(int width) {
		JTextField aTextField = new LocaleAwareJTextField();

		aTextField.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		aTextField.setForeground(CollectionConfiguration.TEXT_COLOR);
		aTextField.setCaretColor(CollectionConfiguration.TEXT_COLOR);
		aTextField.setBorder(
		new CompoundBorder(
			new MatteBorder(1,1,1,1,CollectionConfiguration.TEXT_COLOR),
				new MatteBorder(0,4,0,4,CollectionConfiguration.CONTROL_BACKGROUND)));
		((LocaleAwareJTextField)aTextField).setFont("D_ALT_TITLE_FONT");
		((LocaleAwareJTextField)aTextField).setSize(width, "D_MENU_HEIGHT");
		// This window listens to every field it creates: document edits toggle Save, and key
		// releases handle Enter and Escape.
		aTextField.getDocument().addDocumentListener(this);
		aTextField.addKeyListener(this);

		return aTextField;
	}

	/**
	 * Outputs s as a debug string.
	 *
	 * @param s the string to debug
	 */
	public static void debugOut(String s) {
		debugOut(s, 2);
	}

	/**
	 * When Debug in enabled, this outputs the string with PresentationSaveWindow: prepended
	 * to the front of s.
	 *
	 * @param s the string to debug
	 * @param level the debug level at which to output the string
	 */
	public static void debugOut(String s, int level) {
		Debug.debugOut("PresentationSaveWindow: " + s, level);
	}
}
