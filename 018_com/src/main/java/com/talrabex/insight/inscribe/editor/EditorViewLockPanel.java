/*
 * Draws a translucent dark cover over an editor area, with a centred message box and, when an
 * entity key is given, an ok button that brings the window holding that entity to the front.
 * Callers set the text through one of the setLockExceptionText overloads. Each overload sets or
 * clears the entity field, and doLayout reads that field to decide whether the button is shown and
 * how tall the box is. doLayout sizes the text area, then sizes and centres messagePanel, and
 * messagePanel's own layout stacks the text above the button.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeEntityLockException;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.inscribe.EntityKey;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
* Adds a semi-transparent mask with an error message in the center.  It is
* meant to prevent the user from editing.
*/

public class EditorViewLockPanel
    extends JPanel
	implements MouseListener, ActionListener

{

//--------------------------------------------------------------

    protected static final int SPACING = 5;
    protected static final int BUTTON_HEIGHT = 20;
    protected static final int BUTTON_WIDTH = 30;

	protected JTextArea messageLabel;
	protected EditorView editorView;
	protected JPanel messagePanel;
	protected JButton toFrontButton;

	/**
	 * Key of the entity whose window the ok button brings forward; null hides the button in
	 * doLayout and makes actionPerformed do nothing.
	 */
	protected EntityKey entity;

//  --------------------------------------------------------------

    /**
    * for debugging
    */
    public static void debugOut(String str)
    {
        debugOut(str, Debug.MEDIUM);
    }

//  --------------------------------------------------------------

    /**
    * for debugging
    */
    public static void debugOut(String str, int granularity)
    {
        Debug.debugOut("EditorTopPanel: " + str, granularity);
    }

//--------------------------------------------------------------

    public EditorViewLockPanel()
	{
		// Null layout so we can put a message dialog in the middle
		super(null);
		// Alpha 100 of 255 darkens what lies beneath without hiding it; with opaque false Swing
		// paints the components behind first, so paintComponent must fill this colour itself.
		setBackground(new Color(0, 0, 0, 100));
		setOpaque(false);

		messageLabel = MedeComponentFactory.createTextAreaLabel("");
		messageLabel.setForeground(Color.black);

		toFrontButton = MedeComponentFactory.createRolloverButton(
				"ok", "toFront", this);

		// Stacks children top to bottom: the first is centred vertically, each next one goes
		// SPACING*2 (10) pixels below the previous, and each is centred horizontally; it reads
		// comps[0], so it relies on the two children added below.
		messagePanel = new JPanel(null) {
			public void doLayout()
			{
				Insets insets = getInsets();
				int w = getWidth() - insets.left - insets.right;
				int h = getHeight() - insets.top - insets.bottom;

				// Stack the components vertically, each centered horizontally
				Component[] comps = getComponents();
				int y = (int)( (double)(getHeight()/2)
						- comps[0].getHeight()/2 );

				for( int i = 0; i < comps.length; i++ )
				{
					int x = (int)( (double)(getWidth()/2)
						- comps[i].getWidth()/2 );

					comps[i].setLocation( x, y );
					comps[i].doLayout();
					y += SPACING*2 + comps[i].getHeight();
				}
			}
		};
		messagePanel.add( messageLabel );
		messagePanel.add( toFrontButton );
		messagePanel.setBackground(MedeMetalTheme.MEDE_SPLASH_BACKGROUND);
		messagePanel.setOpaque(true);
		MatteBorder mb = BorderFactory.createMatteBorder(2, 2, 2, 2,
				Color.black);
		Border b = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		messagePanel.setBorder(BorderFactory.createCompoundBorder(mb,b));


		// Having a mouse listener, even with empty methods, lets this panel take mouse events over
		// its area so they do not reach the editor components under it.
		addMouseListener(this);
		add( messagePanel );
	}

//--------------------------------------------------------------

	/** Fills the panel with its translucent background over the content behind it. */
	protected void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paintComponent(g);
	}

    /**
     * Width is the current width or the viewport's visible width; height is the insets plus, per
     * child, its height after being set to that width with zero height and laid out, plus SPACING,
     * so calling this also resizes the children.
     */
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
		int w = getWidth() - insets.left - insets.right;
		int h = getHeight() - insets.top - insets.bottom;

		// Make sure we've done the message dialog first
		messageLabel.setSize(200, 50);
		messageLabel.doLayout();
		messageLabel.setSize(messageLabel.getWidth(),
				messageLabel.getPreferredSize().height);


		// With an entity the box gets room for the button: for a 40 high label and the button's
		// current height of 20 it is 40 + 20 + 75 = 135 high; without one it is 40 + 25 = 65.
		if(entity != null)
		{
			toFrontButton.setVisible(true);
			messagePanel.setSize(
					messageLabel.getWidth() + 3*SPACING*2,
					messageLabel.getHeight() + toFrontButton.getHeight() +
							15*SPACING );
		}
		else
		{
			toFrontButton.setVisible(false);
			messagePanel.setSize(
					messageLabel.getWidth() + 3*SPACING*2,
				messageLabel.getHeight() + 5*SPACING );
		}

		toFrontButton.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);

		// Integer halves come first: for a 600 by 400 area and a 230 by 135 box, msgX = 300 - 115
		// = 185 and msgY = 200 - 67 = 133.
		int msgY = (int)( (double)(h/2) - messagePanel.getHeight()/2 );
		int msgX = (int)( (double)(w/2) - messagePanel.getWidth()/2 );

		messagePanel.setLocation(msgX, msgY);
		messagePanel.doLayout();
	}

//--------------------------------------------------------------

	/**
	* Sets the text on the panel/label if this exception is thrown by trying
	* to get a lock.
	*/
	public void setLockExceptionText(MedeEntityLockException exception)
	{
		// If the exception throwing happens before any entities are loaded,
		// we need to handle that case without NPE.
		try
		{
			// Cleared before anything that can throw, so the button is hidden on both the normal
			// and the fallback path.
			entity = null;

			InsightUser user = exception.getLock().getLockingUser();
			String[] args = {
				user.getFullName(),
				exception.getLock().getLockTimeStamp().getFull()
			};

			setLockExceptionText(MedeResources.get(
					MedeResources.ENTITY_EDITOR_LOCK_WARNING, args));
		}
		catch(Exception e)
		{
			setLockExceptionText("The entity is locked.");
		}
	}

//--------------------------------------------------------------

	public void setLockExceptionText(String text)
	{
		// A plain text message never offers the ok button.
		entity = null;
		messageLabel.setText(text);
		messagePanel.doLayout();
		doLayout();
	}

//--------------------------------------------------------------

	public void setLockExceptionText(String text, EntityKey entity)
	{
		messageLabel.setText(text);
		// Setting the key here makes the doLayout below show the ok button and reserve its space.
		this.entity = entity;
		messagePanel.doLayout();
		doLayout();
	}

//--------------------------------------------------------------
// MouseListener implementation
//--------------------------------------------------------------

	public void mouseClicked(MouseEvent e)
	{
	}

//--------------------------------------------------------------

	public void mouseEntered(MouseEvent e)
	{
	}

//--------------------------------------------------------------

	public void mouseExited(MouseEvent e)
	{
	}

//--------------------------------------------------------------

	public void mousePressed(MouseEvent e)
	{
	}

//--------------------------------------------------------------

	public void mouseReleased(MouseEvent e)
	{
	}

//--------------------------------------------------------------
// ActionListener implementation
//--------------------------------------------------------------

	public void actionPerformed(ActionEvent e)
	{
		debugOut("action " + e.getActionCommand());

		// A missing key or a null window leaves the click with no effect.
		if(entity != null)
		{
			DataEditorWindow window =
					EntityManager.getInstance().getLockedWindow(entity);

			if(window != null)
			{
				window.toFront();
				AbstractEntityEditor view = null;

				// The table view is picked first when its current entity has the same key string,
				// and a match in the editor view then replaces it.
				if( window.getTableView().getCurrentEntity() != null &&
						window.getTableView().getCurrentEntity()
								.getEntityKeyString().equals(
									entity.getEntityKeyString()) )
				{
					view = window.getTableView();
					// Don't break, prefer editor view
				}

				if( window.getEditorView().getCurrentEntity() != null &&
						window.getEditorView().getCurrentEntity()
								.getEntityKeyString().equals(
									entity.getEntityKeyString()) )
				{
					view = window.getEditorView();
				}

				// If neither view shows the entity, view is still null and null is passed.
				window.setSelectedTab(view);
			}
		}
	}


}//end of class EditorViewLockPanel
