package com.selsavio.cordage.base;

import com.selsavio.cordage.notificationcenter.Notification;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.CallbackTarget;
import com.selsavio.cordage.util.MessageConsoleProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Optional;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * Base application object holding application-wide settings and state.
 *
 */
public class CoreApplication {
    private static Logger trace = Logger.getLogger( "trace" );
    // Root folder of the core library.
    @Nullable protected String libraryFolder;
    protected boolean developer = false;

    /**
     * Computed during construction, so build constants outside the accepted range make creating
     * the application throw.
     */
    protected final long numericVersion = getNumericVersion( Version.branchTag, Version.buildNumber );

    @Nullable
    private static CoreApplication instance;
    @Nullable
    private String appPath;
    @Nullable
    private String formsFolder;
    private String internationalFormsFolder;
    @NotNull
    protected Optional<String> readycloudToken = Optional.empty();

    @NotNull
    public static synchronized CoreApplication getInstance() {
        if ( instance == null ) {
            instance = new CoreApplication();
        }
        return instance;
    }

    protected CoreApplication() {
        // The handler is named here as a string, so renaming that method means changing this
        // string too.
        NotificationCenter.defaultCenter().addObserver(this, "handleReadyCloudAuthorizationSucceeded", "AuthorizationSucceededNotification", null);
    }

    @NotNull
    public Optional<String> getReadycloudToken() {
        return readycloudToken;
    }

    @CallbackTarget
    public void handleReadyCloudAuthorizationSucceeded( @NotNull Notification notification ) {
        // A null notification object leaves the token empty rather than holding null.
        readycloudToken = Optional.ofNullable((String) notification.getObject());
    }

    /**
     * libraryFolder starts null and stays null until setCoreLibraryFolder is called.
     */
    @NotNull
    public String getCoreLibraryFolder( ) {
        //noinspection ConstantConditions
        return libraryFolder;
    }

    public void logout( ) {
        eraseReadyCloudToken();
    }

    void eraseReadyCloudToken() {
        readycloudToken = Optional.empty();
    }

    public void setCoreLibraryFolder( @NotNull String libraryFolder ) {
        this.libraryFolder = libraryFolder;
    }

    public boolean isAppInShutDownState( ) {
        return false;
    }

    /**
     * Version builds are given a build number that gets incremented.  If we hit 10K build numbers in one branch,
     * increment the branch tag, which will set the build number back to 0.
     *
     * @param branchTag is the base 64 name for the repository revision.
     * @param buildNumber is the build number for the given branch.
     * @return the long values of version numbers that we can use to compare version numbers. Higher is more recent.
     */
    public static long getNumericVersion( String branchTag, long buildNumber ) {
        // Build numbers must fit in four decimal digits so that they never spill into the branch
        // part of the result.
        if ( buildNumber > 9999 ) {
            throw new IllegalArgumentException("Too high builder number. Increase the branch tag.");
        }
        long branchNumber = Base64.base64DecodeLong( "B" + branchTag );

        if ( branchNumber > 922337203685477L ) {
            throw new IllegalArgumentException("Too large branch tag.");
        }
        // Example: branch 3 with build 42 gives 30042, so every build of a higher branch outranks
        // all builds of a lower one.
        return branchNumber * 10000 + buildNumber;
    }

    public long getNumericVersion() {
        return this.numericVersion;
    }

    /**
     * These display and capability methods are defaults that do nothing or return false;
     * subclasses can override them.
     */
    public void displayErrorMessageDialog(@NotNull String msg, boolean waitForDismissal) {
    }

    /**
     * Reads the flag through the singleton, so it reflects whichever instance getInstance returns.
     */
    public static boolean isDeveloper() {
        return getInstance().developer;
    }

    public boolean displayErrorDialogErrorRetryCancel(@Nullable String msg, boolean waitForDismissal) {
        return false;
    }

    @NotNull
    public String getLogDumpFolder() {
        // A relative path, so it resolves against the process working directory.
        return ".\\";
    }

    @Nullable
    public String getInternationalFormsFolder() {
        return internationalFormsFolder;
    }

    public void setInternationalFormsFolder(@NotNull String folder) {
        internationalFormsFolder = folder;
    }

    @Nullable
    public String getCustomFormsFolder() {
        return formsFolder;
    }

    public void setCustomFormsFolder( @NotNull String folder ) {
        formsFolder = folder;
    }

    public void removeAccount(@NotNull Account account) {
    }

    /**
     * @return the folder of the files kept with orders (e.g. UPS international forms): the library folder
     */
    @Nullable
    public String getFilesDbFolder( ) {
        // Returns the same value as the library folder, including null before it is set.
        return libraryFolder;
    }

    /**
     * Adds a directory to the context class path for dynamic class loading. This should be called
     * immediately before loading a class and then should be popped after it is loaded.  Popping must be
     * done manually with popClassPath().
     *
     * @param directory is the directory to load classes from.
     */
    public static void pushClassPath( String directory ) {
        // Each push wraps the current context loader in a new URLClassLoader, so pushes nest like
        // a stack on this thread.
        ClassLoader base = Thread.currentThread().getContextClassLoader();
        try {
            URL[] urls = {new URL("file:///" + directory)};
            Thread.currentThread().setContextClassLoader(new URLClassLoader(urls, base));
            trace.info("Appended " + Arrays.toString(urls) + " to context class path.");
        } catch (MalformedURLException murle) {
            throw new IllegalArgumentException("Illegal class path specified.");
        }
    }

    public static void popClassPath() {
        // Undoes one push by stepping to the parent loader; pushes and pops must pair up on the
        // same thread.
        Thread.currentThread().setContextClassLoader(Thread.currentThread().getContextClassLoader().getParent());
    }

    @Nullable
    public String getPath() {
        return appPath;
    }

    public void setPath( @Nullable String appPath ) {
        this.appPath = appPath;
    }

    public void displayErrorDialog(String msg, boolean waitForDismissal) {
        MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", "Error", msg, true);
    }

    /**
     * Indicates we should disable clean up of jasper pages so that they can be examined and debugged when there are
     * errors with report generation.
     *
     * @return true if jasper pages should be preserved.
     */
    public boolean developerKeepJasperPages() {
        return false;
    }

    /**
     * Indicate that this platform can automatically compress images when analyzing Jasper report images.
     *
     * @return true if the Jasper image recoder can be used.
     */
    public boolean canUseJasperImageRecoder() {
        return false;
    }

    public boolean isDeveloperFlagOn() {
        return developer;
    }
}
