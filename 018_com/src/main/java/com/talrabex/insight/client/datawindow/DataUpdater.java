package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHtmlLabel;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.media.ImageUpdater;
import com.talrabex.insight.client.media.ImageWaiter;
import com.talrabex.insight.client.media.JtipImageUpdater;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableInteger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.MouseListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Provides a thread of execution by which to load the data and a larger image for a thumbnail
 * without blocking the caller.
 */
public class DataUpdater extends Thread {

    protected Thumbnail thumb;
    protected DataWindowTabPanel dataContentPanel;
    protected JLabel thumbnailLabel;


    /**
     * Standard debugOut.
     * <br><br>Calls debugOut(err, 2).
     */
    public static void debugOut(String err) {

        debugOut(err, 2);
    }


    /**
     * Standard debugOut.
     */
    public static void debugOut(String err, int level) {

        Debug.debugOut("DataUpdater: " + err, level);
    }


    /**
     * Lays out the data contained in a vector of FieldValues into a specified panel.
     *
     * @param  inputData The data to lay out.
     * @param  dataHolder The panel to lay the data out into.
     * @param  dividerWidth Minumum width of a divider panel in data.
     * @param  horizontalGap Horizontal gap in data for the layout manager.
     * @param  mouseListener Mouse listener to attach to data labels.
     * @param  returnedLabels Vector to store all of the DataWIndowFieldValueLabel objects in
     */
    public static void layoutInformation(Vector inputData, JPanel dataHolder, int dividerWidth, int horizontalGap, MouseListener mouseListener, Vector returnedLabels, DataExpanderListener dataExpanderListener) {

        layoutInformation(inputData, dataHolder, dividerWidth, horizontalGap, mouseListener, returnedLabels, dataExpanderListener, null);
    }


    /**
     * Lays out the data contained in a vector of FieldValues into a specified panel.
     *
     * @param  inputData The data to lay out.
     * @param  dataHolder The panel to lay the data out into.
     * @param  dividerWidth Minumum width of a divider panel in data.
     * @param  horizontalGap Horizontal gap in data for the layout manager.
     * @param  mouseListener Mouse listener to attach to data labels.
     * @param  returnedLabels Vector to store all of the DataWIndowFieldValueLabel objects in
     * @param  dataExpanderListener The class which gets called when a shift-click occurs on a readme expander.
     */
    public static void layoutInformation(Vector inputData, JPanel dataHolder, int dividerWidth, int horizontalGap,
                                         MouseListener mouseListener, Vector returnedLabels,
                                         DataExpanderListener dataExpanderListener, Locale locale) {

        // Resets the layout, so anything already in dataHolder is laid out by the new
        // DataWindowContentLayout.
        dataHolder.setLayout(new DataWindowContentLayout(horizontalGap));
        dataHolder.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        dataHolder.setOpaque(true);

        boolean priorFieldShown = false;

        Font txFont = InsightResourceBundleManager.getInstance().getResourceFont("D_TEXT_FONT", CollectionConfiguration.TEXT_FONT, locale);

        Color origFgColor = CollectionConfiguration.TEXT_COLOR;

        InsightHtmlLabel.setTextAppearance(txFont, origFgColor);

        // Space quota passed to every field value label
        double SPACE_QUOTA = 0.4;

        MutableInteger maxFieldNameWidth = new MutableInteger(-1);

        // Hidden while labels are added and shown again after the loop.
        dataHolder.setVisible(false);	// keeps field display names and values from getting drawn twice

        String collectionNameText = InsightResourceBundleManager.getInstance().getResourceString("T_COLLECTION_FIELD", locale, null, "Collection");

        for(int i = 0; i < inputData.size(); i++) {
            FieldValue currentFieldValue = (FieldValue)inputData.elementAt(i);

            // Fields with a null or empty display name are skipped and leave priorFieldShown
            // unchanged.
            if(currentFieldValue != null && currentFieldValue.field != null && currentFieldValue.field.fieldDisplayName != null) {
                if(currentFieldValue.field.fieldDisplayName.length() > 0) {
                    // A one-pixel divider goes only between two shown fields, and only for divider
                    // type 0.
                    if(priorFieldShown && currentFieldValue.dividerType == FieldValue.DEFAULT_DIVIDER) {
                        dataHolder.add(new Divider(dividerWidth, 1,
                                                   CollectionConfiguration.DATA_WINDOW_DIVIDER_COLOR));
                    }

                    if(currentFieldValue.isFieldGroupHeader) {
                        DataWindowFieldValueLabel dwfvl = new DataWindowFieldValueLabel(currentFieldValue.field.fieldDisplayName, null,  currentFieldValue.field.descriptionURL, Field.NONEXPANDABLE_SHORT_STRING, SPACE_QUOTA, maxFieldNameWidth);
                        //We only need to add to returnedLabels something that would affect the width.

                        if(returnedLabels != null) {
                            returnedLabels.add(dwfvl);
                        }

                        dataHolder.add(dwfvl);
                        priorFieldShown = true;
                    }
                    else if(currentFieldValue.value != null && currentFieldValue.value.length() > 0) {
                        // The field named "Collection" gets a localized display name. This changes
                        // the shared FieldValue object itself.
                        if("Collection".equals(currentFieldValue.field.fieldDisplayName)) {
                            currentFieldValue.field.fieldDisplayName = collectionNameText;
                        }

                        DataWindowFieldValueLabel dwfvl = new DataWindowFieldValueLabel(currentFieldValue.field.fieldDisplayName + ":", currentFieldValue.value, currentFieldValue.field.descriptionURL, currentFieldValue.field.stringType, SPACE_QUOTA, maxFieldNameWidth);
                        //We only need to add to returnedLabels something that would affect the width.

                        dwfvl.setDataExpanderListener(dataExpanderListener);
                        dwfvl.addMouseListener(mouseListener);

                        if(returnedLabels != null) {
                            returnedLabels.add(dwfvl);
                        }

                        dataHolder.add(dwfvl);
                        priorFieldShown = true;
                    }
                    else {
                        // An empty value hides the field and suppresses the divider before the
                        // next shown field.
                        priorFieldShown = false;
                    }
                }
            }
        }

        dataHolder.setVisible(true);

        // finding the widest field name
        for(int i = 0; returnedLabels != null && i < returnedLabels.size(); i++) {
            DataWindowFieldValueLabel currentLabel = (DataWindowFieldValueLabel)returnedLabels.elementAt(i);

            if(currentLabel.getPreferredFieldNameWidth() > maxFieldNameWidth.getValue()) {
                maxFieldNameWidth.setValue(currentLabel.getPreferredFieldNameWidth());
            }
        }

        if(maxFieldNameWidth.getValue() > -1) {		// allow a little bit of space
            maxFieldNameWidth.setValue(maxFieldNameWidth.getValue() + horizontalGap);
        }
    }


    /**
     * Written from another thread without synchronization, so the worker may see a change late; it
     * is checked between steps.
     */
    protected boolean stillNeeded = true;
    protected ImageUpdater iu;


    public DataUpdater(Thumbnail thumb, DataWindowTabPanel dataContentPanel, JLabel thumbnailLabel) {

        super("Data Updater");

        this.thumb = thumb;
        this.dataContentPanel = dataContentPanel;
        this.thumbnailLabel = thumbnailLabel;
    }


    /**
     * Called from another thread of execution, it non-urgently informs the
     * DataUpdater whether it still needs to update.
     */
    public void setStillNeeded(boolean stillNeeded) {

        this.stillNeeded = stillNeeded;
    }


    /**
     * Loads the object's data, then shows the thumbnail at double size, for example 60x40 becomes
     * 120x80. It then starts a loader for a larger image, using Jtips if the server supports them,
     * otherwise a single URL.
     */
    public void run() {

        // loading the data for the thumbnail's object into the data panel
        dataContentPanel.updateDataSequentially(
          thumb.getObjectID(), thumb.getImageID(), thumb, DataWindowTabPanel.CURRENT_SELECTED_STANDARD, thumb.getThumbnailLocale());

        // make sure thumbnail label is not showing a smaller icon
        ImageIcon thumbnailIcon = thumb.getThumbnailImage();
        int curWidth = thumbnailIcon.getIconWidth() * 2;
        int curHeight = thumbnailIcon.getIconHeight() * 2;

        Image curImage = thumbnailIcon.getImage().getScaledInstance(curWidth, curHeight, Image.SCALE_FAST);
        ImageWaiter imageWaiter = new ImageWaiter(curImage);

        // Polls every 50 ms until the scaled image is ready or stillNeeded is cleared; interrupts
        // are ignored.
        while(!imageWaiter.isDone() && stillNeeded) {
            try {
                Thread.sleep(50L);
            }
            catch(InterruptedException ie) {}
        }

        // image has been loaded into memory and is ready for display

        if(!stillNeeded) {
            return;
        }

        ImageIcon toShow = new ImageIcon(curImage);

        thumbnailLabel.setIcon(toShow);

        if(!stillNeeded) {
            return;
        }

        long imageID = thumb.getImageID();

        // The doubled size passed here keeps the loaded image the same size as the scaled
        // thumbnail already shown.
        if(InsightConstants.main.serverSupportsJtips()) {

            //Set up the image updater with the doubled thumbnail size
            iu = new JtipImageUpdater(thumbnailLabel, imageID, thumb, 1, new Dimension(curWidth, curHeight));
        }
        else {

            if(stillNeeded) {
                InsightSmartClient tempClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, thumb);
                String singleURL = tempClient.getSingleURL(imageID, 1, thumb, false);
                // The temporary client's connections are closed right after the URL is fetched.
                tempClient.closeConnections();

                // An empty URL means there is no larger image, so no updater is created and the
                // doubled thumbnail stays.
                if(!singleURL.equals("")) {
                    if(stillNeeded) {
                        try {
                            iu = new ImageUpdater(thumbnailLabel, InsightUtilities.getUrl(singleURL), thumb);
                        }
                        catch(Exception e) {
                            debugOut("Exception in updateData():\n" + InsightUtilities.getStackTrace(e));
                        }
                    }
                }
            }
        }  //end else
    }
}
