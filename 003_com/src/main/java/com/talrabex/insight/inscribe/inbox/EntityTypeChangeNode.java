package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityType;

import java.util.List;

import javax.swing.JComponent;

/**
 * Tree branch node that groups the change lists of one entity type for a user, showing one
 * EntityChangeListNode child per change list.
 */
public class EntityTypeChangeNode extends MedeInboxNode
{
    public static void debugOut(String out) { debugOut(out, 2); } // end debugOut()
    public static void debugOut(String out, int code) { Debug.debugOut("EntityTypeChangeNode: " + out, code); } // end debugOut()

    protected MedeInboxWindow window = null;

    protected EntityType entityType = null;

    protected InsightUser user;

    protected int changeStatus;

    protected List changeCategories;

    protected int approvalMode;

    protected boolean includeEditorID;

    /** Cached change lists for this node. */
    protected List changeLists = null;


    public EntityTypeChangeNode(
            MedeInboxWindow window,
            EntityType entityType,
            InsightUser user,
            int changeStatus,
            List changeCategories,
            int approvalMode,
            boolean includeEditorID)
    {
        this(window, entityType, user, changeStatus, changeCategories,
             approvalMode, includeEditorID, false);
    } // end constructor


    public EntityTypeChangeNode(
            MedeInboxWindow window,
            EntityType entityType,
            InsightUser user,
            int changeStatus,
            List changeCategories,
            int approvalMode,
            boolean includeEditorID,
            boolean isOutboxNode)
    {
        // The node starts with the type's display name as its text; the count is appended only
        // after the first refresh.
        super(entityType.getDisplayName(), true);

        this.window = window;
        this.entityType = entityType;
        this.user = user;
        this.changeStatus = changeStatus;
        this.changeCategories = changeCategories;
        this.approvalMode = approvalMode;
        this.includeEditorID = includeEditorID;
        // outboxNode is inherited and is passed on to every child node created in refresh.
        this.outboxNode = isOutboxNode;

    } // end constructor


    /**
     *  Calls refresh(boolean) and passes false as the parameter.
     */
    public void refresh()
    {
        refresh(false);
    } // end refresh()


    /**
     *  Calls refresh(boolean, boolean) and passes true as the second parameter.
     */
    public void refresh(boolean purgeCache)
    {
        refresh(purgeCache, true);
    } // end refresh()


    /**
     *  Reloads the children of this node, with or without the progress indicator.
     */
    public void refresh(boolean purgeCache, boolean showProgressIndicator)
    {
        if(showProgressIndicator)
        {
            refreshWithProgressIndicator(purgeCache);
        }
        else
        {
            refreshWithoutProgressIndicator(purgeCache);
        } // end if/else
    } // end refresh()


    /**
     *  Called by refresh(boolean, boolean). Loads the children in a separate thread
     *  while the progress indicator is animated, then updates the node's text.
     */
    protected void refreshWithProgressIndicator(boolean purgeCache)
    {
        // Children are reloaded only on the first refresh or when purgeCache is set; otherwise the
        // cached changeLists and current children are kept and no progress indicator is shown.
        if(changeLists == null || purgeCache)
        {
            //Show the progress indicator and start dancing it around.
            window.showProgressIndicator();
            Runnable progressAnimator = new Runnable()
                {
                    public void run()
                    {
                        window.animateProgressPanel();
                    } // end run()
                };

            // The animation runs on its own thread so it keeps moving while the loader thread
            // blocks on the entity manager call.
            Thread progressIndicatorThread = new Thread(progressAnimator);
                   progressIndicatorThread.start();
            //--


            Runnable nodeChildrenLoader = new Runnable()
            {
                public void run()
                {
                    //If this is the expand request of a tree node, add all the children items.
                    removeAllChildren();

                    changeLists = window.getEntityManager().getEntityChangeLists(entityType, user.getUserID(),
                                                                                 changeStatus, changeCategories,
                                                                                 approvalMode, includeEditorID);

                    // A null result from the entity manager skips the loop and is counted as zero
                    // in the setText below.
                    for(int i=0; (changeLists != null) && (i < changeLists.size()); i++)
                    {
                        EntityChangeList changeList = (EntityChangeList)changeLists.get(i);

                        EntityChangeListNode node = new EntityChangeListNode(window, changeList, isOutboxNode());

                        add(node);
                    } // end for(changeLists.size())

                    // For example, a type named "Image" with 3 change lists shows "Image ( 3 )".
                    setText(entityType.getDisplayName() + " ( " + (changeLists == null ? 0 : changeLists.size()) + " )");

                    //Notify the model that all new nodes are here.
                    window.treeModelStructureChanged(EntityTypeChangeNode.this);
                    // The progress indicator is hidden only on this path; if the load throws, the
                    // indicator stays shown.
                    window.hideProgressIndicator();

                } // end run()
            };

            Thread nodeLoading = new Thread(nodeChildrenLoader); //Starts loading the children.
                   nodeLoading.start();
        } // end if()
    } // end refreshWithProgressIndicator()


    /**
     *  Called by refresh(boolean, boolean). Loads the children in the current thread
     *  and updates the node's text.
     */
    protected void refreshWithoutProgressIndicator(boolean purgeCache)
    {
        // Same cache rule as the threaded path: nothing reloads unless the cache is empty or
        // purgeCache is set.
        if(changeLists == null || purgeCache)
        {
            //If this is the expand request of a tree node, add all the children items.
            removeAllChildren();

            changeLists = window.getEntityManager().getEntityChangeLists(entityType, user.getUserID(),
                                                                         changeStatus, changeCategories,
                                                                         approvalMode, includeEditorID);
            for(int i=0; (changeLists != null) && (i < changeLists.size()); i++)
            {
                EntityChangeList changeList = (EntityChangeList)changeLists.get(i);

                EntityChangeListNode node = new EntityChangeListNode(window, changeList, isOutboxNode());

                add(node);
            } // end for(changeLists.size())

            // Like the threaded path, a null changeLists after the load is counted as zero.
            setText(entityType.getDisplayName() + " ( " + (changeLists == null ? 0 : changeLists.size()) + " )");

            //Notify the model that all new nodes are here.
            window.treeModelStructureChanged(EntityTypeChangeNode.this);
        } // end if()
    } // end refreshWithoutProgressIndicator()


    /**
     *  Since this is a branch node, display component is null.
     */
    public JComponent getDisplayComponent()
    {
        // A null display component marks this as a branch node, not a leaf with its own view.
        return null;
    } // end getDisplayComponent()


    /**
     *  Gets the changeCategories List for this node. The changeCategories list is used
     *  in calls to EntityManager.getEntityChangeLists() from the refresh methods of this class.
     */
    public List getChangeCategories() { return changeCategories; }

} // end class EntityTypeChangeNode
