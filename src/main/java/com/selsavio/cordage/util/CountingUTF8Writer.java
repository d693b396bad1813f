package com.selsavio.cordage.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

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
		super.write(str);
	}

	public long getCharactersWritten() {
		return bytesWritten;
	}
}
