/*
 * Abstract Plugin subtype that adds no members of its own.
 */
package com.selsavio.cordage.importing;

import com.selsavio.cordage.plugins.Plugin;

public abstract class CoreImportExportModule extends Plugin {
}
