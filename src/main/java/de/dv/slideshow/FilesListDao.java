/*
 * Saves a list of files as a text file with one absolute path per line and reads such a file back
 * into File objects, skipping blank lines. Any IOException from either direction is rethrown
 * unchecked as a RuntimeException.
 */
package de.dv.slideshow;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Liest und schreibt eine Liste von Bildpfaden.
 */
public class FilesListDao {

	public void writeFilesList(List<File> files, File targetFile) {
		try {
			BufferedWriter w = new BufferedWriter(new FileWriter(targetFile));
			boolean first = true;
			for(File f : files) {
				// The first flag puts the newline only between entries. Two files give "a\nb" with
				// no trailing newline.
				if(first) {
					first = false;
				}
				else {
					w.append("\n");
				}
				w.append(f.getAbsolutePath());
			}
			w.flush();
			w.close();
		}
		catch(IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public List<File> readFilesList(File file) {
		try {
			List<File> files = new ArrayList<File>();
			BufferedReader r = new BufferedReader(new FileReader(file));
			String line = r.readLine();
			while(line != null) {
				// Whitespace-only lines are dropped, but kept lines are not trimmed, so
				// surrounding spaces become part of the path.
				if(line.trim().length() > 0) {
					files.add(new File(line));
				}
				line = r.readLine();
			}
			r.close();
			return files;
		}
		catch(IOException ex) {
			throw new RuntimeException(ex);
		}
	}
}
