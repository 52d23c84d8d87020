package com.talrabex.insight.core.insightwizard.gui.dnd.iface;

/**
 * Names a data flavor a drop pane accepts, apart from its Swing DataFlavor; the flavors are
 * listed in TransferableFlavorTypes, which gives back the DataFlavor of each.
 */
public interface TransferableFlavor
{
}
