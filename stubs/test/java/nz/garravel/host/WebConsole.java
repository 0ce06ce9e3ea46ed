// Stand-in for the web layer (the app's JavaScript, not in this repository), and the start: it
// launches MainActivity under Robolectric and passes each line of standard input,
// `Plugin.method {json options}`, through the bridge, printing `resolved <json>` or `rejected <message>`.
package nz.garravel.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import nz.garravel.MainActivity;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebConsole {

    public static void main(String[] args) {
        // Robolectric leaves non-daemon threads behind, so the process ends here.
        System.exit(JUnitCore.runClasses(WebConsole.class).wasSuccessful() ? 0 : 1);
    }

    /** Installs the device's parts, then launches MainActivity as Android does. */
    public static MainActivity start(PrintStream launcherOut) {
        AndroidKeyStoreProvider.install();
        Launcher.install(RuntimeEnvironment.getApplication(), launcherOut);
        return launchAgain();
    }

    /** Launches a new MainActivity, as Android does after the earlier one is gone. */
    public static MainActivity launchAgain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Passes one call through the bridge and lets the broadcasts it sent arrive. */
    public static String call(MainActivity activity, String line) throws Exception {
        String[] parts = line.trim().split(" ", 2);
        String[] name = parts[0].split("\\.", 2);
        JSObject options = parts.length > 1 ? new JSObject(parts[1]) : new JSObject();
        PluginCall call = activity.callPlugin(name[0], name.length > 1 ? name[1] : "", options);
        shadowOf(Looper.getMainLooper()).idle();
        return call.getError() != null ? "rejected " + call.getError() : "resolved " + call.getResult();
    }

    @Test
    public void run() throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        MainActivity activity = start(out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                out.println(call(activity, line));
            } catch (JSONException e) {
                out.println("rejected " + e.getMessage());
            }
        }
    }
}
