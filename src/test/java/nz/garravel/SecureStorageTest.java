/*
 * Tests the SecureStorage plugin end to end through WebConsole.call, with launcher output thrown
 * away: round trips, the form of the stored record, rejection messages for bad input, a corrupt
 * record, and reading values from a later activity. stored() opens the same private
 * SharedPreferences file the plugin writes, so tests can inspect records or plant them directly.
 */
package nz.garravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static nz.garravel.host.WebConsole.call;

import android.content.Context;
import android.content.SharedPreferences;

import nz.garravel.host.WebConsole;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = WebConsole.start(new PrintStream(OutputStream.nullOutputStream()));
    }

    private SharedPreferences stored() {
        // The file name matches the key store alias checked in MainActivityTest; if the plugin
        // wrote to another file, these reads would see an empty one.
        return activity.getSharedPreferences("com.example.clientapp.secure-storage", Context.MODE_PRIVATE);
    }

    @Test
    public void setThenGetRoundTripsEncryptedText() throws Exception {
        assertEquals("resolved {}", call(activity, "SecureStorage.set {\"key\":\"token\",\"value\":\"héllo wörld ✓\"}"));
        assertEquals("resolved {\"value\":\"héllo wörld ✓\"}", call(activity, "SecureStorage.get {\"key\":\"token\"}"));
        String record = stored().getString("token", null);
        // Each stored record has three fields split by '|', and the contains check below shows the
        // value is not kept as plain text.
        assertEquals(3, record.split("\\|").length);
        assertFalse(record.contains("llo"));
    }

    @Test
    public void getOfAKeyNeverSetResolvesNull() throws Exception {
        assertEquals("resolved {\"value\":null}", call(activity, "SecureStorage.get {\"key\":\"none\"}"));
    }

    @Test
    public void clearRemovesEveryValueAndKeepsTheKeyPair() throws Exception {
        call(activity, "SecureStorage.set {\"key\":\"a\",\"value\":\"1\"}");
        call(activity, "SecureStorage.set {\"key\":\"b\",\"value\":\"2\"}");
        assertEquals("resolved {}", call(activity, "SecureStorage.clear"));
        assertEquals("resolved {\"value\":null}", call(activity, "SecureStorage.get {\"key\":\"a\"}"));
        assertEquals("resolved {\"value\":null}", call(activity, "SecureStorage.get {\"key\":\"b\"}"));
        call(activity, "SecureStorage.set {\"key\":\"a\",\"value\":\"3\"}");
        assertEquals("resolved {\"value\":\"3\"}", call(activity, "SecureStorage.get {\"key\":\"a\"}"));
    }

    @Test
    public void emptyOrMissingKeysAndValuesAreRejected() throws Exception {
        // Empty and absent keys give the same message, and the key is checked before the value,
        // since these first two calls carry a valid value.
        assertEquals("rejected Invalid key.", call(activity, "SecureStorage.set {\"key\":\"\",\"value\":\"x\"}"));
        assertEquals("rejected Invalid key.", call(activity, "SecureStorage.set {\"value\":\"x\"}"));
        assertEquals("rejected Invalid value.", call(activity, "SecureStorage.set {\"key\":\"k\",\"value\":\"\"}"));
        assertEquals("rejected Invalid value.", call(activity, "SecureStorage.set {\"key\":\"k\"}"));
        assertEquals("rejected Invalid key.", call(activity, "SecureStorage.get {\"key\":\"\"}"));
        assertEquals("rejected Invalid key.", call(activity, "SecureStorage.get"));
        // None of the rejected calls left a record in the file.
        assertEquals(0, stored().getAll().size());
    }

    @Test
    public void aRecordThatIsNotThreePartsIsCorrupt() throws Exception {
        // A two-field record planted without the plugin makes get reject it as corrupt instead of
        // returning a value.
        stored().edit().putString("token", "aXY=|a2V5").commit();
        assertEquals("rejected The stored data is corrupt.", call(activity, "SecureStorage.get {\"key\":\"token\"}"));
    }

    @Test
    public void aNewActivityReadsWhatAnEarlierOneStored() throws Exception {
        call(activity, "SecureStorage.set {\"key\":\"token\",\"value\":\"kept\"}");
        activity.finish();
        // The new activity reads the value only because the key pair lives on in the provider's
        // static map and the preferences file lives on in the application.
        activity = WebConsole.launchAgain();
        assertEquals("resolved {\"value\":\"kept\"}", call(activity, "SecureStorage.get {\"key\":\"token\"}"));
    }
}
