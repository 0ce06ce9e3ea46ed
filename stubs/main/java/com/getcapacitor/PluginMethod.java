// Stand-in for the Capacitor bridge library (not served by any registry reachable here).
package com.getcapacitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a plugin method that the web layer may call by name. */
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginMethod {
}
