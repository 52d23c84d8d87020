package com.talrabex.insight.client.personalcollections.mediacreation;

/**
 * This simple interface holds the constants used for media processing.
 *
 */
public interface MediaProcessingConstants {
   /** Command string for starting processing. */
   public static final String COMMAND_PROCESS = "command-process";

   /** Command string for cancelling processing. */
   public static final String COMMAND_CANCEL = "command-cancel";


   /** Integer representing that the media import has not yet started yet. */
   public static final int MEDIA_IMPORT_NOT_STARTED = 0;
   /** Integer representing that the media import has started. */
   public static final int MEDIA_IMPORT_STARTED = 1;
   /** Integer representing that the media import has been manually cancelled. */
   public static final int MEDIA_IMPORT_CANCELLED = 2;
   /** Integer representing that the media import has finished. */
   public static final int MEDIA_IMPORT_FINISHED = 3;
}
