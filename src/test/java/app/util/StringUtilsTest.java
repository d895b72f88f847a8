/*
 * Pins down the StringUtils helpers by their results under Robolectric. These cover string
 * building, appending to a caller's StringBuilder, a RecyclerView error label, reading a binder
 * interface from a Parcel, and a map put that is guarded by null checks. Each assertion records
 * the exact text or object a caller can rely on.
 */
package app.util;

import android.os.Binder;
import android.os.Parcel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.internal.ads.r02;

import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void helpersGiveTheStatedResults() {
        // The result is the string's length plus the offset, so "abc" with offset 2 gives 3 + 2 =
        // 5. A null string with offset 0 gives 4.
        assertEquals(5, StringUtils.offsetLength("abc", 2));
        assertEquals(4, StringUtils.offsetLength(null, 0));
        // The leading int (16, 8, 3) never shows in the output. The remaining arguments are joined
        // in order, with ints written in decimal: "id=" and 7 give "id=7".
        assertEquals("id=7", StringUtils.buildString(16, "id=", 7));
        assertEquals("a1b2", StringUtils.buildStringFive(8, "a", 1, "b", 2));
        assertEquals("abc", StringUtils.concatThree(3, "a", "b", "c"));
        assertEquals("ab", StringUtils.concatTwo("a", "b"));
        assertEquals("abc", StringUtils.concatStrings("a", "b", "c"));
        assertNull(StringUtils.toRemoteException("message", new Exception()).getMessage());

        StringBuilder sb = new StringBuilder("x");
        // appendAll changes the builder it is given and returns the builder's whole content, so
        // the prefix "x" is kept.
        assertEquals("x/a.3gp", StringUtils.appendAll(sb, "/a", ".3gp"));
        assertEquals("x/a.3gp", sb.toString());
        // The leading 4 is not part of the content. The returned builder stays live, so append
        // returns that same object and extends "abcd" to "abcde".
        StringBuilder built = StringUtils.buildStringBuilder(4, "a", "b", "c", "d");
        assertSame(built, built.append("e"));
        assertEquals("abcde", built.toString());

        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager layout = new LinearLayoutManager(list.getContext());
        list.setLayoutManager(layout);
        String label = StringUtils.appendExceptionLabel(list, new StringBuilder("error:"));
        // The label is appended after the given prefix. With no adapter set, the adapter part
        // reads null. Only the start is compared because the context's text follows it.
        assertTrue(label.startsWith("error: " + list + ", adapter:null, layout:" + layout + ", context:"));
    }

    @Test
    public void readInterfaceWrapsTheParcelsBinder() {
        Binder binder = new Binder();
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(binder);
        // Writing advanced the parcel's position past the binder. Rewinding to 0 lets
        // readInterface read it back, and asBinder then returns the very Binder that was written.
        parcel.setDataPosition(0);
        assertSame(binder, StringUtils.readInterface(parcel).asBinder());
    }

    @Test
    public void putCheckedStoresOnlyAfterBothChecks() {
        LinkedHashMap<String, r02> map = new LinkedHashMap<>();
        r02 value = new r02();
        try {
            // A null third argument throws NullPointerException with the fourth argument as its
            // message before anything is stored, so the map stays empty.
            StringUtils.putChecked("key", "method", null, "field", map, "key2", value);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("field", expected.getMessage());
        }
        assertTrue(map.isEmpty());
        // Once the check passes, the value is stored under the second key ("key2"), not the first.
        StringUtils.putChecked("key", "method", new r02(), "field", map, "key2", value);
        assertEquals(1, map.size());
        assertSame(value, map.get("key2"));
    }
}
