// Stand-in for the options-picker library (not served by any registry here): written from this app's calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Told the chosen positions when the picker is confirmed.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
