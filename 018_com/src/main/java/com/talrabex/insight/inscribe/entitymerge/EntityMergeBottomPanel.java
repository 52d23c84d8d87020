package com.talrabex.insight.inscribe.entitymerge;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.client.TextStatusFlasher;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 *  Bottom panel of the entity merge panel, holding the paging, selection and merge buttons.
 */
public class EntityMergeBottomPanel extends JPanel implements ActionListener, TableModelListener
{
	protected static final int SPACING = 5;
	protected static final int BUTTON_HEIGHT  = 20;

	// buttons
	protected static final int PAGING_BUTTON_WIDTH  = 45;

	protected static final int SELECT_BUTTON_WIDTH = 100;

	protected static final ImageIcon PASSIVE_FIRST_PAGE_ICON = IconMaker.createImage("images/edit-passive-first-record.gif");
	protected static final ImageIcon ROLLOVER_FIRST_PAGE_ICON = IconMaker.createImage("images/edit-rollover-first-record.gif");
	protected static final ImageIcon SELECTED_FIRST_PAGE_ICON = IconMaker.createImage("images/edit-selected-first-record.gif");

	protected static final ImageIcon PASSIVE_PREVIOUS_PAGE_ICON = IconMaker.createImage("images/edit-passive-previous-record.gif");
	protected static final ImageIcon ROLLOVER_PREVIOUS_PAGE_ICON = IconMaker.createImage("images/edit-rollover-previous-record.gif");
	protected static final ImageIcon SELECTED_PREVIOUS_PAGE_ICON = IconMaker.createImage("images/edit-selected-previous-record.gif");

	protected static final ImageIcon PASSIVE_NEXT_PAGE_ICON = IconMaker.createImage("images/edit-passive-next-record.gif");
	protected static final ImageIcon ROLLOVER_NEXT_PAGE_ICON = IconMaker.createImage("images/edit-rollover-next-record.gif");
	protected static final ImageIcon SELECTED_NEXT_PAGE_ICON = IconMaker.createImage("images/edit-selected-next-record.gif");
	
	protected static final ImageIcon PASSIVE_LAST_PAGE_ICON = IconMaker.createImage("images/edit-passive-last-record.gif");
	protected static final ImageIcon ROLLOVER_LAST_PAGE_ICON = IconMaker.createImage("images/edit-rollover-last-record.gif");
	protected static final ImageIcon SELECTED_LAST_PAGE_ICON = IconMaker.createImage("images/edit-selected-last-record.gif");

	// widgets
	protected JButton firstPageButton;
	protected JButton prevPageButton;
	protected JButton nextPageButton;
	protected JButton lastPageButton;

	protected JLabel pageLabel;

	protected JButton selectAllButton;
 	protected JButton selectNoneButton;
	protected JButton mergeButton;

    /** Status messages appear here */
    protected JTextArea statusLabel;
    
    /** A TextStatusFlasher used to flash status messages during searches, etc. */
    protected TextStatusFlasher statusFlasher;

	// the owning merge panel
	protected EntityMergePanel mergePanel;

	/**
	 *	Debugging method.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/**
	 *	Debugging method.
	 */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("TableViewPanel: " + s, level);
	}

	/**
	 *	Constructor.
	 */
	public EntityMergeBottomPanel(EntityMergePanel mergePanel)
	{
		// Null layout manager: every child is placed by hand in doLayout, so a new component stays
		// invisible until it gets bounds there.
		super(null);
		
		// add a bit of padding on the sides...
		setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		this.mergePanel = mergePanel;

		// first page button
		firstPageButton = MedeComponentFactory.createImageButton(PASSIVE_FIRST_PAGE_ICON, ROLLOVER_FIRST_PAGE_ICON, SELECTED_FIRST_PAGE_ICON, "command-goto-first-page", null, this);

		// previous page button
		prevPageButton = MedeComponentFactory.createImageButton(PASSIVE_PREVIOUS_PAGE_ICON, ROLLOVER_PREVIOUS_PAGE_ICON, SELECTED_PREVIOUS_PAGE_ICON, "command-goto-prev-page", null, this);

		// next page button
		nextPageButton = MedeComponentFactory.createImageButton(PASSIVE_NEXT_PAGE_ICON, ROLLOVER_NEXT_PAGE_ICON, SELECTED_NEXT_PAGE_ICON, "command-goto-next-page", null, this);

		// last page button
		lastPageButton = MedeComponentFactory.createImageButton(PASSIVE_LAST_PAGE_ICON, ROLLOVER_LAST_PAGE_ICON, SELECTED_LAST_PAGE_ICON, "command-goto-last-page", null, this);

		// select all button
		selectAllButton = MedeComponentFactory.createRolloverButton(
			MedeResources.SELECT_ALL,
			"command-select-all",
			this,
			0);

		// select none button
		selectNoneButton = MedeComponentFactory.createRolloverButton(
			MedeResources.SELECT_NONE,
			"command-select-none",
			this,
			0);

		// merge button
		mergeButton = MedeComponentFactory.createRolloverButton(
			MedeResources.MERGE_MERGE,
			"command-merge",
			this,
			0);

		// the status text area
		statusLabel = MedeComponentFactory.createTextAreaLabel(""); // note that this will be resized later!
		
		// create the page label
		String buffer = "      "+MedeResources.TABLE_VIEW_PAGE_LABEL+"     ";
		pageLabel = MedeComponentFactory.createLabel(buffer);

		// add the components in the order they will laid out, and in the order
		// of their importance (for tab traversal)
		add(statusLabel);
		add(firstPageButton);
		add(prevPageButton);
		add(pageLabel);
		add(nextPageButton);
		add(lastPageButton);
		add(selectAllButton);
		add(selectNoneButton);
		add(mergeButton);
	}

	/**
	 *	Returns what the size of this panel should be based on its components.
	 */
	public Dimension getPreferredSize()
	{
		// Starts from the current size and only recomputes the height; the width is the current
		// width unless the parent is a viewport.
		Dimension out = getSize();

		if (getParent() instanceof JViewport)
		{
			out.width = ((JViewport)getParent()).getExtentSize().width;
		}

		Insets insets = getInsets();

		out.height = insets.top + insets.bottom;

		int interiorWidth = out.width - insets.left - insets.right;

		Component[] children = getComponents();
		Dimension childDim = null;

		for (int i = 0; i < children.length; i++)
		{
			// Each child is sized to the interior width with zero height and laid out so its own
			// height can be read back; this resizes the children as a side effect.
			children[i].setSize(interiorWidth, 0);
			children[i].doLayout();
			childDim = children[i].getSize();
			// Heights are summed as if the children were stacked vertically, even though doLayout
			// places them in one row.
			out.height += childDim.height + SPACING;
		}

		return out;
	}

	/**
	 * Lays out each of the components.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;

		int interiorHeight = getHeight() - insets.top - insets.bottom;
		int interiorWidth = getWidth() - insets.left - insets.right;

		// Integer division happens before the Double wrap, so the fraction is already lost. With
		// an interior height of 60, y = 60/3 - 10 = 10, which keeps the row in the upper third.
		y = new Double(interiorHeight / 3).intValue() - new Double(10.0d).intValue();

		// The label is sized to its measured text, so the next and last buttons shift right when
		// the page text gets longer.
		int labelWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(pageLabel.getFont()), pageLabel.getText());

		firstPageButton.setBounds(x, y, PAGING_BUTTON_WIDTH, BUTTON_HEIGHT);

		// Each step advances by the button width plus a fixed 5 pixel gap rather than SPACING.
		x += PAGING_BUTTON_WIDTH + 5;

		prevPageButton.setBounds(x, y, PAGING_BUTTON_WIDTH, BUTTON_HEIGHT);

		x += PAGING_BUTTON_WIDTH + 5;

		pageLabel.setBounds(x, y, labelWidth, pageLabel.getPreferredSize().height);

		x += labelWidth + 5;

		nextPageButton.setBounds(x, y, PAGING_BUTTON_WIDTH, BUTTON_HEIGHT);

		x += PAGING_BUTTON_WIDTH + 5;

		lastPageButton.setBounds(x, y, PAGING_BUTTON_WIDTH, BUTTON_HEIGHT);

		// start from the right side now...
		x = getWidth() - insets.right - SELECT_BUTTON_WIDTH;

		// Merge sits flush against the right inset, and select-none and select-all step leftward
		// from it; on a narrow panel they can overlap the paging row.
		mergeButton.setBounds(x, y, SELECT_BUTTON_WIDTH, BUTTON_HEIGHT);

		x -= SELECT_BUTTON_WIDTH + 5;

		selectNoneButton.setBounds(x, y, SELECT_BUTTON_WIDTH, BUTTON_HEIGHT);

		x -= SELECT_BUTTON_WIDTH + 5;

		selectAllButton.setBounds(x, y, SELECT_BUTTON_WIDTH, BUTTON_HEIGHT);

        // compute the width of the status label
		int statusTextWidth =
			SwingUtilities.computeStringWidth(
				Toolkit.getDefaultToolkit().getFontMetrics(statusLabel.getFont()),
				statusLabel.getText());

        // try to properly center the label
        double statusTextX = (pageLabel.getLocation().getX() + pageLabel.getWidth()) / 2;
        // Places the status text in the lower third. With an interior height of 60 this gives 60 -
        // 20 = 40, below the buttons at y = 10.
        double statusTextY = interiorHeight - (interiorHeight / 3);

		// set the bounds of the status text area
		statusLabel.setBounds(new Double(statusTextX).intValue(),
			new Double(statusTextY).intValue(),
			statusTextWidth,
			statusLabel.getPreferredSize().height);
		
		// The text area is given exactly the width of its current text, so it must be laid out
		// again whenever the text changes.
		statusLabel.doLayout();
		statusLabel.setSize(statusLabel.getWidth(), statusLabel.getHeight());
		
		// Every layout pass also refreshes the enabled states and the page label text, which can
		// change the label width used on the next pass.
		setButtonStates();
	}
	
    /**
     *  Flashes the given status messages in the status label.
     */
    protected void flashMessages(String [] messages)
    {
        if(statusFlasher == null)
        {
            // The flasher is created once and reused; later calls only swap its messages and
            // restart it.
            statusFlasher = new TextStatusFlasher(statusLabel, messages, 500, false);
        } else
        {
            statusFlasher.setMessages(messages);
            statusFlasher.setKeepGoing(true);
        }
    }

    /**
     * Stops the status message flasher.
     */
    protected void stopFlashingMessages()
    {
        if(statusFlasher != null)
        {
            statusFlasher.stopFlasher();
        }
    }

	/**
	 *	Activates or deactivates the select and merge buttons according to the state.
	 */
	public void setSelectAndMergeButtonStates()
	{
		// Selection and merge need at least one page and a non-empty table; with no table model,
		// everything stays disabled.
		if (	mergePanel.getTotalPages() > 0
			&& mergePanel.tableModel != null
			&& mergePanel.tableModel.getRowCount() > 0)
		{
			selectAllButton.setEnabled(true);
			selectNoneButton.setEnabled(true);

			// Merge needs a chosen primary row (-1 means none) and at least one row selected for
			// merge.
			if (	mergePanel.tableModel.selectedForPrimaryRowIndex != -1
				&& mergePanel.tableModel.getSelectedForMergeSet().size() > 0)
			{
				mergeButton.setEnabled(true);

			} else
			{
				mergeButton.setEnabled(false);
			}
		} else
		{
			selectAllButton.setEnabled(false);
			selectNoneButton.setEnabled(false);
			mergeButton.setEnabled(false);
		}
	}

	/**
	 *	Sets the state of the buttons respectively according to the state of the tableModel.
	 */
	public void setButtonStates()
	{
		int totalPages = mergePanel.getTotalPages();

		// paging buttons
		if (totalPages > 0)
		{
			// Page numbers are zero-based: first and previous are enabled only past page 0, while
			// next and last require current < totalPages - 1.
			if (mergePanel.getCurrentPageNumber() > 0)
			{
				firstPageButton.setEnabled(true);
				prevPageButton.setEnabled(true);
			} else
			{
				firstPageButton.setEnabled(false);
				prevPageButton.setEnabled(false);
			}

			if (mergePanel.getCurrentPageNumber() < totalPages-1 && totalPages > 0)
			{
				nextPageButton.setEnabled(true);
				lastPageButton.setEnabled(true);
			} else
			{
				nextPageButton.setEnabled(false);
				lastPageButton.setEnabled(false);
			}
		} else
		{
			firstPageButton.setEnabled(false);
			prevPageButton.setEnabled(false);
			nextPageButton.setEnabled(false);
			lastPageButton.setEnabled(false);
		}

		setSelectAndMergeButtonStates();

		// update the page label text
		String currentPageString;

		// With no pages, the raw number is shown, so the label reads as the current page number
		// (normally 0) of 0 instead of 1 of 0.
		if(mergePanel.getTotalPages() == 0)
		{
			currentPageString = new Integer(mergePanel.getCurrentPageNumber()).toString();
		}else
		{
			currentPageString = new Integer(mergePanel.getCurrentPageNumber()+1).toString();
		}

		String[] args = new String[]{currentPageString, new Integer(mergePanel.getTotalPages()).toString()};
		// The label takes two arguments: the one-based current page and the total page count.
		String labelText = MedeResources.get(MedeResources.TABLE_VIEW_PAGE_LABEL,args);
		pageLabel.setText(labelText);
	}

	/**
	 *	Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		debugOut(command);

		if (command.equals("command-goto-first-page"))
		{
			mergePanel.getFirstPage();
		} else if (command.equals("command-goto-prev-page"))
		{
			mergePanel.getPreviousPage();
		} else if (command.equals("command-goto-next-page"))
		{
			mergePanel.getNextPage();
		} else if (command.equals("command-goto-last-page"))
		{
			mergePanel.getLastPage();
		} else if (command.equals("command-select-all"))
		{
			mergePanel.setAllMergeState(Boolean.TRUE);
			
		} else if (command.equals("command-select-none"))
		{
			mergePanel.setAllMergeState(Boolean.FALSE);
			
		} else if (command.equals("command-merge"))
		{
			mergePanel.doMerge();
		}
	}

	/**
	 *	This fine fellow is listening for events where the user has
	 *	manually checked or unchecked a row.
	 */
	public void tableChanged(TableModelEvent e)
	{
		// Only UPDATE events refresh the select and merge buttons; inserts and deletes leave them
		// as they are until the next setButtonStates.
		if (e.getType() == TableModelEvent.UPDATE)
		{
			// activate or deactivate the select and merge buttons according to the state
			setSelectAndMergeButtonStates();
		}
	}

	/**
	 *  Updates the button states and flashes() text as necessary according to the action state.
	 */
	public void setUIState(int uiState)
	{
        boolean idle = (uiState == EntityMergePanel.STATE_WAITING) ? true : false;
        
        switch(uiState)
        {
            // idle
            case EntityMergePanel.STATE_WAITING:
            {
                // Going idle stops the flasher before clearing the text, so a pending flash cannot
                // write the text back.
                stopFlashingMessages();
                statusLabel.setText("");
                setButtonStates();
                break;
            }
            
            // searching
            case EntityMergePanel.STATE_SEARCHING:
            {
				flashMessages(MedeResources.SEARCH_STATUS_FLASHER);
				break;
            }
			
			// merging
			case EntityMergePanel.STATE_MERGING:
			{
                flashMessages(MedeResources.MERGE_STATUS_FLASHER);
                break;
			}
			
			default:
			{
				// do nothing
			}
        }
		
		// Any state other than 0, including unknown values, disables every button after the
		// switch.
		if(uiState != 0)
		{
			firstPageButton.setEnabled(false);
			prevPageButton.setEnabled(false);
			nextPageButton.setEnabled(false);
			lastPageButton.setEnabled(false);
			selectAllButton.setEnabled(false);
			selectNoneButton.setEnabled(false);
			mergeButton.setEnabled(false);
		}
	}
}
