/*
 * Lays out a container's components in full-width rows, stretching the narrower components in each
 * row so that the row spans the container's inner width. The container's very last component is
 * not stretched and, while the right-justify flag is on, is pinned to the right edge of its row.
 * layoutContainer and minimumLayoutSize share the same first stages. They size each child to its
 * preferred width, set every child to the tallest child's height, and break the children into rows
 * greedily. Both methods therefore resize the children as a side effect, and preferredLayoutSize
 * reports the same size as minimumLayoutSize.
 */
package com.talrabex.insight.client.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Vector;

public class FullyJustifiedLayout extends FlowLayout {
	/**
	 * When true, the container's last component (not the last of each row) is placed flush against
	 * the right edge of the inner width.
	 */
	protected boolean rightJustifyLastComponentInRow = true;
	/**
	 * These gap fields, not FlowLayout's own, are the ones every calculation here reads; the
	 * no-argument constructor sets both to 5.
	 */
	int hgap;
	int vgap;

	public FullyJustifiedLayout() {
		this(5, 5);
	}

	public FullyJustifiedLayout(int hgap, int vgap) {
		super(CENTER);
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			if (!target.isVisible()) {
				return;
			}

			Insets insets = target.getInsets();
			// Only the left and right insets are subtracted; positions set later start at x = 0
			// and are not shifted by insets.left.
			int targetW = target.getWidth() - insets.left - insets.right; //only the width matters
			int componentCount = target.getComponentCount();
			int currentRowSum = 0;
			int x = 0;
			int y = insets.top + vgap; //vgap = 5 by default
			int componentSum = 0;
			int componentGapSum = 0;
			int maximumWidth = 0;
			int maxHeight = 0;
			Component leftRow = null;
			Component rightRow = null;
			// Every component except the last gets 10 pixels of padding beyond its preferred
			// width; the last keeps its exact preferred width.
			for (int i = 0; i < componentCount; i++) {
				Component next = target.getComponent(i);
				if(i == componentCount-1)
					rightRow = next;
				Dimension dim = next.getPreferredSize();
				if(i == componentCount-1)
					next.setSize(dim.width,dim.height);
				else
					next.setSize(dim.width + 10,dim.height);
				if(dim.width > maximumWidth)
					maximumWidth = dim.width;
				if(dim.height > maxHeight)
					maxHeight = dim.height;
			}
			//If components need to be the same height - meaning heighest component is the height for all

			for(int i=0;i<componentCount;i++)
			{
				Component next = target.getComponent(i);
				int width = next.getWidth();
				next.setSize(new Dimension(width,maxHeight));
			}
			Vector currentRow = new Vector();
			Vector allComponentsInRows = new Vector();

			// Greedy row breaking: a component joins the row if the running sum plus its width
			// fits. With targetW 100, hgap 5 and three 40-wide components, the running sum goes 0,
			// then 45, then 90, and 90 + 40 = 130 > 100, so the third starts a new row. A first
			// component wider than targetW pushes an empty row, which the sizing loop skips.
			for (int i = 0; i < componentCount; i++) {
				Component next = target.getComponent(i);

				if (currentRow == null)
				{
					currentRow = new Vector();
				}

				if ((currentRowSum + next.getWidth()) <= targetW)
				{
					currentRowSum += (next.getWidth() + hgap);
					currentRow.addElement(next);
					if(i == componentCount-1)
						allComponentsInRows.addElement(currentRow);
				}
				else
				{

					currentRowSum = next.getWidth() + hgap;
					allComponentsInRows.addElement(currentRow);
					currentRow = new Vector();
					currentRow.addElement(next);
					if(i == componentCount-1)
						allComponentsInRows.addElement(currentRow);
				}

			}




			for(int rowIndex = 0;rowIndex<allComponentsInRows.size();rowIndex++)
			{
				Vector allComponents = (Vector)allComponentsInRows.elementAt(rowIndex);
				if(allComponents == null || allComponents.size() <= 0)
					continue;
				// The target width per component is worked out twice. The first pass finds how
				// much the components already wider than the share take up; that excess is removed
				// from the row width, and the share is computed again.
				int originalRemainingWidth = targetW;
				int widthTemp = 0;
				// In the last row, the right-pinned component's own width and one gap are
				// reserved, and the rest is shared by the other components. With targetW 300, hgap
				// 5 and a 50-wide last component in a 3-component row, that gives (300 - 55) / 2 =
				// 122.
				if((rightJustifyLastComponentInRow && rowIndex == allComponentsInRows.size() - 1 && allComponents.size() > 1)) //if last row
				{
					widthTemp = (originalRemainingWidth - (rightRow.getWidth() + hgap))/(allComponents.size() - 1);
				}
				else
				{
					// For any other row, the gaps are removed and the rest is split evenly. With
					// targetW 300, 3 components and hgap 5, that gives (300 - 10) / 3 = 96.
					widthTemp = (originalRemainingWidth - ((allComponents.size()-1) * hgap))/(allComponents.size());
				}

				for(int comIndex = 0;comIndex < allComponents.size();comIndex++)
				{
					Component com = (Component)allComponents.elementAt(comIndex);
					if(com.getWidth() > widthTemp)
					{
						originalRemainingWidth -= (com.getWidth() - widthTemp);
					}
				}

				if((rightJustifyLastComponentInRow && rowIndex == allComponentsInRows.size() - 1 && allComponents.size() > 1)) //if last row
				{
					widthTemp = (originalRemainingWidth - (rightRow.getWidth() + hgap))/(allComponents.size() - 1);
				}
				else
				{
					widthTemp = (originalRemainingWidth - ((allComponents.size()-1) * hgap))/(allComponents.size());
				}

				// Components are only ever widened here, never shrunk. For example, if one
				// component is 120 wide, the row width drops to 300 - 24 = 276, giving a share of
				// (276 - 10) / 3 = 88, and the smaller components are widened to 88.
				for(int comIndex = 0;comIndex < allComponents.size();comIndex++)
				{
					Component com = (Component)allComponents.elementAt(comIndex);
					if(com.getWidth() < widthTemp && com != rightRow)
						com.setSize(widthTemp,com.getHeight());
				}
			}

			x =  0;
			for(int rowIndex = 0;rowIndex<allComponentsInRows.size();rowIndex++)
			{
				Vector allComponents = (Vector)allComponentsInRows.elementAt(rowIndex);
				for(int comIndex = 0;comIndex < allComponents.size();comIndex++)
				{
					Component com = (Component)allComponents.elementAt(comIndex);
					// Jumping x to the right edge leaves whatever space remains between the
					// previous component and the pinned one.
					if(rightJustifyLastComponentInRow && com == rightRow)
						x = targetW - com.getWidth();
					com.setLocation(x, y);
					x += (com.getWidth() + hgap);

				}
				x=0;
				// Every row advances by the same step, because all components were given the
				// tallest component's height.
				y+= (maxHeight + vgap);

			}
		}
	}

	private void moveComponents(Container target, int x, int y, int width, int height, int rowStart, int rowEnd, boolean ltr) {
		synchronized (target.getTreeLock()) {
			int xtemp = x + (ltr ? 0 : width);
			for (int i = rowStart; i < rowEnd; i++) {
				Component c = target.getComponent(i);
				c.setLocation(xtemp, y + (height - c.getHeight()) / 2);
				xtemp += c.getWidth() + hgap;

			}
		}
	}

	public Dimension minimumLayoutSize(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int targetW = target.getWidth() - insets.left - insets.right; //only the width matters
			int componentCount = target.getComponentCount();
			int currentRowSum = 0;
			int x = 0;
			int y = insets.top + vgap; //vgap = 5 by default
			int componentSum = 0;
			int componentGapSum = 0;
			int maximumWidth = 0;
			int maxHeight = 0;
			Component leftRow = null;
			Component rightRow = null;
			for (int i = 0; i < componentCount; i++) {
				Component next = target.getComponent(i);
				if(i == componentCount-1)
					rightRow = next;
				Dimension dim = next.getPreferredSize();
				if(i == componentCount-1)
					next.setSize(dim.width,dim.height);
				else
					next.setSize(dim.width + 10,dim.height);

				if(dim.width > maximumWidth)
					maximumWidth = dim.width;
				if(dim.height > maxHeight)
					maxHeight = dim.height;
			}
			//If components need to be the same height - meaning heighest component is the height for all

			for(int i=0;i<componentCount;i++)
			{
				Component next = target.getComponent(i);
				int width = next.getWidth();
				next.setSize(new Dimension(width,maxHeight));
			}
			Vector currentRow = new Vector();
			Vector allComponentsInRows = new Vector();

			for (int i = 0; i < componentCount; i++) {
				Component next = target.getComponent(i);
				if (currentRow == null)
				{
					currentRow = new Vector();
				}

				if ((currentRowSum + next.getWidth()) <= targetW)
				{
					currentRowSum += (next.getWidth() + hgap);
					currentRow.addElement(next);
					if(i == componentCount-1)
						allComponentsInRows.addElement(currentRow);
				}
				else
				{

					currentRowSum = next.getWidth() + hgap;
					allComponentsInRows.addElement(currentRow);
					currentRow = new Vector();
					currentRow.addElement(next);
					if(i == componentCount-1)
						allComponentsInRows.addElement(currentRow);
				}

			}
			int wt = targetW;
			// The height counts one maxHeight plus one vgap per row; the top inset is not
			// included. For example, 2 rows of height 20 with vgap 5 give 50.
			int ht = allComponentsInRows.size()*maxHeight + (allComponentsInRows.size()*vgap);

			return new Dimension(wt,ht);

		}

	}

	public Dimension preferredLayoutSize(Container target) {
		return minimumLayoutSize(target);
	}

	public void setRightJustifyLastComponentInRow(boolean right)
	{
		rightJustifyLastComponentInRow = right;
	}

}
