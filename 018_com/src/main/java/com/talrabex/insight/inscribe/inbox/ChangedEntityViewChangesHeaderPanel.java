/*
 * Shows a one-line header above the list of changes, with a title on the left, the editor's name
 * near the middle and the change date on the right. Label texts are rebuilt from the owning view
 * at the start of every layout, then the labels are positioned from their measured text widths. If
 * the three labels do not fit, they fall back to three equal columns.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class ChangedEntityViewChangesHeaderPanel extends JPanel
{
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("ChangedEntityViewChangesHeaderPanel: " +  message, level);
	}

	protected static final int SPACING            = 5;
    protected static final int LABEL_HEIGHT       = 20;
    protected static final int LABEL_WIDTH        = 45;

	protected JLabel headerLabel;
	protected JLabel editorLabel;
	protected JLabel dateLabel;

	protected ChangedEntityView changeView;

	public ChangedEntityViewChangesHeaderPanel(ChangedEntityView changeView)
	{
		super(null);

		this.changeView = changeView;

		headerLabel = MedeComponentFactory.createLabel(MedeResources.INBOX_CHANGED_ENTITY_CHANGES_HEADER);
		editorLabel = MedeComponentFactory.createLabel(MedeResources.INBOX_CHANGED_ENTITY_EDITOR);
		dateLabel = MedeComponentFactory.createLabel(MedeResources.INBOX_CHANGED_ENTITY_DATE);

		add(headerLabel);
		add(editorLabel);
		add(dateLabel);
	}

	/**
	 * Same sizing rule as the bottom panel, but adding 5 pixels of spacing per child label.
	 */
	public Dimension getPreferredSize() {
		Dimension d = getSize();
		if(getParent() instanceof JViewport)
			d.width = ((JViewport) getParent()).getExtentSize().width;

		Insets insets = getInsets();
		d.height = insets.top + insets.bottom;
		int w = d.width - insets.left - insets.right;

		Component components[] = getComponents();

		for(int i=0; i<components.length; i++)
		{
			components[i].setSize(w, 0);
			components[i].doLayout();
			d.height += components[i].getHeight() + SPACING;
		}

		return d;
	}

	public void doLayout()
	{
		// Texts are refreshed before measuring, so widths match the current editor and date.
		setLabelStates();

		//  insets
		Insets insets = getInsets();
		int x = insets.left + 5;
		int y = insets.top;
		int w = getWidth() - insets.left - insets.right - 10;
		int h = getHeight() - insets.top - insets.bottom;

		int alignCol = 0;
		int splitW = new Double(w/2).intValue();

		// Puts the top of a 20-pixel-high label 10 pixels above the vertical middle, so for a
		// height of 30 it sits at y 5.
		y = new Double(h/2).intValue() - new Double(10.0).intValue();

        //  headerLabel
        int len = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(headerLabel.getFont()), headerLabel.getText());
        alignCol += len;
        headerLabel.setBounds(x, y, len, headerLabel.getPreferredSize().height);


		len = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(editorLabel.getFont()), editorLabel.getText());
		// The editor label is centred on half the reduced width; for w 400 and a text width of 80,
		// x is 160.
		x = splitW - len/2;

		alignCol = alignCol + (x - alignCol);
		editorLabel.setBounds(x, y, len, editorLabel.getPreferredSize().height);
		alignCol += len;

        len = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(dateLabel.getFont()), dateLabel.getText());
		// The date label ends at the reduced width w; it does not add the 5-pixel left offset used
		// for the title.
		x = w - len;

		dateLabel.setBounds(x, y, len, dateLabel.getPreferredSize().height);
		alignCol += len;

		alignCol += 10;
		// alignCol ends as the editor's x plus the editor and date widths plus 10. For example,
		// 160 + 80 + 160 + 10 = 410 reaches w 400, so each label becomes 133 wide in three columns
		// starting from the title's x.
		if(alignCol >= w)
		{
			splitW = new Double(w/3).intValue();
			headerLabel.setSize(splitW, LABEL_HEIGHT);
			alignCol = headerLabel.getX() + splitW + SPACING;
			editorLabel.setBounds(alignCol, y, splitW, LABEL_HEIGHT);
			alignCol = alignCol + splitW + SPACING;
			dateLabel.setBounds(alignCol, y, splitW, LABEL_HEIGHT);
		}

	}

	public void setLabelStates()
	{
		// Label
		String labelText = MedeResources.INBOX_CHANGED_ENTITY_CHANGES_HEADER;
		headerLabel.setText(labelText);

		// Without an editor, an empty name is substituted into the editor text.
		String editor = "";
		if (changeView.getEditor() != null)
		{
			editor = changeView.getEditor().getFullName();
		}
		String editorText = MedeResources.get(MedeResources.INBOX_CHANGED_ENTITY_EDITOR, editor);
		editorLabel.setText(editorText);

		// The date comes from the view's current change list, while the editor is fixed when the
		// view is built, so only the date changes as the user navigates.
		String dateText = "";
		SimpleDate modifiedDate = changeView.getLastModifiedDate();
		if (modifiedDate != null)
		{
			dateText = modifiedDate.getClean();
		}
		dateLabel.setText(MedeResources.get(MedeResources.INBOX_CHANGED_ENTITY_DATE, dateText));
	}

}
