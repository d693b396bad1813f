package com.selsavio.cordage.plugins;

import com.selsavio.cordage.util.CoreUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Class loader that loads plugin modules which are packed as a JAR file.
 * </p>
 */
public class PluginClassLoader extends ClassLoader { 

  /** Class logger. */
  private static Logger log = Logger.getLogger(PluginClassLoader.class);

  /** The path to the module file. */
  @Nullable private String moduleFilePath = null;

  /** Cached copy of module manifest. */
  private Manifest manifest;

  /** Maximum cache size for entries.  Larger resources will be read directly from file. */
  private static final int MAX_CACHE_SIZE = 50 * 1024;
  
  /** Class that describes a resource in the module file. */
  private class Entry {
    
    /** Resource data if stored in memory, null otherwise. */
    @Nullable byte[] data; 
  }
  
  /**
   * Custom plugin url connection.
   */
  private class PluginUrlConnection extends URLConnection {
    
    /** Class loader. */
    private PluginClassLoader loader;
    
    /**
     * Create new instance.
     * @param loader Loader
     * @param u URL
     */
    public PluginUrlConnection(PluginClassLoader loader, URL u) {
      super(u);
      this.loader = loader;
    }

    @Override
    public void connect() throws IOException {
      // always connected
    }
    
    @Override
    @Nullable public InputStream getInputStream() throws IOException {
      String path = getURL().getPath();
      // URL paths start with "/" but module keys do not.
      if (path.startsWith("/")) {
        path = path.substring(1);
      }
      // Reading goes through getResourceAsStream, so a missing resource yields null and the parent
      // fallback applies.
      return loader.getResourceAsStream(path);
    }
  };
  
  /**
   * Custom plugin url stream handler.
   */
  private class PluginUrlStreamHandler extends URLStreamHandler {

    /** Class loader. */
    private PluginClassLoader loader;
    
    /**
     * Create instance.
     * @param loader Plugin class loader
     */
    public PluginUrlStreamHandler(PluginClassLoader loader) {
      this.loader = loader;
    }
    
    @Override
    @NotNull protected URLConnection openConnection(URL u) throws IOException {
      return new PluginUrlConnection(loader, u);
    }
    
  }
  
  /** List of module resources. */
  @NotNull private HashMap<String, Entry> moduleFiles = new HashMap<String, Entry>();

  /**
   * Create new instance.
   * @param moduleFile Module file path
   * @throws IOException If initialization failed to read the shared objects
   */
  public PluginClassLoader(String moduleFile) throws IOException {
    // check that security manager is set        
    SecurityManager security = System.getSecurityManager();
    // The permission check runs before any file access, so a caller denied permission never opens
    // the module file.
    if (security != null) {
        security.checkCreateClassLoader();
    }

    moduleFilePath = moduleFile; 
    // The whole JAR is read here, so an unreadable or corrupt module fails construction with
    // IOException rather than failing on first class load.
    readManifestAndContents();
  }

  /**
   * Enumerates the jar file and reads the manifest and other contents
   * as the first step.  These are read at once to quickly check for
   * file badness.
   * 
   * @throws IOException
   */
  private void readManifestAndContents() throws IOException {
    FileInputStream fsi = new FileInputStream(new File(moduleFilePath));
    try {
      JarInputStream jarStream = new JarInputStream(fsi);
  
      while (true) {
        JarEntry jarEntry = jarStream.getNextJarEntry();
        if (null == jarEntry) {
          break;
        }
  
        String name = jarEntry.getName();
        name = name.replaceAll("", "");
        
        // Load all of the file contents if not too large
        Entry entry = new Entry();
        // Only entries whose size is known and strictly below 51,200 bytes are kept in memory.
        // Entries of size -1 (unknown) or larger keep data null and are re-read from the file on
        // every request.
        if (jarEntry.getSize() > -1 && jarEntry.getSize() < PluginClassLoader.MAX_CACHE_SIZE) {
          entry.data = readBytes(jarStream, jarEntry);
        }
        // Every entry is registered, cached or not, so hasResource and findResource see all names.
        moduleFiles.put(name, entry);
      }

      manifest = jarStream.getManifest();
    } finally {
      fsi.close();
    }
  }
    
  /**
   * Returns true if module file contains the resource.
   * @param name Resource name
   */
  public boolean hasResource(String name) {
     return moduleFiles.containsKey(name);
  }

  /**
   * Returns a list of all resources in the plugin.
   * @return List of resources
   */
  @NotNull public Set<String> getResourceList() {
    // This is the live key view of the map, not a copy, so removing a name here removes the
    // resource from this loader.
    return moduleFiles.keySet();
  }
  
  /**
   * Load a resource's bytes for a given resource name
   * @param name The name of the resource
   * @return The resource's bytes, or null if the resource was not found
   * @throws FileNotFoundException Cannot find the resource file
   * @throws IOException Cannot read file
   */
  @Nullable private byte[] getResourceBytes(@NotNull String name) throws FileNotFoundException, IOException {

    long t = System.currentTimeMillis();
    
    Entry entry = moduleFiles.get(name);
    if (entry == null) {
      return null;
    }
    
    // The same cached array is returned on every call, so callers must not modify it.
    if (entry.data != null) {
      return entry.data;
    }
    
    // An uncached entry costs a full rescan of the JAR from the start. If a name appears twice,
    // the last match wins.
    FileInputStream fsi = new FileInputStream(new File(moduleFilePath));
    byte[] resourceBytes = null;

    try {
      JarInputStream jarStream = new JarInputStream(fsi);
  
      while (true) {
        JarEntry jarEntry = jarStream.getNextJarEntry();
        if (null == jarEntry) {
          break;
        }
  
        String aResourceName = jarEntry.getName();
        aResourceName = aResourceName.replaceAll("", "");
  
        if (aResourceName.equals(name.toString())) {
          // Decompress the resource
          resourceBytes = readBytes(jarStream, jarEntry);
        }
      }
      jarStream.close();
    } finally {
      fsi.close();
    }
    CoreUtil.multiTock(t, 3, "Load resource " + name);
    // Null here means the name was indexed but was not found again in the rescan.
    return resourceBytes;
  }

  /**
   * Read the bytes of a jar entry
   * @param jarEntry The jar entry
   * @return The bytes in the jar entry
   */
  @Nullable private byte[] readBytes(JarInputStream jarStream, @NotNull JarEntry jarEntry) throws IOException {
    // getSize is -1 when the entry header records no size, and the size check below is then
    // skipped.
    int expectedSize = (int) jarEntry.getSize();
    // Pad bufferSize a little, as we may need more bytes than we think for inflation
    int bufferSize = Math.max(expectedSize + 128, 4096);          
    byte[] resourceBytes = CoreUtil.readBytesFromStream(jarStream, bufferSize);
    // A length that differs from the declared size is treated as a corrupt entry.
    if ((expectedSize != -1) && (resourceBytes.length != expectedSize)) {
      throw new IOException("Resource did not decompress to the right size.");
    }
    
    return resourceBytes;
  }

  @Override
  @Nullable public InputStream getResourceAsStream(@NotNull String name) {
    try {
      byte[] resource = getResourceBytes(name);
      // Only names the module cannot supply fall back to the parent loader, so module resources
      // shadow the parent's.
      if (resource == null) {
        InputStream parentStream = super.getResourceAsStream(name);
        if (parentStream != null) {
          return parentStream;
        }
        Logger.getLogger("trace").warn("Unable to find resource '" + name + "'");
        return null;
      }
      return new ByteArrayInputStream(resource);
    } catch (Exception e) {
        Logger.getLogger("trace").warn("Unable to load resource '" + name + "'", e);
    }
    return null;
  }

  @Override
  protected Class<?> findClass(@NotNull String className) throws ClassNotFoundException {
    long t = System.currentTimeMillis();
    // Example: "a.b.Widget" becomes "a/b/Widget.class", the key form used in the JAR index.
    String resourceName = className.replaceAll("\\.", "/") + ".class";
    byte[] resourceBytes;

    // Both kinds of read failure become ClassNotFoundException, with the original error kept as
    // the cause.
    try {
      resourceBytes = getResourceBytes(resourceName);
    } catch (FileNotFoundException e) {
      log.warn(e, e);
      ClassNotFoundException ce = new ClassNotFoundException();
      ce.initCause(e);
      throw ce;
    } catch (IOException e) {
      log.warn(e, e);
      ClassNotFoundException ce = new ClassNotFoundException();
      ce.initCause(e);
      throw ce;
    }
        
    // An absent class gives a ClassNotFoundException with no message.
    if (resourceBytes == null) {
      Logger.getLogger("trace").debug("Unable to find class resource '" + className + "'");
      throw new ClassNotFoundException(); 
    }
        
    // The package is defined before defineClass so the class carries the manifest's package
    // attributes.
    definePackage(className);
    
    Class<?> r = defineClass(className, resourceBytes, 0, resourceBytes.length); // Turn the .class content into a real class

    CoreUtil.multiTock(t, 3, "Load class " + className);
    return r;
  }

  @Override
  @Nullable protected URL findResource(String name) {
    Entry entry = moduleFiles.get(name);
    if (entry != null) {
      try {
        PluginUrlStreamHandler handler = new PluginUrlStreamHandler(this);
        URL r = new URL(null, "file://PluginLoader/" + name, handler);
        return r;
      } catch (MalformedURLException e) {
        log.error(e, e);
        return null;
      }
    } else {
      Logger.getLogger("trace").warn("Unable to find class resource '" + name + "'");
      return null;
    }
  }

  /**
   * Define a package for className
   * @param className
   */
  private void definePackage(@NotNull String className) {
    // find pkg name.
    String pkgName = className;
    int index = className.lastIndexOf('.');
    if (-1 != index) {
      pkgName = className.substring(0, index);
    }
    
    // Without a manifest, no package is defined here.
    if (null != manifest) { // If there's a manifest, get the package version from there, if necessary.
      // Defining a package twice throws IllegalArgumentException, hence this check. The first
      // class loaded in a package fixes that package's attributes.
      if (getPackage(pkgName) == null) {              
        // Every package gets the same main-section attributes, and per-entry manifest sections are
        // not consulted.
        Attributes attr = manifest.getMainAttributes();                
        if (null != attr) {
          String specTitle = attr.getValue(Attributes.Name.SPECIFICATION_TITLE);
          String specVersion = attr.getValue(Attributes.Name.SPECIFICATION_VERSION);
          String specVendor = attr.getValue(Attributes.Name.SPECIFICATION_VENDOR);
          String implTitle = attr.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
          String implVersion = attr.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
          String implVendor = attr.getValue(Attributes.Name.IMPLEMENTATION_VENDOR);  
          definePackage(pkgName, specTitle, specVersion, specVendor, implTitle, implVersion, implVendor, null);
        }
      }
    }
  }
  
}
