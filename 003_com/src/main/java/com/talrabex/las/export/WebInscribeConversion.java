/*
 * Contract for turning an Exporter's template and collection into string results through a
 * MediaCollectionMigrator that is set from outside; convertTemplate has an overload with an extra
 * boolean.
 */
package com.talrabex.las.export;

import com.selmevia.publisher.distribution.exporter.MediaCollectionMigrator;

public interface WebInscribeConversion {
    
    public MediaCollectionMigrator getCollectionMigrator();
    public void setCollectionMigrator(MediaCollectionMigrator m);
    public String convertTemplate(Exporter exporter);
    public String convertTemplate(Exporter exporter, boolean verify);
    public String convertCollection(Exporter exporter);
    
}
