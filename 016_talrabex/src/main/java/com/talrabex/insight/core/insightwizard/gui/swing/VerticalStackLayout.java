package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * <b>VerticalStackLayout</b> - A layout manager that stacks components
 * vertically top to bottom using their current size.<p>
 * 
 * A very useful little layout.<P>
 * 
 */ 
public class VerticalStackLayout 
	implements LayoutManager
{
		
	// Member variables
	

	/** 
	 * Height of the strip between components.
	 */
	protected int vGap = 0;
	

	// Constructor/init methods
	
	/**
	 * Creates a new VerticalStackLayout with the default 
	 * stacking gap.
	 */
	public VerticalStackLayout() {}
	
	
	/**
	 * Creates a new VerticalStackLayout with the specified
	 * stacking gap.
	 * 
	 * @param vGap
	 */
	public VerticalStackLayout(int vGap){
		
		this.vGap = vGap;
	}   
	

	// LayoutManager methods
	

	/**
	 * Do nothing.
	 */
	public void addLayoutComponent(String name, Component c) {}


	/**
	 * Do nothing.
	 */
	public void removeLayoutComponent(Component c) {}


	/**
	 * Places each visible component below the previous one, keeping its current size
	 */
	public void layoutContainer(Container target) {
		
		// Keep track of where to place the next component.
		int y = 0;
	
		// Components keep their current size; only their location changes.
		Component tgt[] = target.getComponents();	
		
		for (int i=0; i < tgt.length; i++) {
			
			// If it is visible, then...
			if (tgt[i].isVisible()) {
				
				// Insets are applied when placing, so y counts only from the top inset.
				tgt[i].setLocation(target.getInsets().left,
								   target.getInsets().top + y);
				// A component with zero height still adds a vGap.
				y += tgt[i].getHeight() + vGap;

			}
			else {
				
				// Hidden components are moved off screen and add nothing to y.
				tgt[i].setLocation(-100, -100);
			}
		} 
	} 
	

	/**
	 * Returns the preferred layout size of the specified container,
	 * based on its contents and the height of      
	 * the container's components.
	 */
	public Dimension preferredLayoutSize(Container target) {
		
		// Max width and total height to be returned
		int hsize=0, vsize = 0;
		
		// Max width of individual components
		int maxW = 0;

		// Every component counts here, including hidden ones, so the size can be larger than what
		// layoutContainer uses.
		Component tgt[] = target.getComponents();
	
		for (int i=0; i < tgt.length; i++) {
			// Change in maxW
			if (tgt[i].getWidth() > maxW)
				maxW = tgt[i].getWidth();
			
			// Change in vsize
			vsize += tgt[i].getHeight();
			// Increase in vsize with vGap (except the last)
			if (i < tgt.length-1)
				vsize += vGap;
		} 
		
		// Determine maximum width
		hsize = maxW + target.getInsets().left + target.getInsets().right;
		
		// Determine total height
		vsize += target.getInsets().top + target.getInsets().bottom;
		
		return new Dimension(hsize, vsize);
		
	} 


	/**
	 *  Return preferred size.
	 */
	public Dimension minimumLayoutSize(Container target) {
		
	    return preferredLayoutSize(target);
    } 
	
	
} // </Class: VerticalStackLayout>
