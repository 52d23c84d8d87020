/*
 * An editor tab titled "Selections" that shows the collection's objects as thumbnails in a
 * vertically scrolling pane. The constructor builds the scroller and calls formatTabbedComponent,
 * which runs initializeFields once. That call creates a ThumbnailViewPanel, puts it in the
 * scroller and fills it from the editor window's getCollectionObjects through populatePage. More
 * objects can be added later: each is wrapped in a PCThumbnail and passed to the panel's
 * ThumbnailViewer. searchStarted, goToPage and the result-progress callbacks take no action here.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightSmartClientResults;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JScrollPane;

public class ThumbnailView extends AbstractEditorView
{
    protected static String COMMAND_SELECT_NONE =
        "command-select-thumbnail-none";

    protected static String COMMAND_SELECT_ALL =
        "command-select-thumbnail-all";

    protected static String COMMAND_SELECT_EVERYTHING =
        "command-select-thumbnail-everything";

    public static void debugOut(String out)
    {
        debugOut(out, 2);
    }


    public static void debugOut(String out, int lvl)
    {
        Debug.debugOut("ThumbnailView: " + out, lvl);
    }

    protected ThumbnailViewPanel thumbnailViewPanel;

    protected JScrollPane formScroller;

    protected PersonalCollectionEditor dataEditorWindow;

    /**
     * dataEditorWindow must be non-null, because populatePage uses it while the constructor is
     * still running.
     */
    public ThumbnailView(PersonalCollectionEditor dataEditorWindow)
    {
        super("Selections");
        this.dataEditorWindow = dataEditorWindow;
        setLayout(new BorderLayout());
        formScroller = new JScrollPane();
        formScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        formScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(formScroller, BorderLayout.CENTER);
        formatTabbedComponent();
    }


    //******************************
    //*   Inherited Methods        *
    //******************************
    public PersonalCollectionEditor getDataEditorWindow()
    {
        return dataEditorWindow;
    }

    /**
     * The inherited isInitialized flag keeps the panel from being rebuilt on later calls.
     */
    public void formatTabbedComponent()
    {
        if(!isInitialized)
        {
            initializeFields();
        }
    }

    public void initializeFields()
    {
        thumbnailViewPanel = new ThumbnailViewPanel(this, new Vector());
        formScroller.setViewportView(thumbnailViewPanel);

        populatePage();
        isInitialized = true;
    }

    public void searchStarted(Object ignored)
    {

    }

        /**
         * Clears the page-position counts before repopulating so that old totals are not carried
         * into the new contents.
         */
        public void populatePage()
    {

        thumbnailViewPanel.tvPagePosition.clearCounts();

        dataEditorWindow.enableEntityTabs(true);

        thumbnailViewPanel.populate(dataEditorWindow.getCollectionObjects());
    }

    public void findingPage()
    {
    }

    public void setResultCounts(int totalResultCount, int chunkSize)
    {
    }

    public void setResultProgress(int numChunksLoaded)
    {
    }

    public void resultLoadComplete()
    {
    }

    public void resultLoadFailed()
    {
    }
    
    public void goToPage(int pageNumber)
    {
         if (dataEditorWindow != null)
         {
         }

    }
    
    public ThumbnailViewer getThumbnailViewer()
    {
        return thumbnailViewPanel.tv;
    }
    
    /**
     * Wraps the raw result in a PCThumbnail bound to this view's viewer before adding it.
     */
    public void addThumbnailToViewer(InsightSmartClientResults personalCollectionObject)
    {
        addThumbnailToViewer(new PCThumbnail(personalCollectionObject, getThumbnailViewer()));
    }
    
    public void addThumbnailToViewer(PCThumbnail thumbNailToLoad)
    {
        getThumbnailViewer().addThumbnail(thumbNailToLoad, true);
    }
    
    /**
     * This view supplies no group information.
     */
    public GroupInformation getGroupInfo()
    {
        return null;
    }
    
}
