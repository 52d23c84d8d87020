package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.ControlPanelNode;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * A tree node for one join in the join editor. Its popup commands are handed on to the owning
 * CcJoinsEditComponent.
 */
public class CcJoinSubNode extends ControlPanelNode implements ActionListener {

 // Public constants
  public static final String ADD_JOIN    = "add-join";
  public static final String EDIT_JOIN   = "edit-join";
  public static final String DELETE_JOIN = "delete-join";

 // Instance vars
  protected CcJoinRecord joinRecord;
  protected CollectionServer server;
  protected boolean isJoinTreeRoot, subRoot;
  protected CcJoinsEditComponent joinsEditComponent;
  protected CcJoinSubNode subRootNode;


  ////////////////////////////////////////////////////////////


  /**
   * Prints debugging messages.
   * @param message String message to be printed if debug is on
   */
  public static void debugOut(String message) {
    debugOut(message, Debug.MEDIUM);
  }

  /**
   * Prints debugging messages.
   * @param message String message to be printed if debug is on
   * @param debugLevel int level of debugging message
   */
  public static void debugOut(String message, int debugLevel) {
    Debug.debugOut("CcJoinSubNode: " + message, debugLevel);
  }

  ///////////////////////////////////////////////////////////

   /**
    * Constructor
    */
  public CcJoinSubNode(CcJoinRecord joinRecord, CcJoinsEditComponent joinsEditComponent) {
    this(joinRecord, joinsEditComponent, false);
  }


   /**
    * Creates a new instance of CcJoinSubNode.java
    * @param joinRecord  CcJoinRecord a join record
    * @param joinsEditComponent CcJoinsEditComponent a reference to a panel responsible for editing
    *        joins 
    * @param isJoinTreeRoot boolean specifies if this is a root node
    */
  public CcJoinSubNode(CcJoinRecord joinRecord,
      CcJoinsEditComponent joinsEditComponent,
      boolean isJoinTreeRoot)
  {
    // The name is given as an empty string here, and setNodeName() below sets the real label once
    // the record is stored.
    super(InsightAdministrator.getInsightAdministrator(), "", true);

    this.joinRecord = joinRecord;
    this.joinsEditComponent = joinsEditComponent;
    this.isJoinTreeRoot = isJoinTreeRoot;
    // joinsEditComponent must not be null, because the server is read from it straight away.
    server = this.joinsEditComponent.getCollectionServer();

    this.subRoot = false;
    this.subRootNode = null;

    setNodeName();
  }

  ////////////////////////////////////////////////////////////////////////////
  // action superclass methods

  /**
   * getPopup returns JPopupMenu for this node.
   * @return JPopupMenu
   */
  public JPopupMenu getPopup() {
    JPopupMenu popup = new JPopupMenu();

    popup.add(server.getAdminAccount().createPermittedServerMenuItem("Add join", ADD_JOIN, this));

    // edit and delete only for leaf nodes that are not the root
    if (isLeaf() && !isRoot()) {
      popup.add(server.getAdminAccount().createPermittedServerMenuItem("Edit join", EDIT_JOIN, this));

      popup.add(server.getAdminAccount().createPermittedServerMenuItem("Delete join", DELETE_JOIN, this));
    }

    return popup;
  }

  /**
   * getDisplayComponent returns JComponent to select the item
   * @return JComponent
   */
  public JComponent getDisplayComponent() {
    return null;
  }


  ////////////////////////////////////////////////////////////////////////////
  // CcJoinSubNode methods

  /**
   * isSubRoot determines if this node is a root of a group of subnodes
   * @return boolean
   */
  public boolean isSubRoot() {
    return subRoot;
  }

  /**
   * sets this to be a subroot node
   * @param subRoot boolean
   */
  public void setSubRoot(boolean subRoot) {
    this.subRoot = subRoot;
  }

  /**
   * getSubRootNode returns the sub root node of this node
   * @return CcJoinSubNode
   */
  public CcJoinSubNode getSubRootNode() {
    return subRootNode;
  }

  /**
   * setSubRootNode sets the sub root node of this node
   * @param subRoot CcJoinSubNode
   */
  public void setSubRootNode(CcJoinSubNode subRoot) {
    subRootNode = subRoot;
  }

  /**
   * getJoinRecord returns a CcJoinRecord
   * @return CcJoinRecord
   */
  public CcJoinRecord getJoinRecord() {
    return joinRecord;
  }

  /**
   * setNodeName sets node name
   */
  public void setNodeName() {
    this.setText(getName());
    // The display text is also stored as the user object, so the tree shows the same string that
    // getName() builds.
    this.setUserObject(this.getText());
  }

  /**
   * getName returns name of the join
   */
  public String getName() {
    StringBuffer name = new StringBuffer();
    // At a tree root, type 2 gets the fixed label "Record Joins" and other types show the start
    // table. Below the root, type 2 shows only the end table. Other types show the whole link, for
    // example "Works ( ArtistID to Artists.ID )".
    if (isJoinTreeRoot) {
      // join type 2 is a record join
      if(joinRecord.getJoinType()==2) {
        name.append("Record Joins");
      } else {
        name.append(joinRecord.getStartTableName());
      }
    } else {
      if (joinRecord.getJoinType()==2) {
        name.append(joinRecord.getEndTableName());
      } else {
        name.append(joinRecord.getStartTableName());
        name.append(" ( " +
            joinRecord.getStartFieldName() +
            " to " +
            joinRecord.getEndTableName() +
            "." +
            joinRecord.getEndFieldName() +
            " )" );
      }
    }
    return name.toString();
  }

  /**
   * expandNode expands a node
   */
  public void expandNode() {
    joinsEditComponent.getJoinTree().expandPath(new TreePath(this.getPath() ));
  }

  /**
   * collapseNode collapses a node
   */
  public void collapseNode() {
    joinsEditComponent.getJoinTree().collapsePath(new TreePath(this.getPath() ));
  }

  ////////////////////////////////////////////////////////////////////////////
  // ActionListener interface implementation

  /**
   * actionPerformed performs actions requested through popup menu
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {

    // Any command that isn't one of the three constants is ignored. A null command would throw
    // here.
    String arg = e.getActionCommand();
    debugOut("Received command: " + arg);

    if(arg.equals(ADD_JOIN)) {
      // Add goes to prependJoin, so the new join is put in front of this node and not added after
      // it.
      joinsEditComponent.prependJoin(this);

    } else if(arg.equals(EDIT_JOIN)) {
      joinsEditComponent.editJoin(this);

    } else if (arg.equals(DELETE_JOIN)) {
      joinsEditComponent.deleteJoin(this);
    }
  }

}
