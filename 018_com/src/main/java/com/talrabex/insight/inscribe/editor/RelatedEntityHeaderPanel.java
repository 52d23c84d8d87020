/*
 * Draws a one-line header for a related entity type, with the type name centred between two
 * horizontal separators and a small add button at the left. The panel uses no layout manager, so
 * doLayout places every child by hand and getPreferredSize reports the parent's width with a fixed
 * height of 18. Clicking the button goes through actionPerformed to the editor's
 * createNewRelatedEntity for this type. Without the entity map privilege the button is disabled
 * and hidden.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
* Provides a header panel for AbstractEntityEditor showing the related entity type's name and an add button.
*/
public class RelatedEntityHeaderPanel extends JPanel implements ActionListener {

	protected static final int SPACING          = 0;
	/**
	 * Height given to each separator, drawn from the label's vertical middle downward.
	 */
	protected static final int SEPERATOR_HEIGHT = 5;
	/**
	 * Absolute x for the add button, not offset from the insets, so the button sits over the left
	 * separator.
	 */
	protected static final int BUTTON_X_OFFSET  = 10;
	protected static final int BUTTON_Y_OFFSET  = 1;

	protected EntityType relatedEntityType;
	protected JTextArea relatedEntityNameLabel;
	protected JButton newButton;
	protected AbstractEntityEditor editorView;
	protected JSeparator seperatorA;
	protected JSeparator seperatorB;

	// Debug stuff.
	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level) {
		Debug.debugOut("RelatedEntityPanel: " + s, level);
	}

	/**
	* Constructs the title panel which is a textArea to contain the header text and an add button.
	*/
	public RelatedEntityHeaderPanel(EntityType relatedEntityType, AbstractEntityEditor editorView) {
		super(null);
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		this.relatedEntityType = relatedEntityType;
		this.editorView = editorView;

		String typeName = this.relatedEntityType.getName();

		// The padding spaces are part of the label text, so they count in the width measured in
		// doLayout.
		this.relatedEntityNameLabel = MedeComponentFactory.createTextAreaLabel(" " + typeName + " ");
		add(relatedEntityNameLabel);

		newButton = MedeComponentFactory.createImageButton(
			MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
			MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
			MedeMetalTheme.CollapsedIcon.createCollapsedIcon(),
			AbstractEntityEditor.COMMAND_NEW_RELATED_ENTITY,
			null, this);

		newButton.setToolTipText(MedeResources.get(MedeResources.ENTITY_EDITOR_ADD_RELATED_TOOL_TIP_TEXT, typeName));
		add(newButton);

		this.seperatorA = new JSeparator();
		this.seperatorB = new JSeparator();
		add(this.seperatorA);
		add(this.seperatorB);

		if (!InsightMede.PRIVILEGES.entityMapPriv()) {
			newButton.setEnabled(false);
			newButton.setVisible(false);
		} //nif
	}

	/**
	* Returns the parent's width and a fixed header height.
	*/
	public Dimension getPreferredSize() {
		// getSize returns a copy, so changing d below does not resize the panel.
		Dimension d = getSize();

		if (getParent() != null) {
			d.width = getParent().getWidth();
		}

		// Pre-calculate the height.
		Insets inset = getInsets();
		d.height = inset.top + inset.bottom;

		int widthToUse = d.width - inset.left - inset.right;

		Component components[] = getComponents();
		int key;
		// EntityFormElementPanel children are sized to the inner width and laid out here, so their
		// height is read after layout instead of from a preferred size.
		for (int iC = 0; iC < components.length; iC++) {
			if (components[iC] instanceof EntityFormElementPanel) {
				components[iC].setSize(widthToUse, 0);
				components[iC].doLayout();
				key = components[iC].getHeight();
				d.height += key + SPACING;
			} else {
				d.height += components[iC].getPreferredSize().height + SPACING;
			}
		}
		// The computed height is replaced by a fixed one.
		d.height = 18;
		return d;
	}

	/**
	* Does the work of positioning and spacing out the components for this container.
	*/
	public void doLayout() {
		Insets inset = getInsets();
		int leftX = inset.left;
		int topY  = inset.top;

		int elementTotalWidth  = getWidth() - inset.left - inset.right;
		int elementTotalHeight = getHeight() - inset.top - inset.bottom;

		Component[] components = getComponents();

		//The seperators take up the surplus between the textArea and the elementTotalWidth
		int textWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(relatedEntityNameLabel.getFont()), relatedEntityNameLabel.getText());
		// Each separator gets half of the width the text leaves over, using integer halves. For
		// example, width 300 and text 60 give 120, which places the label from x 120 to 180 and
		// the second separator from 180 to 300.
		int sepaWidth = new Double((elementTotalWidth / 2) - (textWidth / 2)).intValue();
		int centerHeight = new Double(relatedEntityNameLabel.getPreferredSize().height/2).intValue();

		seperatorA.setBounds(leftX, topY+centerHeight, sepaWidth, SEPERATOR_HEIGHT);
		relatedEntityNameLabel.setBounds(leftX+sepaWidth, topY, textWidth, relatedEntityNameLabel.getPreferredSize().height);
		seperatorB.setBounds(leftX+textWidth+sepaWidth, topY+centerHeight, sepaWidth, SEPERATOR_HEIGHT);

		int buttonX = BUTTON_X_OFFSET;
		// Centres the button on the label's middle plus one pixel. With label height 16 and button
		// height 12, the button top is at topY + 1 + 8 - 6 = topY + 3.
		int buttonY = topY + BUTTON_Y_OFFSET + centerHeight - (int)(newButton.getPreferredSize().height/2.0);
		newButton.setLocation(buttonX, buttonY);
		newButton.setSize(newButton.getPreferredSize().width, newButton.getPreferredSize().height);

		// Keeps this panel's height at the fixed preferred height, whatever height it was given.
		setSize(getWidth(), getPreferredSize().height);
	}

	/**
	* Responds to component generated actions to support this functionality.
	*/
	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();
		debugOut(command);
		if (command.equals(EditorView.COMMAND_NEW_RELATED_ENTITY)) {
			// Only a matching command acts; any other command is just logged.
			editorView.createNewRelatedEntity(relatedEntityType);
		}
	} //end actionPerformed()

	public int getRelatedEntityTypeID() {
		return relatedEntityType.getEntityTypeID();
	}
} //End class RelatedEntityHeaderPanel
