/*
 * Scroll pane whose view is one panel that stacks added buttons, lists, labels and text areas in a
 * single column. Each add method appends the component and then forces a fresh layout of the pane
 * and the panel.
 */
package com.talrabex.insight.client;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class ScrollList extends JScrollPane {

    protected JPanel internalPanel;
    

    public ScrollList() {
		setBorder(new EmptyBorder(0, 0, 0, 0));

        internalPanel = new JPanel();
		// Zero rows with one column lets the grid grow by one equal-height row per added
		// component.
		internalPanel.setLayout(new GridLayout(0, 1));

        getViewport().setView(internalPanel);
		getViewport().doLayout();

        // Asks the viewport to scroll by blitting the window contents.
        getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
        // Sets how many pixels one scroll-bar unit step moves.
        getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
    }



    public void addButton(JButton button) {
        internalPanel.add(button);
        internalPanel.setLocation(0,0);
        // Reapplies the current bounds so the setBounds override below lays out the viewport and
        // the pane for the new child.
        this.setBounds(getBounds());
        internalPanel.doLayout();
    }

    public void addList(JList list) {
        internalPanel.add(list);
        internalPanel.setLocation(0,0);
        this.setBounds(getBounds());
        internalPanel.doLayout();
    }

    public void addLabel(JLabel label) {
        internalPanel.add(label);
        internalPanel.setLocation(0,0);
        this.setBounds(getBounds());
        internalPanel.doLayout();
    }

    public void addTextArea(JTextArea textArea) {
        internalPanel.add(textArea);
        internalPanel.setLocation(0,0);
        this.setBounds(getBounds());
        internalPanel.doLayout();
    }



    public JPanel getInternalPanel() {
        return internalPanel;
    }


	/**
	 * Lays out the viewport and then the pane after every bounds change, so the stacked panel
	 * follows the new size.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		getViewport().doLayout();
		doLayout();
	}

}
