/*
 * Shows recommended videos as a grid of square cells. Thumbnails come from a ThumbnailLoader keyed
 * by video id, and the adapter listens to that loader so it can redraw a cell when its image
 * arrives. A single selection is kept as selectedVideo plus the border and tick views of the
 * holder showing it. The bind pass moves those view references as holders are recycled, and the
 * click handler toggles them and reports the change to the VideoSelectionListener. After release
 * nulls the list, getItemCount returns 0.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.RecommendedVideo;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

public class RecommendedGalleryAdapter
  extends RecyclerView.Adapter
  implements ThumbnailLoader2.OnThumbnailListener
{
  private VideoSelectionListener listener;
  /**
   * Border and tick of the holder now showing the selected video, or null; they are compared by
   * identity with a holder's views.
   */
  private ImageView selectedBorder;
  private ImageView selectedTick;
  private RecommendedVideo selectedVideo;
  private Typeface typeface;
  private Context context;
  private ArrayList<RecommendedVideo> videos;
  private ThumbnailLoader thumbnailLoader;

  public RecommendedGalleryAdapter(Context context, VideoSelectionListener listener, ArrayList<RecommendedVideo> videos)
  {
    this.videos = videos;
    this.context = context;
    this.listener = listener;
    // The loader gets this adapter as its listener, which leads to onThumbnailReceived.
    this.thumbnailLoader = new ThumbnailLoader(this);
  }

  /**
   * selectedVideo is kept and compared by identity in bind, so it stays marked only if the same
   * object is in the new list.
   */
  public void setVideos(ArrayList<RecommendedVideo> videos)
  {
    this.videos = videos;
    notifyDataSetChanged();
  }

  /**
   * Returns the loader's image for the first video whose path matches, or null when none matches.
   * A null list or a null video path raises an exception that is caught here, and null is
   * returned.
   */
  public Bitmap getThumbnail(String path)
  {
    try
    {
      for (RecommendedVideo video : this.videos)
      {
        if (video.getPath().equals(path)) {
          return this.thumbnailLoader.getServerImage(video.getId());
        }
      }
    }
    catch (NullPointerException e)
    {
      Log.e("DZRecommendedGalleryAda", "getThumbnailForMedia: null pointer exception");
      e.printStackTrace();
    }
    return null;
  }

  public RecommendedGalleryAdapter.VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommened_video_single_layout, parent, false);
    this.typeface = AADazzleApplication.getAppTypeface();
    return new RecommendedGalleryAdapter.VideoViewHolder(view);
  }

  public void bindViewHolder(final RecommendedGalleryAdapter.VideoViewHolder holder, final int position)
  {
    resizeLayout(holder.cardBase);
    // A recycled holder that held the selection marks but now shows another video gives them up.
    if (holder.border == this.selectedBorder && this.videos.get(position) != this.selectedVideo)
    {
      this.selectedBorder = null;
      this.selectedTick = null;
    }
    // The holder showing the selected video takes over the marks, wherever the list scrolls.
    if (this.selectedVideo != null && this.videos.get(position) == this.selectedVideo)
    {
      this.selectedBorder = holder.border;
      this.selectedTick = holder.tick;
    }
    int markVisibility = holder.border == this.selectedBorder ? View.VISIBLE : View.GONE;
    holder.border.setVisibility(markVisibility);
    holder.tick.setVisibility(markVisibility);
    // The placeholder colour goes in first, so a recycled cell never briefly shows the previous
    // video's bitmap.
    holder.thumbnail.setImageResource(R.color.no_theme_color);
    holder.durationView.setTypeface(this.typeface);
    holder.durationView.setText(this.videos.get(position).getDuration());

    if (this.videos.get(position) != null)
    {
      Bitmap thumbnail = this.thumbnailLoader.getServerImage(this.videos.get(position).getId());
      if (thumbnail == null) {
        holder.thumbnail.setImageResource(R.color.no_theme_color);
      } else {
        holder.thumbnail.setImageBitmap(thumbnail);
      }
    }
    // The border's visibility decides whether the tap selects or deselects; no separate flag is
    // kept.
    holder.cardBase.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (holder.border.getVisibility() == View.GONE)
        {
          // The previous cell's marks are hidden before this holder becomes the owner, which keeps
          // at most one cell marked.
          if (selectedBorder != null)
          {
            selectedBorder.setVisibility(View.GONE);
            selectedBorder = holder.border;
            selectedTick.setVisibility(View.GONE);
            selectedTick = holder.tick;
          }
          else
          {
            selectedBorder = holder.border;
            selectedTick = holder.tick;
          }
          holder.border.setVisibility(View.VISIBLE);
          holder.tick.setVisibility(View.VISIBLE);
          selectedVideo = videos.get(holder.getAdapterPosition());
          if (listener != null)
          {
            Bitmap thumbnailImage = null;
            // A ColorDrawable means the thumbnail has not arrived yet, so the listener gets a null
            // bitmap.
            if (!(holder.thumbnail.getDrawable() instanceof ColorDrawable)) {
              thumbnailImage = ((BitmapDrawable)holder.thumbnail.getDrawable()).getBitmap();
            }
            listener.onVideoSelection(videos.get(holder.getAdapterPosition()), thumbnailImage, holder.getAdapterPosition());
          }
        }
        else
        {
          holder.border.setVisibility(View.GONE);
          holder.tick.setVisibility(View.GONE);
          RecommendedGalleryAdapter.this.selectedBorder = null;
          RecommendedGalleryAdapter.this.selectedTick = null;
          RecommendedGalleryAdapter.this.selectedVideo = null;
          if (listener != null) {
            listener.onVideoDeselection();
          }
        }
      }
    });
  }

  @Override
  public int getItemCount()
  {
    if (this.videos != null) {
      return this.videos.size();
    }
    return 0;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindViewHolder((RecommendedGalleryAdapter.VideoViewHolder)holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createVideoViewHolder(parent, viewType);
  }

  /**
   * The loader reports an image key, which is matched against video ids, not paths; only the first
   * match is redrawn.
   */
  @Override
  public void onThumbnailReceived(Bitmap currentThumbnailImage, String imagePath, int sourceId)
  {
    for (int i = 0; i < this.videos.size(); i++) {
      if (this.videos.get(i).getId().equals(imagePath))
      {
        notifyItemChanged(i);
        break;
      }
    }
  }

  /**
   * Only selectedVideo is cleared. The old border and tick references stay until the next bind or
   * click replaces them.
   */
  public void clearSelection()
  {
    this.selectedVideo = null;
    if (this.selectedBorder != null) {
      this.selectedBorder.setVisibility(View.GONE);
    }
    if (this.selectedTick != null) {
      this.selectedTick.setVisibility(View.GONE);
    }
  }

  private void resizeLayout(FrameLayout cardBase)
  {
    int mScreenWidth = GlitchStarUtils.screenWidth;
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)cardBase.getLayoutParams();
    int columnCount = this.context.getResources().getInteger(R.integer.gallery_grid_num_of_column);
    // Square cells with 10 px gaps on both sides of every column. Example: screenWidth 1080 with 3
    // columns gives (1080 - 40) / 3 = 346 px, since integer division drops the remainder.
    layoutParams.width = ((mScreenWidth - (columnCount + 1) * 10) / columnCount);
    layoutParams.height = layoutParams.width;
    if (cardBase != null) {
      cardBase.setLayoutParams(layoutParams);
    }
  }

  /**
   * The loader is destroyed and reset before its reference is dropped.
   */
  public void release()
  {
    this.typeface = null;
    this.context = null;
    this.videos = null;
    if (this.thumbnailLoader != null)
    {
      this.thumbnailLoader.destroy();
      this.thumbnailLoader.reset();
    }
    this.thumbnailLoader = null;
    this.selectedBorder = null;
    this.selectedTick = null;
  }

  /**
   * Holds one cell's views. Border and tick are the selection marks tracked by the adapter.
   */
  public class VideoViewHolder
    extends RecyclerView.ViewHolder
  {
    public ImageView border;
    ImageView thumbnail;
    ImageView tick;
    FrameLayout cardBase;
    TextView durationView;

    VideoViewHolder(View itemView)
    {
      super(itemView);
      this.thumbnail = ((ImageView)itemView.findViewById(R.id.grid_image));
      this.cardBase = ((FrameLayout)itemView.findViewById(R.id.card_base));
      this.border = ((ImageView)itemView.findViewById(R.id.thumbnail_border));
      this.tick = ((ImageView)itemView.findViewById(R.id.selection_tick));
      this.durationView = ((TextView)itemView.findViewById(R.id.duration));
    }
  }
}
