/*
 * Builds StateListDrawable selectors from drawable resource ids, loaded through
 * GlitchStarUtils.getDrawableCompat, with separate looks for the pressed, selected and unselected
 * states.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;

public class StateDrawables {
    public static StateListDrawable createStateDrawable(Context context, int drawableId, int pressedId, int selectedId) {
        StateListDrawable states = new StateListDrawable();

        Resources res = context.getResources();
        // A StateListDrawable uses the first state set that matches, so the order of these calls
        // decides precedence. Here pressed wins even when the view is also selected.
        states.addState(new int[]{android.R.attr.state_pressed}, GlitchStarUtils.getDrawableCompat(context, pressedId, res));
        states.addState(new int[]{android.R.attr.state_selected}, GlitchStarUtils.getDrawableCompat(context, selectedId, res));
        // The minus sign means the state is absent, so this entry covers every view that is
        // neither selected nor pressed.
        states.addState(new int[]{-android.R.attr.state_selected}, GlitchStarUtils.getDrawableCompat(context, drawableId, res));
        return states;
    }

    public static StateListDrawable createStateDrawable(Context context, int drawableId, int pressedId) {
        StateListDrawable states = new StateListDrawable();

        Resources res = context.getResources();
        // Here pressedId is shown for the selected state, and pressing alone does not change the
        // look.
        states.addState(new int[]{android.R.attr.state_selected}, GlitchStarUtils.getDrawableCompat(context, pressedId, res));
        states.addState(new int[]{-android.R.attr.state_selected}, GlitchStarUtils.getDrawableCompat(context, drawableId, res));
        return states;
    }


}
