/*
 * Stands in for the log4j 1.2 "contrib" class
 * org.apache.log4j.contrib.LoggingOutputStream, which is in no served jar. This
 * is a replacement written from the project's caller (RSLogger) and holds only
 * the members it uses: an OutputStream that logs each completed line, used to
 * route System.out and System.err into log4j.
 */
package org.apache.log4j.contrib;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

public class LoggingOutputStream extends OutputStream {

    private final Category category;
    private final Priority priority;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private boolean logging = false;

    public LoggingOutputStream(Category category, Priority priority) {
        this.category = category;
        this.priority = priority;
    }

    @Override
    public synchronized void write(int b) {
        if (b == '\n') {
            logLine();
        } else {
            buffer.write(b);
        }
    }

    @Override
    public synchronized void close() {
        logLine();
    }

    /** Logs the buffered line, skipping blank ones and output written while logging. */
    private void logLine() {
        String line = buffer.toString();
        buffer.reset();
        if (line.endsWith("\r")) {
            line = line.substring(0, line.length() - 1);
        }
        if (line.length() == 0 || logging) {
            return;
        }
        logging = true;
        try {
            category.log(priority, line);
        } finally {
            logging = false;
        }
    }
}
