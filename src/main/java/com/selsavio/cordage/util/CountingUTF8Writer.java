/*
 * Wraps OutputStreamWriter, using UTF-8 in the File constructor, and counts the characters passed
 * through every write overload and append; getCharactersWritten returns the running total. The
 * count is in chars, not encoded bytes, so "é" adds 1 although UTF-8 writes 2 bytes for it.
 */
package com.selsavio.cordage.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

public class CountingUTF8Writer extends OutputStreamWriter {

	private long bytesWritten = 0;

	public CountingUTF8Writer(File file) throws FileNotFoundException,
			UnsupportedEncodingException {
		super(new FileOutputStream(file), "UTF8");
	}

	protected CountingUTF8Writer(OutputStream out, String charsetName)
			throws FileNotFoundException, UnsupportedEncodingException {
		super(out, charsetName);
	}

	@Override
	public void write(@NotNull String str) throws IOException {
		bytesWritten += str.length();
		// Calls the parent's three-argument write directly, so this class's own write(String, int,
		// int) does not count the same chars a second time.
		super.write(str, 0, str.length());
	}

	@Override
	public void write(@NotNull String str, int off, int len) throws IOException {
		super.write(str, off, len);
		// The count is added only after super.write returns, so a write that throws adds nothing.
		bytesWritten += len;
	}

	@Override
	public void write(@NotNull char[] cbuf, int off, int len) throws IOException {
		super.write(cbuf, off, len);
		bytesWritten += len;
	}

	@Override
	public void write(int c) throws IOException {
		super.write(c);
		bytesWritten++;
	}

	@Override
	public Writer append(CharSequence csq) throws IOException {
		// String.valueOf turns a null sequence into "null", which adds 4 to the count; the
		// write(String) overload does the counting.
		write(String.valueOf(csq));
		return this;
	}

	public long getCharactersWritten() {
		return bytesWritten;
	}
}
