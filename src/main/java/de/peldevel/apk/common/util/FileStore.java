/*
 * Thin path-based wrappers over java.io for the hook side. Each method opens its stream or file
 * view on every call and keeps no state, so closing the returned streams is up to the caller.
 * openStream is the same as openInput. The readers and writers use the platform's default charset,
 * because FileReader and FileWriter are built without one.
 */
package de.peldevel.apk.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Plain file access by path for the hook side.
 */
public class FileStore {

	public FileStore(ClassLoader loader) {
	}

	public InputStream openInput(String path) throws FileNotFoundException {
		return new FileInputStream(path);
	}

	public InputStream openStream(String path) throws FileNotFoundException {
		return openInput(path);
	}

	public OutputStream openOutput(String path) throws FileNotFoundException {
		return new FileOutputStream(path);
	}

	public PrintWriter openWriter(String path, boolean append, boolean autoFlush) throws IOException {
		// With append true, writes go to the end of an existing file instead of truncating it.
		// With autoFlush true, println flushes at once, so lines reach the file even if the writer
		// is never closed.
		return new PrintWriter(new FileWriter(path, append), autoFlush);
	}

	public BufferedReader openReader(String path) throws FileNotFoundException {
		return new BufferedReader(new FileReader(path));
	}

	/** 0 when the file is missing. */
	public long fileSize(String path) {
		// An empty file also gives 0, so a result of 0 does not show whether the file exists.
		return new File(path).length();
	}

	public boolean exists(String path) {
		return new File(path).exists();
	}
}
