/*
 * Starts MainActivity under Robolectric through WebConsole before each test, with the badge lines
 * that the Launcher prints captured in memory. Each test drives the plugins with text calls of the
 * form Plugin.method {json} and checks the resolved or rejected string that comes back.
 */
package nz.garravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static nz.garravel.host.WebConsole.call;

import nz.garravel.host.WebConsole;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Collects what the Launcher receiver prints; the PrintStream built in start() flushes on each
     * println, so the text is here when a test reads it.
     */
    private final ByteArrayOutputStream launcher = new ByteArrayOutputStream();
    private MainActivity activity;

    @Before
    public void start() {
        activity = WebConsole.start(new PrintStream(launcher, true));
    }

    @Test
    public void startRegistersBothPluginsAndMakesTheKeyPair() throws Exception {
        assertEquals("resolved {\"value\":null}", call(activity, "SecureStorage.get {\"key\":\"k\"}"));
        assertEquals("rejected Parameter 'count' is missing.", call(activity, "Badge.setCount {}"));
        assertTrue(call(activity, "Nothing.here {}").startsWith("rejected "));

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        assertTrue(keyStore.containsAlias("com.example.clientapp.secure-storage"));
    }

    @Test
    public void setCountReachesTheLauncher() throws Exception {
        assertEquals("resolved {}", call(activity, "Badge.setCount {\"count\":3}"));
        // Uses endsWith rather than equals because the buffer may already hold earlier lines; call
        // idles the main looper, so the broadcast has arrived before this check.
        assertTrue(launcher.toString().endsWith("launcher badge 3\n"));
    }

    @Test
    public void setCountRejectsACountThatIsNotAnInteger() throws Exception {
        // A string or a fractional number is not an Integer option, so the plugin sees no count
        // and gives the same message as when count is absent.
        assertEquals("rejected Parameter 'count' is missing.", call(activity, "Badge.setCount {\"count\":\"3\"}"));
        assertEquals("rejected Parameter 'count' is missing.", call(activity, "Badge.setCount {\"count\":2.5}"));
    }
}
