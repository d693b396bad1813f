package com.selsavio.cordage.plugins;

import com.selsavio.cordage.base.CoreApplication;
import com.selsavio.cordage.importing.CoreImportExportModule;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents the information known about a plugin without
 * taking the plugin "live" via the ClassLoader system.
 */
public class MetaPlugin
{
	private static Logger log = Logger.getLogger (MetaPlugin.class);
	private static Logger trace = Logger.getLogger ("trace");

	/** The plugin name. */
	@Nullable
	private String name = null;
	/** Full path of the jar file. */
	@Nullable
	private String jarFile = null;
	/** The version key. */
	@Nullable
	private String version = null;
	/** Fully qualified name of the plugin class, e.g. "com.selsavio.plugins.Amazon" */
	@Nullable
	private String className = null;
	/** The plugin class loaded from the jar */
	@Nullable
	private Class<?> myLoadedClass = null;
	/** The loaded module instance, once getInstance is called. */
	@Nullable
	private Plugin myLoadedInstance = null;
	private boolean didInitialize = false;
	/** Any error that occurred during loading */
	@Nullable
	private Error loadError = null;
	/**
	 * The Plugin loader for this Meta Plugin; provides access to the plugin class
	 * and plugin resources. Created in load(). Released by nulling on unload.
	 */
	@Nullable
	private PluginClassLoader loader;

	/**
	 * Builds metadata from a jar path only, without loading classes. The name is the file name
	 * minus a ".rsmod" suffix, e.g. "Foo.rsmod" gives "Foo". The version is always "10". The class
	 * name stays null until load().
	 */
	public MetaPlugin(@NotNull File jarFile)
	{
		String modName = jarFile.getName();
		if (modName.endsWith(".rsmod")) {
			// 6 is the length of ".rsmod".
			modName = modName.substring(0, modName.length() - 6);
		}
		name = modName;
		version = "10";
		className = null;
		this.jarFile = jarFile.getAbsolutePath();
	}

	/**
	 * Constructor for built-in plugins.
	 */
	public MetaPlugin(String name, @NotNull Plugin instance)
	{
		// jarFile stays null for built-in plugins.
		this.name = name;
		myLoadedInstance = instance;
		myLoadedClass = instance.getClass();
	}

	/**
	 * Creates a throwaway instance to read its version code. Import/export modules must report 1
	 * and other plugins must match Plugin.superVersion. Any instantiation failure counts as
	 * unusable. Requires myLoadedClass to be set.
	 */
	private boolean checkUsable ()
	{
		if (myLoadedClass.getSuperclass() == CoreImportExportModule.class) {
			// Import/export modules carry their own version code.
			try {
				if (1 != ((CoreImportExportModule)myLoadedClass.newInstance()).getVersion())
					return false;
				return true;
			} catch (InstantiationException e) {
				return false;
			} catch (IllegalAccessException e) {
				return false;
			}
		}
		try {
			if (Plugin.superVersion != ((Plugin)myLoadedClass.newInstance()).getVersion())
				return false;
			return true;
		} catch (InstantiationException e) {
			return false;
		} catch (IllegalAccessException e) {
			return false;
		}
	}

	@Nullable
	public Error getError()
	{
		return loadError;
	}

	/**
	 * Synchronized so concurrent callers share one instance. Throws if no class has been loaded.
	 * If construction or the cast fails, nothing is cached, null is returned, and a later call
	 * tries again.
	 */
	@Nullable
	public synchronized Plugin getInstance()
	{
		if (myLoadedClass == null)
			throw new IllegalStateException("Unable to instantiate plugin which has not been loaded (" + name + ").");

		// Already loaded and instantiated.
		if (myLoadedInstance != null)
			return myLoadedInstance;

		// Instantiate.
		try {
			Object newI = myLoadedClass.newInstance();
			myLoadedInstance = (Plugin)newI;
			myLoadedInstance.setMetaPlugin(this);
			return myLoadedInstance;
		} catch (Throwable e) {
			log.error("Plugin " + getJarFile() + " failed to load.", e);
			return null;
		}
	}

	@Nullable
	public String getJarFile() 
	{
		return jarFile;
	}

	public String getJarSimpleFileName () {
		return new File (getJarFile()).getName();
	}

	@Nullable
	public String getMetaName() 
	{
		return name;
	}

	@Nullable
	public String getMetaVersion() 
	{
		return version;
	}

	@Nullable
	public String getMainClassName() 
	{
		if (myLoadedClass == null) {
			return null;
		}
		return myLoadedClass.getCanonicalName();
	}

	/**
	 * Loads the class and extracts some information about the plugin.
	 * 
	 * Checks that the class can be found, is a subclass of Plugin, matches the
	 * application's implementation version and has a supported version code.
	 * 
	 * @throws ClassNotFoundException 
	 * @throws InvalidPluginException
	 * @throws IOException 
	 */
	public void load() throws ClassNotFoundException, InvalidPluginException, IOException
	{
	    // Start time for the elapsed-time log once all checks pass.
	    long t = System.currentTimeMillis();

	    trace.debug ("Attempting to load " + jarFile);

		loader = new PluginClassLoader(jarFile);

		String manifestpluginClassName;

		// The manifest is read through a separate JarFile that is closed at once. A jar without a
		// manifest yields a null class name.
		JarFile jar = new JarFile(jarFile);
		Manifest manifest = jar.getManifest();
		manifestpluginClassName = manifest != null ? manifest.getMainAttributes().getValue("PluginClassName") : null;
		jar.close();

		// A non-empty PluginClassName in the manifest wins. If that class is missing,
		// ClassNotFoundException leaves load().
		if (DBString.of(manifestpluginClassName).isNotEmpty()) {
			// Class name specified in manifest; load that one.
            this.className = manifestpluginClassName;
            myLoadedClass = loader.loadClass(className);
		}

		// Only classes under com/selsavio/plugins/ are scanned. The first one that has a package
		// and is assignable to Plugin is taken, so the resource list order decides among several.
		if (className == null) {
			// Class name not specified in manifest: scan the jar for a Plugin subclass.
			for (String jarName : loader.getResourceList())
			{
				if (!jarName.startsWith("com/selsavio/plugins/"))
					continue;

				if (!jarName.endsWith(".class"))
					continue;

				// Resource path to class name, e.g. "com/selsavio/plugins/Foo.class" gives
				// "com.selsavio.plugins.Foo". The 6 strips ".class".
				String aClassName = jarName.replaceAll("/", "\\.");
				aClassName = aClassName.substring (0, aClassName.length() - 6);

				try {
					myLoadedClass = loader.loadClass(aClassName);
				} catch (Error e) {
					continue;
				}
				if (myLoadedClass.getPackage() != null) {
					if (Plugin.class.isAssignableFrom (myLoadedClass)) {
						className = aClassName;
						break;
					}
				}
				// Clears the rejected class so it is not taken as the result after the loop.
				if (myLoadedClass != null) {
					myLoadedClass = null;
				}
            }
		}

        trace.debug ("Selected class " + className + " for loading.");
		// A non-Plugin class reaches here only when the manifest names one, and it falls through
		// to the final ClassFormatError.
		if (myLoadedClass != null && Plugin.class.isAssignableFrom (myLoadedClass)) {
			// The plugin package must carry an Implementation-Version equal to this package's. A
			// missing one is rejected.
			String implementationVersion = myLoadedClass.getPackage().getImplementationVersion();
			if (implementationVersion == null)
			    throw new InvalidPluginException(CoreApplication.class.getPackage().getImplementationVersion(), "Less than B4161");
			String myImplementationVersion = MetaPlugin.class.getPackage().getImplementationVersion();
			if (!implementationVersion.equals (myImplementationVersion))
			    throw new InvalidPluginException (myImplementationVersion, implementationVersion);
			if (!this.checkUsable())
				throw new ClassFormatError(className + " from " + jarFile + " has an unsupported version code or cannot be instantiated.");

            CoreUtil.multiTock(t, 10, "Load " + jarFile);
			// Passed all the checks!
			return;
		}

		throw new ClassFormatError(jarFile + " does not appear to be a plugin.");
	}

	/**
	 * Initializes the plugin instance, once.
	 */
	public void initialize() {
		
		// The flag is set only after initialize() returns, so a throwing initialize is tried again
		// on the next call.
		if (didInitialize) {
			return;
		}
		
		this.getInstance().initialize();
		didInitialize = true;
	}

	/** Unloads the meta plugin, releasing its instance, class and loader. */
	public void unload() {
		// deinitialize runs only if initialize completed. Its exceptions are logged so the
		// references below are still released.
		if (myLoadedInstance != null) {
			if (didInitialize) {
				try {
					myLoadedInstance.deinitialize();
				} catch (Exception ex) {
					log.error ("Failed to deinitialize module " + myLoadedInstance.getDebugName(), ex);
				}
				didInitialize = false;
			}
			myLoadedInstance = null;
		}

		myLoadedClass = null;

		loader = null;
		// The error is cleared too. setError is meant to be called after unload.
		loadError = null;
	}

	/**
	 * Set the error status on this module to the specified error.
	 * This method is intended to allow a MetaPlugin to be hollowed
	 * out to hold an error (e.g. a missing module). The module
	 * should already be unloaded.
	 * @param error The error to set
	 */
	public void setError(Error error) {
		loadError = error;
	}

	public String getSafeName () {
		// Reads the field once, so a concurrent unload cannot null it between the check and the
		// use. Without an instance, the jar file name is used.
		final Plugin i = myLoadedInstance;
		return i != null ? i.getDebugName() : getJarSimpleFileName();
	}

	@Override
	public String toString () {
		return "MetaPlugin " + getSafeName ();
	}
}
