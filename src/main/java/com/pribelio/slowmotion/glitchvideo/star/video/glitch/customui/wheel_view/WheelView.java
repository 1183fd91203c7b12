/*
 * Draws a dark half disc anchored at the view's bottom center, places up to six adapter items
 * around it in 36-degree steps, and draws a hub with the mode name and a row of page dots.
 * Drawing, dragging and tapping all share the float offset. onDraw places item p at slot p -
 * offset, a drag changes offset continuously, and lifting the finger snaps it to a multiple of
 * four. A tap goes to onTap, which either toggles the mode through setCurrentMode or turns the
 * touch angle back into an item position. setAdapter resets offset to 0, so a new adapter starts
 * on its first page.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.wheel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * Half wheel of effects (tablet camera). WHEEL_MID_OFFSET + 1 slots sit on the upper half circle,
 * the first and the last at its two ends; a drag turns the wheel, which settles on pages of
 * WHEEL_MID_OFFSET - 1 slots, so that the end slots of one page open the next. The hub in the
 * middle switches between the video (0) and the audio (1) mode. A tap on a slot selects it.
 */
public class WheelView extends View {
    private static final int WHEEL_MID_OFFSET = 5;
    private static final int MODE_COUNT = 2;

    public interface OnItemChangedListener {
        void onItemSelected(int position);

        void onModeChanged(int mode);
    }

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final int defaultWidth;
    private WheelItemChangedListener<?> adapter;
    private OnItemChangedListener listener;
    private int currentMode;
    /**
     * -1 when nothing is selected; otherwise an index into the adapter's items.
     */
    private int selectedItem = -1;
    /**
     * Count of real items, used only for the page dots. itemCount() is the adapter list's size,
     * null padding slots included.
     */
    private int totalItems;
    private int rotationAngle;
    /**
     * When set, offset stays 0: drags and setSelectedItem leave it alone.
     */
    private boolean immovable;
    private float offset; // first visible slot, in slots
    private float downX, downOffset;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultWidth = (int) (320 * density);
        wheelPaint.setColor(0xb0000000);
        hubPaint.setColor(ContextCompat.getColor(context, R.color.app_accent_pink));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(3 * density);
        selectionPaint.setColor(ContextCompat.getColor(context, R.color.app_accent_pink));
    }

    public int getWheelMidOffset() {
        return WHEEL_MID_OFFSET;
    }

    public void setOnWheelItemChangedListener(OnItemChangedListener listener) {
        this.listener = listener;
    }

    public void setAdapter(WheelItemChangedListener<?> adapter) {
        this.adapter = adapter;
        offset = 0;
        invalidate();
    }

    /**
     * Enters the mode; the listener is told, and it sets the mode's adapter.
     */
    public void setCurrentMode(int mode) {
        currentMode = mode;
        if (listener != null) {
            listener.onModeChanged(mode);
        }
        invalidate();
    }

    /**
     * Marks the item and turns the wheel to the page that shows it; -1 marks none.
     */
    public void setSelectedItem(int position) {
        selectedItem = position;
        if (position > 0 && !immovable) {
            // Example: position 5 gives (4 / 4) * 4 = 4, which shows items 4 to 9 with item 5 at
            // slot 1. Position 4 gives 0, which keeps it at slot 4 of the first page. Position 0
            // leaves the wheel where it is.
            offset = clampOffset(((position - 1) / (WHEEL_MID_OFFSET - 1)) * (WHEEL_MID_OFFSET - 1));
        }
        invalidate();
    }

    public void clearSelection() {
        selectedItem = -1;
        invalidate();
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
        invalidate();
    }

    public void setImmovableWheel(boolean immovable) {
        this.immovable = immovable;
        if (immovable) {
            offset = 0;
        }
    }

    /**
     * Device angle: icons and names are turned back by it so they stay upright.
     */
    public void setRotationAngle(int angle) {
        rotationAngle = angle;
        invalidate();
    }

    private int itemCount() {
        return adapter == null || adapter.items == null ? 0 : adapter.items.size();
    }

    private float clampOffset(float value) {
        // The largest offset puts the last item at the right-end slot: with 14 items it is 14 - 6
        // = 8. With fewer than seven items the wheel stays at 0.
        float max = Math.max(0, itemCount() - WHEEL_MID_OFFSET - 1);
        return Math.max(0, Math.min(max, value));
    }

    private float radius() {
        // The wheel's center is the bottom middle of the view, so the radius is limited by half
        // the width and by the full height.
        return Math.min(getWidth() / 2f, getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(defaultWidth, widthMeasureSpec);
        // The height defaults to half the width, which is the box a half circle needs.
        setMeasuredDimension(width, resolveSize(width / 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight(), r = radius();
        canvas.drawCircle(cx, cy, r, wheelPaint);
        float step = 180f / WHEEL_MID_OFFSET;
        int iconSize = (int) (r * 0.2f);
        int first = (int) Math.floor(offset);
        // Visits seven positions, starting at the first partly shown one. Mid-drag, positions
        // whose slot falls outside 0..5 are off the half circle and skipped below.
        for (int position = first; position <= first + WHEEL_MID_OFFSET + 1 && position < itemCount(); position++) {
            float slot = position - offset;
            if (slot < 0 || slot > WHEEL_MID_OFFSET || adapter.items.get(position) == null) {
                continue;
            }
            // Slot 0 sits at 180 degrees (the left end) and each slot adds 36, so slot 5 lands at
            // 360, the right end, on a circle at 70% of the radius.
            double angle = Math.toRadians(180 + slot * step);
            float x = cx + (float) (Math.cos(angle) * r * 0.7f);
            float y = cy + (float) (Math.sin(angle) * r * 0.7f);
            canvas.save();
            // Turns the canvas about the item's center against the device angle; the restore below
            // undoes this before the next item.
            canvas.rotate(-rotationAngle, x, y);
            Drawable icon = adapter.getIcon(position);
            if (icon != null) {
                icon.setBounds((int) x - iconSize / 2, (int) y - iconSize / 2, (int) x + iconSize / 2, (int) y + iconSize / 2);
                icon.draw(canvas);
            }
            if (position == selectedItem) {
                canvas.drawCircle(x, y, iconSize * 0.7f, selectionPaint);
            }
            canvas.drawText(adapter.getName(position), x, y + iconSize, textPaint);
            canvas.restore();
        }
        canvas.drawCircle(cx, cy, r * 0.3f, hubPaint);
        String mode = getContext().getString(currentMode == 0 ? R.string.wheel_mode_video : R.string.wheel_mode_audio);
        canvas.drawText(mode, cx, cy - r * 0.12f, textPaint);
        // One dot per page of real items, the shown page filled.
        int pages = Math.max(1, (totalItems + WHEEL_MID_OFFSET - 2) / (WHEEL_MID_OFFSET - 1));
        // Offsets 0, 4 and 8 map to pages 0, 1 and 2; an offset in the middle of a drag lights the
        // nearest page.
        int page = Math.round(offset / (WHEEL_MID_OFFSET - 1));
        float dot = textPaint.getTextSize() / 4f;
        // With 10 real items there are (10 + 3) / 4 = 3 pages. A single page draws no dots;
        // otherwise the dots are spaced three dot radii apart and centered on the hub.
        for (int i = 0; i < pages && pages > 1; i++) {
            float dx = cx + (i - (pages - 1) / 2f) * dot * 3;
            canvas.drawCircle(dx, cy - r * 0.05f, i == page ? dot : dot / 2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downOffset = offset;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger passes the touch slop, the gesture stays a drag even if the
                // finger comes back, so lifting it is not a tap. This holds on an immovable wheel
                // too.
                dragging |= Math.abs(event.getX() - downX) > touchSlop;
                if (dragging && !immovable) {
                    // One slot per fifth of the width, and dragging right lowers the offset. On a
                    // 1000 px view, 400 px to the right from offset 4 gives 2.
                    offset = clampOffset(downOffset - (event.getX() - downX) / (getWidth() / (float) WHEEL_MID_OFFSET));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    int page = WHEEL_MID_OFFSET - 1;
                    // Snaps to the nearest page start: offset 2.5 gives round(0.625) = 1, so
                    // offset 4, which is then clamped.
                    offset = clampOffset(Math.round(offset / page) * page);
                    invalidate();
                } else {
                    onTap(event.getX(), event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return false;
    }

    private void onTap(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight();
        double distance = Math.hypot(dx, dy);
        float r = radius();
        // A touch inside the hub (30% of the radius) toggles between mode 0 and mode 1.
        if (distance < r * 0.3f) {
            setCurrentMode((currentMode + 1) % MODE_COUNT);
        } else if (distance <= r && dy <= 0) {
            double angle = Math.toDegrees(Math.atan2(dy, dx));
            // Straight up, atan2 gives -90, which becomes 270; angles at or below zero are moved
            // up by a full turn.
            angle = (angle > 0 ? angle - 360 : angle) + 360; // 180 at the left end, 360 at the right
            // Example: at offset 4, a touch at 252 degrees gives 4 + 72 / 36 = 6.
            int position = Math.round(offset + (float) (angle - 180) / (180f / WHEEL_MID_OFFSET));
            // Selects only non-null items, and only when a listener is set. Unlike
            // setSelectedItem, it does not turn the wheel.
            if (position >= 0 && position < itemCount() && adapter.items.get(position) != null && listener != null) {
                selectedItem = position;
                invalidate();
                listener.onItemSelected(position);
            }
        }
    }
}
