/*
 * Lays out the editor's central area by hand. The top panel takes a fixed-height strip, the form
 * scroller sits below it, and the bottom panel takes a fixed-height strip at the foot. A lock
 * cover panel goes over the form area when editing must be blocked. On each doLayout, editorView
 * is asked whether the entity is locked out or deleted, so the cover is shown or hidden only on
 * relayout. The setLockExceptionText methods pass their text on to the cover.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.MedeEntityLockException;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityKey;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
* Contains all of the main GUI elements that make up the central portion of
* the EditorView: EditorViewTopPanel, the form scroller, and
* EditorViewBottomPanel.
*/

public class EditorViewMainPanel
    extends JPanel

{

	protected static final int SPACING = 0;

	protected Form form;

	protected JScrollPane formScroller;
	protected EditorViewTopPanel topPanel;
	protected EditorViewBottomPanel bottomPanel;

	/**
	 * Hidden until doLayout finds the entity locked out or deleted.
	 */
	protected EditorViewLockPanel lockCoverPanel;
	protected EditorView editorView;

    protected Entity entity;


//  --------------------------------------------------------------

    /**
    * for debugging
    */
    public static void debugOut(String str)
    {
        debugOut(str, Debug.MEDIUM);
    }

//--------------------------------------------------------------

    public static void debugOut(String str, int dbgLevel)
    {
        Debug.debugOut("EditorViewMainPanel: " + str, dbgLevel);
    }

//  --------------------------------------------------------------

    public EditorViewMainPanel(EditorView ev, JScrollPane formScroller,
			EditorViewTopPanel topPanel, EditorViewBottomPanel bottomPanel)
    {
		super(null);

		setBorder(BorderFactory.createMatteBorder(0,0,0,1,Color.black));

		this.formScroller = formScroller;
		this.topPanel = topPanel;
		this.bottomPanel = bottomPanel;
		editorView = ev;

		lockCoverPanel = new EditorViewLockPanel();
		lockCoverPanel.setVisible(false);
		// Index 0 puts the cover first in z-order, so it is painted over the form and gets mouse
		// events over it.
		add(lockCoverPanel, 0);

		add(topPanel);
		add(bottomPanel);
		add(formScroller);


		setLayout(null);
	}


//--------------------------------------------------------------

    public Dimension getPreferredSize()
    {
        Dimension dim;

        dim = getSize();

        if (this.getParent() instanceof JViewport)
        {
            dim.width = ((JViewport)this.getParent()).getExtentSize().width;
        }

        Insets insets = this.getInsets();

        dim.height = insets.top + insets.bottom;

        int desiredWidth = dim.width - insets.left - insets.right;

        Component comps[] = this.getComponents();

        for (int i=0; i<comps.length; i++)
        {
            comps[i].setSize(desiredWidth, 0);
            comps[i].doLayout();
            dim.height += comps[i].getHeight() + SPACING;
        }

        return (dim);
    }//getPreferredSize()

//--------------------------------------------------------------

    public void doLayout()
    {
        Insets insets = getInsets();
	    int x = insets.left;
	    int y = insets.top;
        int w = getWidth() - insets.left - insets.right;
        int h = getHeight() - insets.top - insets.bottom;

			topPanel.setBounds(x, y, w,
					EditorView.TOP_PANEL_HEIGHT);
			y += EditorView.TOP_PANEL_HEIGHT;

			// The form takes what the two strips leave, but never less than
			// MIDDLE_PANEL_MIN_HEIGHT; when h is too small for that, the bottom panel is placed
			// past the visible height.
			int formHeight = h -
					EditorView.TOP_PANEL_HEIGHT - EditorView.BOTTOM_PANEL_HEIGHT;
			if( formHeight < EditorView.MIDDLE_PANEL_MIN_HEIGHT )
				formHeight = EditorView.MIDDLE_PANEL_MIN_HEIGHT;

			formScroller.setBounds(x, y, w, formHeight);
			formScroller.doLayout();
			y += formScroller.getHeight();


			bottomPanel.setBounds(x, y, w,
					EditorView.BOTTOM_PANEL_HEIGHT);

		// The locked-out case shows whatever text was last given through the setLockExceptionText
		// methods.
		if( editorView.isEntityLockedOut() )
		{
			// The cover spans only the form area, leaving the top and bottom panels usable; its
			// height is not raised to the form's minimum.
			lockCoverPanel.setBounds( x,
					insets.top + EditorView.TOP_PANEL_HEIGHT, w,
							h - EditorView.TOP_PANEL_HEIGHT -
							EditorView.BOTTOM_PANEL_HEIGHT );
			lockCoverPanel.setVisible(true);
			lockCoverPanel.doLayout();
		}
		else if( (editorView.getCurrentEntity() != null) &&
				(editorView.getCurrentEntity().getEntityStatus() == Entity.STATUS_DELETED) )
		{
			// The deleted message is rebuilt on every layout from the entity type's display name,
			// and the plain-text overload clears any key, so no ok button appears.
			lockCoverPanel.setLockExceptionText(
				MedeResources.get(MedeResources.ENTITY_EDITOR_DELETE_LOCK_WARNING,
						editorView.getCurrentEntity().getEntityType().getDisplayName()));

			lockCoverPanel.setBounds( x,
				insets.top + EditorView.TOP_PANEL_HEIGHT, w,
						h - EditorView.TOP_PANEL_HEIGHT -
						EditorView.BOTTOM_PANEL_HEIGHT );
			lockCoverPanel.setVisible(true);
			lockCoverPanel.doLayout();
		}
		else
		{
			// Zero bounds as well as hiding keep the cover from covering the form when neither
			// case holds.
			lockCoverPanel.setBounds(0,0, 0,0);
			lockCoverPanel.setVisible(false);
		}
    }//doLayout()

//--------------------------------------------------------------

	public void setLockExceptionText(MedeEntityLockException exception)
	{
		lockCoverPanel.setLockExceptionText(exception);
	}

//--------------------------------------------------------------

	public void setLockExceptionText(String text)
	{
		lockCoverPanel.setLockExceptionText(text);
	}

//--------------------------------------------------------------

	public void setLockExceptionText(String text, EntityKey entity)
	{
		lockCoverPanel.setLockExceptionText(text, entity);
	}




}//end of EditorViewMainPanel
