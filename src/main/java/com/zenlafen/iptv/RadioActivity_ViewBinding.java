/*
 * Binds a RadioActivity's full-screen player field to the PlayerView found in the given view, then
 * on unbind clears that field and drops the activity reference.
 */
package com.zenlafen.iptv;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

public class RadioActivity_ViewBinding implements Unbinder {
    private RadioActivity radioActivity;

    public RadioActivity_ViewBinding(RadioActivity radioActivity, View view) {
        this.radioActivity = radioActivity;
        // The required lookup fails during construction if the view has no view with this id.
        radioActivity.videoFullScreenPlayer = Utils.findRequiredViewAsType(view, R.id.videoFullScreenPlayer, "field 'videoFullScreenPlayer'", PlayerView.class);
    }

    // Releases the bound view and the activity reference.
    @Override
    public void unbind() {
        RadioActivity radioActivity = this.radioActivity;
        if (radioActivity == null) {
            return;
        }
        // Nulling the reference first makes any later unbind call stop at the null check.
        this.radioActivity = null;
        radioActivity.videoFullScreenPlayer = null;
    }
}
