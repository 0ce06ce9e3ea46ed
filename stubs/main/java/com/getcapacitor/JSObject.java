// Stand-in for the Capacitor bridge library (not served by any registry reachable here).
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON object that carries a call's options and its result. */
public class JSObject extends JSONObject {

    public JSObject() {
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }
}
