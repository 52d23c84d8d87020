/*
 * Zips image files for an export page. For every distinct media of the found records it loads the
 * media description, rebuilds the local path of each resolution, and stores those of size
 * imageSize as zip entries. The count returned is the number of distinct media ids tried, whether
 * or not any file was stored.
 */
package com.selmevia.orion.editor.exporter;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Export;
import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.Lps;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.service.Editor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Exports the images of the media of the search (the resolution of imageSize) in a zip file.
 */
public class ImageExportProcessor extends ExportProcessor {

	/**
	 * Compared for equality with each resolution's size, so a media without that size adds no
	 * entry.
	 */
	private int imageSize = 2;

	public ImageExportProcessor(Export export, Collection collection, User user, Editor editor, List<String> fieldList,
			List<String> sortFields) {
		super(export, collection, user, editor, fieldList, sortFields);
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	@Override
	protected int write(Map<String, List<InscribeMedia>> items, File file) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		Set<Long> done = new HashSet<Long>();
		try {
			for (List<InscribeMedia> medias : items.values()) {
				for (InscribeMedia im : medias) {
					// Ids of zero or below are skipped, and done.add returns false for an id seen
					// before, so a media shared by two records is zipped once.
					if (im.getMediaId() <= 0 || !done.add(im.getMediaId())) {
						continue;
					}
					MediaVo mediaXml = editor.getMediaXml(collection.getId(), String.valueOf(im.getMediaId()), true);
					if (mediaXml == null) {
						continue;
					}
					Media media = new Media(collection.getId(), im.getMediaId(), im.getType(), new Lps(mediaXml.getLpsValue()),
							mediaXml.getFileName());
					for (ImageResFile res : mediaXml.getMediaInfoList()) {
						File image = new File(editor.getMediaManager().generateLocalFilePath(media, res));
						if (res.getResolutionSize() == imageSize && image.isFile()) {
							// Entries are named media id, a hyphen, then the resolution file name,
							// e.g. 42-page.jpg, so equal file names of different media stay apart.
							zip.putNextEntry(new ZipEntry(im.getMediaId() + "-" + res.getResFileName()));
							zip.write(FileUtils.readFileToByteArray(image));
							zip.closeEntry();
						}
					}
				}
			}
		} finally {
			zip.close();
		}
		return done.size();
	}
}
