/*
 * File chooser filter that accepts directories and files whose extension matches one of the given
 * suffixes, ignoring case.
 */
package de.dv.slideshow;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Akzeptiert nur Datei bestimmter Suffix.
 * Wird zur Filterung in einem JFileChooser verwendet.
 */
public class SuffixFileFilter extends FileFilter {

	private String description;
	private String[] suffixes;

	public SuffixFileFilter(String info, String ...suffixes) {
		this.suffixes = suffixes;
		// For example, ("Images", "jpg", "png") gives the description "Images (*.jpg;*.png)".
		StringBuilder sb = new StringBuilder(info + " (");
		for (int i = 0; i < suffixes.length; i++) {
			if (i > 0) {
				sb.append(";");
			}
			sb.append("*." + suffixes[i]);
		}
		sb.append(")");
		description = sb.toString();
	}

	@Override
	public boolean accept(File file) {
		if(file.isDirectory()) {
			return true;
		}
		String name = file.getName();
		int index = name.lastIndexOf('.');
		String suffixPart = "";
		// The suffix is the text after the last dot. Names starting with the only dot, like
		// ".png", or ending in a dot yield no ordinary suffix and are rejected.
		if(index > 0 && index < name.length()-1) {
			suffixPart = name.substring(index+1);
		}
		for(String suffix : suffixes) {
			if(suffix.equalsIgnoreCase(suffixPart)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
