/*
 * Contract for an object that holds an Exporter and can initialise it.
 */
package com.talrabex.las.export;

public interface ExportHandler {
    public void setExporter(Exporter aExp);
    public Exporter getExporter();
    public void initExporter();
}
