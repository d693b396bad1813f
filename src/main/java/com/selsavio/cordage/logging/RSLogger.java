/*
 * Configures log4j from a properties file, first writing the defaults bundled in the jar when that
 * file is absent. It then sends System.out to the "trace" logger at INFO, System.err to this
 * class's logger at ERROR, and minlog output to both loggers through MinLogger. The level switches
 * below only change the "trace" logger, so they take effect once initLogging has configured it.
 */
package com.selsavio.cordage.logging;

import com.esotericsoftware.minlog.Log;
import com.selsavio.cordage.util.CoreUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.contrib.LoggingOutputStream;
import org.jetbrains.annotations.NotNull;

public class RSLogger {

    private static Logger log = Logger.getLogger(RSLogger.class);
    private static Logger trace = Logger.getLogger("trace");

    /**
     * Initialize logging using the configuration file, deploying the bundled
     * defaults first if the file is missing.
     */
    public static void initLogging(@NotNull Path configurationFilePath, @NotNull String logPath) throws IOException {
        if (!Files.exists(configurationFilePath)) {
            System.err.println("Deploying logging defaults to " + configurationFilePath + "...");
            Files.write(configurationFilePath,
                    CoreUtil.readFileFromJar("/log4j.properties.defaults"));
        }

        // log4j substitutes system properties into the configuration, so log_path must be set
        // before configure for a ${log_path} reference in the file to resolve.
        System.setProperty("log_path", logPath);
        PropertyConfigurator.configure(configurationFilePath.toString());

        // Autoflush is on, so each println reaches the logger at once instead of sitting in the
        // stream buffer.
        System.setOut(new java.io.PrintStream(new LoggingOutputStream(trace, Level.INFO), true));
        System.setErr(new java.io.PrintStream(new LoggingOutputStream(log, Level.ERROR), true));

        Log.setLogger(new MinLogger());
        // minlog is told to pass everything through, which leaves all filtering to the log4j
        // levels.
        Log.set(Log.LEVEL_TRACE);
    }

    /**
     * These switches only change the "trace" logger. Warnings and errors sent to this class's
     * logger are unaffected.
     */
    public static void off() {trace.setLevel(Level.OFF);}
    public static void fatal() {trace.setLevel(Level.FATAL);}
    public static void error() {trace.setLevel(Level.ERROR);}
    public static void warn() {trace.setLevel(Level.WARN);}
    public static void info() {trace.setLevel(Level.INFO);}
    public static void debug() {trace.setLevel(Level.DEBUG);}
    public static void trace() {trace.setLevel(Level.TRACE);}
    public static void all() {trace.setLevel(Level.ALL);}


    /**
     * Routes minlog output to the log4j loggers.
     *
     * @see com.esotericsoftware.minlog.Log
     */
    static class MinLogger extends Log.Logger {

        /**
         * Maps minlog levels onto log4j: WARN goes to warn on this class's logger and ERROR, being
         * above WARN, goes to error there. INFO goes to the trace logger at info, and DEBUG and
         * TRACE both go to the trace logger at trace level.
         */
        public void log(int level, String category, String message, Throwable ex) {
            if (level == com.esotericsoftware.minlog.Log.LEVEL_WARN) {
                RSLogger.log.warn(message, ex);
            } else if (level > Log.LEVEL_WARN) {
                RSLogger.log.error(message, ex);
            } else if (level >= Log.LEVEL_INFO) {
                RSLogger.trace.info(message, ex);
            } else {
                RSLogger.trace.trace(message, ex);
            }
        }

    }


}
