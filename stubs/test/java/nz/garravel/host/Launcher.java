// Stand-in for the device's launcher, which shows the app icon's badge. It is listed for
// ShortcutBadger's default broadcast android.intent.action.BADGE_COUNT_UPDATE and prints
// each count that it receives.
package nz.garravel.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.PrintStream;

public class Launcher extends BroadcastReceiver {

    static final String BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private final PrintStream out;

    public Launcher(PrintStream out) {
        this.out = out;
    }

    /** Lists the launcher in the package manager for badge broadcasts and starts it receiving. */
    public static void install(Context context, PrintStream out) {
        ComponentName component = new ComponentName(context.getPackageName(), Launcher.class.getName());
        IntentFilter filter = new IntentFilter(BADGE_COUNT_UPDATE);
        shadowOf(context.getPackageManager()).addReceiverIfNotPresent(component);
        shadowOf(context.getPackageManager()).addIntentFilterForReceiver(component, filter);
        context.registerReceiver(new Launcher(out), filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        out.println("launcher badge " + intent.getIntExtra("badge_count", -1));
    }
}
