package com.selmevia.insight.core.domain.iiif;

import de.digitalcollections.iiif.model.image.ImageApiSelector;
import de.digitalcollections.iiif.model.image.ResolvingException;

import java.net.URI;

/**
 * The Image API request of an IIP image server url, where the request follows "?IIIF=" in the
 * query: ".../iipsrv?IIIF=/images/a.tif/full/full/0/default.jpg".
 */
public class IipImageApiSelector extends ImageApiSelector {

	public static final String IIP_IMAGE_PREFIX = "?IIIF=";

	/**
	 * The selector of the request in the url: identifier, region, size, rotation, quality and
	 * format.
	 */
	public static ImageApiSelector fromImageApiUri(URI uri) throws ResolvingException {
		String s = uri.toString();
		int i = s.indexOf(IIP_IMAGE_PREFIX);
		if (i < 0) {
			throw new ResolvingException("not an IIP image url: " + s);
		}
		String request = s.substring(i + IIP_IMAGE_PREFIX.length());
		// split drops trailing empty parts, and a leading slash makes the first part empty. For
		// example, "/images/a.tif/full/full/0/default.jpg" gives 7 parts.
		String[] parts = request.split("/");
		if (parts.length < 5) {
			throw new ResolvingException("not an image request: " + request);
		}
		StringBuilder identifier = new StringBuilder();
		for (int p = 0; p < parts.length - 4; p++) {
			// Joins with '/' and keeps that leading slash, giving the identifier "/images/a.tif".
			if (identifier.length() > 0 || p > 0) identifier.append('/');
			identifier.append(parts[p]);
		}
		// fromString sees a one-segment identifier, so slashes in the real one can't shift the
		// last four parts; the real identifier is set after.
		ImageApiSelector selector = ImageApiSelector.fromString(
				"x/" + parts[parts.length - 4] + "/" + parts[parts.length - 3] + "/" + parts[parts.length - 2] + "/"
						+ parts[parts.length - 1]);
		selector.setIdentifier(identifier.toString());
		return selector;
	}
}
