package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.inscribe.layouts.VerticalStackLayout;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;

/**
 * <p>This panel contains only one purpose: let the user scroll vertically
 * on the components contained by this scroller.</p>
 */
public class VerticalScroller
	extends JScrollPane
{

	/**
	 * This gets the vertical stack layout in the viewport
	 **/
	protected JPanel internalPanel;

	/** The constructor */
	public VerticalScroller()
	{
		this(0);
	}

	public VerticalScroller(int vGap)
	{
		setOpaque(false);
		setBorder(new EmptyBorder(0, 0, 0, 0));

		internalPanel = new JPanel();
		internalPanel.setOpaque(false);
		internalPanel.setLayout(new VerticalStackLayout(vGap));

		// Set up the viewport of the scroll pane
		getViewport().setView(internalPanel);
		// Lays out the viewport at once so the stacked panel is sized before first display.
		getViewport().doLayout();

		getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);

		getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		//make scrolling faster
		getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

		//no horizontal scroller
		setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
		// The bar is also hidden directly, on top of the never policy.
		getHorizontalScrollBar().setVisible(false);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// E X T E R N A L   M E T H O D S //
	// /////////////////////////////////////////////////////////////////////////////////////////
	// methods from JScrollPane

	public void doLayout()
	{
		// The inner stack is laid out first, so the scroll pane sees its current size when
		// deciding on scroll bars.
		internalPanel.doLayout();
		super.doLayout();
	}

	/**
	 * Add another JPanel to this scroller, must be a component for layout reasons.
	 **/
	public void addComponent(JComponent comp)
	{
		internalPanel.add(comp);
	}

	public JPanel getInternalPanel()
	{
		return internalPanel;
	}

	// /////////////////////////////////////////////////////////////////////////////////////// //

	/** Set the bounds/position of this scroller. */
	public void setBounds(int horizPos, int vertPos, int width, int height)
	{
		super.setBounds(horizPos, vertPos, width, height);
		//do a manual layout right here, so that the scroller is guaranteed to refresh itself if scrollbars apear
		getViewport().doLayout();
		doLayout();
		// Revalidates only when the vertical bar shows, since it narrows the viewport.
		if(getVerticalScrollBar().isVisible()){
			invalidate();
			validate();
			repaint();
		}
	}

	/**
	 * The argument is ignored; the constructor's getViewport calls get this subclass, which
	 * repaints immediately on scrolling.
	 */
	public void setViewport(JViewport viewport)
	{
		// the given viewport is replaced by one that repaints immediately on scrolling
		super.setViewport(new JViewport(){
			public void setViewPosition(Point p)
			{
				super.setViewPosition(p);
				repaint();
				Repainter.repaintImmediately();
			}
		});
	}
}
