/*
 * Starts the Capacitor bridge activity and registers the Badge and SecureStorage plugins so the
 * web layer can call them.
 */
package nz.garravel;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Plugin;

import java.util.ArrayList;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes the Bridge
        this.init(savedInstanceState, new ArrayList<Class<? extends Plugin>>() {{
            // A new plugin class must be added to this list to be registered with the bridge.
            add(Badge.class);
            add(SecureStorage.class);
        }});
    }

}
