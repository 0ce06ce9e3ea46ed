// Stand-in for the Capacitor bridge library (not served by any registry reachable here).
package com.getcapacitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a class as a plugin that the bridge can register. */
@Retention(RetentionPolicy.RUNTIME)
public @interface NativePlugin {
}
