/*
 * Carries one or more numbered template violation codes when a collection or catalog template
 * fails validation. Each code is an index into DEBUG_VIOLATION_STRINGS. getMessage joins the
 * matching strings, one per line, in the order the violations are stored.
 */
package com.talrabex.insight.client.collectionmanagement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TemplateViolationException
    extends Exception
{
    /**
     * Codes run from 0 to 8 and must stay in step with the string array below, since getMessage
     * indexes that array by code.
     */
    public static final Integer TEMPLATE_UNAVAILABLE_VIOLATION = new Integer(0);
    public static final Integer COLLECTION_NAME_VIOLATION = new Integer(1);
    public static final Integer COLLECTION_NAME_USED_VIOLATION = new Integer(2);
    public static final Integer INSTITUTION_ID_VIOLATION = new Integer(3);
    public static final Integer FIELD_STANDARD_TEMPLATE_VIOLATION = new Integer(4);
    public static final Integer THUMBNAIL_FIELD_VIOLATION = new Integer(5);
    public static final Integer SORT_FIELD_VIOLATION = new Integer(6);
    public static final Integer UNSUPPORTED_MAPPING_STANDARD_VIOLATION = new Integer(7);
    public static final Integer STANDARDS_LOOKUP_CONFLICT = new Integer(8);

    public static final String[] DEBUG_VIOLATION_STRINGS = {
        "No available server template.",
        "No collection name specified.",
        "Collection name already in use.",
        "No institution id specified.",
        "Catalog template not specified or not valid.",
        "Incorrect thumbnail field specification.",
        "Incorrect sort field specification.",
        "Mapping standard not supported.",
        "The Collection Name is reserved by the Collection Manager.  Please choose another name."
    };

    private List violations = new ArrayList();

    private TemplateViolationException() { }

    public TemplateViolationException(Integer violation)
    {
        List tmpList = new ArrayList();
        tmpList.add(violation);
        violations = Collections.unmodifiableList(tmpList);
    }

    public TemplateViolationException(List violations)
    {
        // Sorts the caller's list in place and wraps that same list, so the caller sees the new
        // order, and any later changes the caller makes show through this read-only view. For the
        // sort, elements must be non-null and comparable with each other.
        List tmpList = violations;
        Collections.sort(tmpList);
        this.violations = Collections.unmodifiableList(tmpList);
    }

    public List getViolations()
    {
        return violations;
    }

    // For debugging purposes only.
    public String getDebugViolationString(int index)
    {
        // Returns null for an index outside 0 to 8, where getMessage would instead throw
        // ArrayIndexOutOfBoundsException for such a code.
        if (index >= 0 && index < DEBUG_VIOLATION_STRINGS.length)
            return DEBUG_VIOLATION_STRINGS[index];
        return null;
    }

    public String getMessage()
    {
        StringBuffer rc = new StringBuffer();
        for (Iterator it = violations.iterator(); it.hasNext(); )
            rc.append(DEBUG_VIOLATION_STRINGS[((Integer)it.next()).intValue()]).append('\n');
        return rc.toString();
    }
}
