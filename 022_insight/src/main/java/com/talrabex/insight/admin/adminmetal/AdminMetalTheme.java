/*
 * Builds a Swing Metal theme whose colors come from the desktop's system colors, and installs
 * extra look-and-feel defaults together with hand-drawn icons. Field initializers read SystemColor
 * values when the theme is constructed. Plain wrapped copies feed the color getters, while the
 * primary and secondary triples are a darker, unchanged and lighter version of the active and
 * inactive caption colors. The constructor then writes font, color, border and icon entries into
 * the shared UIManager defaults, where any component that looks those keys up later will find
 * them. The nested icon classes paint tree expand and collapse boxes, internal-frame title buttons
 * and a check box glyph at fixed pixel coordinates.
 */
package com.talrabex.insight.admin.adminmetal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
* This is the metal theme for the Admin Tool
**/
public class AdminMetalTheme
	extends DefaultMetalTheme
{
    /**
     * Each system color is wrapped as a ColorUIResource so Swing treats it as a look-and-feel
     * default, which a later look-and-feel change may replace, unlike a color set by application
     * code.
     */
    ColorUIResource activeCaption = new ColorUIResource(SystemColor.activeCaption); 
    ColorUIResource activeCaptionBorder = new ColorUIResource(SystemColor.activeCaptionBorder); 
    ColorUIResource activeCaptionText = new ColorUIResource(SystemColor.activeCaptionText); 
    ColorUIResource control = new ColorUIResource(SystemColor.control); 
    ColorUIResource controlDkShadow = new ColorUIResource(SystemColor.controlDkShadow); 
    ColorUIResource controlHighlight = new ColorUIResource(SystemColor.controlHighlight); 
    ColorUIResource controlLtHighlight = new ColorUIResource(SystemColor.controlLtHighlight); 
    ColorUIResource controlShadow = new ColorUIResource(SystemColor.controlShadow); 
    ColorUIResource controlText = new ColorUIResource(SystemColor.controlText); 
    ColorUIResource inactiveCaption = new ColorUIResource(SystemColor.inactiveCaption); 
    ColorUIResource inactiveCaptionBorder = new ColorUIResource(SystemColor.inactiveCaptionBorder); 
    ColorUIResource inactiveCaptionText = new ColorUIResource(SystemColor.inactiveCaptionText); 
    ColorUIResource info = new ColorUIResource(SystemColor.info); 
    ColorUIResource infoText = new ColorUIResource(SystemColor.infoText); 
    ColorUIResource menu = new ColorUIResource(SystemColor.menu); 
    ColorUIResource menuText = new ColorUIResource(SystemColor.menuText); 
    ColorUIResource scrollbar = new ColorUIResource(SystemColor.scrollbar); 
    ColorUIResource text = new ColorUIResource(SystemColor.text); 
    ColorUIResource textHighlight = new ColorUIResource(SystemColor.textHighlight); 
    ColorUIResource textHighlightText = new ColorUIResource(SystemColor.textHighlightText); 
    ColorUIResource textInactiveText = new ColorUIResource(SystemColor.textInactiveText); 
    ColorUIResource textText = new ColorUIResource(SystemColor.textText); 
    ColorUIResource window = new ColorUIResource(SystemColor.window); 
    ColorUIResource windowBorder = new ColorUIResource(SystemColor.windowBorder); 
    ColorUIResource windowText = new ColorUIResource(SystemColor.windowText); 
    
    /**
     * offset must be declared before the channel fields below, because Java runs field
     * initializers in textual order and those fields read it.
     */
    int offset = 51;
    /**
     * Darker primary shade: each channel drops by offset and clamps at 0, so a caption color of
     * (10, 120, 200) gives (0, 69, 149).
     */
    int p1r = Math.max(SystemColor.activeCaption.getRed() - offset, 0);
    int p1g = Math.max(SystemColor.activeCaption.getGreen() - offset, 0);
    int p1b = Math.max(SystemColor.activeCaption.getBlue() - offset, 0);
    /**
     * Lighter primary shade: each channel rises by offset and clamps at 255, so (10, 120, 200)
     * gives (61, 171, 251).
     */
    int p3r = Math.min(SystemColor.activeCaption.getRed() + offset, 255);
    int p3g = Math.min(SystemColor.activeCaption.getGreen() + offset, 255);
    int p3b = Math.min(SystemColor.activeCaption.getBlue() + offset, 255);
    Color p1 = new Color(p1r,p1g,p1b);
    /**
     * The middle primary shade is the caption color itself, with no offset applied.
     */
    Color p2 = SystemColor.activeCaption;
    Color p3 = new Color(p3r,p3g,p3b);

    /**
     * Secondary shades repeat the same clamped arithmetic on the inactive caption color.
     */
    int s1r = Math.max(SystemColor.inactiveCaption.getRed() - offset, 0);
    int s1g = Math.max(SystemColor.inactiveCaption.getGreen() - offset, 0);
    int s1b = Math.max(SystemColor.inactiveCaption.getBlue() - offset, 0);
    int s3r = Math.min(SystemColor.inactiveCaption.getRed() + offset, 255);
    int s3g = Math.min(SystemColor.inactiveCaption.getGreen() + offset, 255);
    int s3b = Math.min(SystemColor.inactiveCaption.getBlue() + offset, 255);
    Color s1 = new Color(s1r,s1g,s1b);
    Color s2 = SystemColor.inactiveCaption;
    Color s3 = new Color(s3r,s3g,s3b);

    /**
     * Each primary and secondary getter wraps the stored shade in a new ColorUIResource on every
     * call, so callers never share one instance.
     */
    protected ColorUIResource getPrimary1() { return new ColorUIResource(p1); }
    protected ColorUIResource getPrimary2() { return new ColorUIResource(p2); }
    protected ColorUIResource getPrimary3() { return new ColorUIResource(p3); }
    protected ColorUIResource getSecondary1() { return new ColorUIResource(s1); }
    protected ColorUIResource getSecondary2() { return new ColorUIResource(s2); }
    protected ColorUIResource getSecondary3() { return new ColorUIResource(s3); }

    /**
     * These overrides return the wrapped system-color fields instead of the base theme's palette.
     */
    public ColorUIResource getDesktopColor() { return controlShadow; }
	public ColorUIResource getHighlightedTextColor() { return textHighlightText; }
	public ColorUIResource getMenuSelectedBackground() { return activeCaption; }
	public ColorUIResource getMenuSelectedForeground() { return activeCaptionText; }
	/**
	 * Routed through getWindowTitleBackground, so both resolve to the active caption color, and an
	 * override of that method changes this one too.
	 */
	public ColorUIResource getPrimaryControl() { return getWindowTitleBackground(); }
	public ColorUIResource getPrimaryControlInfo() { return controlText; }
	public ColorUIResource getSystemTextColor() { return controlText; }
	public ColorUIResource getUserTextColor() { return textText; }
	public ColorUIResource getWindowTitleBackground() { return activeCaption; }
	public ColorUIResource getWindowTitleForeground() { return activeCaptionText; }
	
	/**
	 * Runs after all field initializers, so getPrimary1 and the other getters used here already
	 * see the computed shades. UIManager.put writes into the shared defaults table, so these
	 * entries reach every component that reads the keys afterwards, not just one window.
	 */
	public AdminMetalTheme()
	{
        UIManager.put("Button.select", SystemColor.control);
        UIManager.put("InternalFrame.font", new Font("Helvetica", Font.BOLD, 12));
        UIManager.put("ToolBar.background", control);
        // The progress bar fill uses the darker primary shade.
        UIManager.put("ProgressBar.foreground", getPrimary1());
        UIManager.put("Tree.expandedIcon", ExpandedIcon.createExpandedIcon());
        UIManager.put("Tree.collapsedIcon", CollapsedIcon.createCollapsedIcon());
        UIManager.put("Tree.font", new Font("Helvetica", Font.BOLD, 12));
        // Tree text uses a fixed RGB color rather than a system color.
        UIManager.put("Tree.textForeground", new ColorUIResource(new Color(63,70,137)));
        UIManager.put("Table.selectionBackground", SystemColor.textHighlight);
        UIManager.put("Table.selectionForeground", SystemColor.textHighlightText);
        UIManager.put("ComboBox.selectionBackground", SystemColor.activeCaption);
        UIManager.put("ComboBox.selectionForeground", SystemColor.activeCaptionText);
        // One icon instance serves every check box that reads this key, which works because the
        // icon class keeps no per-component state.
        UIManager.put("CheckBox.icon", new AdminMetalCheckBoxIcon());
        // getPrimaryControlShadow and getPrimaryControlHighlight are inherited from the Metal base
        // theme and not overridden here. The thumb shadow uses the control text color through
        // getPrimaryControlInfo.
        UIManager.put("ScrollBar.thumb", getPrimaryControlShadow());
        UIManager.put("ScrollBar.thumbShadow", getPrimaryControlInfo());
        UIManager.put("ScrollBar.thumbHighlight", getPrimaryControlHighlight());
        UIManager.put("ToolTip.foreground", getWindowTitleForeground());
        // The tooltip border is a one-pixel line in the same active caption text color as the
        // tooltip foreground.
        UIManager.put("ToolTip.border", new BorderUIResource(BorderFactory.createLineBorder(getWindowTitleForeground())));
        // All four title-bar icons are built at 16 pixels, the size their fixed drawing
        // coordinates are laid out for. The minimizeIcon key gets the two-box icon, while
        // iconifyIcon gets the bar.
        UIManager.put("InternalFrame.closeIcon", new InternalFrameCloseIcon(16));
        UIManager.put("InternalFrame.maximizeIcon", new InternalFrameMaximizeIcon(16));
        UIManager.put("InternalFrame.iconifyIcon", new InternalFrameMinimizeIcon(16));
        UIManager.put("InternalFrame.minimizeIcon", new InternalFrameAltMaximizeIcon(16));
    }
 
    public String getName() { return "Admin Metal"; }


    /**
     * Shared by the tree icons: SIZE is each icon's width and height in pixels, and HALF_SIZE is
     * the center offset used for the minus and plus strokes.
     */
    protected static final int HALF_SIZE = 4;
    protected static final int SIZE = 9;
    
    /**
     * Paints the tree's expanded-node marker: a filled square with a gray outline and a horizontal
     * black stroke forming a minus sign.
     */
    public static class ExpandedIcon
	    implements Icon, Serializable 
	{
	    
	    public static Icon createExpandedIcon()     {  return new ExpandedIcon();  }
	       
	    public void paintIcon(Component c, Graphics g, int x, int y) 
	    {
			// Fills with the component's background so the box blends with the tree. A null
			// background falls back to white.
			Color backColor = c.getBackground();
			if (backColor != null)  g.setColor(backColor);
			else
			    g.setColor(Color.white);
				    
			// fillRect covers 8 by 8 pixels, but drawRect with the same width outlines 9 by 9,
			// matching SIZE, because drawRect strokes the right and bottom edges one pixel further
			// out.
			g.fillRect(x,y,SIZE-1,SIZE-1);
			g.setColor(Color.gray);
			g.drawRect(x,y,SIZE-1,SIZE-1);
	
			g.setColor(Color.black);
			// With HALF_SIZE 4, the stroke runs from x+2 to x+6 along row y+4, centered in the
			// 9-pixel box.
			g.drawLine(x + HALF_SIZE - HALF_SIZE/2, y + HALF_SIZE, x + HALF_SIZE + HALF_SIZE/2, y + HALF_SIZE);
	    }
	    
	    
	    public int  getIconWidth()      {  return SIZE;  }
	    public int  getIconHeight()     {  return SIZE;  }
	     
	} // end static class ExpandedIcon
	
	
	
	/**
	 * Adds a vertical stroke over the inherited minus sign, turning it into a plus for collapsed
	 * nodes.
	 */
	public static class CollapsedIcon extends ExpandedIcon 
	{
	    public static Icon createCollapsedIcon() {  return new CollapsedIcon();  }
	
	    public void paintIcon(Component c, Graphics g, int x, int y) 
	    {
			super.paintIcon(c, g, x, y);
	        // Column x+4 from y+2 to y+6 crosses the horizontal stroke at its midpoint. This
	        // relies on the parent call leaving the color set to black.
	        g.drawLine(x + 4, y + 2, x +4 , y + 6);
	    }
	    
		
	} // end static class CollapsedIcon 
	
	
	/**
	 * Paints the title-bar close button as a beveled square with an X. The square looks sunken
	 * while the button is pressed and armed, and raised otherwise.
	 */
	static private class InternalFrameCloseIcon implements Icon, UIResource, Serializable 
	{
		int iconSize = 16;
	
		public InternalFrameCloseIcon(int iconSize) 
		{
			this.iconSize = iconSize;
		}
	
	    public void paintIcon(Component c, Graphics g, int xOffset, int yOffset) 
	    {
		    // The component must be a JButton. Its model supplies the pressed and armed state that
		    // selects the sunken or raised drawing.
		    JButton button = (JButton)c;
		    ButtonModel model = button.getModel();
	
		    // Translating the origin lets the rest of the method use icon-relative coordinates.
		    // The matching negative translate at the end restores the caller's Graphics, which
		    // later painting shares.
		    g.translate(xOffset, yOffset);
	        Color blackColor = new Color(0,0,0);
	        // Not defined in MetalLookAndFeel
	        Color whiteColor = new Color(255,255,255);
	        Color darkShadowColor = new Color(128,128,128);
	        Color centerColor = new Color(192,192,192);
			// Only the Boolean.TRUE constant counts as active. A missing property or any other
			// value paints the top two rows in the inactive control color.
			if(button.getClientProperty("paintActive") == Boolean.TRUE) 
			    g.setColor(MetalLookAndFeel.getPrimaryControl());
			else
			    g.setColor(MetalLookAndFeel.getControl());
	
			g.fillRect(0,0,getIconWidth(),2); // top shadow
	        
	        g.setColor(centerColor);
			// The face below the two title-colored rows is filled gray before the edges and glyph
			// are drawn over it.
			g.fillRect(0,2,getIconWidth(),getIconHeight()-2);
	        
	        // we draw the x differently depending on the model state
		    if ((model.isPressed()) && (model.isArmed())) 
		    {
		        // Sunken state: dark edges on the top and left and white on the bottom and right,
		        // the reverse of the raised branch.
		        g.setColor(blackColor);
		        g.fillRect(0,2,1,getIconHeight()-3);    // left shadow
				g.fillRect(0,2,getIconWidth()-1,1);     // top shadow
	
	            // do the x
			    int x = 5;
			    int y = 6;
			    int x2 = 11;
			    int y2 = 6;
				// Each pass draws one 2-pixel segment on each diagonal and steps the two toward
				// each other. Starting from (5,6) and (11,6), after seven passes they end at
				// (11,12) and (5,12), crossing in the middle to form the X.
				for (int j=0; j < 7; j++)
				{
	    			g.fillRect(x,y,2,1);
	    			g.fillRect(x2,y2,2,1);
	    		  	x++; y++; x2--; y2++;
				}
	
				g.setColor(whiteColor);
				g.fillRect(0,getIconHeight()-1,getIconWidth(),1); // bottom highlite
				g.fillRect(getIconWidth()-1,2,1,getIconHeight()-2);   // right highlite
		
				g.setColor(darkShadowColor);
				g.fillRect(1,3,getIconWidth()-3,1);     // top shadow
				g.fillRect(1,3,1,getIconHeight()-5);    // left shadow
	
			} else {
				g.setColor(whiteColor);
				g.fillRect(0,2,1,getIconHeight()-3);    // left highlite
				g.fillRect(0,2,getIconWidth()-1,1);     // top highlite
	
				g.setColor(blackColor);
				g.fillRect(0,getIconHeight()-1,getIconWidth(),1);   // bottom shadow
				g.fillRect(getIconWidth()-1,2,1,getIconHeight()-2); // right shadow
	
				// do the x
			    int x = 4;
			    int y = 5;
			    int x2 = 10;
			    int y2 = 5;
			    // The raised X starts one pixel up and to the left of the pressed one, at (4,5)
			    // and (10,5), so pressing seems to push the glyph down and right.
			    for (int j=0; j < 7; j++)
			    {
			        g.fillRect(x,y,2,1);
			        g.fillRect(x2,y2,2,1);
			        x++; y++; x2--; y2++;
			    } 
	
				g.setColor(darkShadowColor);
				// Gray lines one pixel inside the black edges deepen the raised bevel.
				g.fillRect(getIconWidth()-2,3,1,getIconHeight()-4);     // right shadow 
				g.fillRect(1,getIconHeight()-2,getIconWidth()-2,1);     // bottom shadow
		    }
	
		    g.translate(-xOffset, -yOffset);
		}
	
		public int getIconWidth() {
			return iconSize;
		}
	    public int getIconHeight() {
			return iconSize;
		}
	}
	
	
	/**
	 * Paints two overlapping outlined boxes on the same beveled face, with the same pressed offset
	 * as the close icon. The theme installs it under the minimizeIcon key.
	 */
	static private class InternalFrameAltMaximizeIcon implements Icon, UIResource, Serializable {
		int iconSize = 16;
	
		public InternalFrameAltMaximizeIcon(int iconSize) {
			this.iconSize = iconSize;
		}
	
	    public void paintIcon(Component c, Graphics g, int xOffset, int yOffset) 
	    {
		    JButton button = (JButton)c;
		    ButtonModel model = button.getModel();
		
		    g.translate(xOffset, yOffset);
	        Color blackColor = new Color(0,0,0);
	        // Not defined in MetalLookAndFeel
	        Color whiteColor = new Color(255,255,255);
	        Color darkShadowColor = new Color(128,128,128);
	        Color centerColor = new Color(192,192,192);
			if(button.getClientProperty("paintActive") == Boolean.TRUE) {
	            g.setColor(MetalLookAndFeel.getPrimaryControl());
	        } else {
			    g.setColor(MetalLookAndFeel.getControl());
			}
	
			g.fillRect(0,0,getIconWidth(),2); // top shadow
	
	        g.setColor(centerColor);
			g.fillRect(0,2,getIconWidth(),getIconHeight()-2);
	
		    if ((model.isPressed()) && (model.isArmed())) {
		        g.setColor(blackColor);
				g.fillRect(0,2,1,getIconHeight()-3);    // left shadow
				g.fillRect(0,2,getIconWidth()-1,1);     // top shadow
	
	            // draw maximize icon
	            g.setColor(blackColor);
	            // Each box is a black 6 by 6 square whose inside is then refilled gray from its
	            // third row, leaving a two-pixel top edge and one-pixel sides and bottom.
	            g.fillRect(6,5,6,6); // bigger box
	            g.setColor(centerColor);
	            g.fillRect(7,7,4,3); // line at top of box
	            g.setColor(blackColor);
	            // Drawn after the bigger box, so it sits in front of that box where the two
	            // overlap.
	            g.fillRect(4,8,6,6); // smaller box
	            g.setColor(centerColor);
	            g.fillRect(5,10,4,3); // line at top of box
	
				g.setColor(whiteColor);
				g.fillRect(0,getIconHeight()-1,getIconWidth(),1); // bottom highlite
				g.fillRect(getIconWidth()-1,2,1,getIconHeight()-2); // right highlite
	
				g.setColor(darkShadowColor);
				g.fillRect(1,3,getIconWidth()-3,1);
				g.fillRect(1,3,1,getIconHeight()-5);
			} else {
				g.setColor(whiteColor);
				g.fillRect(0,2,1,getIconHeight()-3);    // left highlite 
				g.fillRect(0,2,getIconWidth()-1,1);     // top highlite 
	
				g.setColor(blackColor);
				g.fillRect(0,getIconHeight()-1,getIconWidth(),1);   // bottom shadow 
				g.fillRect(getIconWidth()-1,2,1,getIconHeight()-2); // right shadow 
	
	            // draw maximize icon
	            g.setColor(blackColor);
	            g.fillRect(5,4,6,6); // bigger box
	            g.setColor(centerColor);
	            g.fillRect(6,6,4,3); // line at top of box
	            g.setColor(blackColor);
	            g.fillRect(3,7,6,6); // smaller box
	            g.setColor(centerColor);
	            g.fillRect(4,9,4,3); // line at top of box
	
				g.setColor(darkShadowColor);
				g.fillRect(getIconWidth()-2,3,1,getIconHeight()-4); // right shadow
				g.fillRect(1,getIconHeight()-2,getIconWidth()-2,1); // bottom shadow
			}
	
		    g.translate(-xOffset, -yOffset);
		}
	
		public int getIconWidth() {
			return iconSize;
		}
	    public int getIconHeight() {
			return iconSize;
		}
	}
	
	
	/**
	 * Paints a single outlined box with a two-pixel top edge on the same beveled face.
	 */
	static private class InternalFrameMaximizeIcon implements Icon, UIResource, Serializable 
	{
		protected int iconSize = 16;
	
		public InternalFrameMaximizeIcon(int iconSize) {
			this.iconSize = iconSize;
		}
	
	    public void paintIcon(Component c, Graphics g, int xOffset, int yOffset) 
	    {
		    JButton button = (JButton)c;
		    ButtonModel model = button.getModel();
		
		    g.translate(xOffset, yOffset);
	        Color blackColor = new Color(0,0,0);
	        // Not defined in MetalLookAndFeel
	        Color whiteColor = new Color(255,255,255);
	        Color darkShadowColor = new Color(128,128,128);
	        Color centerColor = new Color(192,192,192);
			if(button.getClientProperty("paintActive") == Boolean.TRUE) {
	            g.setColor(MetalLookAndFeel.getPrimaryControl());
	        } else {
			    g.setColor(MetalLookAndFeel.getControl());
			}
	
			g.fillRect(0,0,getIconWidth(),2); // top shadow
	
	        g.setColor(centerColor);
			g.fillRect(0,2,getIconWidth(),getIconHeight()-2); 
	
		    if ((model.isPressed()) && (model.isArmed())) {
		        g.setColor(blackColor);
		        g.fillRect(0,2,1,getIconHeight()-3);    // left shadow 
		        g.fillRect(0,2,getIconWidth()-1,1);     // top shadow 
	
				// Box edges mix fixed coordinates with lengths derived from iconSize. At the 16
				// the theme passes, the top spans x 4 to 12, and the right edge at column 12 meets
				// it, closing the box from row 5 to row 13.
				g.fillRect(4,5,getIconWidth()-7,2);     // box top 
				g.fillRect(4,5,1,getIconHeight()-7);    // box left
	
	            g.fillRect(12,5,1,getIconHeight()-7);   // box right 
				g.fillRect(4,13,getIconWidth()-7,1);    // box bottom 
	
				g.setColor(whiteColor);
				g.fillRect(0,getIconHeight()-1,getIconWidth(),1); // bottom highlite 
				g.fillRect(getIconWidth()-1,2,1,getIconHeight()-2);     // right highlite
	
				g.setColor(darkShadowColor);
				g.fillRect(1,3,getIconWidth()-3,1);
				g.fillRect(1,3,1,getIconHeight()-5);
			} else {
				g.setColor(whiteColor);
				g.fillRect(0,2,1,getIconHeight()-3);    // left highlite 
				g.fillRect(0,2,getIconWidth()-1,1);     // top highlite 
	
				g.setColor(blackColor);
				g.fillRect(0,getIconHeight()-1,getIconWidth(),1);   // bottom shadow 
				g.fillRect(getIconWidth()-1,2,1,getIconHeight()-2); // right shadow 
	
				// The same box, shifted one pixel up and to the left for the raised state, spans x
				// 3 to 11 and y 4 to 12.
				g.fillRect(3,4,getIconWidth()-7,2);     // box top 
				g.fillRect(3,4,1,getIconHeight()-7);    // box left 
	            g.fillRect(11,4,1,getIconHeight()-7);   // box right 
				g.fillRect(3,12,getIconWidth()-7,1);    // box bottom 
	
				g.setColor(darkShadowColor);
				g.fillRect(getIconWidth()-2,3,1,getIconHeight()-4);     // right shadow 
				g.fillRect(1,getIconHeight()-2,getIconWidth()-2,1);     // bottom shadow 
			}
	
		    g.translate(-xOffset, -yOffset);
		}
	
		public int getIconWidth() {
			return iconSize;
		}
	    public int getIconHeight() {
			return iconSize;
		}
	}
	
	
	
	/**
	 * Paints a short horizontal bar near the bottom of the beveled face. The theme installs it
	 * under the iconifyIcon key.
	 */
	static private class InternalFrameMinimizeIcon implements Icon, UIResource, Serializable 
	{
		int iconSize = 16;
	
		public InternalFrameMinimizeIcon(int iconSize)      {  this.iconSize = iconSize;  }
	
	    public void paintIcon(Component c, Graphics g, int xOffset, int yOffset) 
	    {
		    JButton button = (JButton)c;
		    ButtonModel model = button.getModel();
		
		    g.translate(xOffset, yOffset);
	        Color blackColor = new Color(0,0,0);
	        // Not defined in MetalLookAndFeel
	        Color whiteColor = new Color(255,255,255);
	        Color darkShadowColor = new Color(128,128,128);
	        Color centerColor = new Color(192,192,192);
			
			if(button.getClientProperty("paintActive") == Boolean.TRUE) {
	            g.setColor(MetalLookAndFeel.getPrimaryControl());
	        } else {
			    g.setColor(MetalLookAndFeel.getControl());
			}
	
			g.fillRect(0,0,getIconWidth(),2); // top shadow
	
	        g.setColor(centerColor);
			g.fillRect(0,2,getIconWidth(),getIconHeight()-2); 
	
		    if ((model.isPressed()) && (model.isArmed())) {
		        g.setColor(blackColor);
		        g.fillRect(0,2,1,getIconHeight()-3);    // left shadow 
		        g.fillRect(0,2,getIconWidth()-1,1);     // top shadow 
				// The 6 by 2 bar sits at (5,12) when pressed and at (4,11) when raised, the same
				// one-pixel shift the other title icons use.
				g.fillRect(5,12,6,2);                   // minimize bar 
	
				g.setColor(whiteColor);
				g.fillRect(0,getIconHeight()-1,getIconWidth(),1); // bottom highlite 
				g.fillRect(getIconWidth()-1,2,1,getIconHeight()-2);     // right highlite
	
				g.setColor(darkShadowColor);
				g.fillRect(1,3,getIconWidth()-3,1);
				g.fillRect(1,3,1,getIconHeight()-5);
			} else {
				g.setColor(whiteColor);
				g.fillRect(0,2,1,getIconHeight()-3);    // left highlite 
				g.fillRect(0,2,getIconWidth()-1,1);     // top highlite 
	
				g.setColor(blackColor);
				g.fillRect(0,getIconHeight()-1,getIconWidth(),1);   // bottom shadow 
				g.fillRect(getIconWidth()-1,2,1,getIconHeight()-2); // right shadow 
				g.fillRect(4,11,6,2);                               // minimize bar 
	
				g.setColor(darkShadowColor);
				g.fillRect(getIconWidth()-2,3,1,getIconHeight()-4);     // right shadow 
				g.fillRect(1,getIconHeight()-2,getIconWidth()-2,1);     // bottom shadow
		    }
	
		    g.translate(-xOffset, -yOffset);
		}
	
		public int getIconWidth()       {  return iconSize;  }
	    public int getIconHeight()      {  return iconSize;  }
	    
	} // end class InternalFrameMinimizeIcon
	


    /**
     * Check box icon, 13 pixels square. It draws a border that depends on the enabled and pressed
     * state, and adds a check mark when the box is selected.
     */
    static private class AdminMetalCheckBoxIcon implements Icon, UIResource, Serializable
    {
        /**
         * Sizes and check-mark coordinates derive from this value, so width, height and painting
         * stay in step.
         */
        protected int getControlSize()  {  return 13;  }
    
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            // The component must be a JCheckBox. Its model gives the selection, enabled and
            // pressed state, and its foreground color is used for the check mark.
            JCheckBox cb = (JCheckBox)c;
            ButtonModel model = cb.getModel();
            int controlSize = getControlSize();
        
            boolean drawCheck = model.isSelected();
            if (model.isEnabled())
            {
                // A pressed, armed box is filled with the control shadow color before
                // drawPressed3DBorder runs. Otherwise only drawFlush3DBorder is called, with no
                // fill.
                if (model.isPressed() && model.isArmed())
                {
                    g.setColor(MetalLookAndFeel.getControlShadow());
                    g.fillRect( x, y, controlSize-1, controlSize-1 );
                    MetalUtils.drawPressed3DBorder( g, x, y, controlSize, controlSize );
                }
                else
                {
                    MetalUtils.drawFlush3DBorder( g, x, y, controlSize, controlSize );
                }
                g.setColor( MetalLookAndFeel.getControlInfo() );
            }
            else
            {
                // A disabled box gets only a one-pixel outline in the control shadow color.
                g.setColor( MetalLookAndFeel.getControlShadow() );    
                g.drawRect( x, y, controlSize-1, controlSize-1 );
            }
        
            // The check mark is drawn in the check box's foreground color whether or not the box
            // is enabled.
            if ( model.isSelected() )
            {
                g.setColor( cb.getForeground() );
                drawCheck( c, g, x, y );
            }
        }
    
	    /**
	     * With controlSize 13, a 2 by 5 block at (x+3, y+5) forms the short stroke. Two adjacent
	     * lines, from (x+9, y+3) to (x+5, y+7) and from (x+9, y+4) to (x+5, y+8), form the long
	     * stroke two pixels thick.
	     */
	    protected void drawCheck(Component c, Graphics g, int x, int y) 
	    {
			int controlSize = getControlSize();
	        g.fillRect( x+3, y+5, 2, controlSize-8 );
	        g.drawLine( x+(controlSize-4), y+3, x+5, y+(controlSize-6));
	        g.drawLine( x+(controlSize-4), y+4, x+5, y+(controlSize-5));
	    }
    
        public int getIconWidth()       {  return getControlSize();  }
        public int getIconHeight()      {  return getControlSize();  }
    
    } // end static class AdminMetalCheckBoxIcon

	

} // end class AdminMetalTheme
