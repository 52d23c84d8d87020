/*
 * Scroll pane that stacks components vertically inside a transparent internal panel, with vertical
 * scrolling only. The JScrollPane constructor calls the overridden setViewport, so the viewport is
 * always the subclass that repaints on each scroll. Components added through addComponent go into
 * the panel, whose VerticalStackLayout uses the given gap. doLayout and setBounds lay out the
 * panel and viewport again whenever the size changes.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.core.insightwizard.gui.swing.VerticalStackLayout;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;

public class VerticalScroller extends JScrollPane
{

	protected JPanel internalPanel;

	public VerticalScroller()
	{
		this(0);
	}

	public VerticalScroller(int vGap)
	{
		setOpaque(false);
		setBorder(new EmptyBorder(0,0,0,0));
		internalPanel = new JPanel();
		internalPanel.setOpaque(false);
		internalPanel.setLayout(new VerticalStackLayout(vGap));
		// The panel becomes the view of the repainting viewport installed by setViewport during
		// construction.
		getViewport().setView(internalPanel);
		getViewport().doLayout();
		getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
		getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		// The distance scrolled per arrow click comes from the shared configuration.
		getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The policy already forbids a horizontal bar; this also hides the bar component itself.
		getHorizontalScrollBar().setVisible(false);

		setOpaque(false);
		getViewport().setOpaque(false);
		getInternalPanel().setOpaque(false);
	}

	public void doLayout()
	{
		// The panel's children are laid out before the pane lays out its viewport and scroll bars.
		internalPanel.doLayout();
		super.doLayout();
	}

	public void addComponent(JComponent aComponent)
	{
		internalPanel.add(aComponent);
	}

	public JPanel getInternalPanel()
	{
		return internalPanel;
	}

	/**
	 * Performs standard setBounds operation, and calls doLayout on the
	 * viewport and on this scroll pane.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		getViewport().doLayout();
		doLayout();
		// When the vertical bar is shown, the whole tree is validated again and repainted.
		if (getVerticalScrollBar().isVisible())
		{
			invalidate();
			validate();
			repaint();
		}
	}

	/**
	 * Ignores the given viewport and installs a new JViewport that repaints
	 * immediately whenever its view position changes.
	 */
	public void setViewport(JViewport newViewport)
	{
		// The argument is discarded, so every viewport here shows the internal panel through this
		// repainting subclass.
		super.setViewport(new JViewport()
			{
				public void setViewPosition(Point p)
				{
					super.setViewPosition(p);
					repaint();
					Repainter.repaintImmediately();
				}
			});
	}
}
