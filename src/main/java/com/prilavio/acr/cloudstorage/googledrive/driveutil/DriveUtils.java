/*
 * Two file helpers: an existence test that reports false instead of throwing, and a listing of
 * .amr file names in a directory.
 */
package com.prilavio.acr.cloudstorage.googledrive.driveutil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DriveUtils {

	
	public static boolean fileIsExists(String path) {
		try {
			// A null path makes the File constructor throw, which is caught and reported as false.
			File file = new File(path);
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	
	/**
	 * Get all file name end with .amr.
	 * @param path
	 * @return
	 */
	public static List<String> getFilesAllName(String path) {
		File file = new File(path);
		File[] files = file.listFiles();
		// listFiles gives null when the path is not a readable directory, and that null is passed
		// back to the caller.
		if (files == null) {
			return null;
		} else {
			List<String> lstString = new ArrayList<String>();
			for (int i = 0; i < files.length; i++) {
				String name = files[i].getName();
				// The suffix match is case-sensitive, so .AMR files are skipped; bare names are
				// returned, not full paths.
				if (name.endsWith(".amr")) {
					lstString.add(name);
				}
			}
			return lstString;
		}
	}
	
}
