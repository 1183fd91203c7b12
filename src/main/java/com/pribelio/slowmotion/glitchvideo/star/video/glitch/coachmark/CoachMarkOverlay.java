/*
 * Draws a dimmed full-screen layer with a rounded hole over an anchor view, plus an optional arrow
 * image, a caption TextView, a transparent click target over the hole and a skip button. The
 * constructor reads the anchor's window position and size into startRect and currentRect. onDraw
 * fills the overlay colour and erases the rounded currentRect with a CLEAR paint on a hardware
 * layer. Each show call stores the next text, arrow and anchor, then startAnimation computes
 * endRect and posts animationRunnable, which steps about every 5 ms and moves currentRect and the
 * corner radius along an eased cubic curve. Caption and arrow fade out in the first fifth of the
 * time, swap content in the middle and fade back in during the last fifth; at completion endRect
 * becomes startRect and clicks on the highlight are accepted again.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

/**
 * Coach mark overlay that highlights a section of your user interface. Create an instance of this view, add it to your view hierarchy,
 * and call the show method.
 * You can also specify a call back that gets called when the user clicks the highlighted view
 */
public class CoachMarkOverlay extends RelativeLayout {
    /**
     * Rebuilt on every draw from overlayBounds and cornerRadius; it is the shape erased from the
     * dimmed layer.
     */
    private Path clipPath;
    /**
     * Paint with PorterDuff CLEAR: drawing with it erases pixels to transparent instead of adding
     * colour, which is what opens the hole.
     */
    private Paint overlayPaint;
    private float cornerRadius = 0.0f;
    /**
     * startRect is the settled highlight, endRect the target of the running animation, currentRect
     * the interpolated rect drawn each frame, and highlightRect the one the arrow and caption are
     * placed against; setUpView switches highlightRect from startRect to endRect during the
     * fade-in band.
     */
    private Rect startRect;
    private Rect endRect;
    private Rect highlightRect;
    private Rect currentRect;
    /**
     * Corner radii at the two ends of an animation; animateFrame interpolates cornerRadius between
     * them.
     */
    private double startCornerRadius = 0.0;
    private double endCornerRadius;
    private Handler handler;
    private double animationDuration = 0.0;
    private boolean reverseAnimation;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis(); the runnable divides elapsed time
     * by animationDuration to get linear progress.
     */
    private double animationStartTime;
    private Context context;
    private Button overlayButton;
    private Button skipButton;
    private TextView textView;
    private ImageView arrowView;
    private int arrowX;
    private int arrowY;
    private int arrowWidth;
    private int arrowHeight;

    private String text = "";
    private boolean fitAnchorSize;
    private TextPosition textPosition = TextPosition.BOTTOM;
    private TextAlignment textAlignment;
    private ArrowPosition arrowPosition = null;
    private float highlightScale = 1f;

    private View anchorView = null;
    private int[] anchorLocation = new int[2];
    private boolean clickEnabled = false;
    private boolean enabled = true;

    private boolean textCentered;
    private boolean wasTextCentered = false;
    private String nextText = null;
    private ArrowPosition nextArrowPosition;
    private TextAlignment nextTextAlignment;

    private boolean animating = false;
    private boolean positionLocked = false;
    private float bottomOffsetScale = 1.0f;
    private float topOffsetScale = 1.0f;
    /**
     * 1.0 means settled, so draws before the first show() treat the overlay as finished and the
     * caption appears at full opacity unless positionLocked. This holds the linear progress, not
     * the eased one.
     */
    private double animationProgress = 1.0;
    private double previousProgress = 1.0;
    /**
     * One animation step: recomputes progress from elapsed time, draws an eased frame, and once
     * progress reaches 1 snaps to the end state. animateFrame reposts this runnable, which keeps
     * the loop going.
     */
    private Runnable animationRunnable = new Runnable() {
        public void run() {
            previousProgress = animationProgress;
            // Example: started 150 ms ago with a 600 ms duration gives 0.25. A zero duration
            // yields infinity or NaN here; both fail the < 1.0 test below, so the animation
            // finishes on its first run.
            animationProgress = (System.currentTimeMillis() - animationStartTime) / animationDuration;
            if (animationProgress < 1.0) {
                // The rectangle follows the eased value (linear 0.25 becomes 0.0625), while
                // setUpView's fade bands read the linear animationProgress, so caption timing
                // stays linear in time.
                animateFrame(easeProgress((float) animationProgress, 0, 1, (int) animationDuration));
            } else {
                animationProgress = 1.0;
                // Re-enables the highlight click that the overlay button turned off, so at most
                // one click is forwarded until an animation completes.
                CoachMarkOverlay.this.clickEnabled = true;
                animateFrame((float) animationProgress);
                // From here startRect and endRect are the same Rect object until startAnimation or
                // setHighlightInsets builds a new endRect; startCornerRadius takes the end value
                // too, so the next animation starts from this shape.
                startRect = endRect;
                startCornerRadius = endCornerRadius;
                // The click target moves only at completion, so during the animation it still
                // covers the previous highlight.
                layoutOverlayButton();
            }
        }
    };
    /**
     * Read only in the SCREEN_RIGHT_ALIGNED caption branch: when false, that branch also sets the
     * caption's text alignment to centre.
     */
    private boolean screenRightAligned = false;

    /**
     * Receives the anchor view when the highlight is clicked; when null, anchorView.callOnClick()
     * is used instead.
     */
    private View.OnClickListener clickListener;

    /**
     * Public constructor
     *
     * @param context        Context of the current activity
     * @param anchorView     The view that you need to spotlight. Make sure to set this in order for the overlay
     *                       to figure out position and to animate from if requested
     * @param clickListener  (Optional) This callback gets called when the users clicks the spotlighted
     *                       view. If null the spotlighted view will be clicked again. Further clicks are ignored
     *                       until the next animation has finished
     * @param fitAnchorSize  Set to true to highlight a square with rounded corners centered on the anchor view
     * @param text           Text to show near the anchor view
     * @param textAlignment  See TextAlignment enumeration for details
     * @param highlightScale Scale of the highlight relative to the anchor view
     * @param arrowPosition  See ArrowPosition enumeration for details, or null for no arrow
     */
    public CoachMarkOverlay(Context context, View anchorView, View.OnClickListener clickListener, boolean fitAnchorSize, String text, TextAlignment textAlignment, float highlightScale,
                            ArrowPosition arrowPosition) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.clickListener = clickListener;
        this.text = text;
        this.fitAnchorSize = fitAnchorSize;
        textPosition = TextPosition.BOTTOM;
        this.textAlignment = textAlignment;
        this.highlightScale = highlightScale;
        this.arrowPosition = arrowPosition;
        // init reads every field assigned above (anchor, scale, arrow, text), so those assignments
        // must come first.
        init();
    }

    /**
     * Same as the first constructor but with no click listener, so a click on the highlight calls
     * anchorView.callOnClick() until setOverlayClickListener supplies one.
     */
    public CoachMarkOverlay(Context context, View anchorView, boolean fitAnchorSize, String text, TextAlignment textAlignment, float highlightScale,
                            ArrowPosition arrowPosition) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.text = text;
        this.fitAnchorSize = fitAnchorSize;
        textPosition = TextPosition.BOTTOM;
        this.textAlignment = textAlignment;
        this.highlightScale = highlightScale;
        this.arrowPosition = arrowPosition;
        init();
    }

    /**
     * Leaves textAlignment and arrowPosition null and highlightScale at 1, so no arrow is added
     * and setUpView gives the caption no horizontal position for TOP or BOTTOM.
     */
    public CoachMarkOverlay(Context context, View anchorView, boolean fitAnchorSize, String text, TextPosition textPosition) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;

        this.text = text;
        this.fitAnchorSize = fitAnchorSize;
        this.textPosition = textPosition;
        init();
    }

    /**
     * Sets textPosition directly and leaves textAlignment null, so under TOP the caption gets only
     * a vertical position, while under BOTTOM it takes the fallback placement from the arrow.
     */
    public CoachMarkOverlay(Context context, View anchorView, boolean fitAnchorSize, String text, TextPosition textPosition, float highlightScale,
                            ArrowPosition arrowPosition) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.text = text;
        this.fitAnchorSize = fitAnchorSize;
        this.textPosition = textPosition;
        this.highlightScale = highlightScale;
        this.arrowPosition = arrowPosition;
        init();
    }

    /**
     * Takes effect on the next click; null restores the anchorView.callOnClick() fallback.
     */
    public void setOverlayClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Builds all child views and the first highlight. The anchor must already be laid out, because
     * its window position and size are read here and a zero width or height gives a zero-size
     * highlight. anchorView is dereferenced before any null check.
     */
    private void init() {
        clickEnabled = true;
        setClickable(true);
        setWillNotDraw(false);
        // Fixes the layout direction to left-to-right; the placement code handles the
        // isLanguageFirst() case itself by mirroring and shifting views.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        screenWidth = GlitchStarUtils.getDisplayMetrics(context).widthPixels;
        overlayPaint = new Paint();
        // CLEAR produces transparent pixels because the view draws into its own hardware layer,
        // set just below; without a layer the erased area could show black instead of the content
        // beneath.
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        overlayPaint.setAntiAlias(true);

        arrowPadding = (int) getResources().getDimension(R.dimen.onboarding_padding_arrow_button);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        int[] translateCoords = new int[2];
        anchorView.getLocationInWindow(translateCoords);
        updateAnchorLocation(anchorView);

        // For the view with id fab_menu_id, when isLanguageFirst() is true, the highlight starts
        // one anchor width further left than the measured window position.
        if (GlitchStarUtils.isLanguageFirst() && anchorView != null) {
            if (anchorView.getId() == R.id.fab_menu_id) {
                translateCoords[0] = translateCoords[0] - anchorView.getWidth();
            }
        }
        int anchorWidth= anchorView.getWidth();
        int anchorHeight = anchorView.getHeight();
        // Grows the anchor box by highlightScale about its centre: each side moves out by (scale -
        // 1) * size / 2. Example: x = 100, width 40, scale 1.5 gives left 90 and right 150, a
        // 60-pixel box centred on the anchor.
        startRect = new Rect((int) (translateCoords[0] - (highlightScale - 1) * anchorView.getWidth() / 2),
                (int) (translateCoords[1] - ((highlightScale - 1) * anchorView.getHeight()) / 2),
                (int) (translateCoords[0] + anchorView.getWidth() * (1 + (highlightScale - 1) / 2)),
                (int) (translateCoords[1] + anchorView.getHeight() * (1 + (highlightScale - 1) / 2)));
        // With fitAnchorSize the highlight is a square whose side is the anchor's shorter
        // dimension, centred along the longer one, then scaled the same way.
        if (fitAnchorSize) {
            if(anchorWidth==anchorHeight){
                startRect = new Rect((int) (translateCoords[0] - (highlightScale - 1) * anchorWidth / 2),
                        (int) (translateCoords[1] - ((highlightScale - 1) * anchorHeight) / 2),
                        (int) (translateCoords[0] + anchorWidth * (1 + (highlightScale - 1) / 2)),
                        (int) (translateCoords[1] + anchorHeight * (1 + (highlightScale - 1) / 2)));
            }else {
                if (anchorWidth > anchorHeight) {
                    // Example: width 100, height 40, x = 0, scale 1: middleValue is 30, so the
                    // square spans 30 to 70, centred in the wide anchor.
                    int middleValue = (anchorWidth - anchorHeight) / 2;
                    startRect = new Rect((int) (translateCoords[0] + middleValue - (highlightScale - 1) * anchorHeight / 2),
                            (int) (translateCoords[1] - ((highlightScale - 1) * anchorHeight) / 2),
                            (int) (translateCoords[0] + middleValue + anchorHeight * (1 + (highlightScale - 1) / 2)),
                            (int) (translateCoords[1] + anchorHeight * (1 + (highlightScale - 1) / 2)));
                } else {
                    int middleValue = (anchorHeight - anchorWidth) / 2;
                    startRect = new Rect((int) (translateCoords[0] - (highlightScale - 1) * anchorWidth / 2),
                            (int) (translateCoords[1] + middleValue - (highlightScale - 1) * anchorWidth / 2),
                            (int) (translateCoords[0] + anchorWidth * (1 + (highlightScale - 1) / 2)),
                            (int) (translateCoords[1] + middleValue + anchorWidth * (1 + (highlightScale - 1) / 2)));
                }
            }
        }
        // highlightRect shares the startRect object, but currentRect is a copy because
        // animateFrame writes into its fields every frame; sharing would drag startRect along with
        // the animation.
        highlightRect = startRect;
        currentRect = new Rect(startRect);

        // Half the scaled shorter side makes the square fully round: shorter side 40 at scale 1.5
        // gives radius 30, half of the 60-pixel box. Without fitAnchorSize cornerRadius stays 0
        // and the corners are square.
        if (fitAnchorSize) {
            if (anchorView.getWidth() > anchorView.getHeight()) {
                cornerRadius = anchorView.getHeight() * highlightScale / 2;
            } else {
                cornerRadius = anchorView.getWidth() * highlightScale / 2;
            }
            startCornerRadius = cornerRadius;
        }

        overlayButton = new Button(context);
        overlayButton.setFitsSystemWindows(true);
        overlayButton.setBackgroundColor(Color.TRANSPARENT);

        overlayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // The flag drops to false on the first click and returns to true only when an
                    // animation completes, so further taps before then are ignored.
                    if (clickEnabled) {
                        clickEnabled = false;

                        if (clickListener != null) {
                            clickListener.onClick(anchorView);
                        } else
                            anchorView.callOnClick();

                    }
                } catch (Exception ignored) {
                }
            }
        });

        // addArrow only creates and sizes the arrow; it gets placed when positionArrow runs, first
        // from updateOverlayBounds at the end of init and again on the first draw through
        // arrowPending.
        if (arrowPosition != null)
            addArrow();

        // With null text no caption view is made here; show() creates one later. setUpView touches
        // textView only inside its null check.
        if (text != null) {
            textView = new TextView(context);
            if (GlitchStarUtils.isLanguageSecond())
                textView.setPadding(10, 0, 0, 0);
            textView.setText(text);
            if (GlitchStarUtils.isLanguageSecond())
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size_ru));
            else
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            // Starts invisible; setUpView raises it to full opacity when progress is 1 and the
            // position is not locked, which already happens through updateOverlayBounds at the end
            // of init.
            textView.setAlpha(0.0f);
            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(textLayoutParams);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setTypeface(AADazzleApplication.getAppTypeface());

            updateTextAlignment();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
            addView(textView);
        }
        addView(overlayButton);
        skipButton=new Button(context);
        skipButton.setFitsSystemWindows(true);
        skipButton.setBackgroundColor(Color.GRAY);
        // The skip button is twice the skip_button_width dimension wide when isLanguageSecond() is
        // true.
        int width;
        if(GlitchStarUtils.isLanguageSecond())
            width=(int) (context.getResources().getDimension(R.dimen.skip_button_width)*2);
        else
             width=(int) context.getResources().getDimension(R.dimen.skip_button_width);
         // arrowLayoutParams is reused as scratch for the skip button; each view keeps the object
         // it was given, and addArrow and setArrowPosition assign new objects, so the skip
         // button's size is not affected by them.
         arrowLayoutParams = new RelativeLayout.LayoutParams(
                width, (int) context.getResources().getDimension(R.dimen.skip_button_height));
        skipButton.setY(context.getResources().getDimension(R.dimen.skip_button_y));
        int margin=(int) context.getResources().getDimension(R.dimen.skip_button_x);
        int x;
        // Pins the button to the right edge when isLanguageFirst() is true. Example: screen width
        // 1080, margin 32, width 200 gives x = 848, leaving 32 pixels to the edge; otherwise x is
        // just the margin.
        if(GlitchStarUtils.isLanguageFirst()){
            x=screenWidth-margin-width;
        }else {
            x=margin;
        }
        skipButton.setX(x);
        skipButton.setBackground(getResources().getDrawable(R.drawable.skip_button));
        skipButton.setTextSize(15f);
        skipButton.setTypeface(AADazzleApplication.getAppTypeface());
        skipButton.setAllCaps(false);
        skipButton.setPadding(0, 0, 0, 0);
        skipButton.setLayoutParams(arrowLayoutParams);
        skipButton.setText(R.string.skip_text);

        skipButton.setTextColor(getResources().getColor(R.color.white));
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a skip listener the tap does nothing and no preference is written; with
                // one, the listener runs first, then true is stored under
                // Keys.coachMarkOverlayIdentifier with an asynchronous apply().
                if(overlayListener!=null) {
                    overlayListener.skipCoachMarkOverlay();
                    GlitchStarUtils.getPreferences(context.getApplicationContext()).edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).apply();

                }
            }
        });
        addView(skipButton);


        // new Handler() binds to the looper of the thread running the constructor, so the overlay
        // must be built on a thread with a looper, and every animation step runs on that thread.
        handler = new Handler();

        clipPath = new Path();
        // Places the click target over startRect and fills overlayBounds before the first draw;
        // overlayColor is set after this, and onDraw is its only reader.
        layoutOverlayButton();
        updateOverlayBounds(currentRect);
        overlayColor = GlitchStarUtils.getColorCompat(context,R.color.coachMarkOverlay);
    }

    /**
     * Alignment comes entirely from GlitchStarUtils.getTextAlignment(); the SCREEN_RIGHT_ALIGNED
     * branch of setUpView can replace it with centre alignment.
     */
    private void updateTextAlignment() {
        textView.setTextAlignment(GlitchStarUtils.getTextAlignment());
    }

    /**
     * Draws one frame for an eased progress in 0..1: each edge and the corner radius move linearly
     * from start to end value. Example: left 90 to 200 at progress 0.25 gives 90 + 110 * 0.25 =
     * 117.5, cast down to 117.
     */
    private void animateFrame(float progress) {
        if (reverseAnimation) {
            cornerRadius = (float) (startCornerRadius + (endCornerRadius - startCornerRadius) * progress);
        } else {
            cornerRadius = (float) (startCornerRadius + (endCornerRadius - startCornerRadius) * progress);
        }
        currentRect.left = (int) (startRect.left + (endRect.left - startRect.left) * progress);
        currentRect.top = (int) (startRect.top + (endRect.top - startRect.top) * progress);
        currentRect.right = (int) (startRect.right + (endRect.right - startRect.right) * progress);
        currentRect.bottom = (int) (startRect.bottom + (endRect.bottom - startRect.bottom) * progress);

        // Refreshes overlayBounds, caption and arrow before invalidate() schedules onDraw.
        updateOverlayBounds(currentRect);

        invalidate();

        // Reposts the runnable about 5 ms later while the eased value is below 1; the completing
        // branch passes exactly 1.0, which ends the loop.
        if (progress < 1.0f) {
            handler.postDelayed(animationRunnable, 5);
        }
    }

    /**
     * Chooses the arrow image and its pixel size from dimension resources for arrowPosition;
     * values without a case, such as BOTTOM_DOWN, get the default arrow_bottom image.
     * arrowPosition must be non-null here, as a switch on a null enum throws.
     */
    private void addArrow() {
        arrowView = new ImageView(context);

        switch (arrowPosition) {
            case TOP_LEFT:
                arrowView.setImageResource(R.drawable.arrow_down);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow1_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow1_height);
                break;
            case BOTTOM_RIGHT:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                break;
            case BOTTOM_LEFT:
                arrowView.setImageResource(R.drawable.arrow_right);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow3_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow3_height);
                break;
            case BOTTOM_TEXT_LEFT:
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow4_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow4_height);
                break;
            case DOWN_STRAIGHT: {
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                // DOWN_STRAIGHT turns the straight arrow by 180 degrees; TOP_STRAIGHT uses the
                // same image and size unrotated.
                arrowView.setRotation(180);
            }
            break;
            case TOP_STRAIGHT: {
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
            }
            break;
            case BOTTOM_STRAIGHT: {
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
            }
            break;
            case BOTTOM_LEFT1: {
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                arrowView.setRotation(180);
            }
            break;
            case BOTTOM_LEFT2:
                arrowView.setImageResource(R.drawable.arrow_left1);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow7_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow7_height);
                arrowView.setRotation(180);
                break;
            default:
                arrowView.setImageResource(R.drawable.arrow_bottom);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow6_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow6_height);
                break;
        }
        arrowLayoutParams = new RelativeLayout.LayoutParams(
                arrowWidth, arrowHeight);
        arrowView.setLayoutParams(arrowLayoutParams);

        addView(arrowView);

        // Asks onDraw to place the arrow again once the view has been laid out, because
        // positionArrow uses the arrow's measured width and height.
        arrowPending = true;
    }

    /**
     * Set by addArrow and cleared by the next onDraw, which then repositions the arrow.
     */
    boolean arrowPending;
    /**
     * Gap in pixels between highlight and arrow, read once in init from
     * onboarding_padding_arrow_button.
     */
    int arrowPadding;

    /**
     * Each draw refreshes anchorLocation, places the caption for the current linear progress, then
     * paints the overlay colour over the whole view and erases the rounded highlight from it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (anchorView != null) {
            anchorView.getLocationInWindow(anchorLocation);
            updateAnchorLocation(anchorView);
        }

        if (arrowPending) {
            arrowPending = false;
            positionArrow();
        }

        setUpView((float) animationProgress);

        // The colour must be drawn first, since the CLEAR paint can only erase what is already in
        // the layer.
        canvas.drawColor(overlayColor);
        clipPath.reset();
        clipPath.addRoundRect(overlayBounds, cornerRadius, cornerRadius, Path.Direction.CCW);

        canvas.drawPath(clipPath, overlayPaint);
    }

    /**
     * Sizes and moves the transparent click target to startRect, the settled highlight.
     */
    private void layoutOverlayButton() {
        overlayButton.setWidth(startRect.width());
        overlayButton.setHeight(startRect.height());
        int x = startRect.left;
        overlayButton.setX(x);
        overlayButton.setY(startRect.top);
    }

    /**
     * Float copy of currentRect used as the hole's bounds in onDraw.
     */
    RectF overlayBounds = new RectF();
    private int overlayColor;
    /**
     * Display width in pixels read in init; used only to right-align the skip button.
     */
    private int screenWidth;

    /**
     * Copies the currentRect field into overlayBounds, then reruns caption and arrow placement so
     * they follow the highlight.
     */
    private void updateOverlayBounds(Rect currentRect) {
        overlayBounds.set(this.currentRect);

        setUpView((float) animationProgress);
        positionArrow();
    }

    /**
     * Computes arrowX and arrowY from highlightRect and arrowPadding for the current arrowPosition
     * and moves the arrow there. The values are kept in fields because setUpView places the
     * caption relative to them. Until the arrow is laid out its width and height read 0, so
     * offsets using them are right only on later calls.
     */
    private void positionArrow() {
        if (arrowView != null) {
            float padding = getResources().getDimension(R.dimen.onboarding_padding_arrow_button);
            switch (arrowPosition) {
                case TOP_LEFT:
                    if(GlitchStarUtils.isLanguageFirst()){
                        // With isLanguageFirst() the arrow starts at the highlight's centre and is
                        // mirrored; otherwise its left edge sits 70% of its width left of centre,
                        // e.g. centre 300 and width 100 give x = 230. Either way it sits
                        // arrowPadding above the highlight.
                        arrowX = highlightRect.centerX();
                        arrowView.setScaleX(-1);
                    }else
                    arrowX = (int) (highlightRect.centerX() - arrowView.getWidth() * 0.7f);
                    arrowY = highlightRect.top - arrowView.getHeight() - arrowPadding;
                    break;
                case BOTTOM_RIGHT:
                    arrowX = highlightRect.right + arrowPadding;
                    // The arrow's top sits 20% of the highlight's height above its bottom: bottom
                    // 500 and height 100 give y = 480.
                    arrowY = (int) (highlightRect.bottom - (highlightRect.height() * 0.2));
                    break;
                case BOTTOM_LEFT:
                    arrowX = highlightRect.left - arrowView.getWidth();
                    arrowY = (int) (highlightRect.bottom - (highlightRect.height() * 0.2));
                    if (GlitchStarUtils.isLanguageFirst()) {
                        arrowX = highlightRect.right;
                        arrowView.setScaleX(-1);
                    }
                    break;
                case BOTTOM_TEXT_LEFT:
                    // Placed from the skip button's right edge, using the unscaled
                    // skip_button_width dimension; shifted left by bottom_left_ru when
                    // isLanguageSecond(), or replaced by 80% of the highlight's right edge and
                    // mirrored when isLanguageFirst().
                    arrowX = (int) (skipButton.getX() + context.getResources().getDimension(R.dimen.skip_button_width));
                    if (GlitchStarUtils.isLanguageSecond()) {
                        arrowX = (int) (arrowX - GlitchStarUtils.getDimension(context, R.dimen.bottom_left_ru));
                    } else if (GlitchStarUtils.isLanguageFirst()) {
                        arrowX = (int) (highlightRect.right*.8f);
                        arrowView.setScaleX(-1);
                    }
                    arrowY = highlightRect.bottom + arrowPadding;
                    break;
                case DOWN_STRAIGHT:
                    // Centred horizontally on the highlight and one arrowPadding below it.
                    arrowX = highlightRect.centerX() - (arrowView.getWidth() / 2);
                    arrowY = highlightRect.bottom + arrowPadding;
                    break;
                case TOP_STRAIGHT: {
                    arrowX = highlightRect.centerX() - (arrowView.getWidth() / 2);
                    arrowY = highlightRect.top - arrowView.getHeight() - arrowPadding;
                }
                break;
                case BOTTOM_STRAIGHT: {
                    if (GlitchStarUtils.isLanguageFirst()){
                        // With isLanguageFirst() the arrow moves half its width right of centre
                        // instead of left, and is mirrored.
                        arrowX = highlightRect.centerX() + (arrowView.getWidth() / 2);
                        arrowView.setScaleX(-1);
                    } else
                        arrowX = highlightRect.centerX() - (arrowView.getWidth() / 2);
                    arrowY = highlightRect.bottom + arrowPadding;
                }
                break;
                case BOTTOM_LEFT1: {
                    if (GlitchStarUtils.isLanguageFirst())
                        arrowX = highlightRect.right;
                    else
                        arrowX = highlightRect.left - arrowView.getWidth();
                    // Sits beside the highlight, with its bottom at the highlight's vertical
                    // centre.
                    arrowY = highlightRect.centerY() - arrowView.getHeight();
                }
                break;
                case BOTTOM_LEFT2: {
                    // centerX minus half the width is the highlight's left edge, so the arrow's
                    // right edge lands there, directly above the highlight's top.
                    arrowX = highlightRect.centerX() - arrowView.getWidth() - (highlightRect.width() / 2);
                    arrowY = highlightRect.top - arrowView.getHeight();
                    if (GlitchStarUtils.isLanguageFirst()){
                        arrowX = highlightRect.right;
                        arrowView.setScaleX(-1);
                    }
                }
                break;
                default:
                    arrowX = highlightRect.centerX() - (arrowView.getWidth() / 2);
                    arrowY = highlightRect.top - arrowView.getHeight() - arrowPadding;
                    break;
            }

            arrowView.setX(arrowX);
            arrowView.setY(arrowY);
        }
    }

    /**
     * Places the caption for textPosition unless positionLocked, then drives the fade from the
     * linear progress: fade out below 0.2, swap text and arrow from 0.2 to 0.8, fade in from 0.8
     * to 1. progress is compared with exactly 1, the value the runnable sets at completion.
     */
    private void setUpView(float progress) {

        if (textView != null) {
            if (!positionLocked) {
                int arrowViewHeight = 0;
                if (arrowView != null) {
                    arrowViewHeight = arrowView.getHeight();
                }
                switch (textPosition) {
                    case CENTER:
                        // The caption sits left of the arrow, raised by the coach_mark_text_size
                        // dimension; with isLanguageFirst() and a TOP_LEFT arrow it sits to the
                        // arrow's right instead.
                        textView.setY(arrowY - getResources().getDimension(R.dimen.coach_mark_text_size));
                        textView.setX(arrowX - textView.getWidth());
                        if (GlitchStarUtils.isLanguageFirst() && arrowPosition==ArrowPosition.TOP_LEFT)
                            textView.setX(arrowX+arrowWidth);
                        break;
                    case TOP:
                        // Above the highlight by the caption's own height, the arrow's height and
                        // the scaled padding; textAlignment then sets x, and a null textAlignment
                        // leaves x unchanged.
                        textView.setY(highlightRect.top - textView.getHeight() - arrowViewHeight - topOffsetScale * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));

                        if (textAlignment != null) {
                            switch (textAlignment) {
                                case CENTER:
                                    textView.setX((getWidth() / 2) - (textView.getWidth() / 2));
                                    break;
                                case ARROW_CENTER:
                                    // Unlike the other cases, this one also re-anchors y to the
                                    // arrow. Example: arrowX 200, arrowWidth 60, caption width 100
                                    // gives x = 200 + 30 - 70 = 160, so 70% of the caption lies
                                    // left of the arrow's centre.
                                    float x = arrowX + (arrowWidth / 2) - (textView.getWidth() * 0.7f);
                                    if (GlitchStarUtils.isLanguageSecond())
                                        x = x + GlitchStarUtils.getDimension(context, R.dimen.above_arrow_offset_ru);
                                    textView.setY(arrowY - textView.getHeight() - topOffsetScale * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                                    textView.setX(x);
                                    break;
                                case ARROW_START:
                                    x = arrowX - textView.getWidth();
                                    textView.setX(x);
                                    break;
                                case ABOVE_ARROW:
                                    // The caption's right edge lines up with the arrow's right
                                    // edge and its bottom with the arrow's top; with
                                    // isLanguageFirst() its left edge lines up with the arrow's
                                    // instead.
                                    x = arrowX + arrowWidth - textView.getWidth();
                                    if (GlitchStarUtils.isLanguageSecond()) {
                                        x = x + GlitchStarUtils.getDimension(context, R.dimen.above_arrow_offset_ru);
                                    } else if (GlitchStarUtils.isLanguageFirst()) {
                                        x = arrowX;
                                    }
                                    textView.setY(arrowY - textView.getHeight());
                                    textView.setX(x);

                                    break;
                                default:
                                    textView.setX(arrowX + arrowWidth - textView.getWidth());
                                    break;
                            }
                        }

                        break;
                    case BOTTOM:
                        // BOTTOM places the caption only when an arrow position is set; with none,
                        // the caption keeps its last position.
                        if (arrowPosition != null) {
                            switch (arrowPosition) {
                                case BOTTOM_TEXT_LEFT:
                                    if (GlitchStarUtils.isLanguageFirst()) {
                                        // Beside the arrow, one scaled padding away: to its left
                                        // when isLanguageFirst(), otherwise to its right.
                                        textView.setX(arrowX - topOffsetScale * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView) - textView.getWidth());
                                    } else {
                                        textView.setX(arrowX + arrowWidth + topOffsetScale * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                                    }
                                    int secondArrowHeight = arrowViewHeight;


                                    // Puts the caption's vertical centre one arrow height plus the
                                    // scaled bottom padding below the highlight's bottom.
                                    textView.setY(highlightRect.bottom + secondArrowHeight - textView.getHeight() / 2 + bottomOffsetScale * getResources().getDimension(R.dimen.onboarding_padding_arrow_button));
                                    break;
                                default:

                                    if (textAlignment == TextAlignment.SCREEN_RIGHT_ALIGNED) { // align to the right edge of the screen
                                        // Reads the display width on each call and keeps
                                        // leftPadding between the caption's right edge and the
                                        // screen edge: width 1080, caption 300, padding 24 gives x
                                        // = 756.
                                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                        DisplayMetrics metrics = new DisplayMetrics();
                                        wm.getDefaultDisplay().getMetrics(metrics);
                                        int width = metrics.widthPixels;
                                        float leftPadding = context.getResources().getDimension(R.dimen.onboarding_right_alignrd_padding);

                                        textView.setX(width - textView.getWidth() - leftPadding);
                                        if (!screenRightAligned) {
                                            textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
                                        }
                                        textView.setText(textView.getText());
                                    } else if (textAlignment == TextAlignment.CENTER) {
                                        textView.setX((getWidth() / 2) - (textView.getWidth() / 2));
                                    } else if (textAlignment == TextAlignment.ARROW_CENTER) {
                                        // Centres the caption under the arrow: arrowX 200,
                                        // arrowWidth 60, caption 100 gives 180.
                                        textView.setX(arrowX + (arrowWidth / 2) - (textView.getWidth() * 0.5f));
                                    } else if (textAlignment == TextAlignment.ARROW_END) {
                                        textView.setX(arrowX + arrowWidth - textView.getWidth());
                                    } else if (textAlignment == TextAlignment.ARROW_START) {
                                        // ARROW_START and the fallback both put the caption's
                                        // right edge 30 pixels right of the arrow's left edge;
                                        // only ARROW_START adds arrow_start_offset_ru when
                                        // isLanguageSecond().
                                        float x = arrowX - textView.getWidth() + 30;
                                        if (GlitchStarUtils.isLanguageSecond())
                                            x = x + GlitchStarUtils.getDimension(context, R.dimen.arrow_start_offset_ru);
                                        textView.setX(x);
                                    } else
                                        textView.setX(arrowX - textView.getWidth() + 30);
                                    // Puts the caption below the arrow by arrowHeight plus the
                                    // scaled padding; arrowHeight is the resource size, not the
                                    // measured one.
                                    textView.setY(arrowY + arrowHeight + bottomOffsetScale * getResources().getDimension(R.dimen.onboarding_padding_arrow_button));
                                    // With isLanguageFirst() two cases override the x just set:
                                    // BOTTOM_STRAIGHT moves the caption to the arrow's right, and
                                    // SCREEN_RIGHT_ALIGNED starts it at the arrow's left edge.
                                    if (GlitchStarUtils.isLanguageFirst()) {
                                        if (arrowPosition == ArrowPosition.BOTTOM_STRAIGHT) {
                                            textView.setX(arrowView.getX() + arrowView.getWidth() + topOffsetScale * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                                        }
                                        if (textAlignment == TextAlignment.SCREEN_RIGHT_ALIGNED) {
                                            textView.setX(arrowView.getX());
                                        }
                                    }
                                    break;
                            }
                        }
                        break;
                }
            }

            // At completion highlightRect returns to startRect only if animating is false; the
            // caption turns visible only when unlocked, the arrow regardless.
            if (progress == 1) {
                if (!animating) {
                    highlightRect = startRect;
                }
                if (!positionLocked) {
                    textView.setAlpha(1.0f);
                }
                if (arrowView != null) {
                    arrowView.setAlpha(1.0f);
                }
            } else if (progress < 0.2) {
                // Fade-out: progress 0.05 gives alpha (0.2 - 0.05) / 0.2 = 0.75. These alphas
                // apply even when positionLocked.
                float p = (float) ((0.2 - progress) / 0.2);

                highlightRect = startRect;
                textView.setAlpha(p);
                if (arrowView != null) {
                    arrowView.setAlpha(p);
                }
            } else if (progress < 0.8) {
                // The text is set again on every frame that lands in this band, while caption and
                // arrow stay invisible; the arrow swap happens once, because arrowPosition then
                // equals nextArrowPosition.
                wasTextCentered = textCentered;

                textView.setText(nextText);
                textView.setAlpha(0);
                if (arrowView != null) {
                    arrowView.setAlpha(0);
                }

                if (nextArrowPosition != arrowPosition) {
                    if (nextArrowPosition != null) {
                        // arrowPosition must be updated before setArrowPosition, since a null
                        // arrowView makes it call addArrow, which switches on this field.
                        // textAlignment changes only here, so a new alignment takes effect only
                        // together with a new arrow position.
                        arrowPosition = nextArrowPosition;
                        textAlignment = nextTextAlignment;

                        setArrowPosition(nextArrowPosition);
                    } else {
                        // The reference is dropped but the view stays in the layout, at the alpha
                        // 0 set above.
                        arrowView = null;
                        arrowPosition = null;
                    }
                }
            } else if (progress < 1.0f) {
                if (!positionLocked) {
                    // Fade-in, skipped while locked: progress 0.9 gives alpha 0.5, and arrow and
                    // caption are now placed against endRect.
                    float p = (float) ((progress - 0.8) / 0.2);
                    highlightRect = endRect;
                    textView.setAlpha(p);
                    if (arrowView != null) {
                        arrowView.setAlpha(p);
                    }
                }
            } else {
                // Reached only for values above 1 or NaN, since exactly 1 is handled first.
                if (!positionLocked) {
                    textView.setAlpha(1);

                    if (arrowView != null) {
                        arrowView.setAlpha(1);
                    }
                }
            }
        }
    }

    /**
     * Reconfigures the arrow for a new position, creating it first if needed. Rotations are
     * cleared before the switch so an earlier 180-degree turn does not carry over; arrowWidth and
     * arrowHeight change only in the cases that set them, and positions without a case keep the
     * current image.
     */
    private void setArrowPosition(ArrowPosition arrowPosition) {
        if (arrowView == null) {
            addArrow();
        }
        arrowView.setRotation(0);
        arrowView.setRotationX(0);
        arrowView.setRotationY(0);

        switch (arrowPosition) {
            case TOP_LEFT:
                arrowView.setImageResource(R.drawable.arrow_down);
                break;
            case BOTTOM_RIGHT:
                arrowView.setImageResource(R.drawable.arrow_left);
                break;
            case BOTTOM_LEFT:
                arrowView.setImageResource(R.drawable.arrow_right);
                break;
            case BOTTOM_TEXT_LEFT:
                arrowView.setImageResource(R.drawable.arrow_top);
                break;
            case DOWN_STRAIGHT: {
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                arrowView.setRotation(180);
            }
            break;
            case BOTTOM_STRAIGHT: {
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                // Here the up arrow is turned with rotationY, about the vertical axis, where
                // addArrow leaves it unrotated.
                arrowView.setRotationY(180);
            }
            break;

            case BOTTOM_LEFT1: {
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow1_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow1_height);
                arrowView.setRotation(180);
            }
            break;
            case BOTTOM_LEFT2:
                arrowView.setImageResource(R.drawable.arrow_left1);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow7_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow7_height);
                arrowView.setRotation(180);
                break;
            case BOTTOM_DOWN:
                arrowView.setImageResource(R.drawable.arrow_bottom);
                break;

        }

        // New layout params carry the current arrowWidth and arrowHeight; the next layout pass
        // resizes the view.
        arrowLayoutParams = new RelativeLayout.LayoutParams(
                arrowWidth, arrowHeight);
        arrowView.setLayoutParams(arrowLayoutParams);
    }

    /**
     * Records timing and direction, computes endRect and endCornerRadius from sourceView's window
     * position and size, and posts the first step. With a null sourceView only the timing fields
     * change and nothing is posted.
     */
    private void startAnimation(long duration, View sourceView, boolean reverse) {
        animating = true;
        animationDuration = duration;
        reverseAnimation = reverse;
        animationStartTime = System.currentTimeMillis();

        int[] translateCoords = new int[2];

        if (sourceView != null) {

            sourceView.getLocationInWindow(translateCoords);
            updateAnchorLocation(sourceView);

            // For fab_menu_id with isLanguageFirst(), x comes from anchorLocation, which
            // updateAnchorLocation just shifted one view width left.
            if (GlitchStarUtils.isLanguageFirst() && sourceView != null) {
                if (sourceView.getId() == R.id.fab_menu_id) {
                    translateCoords[0] = anchorLocation[0];
                }
            }

            int width = sourceView.getWidth();
            int height = sourceView.getHeight();

            // reverse gives the same fitted square as fitAnchorSize does in init, with a fully
            // round end radius; otherwise endRect is the scaled anchor box with square corners.
            if (reverse) {
                if(width==height){
                    endRect = new Rect((int) (translateCoords[0] - (highlightScale - 1) * width / 2),
                            (int) (translateCoords[1] - ((highlightScale - 1) * height) / 2),
                            (int) (translateCoords[0] + width * (1 + (highlightScale - 1) / 2)),
                            (int) (translateCoords[1] + height * (1 + (highlightScale - 1) / 2)));
                }else {
                    if (width > height) {
                        int middle = (width - height) / 2;
                        endRect = new Rect((int) (translateCoords[0] + middle - (highlightScale - 1) * height / 2),
                                (int) (translateCoords[1] - ((highlightScale - 1) * height) / 2),
                                (int) (translateCoords[0] + (width - middle) + ((highlightScale - 1) / 2) * height),
                                (int) (translateCoords[1] + height + height * ((highlightScale - 1) / 2)));
                    } else {
                        int middle = (height - width) / 2;
                        endRect = new Rect((int) (translateCoords[0] - (highlightScale - 1) * width / 2),
                                (int) (translateCoords[1] + middle - (highlightScale - 1) * width / 2),
                                (int) (translateCoords[0] + width * (1 + (highlightScale - 1) / 2)),
                                (int) (translateCoords[1] + middle + width * (1 + (highlightScale - 1) / 2)));
                    }
                }

                // The square's side halved with integer division: a 61-pixel side gives radius 30.
                endCornerRadius = (width > height ? endRect.width() : endRect.height()) / 2;
            } else {

                endRect = new Rect((int) (translateCoords[0] - (highlightScale - 1) * width / 2),
                        (int) (translateCoords[1] - ((highlightScale - 1) * height) / 2),
                        (int) (translateCoords[0] + width * (1 + (highlightScale - 1) / 2)),
                        (int) (translateCoords[1] + height * (1 + (highlightScale - 1) / 2)));
                endCornerRadius = 0.0;
            }
            overlayButton.setVisibility(View.VISIBLE);
            handler.post(animationRunnable);
        }
    }


    /**
     * Acts only when isLanguageFirst() is true and the view has id fab_menu_id: anchorLocation
     * becomes the view's window position shifted left by one view width. For other views
     * anchorLocation is left as it was.
     */
    private void updateAnchorLocation(View anchorView) {
        if (GlitchStarUtils.isLanguageFirst() && anchorView != null) {
            if (anchorView.getId() == R.id.fab_menu_id) {
                anchorView.getLocationInWindow(anchorLocation);
                anchorLocation[0] = anchorLocation[0] - anchorView.getWidth();
            }
        }
    }

    /**
     * Show the Coachmark
     *
     * @param duration         Duration in milliseconds
     * @param destView         The view to move the highlight to
     * @param reverse          Set to true to highlight a square with rounded corners centered on the view
     * @param newText          The text to show near the highlighted view
     * @param newArrowPosition The arrow to show next to the highlighted view
     * @param scale            Scale of the highlight relative to the view
     */
    public void show(long duration, View destView, boolean reverse, String newText, ArrowPosition newArrowPosition,
                     float scale) {
        // Creates a caption view when the constructor got null text; only its text size is set
        // here. This overload leaves nextTextAlignment unchanged, and highlightScale is set before
        // startAnimation because endRect is sized from it.
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(textView);
        }

        updateTextAlignment();

        // nextText is applied in setUpView's middle band, after the old caption has faded out.
        nextText = newText;
        anchorView = destView;
        nextArrowPosition = newArrowPosition;

        this.highlightScale = scale;

        startAnimation(duration, destView, reverse);
    }

    /**
     * Also records the alignment that setUpView applies together with the next arrow change.
     */
    public void show(long duration, View destView, boolean reverse, String newText, ArrowPosition newArrowPosition,
                     float scale, TextAlignment textAlignment) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(textView);
        }

        updateTextAlignment();

        nextText = newText;
        anchorView = destView;
        nextArrowPosition = newArrowPosition;
        nextTextAlignment = textAlignment;

        this.highlightScale = scale;

        startAnimation(duration, destView, reverse);
    }

    /**
     * When screenRightAligned is true, the SCREEN_RIGHT_ALIGNED layout keeps the caption's text
     * alignment instead of centring it.
     */
    public void show(long duration, View destView, boolean reverse, String newText, ArrowPosition newArrowPosition,
                     float scale, TextAlignment textAlignment, boolean screenRightAligned) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(textView);
        }

        updateTextAlignment();

        nextText = newText;
        anchorView = destView;
        nextArrowPosition = newArrowPosition;
        nextTextAlignment = textAlignment;

        this.highlightScale = scale;
        this.screenRightAligned = screenRightAligned;

        startAnimation(duration, destView, reverse);
    }

    /**
     * Also switches textPosition at once, so the caption moves to its new layout on the next frame
     * while its old text is still fading out.
     */
    public void show(long duration, View destView, boolean reverse, String newText, TextPosition pos, ArrowPosition newArrowPosition,
                     float scale, TextAlignment textAlignment) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(textView);
        }

        updateTextAlignment();

        nextText = newText;
        anchorView = destView;
        nextArrowPosition = newArrowPosition;
        nextTextAlignment = textAlignment;

        this.highlightScale = scale;
        this.textPosition = pos;

        startAnimation(duration, destView, reverse);
    }

    /**
     * Show the Coachmark
     *
     * @param duration        Duration in milliseconds
     * @param destView        The view to move the highlight to
     * @param reverse         Set to true to highlight a square with rounded corners centered on the view
     * @param newText         The text to show near the highlighted view
     * @param newTextPosition The position of the text
     */
    public void show(long duration, View destView, boolean reverse, String newText, TextPosition newTextPosition, ArrowPosition arrowPosition, float scale) {
        // Text alignment is set only when the caption view is created here; nextTextAlignment is
        // left unchanged.
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            updateTextAlignment();
            addView(textView);
        }

        textPosition = newTextPosition;
        nextText = newText;
        anchorView = destView;
        nextArrowPosition = arrowPosition;
        highlightScale = scale;
        startAnimation(duration, destView, reverse);
    }

    /**
     * Rebuilds endRect for destView with the current highlightScale and the reverse flag of the
     * last animation, then shrinks it by the pixel insets. Nothing is posted; during an animation
     * the remaining frames head for this rect and completion commits it as startRect. Example: a
     * 60-pixel box with left 5 and right 5 ends 50 wide. A null destView returns before endRect is
     * touched.
     */
    public void setHighlightInsets(View destView, int left, int top, int right, int bottom) {

        if (destView == null) {
            return;
        }

        int[] translateCoords = new int[2];
        destView.getLocationInWindow(translateCoords);
        updateAnchorLocation(destView);

        if (GlitchStarUtils.isLanguageFirst() && destView != null) {
            if (destView.getId() == R.id.fab_menu_id) {
                translateCoords[0] = anchorLocation[0];
            }
        }

        endRect = null;
        int width = destView.getWidth();
        int height = destView.getHeight();

        if (reverseAnimation) {
            if (width == height) {
                endRect = new Rect((int) (translateCoords[0] - (highlightScale - 1) * width / 2) + left,
                        (int) (translateCoords[1] - ((highlightScale - 1) * height) / 2) + top,
                        (int) (translateCoords[0] + width * (1 + (highlightScale - 1) / 2)) - right,
                        (int) (translateCoords[1] + height * (1 + (highlightScale - 1) / 2)) - bottom);
            } else {
                if (width > height) {
                    int middle = (width - height) / 2;
                    endRect = new Rect((int) (translateCoords[0] + middle - (highlightScale - 1) * height / 2) + left,
                            (int) (translateCoords[1] - ((highlightScale - 1) * height) / 2) + top,
                            (int) (translateCoords[0] + (width - middle) + ((highlightScale - 1) / 2) * height) - right,
                            (int) (translateCoords[1] + height * (1 + (highlightScale - 1) / 2)) - bottom);
                } else {
                    int middle = (height - width) / 2;
                    endRect = new Rect((int) (translateCoords[0] - (highlightScale - 1) * width / 2) + left,
                            (int) (translateCoords[1] + middle - (highlightScale - 1) * width / 2) + top,
                            (int) (translateCoords[0] + width * (1 + (highlightScale - 1) / 2)) - right,
                            (int) (translateCoords[1] + middle + width * (1 + (highlightScale - 1) / 2)) - bottom);
                }
            }
        } else {
            endRect = new Rect((int) (translateCoords[0] - (highlightScale - 1) * width / 2) + left,
                    (int) (translateCoords[1] - ((highlightScale - 1) * height) / 2) + top,
                    (int) (translateCoords[0] + width * (1 + (highlightScale - 1) / 2)) - right,
                    (int) (translateCoords[1] + height * (1 + (highlightScale - 1) / 2)) - bottom);
        }
    }

    /**
     * Applies the insets to the settled highlight at once without animating. destView must be
     * non-null, as it is dereferenced before any check.
     */
    public void updateHighlightInsets(View destView, int left, int top, int right, int bottom) {

        int[] translateCoords = new int[2];
        destView.getLocationInWindow(translateCoords);
        updateAnchorLocation(destView);

        if (GlitchStarUtils.isLanguageFirst() && destView != null) {
            if (destView.getId() == R.id.fab_menu_id) {
                translateCoords[0] = anchorLocation[0];
            }
        }


        // currentRect becomes a new Rect inset from startRect, and startRect is untouched, so the
        // next animation still starts from the uninset box. Example: startRect 0,0,60,40 with all
        // insets 5 gives 5,5,55,35.
        currentRect = new Rect(startRect.left + left, startRect.top + top, startRect.right - right, startRect.bottom - bottom);

        if (reverseAnimation) {
            // Shorter side halved: a 60 by 40 startRect gives 20. onDraw uses cornerRadius, which
            // is not set here; it takes this value only when an animation frame runs.
            startCornerRadius = (startRect.width() > startRect.height() ? startRect.height() : startRect.width()) / 2;
        }
        updateOverlayBounds(currentRect);
        invalidate();
    }

    /**
     * Notified by the skip button; without it, skip taps do nothing.
     */
    private CoachMarkSkipListener overlayListener;

    public void setSkipListener(CoachMarkSkipListener overlayListener) {
        this.overlayListener = overlayListener;
    }


    private RelativeLayout.LayoutParams arrowLayoutParams;


    /**
     * Ignored when no caption view exists; the value is copied into wasTextCentered during the
     * middle fade band.
     */
    public void setTextViewCenter(boolean isCenter) {
        if (textView != null) {
            textCentered = isCenter;
        }
    }

    /**
     * Stored as the pending alignment; setUpView applies it only when the arrow position changes.
     */
    public void setTextViewAlignment(TextAlignment textAlignment) {
        nextTextAlignment = textAlignment;
    }

    /**
     * Where setUpView places the caption: TOP above the highlight, CENTER beside the arrow's top,
     * BOTTOM below or beside the arrow.
     */
    public enum TextPosition {
        TOP,
        CENTER,
        BOTTOM
    }

    /**
     * Selects the arrow image, size and placement; BOTTOM_DOWN has no case in addArrow or
     * positionArrow and takes their defaults, the arrow_bottom image centred above the highlight.
     */
    public enum ArrowPosition {
        TOP_LEFT,
        DOWN_STRAIGHT,
        BOTTOM_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_TEXT_LEFT,
        BOTTOM_DOWN,
        TOP_STRAIGHT,
        BOTTOM_STRAIGHT,
        BOTTOM_LEFT1,
        BOTTOM_LEFT2,

        ;
    }

    /**
     * Horizontal placement of the caption; ARROW_END and SCREEN_RIGHT_ALIGNED have their own
     * branches only in the BOTTOM layout and ABOVE_ARROW only in TOP, and elsewhere they take the
     * fallback placement.
     */
    public enum TextAlignment {
        CENTER,
        ARROW_CENTER, ARROW_START, ARROW_END, SCREEN_RIGHT_ALIGNED, ABOVE_ARROW;

    }

    /**
     * Maps linear progress t in 0..1 through easeInOutCubic from b to c; multiplying by d here and
     * dividing by d/2 inside cancel out, so d only has to be non-zero. Negative results are
     * clamped to 0. Example: t 0.25 gives 0.0625, t 0.5 gives 0.5.
     */
    public float easeProgress(float t, int b, int c, int d) {
        float p = easeInOutCubic(t * d, b, c - b, d);
        if (p < 0)
            p = 0;
        return p;
    }

    /**
     * While locked, setUpView neither moves the caption nor fades it in, but the fade-out still
     * runs, so a caption locked during an animation stays invisible until unlocked and redrawn.
     */
    public void setPositionLocked(boolean isLocked) {
        positionLocked = isLocked;
    }

    /**
     * Multipliers on the padding dimensions: bottomOffsetScale for the BOTTOM layout's vertical
     * gap, topOffsetScale for the TOP gaps and the sideways gaps beside the arrow.
     */
    public void setOffsetScales(float bottomOffsetScale, float topOffsetScale) {
        this.bottomOffsetScale = bottomOffsetScale;
        this.topOffsetScale = topOffsetScale;
    }

    /**
     * Cubic ease-in-out: the first half accelerates as c/2 * t^3 and the second mirrors it. With b
     * 0, c 1 and t scaled to 0..2, 0.5 gives 0.0625 and 1.5 gives 1 - 0.0625 = 0.9375.
     */
    public float easeInOutCubic(float t, float b, float c, float d) {
        t = t / (d / 2);
        if (t < 1)
            return c / 2 * t * t * t + b;
        t -= 2;
        return c / 2 * (t * t * t + 2) + b;
    }
}
