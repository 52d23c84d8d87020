package com.talrabex.insight.core.catalog.iface;

import java.io.Serializable;
import java.util.Set;

  /**
   * This class is the abstract class for all template elements
   * contained within the Insight Manager.
   */

public abstract class BaseTemplateElement
    implements ITemplateElement, Serializable {

  /**
   * The item's display order.
   * This field is initially -1.
   */
  private int displayOrder = -1;

  /**
   * The item's order in the database.
   * This field is initially -1.
   */
  private transient int dbDisplayOrder = -1;

  /** If toString is invoked, the indent level for this element. */
  protected int toStringIndentLevel = 0;

  /** The template this element is in. */
  protected BaseTemplate template = null;

  /** The unique ID of this ITemplateElement for this ITemplate. */
  protected int id = -1;

  /** The name of this ITemplateElement instance. */
  protected String name = null;

  /** The displayname of this ITemplateElement instance. */
  protected String displayName = null;

  /** The entity type this ITemplateElement is a dependent of (if any). */
  protected BaseEntityType parentType = null;

  /** The previous parentType the field belonged to if any. */
  protected BaseEntityType previousParentType = null;

///////////
/////////////// METHODS DEFINED IN ITemplateElement INTERFACE
///////////

  /**
   * Gets the display order of this ITemplateElement instance, calculating the
   * template's display orders first if needed.
   * @return A positive int value indicating a unique display order which can be
   *   used by a UI to sort or display elements, or -1, indicating that no
   *   unique display order applies.
   */
  public final int getDisplayOrder() {
    // Every read may recompute display orders for the whole template, so the value is current
    // whenever the template's cache flag has been reset.
    template.calculateDisplayOrders();
    return displayOrder;
  }

  /**
   * Sets the display order of this ITemplateElement instance.
   * @param order A positive int value indicating a unique display order which can be
   *   used by a UI to sort or display elements, or -1, indicating that no
   *   unique display order applies.
   */
  protected final void setDisplayOrder(int order) {
    displayOrder = order;
  }

  /**
   * Gets the name of this ITemplateElement instance.  Element's are unique within
   * a particular template and so their name is dependent upon their containing
   * template.
   *
   * @return This element's name.
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the display name of this ITemplateElement instance.
   *
   * @return This element's display name.
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Sets the display name of this ITemplateElement instance.  Display names of a
   * ITemplateElement instance have no restrictions and so this will be accepted and
   * set.
   *
   * @param displayName The new display name for this element.
   * @return This method will always return true.
   */
  public boolean setDisplayName(String displayName) {
    this.displayName = displayName;
    return true;
  }

  /**
   * Gets the id of this element instance.
   *
   * @return This element's unique id.
   */
  public int getID() {
    return id;
  }

  /**
   * Sets the unique id of this ITemplateElement instance.
   *
   * @param id This element instance's unique id.
   */
  public void setID(int id) {
    this.id = id;
  }

  /**
   * Appends this ITemplateElement to the end of parent.
   *
   * @param parent A valid entity type to make this element a part of.
   * @return The result of setParentEntityType(int, IEntityType).
   */
  public final int setParentEntityType(IEntityType parent) {
    // Appends by inserting at the parent's current size.
    return setParentEntityType(parent.getSize(), parent);
  }

  /**
   * Inserts this ITemplateElement into parent at index.
   *
   * @param index The index in the new parent to insert this element.
   * @param parent A valid entity type to make this element a part of.
   * @return The result of adding this element to parent, or 10 if parent belongs to
   *   a different kind of template.
   * @throws IndexOutOfBoundsException if index is out of range for parent.
   */
  public final int setParentEntityType(int index, IEntityType parent) throws IndexOutOfBoundsException {

    // a parent from another kind of template is rejected with code 10
    if (!this.template.getClass().equals(((BaseEntityType)parent).template.getClass())) {
      return 10;
    }
    // Insertion runs under this element's template lock, shared with all structure changes in that
    // template.
    synchronized(getTemplateStructureLock()) {
      return ((BaseEntityType)parent).addChild(index, this);
    }
  }

  /**
   * Gets the parent entity type of this element.  This could be null if the parent
   * was not already set for this element.
   *
   * @return BaseEntityType for this element's parent class, or null if this is the
   * primary type.
   */
  public final IEntityType getParentEntityType() {
    synchronized(getTemplateStructureLock()) {
      return this.parentType;
    }
  }

  /**
   * Gets the previous parent entity type of this element.  This could be null.
   * @return BaseEntityType, or null if no previous parent exists.
   */
  public final IEntityType getPreviousParentEntityType() {
    return previousParentType;
  }
  /**
   * Gets a set containing all of this ITemplateElement's template's valid ITemplateType's.
   *
   * @return This ITemplateElement's ITemplate valid ITemplateType's.
   */
  protected final Set getTemplateTypes() {
    return template.getTemplateTypes();
  }

  /**
   * Gets a set containing all of this ITemplateElement's template's valid ITemplateField's.
   *
   * @return This ITemplateElement's ITemplate valid ITemplateField's.
   */
  protected final Set getTemplateFields() {
    return template.getTemplateFields();
  }

  /**
   * Gets this ITemplateElement's ITemplate's lock to be used to lock access to the ITemplate's
   * interactive structure.
   *
   * @return An Object instance to lock object access of.
   */
  protected final Object getTemplateStructureLock() {
    return template.getTemplateStructureLock();
  }

  /**
   * Two elements are equal if they are of the same class and have the same name.
   */
  public final boolean equals(Object obj){
    // Equality is by exact class and name only, so in the template's hash sets two elements of one
    // class with the same name collapse into one entry, and renaming an element while it sits in a
    // set breaks its lookup there.
    if ((obj==null) || !this.getClass().equals(obj.getClass())) return false;
    else return name.equals(((BaseTemplateElement)obj).getName());
  }

  /**
   * Gets the hashcode for this element instance.  This is
   * equivilent to name.hashCode().
   */
  public final int hashCode() {
    // hash on equal fields...
    return name.hashCode();
  }

  /**
   * @return Returns the dbDisplayOrder.
   */
  public int getDbDisplayOrder() {
    return dbDisplayOrder;
  }

  /**
   * @param dbDisplayOrder The dbDisplayOrder to set.
   */
  public void setDbDisplayOrder(int dbDisplayOrder) {
    this.dbDisplayOrder = dbDisplayOrder;
  }
}
