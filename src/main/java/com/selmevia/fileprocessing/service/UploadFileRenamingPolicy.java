package com.selmevia.fileprocessing.service;

import com.oreilly.servlet.multipart.FileRenamePolicy;

import java.io.File;

/**
 * Keeps an upload from overwriting a file of the same name: "a.jpg" becomes "a_1.jpg",
 * "a_2.jpg" ... until the name is free.
 */
public class UploadFileRenamingPolicy implements FileRenamePolicy {

	public File rename(File f) {
		if (!f.exists()) {
			return f;
		}
		String name = f.getName();
		// The last dot splits the extension: "a.tar.gz" becomes "a.tar_1.gz", "README" becomes
		// "README_1".
		int dot = name.lastIndexOf('.');
		String base = dot < 0 ? name : name.substring(0, dot);
		String ext = dot < 0 ? "" : name.substring(dot);
		// Runs until a free name turns up; the suffix always starts at 1.
		for (int i = 1;; i++) {
			File candidate = new File(f.getParentFile(), base + "_" + i + ext);
			if (!candidate.exists()) {
				return candidate;
			}
		}
	}
}
