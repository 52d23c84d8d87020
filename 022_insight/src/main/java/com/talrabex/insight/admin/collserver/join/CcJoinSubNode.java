package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.ControlPanelNode;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * Tree node for one join in the joins editor; the popup actions are passed back to
 * CcJoinsEditComponent.
 */
public class CcJoinSubNode extends ControlPanelNode implements ActionListener
{
	public static final String ADD_JOIN = "add-join";
	public static final String EDIT_JOIN = "edit-join";
	public static final String DELETE_JOIN = "delete-join";

	protected CollectionServer server;
	protected CcJoinRecord joinRecord;
	protected CcJoinsEditComponent joinsEditComponent;
	protected boolean isJoinTreeRoot;


	/**
	 * This simply denotes if this node is the root of a displayed portion of the tree (joins in the sub tree).
	 */
	protected boolean subRoot;


	/**
	 * Maintains a reference to this node's root node.
	 */
	protected CcJoinSubNode subRootNode;


	/**
	 * Constructor
	 * @param joinRecord
	 * @param joinsEditComponent
	 */
	public CcJoinSubNode(CcJoinRecord joinRecord, CcJoinsEditComponent joinsEditComponent){
		this(joinRecord, joinsEditComponent, false);
	}

	/**
	 * Constructor
	 * @param joinRecord
	 * @param joinsEditComponent
	 * @param isJoinTreeRoot
	 */
	public CcJoinSubNode(CcJoinRecord joinRecord, CcJoinsEditComponent joinsEditComponent, boolean isJoinTreeRoot){

		// The text is empty at first and is filled by setNodeName once the fields below are set,
		// because getName reads joinRecord.
		super(InsightAdministrator.getInsightAdministrator(), "", true);

		this.joinRecord = joinRecord;
		this.joinsEditComponent = joinsEditComponent;
		this.isJoinTreeRoot = isJoinTreeRoot;

		// joinsEditComponent must be non-null; the server is taken from it for the permission
		// checks in the popup.
		this.server = this.joinsEditComponent.getCollectionServer();

		this.subRoot = false; //not subroot by default.
		this.subRootNode = null;

		setNodeName();
	}

	//==========================================================================================

	/**
	 * Debug output
	 * @param str
	 */
	public static void debugOut(String str) {
		debugOut(str, 2);
	}


	/**
	 * Debug output
	 * @param str
	 * @param level
	 */
	public static void debugOut(String str, int level) {
		Debug.debugOut("CcJoinSubNode: "+str, level);
	}



	/**
	 * Creates a popup menu containing the join add, delete, and edit options
	 * @return
	 */
	public JPopupMenu getPopup(){

		JPopupMenu popup = new JPopupMenu();

		//add join menu item
		JMenuItem joinGenre = server.getAdminAccount().createPermittedServerMenuItem("Add join", ADD_JOIN, this);
		// Add always shows; what it prepends is decided by the edit component.
		popup.add(joinGenre);

		//add sub items (delete/edit) only if the node is a leaf and isn't the root
		if (this.isLeaf() && !isRoot()){

			//edit join
			JMenuItem join = server.getAdminAccount().createPermittedServerMenuItem("Edit join", EDIT_JOIN, this);
        	popup.add(join);

			//delete join
			join = server.getAdminAccount().createPermittedServerMenuItem("Delete join", DELETE_JOIN, this);
        	popup.add(join);
		}

		return popup;
	}


	/**
	 * Overriden parent method, returns null
	 * @return null
	 */
	public JComponent getDisplayComponent() {
		return null;
	}

	/**
	 * Returns true if this node represents the join at the subroot of the tree.
	 * @return
	 */
	public boolean isSubRoot() {
		return this.subRoot;
	}


	/**
	 * Flags whether this node is to be regarded as a sub-root node.
	 * @param isSubRoot
	 */
	public void setSubRoot(boolean isSubRoot) {
		this.subRoot = isSubRoot;
	}


	/**
	 * Returns a reference to this node's sub-root node
	 * @return
	 */
	public CcJoinSubNode getSubRootNode() {
		return this.subRootNode;
	}


	/**
	 * Sets this node's sub-root node
	 * @param subRootNode
	 */
	public void setSubRootNode(CcJoinSubNode subRootNode) {
		this.subRootNode = subRootNode;
	}


	/*
	 *Returns the join record stored in this node
	 */
	public CcJoinRecord getJoinRecord(){
		return this.joinRecord;
	}


	/**
	 * Sets the name for the node.
	 */
	public void setNodeName() {
		this.setText(getName());
		// The user object is the display text, so the tree shows the same name the node carries.
		this.setUserObject(getText());
	}


	/*
	 *Returns the name for this node
	 */
	public String getName() {

		StringBuffer name = new StringBuffer();

		//set the name based on whether it is the tree root or a sub-node and what join type it is (type 2 = sub-join)
		if (isJoinTreeRoot) {

			// Join type 2 marks sub-joins; the root of that tree has a fixed label, while other
			// roots show their start table.
			if (joinRecord.getJoinType() == 2) {
				name.append("InScribe Joins");
			}
			else {
				name.append(joinRecord.getStartTableName());
			}
		}
		else {

			if(joinRecord.getJoinType() == 2) {
				//name is end table for sub-joins
				name.append(joinRecord.getEndTableName());
			}
			else {
				//other joins are named as follows: StartTable ( StartField to EndTable.EndField )
				name.append(this.joinRecord.getStartTableName());
				name.append(" ( ")
					.append(joinRecord.getStartFieldName())
					.append(" to ")
					.append(joinRecord.getEndTableName())
					.append(".")
					.append(joinRecord.getEndFieldName())
					.append(" )");
			}
		}

		return name.toString();
	}


	/**
	 * Expands this node
	 */
	public void expandNode(){
		// Requires the node to be attached to the component's tree; the path is built from this
		// node up to the root.
		joinsEditComponent.getJoinTree().expandPath(new TreePath(getPath()));
	}


	/**
	 * Collapses this node
	 */
	public void collapseNode(){
		joinsEditComponent.getJoinTree().collapsePath(new TreePath(getPath()));
	}

	/**
	 * Responds to popup menu actions
	 * @param ae
	 */
	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();
		debugOut("Received command: "+command);

		//If the popup for add has been selected, prepend a join to this node
		if (command.equals(ADD_JOIN))
			this.joinsEditComponent.prependJoin(this);
		else if (command.equals(EDIT_JOIN))
			this.joinsEditComponent.editJoin(this);
		else if (command.equals(DELETE_JOIN))
			this.joinsEditComponent.deleteJoin(this);
	}
}
