/*
 * Holds the directory, file name and size recorded for a downloaded image as a plain record,
 * readable through its getters or its public fields.
 */
package com.talrabex.insight.client.groupworkspace;

import java.awt.Dimension;

class DownloadedImageInfo {
   public String directoryPath = "";
   public String filename = "";
   public Dimension imageSize = null;

   /**
    * Arguments are stored as given, so passing null replaces the empty-string defaults.
    */
   public DownloadedImageInfo(String directoryPath, String filename, Dimension imageSize) {
      this.directoryPath = directoryPath;
      this.filename = filename;
      this.imageSize = imageSize;
   }

   public String getDirectoryPath() {
      return directoryPath;
   }

   public String getFilename() {
      return filename;
   }

   public Dimension getImageSize() {
      return imageSize;
   }
}
