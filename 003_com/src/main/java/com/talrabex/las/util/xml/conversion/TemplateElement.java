/*
 * Accessors for the id, name, display name and integer order shared by the template's entity and
 * field elements.
 */
package com.talrabex.las.util.xml.conversion;

public interface TemplateElement {
  public void setId(String id);

  public String getId();

  public String getName();
  public void setName(String name);

  public String getDisplayName();
  public void setDisplayName(String displayName);
  public int getOrder();
  public void setOrder(int i);
}
