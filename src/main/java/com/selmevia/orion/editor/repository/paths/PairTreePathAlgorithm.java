package com.selmevia.orion.editor.repository.paths;

import java.io.File;

/**
 * Maps an id onto a pair-tree directory: the id is cut into pieces of pairLength characters,
 * each piece a directory level, e.g. "12345" with pairLength 3 gives base/type/123/45. An id whose
 * last piece is a full pairLength long gets an "obj" leaf, e.g. "123456" gives
 * base/type/123/456/obj, so that it does not take the place of the longer ids below it.
 */
public class PairTreePathAlgorithm {

	public static final String OBJ = "obj";

	public static File formatToPath(String basePath, int pairLength, String type, String id, boolean mkDirs)
			throws Exception {
		if (id == null || id.length() == 0) {
			throw new Exception("No id to map onto a path");
		}
		// Ids holding separators or ".." are refused, so every piece stays a single directory
		// under base/type.
		if (id.contains("/") || id.contains("\\") || id.contains("..")) {
			throw new Exception("Invalid id: " + id);
		}
		File dir = new File(basePath, type);
		// pairLength must be at least 1. With 0 this loop never advances.
		for (int i = 0; i < id.length(); i += pairLength) {
			dir = new File(dir, id.substring(i, Math.min(i + pairLength, id.length())));
		}
		if (id.length() % pairLength == 0) {
			dir = new File(dir, OBJ);
		}
		// A directory that already exists is not an error.
		if (mkDirs && !dir.exists() && !dir.mkdirs()) {
			throw new Exception("Could not create " + dir);
		}
		return dir;
	}
}
