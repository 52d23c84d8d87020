package com.talrabex.insight.admin.manytomanymap;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.SaveCancelController;
import com.talrabex.insight.admin.VerticalStackResizeWidthLayout;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * <code>ManyToManyMapEditComponent</code> is the base GUI component for editing
 * a ManyToManyMap. Subclasses of this class may customize the <i>getThumbnails</i>,
 * the count text and the thumbnail layout methods documented below to provide
 * the specific view requirements of the application. The entire mechanism
 * works closely with the MappedThumbnail and MappedThumbnailViewer classes.
 * @see MappedThumbnail
 * @see MappedThumbnailViewer
 */
public class ManyToManyMapEditComponent extends EditComponent
    implements ManyToManyMapController, SaveCancelController, ActionListener
{
    // west side of viewer, integer constant indicating it
    protected static final int WEST_SIDE = 0;

    // east side of viewer, integer constant indicating it
    protected static final int EAST_SIDE = 1;

    // the normal display mode, integer constant indicating it
    protected static final int NORMAL_MODE = 0;

    // the split display mode, integer constant indicating it
    protected static final int SPLIT_MODE = 1;

    // horizontal space between the two sides of the viewer
    protected static final int HORIZONTAL_SPACE = 10;

    // vertical space between components
    protected static final int VERTICAL_SPACE = 10;

    // the space between the top and bottom viewers in the split mode
    protected static final int SPLIT_VIEW_DIVIDER_SPACE = 3;

    // the 'return' command name for use in ActionEvents
    protected static final String RETURN_COMMAND = "return-command";

    // the passive 'return' icon
    protected static final ImageIcon PASSIVE_RETURN_ICON =
        IconMaker.createImage("images/passive-close-icon.gif");

    // the rollover 'return' icon
    protected static final ImageIcon ROLLOVER_RETURN_ICON =
        IconMaker.createImage("images/rollover-close-icon.gif");

    // default text font
    protected static final Font TEXT_FONT = new Font("Dialog", Font.BOLD, 12);

    // an empty border padding the left side
    protected static final Border LEFT_PAD_BORDER = new EmptyBorder(0, 4, 0, 0);

    // the ManyToManyMap object
    protected ManyToManyMap theMap;

    // the thumbnails on the west side
    protected List westThumbnails;

    // the thumbnails on the east side
    protected List eastThumbnails;

    public MappedThumbnailViewer westViewer;

    public MappedThumbnailViewer eastViewer;

    public static void debugOut(String msg) {debugOut(msg, Debug.MEDIUM);}
    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("ManyToManyMapEditComponent: "+msg, level);
    }

    // the bottom viewer for the split mode
    protected MappedThumbnailViewer splitBottomViewer = null;

    // the top viewer for the split mode
    protected MappedThumbnailViewer splitTopViewer = null;

    // the viewer's main panel, containing the remaining split mode components
    protected JPanel splitViewPanel = null;

    // a black panel to simulate a divider bar in the split view control
    protected JPanel splitViewDivider = null;

    // the return button in the split mode
    protected JButton returnButton = null;

    // a label to display the number of thumbnails selected in the mapped panel
    protected JLabel selectionCntLabel = null;

    // a label to display the number of thumbnails left available for mapping
    protected JLabel availableCntLabel = null;

    // the anchoring point for the mapping process
    public MappedThumbnail anchorThumbnail = null;
    public MappedThumbnail lastAnchorThumbnail;

    // the anchoring panel for the mapping process (i.e. the panel in which the
    // anchor thumbnail resides)
    public MappedThumbnailViewer anchorViewer = null;

    // the side of the anchor viewer
    protected int anchorSide = WEST_SIDE;

    // the side of the target viewer
    protected int targetSide = EAST_SIDE;

    // the bounds of the west side of the viewer
    protected Rectangle westSideBounds = null;

    // the bounds of the east side of the viewer
    protected Rectangle eastSideBounds = null;

    // the target panel for the mapping process
    protected MappedThumbnailViewer targetViewer = null;

    // the target panel's thumbs
    protected List targetThumbnails = null;

    // the layout mode for the viewer
    protected int currentMode = NORMAL_MODE;

    // the previous layout mode for the viewer
    protected int lastMode = currentMode;

    // the shared layout manager for the thumbnail viewers
    protected static final LayoutManager THUMBNAIL_LAYOUT =
        new VerticalStackResizeWidthLayout();

    /**
     * Create a new ManyToManyMapEditComponent.
     * @param theMap the ManyToManyMap instance that this component will power
     */
    public ManyToManyMapEditComponent(ManyToManyMap theMap)
    {
        this.theMap = theMap;

        // With a null layout the viewers are positioned only by doLayout, which uses
        // calculateSideBounds.
        setLayout(null);

        // create the viewers
        westViewer = new MappedThumbnailViewer(getThumbnailLayout(WEST_SIDE));
        eastViewer = new MappedThumbnailViewer(getThumbnailLayout(EAST_SIDE));

        // create the split view controls
        splitTopViewer = new MappedThumbnailViewer();
        splitBottomViewer = new MappedThumbnailViewer();
        splitViewDivider = new JPanel();
        splitViewDivider.setBackground(Color.black);

        selectionCntLabel = new JLabel();
        selectionCntLabel.setFont(TEXT_FONT);
        selectionCntLabel.setBorder(LEFT_PAD_BORDER);

        availableCntLabel = new JLabel();
        availableCntLabel.setFont(TEXT_FONT);
        availableCntLabel.setBorder(LEFT_PAD_BORDER);

        // The listener is attached once here through createImageButton and again on the next line,
        // so one press can reach actionPerformed twice; actionPerformed is written so that a
        // repeat has the same result.
        returnButton = createImageButton(PASSIVE_RETURN_ICON,
                                         ROLLOVER_RETURN_ICON,
                                         ROLLOVER_RETURN_ICON,
                                         RETURN_COMMAND,
                                         this);
        returnButton.addActionListener(this);

        // The split panel has no layout manager, so this override positions every child by hand:
        // return button top-right, selection label top-left, available label along the bottom, and
        // the two viewers between them.
        splitViewPanel = new JPanel(null) {
            public void doLayout() {
                Insets insets = getInsets();
                // The button is vertically centred within the taller of itself and the selection
                // label, and the label's width stops at the button's left edge so the two never
                // overlap.
                returnButton.setLocation(getWidth() - insets.right
                                             - returnButton.getWidth(),
                                         insets.top + (Math.max(returnButton.getHeight(),
                                                 selectionCntLabel.getPreferredSize().height)
                                                 - returnButton.getHeight()) / 2);
                selectionCntLabel.setBounds(insets.left,
                                            insets.top,
                                            returnButton.getX() - insets.left,
                                            selectionCntLabel.getPreferredSize().height);
                availableCntLabel.setSize(getWidth() - insets.left - insets.right,
                                          availableCntLabel.getPreferredSize().height);
                availableCntLabel.setLocation(insets.left,
                                              getHeight() - insets.bottom
                                                  - availableCntLabel.getHeight());

                // size split mode viewers correctly here based on the current total height of
                // the return button, string labels, and divider bar
                int controlHeight   = Math.max(selectionCntLabel.getPreferredSize().height,
                                             returnButton.getHeight());
                int availHeight     = availableCntLabel.getPreferredSize().height;
                Insets panelInsets  = splitViewPanel.getInsets();
                // Only the top inset is subtracted and the result is divided by 3, so the top
                // viewer gets a third of the space left over; e.g. height 400, divider 3, controls
                // 20, label 17, inset 1 gives (400-3-20-17-1)/3 = 119.
                int viewerHeights   = (splitViewPanel.getHeight() -
                                          SPLIT_VIEW_DIVIDER_SPACE -
                                          controlHeight -
                                          availHeight -
                                          panelInsets.top
                                      ) / 3; // the top viewer gets a third of the remaining space
                splitTopViewer.setBounds(0,
                                         panelInsets.top + controlHeight,
                                         getWidth(),
                                         viewerHeights);
                // The bottom viewer starts just below the top viewer plus the divider gap and
                // stretches down to the available-count label, so it takes the remaining two
                // thirds.
                splitBottomViewer.setLocation(0, splitTopViewer.getY()
                                                     + splitTopViewer.getHeight()
                                                     + SPLIT_VIEW_DIVIDER_SPACE);
                splitBottomViewer.setSize(getWidth(),
                                          availableCntLabel.getY()
                                              - splitBottomViewer.getY());
                // The divider fills the gap between the two viewers, so its height equals
                // SPLIT_VIEW_DIVIDER_SPACE once both viewers have been placed.
                splitViewDivider.setBounds(0,
                                           splitTopViewer.getHeight(),
                                           splitViewPanel.getWidth(),
                                           splitBottomViewer.getY()
                                               - splitTopViewer.getY()
                                               - splitTopViewer.getHeight());
            };
        };
        splitViewPanel.add(splitTopViewer);
        splitViewPanel.add(splitBottomViewer);
        splitViewPanel.add(returnButton);
        splitViewPanel.add(selectionCntLabel);
        splitViewPanel.add(availableCntLabel);
        splitViewPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        add(westViewer);
        add(eastViewer);
        add(splitViewPanel);

        // This only records the starting mode; nothing is laid out until the component has a size.
        switchMode(currentMode);
    }

    public Rectangle getWestSideBounds() {return westSideBounds;}

    public Rectangle getEastSideBounds() {return eastSideBounds;}

    public void setWestSideBounds(Rectangle bounds) {westSideBounds = bounds;}

    public void setEastSideBounds(Rectangle bounds) {eastSideBounds = bounds;}

    /**
     * Get a list of the thumbnails currently in the west viewer.
     * @return the thumbnails
     */
    public List getWestThumbnails() {return westThumbnails;}

    /**
     * Get a list of the thumbnails currently in the east viewer.
     * @return the thumbnails
     */
    public List getEastThumbnails() {return eastThumbnails;}

    /**
     * Populate the western viewer with the given thumbnails.
     * @param thumbs the thumbnails to populate with
     */
    public void populateWestViewer(List thumbs)
    {
        westThumbnails = thumbs;
        westViewer.populate(westThumbnails);
        westViewer.refreshLayout();
    }

    /**
     * Populate the eastern viewer with the given thumbnails.
     * @param thumbs the thumbnails to populate with
     */
    public void populateEastViewer(List thumbs)
    {
        eastThumbnails = thumbs;
        eastViewer.populate(eastThumbnails);
        eastViewer.refreshLayout();
    }

    /**
     * Switch to normal or split mode
     */
    public void switchMode(int toMode)
    {
        // lastMode lets updateView detect a return to normal mode and repopulate the viewers that
        // split mode had moved aside.
        lastMode = currentMode;
        currentMode = toMode;
    }

    /**
     * Sets the targets for the next mapping step
     */
    protected void setTargets()
    {
        // When anchorViewer is null, as after resetView, everything resolves to the east side as
        // the anchor and the west side as the target.
        anchorSide       = anchorViewer == westViewer ? WEST_SIDE : EAST_SIDE;
        targetSide       = anchorViewer == westViewer ? EAST_SIDE : WEST_SIDE;
        targetViewer     = anchorViewer == westViewer ? eastViewer : westViewer;
        targetThumbnails = anchorViewer == westViewer ? eastThumbnails : westThumbnails;
    }

    /**
     * Reset the view state -- this clears the anchor and returns to normal mode
     */
    public void resetView()
    {
        anchorThumbnail = null;
        anchorViewer = null;

        switchMode(NORMAL_MODE);
        updateView();
    }

    /**
     * Update the view for the current anchor thumbnail and mode: the anchor is
     * selected and its mapped thumbnails are selected in the target viewer, or
     * shown in the split view in split mode.
     */
    protected void updateView()
    {
        // Selection and split contents are cleared first so each update rebuilds them from the map
        // alone, with no state left over from the previous anchor.
        deselectAllThumbnails();
        splitTopViewer.removeAllThumbnails();
        splitBottomViewer.removeAllThumbnails();

        // repopulate the viewers when returning to normal mode
        if(currentMode == NORMAL_MODE && lastMode != NORMAL_MODE)
        {
            populateWestViewer(westThumbnails);
            populateEastViewer(eastThumbnails);
        }

        setTargets();

        if(anchorThumbnail != null && anchorViewer != null)
        {
            anchorThumbnail.select(true, true);
            anchorThumbnail.getViewer().scrollToThumbnail(anchorThumbnail);

            // get the list of mapped objects...
            List mappings = theMap.getMappingsList(anchorThumbnail.getMapObject());

            // The last argument is true only when the anchor has changed, so re-selecting after a
            // map or unmap on the same anchor does not repeat that action.
            if(currentMode == NORMAL_MODE)
            {
                // select the thumbs in the target viewer that are mapped to the anchor
                targetViewer.selectThumbnails(mappings,
                                              true,
                                              false,
                                              anchorThumbnail != lastAnchorThumbnail);
            }
            else
            {
                // The target side's thumbnails are split into mapped ones (top, all selected) and
                // unmapped ones (bottom); the labels show the size of each group.
                splitTopViewer.populate(getThumbnails(targetThumbnails, mappings, true));
                splitTopViewer.selectAllThumbnails(true, false);

                splitBottomViewer.populate(getThumbnails(targetThumbnails, mappings, false));

                selectionCntLabel.setText(getSelectionCountText(splitTopViewer
                        .getThumbnailCount(), targetSide));

                availableCntLabel.setText(getAvailableCountText(splitBottomViewer
                        .getThumbnailCount(), targetSide));
            }

            // This is remembered so the next update can tell whether the anchor changed.
            lastAnchorThumbnail = anchorThumbnail;
        }

        doLayout();
    }

    /**
     * Calculates the bounds of the two sides of the viewer
     */
    public void calculateSideBounds()
    {
        Insets insets = getInsets();
        // Integer division drops an odd pixel; the east side absorbs it because its width is
        // computed from the west side's right edge. E.g. width 211, zero insets: west 100, east
        // starts at 110 with width 101.
        int sideWidth = (getWidth()
                              - insets.left
                              - insets.right
                              - HORIZONTAL_SPACE) / 2;
        int sideHeight = getHeight() - insets.top - insets.bottom;

        westSideBounds = new Rectangle(insets.left,
                                       insets.top,
                                       sideWidth,
                                       sideHeight);
        eastSideBounds = new Rectangle(westSideBounds.x + westSideBounds.width + HORIZONTAL_SPACE,
                                       insets.top,
                                       getWidth()
                                           - insets.right
                                           - HORIZONTAL_SPACE
                                           - westSideBounds.x
                                           - westSideBounds.width,
                                       sideHeight);
    }

    /**
     * Lays out the viewers according to the current mode.
     */
    public void doLayout()
    {
        calculateSideBounds();

        if(currentMode == NORMAL_MODE)
        {
            westViewer.setBounds(westSideBounds);
            eastViewer.setBounds(eastSideBounds);
            // Hidden viewers are parked off-screen at zero size instead of being removed from the
            // container.
            splitViewPanel.setBounds(-100, -100, 0, 0);

            westViewer.refreshLayout();
            eastViewer.refreshLayout();
        }
        else if(currentMode == SPLIT_MODE)
        {
            // The split panel replaces the target side while the anchor side stays visible in its
            // normal viewer.
            setTargets();

            if(targetSide == WEST_SIDE)
            {
                splitTopViewer.setThumbnailLayout(getThumbnailLayout(WEST_SIDE));
                splitBottomViewer.setThumbnailLayout(getThumbnailLayout(WEST_SIDE));
                splitViewPanel.setBounds(westSideBounds);
                eastViewer.setBounds(eastSideBounds);
                eastViewer.refreshLayout();
                westViewer.setBounds(-100, -100, 0, 0);
            }
            else if(targetSide == EAST_SIDE)
            {
                westViewer.setBounds(westSideBounds);
                splitTopViewer.setThumbnailLayout(getThumbnailLayout(EAST_SIDE));
                splitBottomViewer.setThumbnailLayout(getThumbnailLayout(EAST_SIDE));
                splitViewPanel.setBounds(eastSideBounds);
                westViewer.refreshLayout();
                eastViewer.setBounds(-100, -100, 0, 0);
            }

            splitViewPanel.doLayout();
            splitTopViewer.refreshLayout();
            splitBottomViewer.refreshLayout();
        }
    }

    /**
     * Hides all viewers by moving them off-screen
     */
    public void hideViewers()
    {
        westViewer.setBounds(-100, -100, 0, 0);
        eastViewer.setBounds(-100, -100, 0, 0);
        splitViewPanel.setBounds(-100, -100, 0, 0);
    }

    /**
     * Retrieve a sublist of thumbnails from the all possible list. Normally,
     * if the 'mapped' flag is set to TRUE, the method will return just the
     * thumbnails from all possible that are mapped in 'mappings'. If 'mapped'
     * is false, this method returns all the thumbnails in all possible that
     * are <i>not</i> mapped in 'mappings'. The order of the returned
     * sublist is the same as the given order of 'allPossible'.
     * @param allPossible the list of thumbnails from which this method draws its sublist
     * @param mappings the list that dictates which thumbs from allPossible are picked
     * @param mapped true to pick the mapped thumbnails, false to pick the unmapped ones
     */
    public List getThumbnails(List allPossible, List mappings, boolean mapped)
    {
        // The result keeps the order of allPossible; each candidate is compared with every
        // mapping, so the cost is size times size. An empty mappings list yields all thumbnails
        // when mapped is false and none when true.
        List result = new ArrayList();
        int pos = 0;

        for(int i = 0; i < allPossible.size(); i++)
        {
            MappedThumbnail tn = (MappedThumbnail)allPossible.get(i);
            boolean match = false;

            for(int m = 0; m < mappings.size(); m++)
            {
                // The thumbnail compares the objects itself, so a match need not be the same
                // instance.
                if(tn.mapObjectEquals(mappings.get(m)))
                {
                    match = true;
                    break;
                }
            }

            if((mapped && match) || (!mapped && !match))
                result.add(tn);
        }

        return result;
    }

    /**
     * Query for an appropriate selection count string based on the number of
     * items currently selected and the given 'side' of the mapping table which
     * shows them.
     * @param size the number of items currently selected
     * @param side one of the modal constants WEST_SIDE or EAST_SIDE
     * @return the appropriate selection string
     */
    public String getSelectionCountText(int size, int side)
    {
        return size + " selected.";
    }

    /**
     * Query for an appropriate availability count string based on the number of
     * unselected items currently remaining and the given 'side' of the mapping
     * table which shows them.
     * @param size the number of items currently remaining
     * @param side one of the modal constants WEST_SIDE or EAST_SIDE
     * @return the appropriate <i>remaining</i> string
     */
    public String getAvailableCountText(int size, int side)
    {
        return size + " available.";
    }

    /**
     * Subclasses may override this method to provide a different layout manager
     * to their thumbnail viewers. By default, a shared vertical stack layout
     * is used for both sides.
     * @see VerticalStackResizeWidthLayout
     */
    public LayoutManager getThumbnailLayout(int side)
    {
        return THUMBNAIL_LAYOUT;
    }

    /**
     * Deselect all thumbnails in the viewer.
     */
    public void deselectAllThumbnails()
    {
        // Both lists may still be null before the viewers are populated, so a null list is
        // skipped.
        for(int i = 0; westThumbnails != null && i < westThumbnails.size(); i++)
        {
            ((MappedThumbnail)westThumbnails.get(i)).select(false, false);
        }

        for(int i = 0; eastThumbnails != null && i < eastThumbnails.size(); i++)
        {
            ((MappedThumbnail)eastThumbnails.get(i)).select(false, false);
        }
    }

    /**
     * Called by thumbnails when they are clicked on. This updates the anchor of
     * the mapping process or performs the mapping itself, depending on the
     * editing context and the number of times the 'thumb' was clicked.
     * @param thumb the thumbnail that was clicked
     * @param clickCount the number of times the thumb was clicked
     */
    public void thumbnailPressed(MappedThumbnail thumb, int clickCount)
    {
        // the mode to switch to once the press has been handled
        int newMode = currentMode;

        // double clicking switches to split mode
        if(clickCount >= 2)
            newMode = SPLIT_MODE;

        // The first press on any thumbnail makes it the anchor and maps nothing.
        if(anchorThumbnail == null)
        {
            anchorThumbnail = thumb;
            anchorViewer = thumb.getViewer();
        }
        else if(thumb.getViewer() == anchorViewer)
        {
            // clicking the anchor thumbnail again cancels mapping
            if(thumb == anchorThumbnail && clickCount == 1)
            {
                anchorThumbnail = null;
                anchorViewer = null;
                lastAnchorThumbnail = null;
                newMode = NORMAL_MODE;
            }
            else
            {
                anchorThumbnail = thumb;
            }
        }
        else if(thumb.isSelected())
        {
            // clicking on an already-selected thumbnail removes it from mapping
            theMap.unmap(anchorThumbnail.getMapObject(), thumb.getMapObject());
        }
        else
        {
            theMap.map(anchorThumbnail.getMapObject(), thumb.getMapObject());
        }

        // The mode is set before the update so updateView lays out for the new mode.
        switchMode(newMode);
        updateView();
    }

    /**
     * Does nothing; mappings are applied to the map as they are made.
     */
    public void save()
    {
    }

    /**
     * Does nothing.
     */
    public void cancel()
    {
    }

    /**
     * @see EditComponent
     */
    public EditComponent getEditComponent()
    {
        return this;
    }

    /**
     * @see EditComponent
     */
    public String getWindowTitle()
    {
        return "";
    }

    /**
     * @see EditComponent
     */
    public ImageIcon getWindowIcon()
    {
        return null;
    }

    /**
     * @see EditComponent
     */
    public String getSaveButtonText()
    {
        return "Save";
    }

    /**
     * @see EditComponent
     */
    public String getCancelButtonText()
    {
        return "Cancel";
    }

    /**
     * Only the return button is listened to, so only 'return-command' is handled.
     */
    public void actionPerformed(ActionEvent evt)
    {
        // The button's command is compared here because this listener could receive events
        // carrying other commands.
        if(evt.getActionCommand().equals(RETURN_COMMAND))
        {
            // return to normal mode; setTargets() is called
            // implicitly by updateView()
            switchMode(NORMAL_MODE);
            updateView();
        }
    }

    protected JButton createImageButton(ImageIcon passIcon, ImageIcon rollIcon,
                                        ImageIcon press, String cmd, ActionListener list)
    {
        JButton result;

        result = new JButton(passIcon);
        result.setOpaque(false);
        result.setBorderPainted(false);
        result.setFocusPainted(false);
        result.setContentAreaFilled(false);
        result.setMargin(new Insets(0,0,0,0));
        result.setRolloverIcon(rollIcon);
        result.setPressedIcon(press);
        result.setActionCommand(cmd);
        result.addActionListener(list);
        // The size comes from the passive icon, since the parent panel has no layout manager to
        // size the button.
        result.setSize(passIcon.getIconWidth(), passIcon.getIconHeight());

        return result;
    }
}
