package com.talrabex.insight.inscribe.inbox;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
* Tree nodes implement this interface to control how they are rendered.<p>
*
* Specifies a minimal set of bean/getter/setter methods
* that need to be implemented by every tree node.
*
*
* @see javax.swing.JTree
*/
public interface MedeInboxTreeRenderable 
{
	
	/**
	* Returns the tree-node's text.
	*/
	public String getText();
	
	
	/**
	* Updates the tree-node's text.
	*
	* @param newText	the new text
	*/
	public void setText( String newText );
	
	
	/**
	* Returns the tree-node's text Color
	*/
	public Color getTextColor();
	
	
	/**
	* Updates the tree-node's text Color
	*
	* @param color	the new color
	*/
	public void setTextColor( Color color );
	
	
	/**
	* Returns true if the tree-node's label text should be bold.
	*/
	public boolean isLabelBold();
	
	
	/**
	* Updates the bold style of the tree-node's label text.
	*
	* @param val	true if the label text should be bold
	*/
	public void setLabelBold( boolean val );
	
	
	/**
	* Returns the background Color of the tree-node's label text.
	*/
	public Color getBackgroundColor();
	
	
	/**
	* Updates the tree-node's background Color.
	*
	* @param color	the new background color
	*/
	public void setBackgroundColor( Color color );
	
	
	/**
	* Returns the tree-node's icon
	*/
	public ImageIcon getIcon();
}
