package com.talrabex.insight.client.media;

import com.talrabex.insight.server.InsightJtipTile;

import java.awt.Image;

/**
* Represents a single JPEG tile which has been loaded from
* the server and is ready to be displayed by the viewer.
*/
public class JtipFilledTile {

    /** Information about the JTIP tile represented by the image */
    public InsightJtipTile insightJtipTile;

    /** The image itself */
    public Image tileImage;

    /**
    * Creates a filled tile containing the
    * given information and image data.
    *
    * @param insightJtipTile Information about the image
    * @param tileImage The image itself
    */
    public JtipFilledTile(InsightJtipTile insightJtipTile, Image tileImage) {
        // Both references are kept as given and may be null.
        this.insightJtipTile = insightJtipTile;
        this.tileImage = tileImage;
    }

}
