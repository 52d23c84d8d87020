package com.selmevia.util.lasdocbuilder.processors;

import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResolutionResults;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResults;
import com.talrabex.insight.client.personalcollections.mediacreation.SourceMediaItem;
import com.talrabex.insight.server.ImageFile;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Chooses the processor for an uploaded file. Processors write below the file root:
 * Size0..Size4/&lt;collection directory&gt;/&lt;name&gt;.jpg for the resolutions of an image,
 * MISC/&lt;collection directory&gt;/&lt;name&gt; for another file, and
 * SUPPL/&lt;collection directory&gt;/&lt;media name&gt;/&lt;name&gt; for a supplemental file; the URLs given
 * back are urlPrefix followed by those paths.
 */
public class ProcessingManager {

	/**
	 * The longer side, in pixels, of resolution sizes 0 to 4.
	 */
	public static final int[] RESOLUTION_PIXELS = { 96, 192, 384, 768, 1536 };

	public static final int SUPPL_MEDIA_TYPE = 8;
	/**
	 * Stored files always go into resolution slot 2, so their results get three slots.
	 */
	public static final int SUPPL_RESOLUTION = 2;

	private final String urlPrefix;
	private final String fileRootDir;
	private final String collectionDirectory;

	public ProcessingManager(String urlPrefix, String fileRootDir, String collectionDirectory) {
		this.urlPrefix = urlPrefix;
		this.fileRootDir = fileRootDir;
		this.collectionDirectory = collectionDirectory;
	}

	/**
	 * An image gets its resolutions made; any other file is stored as it is.
	 */
	public Processor getProcessor(File file, long batchId) throws Exception {
		// A file counts as an image when ImageIO has a reader for its lower-cased extension. A
		// file with such an extension that cannot be read as an image gives false in processFile.
		if (ImageIO.getImageReadersBySuffix(FilenameUtils.getExtension(file.getName()).toLowerCase()).hasNext()) {
			return new ImageProcessor(file);
		}
		return new StoreProcessor(file, "MISC", null, ImageFile.MEDIA_TYPE_MISC, ImageFile.MISC_TYPE);
	}

	/**
	 * A supplemental file of the media named srcMediaName is stored below that media's name.
	 */
	public Processor getProcessor(File file, boolean isSupplement, long batchId, String srcMediaName) throws Exception {
		if (!isSupplement) {
			return getProcessor(file, batchId);
		}
		// The subdirectory is srcMediaName without path and extension, e.g. "img/p1.tif" gives
		// "p1".
		return new StoreProcessor(file, "SUPPL", FilenameUtils.getBaseName(srcMediaName), SUPPL_MEDIA_TYPE,
				ImageFile.MISC_TYPE);
	}

	/**
	 * A book: a directory (below the file root) of page images and PDFs.
	 */
	public Processor getProcessor(String bookDirectory, boolean isBuildBook, long batchId) throws Exception {
		// bookDirectory is taken as relative to the file root.
		return new BookProcessor(fileRootDir + File.separator + bookDirectory, isBuildBook, batchId, urlPrefix,
				fileRootDir, collectionDirectory);
	}

	/**
	 * Non-static, so every processor uses this manager's file root, URL prefix and collection
	 * directory.
	 */
	private abstract class BaseProcessor implements Processor {
		protected final File source;
		protected final Map<String, String> details = new LinkedHashMap<String, String>();
		protected ProcessedMediaResults results;

		BaseProcessor(File source) {
			this.source = source;
			// The title defaults to the file name, extension included.
			details.put("title", source.getName());
		}

		protected File output(String dir, String subDir, String name) {
			// For example, dir Size2, collection c1 and name a.jpg give <root>/Size2/c1/a.jpg.
			File d = new File(new File(fileRootDir, dir), collectionDirectory);
			if (subDir != null) {
				d = new File(d, subDir);
			}
			// The result of mkdirs is not checked, so a failure only shows when the file is
			// written.
			d.mkdirs();
			return new File(d, name);
		}

		protected String url(File file) {
			// For example, root /data and file /data/Size2/c1/a.jpg give urlPrefix +
			// "Size2/c1/a.jpg".
			return urlPrefix + new File(fileRootDir).toURI().relativize(file.toURI()).getPath();
		}

		public Map<String, String> getMediaDetails() {
			return details;
		}

		public ProcessedMediaResults getGeneratedMediaResults() {
			return results;
		}
	}

	/**
	 * Makes JPEG resolutions 0 to 4 of an image; a resolution is not made larger than the image.
	 */
	private class ImageProcessor extends BaseProcessor {

		ImageProcessor(File source) {
			super(source);
		}

		public boolean processFile(boolean isSupplement) throws Exception {
			BufferedImage image = ImageIO.read(source);
			// ImageIO.read returns null when no reader accepts the file.
			if (image == null) {
				return false;
			}
			results = new ProcessedMediaResults(new SourceMediaItem(source.getPath(), fileRootDir, collectionDirectory),
					RESOLUTION_PIXELS.length);
			results.setMediaType(ImageFile.MEDIA_TYPE_IMAGE);
			// Every size is written as <base name>.jpg, whatever the source format.
			String name = FilenameUtils.getBaseName(source.getName()) + ".jpg";
			for (int size = 0; size < RESOLUTION_PIXELS.length; size++) {
				// scale = min(1, target / longer side): a 3000x2000 image at size 1 (192) gets
				// 0.064, so 192x128. A 500x300 image stays 500x300 at sizes 3 and 4.
				double scale = Math.min(1.0, (double) RESOLUTION_PIXELS[size] / Math.max(image.getWidth(), image.getHeight()));
				// Rounding can give 0 for a very thin image; at least one pixel is kept.
				int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
				int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
				// TYPE_INT_RGB has no alpha, which JPEG cannot hold; transparent areas come out
				// black.
				BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = scaled.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(image, 0, 0, w, h, null);
				g.dispose();
				File out = output("Size" + size, null, name);
				ImageIO.write(scaled, "jpg", out);
				results.addGeneratedResolution(new ProcessedMediaResolutionResults(null, out.getPath(), name, new Dimension(w,
						h), ImageFile.MEDIA_TYPE_IMAGE, ImageFile.IMAGE_TYPE_JPEG), size);
				// url0 to url4 hold the five sizes.
				details.put("url" + size, url(out));
			}
			results.setStatus(ProcessedMediaResults.STATUS_COMPLETE);
			details.put("type", ImageFile.MEDIA_TYPE_IMAGE_STR);
			details.put("format", ImageFile.IMAGE_TYPE_JPEG_STR);
			return true;
		}
	}

	/**
	 * Stores the file as it is, as one resolution of the given media type and format.
	 */
	private class StoreProcessor extends BaseProcessor {
		private final String dir;
		private final String subDir;
		private final int mediaType;
		private final int format;

		StoreProcessor(File source, String dir, String subDir, int mediaType, int format) {
			super(source);
			this.dir = dir;
			this.subDir = subDir;
			this.mediaType = mediaType;
			this.format = format;
		}

		public boolean processFile(boolean isSupplement) throws Exception {
			File out = output(dir, subDir, source.getName());
			FileUtils.copyFile(source, out);
			// Slot 2 of three; slots 0 and 1 stay empty.
			int resolution = SUPPL_RESOLUTION;
			results = new ProcessedMediaResults(new SourceMediaItem(source.getPath(), fileRootDir, collectionDirectory),
					resolution + 1);
			results.setMediaType(mediaType);
			results.addGeneratedResolution(new ProcessedMediaResolutionResults(null, out.getPath(), source.getName(),
					new Dimension(-1, -1), mediaType, format), resolution);
			results.setStatus(ProcessedMediaResults.STATUS_COMPLETE);
			details.put("url" + resolution, url(out));
			// url3 is set as well, the key BookProcessor also fills for a book.
			details.put("url3", url(out));
			details.put("type", ImageFile.getMediaTypeToString(mediaType));
			details.put("format", ImageFile.getFormatTypeToString(format));
			details.put("filePath", out.getPath());
			return true;
		}
	}
}
