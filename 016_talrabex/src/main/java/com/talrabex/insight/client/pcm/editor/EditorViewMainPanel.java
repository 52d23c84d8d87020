/*
 * Lays out an editor screen as a vertical stack with no layout manager: a fixed-height top panel,
 * a form scroller that takes the remaining height, and a fixed-height bottom panel, all in the
 * default style background colour. A cover panel over the form area is shown by doLayout only
 * while the EditorView reports the entity locked out or the current entity has status 1. Otherwise
 * it is hidden with zero bounds.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.inscribe.MedeEntityLockException;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityKey;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * The main view panel for the EditorView.
 */
public class EditorViewMainPanel
	extends JPanel
{
	/**
	 * Gap added after each child's height in getPreferredSize; with zero, the heights are summed
	 * with no gap.
	 */
	protected static final int SPACING = 0;
	protected Entity entity = null;

	protected Form form = null;
	protected JScrollPane formScroller = null;
	protected EditorViewTopPanel topPanel = null;
	protected EditorViewBottomPanel bottomPanel = null;
	protected EditorViewLockPanel lockCoverPanel = null;
	protected EditorView editorView = null;

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("EditorViewMainPanel: " + s, level);
	}

	/**
	 * All four arguments are dereferenced here, so none may be null.
	 */
	public EditorViewMainPanel(EditorView editorView, JScrollPane formScroller, EditorViewTopPanel topPanel, EditorViewBottomPanel bottomPanel)
	{
		super(null);
		this.setBorder(null);
		Color bgColor = UIMapManager.getStyle("default").getBackground();

		this.formScroller = formScroller;
		this.formScroller.getViewport().setBackground(bgColor);
		this.formScroller.setBorder(InsightWizardUtils.getBorderStyle("lowered"));

		this.topPanel = topPanel;
		this.topPanel.setBackground(bgColor);

		this.bottomPanel = bottomPanel;
		this.bottomPanel.setBackground(bgColor);

		this.editorView = editorView;
		this.editorView.setBackground(bgColor);

		// At index 0 the cover is first in z-order, so Swing paints it above the form scroller
		// where they overlap.
		lockCoverPanel = new EditorViewLockPanel();
		lockCoverPanel.setVisible(false);
		add(lockCoverPanel, 0);

		add(topPanel);
		add(bottomPanel);
		add(formScroller);

		setLayout(null);
		setBackground(bgColor);
	}

	/**
	 * Width is the current width, or the viewport's visible width inside a JViewport. Height is
	 * the insets plus, for every child including the hidden cover, the height it keeps after being
	 * resized to the inner width with zero height and laid out. This resizes the children as a
	 * side effect.
	 */
	public Dimension getPreferredSize()
	{
		Dimension size = getSize();

		// Calculate preferred size
		if(getParent() instanceof JViewport)
		{ size.width = ((JViewport)getParent()).getExtentSize().width; }

		Insets insets = getInsets();
		size.height = insets.top + insets.bottom;
		 int width = size.width - insets.left - insets.right;

		Component[] components = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			components[i].setSize(width, 0);
			components[i].doLayout();
			size.height += components[i].getHeight() + SPACING;
		}

		 return size;
   }

   public void doLayout()
   {
	   Insets insets = getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		topPanel.setBounds(xPos, yPos, width, EditorView.TOP_PANEL_HEIGHT);

		yPos = yPos + EditorView.TOP_PANEL_HEIGHT;
		// If the space left for the form is below MIDDLE_PANEL_MIN_HEIGHT the form keeps that
		// minimum, and the bottom panel is pushed below the inner area.
		int spaceLeft = height - EditorView.TOP_PANEL_HEIGHT - EditorView.BOTTOM_PANEL_HEIGHT;

		if(spaceLeft < EditorView.MIDDLE_PANEL_MIN_HEIGHT)
		{ spaceLeft = EditorView.MIDDLE_PANEL_MIN_HEIGHT; }

		formScroller.setBounds(xPos, yPos, width, spaceLeft);
		formScroller.doLayout();

		yPos = yPos + formScroller.getHeight();

		bottomPanel.setBounds(xPos, yPos, width, EditorView.BOTTOM_PANEL_HEIGHT);

		if(editorView.isEntityLockedOut())
		{
			// The cover's height is the unclamped remaining space, so it can differ from the
			// scroller's height when the minimum applied.
			lockCoverPanel.setBounds(xPos, insets.top + EditorView.TOP_PANEL_HEIGHT, width,
										height - EditorView.TOP_PANEL_HEIGHT - EditorView.BOTTOM_PANEL_HEIGHT);
			lockCoverPanel.setVisible(true);
			lockCoverPanel.doLayout();
		}
		// status 1: the entity is being deleted
		else if(editorView.getCurrentEntity() != null && editorView.getCurrentEntity().getEntityStatus() == 1)
		{
			// On every layout this branch replaces the cover text with the delete warning, which
			// names the entity type's display name.
			lockCoverPanel.setLockExceptionText(MedeResources.get(MedeResources.ENTITY_EDITOR_DELETE_LOCK_WARNING,
												editorView.getCurrentEntity().getEntityType().getDisplayName()));
			lockCoverPanel.setBounds(xPos, insets.top + EditorView.TOP_PANEL_HEIGHT, width,
										height - EditorView.TOP_PANEL_HEIGHT - EditorView.BOTTOM_PANEL_HEIGHT);
			lockCoverPanel.setVisible(true);
			lockCoverPanel.doLayout();
		}
		else
		{
			// Zero bounds as well as hidden, so the cover takes no area when neither lock case
			// applies.
			lockCoverPanel.setBounds(0, 0, 0, 0);
			lockCoverPanel.setVisible(false);
		}
   }

	/**
	 * These overloads only set the cover's text; whether the cover shows is decided in doLayout.
	 */
	public void setLockExceptionText(MedeEntityLockException e)
	{ lockCoverPanel.setLockExceptionText(e); }

	public void setLockExceptionText(String text)
	{ lockCoverPanel.setLockExceptionText(text); }

	public void setLockExceptionText(String text, EntityKey entity)
	{ lockCoverPanel.setLockExceptionText(text, entity); }
}
