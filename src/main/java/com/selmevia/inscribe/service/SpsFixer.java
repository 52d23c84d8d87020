package com.selmevia.inscribe.service;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Sps;
import com.talrabex.insight.server.ImageFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a collection the SPS entries its book media (media type 7, format BOOK) are served from:
 * the book pages of resolution sizes 3 and 4 are served from the same place as the JPEG images
 * (media type 1) of that size. Sizes 0 to 2 of a book are looked up as JPEG already.
 */
public class SpsFixer {

	/**
	 * Book media are recognised by this media type together with the format below; sizes 3 and up
	 * of a book get their own SPS entry under this key.
	 */
	public static final String BOOK_FORMAT = "BOOK";
	public static final int BOOK_MEDIA_TYPE = 7;

	public static void addCollectionBookSps(Collection collection) {
		if (collection.getSpsMap() == null) {
			return;
		}
		// The new entries are added after the loop, so the SPS map is not changed while its values
		// are iterated.
		List<Sps> toAdd = new ArrayList<Sps>();
		for (Sps sps : collection.getSpsMap().values()) {
			// Only JPEG image entries of size 3 or more are copied. A book entry that already
			// exists for that SPS number and size is left as it is.
			if (sps.getMediaType() == ImageFile.MEDIA_TYPE_IMAGE && "JPEG".equals(sps.getFormat()) && sps.getResolutionSize() >= 3
					&& collection.getSps(sps.getSpsNum(), BOOK_FORMAT, BOOK_MEDIA_TYPE, sps.getResolutionSize()) == null) {
				toAdd.add(new Sps(sps.getResolutionSize(), BOOK_MEDIA_TYPE, BOOK_FORMAT, sps.getUrl(), sps.getSpsNum()));
			}
		}
		for (Sps sps : toAdd) {
			collection.addSps(sps);
		}
	}
}
