// Stand-in for the Capacitor bridge library (not served by any registry reachable here).
package com.getcapacitor;

/** One call from the web layer: its options, then the result or the rejection message. */
public class PluginCall {

    private final JSObject data;
    private JSObject result;
    private String error;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    /** The option as an integer, or null when it is absent or of another type. */
    public Integer getInt(String name) {
        Object value = data.opt(name);
        return value instanceof Integer ? (Integer) value : null;
    }

    /** The option as a string, or null when it is absent or of another type. */
    public String getString(String name) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : null;
    }

    /**
     * Only stores the result; Capacitor's PluginCall sends results and rejections on to the web
     * layer.
     */
    public void resolve(JSObject result) {
        this.result = result;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void success() {
        resolve();
    }

    public void reject(String message) {
        this.error = message;
    }

    public JSObject getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
