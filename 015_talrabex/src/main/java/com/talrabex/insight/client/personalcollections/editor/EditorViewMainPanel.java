package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * <p>Description: This class extends JPanel and it's main purpose to hold
 * the EditorViewTopPanel, EditorMainForm, and EditorViewBottomPanel</p>
 */
public class EditorViewMainPanel extends JPanel
{

	/**
	 * No gap is added between children when the preferred height is summed.
	 */
	final protected static int SPACING = 0;

	protected Form form;
	protected JScrollPane formScroller;
	protected EditorViewTopPanel topPanel;
	protected EditorViewBottomPanel bottomPanel;
	protected EditorView editorView;


////////////////////////////////////////////////
//			Constructor & Inits				  //
////////////////////////////////////////////////

	  /**
	   * Sets the layout manager to null, i.e. you must explicitly lay out everything
	   */
	  public EditorViewMainPanel(EditorView editorView, JScrollPane formScroller, EditorViewTopPanel topPanel, EditorViewBottomPanel bottomPanel)
	  {
		  super(null);
		  // A one-pixel black line on the right edge only.
		  setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.black));

		  this.formScroller = formScroller;
		  this.topPanel = topPanel;
		  this.bottomPanel = bottomPanel;
		  this.editorView = editorView;

		  add(topPanel);
		  add(bottomPanel);
		  add(formScroller);

		  // This repeats the null layout from the constructor; bounds still come only from
		  // doLayout.
		  setLayout(null);
	  }

////////////////////////////////////////////////
//		Component Stuff						  //
////////////////////////////////////////////////


	  /**
	   * Prefered size of the panel is calculated by adding up the heights of all the components its
	   * contains
	   */
	  public Dimension getPreferredSize()
	  {
		  // Only the width is kept; the height is the sum of the children's heights.
		  Dimension size = getSize();

		  // ensure width is same as phantom viewport
		  if (getParent() instanceof JViewport)
			  size.width = ((JViewport) getParent()).getExtentSize().width;

		  Insets ins = this.getInsets();
		  size.height = ins.top + ins.bottom;
		  int w_in = size.width - ins.left - ins.right;
		  Component[] c = this.getComponents();
		  for (int i = 0; i < c.length; i++)
		  {
			  c[i].setSize(w_in, 0);
			  c[i].doLayout();
			  size.height += c[i].getHeight() + SPACING;
		  }
		  return size;
	  }

	  /**
	   * Auto-layout for this main panel
	   */
	  public void doLayout()
	  {
		  Insets ins = this.getInsets();

		  int x = ins.left;
		  int y = ins.top;
		  int innerWidth = this.getWidth() - ins.left - ins.right;
		  int innerHeight = this.getHeight() - ins.top - ins.bottom;

		  topPanel.setBounds(	x,
		   y,
		   innerWidth,
		   EditorView.TOP_PANEL_HEIGHT);

		  int middleY = y + EditorView.TOP_PANEL_HEIGHT;

		  // The form area takes whatever height the fixed top and bottom panels leave, but never
		  // less than the minimum.
		  int middleHeight = innerHeight - EditorView.TOP_PANEL_HEIGHT - EditorView.BOTTOM_PANEL_HEIGHT;
		  if(middleHeight < EditorView.MIDDLE_PANEL_MIN_HEIGHT)
		  {
			  // When the minimum applies, the bottom panel is pushed past the visible height
			  // instead of overlapping the form.
			  middleHeight = EditorView.MIDDLE_PANEL_MIN_HEIGHT;
		  }

		  formScroller.setBounds( x, middleY, innerWidth, middleHeight );
		  formScroller.doLayout();

		  // This uses the scroller's actual height so the bottom panel sits directly under it.
		  int bottomY = middleY + formScroller.getHeight();

		  bottomPanel.setBounds( x,
		   bottomY,
		   innerWidth,
		   EditorView.BOTTOM_PANEL_HEIGHT);
	  }

	  /**
	   * Prints debugging information.
	   */
	  public static void debugOut(String msg, int level)
	  {
		  Debug.debugOut("EditorViewMainPanel: " + msg, level);
	  }

	  public static void debugOut(String msg)
	  {
		  debugOut(msg, 2);
	  }

}
