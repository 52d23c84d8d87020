/*
 * Declares what every template element shares: display order, names and id, a parent entity type
 * that can also be set at an index, copying into another template, comparison with a matching
 * element of another template, and XML output.
 */
package com.talrabex.insight.core.catalog.iface;

import com.talrabex.insight.core.catalog.utils.TemplateCompareException;
import com.talrabex.insight.core.util.XMLWriter;

import java.io.IOException;
import java.util.List;

public interface ITemplateElement {
    public int getDisplayOrder();
    public String getName();
    public String getDisplayName();
    public int getID();
    public void setID(int id);
    public int setParentEntityType(IEntityType parent);
    public IEntityType getPreviousParentEntityType();
    /**
     * Returns an int like the plain form. A bad index surfaces as IndexOutOfBoundsException.
     */
    public int setParentEntityType(int index, IEntityType parent) throws IndexOutOfBoundsException;
    public IEntityType getParentEntityType();
    public BaseTemplateElement copyInto(BaseTemplate template, boolean isEdited);
    public List getChangedValues(ITemplate temp1, ITemplate temp2, boolean useEffectiveName, ITemplateElement temp1Element) throws TemplateCompareException;
    public XMLWriter toXML(XMLWriter writer, String baseTemplURL) throws IOException;

}
