/*
 * Checks the key-value plugin on the mmkv_flutter channel: typed setters and getters, values kept
 * across an app restart, moving shared-preference entries in with transferData, and the error
 * replies. The get and set helpers send a map with key and, for setters, value. Reads made after
 * app.restart check that values outlive that restart.
 */
package mmkv.flutter;

import static app.dupa.festival.AppHarness.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.dupa.festival.AppHarness;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MmkvPluginTest {
    /**
     * Marker prefixes that transferData looks for at the start of a stored string: per the test
     * below, LIST gives a plain string, BIG an integer written in base 36 and DOUBLE a decimal,
     * each taken from the text after the marker.
     */
    private static final String LIST = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu";
    private static final String BIG = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy";
    private static final String DOUBLE = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu";
    private AppHarness app;

    @Before
    public void setUp() {
        app = AppHarness.start();
    }

    /**
     * Returns just the reply's value; error cases call app.call directly to see the code and
     * message.
     */
    private Object get(String method, String key) {
        return app.call("mmkv_flutter", method, map("key", key)).value;
    }

    private AppHarness.Reply set(String method, String key, Object value) {
        return app.call("mmkv_flutter", method, map("key", key, "value", value));
    }

    @Test
    public void valuesOutliveRestart() {
        List<String> list = new ArrayList<>(List.of("a", "b"));
        // Each setter answers true once the value is stored.
        assertEquals(true, set("setBool", "b", true).value);
        assertEquals(true, set("setInt", "i", 42).value);
        assertEquals(true, set("setLong", "l", 5_000_000_000L).value);
        // A whole number that fits 32 bits arrives as Integer.
        assertEquals(true, set("setLong", "small", 7).value);
        assertEquals(true, set("setDouble", "d", 1.5).value);
        assertEquals(true, set("setString", "s", "text").value);
        assertEquals(true, set("setStringList", "sl", list).value);
        app.restart();
        assertEquals(true, get("getBool", "b"));
        assertEquals(42, get("getInt", "i"));
        assertEquals(5_000_000_000L, get("getLong", "l"));
        // Read back as the long 7L, since it was stored through setLong.
        assertEquals(7L, get("getLong", "small"));
        assertEquals(1.5, get("getDouble", "d"));
        assertEquals("text", get("getString", "s"));
        assertEquals(list, get("getStringList", "sl"));
        assertEquals(true, get("exists", "s"));
        // removeByKey goes through get because it takes only a key, and it answers true.
        assertEquals(true, get("removeByKey", "s"));
        assertEquals(false, get("exists", "s"));
        assertEquals(true, app.call("mmkv_flutter", "clear", null).value);
        app.restart();
        assertEquals(false, get("exists", "i"));
        // After clear, a missing list reads as an empty list rather than null.
        assertEquals(new ArrayList<>(), get("getStringList", "sl"));
    }

    @Test
    public void transferDataMovesPrefixedEntriesAndEmptiesPrefs() {
        long huge = 5_000_000_000L;
        // Stored strings begin with the marker constants; flutter.n and flutter.f are stored as
        // numbers and flutter.b as a boolean.
        app.prefs(map("flutter.list", LIST + "payload", "flutter.small", BIG + "zz",
                "flutter.huge", BIG + BigInteger.valueOf(huge).toString(36),
                "flutter.d", DOUBLE + "2.5", "flutter.s", "plain", "flutter.b", true,
                "flutter.unlisted", "x", "flutter.n", 42, "flutter.f", 0.5));
        // flutter.unlisted is left out of the keys to move.
        List<String> keys = new ArrayList<>(List.of("flutter.list", "flutter.small", "flutter.huge",
                "flutter.d", "flutter.s", "flutter.b", "flutter.n", "flutter.f"));
        assertEquals(true, app.call("mmkv_flutter", "transferData", map("transferDataList", keys)).value);
        assertEquals("payload", get("getString", "flutter.list"));
        // zz in base 36 is 35 * 36 + 35 = 1295, which fits an int.
        assertEquals(1295, get("getInt", "flutter.small"));
        // Past the int range the value is kept as a long, so it is not an int.
        assertEquals(huge, get("getLong", "flutter.huge"));
        // 5000000000 is above Integer.MAX_VALUE 2147483647, so getInt finds no int and gives 0.
        assertEquals(0, get("getInt", "flutter.huge"));
        assertEquals(2.5, get("getDouble", "flutter.d"));
        assertEquals("plain", get("getString", "flutter.s"));
        assertEquals(true, get("getBool", "flutter.b"));
        // Numbers kept as numbers in the preferences move too.
        assertEquals(42, get("getInt", "flutter.n"));
        assertEquals(0.5, get("getDouble", "flutter.f"));
        assertEquals(false, get("exists", "flutter.unlisted"));
        // Even the unlisted entry is gone: the whole preferences file ends up empty.
        assertTrue(app.context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getAll().isEmpty());
        // Without a list there is nothing to move, and the call still answers.
        assertEquals("success", app.call("mmkv_flutter", "transferData", map()).kind);
    }

    @Test
    public void typedValuesListEncodingAndErrors() throws Exception {
        set("setInt", "k", 7);
        assertEquals(7, get("getInt", "k"));
        // Reads of the wrong type give defaults: 0L, false and null.
        assertEquals(0L, get("getLong", "k"));
        assertEquals(false, get("getBool", "k"));
        assertEquals(null, get("getString", "k"));

        // A list is kept as Base64 of the Java-serialized list.
        List<String> list = new ArrayList<>(List.of("x", "y"));
        set("setStringList", "sl", list);
        byte[] bytes = Base64.getMimeDecoder().decode((String) get("getString", "sl"));
        assertEquals(list, new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject());
        set("setString", "plain", "not a list");
        AppHarness.Reply notList = app.call("mmkv_flutter", "getStringList", map("key", "plain"));
        // A plain string that is not an encoded list fails with code Exception encountered and the
        // method name as the message.
        assertEquals("Exception encountered getStringList", notList.code + " " + notList.message);

        AppHarness.Reply missing = app.call("mmkv_flutter", "setBool", map("key", "b"));
        assertEquals("Exception encountered setBool", missing.code + " " + missing.message);
        // A setter with no value fails the same way and stores nothing.
        assertEquals(false, get("exists", "b"));
    }
}
