/*
 * Drives a horizontal list of video clips for a cut editor. Each clip row shows a strip of
 * thumbnails and an overlay of its cut segments. Only the selected row shows a draggable playhead
 * header with a cut or delete button. The row after the last clip is a footer that asks the
 * listener for a new clip. Playback times come in through updatePlayhead, which picks the selected
 * row from the timeline and moves its header. Header drags go out as timeline times to the player
 * control, while cut, remove, move and swipe events go out to the CutSegmentListener. Selection,
 * current time and swipe state are shared fields that binding reads, so each change is followed by
 * notify calls that rebind the affected rows.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkWindow;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.DZRecyclerOverlay;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.helper.TimelineListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItemList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TimelineController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback.CutObserver;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail.FrameMarker;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail.ThumbnailCache;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ViewHitTest;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adapter plus the drag and swipe callbacks for the clip list; view type 1 is a clip row and type
 * 2 is the add footer.
 */
public class CutTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
	CutObserver.CutConflictListener,
        DraggableItemAdapter,
        SwipeableItemAdapter
{
    private static final String TAG = "CutTimelineAdapter";
    /**
     * Hint popup shown a while after a cut is opened; updateHeaderPosition moves its arrow with
     * the header, and onCutConflict and release dismiss it.
     */
    public CoachMarkWindow coachMark;
    /**
     * Pending task that creates coachMark, kept so that closing the cut, a conflict or release can
     * cancel it before it fires.
     */
    public Runnable coachMarkRunnable;
    /**
     * Main-looper handler for the 50 ms selection delay; selectClipDelayed makes a new one on each
     * call and release clears it.
     */
    Handler delayHandler;
    private Context context;
    private CutSegmentListener listener;
    /**
     * Clips shown by rows 0 to size-1; taken from the timeline in the constructor and replaced by
     * updateClips.
     */
    private com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItemList clipList;
    /**
     * Flat list of frame markers read in blocks the size of a row's thumbnail count: row p, slot i
     * uses index count*p+i.
     */
    private ArrayList<com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail.FrameMarker> thumbnails;
    private com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TimelineController timeline;
    private final com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail.ThumbnailCache thumbnailLoader;
    /**
     * Holder bound at selectedPosition, or null when the selection has moved and that row has not
     * been bound again; in that case updatePlayhead asks for a rebind instead of moving a header.
     */
    private ClipViewHolder selectedHolder;
    /**
     * Index of the clip whose row shows the cut header; starts at the first clip.
     */
    private int selectedPosition = 0;
    /**
     * Row left slid open by the last swipe action, or NO_POSITION; binding slides that row by 0.3
     * of its width.
     */
    private int swipedPosition = RecyclerView.NO_POSITION;
    /**
     * Value of swipedPosition when the current swipe began; swiping that same row again yields a
     * no-op action.
     */
    private int lastSwipedPosition = RecyclerView.NO_POSITION;
    /**
     * Direction flag for the open row; MoveToSwipedAction sets it to true, and binding then slides
     * the row to -0.3.
     */
    private boolean swipedRight = false;
    /**
     * Playhead time on the whole timeline, in the same units as clip start times; the header's
     * place in its row is derived from it.
     */
    private long currentTime;
    private final com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.helper.TimelineListener playerControl;
    /**
     * Pixel offset between a row's left edge and its clip strip; a header leftMargin of
     * -clipMargin marks the clip's start.
     */
    private int clipMargin;
    /**
     * Handler for the coach mark delay; onCutConflict and release set it to null, and toggleCut
     * creates a new one when it is null.
     */
    public Handler handler = new Handler();
    private final SharedPreferences prefs;
    /**
     * Header position as a percent of the row's usable width, last computed in
     * updateHeaderPosition and used to point the coach mark's arrow.
     */
    private float progressPercent = 0.f;
    /**
     * Once pauseUpdates sets this, updatePlayhead ignores every later time; nothing in this class
     * clears it.
     */
    private boolean updatesPaused;
    
    /**
     * Shared by the left and right delete buttons of every row; the row comes from the view's tag,
     * which onBindViewHolder sets.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
            try {
                ClipViewHolder holder = (ClipViewHolder) v.getTag();
                // The last remaining clip is never removed.
                if (clipList.size() > 1) {
                    clipList.removeItemAt(holder.position);
                    notifyItemRemoved(holder.position);
                    // The rows below moved up one: the selection follows its clip, and they are
                    // bound again so that their cached positions do too.
                    if (holder.position < selectedPosition) selectedPosition--;
                    notifyItemRangeChanged(holder.position, getItemCount() - holder.position);
                }
                // The listener hears of every request, including a refused one for the last clip,
                // and always gets the clip's old position.
                listener.onItemRemoved(holder.position);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Drags the cut header inside its row. The header's leftMargin follows the finger and is
     * clamped to [-clipMargin, timelineWidth - clipMargin], and every move is turned into a
     * timeline time for the player.
     */
    public View.OnTouchListener cutHeaderTouchListener = new View.OnTouchListener()
    {
        // Clock time of ACTION_DOWN, used to tell a tap from a drag.
        private long downTime;
        // Set once the player has been paused for this gesture, so later moves don't pause it
        // again.
        private boolean moved = false;
        
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int X = (int) event.getRawX();
            
            // Stops the RecyclerView and its parents from taking the gesture over as a scroll,
            // drag or swipe.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            ClipViewHolder holder = (ClipViewHolder) v.getTag();
            
            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();
            
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    downTime = Calendar.getInstance().getTimeInMillis();
                    
                    // Stores the finger's offset from the header's left edge so that the header
                    // keeps that offset and doesn't jump under the finger.
                    holder.dragStartX = X - lParams.leftMargin;
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    //check here the movement of touch
                    int X1 = X - (int) holder.dragStartX;
                    
                    // Example: with clipMargin 10 and timelineWidth 600, a computed margin of -40
                    // becomes -10 and a margin of 700 becomes 590.
                    if (X1 < -getClipMargin())
                    {
                        X1 = -getClipMargin();
                    } else if (X1 > holder.timelineWidth - getClipMargin())
                    {
                        X1 = (int) (holder.timelineWidth - getClipMargin());
                    }
                    
                    lParams.leftMargin = X1;
                    v.setLayoutParams(lParams);
                    // Only a move more than 200 ms after touch-down pauses the player, so a quick
                    // tap leaves playback running.
                    if (Calendar.getInstance().getTimeInMillis() - downTime > 200 && !moved)
                    {
                        pausePlayer();
                        moved = true;
                    }
                    
                    // Sends the time under the header to the player, and as a side effect redraws
                    // the overlay and the cut and delete buttons for that time.
                    notifyCutHeaderMove(holder);
                    
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // a tap shorter than 200 ms acts on the cut or delete button
                    if (Calendar.getInstance().getTimeInMillis() - downTime < 200)
                    {
                        updateCutButton(holder);
                    } else
                    {
                        // A longer press ends as a drag, and the player is told the header's final
                        // time.
                        onDeleteClicked(holder);
                    }
                    
                    break;
            }
            
            v.invalidate();
            // Consumes every event so that the header keeps receiving the rest of the gesture.
            return true;
        }
    };
    /**
     * While true, binding leaves each row's overlay as it is; in this class only the constructor
     * sets it, to false.
     */
    boolean frozenTimeline = false;
    boolean cutPending = false;
    /**
     * Shared by clip rows and the footer; taps are ignored while an add-clip request waits for
     * resetAddClip.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!addClipPending)
                onClipClicked(v);
        }
    };

    /**
     * Stable ids are turned on here, so getItemId must give each row a distinct id. The clip
     * margin is read once, in pixels, from resources.
     */
    public CutTimelineAdapter(Context ctx, TimelineListener playerControl, ArrayList<FrameMarker> thumbnails, ThumbnailCache thumbnailLoader, TimelineController timeline)
    {
        setHasStableIds(true);
        frozenTimeline = false;
        this.playerControl = playerControl;
        context = ctx;
        this.timeline = timeline;
        this.thumbnails = thumbnails;
        this.thumbnailLoader = thumbnailLoader;
        clipList = this.timeline.getMediaItems();
        clipMargin = (int) context.getResources().getDimension(R.dimen.clip_margin);
        updatesPaused = false;
        prefs = GlitchStarUtils.getPreferences(ctx.getApplicationContext());
    }
    
    /**
     * Called by the cut observer on a conflict. It turns the selected row's cut button back to
     * unselected with a white knob, and dismisses or cancels the coach mark.
     */
    @Override
    public void onCutConflict()
    {
        if (selectedHolder != null)
        {
            selectedHolder.cutButton.setSelected(false);
            selectedHolder.knobSlider.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (coachMark != null)
        {
            coachMark.dismiss();
        }
        if (handler != null && coachMarkRunnable != null)
        {
            handler.removeCallbacks(coachMarkRunnable);
            handler = null;
            coachMarkRunnable = null;
        }
    }
    
    public void pauseUpdates()
    {
        updatesPaused = true;
    }
    
    public void setThumbnails(ArrayList<FrameMarker> thumbnails)
    {
        this.thumbnails = thumbnails;
    }
    
    /**
     * Rebuilds the clip list from a new Timeline, hands it to the controller and rebinds every
     * row. If building the list throws, the old list stays in use; exceptions are swallowed.
     */
    public void updateClips(Timeline clips)
    {
        try {
            clipList = new MediaItemList(clips);
            timeline.setMediaItems(clipList);
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }
    
    /**
     * Moves the selection to the clip under the given time and places its header there. When the
     * selection changes, selectedHolder is cleared because the new row isn't bound yet, so the
     * else branch asks for its rebind; binding then places the header from the stored currentTime.
     * Example: if findEntryAt maps 6000 to the second of clips 0–5000 and 5000–9000, rows 0 and 1
     * are rebound and the header lands a quarter of the way along row 1.
     */
    public void updatePlayhead(long time)
    {
        try {
            if (updatesPaused) {
                return;
            }

            MediaItemList.MediaItemEntry itemAtSeekTime = timeline.findEntryAt(time);

            int newPos = clipList.indexOfEntry(itemAtSeekTime);
            if (newPos != selectedPosition) {
                int oldSelection = selectedPosition;
                selectedHolder = null;
                selectedPosition = newPos;
                notifyItemChanged(oldSelection);
            }

            // Stored before the header is placed, because updateHeaderPosition and binding read
            // the field, not the argument.
            currentTime = time;
            if (selectedHolder != null) {
                updateHeaderPosition(selectedHolder, selectedPosition);
                selectedHolder.cutHeader.invalidate();

                // The overlay gets the time as an offset from the clip's start.
                selectedHolder.overlay.update((int) selectedHolder.timelineWidth,
                        clipList.getItemAt(selectedHolder.position).getClip(), currentTime - clipList.getItemAt(selectedHolder.position).getClip().getStartTime());

                updateCutSegmentVisibility(selectedHolder, currentTime);
            } else {
                notifyItemChanged(selectedPosition);
            }
        } catch (Exception ignored) {
        }
    }
    
    /**
     * Handles a tap on the header: whichever of the cut and delete buttons is visible acts, either
     * toggling a cut at the header time or removing the cut under it.
     */
    private void updateCutButton(ClipViewHolder holder)
    {
        if (holder.cutButton.getVisibility() == View.VISIBLE)
        {
            if ( listener != null)
            {
                toggleCut(holder.cutButton);
            }
        } else if (holder.deleteButton.getVisibility() == View.VISIBLE)
        {
            removeCutSegmentAtHeader(holder.deleteButton);
        }
    }
    
    /**
     * While a cut is open on the selected clip, taps only pulse its cut button. Otherwise a footer
     * tap asks for a new clip, and a clip row tap selects that row after a short delay.
     */
    private void onClipClicked(View v)
    {
        try {
            pausePlayer();
            if (!timeline.isCutOpen(selectedPosition)) {
                RecyclerView.ViewHolder tag = (RecyclerView.ViewHolder) v.getTag();
                if (tag instanceof FooterViewHolder) {
                    // Blocks further taps until resetAddClip.
                    addClipPending = true;
                    listener.onAddClip();
                } else {
                    cutPending = true;
                    selectClipDelayed((ClipViewHolder) v.getTag());
                }
            } else {
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.pulse_anim);
                selectedHolder.cutButton.startAnimation(shake);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * After 50 ms on the main thread, makes the holder's clip the selection, moves the playhead to
     * the clip's start, tells the player, and rebinds the old and new rows. If the holder is
     * already selected, only selectedHolder is set. Does nothing when no listener is set.
     */
    private void selectClipDelayed(final ClipViewHolder holder)
    {
      if (listener != null)
      {
          delayHandler = new Handler(Looper.getMainLooper());
        delayHandler.postDelayed(new Runnable()
        {
          @Override public void run() {
            selectedHolder = holder;
            int oldSelection = selectedPosition;
            if (holder.position != selectedPosition) {
              // Cleared again so that binding the new row sets it.
              selectedHolder = null;
              selectedPosition = holder.position;
              try {
                // A cached position that is past the end of the list is logged, and the rest of
                // the step is skipped.
                currentTime = clipList.getItemAt(selectedPosition).getClip().getStartTime();
              } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "updateCutTrack: invalid clip handle this");
                e.printStackTrace();
                return;
              }

              notifyCutHeaderDragUp(currentTime);
              notifyItemChanged(oldSelection);
              notifyItemChanged(selectedPosition);
            }
          }
        }, 50);

      }
    }

    /**
     * View type 1 inflates a clip row; any other type inflates the footer.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        
        if (viewType == 1)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main, parent, false);
            holder = new ClipViewHolder(view, context);
        } else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cu_join_footer, parent, false);
            holder = new FooterViewHolder(view);
        }
        
        return holder;
    }
    
    
    /**
     * Places the header where currentTime falls in the holder's clip: leftMargin =
     * timelineWidth*(currentTime-start)/duration - clipMargin, clamped to the drag range. Example:
     * width 600, margin 10, start 2000, duration 4000 and currentTime 3000 give 600*0.25-10 = 140.
     */
    private void updateHeaderPosition(ClipViewHolder holder, int position)
    {
        Clip clip = clipList.getItemAt(holder.position).getClip();
        //calculate leftmargin for 'holder' from 'currentTime'
        float X = holder.timelineWidth * ((float) (currentTime - clip.getStartTime()) / clip.duration) - getClipMargin();
        
        if (X < -getClipMargin()) X = -getClipMargin();
        else if (X > holder.timelineWidth - getClipMargin()) X = (int) (holder.timelineWidth) - getClipMargin();
        
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.cutHeader.getLayoutParams();
        
        lp.leftMargin = (int) X;
        holder.cutHeader.setLayoutParams(lp);
        holder.cutHeader.invalidate();

        if (coachMark != null && context != null)
        {
            // Converts the header's margin, shifted by the clip-name margin, into a percent of the
            // row's width less its margin, so that the coach mark's arrow points at the header.
            progressPercent = ((GlitchStarUtils.getDimension(context, R.dimen.clip_margin_from_clip_name) + X) / (holder.itemView.getWidth() - holder.clipMargin))*100;
            coachMark.updateArrowPosition(progressPercent);
        }
    }
    
    /**
     * Caches the adapter position in the holder and tags every control with the holder, so that
     * the shared listeners can find their row. The selected row shows the header on a white
     * background; other rows hide the header and clear their background.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof ClipViewHolder)
        {
            final ClipViewHolder clipViewHolder = (ClipViewHolder) holder;
            clipViewHolder.position = position;
            clipViewHolder.cutHeader.setTag(clipViewHolder);
            clipViewHolder.cutButton.setTag(clipViewHolder);
            clipViewHolder.deleteButton.setTag(clipViewHolder);
            clipViewHolder.deleteLeftButton.setTag(clipViewHolder);
            clipViewHolder.deleteRightButton.setTag(clipViewHolder);
            clipViewHolder.containerView.setTag(clipViewHolder);
            
            if (selectedPosition == position)
            {
                selectedHolder = clipViewHolder;
                
                clipViewHolder.cutHeader.setVisibility(View.VISIBLE);
                updateHeaderPosition(clipViewHolder, position);
                
                clipViewHolder.containerView.setBackgroundResource(R.drawable.white_background);
                // The delete button starts hidden; updateCutSegmentVisibility then shows the cut
                // or delete button to match the cut at the current time.
                clipViewHolder.deleteButton.setVisibility(View.GONE);
                if (listener != null)
                    listener.onCutSegmentVisible(false);
                if (!frozenTimeline)
                    clipViewHolder.overlay.update((int) clipViewHolder.timelineWidth, clipList.getItemAt(clipViewHolder.position).getClip(), currentTime - clipList.getItemAt(clipViewHolder.position).getClip().getStartTime());
                updateCutSegmentVisibility(selectedHolder, currentTime);
            } else
            {
                clipViewHolder.cutHeader.setVisibility(View.GONE);
                if (!frozenTimeline)
                    clipViewHolder.overlay.update((int) clipViewHolder.timelineWidth, clipList.getItemAt(clipViewHolder.position).getClip(), currentTime - clipList.getItemAt(clipViewHolder.position).getClip().getStartTime());
                clipViewHolder.containerView.setBackgroundResource(0);
            }
            
            // Fills the thumbnail slots from the flat markers list. A slot past the end of the
            // list, or a frame not in the cache, shows as an empty grey tile. Example: with 8
            // slots per row, row 2 reads markers 16 to 23.
            for (int i = 0; i < clipViewHolder.thumbnailViews.size(); i++)
            {
                clipViewHolder.thumbnailViews.get(i).setBackgroundColor(Color.parseColor("#575757"));
                Bitmap timeImage = null;
                if (thumbnails.size() > (clipViewHolder.thumbnailViews.size() * position) + i)
                {
                    timeImage = thumbnailLoader.getFrameAt(
                            thumbnails.get((clipViewHolder.thumbnailViews.size() * position) + i).getTimestamp()
                    );
                }
                if (timeImage == null)
                {
                    clipViewHolder.thumbnailViews.get(i).setImageBitmap(null);
                } else
                {
                    clipViewHolder.thumbnailViews.get(i).setImageBitmap(timeImage);
                }
            }
            
            // Restores the slide of a row opened by a swipe, because a recycled view may show
            // another row; every other row is shown closed.
            if (swipedPosition == position)
            {
                if (swipedRight)
                {
                    clipViewHolder.setSwipeItemHorizontalSlideAmount(-0.3f);
                } else
                {
                    clipViewHolder.setSwipeItemHorizontalSlideAmount(0.3f);
                }
            } else
            {
                clipViewHolder.setSwipeItemHorizontalSlideAmount(0);
            }
        } else
        {
            final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.container.setTag(footerViewHolder);
        }
    }

    /**
     * The position equal to the clip count is the footer (type 2).
     */
    @Override
    public int getItemViewType(int position)
    {
        if (isAddFooter(position))
        {
            return 2;
        } else
        {
            return 1;
        }
    }
    
    private boolean isAddFooter(int position)
    {
        return (position == clipList.size());
    }

    /**
     * Adds one row for the footer; with no clips only the footer is shown, and with no list
     * nothing is shown.
     */
    @Override
    public int getItemCount()
    {
        if (clipList == null) return 0;
        if (clipList.size() == 0) return 1;
        return clipList.size() + 1;
    }

    /**
     * Called as a dragged row passes others. It moves the clip in the list and tells the listener;
     * if the selected clip moved, it stays selected and the playhead goes to its start.
     */
    @Override
    public void onMoveItem(int fromIndex, int toIndex)
    {
        if (fromIndex == toIndex) return;
        
        clipList.moveItem(fromIndex, toIndex);
        listener.onItemMoved(fromIndex, toIndex);
        
        if (selectedPosition == fromIndex)
        {
            selectedPosition = toIndex;
            Log.e(TAG, " move item timestamp " + clipList.getItemAt(selectedPosition).getClip().getStartTime());
            currentTime = clipList.getItemAt(selectedPosition).getClip().getStartTime();
            // updatePlayhead then finds the selection again from the time and places the header.
            updatePlayhead(currentTime);
        }
        
        notifyItemMoved(fromIndex, toIndex);
    }

    /**
     * Stable ids are each entry's getIndex value; the footer uses Integer.MAX_VALUE.
     */
    @Override
    public long getItemId(int position)
    {
        if (isAddFooter(position))
        {
            return Integer.MAX_VALUE;
        }
        return clipList.getItemAt(position).getIndex();
    }

    // DRAGGABLE

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y)
    {
        return canStartDrag((ClipViewHolder)holder, position, x, y);
    }
    
    /**
     * Row after the last clip. It spans the full width, and a tap on it, through
     * itemClickListener, asks the listener to add a clip.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder
    {
        FrameLayout container;
        
        public FooterViewHolder(View view)
        {
            super(view);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
            container = (FrameLayout) view.findViewById(R.id.item);
            container.setOnClickListener(itemClickListener);
        }
    }
    
    /**
     * Views of one clip row; position is the adapter position from the last bind, which the
     * tag-based listeners use to find the clip.
     */
    class ClipViewHolder extends AbstractDraggableSwipeableItemViewHolder
    {
        public float clipMargin;
        int position;
        FrameLayout cutHeader;
        View containerView;
        View knobSlider;
        ImageView deleteButton;
        ImageView cutButton;
        ImageButton deleteLeftButton, deleteRightButton;
        DZRecyclerOverlay overlay;
        /**
         * Pixel width of the clip strip, derived from the screen width; header margins and times
         * are scaled by it.
         */
        float timelineWidth;
        /**
         * Finger x minus the header's leftMargin at touch-down.
         */
        float dragStartX;
        ArrayList<ImageView> thumbnailViews;
        View mainView;
        View itemRoot;
        LinearLayout thumbnailContainer;
        
        public ClipViewHolder(View view, Context c)
        {
            super(view);
            containerView = itemView.findViewById(R.id.parent_container);
            containerView.setOnClickListener(itemClickListener);
            cutHeader = (FrameLayout) itemView.findViewById(R.id.cut_header);
            cutButton = (ImageView) itemView.findViewById(R.id.cut_button);
            cutButton.setImageDrawable(StateDrawables.createStateDrawable(c, R.drawable.cut_deactive, R.drawable.cut_deactive, R.drawable.cut_active));
            cutButton.setBackground(StateDrawables.createStateDrawable(c, R.drawable.circle_deactive, R.drawable.circle_deactive, R.drawable.circle_active));
            deleteLeftButton = (ImageButton) itemView.findViewById(R.id.delete_clip_left);
            deleteRightButton = (ImageButton) itemView.findViewById(R.id.delete_clip_right);
            itemRoot = view;
            
            deleteRightButton.setOnClickListener(deleteClickListener);
            deleteLeftButton.setOnClickListener(deleteClickListener);
            cutButton.setSelected(false);
            knobSlider = itemView.findViewById(R.id.knob_slider);
            
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);
            deleteButton.setBackground(StateDrawables.createStateDrawable(c, R.drawable.circle_active, R.drawable.circle_deactive, R.drawable.circle_deactive));
            overlay = (DZRecyclerOverlay) itemView.findViewById(R.id.overlay);
            thumbnailViews = new ArrayList<>();
            mainView = itemView.findViewById(R.id.parent_main);
            thumbnailContainer = (LinearLayout) itemView.findViewById(R.id.thumbnail_container);
            
            // Thumbnail views are built once per holder and reused on every bind.
            addThumbnailViews(c);
            
            cutHeader.setOnTouchListener(cutHeaderTouchListener);
            clipMargin = c.getResources().getDimension(R.dimen.clip_margin);
        }

        /**
         * Sets timelineWidth to the real screen width less five timeline margins, then adds enough
         * square tiles to cover it, rounding up. Example: a 1080 px screen with 20 px margins and
         * 100 px tiles gives 980 px and 10 tiles.
         */
        private void addThumbnailViews(Context ctx)
        {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(metrics);

            timelineWidth = metrics.widthPixels - (int) (ctx.getResources().getDimension(R.dimen.margin_cut_timeline) * 2) - (int) (ctx.getResources().getDimension(R.dimen.margin_cut_timeline) * 3);
            int imageCount = (int) ((timelineWidth / (ctx.getResources().getDimension(R.dimen.margin_cut_time_single_image))));
            if (timelineWidth % ctx.getResources().getDimension(R.dimen.margin_cut_time_single_image) != 0)
                imageCount += 1;
            for (int i = 0; i < imageCount; i++)
            {
                createThumbnailView(i, ctx);
            }
        }

        /**
         * Adds one square tile, centred vertically and cropped to fill, to both the container and
         * thumbnailViews.
         */
        private void createThumbnailView(int index, Context ctx)
        {

            ImageView img = new ImageView(ctx);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    (int) (ctx.getResources().getDimension(R.dimen.margin_cut_time_single_image)),
                    (int) (ctx.getResources().getDimension(R.dimen.margin_cut_time_single_image))
            );
            lp.gravity = Gravity.CENTER_VERTICAL;
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setLayoutParams(lp);
            thumbnailViews.add(img);
            thumbnailContainer.addView(img);
            
        }
        
        /**
         * Swipes slide only the main part of the row.
         */
        @Override
        public View getSwipeableContainerView()
        {
            return mainView;
        }
    }
    
    /**
     * A drag starts only from a touch on the overlay, and not while a cut is open on the selected
     * clip. The touch point, given relative to the row, is shifted by the container's offset and
     * rounded translation before the hit test. Starting a drag also pauses playback and selects
     * the dragged clip.
     */
    public boolean canStartDrag(ClipViewHolder holder, int position, int x, int y)
    {
        View containerView = holder.containerView;
        
        if (ViewHitTest.isPointInView(holder.overlay, x - (containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f)),
                y - (containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f)))) {
            if (timeline.isCutOpen(selectedPosition)) return false;
            
            pausePlayer();
            selectClipDelayed(holder);
            return true;
        }
        return false;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition)
    {
        // A clip cannot be dropped onto the add-clip footer, which sits at index size.
        return !isAddFooter(dropPosition);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position)
    {
        return getDraggableRange((ClipViewHolder)holder, position);
    }

    /**
     * A null range puts no limit on where the item may move; onCheckCanDrop still rules out the
     * footer.
     */
    public ItemDraggableRange getDraggableRange(ClipViewHolder holder, int position)
    {
        return null;
    }

    // advrecyclerview 0.11 calls these when a drag starts and ends and when a swipe starts; the
    // rows are bound again so that they show the new drag and swipe state.
    @Override
    public void onItemDragStarted(int position)
    {
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result)
    {
        notifyDataSetChanged();
    }

    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position)
    {
        notifyDataSetChanged();
    }

    // SWIPE

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type)
    {
        setSwipeBackground((ClipViewHolder)holder, position, type);
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y)
    {
        return getSwipeReactionType((ClipViewHolder)holder, position, x, y);
    }

    @Override
    public SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result)
    {
        return getSwipeResultAction((ClipViewHolder)holder, position, result);
    }

    /**
     * Called as each swipe may begin. It records which row was open, marks it closed, and tells
     * the listener when a row had been open.
     */
    public int getSwipeReactionType(ClipViewHolder holder, int position, int x, int y)
    {
            lastSwipedPosition = swipedPosition;
            swipedPosition = RecyclerView.NO_POSITION;
            // The two differ only when a row was open, since swipedPosition has just been set to
            // NO_POSITION.
            if (lastSwipedPosition != swipedPosition)
            {
                listener.onSwipeCancel();
            }
        return 8194;
    }

    public void setSwipeBackground(ClipViewHolder holder, int position, int type)
    {   }

    /**
     * A left swipe slides the row open, and a right swipe records it as open the other way.
     * Swiping the row that was already open, or cancelling, changes nothing; only a cancel at
     * NO_POSITION returns null.
     */
    public SwipeResultAction getSwipeResultAction(ClipViewHolder holder, int position, int result)
    {
        switch (result)
        {
            case RecyclerViewSwipeManager.RESULT_SWIPED_LEFT:
                if (lastSwipedPosition == position)
                {
                    return new NoOpSwipeAction( position);
                } else
                {
                    return new MoveToSwipedAction( position);
                }
            case RecyclerViewSwipeManager.RESULT_SWIPED_RIGHT:
                if (lastSwipedPosition == position)
                {
                    return new NoOpSwipeAction( position);
                } else
                {
                    return new RemoveSwipedAction( position);
                }
            case  RecyclerViewSwipeManager.RESULT_CANCELED:
            default:
                if (position != RecyclerView.NO_POSITION)
                {
                    return new NoOpSwipeAction( position);
                } else
                {
                    return null;
                }
        }
    }

    /**
     * Must be called before clip taps, moves, swipes or header taps, several of which call the
     * listener without a null check.
     */
    public void setListener(CutSegmentListener listener)
    {
        this.listener = listener;
    }

    public void resetSwipeStates()
    {
    }

    /**
     * Keeps the library's default result, and no state in the adapter changes; the position is not
     * stored.
     */
    private static class NoOpSwipeAction extends SwipeResultActionDefault
    {
        NoOpSwipeAction( int position)
        {
        }

        @Override
        protected void onPerformAction()
        {
            super.onPerformAction();
        }

        @Override
        protected void onCleanUp()
        {
            super.onCleanUp();
        }
    }
    
    /**
     * Leaves the row slid toward the swipe, marks it open with swipedRight true so that binding
     * keeps it at -0.3, and reports the swipe after the library's own step.
     */
    private class MoveToSwipedAction extends SwipeResultActionMoveToSwipedDirection
    {
        private final int position;

        MoveToSwipedAction( int position)
        {
            this.position = position;
        }

        @Override
        protected void onPerformAction()
        {
            super.onPerformAction();
            
            swipedPosition = position;
            swipedRight = true;
            notifyItemChanged(position);
            listener.onItemSwipe();
        }

        @Override
        protected void onSlideAnimationEnd()
        {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp()
        {
            super.onCleanUp();
        }
    }
    
    /**
     * Marks the row open with swipedRight false, which binding shows at 0.3, and reports the
     * swipe; the clip list itself is not changed here.
     */
    private class RemoveSwipedAction extends SwipeResultActionRemoveItem
    {
        private final int position;

        RemoveSwipedAction(int position)
        {
            this.position = position;
        }

        @Override
        protected void onPerformAction()
        {
            super.onPerformAction();
            swipedPosition = position;
            swipedRight = false;
            notifyItemChanged(position);
            listener.onItemSwipe();
        }

        @Override
        protected void onSlideAnimationEnd()
        {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp()
        {
            super.onCleanUp();
        }
    }
    
    private void pausePlayer()
    {
        if (playerControl != null) playerControl.pausePlayer();
    }
    
    /**
     * Asks the listener to remove the cut at the header's timeline time (clip start plus
     * getHeaderTime), redraws the overlay, and swaps the delete button back for the cut button.
     */
    private void removeCutSegmentAtHeader(View v)
    {
        ClipViewHolder holder = (ClipViewHolder) v.getTag();
        long headerTime = getHeaderTime(holder);
        
        listener.removeCutSegment(headerTime + clipList.getItemAt(holder.position).getClip().getStartTime());
        holder.overlay.update(clipList.getItemAt(holder.position).getClip(), holder.timelineWidth);
        v.setVisibility(View.GONE);
        holder.cutButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Ends a header drag: computeHeaderTime refreshes the row, and the player gets the final
     * timeline time.
     */
    private void onDeleteClicked(ClipViewHolder holder)
    {
        notifyCutHeaderDragUp(computeHeaderTime(holder));
    }
    
    private void notifyCutHeaderMove(ClipViewHolder holder)
    {
        long headerTime = computeHeaderTime(holder);
        playerControl.onCutHeaderMove(headerTime);
    }
    
    /**
     * Turns the header's place into a timeline time. As a side effect it redraws the overlay at
     * the time within the clip and updates the cut and delete buttons for that time.
     */
    public long computeHeaderTime(ClipViewHolder holder)
    {
        long headerTime = getHeaderTime(holder);
        Clip clip = clipList.getItemAt(holder.position).getClip();
        holder.overlay.update((int) holder.timelineWidth, clipList.getItemAt(holder.position).getClip(), headerTime);
        updateCutSegmentVisibility(holder, headerTime + clip.getStartTime());
        return headerTime + clip.getStartTime();
    }

    private void notifyCutHeaderDragUp(long headerTime)
    {
        playerControl.onCutHeaderDragUp(headerTime);
    }
    
    /**
     * Shows the delete button when a cut covers the given timeline time, and the cut button
     * otherwise, and tells the listener which one is shown. If the lookup throws, the buttons are
     * left as they were.
     */
    private void updateCutSegmentVisibility(ClipViewHolder holder, long headerTime)
    {
        try {
            if (timeline.getCutAt(headerTime) != null) {
                holder.cutButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                if (listener != null)
                    listener.onCutSegmentVisible(true);
            } else {
                holder.cutButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                if (listener != null)
                    listener.onCutSegmentVisible(false);
            }
        } catch (Exception ignored){
        }
    }

    /**
     * Inverse of updateHeaderPosition: (leftMargin + clipMargin) / timelineWidth of the clip's
     * duration, as an offset from the clip's start. Example: margin 140, clipMargin 10, width 600
     * and duration 4000 give 150/600*4000 = 1000.
     */
    private long getHeaderTime(ClipViewHolder holder)
    {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.cutHeader.getLayoutParams();
        int leftMargin = lp.leftMargin + getClipMargin();
        return (long) (clipList.getItemAt(holder.position).getClip().duration * (leftMargin / holder.timelineWidth));
    }
    
    /**
     * The cut button's selected state marks an open cut. If it is unselected, this opens a cut at
     * the header's timeline time, passing -1 as maxTimeExclusive, turns the knob red, and
     * schedules the stop hint after 3 s while its stored count is below 1. If it is selected, this
     * closes the open cut there, restores the white knob and cancels a pending hint. In both cases
     * the overlay is redrawn and the listener is told to open a new segment.
     */
    private void toggleCut(View cutButton)
    {
        
        final ClipViewHolder holder = (ClipViewHolder) cutButton.getTag();
        long headerTime = getHeaderTime(holder);
        
        ImageView imgVw = (ImageView) cutButton;
        if (!imgVw.isSelected())
        {
            listener.addCutSegment(headerTime + clipList.getItemAt(holder.position).getClip().getStartTime(), -1);
            imgVw.setSelected(true);
            holder.knobSlider.setBackgroundColor(Color.parseColor("#fd3e3e"));

            if (prefs.getInt(Keys.clipEditorStop, 0) < 1) {
                coachMarkRunnable = new Runnable()
                {
                    @Override
                    public void run() {
                        coachMark = new CoachMarkWindow(context, 3, context.getString(R.string.coachmarker_stop), Keys.clipEditorStop, Keys.clipEditorStop, null);
                        coachMark.setOutsideTouchEnabled(true);
                        coachMark.showAnchored(holder.itemView, progressPercent);
                    }
                };
                // onCutConflict and release may have set handler to null, so a new one is made on
                // the calling thread's looper.
                if (handler == null)
                {
                    handler = new Handler();
                }
                handler.postDelayed(coachMarkRunnable, 3000);
            }
        } else
        {
            listener.endOpenCutSegment(headerTime + clipList.getItemAt(holder.position).getClip().getStartTime());
            
            imgVw.setSelected(false);
            holder.knobSlider.setBackgroundColor(Color.parseColor("#ffffff"));

            if (handler != null && coachMarkRunnable != null)
            {
                handler.removeCallbacks(coachMarkRunnable);
            }
        }
        
        holder.overlay.update((int) holder.timelineWidth, clipList.getItemAt(holder.position).getClip(), headerTime);
        listener.openNewCutSegment();
    }
    
    /**
     * Cancels the pending selection and hint, dismisses the coach mark, and drops the listener,
     * context and click handlers; no row should be bound or touched afterwards.
     */
    public void release()
    {
        if (delayHandler != null)
        {
            delayHandler.removeCallbacksAndMessages(null);
        }

        if (coachMark != null)
        {
            coachMark.dismiss();
        }
        if (handler != null && coachMarkRunnable != null)
        {
            handler.removeCallbacks(coachMarkRunnable);
        }
        handler = null;
        coachMarkRunnable = null;
        coachMark = null;
        delayHandler = null;
        
        listener = null;
        context = null;
        deleteClickListener = null;
        cutHeaderTouchListener = null;
        itemClickListener = null;
    }
    
    public int getClipMargin() {
        return clipMargin;
    }
    
    /**
     * Set by a footer tap; itemClickListener ignores taps until resetAddClip clears it.
     */
    private boolean addClipPending = false;
    public void resetAddClip() {
        addClipPending = false;
    }
    
    /**
     * Callbacks the host implements; the times given to the cut methods are timeline times, that
     * is, a clip's start plus an offset within that clip.
     */
    public interface CutSegmentListener
    {
        void addCutSegment(long time, long maxTimeExclusive);
        
        void endOpenCutSegment(long time);
        
        void removeCutSegment(long time);
        
        void onCutSegmentVisible(boolean visible);
        
        void onSwipeCancel();
        
        void onItemSwipe();
        
        void onAddClip();
        
        void onItemMoved(int fromIndex, int toIndex);
        
        void onItemRemoved(int position);
        
        void openNewCutSegment();
    }
}
