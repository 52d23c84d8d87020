/*
 * Editor tab titled "Selections" that shows the collection's objects as thumbnails inside a scroll
 * pane that only scrolls vertically. Construction creates a ThumbnailViewPanel once, guarded by
 * isInitialized, and fills it from the editor window's getCollectionObjects. The search and paging
 * callbacks are empty, since the view lists the editor's objects rather than paged search results.
 * Single results are added by wrapping them in a PCThumbnail bound to the panel's viewer.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightSmartClientResults;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JScrollPane;

public class ThumbnailView extends AbstractEditorView {

        protected static String COMMAND_SELECT_NONE = "command-select-thumbnail-none";
        protected static String COMMAND_SELECT_ALL = "command-select-thumbnail-all";
        protected static String COMMAND_SELECT_EVERYTHING = "command-select-thumbnail-everything";

        public static void debugOut(String msg)
        {
        	debugOut(msg, Debug.MEDIUM);
        }

        public static void debugOut(String msg, int level)
        {
            Debug.debugOut("ThumbnailView: " + msg, level);
        }

        protected ThumbnailViewPanel thumbnailViewPanel;
        protected JScrollPane formScroller;
        protected PersonalCollectionEditor dataEditorWindow;

        public ThumbnailView(PersonalCollectionEditor dataEditorWindow)
        {
            // "Selections" is passed to the superclass constructor.
            super("Selections");
            this.dataEditorWindow = dataEditorWindow;
            this.setLayout (new BorderLayout());
            formScroller = new JScrollPane();
            formScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            formScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            this.add(formScroller, BorderLayout.CENTER);

            // Builds the panel only while isInitialized is false, so repeated calls do not replace
            // it.
            formatTabbedComponent();
        }
        
        public PersonalCollectionEditor getDataEditorWindow() 
        {
            return this.dataEditorWindow;
        }

        public void formatTabbedComponent() {

            if (!this.isInitialized) {
                initializeFields();
            }
        }


        public void initializeFields(){

            // Starts with an empty Vector; populatePage fills it right after.
            this.thumbnailViewPanel = new ThumbnailViewPanel(this, new Vector());

            this.formScroller.setViewportView(this.thumbnailViewPanel);

            populatePage();

            this.isInitialized = true;
        }


				public void searchStarted(Object notifier){
					//do nothing
				}

        public void populatePage()
				{
					
						// Page counts are cleared before repopulating so totals from an earlier
						// fill do not carry over.
						this.thumbnailViewPanel.tvPagePosition.clearCounts();
					
            // Entity tabs are enabled before the thumbnails are populated from the editor's
            // collection objects.
            this.dataEditorWindow.enableEntityTabs( true );
            this.thumbnailViewPanel.populate( this.dataEditorWindow.getCollectionObjects() );  
					
        }
		
		/**
		 * Has no group information to report and always returns null.
		 */
		public GroupInformation getGroupInfo(){
			return null;
		}
		
        public void findingPage()
        {	
            // Nop
        }

        public void setResultCounts( int totalHitCount, int actualCount)
        {	
            // Nop
        }

	public void setResultProgress(int progress)
	{	
	    // Nop
	}

        public void resultLoadComplete()
        {	
            // Nop
        }
		
		public void resultLoadFailed()
        {	
            // Nop
        }


        /**
         * Has no effect; the editor window is checked for null but nothing is done.
         */
        public void goToPage(int startPage)
        {
            if (this.dataEditorWindow != null) {
            }
        }
		
	public ThumbnailViewer getThumbnailViewer()
	{
	    // Reads the viewer directly from the panel's tv field.
	    return(this.thumbnailViewPanel.tv);
	}
	
	public void addThumbnailToViewer(InsightSmartClientResults iscr)
	{
	    // Binds the new thumbnail to the current viewer before adding it there.
	    PCThumbnail pcThumb = new PCThumbnail(iscr, getThumbnailViewer());
	    addThumbnailToViewer(pcThumb);
	}
	
	public void addThumbnailToViewer(PCThumbnail thumb)
	{
	    this.getThumbnailViewer().addThumbnail(thumb, true);
	}
	

}
