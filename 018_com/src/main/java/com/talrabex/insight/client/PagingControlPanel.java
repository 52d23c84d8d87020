package com.talrabex.insight.client;

import com.talrabex.insight.client.groupworkspace.GroupWindowPagePositionDocument;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
  * This class implements a component for use in paging through data on demand.
  * This class is responsible for paging, control buttons, and knowing when
  * the page has changed.  It does ****NOT**** delete records, send off requests
  * for results to search through, hide things that are not being displayed.
  * These items are left to whatever object is listening for paging events.
  */
public class PagingControlPanel extends JPanel
						implements ActionListener, MouseListener, KeyListener
{
	/** PageCalculator to work our paging calculations around.
	  */
	protected PageCalculator pCalculator = null;

	/** Page size of the paging panel.
	  */
	protected int pageSize;

	/** Buttons controlling on and off page action
	  */
	protected JButton firstPageButton = null;
	protected JButton prevPageButton = null;
	protected JButton nextPageButton = null;
	protected JButton lastPageButton = null;

	/** Locale Strings controlling text information of this panel
	  */
	protected String pageData = null;
	protected String pageDataPlural = null;
	protected String rangeData = null;
	protected String noRangeData = null;

	/** Text labels noting page information
	  */
	protected JLabel rangeDataLabel = null;
	protected JLabel pageDataLabel = null;
	protected JTextComponent pageEntryField = null;

	/** Spacing information, both horizontally and vertically
	  */
	protected int hSpacing = 0;
	protected int vSpacing = 0;

	protected boolean isEnabled = true;

	/** Listeners notified of page changes
	  */
	protected List listeners = new Vector(0);

	/** Constructor for this paging control panel
	  */
	public PagingControlPanel(int pageSize,
		JButton firstButton, JButton prevButton,
		JButton nextButton, JButton lastButton,
		String pageData, String pageDataPlural,
		String rangeData, String noRangeData,
		int hSpacing, int vSpacing)
	{
		// A null layout manager; doLayout below places every child by hand.
		super(null);

		this.pageSize = pageSize;

		firstPageButton = firstButton;
		prevPageButton = prevButton;
		nextPageButton = nextButton;
		lastPageButton = lastButton;

		this.pageData = pageData;
		this.pageDataPlural = pageDataPlural;
		this.rangeData = rangeData;
		this.noRangeData = noRangeData;

		this.hSpacing = hSpacing;
		this.vSpacing = vSpacing;

		setOpaque(false);

		// The calculator shares this page size; changing pageSize later does not reach it.
		pCalculator = new PageCalculator(this.pageSize);

		firstPageButton.addActionListener(this);
		prevPageButton.addActionListener(this);
		nextPageButton.addActionListener(this);
		lastPageButton.addActionListener(this);

		rangeDataLabel = new JLabel(noRangeData);
		rangeDataLabel.setHorizontalAlignment(JLabel.LEFT);
		rangeDataLabel.setVerticalAlignment(JLabel.CENTER);

		pageDataLabel = new JLabel(getPageData());
		pageDataLabel.setHorizontalAlignment(JLabel.LEFT);
		pageDataLabel.setVerticalAlignment(JLabel.CENTER);
		pageDataLabel.addMouseListener(this);

		pageEntryField = new FocusableTextField("");
		pageEntryField.setOpaque(false);
		pageEntryField.setBorder(new EmptyBorder(0, 0, 0, 0));
		((FocusableTextField)pageEntryField).setHorizontalAlignment(
			JTextField.LEFT);

		pageEntryField.setEditable(true);
		pageEntryField.addKeyListener(this);
		pageEntryField.addMouseListener(this);

		// Will use the pageData/pageDataPlural fields to configure the entry
		// field for editing
		String ofStr = "of";
		String pageStr = "page";
		String pagesStr = "pages";

		// First, extract data from pageData
		Vector tokens = new Vector();
		StringTokenizer st = new StringTokenizer(pageData, " ", false);
		while (st.hasMoreTokens())
		{
			tokens.addElement(st.nextToken());
		}
		if (tokens.size() >= 2)
		{
			// The second and fourth space-separated words of pageData are taken as the "of" and
			// "page" words, so the locale string must keep that word order.
			ofStr = (String)tokens.elementAt(1);
		}
		if (tokens.size() >= 4)
		{
			pageStr = (String)tokens.elementAt(3);
		}

		// Now get data from pageDataPlural
		tokens = new Vector();
		st = new StringTokenizer(pageDataPlural, " ", false);
		while (st.hasMoreTokens())
		{
			tokens.addElement(st.nextToken());
		}
		if (tokens.size() >= 4)
		{
			// Only the fourth word of the plural string is used, as the plural page word.
			pagesStr = (String)tokens.elementAt(3);
		}

		pageEntryField.setDocument(new GroupWindowPagePositionDocument(
			ofStr, pageStr, pagesStr));
		add(firstPageButton);
		add(prevPageButton);
		add(nextPageButton);
		add(lastPageButton);
		add(rangeDataLabel);
		add(pageDataLabel);

		reset();
	}

	/** Reset the paging result to only show the defined page size
	  */
	public void reset()
	{
		// Starts as if exactly one full page of results existed, which gives a single page until a
		// real count arrives.
		pCalculator.setResultCount(pageSize, true);
		setPage(1);
	}

	/** Set the total number of results this results set is offering contains
	  * revalidates the panel to position enabled/disabled status of paging
	  * controls
	  */
	public void setResultCount(int newCount)
	{
		pCalculator.setResultCount(newCount, true);
		// Re-applies the current page so its length and the button states follow the new count; a
		// page now beyond the end moves to the last page (or page 1 when there are none).
		pCalculator.setPage(Math.max(1, Math.min(getPageNumber(), getPageCount())));
		updatePageControls();
	}

	/** Move the focus of this paging panel to a different page.  Some caveats
	  * of this method are to ensure any pagingPanelListeners don't get called.
	  */
	public void setPage(int pageNum)
	{
		// Defaults to no listener notification, so setting the page from code does not echo back
		// to listeners.
		setPage(pageNum, false);
	}

	/** Move the focus of this paging panel to a different page.  This variant
	  * allows for an override on PagingControlPanelListener implementations
	  */
	public void setPage(int pageNum, boolean update)
	{
		// Out-of-range page numbers are ignored without updating controls or notifying anyone.
		if (pageNum > 0 && pageNum <= pCalculator.getPageCount())
		{
			pCalculator.setPage(pageNum);
			updatePageControls();
			if (update)
			{
				notifyListeners();
			}
		}
	}

	/** Passes along message from PageCalculator
	  * @see PageCalculator.getPosition()
	  */
	public int getPosition()
	{
		return pCalculator.getPosition();
	}

	/** Passes along message from PageCalculator
	  * @see PageCalculator.getResultCount()
	  */
	public int getResultCount()
	{
		return pCalculator.getResultCount();
	}

	/** Passes along message from PageCalculator
	  * @see PageCalculator.getPageNumber()
	  */
	public int getPageNumber()
	{
		return pCalculator.getPageNumber();
	}

	/** Passes along message from PageCalculator
	  * @see PageCalculator.getPageCount()
	  */
	public int getPageCount()
	{
		return pCalculator.getPageCount();
	}

	/** Passes along message from PageCalculator
	  * @see PageCalculator.getStart()
	  */
	public int getStart()
	{
		return pCalculator.getStart();
	}

	/** Passes along message from PageCalculator
	  * @see PageCalculator.getLength()
	  */
	public int getLength()
	{
		return pCalculator.getLength();
	}

	/** Returns the preferred height of this component, based on the buttons
	  * and the range label
	  */
	public int getPreferredHeight()
	{
		Insets in = getInsets();

		// Uses the current button size rather than its preferred size, so the buttons must already
		// be sized.
		return (in.top+in.bottom
			+Math.max(prevPageButton.getHeight(), rangeDataLabel.getPreferredSize().height));
	}

	/** Returns the preferred width of this component, based on the buttons,
	  * labels and spacing
	  */
	public int getPreferredWidth()
	{
		Insets in = getInsets();

		// Sums the same widths and gaps that doLayout places from left to right.
		return (in.left+in.right
			+prevPageButton.getWidth()+hSpacing
			+firstPageButton.getWidth()+hSpacing
			+lastPageButton.getWidth()+hSpacing
			+nextPageButton.getWidth()+hSpacing

			+rangeDataLabel.getPreferredSize().width+hSpacing
			+pageDataLabel.getPreferredSize().width);
	}

	/** Add a paging control listener, listening for page change events
	  * @param pcpl paging control panel listener being added
	  */
	public void addPagingControlPanelListener(PagingControlPanelListener pcpl)
	{
		// Adding the same listener twice has no effect, so it is notified only once.
		if (!listeners.contains(pcpl))
		{
			listeners.add(pcpl);
		}
	}

	/** Worker method: lays out the buttons and labels left to right, keeping
	  * the buttons vertically centered
	  */
	public void doLayout()
	{
		Insets in = getInsets();
		int x = in.left;
		int y = in.top;
		int height = getHeight()-in.top-in.bottom;
		// Labels get at least the button height even when the panel is shorter.
		int lHeight = Math.max(prevPageButton.getHeight(), height);

		// Buttons keep their existing size and are only moved, centered vertically in the full
		// panel height.
		firstPageButton.setLocation(x,
			(getHeight()-firstPageButton.getHeight())/2);
		x += firstPageButton.getWidth()+hSpacing;

		prevPageButton.setLocation(x,
			(getHeight()-prevPageButton.getHeight())/2);
		x += prevPageButton.getWidth()+hSpacing;

		pageDataLabel.setSize(pageDataLabel.getPreferredSize());
		pageDataLabel.setBounds(x, y, pageDataLabel.getWidth(), lHeight);
		pageDataLabel.doLayout();
		// The entry field takes the label's bounds so it swaps in at the same spot.
		pageEntryField.setBounds(pageDataLabel.getBounds());
		pageEntryField.doLayout();
		x += pageDataLabel.getWidth()+hSpacing;

		nextPageButton.setLocation(x,
			(getHeight()-nextPageButton.getHeight())/2);
		x += nextPageButton.getWidth()+hSpacing;

		lastPageButton.setLocation(x,
			(getHeight()-lastPageButton.getHeight())/2);
		x += lastPageButton.getWidth()+hSpacing;

		// The range label takes all remaining width up to the right inset.
		rangeDataLabel.setBounds(x, y, getWidth()-in.right-x, lHeight);
		rangeDataLabel.doLayout();
	}

	/** Sets the font of this panel and passes it on to the text components
	  */
	public void setFont(Font aFont)
	{
		super.setFont(aFont);
		// Null checks are needed because the superclass constructor may call this before the
		// fields are set.
		if (rangeDataLabel != null)
		{
			rangeDataLabel.setFont(aFont);
		}
		if (pageDataLabel != null)
		{
			pageDataLabel.setFont(aFont);
		}
		if (pageEntryField != null)
		{
			pageEntryField.setFont(aFont);
		}
	}

	/** Sets the foreground color of this panel and passes it on to the text
	  * components
	  */
	public void setForeground(Color aColor)
	{
		super.setForeground(aColor);
		if (rangeDataLabel != null)
		{
			rangeDataLabel.setForeground(aColor);
		}
		if (pageDataLabel != null)
		{
			pageDataLabel.setForeground(aColor);
		}
		if (pageEntryField != null)
		{
			pageEntryField.setForeground(aColor);
		}
	}

	/** Handle the enabling of pieces and parts within this component.  When
	  * disabled, the paging buttons are removed and the range text is cleared.
	  */
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		isEnabled = enable;
		// Buttons are removed from the panel rather than only disabled, so they disappear.
		if (enable)
		{
			add(firstPageButton);
			add(prevPageButton);
			add(nextPageButton);
			add(lastPageButton);
			rangeDataLabel.setText(getRangeData());
		}
		else
		{
			remove(firstPageButton);
			remove(prevPageButton);
			remove(nextPageButton);
			remove(lastPageButton);
			enablePositionEntry(pageEntryField, false);
			// Clears rollover so a removed button does not stay highlighted after it is added
			// back.
			firstPageButton.getModel().setRollover(false);
			prevPageButton.getModel().setRollover(false);
			nextPageButton.getModel().setRollover(false);
			lastPageButton.getModel().setRollover(false);

			rangeDataLabel.setText(noRangeData);
		}
	}

	public void keyReleased(KeyEvent ke)
	{
	}

	public void keyTyped(KeyEvent ke)
	{
	}

	/** Processes the entered page when enter is pressed in a text component
	  */
	public void keyPressed(KeyEvent ke)
	{
		if (ke.getKeyCode() == KeyEvent.VK_ENTER)
		{
			// Only text component sources are processed; the cast below depends on this check.
			if (ke.getSource() instanceof JTextComponent)
			{
				processEnteredPage((JTextComponent)ke.getSource());
			}
		}
	}

	public void mouseEntered(MouseEvent me)
	{
	}

	public void mouseExited(MouseEvent me)
	{
	}

	public void mousePressed(MouseEvent me){}

	public void mouseReleased(MouseEvent me) {}

	/** Opens for editing the page data label component, if we have an edit
	  * component to edit
	  * @param me MouseEvent being passed
	  */
	public void mouseClicked(MouseEvent me)
	{
		// Clicking the label opens the editor, and clicking the open editor closes it again.
		enablePositionEntry(me.getSource());
	}

	/** Handler for actions on buttons
	  */
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == firstPageButton)
		{
			setPage(1, true);
		}
		else if (ae.getSource() == prevPageButton)
		{
			setPage(pCalculator.getPageNumber()-1, true);
		}
		else if (ae.getSource() == nextPageButton)
		{
			setPage(pCalculator.getPageNumber()+1, true);
		}
		else if (ae.getSource() == lastPageButton)
		{
			setPage(pCalculator.getPageCount(), true);
		}
	}

	/** Helper method to tell all our listeners about the change of page
	  */
	protected void notifyListeners()
	{
		for (int i = 0; listeners != null && i < listeners.size(); i++)
		{
			((PagingControlPanelListener)listeners.get(i)).pageChanged(this,
				getPageNumber());
		}
	}

	/** Worker method: updates the text components and buttons housed by this
	  * window to respond to changes in page settings
	  */
	protected void updatePageControls()
	{
		pageDataLabel.setText(getPageData());
		rangeDataLabel.setText(getRangeData());

		firstPageButton.setEnabled(pCalculator.getPageNumber() > 1);
		prevPageButton.setEnabled(pCalculator.getPageNumber() > 1);
		nextPageButton.setEnabled(pCalculator.getPageNumber() <
			pCalculator.getPageCount());
		lastPageButton.setEnabled(pCalculator.getPageNumber() <
			pCalculator.getPageCount());
	}

	/** Toggles the page entry field when the label or the field is the source
	  */
	protected void enablePositionEntry(Object source)
	{
		if (source == pageEntryField || source == pageDataLabel)
		{
			enablePositionEntry(pageEntryField,
				(pageEntryField.getParent() == null));
		}
	}

	/** Worker method: opens for editing the page data label component
	  */
	protected void enablePositionEntry(JTextComponent comp, boolean enable)
	{
		if (comp == pageEntryField)
		{
			if (enable)
			{
				if (isEnabled)
				{
					String data = pageDataLabel.getText();
					String pNum = pCalculator.getPageNumber()+"";
					int pos = data.indexOf(pNum);

					// The editor opens only if the current page number appears in the label text,
					// and that number is preselected for overwriting.
					if (pos >= 0)
					{
						add(pageEntryField);
						remove(pageDataLabel);
						pageEntryField.setText(data);
						pageEntryField.select(pos, pos+pNum.length());
						doLayout();
						pageEntryField.requestFocus();
					}
				}
			}
			else
			{
				// Swapping back to the label always runs, even while disabled, so the disable path
				// can close the editor.
				add(pageDataLabel);
				remove(pageEntryField);
				doLayout();
			}
			repaint();
		}
	}

	/** Worker method: given the comp parameter as the selected page, take the
	  * GUI out of editable mode
	  */
	protected void processEnteredPage(JTextComponent comp)
	{
		// The editor is closed before parsing, so it closes even when the text holds no number.
		enablePositionEntry(comp, false);

		StringTokenizer st = new StringTokenizer(comp.getText(), " ", false);
		boolean gotVal = false;
		int val = -1;
		while (st.hasMoreTokens())
		{
			try
			{
				// The first token that parses as an integer is taken; for text such as "3 of 7"
				// that gives 3.
				val = Integer.parseInt(st.nextToken());
				gotVal = true;
				break;
			}
			catch(NumberFormatException ex){}
		}
		if (gotVal && comp == pageEntryField && isEnabled
				&& val != getPageNumber())
		{
			setPage(val, true);
		}
	}

	/** Worker method: handle taking the data from this calculator and putting it
	  * into String form for the label components
	  * @return complete page range info
	  */
	public String getRangeData()
	{
		StringBuffer buff = new StringBuffer(30);
		if (getResultCount() > 0)
		{
			int pos = getPosition();
			buff.append(InsightResourceBundleManager.get(rangeData,
				new String[] {pos+"", (pos+getLength()-1)+"",
					getResultCount()+""}));
		}
		else
		{
			buff.append(noRangeData);
		}
		return buff.toString();
	}

	/** Worker method: handle taking the data from this calculator and putting it
	  * into String form for the label components
	  * @return complete page info
	  */
	public String getPageData()
	{
		StringBuffer buff = new StringBuffer(30);
		if (getResultCount() > 0)
		{
			int pageNo = getPageNumber();
			int pageCount = getPageCount();
			// The singular pattern is used only when there is exactly one page.
			if (pageCount == 1)
			{
				buff.append(InsightResourceBundleManager.get(pageData,
					new String[] { pageNo+"",	pageCount+""}));
			}
			else
			{
				buff.append(InsightResourceBundleManager.get(pageDataPlural,
					new String[] { pageNo+"",	pageCount+""}));
			}
		}

		// With no results the page label is empty.
		return buff.toString();
	}
}
