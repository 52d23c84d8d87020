package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.MedePreferences;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChange;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityFieldValue;

import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

/**
 * Tree node for one entity's change list; it picks the view matching the change category and
 * builds its caption from the preferred caption fields.
 */
public class EntityChangeListNode extends MedeInboxNode
{
	
	/**
	 * The maximum caption length for the EntityChangeListNode
	 */
	public static final int MAX_CAPTION_LENGTH = 30;
	
	
	protected MedeInboxWindow window;
	protected EntityChangeList changeList;
	protected String[] captionData;
	
	/**
	 * Convenience method for debugging.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}
	
	
	/**
	 * Convenience method for debugging.
	 */
	public static void debugOut(String message, int priority)
	{
		Debug.debugOut("EntityChangeListNode: " + message, priority);
	}

  /**
   * Whether to refresh the cached captions on the display command of the change list node
   */
  protected boolean refreshCaptions = false;
  
  /**
   * Equivalent to calling EntityChangeListNode(viewWindow, changeList, false).
   */
  public EntityChangeListNode(MedeInboxWindow viewWindow, EntityChangeList changeList)
  {
  	this(viewWindow, changeList, false);
  }
  
  /**
   * Constructor.
   */
  public EntityChangeListNode(MedeInboxWindow viewWindow, EntityChangeList changeList, boolean outboxNode)
  {
  	// The initial label uses the entity ID; getCaptionData may replace it for new entities.
  	super("EID - " + changeList.getEntityID(), true);
  	
  	window = viewWindow;
  	this.changeList = changeList;
  	this.outboxNode = outboxNode;
  	
  	setLabelBold(false);
  }
  
  
  /**
   * Same as calling refresh(false).
   */
  public void refresh()
  {
  	refresh(false);
  }
  
  /**
   * Only remembers whether the cached captions should be rebuilt.
   */
  public void refresh(boolean aVal) { refreshCaptions = aVal; }
  
  
  /**
   * Returns the View associated with this node.  This will vary based on the entity ChangeList type.
   * 
   * @return  the correct changed entity view component for this node.
   */
  public JComponent getDisplayComponent()
  {
  	AbstractInboxView component = null;
  	List siblings = new Vector();
  	
  	// Sibling change lists come only from an EntityTypeChangeNode parent; otherwise the view gets
  	// an empty list.
  	if(parent instanceof EntityTypeChangeNode)
    {
  		siblings = ((EntityTypeChangeNode)parent).changeLists;
    }
  	
  	int siblingIndex = parent.getIndex(EntityChangeListNode.this);
  	// Editing is allowed only outside pending-approval mode and outside the outbox.
  	boolean canEdit = !isParentPendingApproval() && !outboxNode;
  	
  	// Categories 1 to 4 each map to one view class; any other value returns null.
  	switch(changeList.getChangeCategory())
  	{
  		case EntityChange.CATEGORY_FIELD_CHANGE:
				component = new ChangedEntityView(window, changeList, siblings, getEditor(), isParentPendingApproval(), outboxNode, canEdit);
				((ChangedEntityView)component).currentEntityIndex = siblingIndex;
				((ChangedEntityView)component).initializeFields();
  			break;
  			
  		case EntityChange.CATEGORY_ENTITY_MAP_CHANGE:
  			component = new EntityMapChangeView(window, changeList, siblings, getEditor(), isParentPendingApproval(), outboxNode, canEdit);
  			((EntityMapChangeView)component).currentEntityIndex = siblingIndex;
				((EntityMapChangeView)component).initializeFields();
  			break;
  			
  		case EntityChange.CATEGORY_ENTITY_MEDIA_MAP_CHANGE:
  			component = new EntityMediaMapChangeView(window, changeList, siblings, getEditor(), isParentPendingApproval(), outboxNode, canEdit);
  			((EntityMediaMapChangeView)component).currentEntityIndex = siblingIndex;
				((EntityMediaMapChangeView)component).initializeFields();
  			break;
  			
  		case EntityChange.CATEGORY_ENTITY_DELETE:
  			component = new DeletedEntityView(window, changeList, siblings, getEditor(), isParentPendingApproval(), outboxNode, canEdit);
  			((DeletedEntityView)component).currentEntityIndex = siblingIndex;
				((DeletedEntityView)component).initializeFields();
  			break;
  	}
  	
  	if(component != null)
  	{
  		component.setEntityChangeListNode(this);
  		component.setOutboxView(isOutboxNode());
  	}
  	
  	return component;
  }
  
  
  /**
   * Returns the popup menu associated with this node
   *
   * @return  the popup menu for this node
   */
  public JPopupMenu getContextMenu()
  {
  	return null;
  }
  
  
  /**
   * Helper method that returns the user associated with this change node.
   *
   * @return  the user associated with this changes node.
   */
  protected InsightUser getEditor()
  {
  	TreeNode node;
  	InsightUser user = null;

  	// Walks up the ancestors to the nearest UserChangesNode; null if there is none.
  	for(node = parent; node != null && !(node instanceof UserChangesNode); node = node.getParent())
  	{
  		;
  	}

  	if(node != null)
  	{
  		user = ((UserChangesNode)node).user; 
  	}

  	return user;
  }
	
	
	/**
	 * Returns the change list for this node. No refresh.
	 */
	public EntityChangeList getChangeList()
	{
		return changeList;
	}
  

  /**
	 * Returns the list of data values for this node.
	 */
  public String[] getCaptionData()
  {
  	// Captions are rebuilt when they have never been built or after refresh(true) has set the
  	// flag; otherwise the cached array is returned.
  	if(captionData == null || refreshCaptions == true)
  	{
	    boolean supplyDefaultValue = true;
	    
	    if(changeList != null)
	  	{
	  		Entity entity = changeList.getEntity();
	  		if(entity == null)
	  		{
	  			// With no entity, the node's label is switched to the new-entity title built from
	  			// the entity ID.
	  			String newEntityMessageSegment = MedeResources.get(
	  					MedeResources.NEW_ENTITY_NODE_TITLE, changeList.getEntityID());
	  			setText(	newEntityMessageSegment);
	  		}
	  		else
			  {
			  	MedePreferences preferences = MedePreferences.getInstance();
			  	List captionFields = preferences.getEntityPreferencesCaptionFields(entity.getEntityTypeID());
			  	
			  	if(captionFields != null && captionFields.size() > 0)
			  	{
			  		List accumulator = new Vector(captionFields.size());
			  		
			  		for(int i = 0; i < captionFields.size(); i++)
			  		{
			  			EntityFieldValue fieldValue = entity.getFieldValue(
			  					((Field)captionFields.get(i)).fieldID, false);
			  			
			  			if(fieldValue != null)
			  			{
				  			String value = fieldValue.getValue();
				  			if(value != null)
				  			{
				  				// Each value is trimmed and cut to MAX_CAPTION_LENGTH (30); values
				  				// that end up empty are dropped.
				  				value = InsightUtilities.truncateWithElipsis(value.trim(),
				  						MAX_CAPTION_LENGTH);
				  				
				  				if(value.length() > 0)
				  				{
				  					accumulator.add(value);
				  				}
				  			}
			  			}
			  		}
			  		
			  		
			  		if(accumulator.size() > 0)
			  		{
			  			captionData = (String[])accumulator.toArray(new String[0]);
			  			supplyDefaultValue = false;
			  		}
			  	}
			  }
	  	}
	  	
	    
	    // Without any usable caption field value, the caption is the single current label text, so
	    // the node counts as a leaf.
	    if(supplyDefaultValue)
	    {
	    	captionData = new String[] {getText()};
		  }
  	}
	  	
  	
    return captionData;
  }
  
  
  /**
   * Helper method that returns the parent's isPendingApproval value.
   *
   * @return  true if the parent is in "Pending Approval" mode, false otherwise.
   */
  public boolean isParentPendingApproval()
  {
  	// Takes the pending-approval flag from the nearest DefaultMedeInboxNode ancestor that is
  	// neither a user node nor a category node; false when there is none.
  	TreeNode parent = this.parent;
  		
  	while(parent != null)
  	{
  		if(parent instanceof DefaultMedeInboxNode && 
  				!(parent instanceof UserChangesNode) && !(parent instanceof EntityChangeCategoryNode))
  		{
  			return ((DefaultMedeInboxNode)parent).isPendingApproval;
  		}
  		else
  		{
  			parent = parent.getParent();
  		}
  	}

  	return false;
  }
  

  /**
   * Forces a full reload of the parent node; does nothing when the node is detached.
   */
  public void refreshParent()
  {
  	MedeInboxNode actualAsyncParentNode = (MedeInboxNode)parent;

  	if(actualAsyncParentNode != null)
  	{
  		actualAsyncParentNode.refresh(true);
  	}
  }
  
  
  /**
   * A node is a leaf if it has at most one caption value.
   *
   * @return  true if the node is a leaf, otherwise false.
   */
  public boolean isLeaf()
  {
  	// getCaptionData may rebuild the captions, and it is called twice here.
  	return (getCaptionData() == null || getCaptionData().length <= 1);
  }
	
}
