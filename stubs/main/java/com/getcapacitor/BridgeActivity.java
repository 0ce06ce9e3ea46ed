// Stand-in for the Capacitor bridge library (not served by any registry reachable here).
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The activity that hosts the bridge: it registers the plugins and passes the web layer's calls. */
public class BridgeActivity extends Activity {

    private final Map<String, Plugin> plugins = new HashMap<>();

    /** Registers each plugin under its class's simple name, gives it this activity and loads it. */
    protected void init(Bundle savedInstanceState, List<Class<? extends Plugin>> pluginClasses) {
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.activity = this;
                plugin.load();
                plugins.put(pluginClass.getSimpleName(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot register " + pluginClass.getName(), e);
            }
        }
    }

    /** Calls a @PluginMethod of a registered plugin, as the web layer does by name. */
    public PluginCall callPlugin(String pluginName, String methodName, JSObject options) {
        PluginCall call = new PluginCall(options);
        Plugin plugin = plugins.get(pluginName);
        if (plugin == null) {
            call.reject("Plugin " + pluginName + " is not registered.");
            return call;
        }
        try {
            Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
            if (!method.isAnnotationPresent(PluginMethod.class)) {
                throw new NoSuchMethodException(methodName);
            }
            // Runs the method on the caller's thread before returning; Capacitor queues plugin
            // calls on its own handler thread.
            method.invoke(plugin, call);
        } catch (ReflectiveOperationException e) {
            call.reject("Plugin " + pluginName + " cannot run " + methodName + ": " + e);
        }
        return call;
    }
}
