/*
 * Builds the admin tree node for one catalog template and routes its menu commands to the server
 * node that owns the template. The constructor creates five child nodes. Each child is given this
 * node, so it can reach the template and the collection server node through the getters here.
 * Action commands that create new items are turned into calls on that CollectionServerNode, keyed
 * by the template ID. The display panel is a plain label whose text is filled in lazily on first
 * display.
 */
package com.talrabex.insight.admin.catalog;

import com.talrabex.insight.admin.ControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldGroupsNode;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldNode;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityFieldsNode;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityRelationshipsNode;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityTypesNode;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class CatalogTemplateNode extends ControlPanelNode
	implements ActionListener
{
	/**
	 * Command strings are matched by exact equality in actionPerformed, so menu items elsewhere
	 * must use these constants unchanged.
	 */
	public static final String COMMAND_NEW_ENTITY_TYPE = "New Entity Type Command";
	public static final String COMMAND_DELETE_ENTITY_TYPE = "Delete Entity Type Command";
	public static final String COMMAND_EDIT_ENTITY_TYPE = "Edit Entity Type Command";

	public static final String COMMAND_DELETE_ENTITY_FIELD = "Delete Entity Field Command";
	public static final String COMMAND_EDIT_ENTITY_FIELD = "Edit Entity Field Command";

	public static final String COMMAND_NEW_ENTITY_RELATIONSHIP = "New Entity Relationship Command";
	public static final String COMMAND_DELETE_ENTITY_RELATIONSHIP = "Delete Entity Relationship Command";
	public static final String COMMAND_EDIT_ENTITY_RELATIONSHIP = "Edit Entity Relationship Command";

	public static final String COMMAND_NEW_FIELD = "New Field Command";
	public static final String COMMAND_DELETE_FIELD = "Delete Field Command";
	public static final String COMMAND_EDIT_FIELD = "Edit Field Command";

	public static final String COMMAND_NEW_FIELD_GROUP = "New Field Group Command";
	public static final String COMMAND_DELETE_FIELD_GROUP = "Delete Field Group Command";
	public static final String COMMAND_EDIT_FIELD_GROUP = "Edit Field Group Command";

	protected String labelText;
	protected CatalogTemplate template;
	/**
	 * These are public and set once in the constructor, so other nodes can reach a specific child
	 * list directly.
	 */
	public CcMedeEntityTypesNode medeEntityTypesNode = null;
	public CcMedeEntityFieldsNode entityFieldsNode = null;
	public CcMedeEntityRelationshipsNode medeEntityRelationshipsNode = null;
	public CollectionServerFieldNode fieldNode = null;
	public CollectionServerFieldGroupsNode fieldGroupsNode = null;

	public CatalogTemplateNode(CatalogTemplate template)
	{
		// The template's server must already be set, because the administrator and the server node
		// are both reached through it.
		super(template.getServer().getInsightAdministrator(), template.getName(), true);
		this.template = template;

		// The children are added in this order: field groups, entity types, fields, entity fields,
		// relationships.
		fieldGroupsNode = new CollectionServerFieldGroupsNode(this);
		add(fieldGroupsNode);

		medeEntityTypesNode = new CcMedeEntityTypesNode(this);
		add(medeEntityTypesNode);

		fieldNode = new CollectionServerFieldNode(this);
		add(fieldNode);
                
                entityFieldsNode = new CcMedeEntityFieldsNode(this);
                add(entityFieldsNode);

		medeEntityRelationshipsNode = new CcMedeEntityRelationshipsNode(this);
		add(medeEntityRelationshipsNode);
	}

	public CatalogTemplate getTemplate()
	{
		return template;
	}

        public CollectionServerNode getCollectionServerNode()
        {
            return template.getServer().getServerNode();
        }

	/**
	 * Returns a new, empty popup on each call, so this node itself adds no context-menu items.
	 */
	public JPopupMenu getPopup()
	{
		return new JPopupMenu();
	}

    public JComponent getDisplayComponent()
    {
    	// The label text is built only on the first call. Every call after that reuses the cached
    	// text but returns a new JLabel.
    	if (labelText ==  null)
    	    createInformationModel();

		return new JLabel(labelText);
    }

    protected void createInformationModel()
    {
		labelText = "";
    }

	/**
	 * Only the four "new" commands trigger work here. Every other command, including the delete
	 * and edit commands declared above, is only logged.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		debugOut("Received action: " + command);

		// This check stands apart from the else-if chain below, so the chain is still evaluated
		// after an entity type is created.
		if (command.equals(COMMAND_NEW_ENTITY_TYPE))
		{
			getCollectionServerNode().createNewMedeEntityType(template.getTemplateID());
		}

		if (command.equals(COMMAND_NEW_ENTITY_RELATIONSHIP))
		{
			getCollectionServerNode().createNewMedeEntityRelationship(template.getTemplateID());
		}
		else
		if (command.equals(COMMAND_NEW_FIELD))
		{
			getCollectionServerNode().createNewField(template.getTemplateID());
		}
		else
		if (command.equals(COMMAND_NEW_FIELD_GROUP))
		{
			getCollectionServerNode().createNewFieldGroup(template.getTemplateID());
		}
	}

	/**
	 * Logs at debug level 2 with the class name as a prefix.
	 */
	public static void debugOut (String string)
	{
		debugOut (string, 2);
	}

	public static void debugOut (String string, int debugLevel)
	{
		Debug.debugOut("CatalogTemplateNode: " + string, debugLevel);
	}
}
