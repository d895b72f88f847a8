/*
 * Static helpers that build strings from fixed pieces, mostly through a StringBuilder given a
 * starting capacity, plus small helpers that log, read a binder interface from a Parcel, or put
 * into a map after null checks. The methods share no state and can be called in any order. Helpers
 * taking a caller's StringBuilder append to it and return or log its whole content, including any
 * text it already held.
 */
package app.util;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.AdsLog;
import com.google.android.gms.internal.ads.r02;

import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {
    /**
     * String.valueOf turns null into "null", so a null s counts as 4; for "abc" and offset 2 the
     * result is 5.
     */
    public static int offsetLength(String s, int offset) {
        return String.valueOf(s).length() + offset;
    }

    /**
     * The message and cause go only to AdsLog.warn. The returned RemoteException is built with
     * neither.
     */
    public static RemoteException toRemoteException(String message, Throwable cause) {
        AdsLog.warn(message, cause);
        return new RemoteException();
    }

    public static IObjectWrapper readInterface(Parcel parcel) {
        // The parcel is recycled after the read, so the caller must not use it again.
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return result;
    }

    /**
     * length only sets the builder's starting capacity and never limits the result; (16, "id:", 7)
     * gives "id:7".
     */
    public static String buildString(int length, String mid, int length2) {
        return new StringBuilder(length)
                .append(mid)
                .append(length2)
                .toString();
    }

    /**
     * Capacity first, then the parts in order; (32, "a", 1, "b", 2) gives "a1b2".
     */
    public static String buildStringFive(int length, String one, int two, String three, int four) {
        return new StringBuilder(length)
                .append(one)
                .append(two)
                .append(three)
                .append(four)
                .toString();
    }

    /**
     * length is a capacity hint; the three strings are joined in order, with a null part written
     * as "null".
     */
    public static String concatThree(int length, String one, String two, String three) {
        return new StringBuilder(length)
                .append(one)
                .append(two)
                .append(three)
                .toString();
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder stringBuilder) {
        // Adds a space, then the view, its adapter, layout manager and context through their
        // toString, with nulls shown as "null".
        stringBuilder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return stringBuilder.toString();
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        // The fragment is added through its toString; a null fragment appears as "null".
        return prefix + fragment + suffix;
    }

    public static String concatTwo(String first, String second) {
        return first + second;
    }

    public static String concatStrings(String one, String two, String three) {
        return one + two + three;
    }

    /**
     * Changes the caller's builder and returns everything in it, not only the two added parts.
     */
    public static String appendAll(StringBuilder sb, String path, String extension) {
        sb.append(path);
        sb.append(extension);
        return sb.toString();
    }

    /**
     * The parser's position description comes before the text.
     */
    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String text) {
        sb.append(parser.getPositionDescription());
        sb.append(text);
        return sb.toString();
    }

    /**
     * Returns the builder itself, so the caller can keep appending before calling toString.
     */
    public static StringBuilder buildStringBuilder(int capacity, String s, String s2, String s3, String s4) {
        return new StringBuilder(capacity).append(s).append(s2).append(s3).append(s4);
    }

    /**
     * Starts a fresh builder with the text; null text becomes "null".
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * Both checkNotNull calls run before the put, so the map changes only if both return normally.
     * Only key2 and param are stored.
     */
    public static void putChecked(String key, String methodName, r02 keyField, String valueField, LinkedHashMap map, String key2, r02 param) {
        Preconditions.checkNotNull(key, methodName);
        Preconditions.checkNotNull(keyField, valueField);
        map.put(key2, param);
    }

    /**
     * Appends the fragment to the caller's builder, then logs the builder's full content at debug
     * level under the tag.
     */
    public static void logFragment(StringBuilder sb, Fragment fragment, String tag) {
        sb.append(fragment);
        Log.d(tag, sb.toString());
    }
}
