/*
 * Media-manager thumbnail that reuses the entity-media map thumbnail with fixed constructor flags.
 * drawSelected restyles the border, background and lens from the inherited isRightClicked,
 * isSelected and isAnchor flags. A right click takes precedence over selection, and the anchor
 * gets its own colours in both selected and unselected states. Each call ends with a repaint so
 * the change shows at once.
 */
package com.talrabex.insight.inscribe.mediamanage;

import com.talrabex.insight.inscribe.entitymediamap.ManyToManyMapController;
import com.talrabex.insight.server.inscribe.MediaSearchResult;

/**
 * Media thumbnail that overrides drawSelected() to draw the selected,
 * anchor and unselected states.
 */

public class MediaThumbnail extends com.talrabex.insight.inscribe.entitymediamap.MediaThumbnail
{
  public MediaThumbnail(ManyToManyMapController mapController, MediaSearchResult mediaResult)
  {
    // Three flags and a null are fixed here for every media-manager thumbnail.
    super(mapController, mediaResult, true, false, true, null);
  }

  protected void drawSelected()
  {
    // Right-clicked thumbnails are drawn with the unselected border.
    if (isRightClicked)
    {
      setBorder(unselectedBorder);
    }
    // Deal with drawing thumbnails when selected.
    else if (isSelected)
    {
      if (isAnchor)
      {
        setBorder(ANCHOR_BORDER);
        setBackground(ANCHOR_BKG_COLOR);
        setOpaque(true);
        coloredLens.setBackground(ANCHOR_LENS_COLOR);
        coloredLens.setOpaque(true);
      }
      else
      {
        setBorder(SELECTED_BORDER);
        setBackground(SELECTED_BKG_COLOR);
        setOpaque(true);
        coloredLens.setBackground(SELECTED_LENS_COLOR);
        coloredLens.setOpaque(true);
      }
    }
    else
    {
      // An unselected anchor stays opaque with the anchor lens colour but keeps whatever
      // background was set before.
      if (isAnchor)
      {
        setOpaque(true);
        coloredLens.setBackground(ANCHOR_LENS_COLOR);
        coloredLens.setOpaque(true);
      }
      else
      {
        setOpaque(false);
        coloredLens.setOpaque(false);
      }
      setBorder(unselectedBorder);
    }

    repaint();
  }
}
