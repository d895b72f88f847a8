/*
 * Subclass of androidx Preference with no behaviour of its own; its constructor only passes the
 * context and XML attributes to Preference.
 */
package com.braromex.voicenotes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class AdmobPreference extends Preference {

    public AdmobPreference(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
    }

}
