/*
 * Sets the app icon badge from the call's integer "count" through ShortcutBadger, and rejects the
 * call when "count" is absent.
 */
package nz.garravel;

import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import me.leolin.shortcutbadger.ShortcutBadger;

@NativePlugin
public class Badge extends Plugin {

    // Attempts to set the badge count for the application icon.
    @PluginMethod
    public void setCount(PluginCall call) {
        Integer count = call.getInt("count");
        if (count == null) {
            call.reject("Parameter 'count' is missing.");
            return;
        }

        // On launchers without badge support, the badge is skipped but the call still reports
        // success.
        if (ShortcutBadger.isBadgeCounterSupported(getContext())) {
            ShortcutBadger.applyCount(getContext(), count);
        }

        call.success();
    }
}
