/*
 * Vertical layout whose inflated children act as menu items, stacked above a menu button that it
 * builds in code and appends after inflation. A tap on the button calls open or close, which show
 * or hide every other child, turn the button 45 degrees and notify the optional listener. close is
 * public, so the host can also shut the menu.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.floatingactionmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.FloatingMenuListener;

/**
 * The editor's FAB menu: the buttons declared inside it in the layout stack above a menu button
 * that it adds itself. A tap on the menu button opens or closes the stack; the listener hears
 * each opening and closing.
 */
public class FloatingActionMenu extends LinearLayout {
    private FloatingActionButton menuButton;
    private FloatingMenuListener listener;
    private boolean opened;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        menuButton = new FloatingActionButton(context);
        menuButton.setImageResource(android.R.drawable.ic_input_add);
        menuButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.app_accent_pink));
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) {
                    close(true);
                } else {
                    open(true);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after inflation so that it is the last child, at the bottom of the stack; the
        // items then start hidden, without animation.
        addView(menuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showItems(false, false);
    }

    public void setFloatingActionMenuInterface(FloatingMenuListener listener) {
        this.listener = listener;
    }

    public View getMenuButton() {
        return menuButton;
    }

    private void open(boolean animate) {
        // Both open and close act only on a change of state, so the listener hears each transition
        // once.
        if (!opened) {
            opened = true;
            showItems(true, animate);
            // A duration of 0 turns the rotation into a jump when no animation is wanted.
            menuButton.animate().rotation(45f).setDuration(animate ? 200 : 0);
            if (listener != null) {
                listener.onFloatingMenuStart();
            }
        }
    }

    public void close(boolean animate) {
        if (opened) {
            opened = false;
            showItems(false, animate);
            menuButton.animate().rotation(0f).setDuration(animate ? 200 : 0);
            if (listener != null) {
                listener.onFloatingMenuClose();
            }
        }
    }

    private void showItems(boolean show, boolean animate) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != menuButton) {
                child.setVisibility(show ? VISIBLE : GONE);
                // Only showing is animated; hiding sets GONE at once.
                if (animate && show) {
                    child.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_up));
                }
            }
        }
    }
}
