package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.layouts.VerticalStackResizeWidthLayout;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntityKeyComparer;
import com.talrabex.insight.server.inscribe.EntitySearchResult;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Clickable panel that shows the caption rows of one search result and draws itself as unselected,
 * selected, range anchor or right-clicked.
 */
public class EntityFieldValueSearchThumbnail
	extends JPanel
	implements MouseListener
{

	protected EntityFieldValueSearchPanel controller;
	protected EntitySearchResult esr;


	/**
	  * Debug output function for EntityFieldValueSearchThumbnail at level 2.
	  *
	  * <p>Equivalent to calling EntityFieldValueSearchThumbnail.debugOut(s, 2);
	  *
	  * @param s the message to output
	  *
	  * @see debugOut(String, int)
	  */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/**
	  * Debug output function for EntityFieldValueSearchThumbnail.
	  *
	  * @param s the message to output
	  * @param outLevel the priority at which to print the message
	  */
	public static void debugOut(String s, int outLevel)
	{
		Debug.debugOut("EntityFieldValueSearchThumbnail: " + s, outLevel);
	}

	public static final Border UNSELECTED_BORDER = BorderFactory.createMatteBorder(1, 1, 1, 0, MedeMetalTheme.MEDE_WINDOW_BACKGROUND);
	public static final Color UNSELECTED_BKG_COLOR = MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND;
	public static final Color UNSELECTED_TEXT_COLOR = MedeMetalTheme.TEXT_COLOR;
	public static Font UNSELECTED_FONT = new Font("Dialog", Font.PLAIN, 12);

	public static final Border SELECTED_BORDER = BorderFactory.createLineBorder(MedeMetalTheme.MEDE_WINDOW_BACKGROUND, 1);
	public static final Color SELECTED_BKG_COLOR = MedeMetalTheme.MEDE_WINDOW_BACKGROUND;
	public static final Color SELECTED_TEXT_COLOR = MedeMetalTheme.TEXT_COLOR;
	public static Font SELECTED_FONT = new Font("Dialog", Font.BOLD, 12);

	public static final Border ANCHOR_BORDER = BorderFactory.createLineBorder(Color.white, 1);
	public static final Color ANCHOR_BKG_COLOR = Color.red;
	public static final Color ANCHOR_TEXT_COLOR = Color.white;

	public static final Border RIGHT_CLICK_BORDER = BorderFactory.createLineBorder(MetalLookAndFeel.getPrimaryControl(), 1);

	protected List fieldValueLabels = new Vector();

	/**
	  * Specifies whether this thumbnail is currently visually selected (the border
	  * should be drawn like a selected thumbnail).
	  */
	protected boolean isSelected = false;

	/**
	  * Specifies whether this thumbnail is currently the range selection anchor
	  * (the border should be drawn like the anchor thumbnail).
	  */
	protected boolean isAnchor = false;

	/**
	  * Specifies whether this thumbnail should be visually "right clicked"
	  */
	protected boolean isRightClicked = false;

	public EntityFieldValueSearchThumbnail(EntitySearchResult r, EntityFieldValueSearchPanel p)
	{
		super(null);

		esr = r;
		controller = p;
		setLayout(new VerticalStackResizeWidthLayout(2));
		setOpaque(true);

		addFieldValueLabels();
		// Size is taken after the labels are added so the preferred size includes them.
		setSize(getPreferredSize());
		addMouseListener(this);
		setToolTipText(EntityManager.getInstance().getEntityType(esr.getEntityTypeID()).getDisplayName() + " - " + esr.getEntityID());

		// Applies the initial unselected look once the labels exist, because the label fonts and
		// colors are set from fieldValueLabels.
		drawSelected();
	}

	/**
	 * Two thumbnails are equal when their entity keys agree, so separate panels for the same
	 * result compare equal; any other object is equal only to itself.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof EntityFieldValueSearchThumbnail)
		{
			EntityFieldValueSearchThumbnail t = (EntityFieldValueSearchThumbnail) o;

			return EntityKeyComparer.keysAgree(esr, t.getEntityKey());
		}
		else
		{
			return o == this;
		}
	}
	
	public long getEntityID()
	{
		return esr.getEntityID();
	}
	
	public EntityKey getEntityKey()
	{
		return esr;
	}

	public String toString()
	{
		return "Entity " + getEntityID();
	}

	/**
	  * Returns whether this thumbnail is visually selected (the border
	  * is drawn like a selected thumbnail).
	  *
	  * @return whether the thumnail is visually selected.
	  * @see select(boolean)
	  */
	public boolean isSelected()
	{
		return isSelected;
	}

	/**
	  * Sets whether this thumbnail is visually selected (the border
	  * is drawn like a selected thumbnail).
	  *
	  * @param selected the thumnail is visually selected or not
	  * @see isSelected()
	  */
	public void select(boolean selected)
	{
		isSelected = selected;
		drawSelected();
	}

	protected void addFieldValueLabels()
	{
		// Clears both the children and the label list so a rebuild cannot leave stale labels
		// behind to restyle.
		removeAll();
		fieldValueLabels.clear();

		String[] captionData = esr.getCaptionData();

		// If every caption entry is null or empty, one "no data" label replaces the rows, so the
		// thumbnail never ends up with no labels at all.
		boolean noData = true;

		for (int i = 0; i < captionData.length; i++)
		{
			if (captionData[i] != null && captionData[i].length() > 0)
			{
				noData = false;
				break;
			}
		}

		// Row height is measured from a sample label, so every row has the same height whatever
		// its text; the "no data" label gets two rows' worth.
		int height = new JLabel("BLAH").getPreferredSize().height;

		if (noData)
		{
			JLabel l = MedeComponentFactory.createLabel(MedeResources.get(MedeResources.NO_DATA_FOR_ENTITY, esr.getEntityID()));
			l.setFont(UNSELECTED_FONT);
			l.setSize(l.getPreferredSize().width, height * 2);
			l.setBorder(new EmptyBorder(2, 2, 2, 2));
			add(l);
			fieldValueLabels.add(l);
		}
		else
		{
			for (int i = 0; i < captionData.length; i++)
			{
				JLabel l = MedeComponentFactory.createLabel(captionData[i]);

				// The first row carries the top padding and the last row the bottom padding. With
				// a single entry only the first branch runs, so it gets no bottom padding.
				if (i == 0)
				{
					l.setBorder(new EmptyBorder(2, 2, 0, 2));
				}
				else if (i == captionData.length - 1)
				{
					l.setBorder(new EmptyBorder(0, 2, 2, 2));
				}
				else
				{
					l.setBorder(new EmptyBorder(0, 2, 0, 2));
				}

				l.setFont(UNSELECTED_FONT);
				l.setSize(l.getPreferredSize().width, height);
				add(l);
				fieldValueLabels.add(l);
			}
		}
	}

	protected void adjustLabelFontsAndColors()
	{
		Font f = (isSelected ? SELECTED_FONT : UNSELECTED_FONT);
		// The anchor's white text applies only while the thumbnail is also selected; an unselected
		// anchor is drawn as plain unselected.
		Color c = (isSelected ? (isAnchor ? ANCHOR_TEXT_COLOR : SELECTED_TEXT_COLOR) : UNSELECTED_TEXT_COLOR);

		for (int i = 0; i < fieldValueLabels.size(); i++)
		{
			JLabel l = (JLabel) fieldValueLabels.get(i);
			l.setFont(f);
			l.setForeground(c);
		}
	}

	protected void drawSelected()
	{
		// Right-click takes priority but only swaps the border, so the background and label colors
		// of the previous state stay in place.
		if (isRightClicked)
		{
			setBorder(RIGHT_CLICK_BORDER);
		}
		else if (isSelected)
        {
        	if (isAnchor)
        	{
				setBorder(ANCHOR_BORDER);
				setBackground(ANCHOR_BKG_COLOR);
				setOpaque(true);
         	}
         	else
         	{
				setBorder(SELECTED_BORDER);
				setBackground(SELECTED_BKG_COLOR);
				setOpaque(true);
         	}
        }
        else
        {
			setBorder(UNSELECTED_BORDER);
			setBackground(UNSELECTED_BKG_COLOR);
			setOpaque(true);
        }

        adjustLabelFontsAndColors();

        repaint();
	}


	/**
	 * Selection is handled on press rather than click, and the click count is passed on so the
	 * panel can tell single presses from double presses.
	 */
	public void mousePressed(MouseEvent e)
	{
		if (controller != null)
		{
			controller.thumbnailPressed(this, e.getClickCount());
		}
	}

	public void mouseClicked(MouseEvent e)
	{

	}

	public void mouseEntered(MouseEvent e)
	{

	}

	public void mouseExited(MouseEvent e)
	{

	}

	public void mouseReleased(MouseEvent e)
	{

	}

}
