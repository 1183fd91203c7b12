/*
 * Binds a list of MediaItem to square gallery cards, using bitmaps from a ThumbnailLoader. When
 * ThumbnailLoader2 reports a thumbnail for a path, the matching card is redrawn. toggleSelection
 * keeps three selection records in step: the per-position selectionState, the ordered
 * selectedPositions list, and the application-wide selected media list and library count on
 * AADazzleApplication. A tap on the thumbnail either toggles selection or opens the item through
 * GallerySelectionListener, depending on the static launch source and on selectionMode. A tap on
 * the card forwards to the thumbnail, and the expand button always opens the item.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

public class GalleryAdapter2 extends RecyclerView.Adapter implements ThumbnailLoader2.OnThumbnailListener {

	private static final String logTag = "GalleryAdapter2";

	/**
	 * Static, so these flags are shared by every adapter instance. launchSource chooses the click
	 * path in bindCard, and firstOnlyMode only has effect on the "main_screen" path.
	 */
	private static boolean debugEnabled;
	private static String launchSource;
	private static boolean firstOnlyMode;

	/**
	 * Holds one card's views plus the bitmap bound to it last. Click handlers check whether that
	 * bitmap is non-null and pass the result on as the isThumbnail flag.
	 */
	public static class GalleryViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnailImg;
		Bitmap thumbnailBitmap = null;
		TextView durationText;
		TextView selectCountText;
		LinearLayout noThumbnailLayout;
		TextView noThumbnailText;
		ImageView selectedOverlay;
		ImageView selectionTick;
		FrameLayout cardBase;
		ImageView thumbnailBorder;
		FrameLayout cardLayout;
		ImageButton expandButton;

		GalleryViewHolder(View v) {
			super(v);
			this.noThumbnailLayout = v.findViewById(R.id.no_thumbnail_layout);
			this.selectCountText = v.findViewById(R.id.select_count);
			this.noThumbnailText = v.findViewById(R.id.no_thumbnail_text);
			this.thumbnailImg = v.findViewById(R.id.thumbnail_img);
			this.cardBase = v.findViewById(R.id.card_base);
			this.thumbnailBorder = v.findViewById(R.id.thumbnail_border);
			this.durationText = v.findViewById(R.id.duration);
			this.selectedOverlay = v.findViewById(R.id.selectedOverlay);
			this.cardLayout = v.findViewById(R.id.gallery_card_layout);
			this.selectionTick = v.findViewById(R.id.selection_tick);
			this.expandButton = v.findViewById(R.id.btnExpandItem) ;
		}
	}

	/**
	 * Selected positions in the order they were chosen. When one is removed, the cards chosen
	 * after it are redrawn so their order numbers are recomputed.
	 */
	private ArrayList<Integer> selectedPositions;
	/**
	 * Selection flag per adapter position. bindCard draws the border, overlay and tick from it,
	 * and toggleSelection reads it to choose between selecting and deselecting.
	 */
	private SparseBooleanArray selectionState;

	private Context context;
	private boolean enabled = true;
	/**
	 * Set to false once any thumbnail arrives as null. From then on, a card bound without a bitmap
	 * shows the no-thumbnail layout.
	 */
	private boolean hasThumbnails = true;
	private Typeface typeface;
	private Typeface countTypeface;
	private ArrayList<MediaItem> mediaItems;
	/**
	 * -1 means nothing has been selected yet. In single-select mode it identifies the previous
	 * choice to clear.
	 */
	private int lastSelectedPosition = -1;
	private boolean multiSelectEnabled = false;
	/**
	 * Used by resizeCard to divide the screen width among cards.
	 */
	private int columnCount = 2;
	private View firstItemView;
	private GallerySelectionListener listener;
	private ThumbnailLoader thumbnailProvider;

	/**
	 * Outside the main screen, this routes thumbnail taps to toggleSelection instead of opening
	 * the item. It also turns on listener callbacks and the DisplayUtils selection limit in
	 * toggleSelection.
	 */
	private boolean selectionMode = false;
	/**
	 * Together with selectionMode, this blocks deselection while the library count is 3 or less.
	 */
	private boolean restrictedMode = false;

	public interface GallerySelectionListener {
		void onSingleClick(int position);

		void showTrialPopup();

		void showPurchasePopup();

		void updateMediaCount();

		void onSelectingMedia(String path, String materialName, String mediaID, MediaItem.MediaType mediaType, ImageView view, Bitmap bitmap);

		void onSelectingMediaWithMediaType(boolean isThumbnail, MediaItem selectedMediaPath);

		void onDeselectingMedia(MediaItem mediaItem, String materialName, MediaItem.MediaType mediaType);

		void onSelectingDeselectingMedia();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		bindCard((GalleryViewHolder)viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCardHolder(parent, viewType);
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public void setMultiSelect(boolean multiSelectEnabled) {
		this.multiSelectEnabled = multiSelectEnabled;
	}

	public GalleryViewHolder createCardHolder(ViewGroup parent, int position) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.gallery_card, parent, false);
		return new GalleryViewHolder(v);
	}

	/**
	 * Sizes the card, fills in duration and thumbnail, draws selection state and order number,
	 * then installs click handlers. Position is stored in the item and thumbnail tags so the
	 * main-screen click path can read it back from the view.
	 */
	public void bindCard(final GalleryViewHolder holder, final int position) {
		final String path = this.mediaItems.get(position).getName();
		holder.itemView.setTag(position);

		if ((Integer)holder.itemView.getTag() == 0) {
			this.firstItemView = holder.itemView;
		}

		holder.thumbnailImg.setTag(position);
		this.resizeCard(holder.cardBase);

		holder.durationText.setTypeface(this.typeface);
		holder.selectCountText.setTypeface(this.typeface);
		if (this.mediaItems.get(position).getDurationText() == null) {
			holder.durationText.setText("00:00");
		} else {
			holder.durationText.setText(this.mediaItems.get(position).getDurationText());
		} 


		holder.noThumbnailLayout.setVisibility(View.INVISIBLE);

		// Clears a bitmap left on a recycled view before the new item's thumbnail is looked up.
		holder.thumbnailImg.setImageBitmap(null);


		// Images hide the duration and show the expand icon. Videos show the duration and the
		// playback icon.
		if (this.mediaItems.get(position).getType() == MediaItem.MediaType.IMAGE){
			holder.thumbnailBitmap = this.thumbnailProvider.getPhotoThumbnail(
					this.mediaItems.get(position).getName(),this.mediaItems.get(position).getIndex());
			holder.durationText.setVisibility(View.GONE);
			holder.expandButton.setImageResource(R.drawable.icon_expand);
		} else {
			holder.thumbnailBitmap = this.thumbnailProvider.getVideoThumbnail(this.mediaItems.get(position).getName(),this.mediaItems.get(position).getIndex());
			holder.durationText.setVisibility(View.VISIBLE);
			holder.expandButton.setImageResource(R.drawable.icon_playback);
		}

		if (holder.thumbnailBitmap != null) {
			holder.thumbnailImg.setImageBitmap(holder.thumbnailBitmap);
		} else {
			holder.thumbnailImg.setImageBitmap(null);
			// A card without a bitmap shows the no-thumbnail placeholder only after some thumbnail
			// has come back null.
			if (!hasThumbnails) {
				holder.noThumbnailText.setTypeface(this.countTypeface);
				holder.noThumbnailLayout.setVisibility(View.VISIBLE);
			}
		}

		if (this.selectionState.get(position, false)) {
			holder.thumbnailBorder.setVisibility(View.VISIBLE);
			holder.selectedOverlay.setVisibility(View.VISIBLE);
			holder.selectionTick.setVisibility(View.VISIBLE);

			//Add selection order support

			if (AADazzleApplication.getSelectedMedias().contains(path) && this.multiSelectEnabled) {

				// The order number is the 1-based index of this path in the application's selected
				// list; for example, the third media chosen shows 3. It is set only when
				// multi-select is on.
				int selectPosition = AADazzleApplication.getSelectedMedias().indexOf(path);

				holder.selectCountText.setVisibility(View.VISIBLE);
				holder.selectCountText.setText(String.valueOf((selectPosition + 1)));
			}
		} else {
			holder.selectCountText.setText("");
			holder.selectCountText.setVisibility(View.INVISIBLE);
			holder.thumbnailBorder.setVisibility(View.GONE);
			holder.selectedOverlay.setVisibility(View.GONE);
			holder.selectionTick.setVisibility(View.GONE);
		}

		// On the main screen the position comes from the view tag, and with firstOnlyMode only
		// position 0 reacts. Elsewhere the holder's current adapter position is used.
		holder.thumbnailImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (launchSource != null && launchSource.equals("main_screen")) {
					int position = (Integer)v.getTag();
					String path = mediaItems.get(position).getName();
					MediaItem.MediaType mediaType = mediaItems.get(position).getType();
					if (firstOnlyMode) {
						if (position == 0) {
							toggleSelection((holder.thumbnailBitmap != null), position,
									GalleryAdapter2.this.mediaItems.get(position));
							GalleryAdapter2.this.listener.onSingleClick(position);
						}
					} else {
						toggleSelection((holder.thumbnailBitmap != null), position,
								GalleryAdapter2.this.mediaItems.get(position));
						GalleryAdapter2.this.listener.onSingleClick(position);
					}
				} else {
					int pos = holder.getAdapterPosition();
					String path = mediaItems.get(pos).getName();
					MediaItem.MediaType mediaType = mediaItems.get(pos).getType();
					// Outside selection mode, the tap opens the item through onSelectingMedia and
					// leaves the selection unchanged.
					if (selectionMode) {
						toggleSelection((holder.thumbnailBitmap != null), pos,
								GalleryAdapter2.this.mediaItems.get(pos));
						GalleryAdapter2.this.listener.onSingleClick(pos);
					} else {
						listener.onSelectingMedia(mediaItems.get(pos).getName(),mediaItems.get(position).getDurationText(), String.valueOf(mediaItems.get(pos).getIndex()),
								mediaItems.get(pos).getType(), holder.thumbnailImg, holder.thumbnailBitmap);

					}
				}
			}
		});

		// Opens the item whatever the selection mode, passing the current thumbnail view and
		// bitmap.
		holder.expandButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int pos = holder.getAdapterPosition();
				if(debugEnabled) {
					Log.d(logTag, "onClick: Image = " + holder.thumbnailImg);
				}

				listener.onSelectingMedia(mediaItems.get(pos).getName(),mediaItems.get(position).getDurationText(), String.valueOf(mediaItems.get(pos).getIndex()),
						mediaItems.get(pos).getType(), holder.thumbnailImg, holder.thumbnailBitmap);

			}
		});

		// A tap anywhere on the card runs the thumbnail's click handler, so both follow the same
		// path.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(logTag, "Clicked:" + holder.durationText.getText());

				holder.thumbnailImg.callOnClick();
			}
		});
	}

	/**
	 * Matching is by path; the position argument is not read. Only the first item with that name
	 * is refreshed, and rebinding it fetches the bitmap from thumbnailProvider again.
	 */
	@Override
	public synchronized void onThumbnailReceived(Bitmap bitmap, String path, int position) {
		if (bitmap == null) {
			this.hasThumbnails = false;
		}
		if (this.mediaItems != null) {
			for (int i = 0; i < this.mediaItems.size(); i++) {
				if (this.mediaItems.get(i).getName().equals(path)) {
					notifyItemChanged(i);
					break;
				}
			}
		}
	}

	@Override
	public int getItemCount() {

		// A null list counts as empty.
		if (this.mediaItems != null) {
			return this.mediaItems.size();
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the media index, not from the adapter position.
		return this.mediaItems.get(position).getIndex();
	}

	/**
	 * Flips selection at position and keeps the three selection records in step, then tells the
	 * listener and redraws the card. Selecting is refused with a toast once the library count
	 * reaches the limit. The limit is 10 by default, or the DisplayUtils value in selection mode.
	 */
	public void toggleSelection(boolean isThumbnail, int position, MediaItem mediaItem) {
		int selectionMax = 10;

		String maxSelectionAlert;
		if (debugEnabled)
			Log.d(logTag, "toggle get value: " + position + "  " + this.selectionState.get(position));

		if (this.selectionState.get(position, false)) {
			// In selection mode the listener hears of the deselection before the restriction check
			// below, so it is told even when the removal is skipped.
			if (this.selectionMode) {
				Log.d(logTag, "toggleSelection: " + AADazzleApplication.getLibraryCount());
				listener.onDeselectingMedia(mediaItem,
						mediaItem.getName(),
						mediaItem.getType());
			}


			//In restricted selection mode, deselection is skipped once 3 or fewer media remain
			if (AADazzleApplication.getLibraryCount() > 3 || !this.restrictedMode || !this.selectionMode) {

				// Clears the flag and removes the path from the application list when it is
				// present there.
				this.selectionState.delete(position);
				if (AADazzleApplication.getSelectedMedias().contains(mediaItem.getName())) {

					AADazzleApplication.removeSelectedMedia(mediaItem.getName(), true);
				}

				// Removing one entry shifts later ones down, so every card chosen after it is
				// redrawn. For example, order [4, 7, 2] minus 4 leaves [7, 2], and cards 7 and 2
				// are refreshed.
				if (this.selectedPositions.contains(position)) {

					int ind = this.selectedPositions.indexOf(position);
					this.selectedPositions.remove(ind);
					if (debugEnabled)
						Log.d("toggleSelection", "index and SelectedPostion: " + ind + ":" + position + ":" + this.selectedPositions.size());
					for (int i = ind; i < this.selectedPositions.size(); i++) {
						notifyItemChanged(this.selectedPositions.get(i));
					}
				}
				AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);
			}

		} else {
			if (this.selectionMode) {
				selectionMax = DisplayUtils.getMaxMediaSelection(this.context);
				maxSelectionAlert = DisplayUtils.getMaxMediaAlert(this.context);
			} else {
				maxSelectionAlert = this.context.getResources().getString(R.string.maximum_media_selection_alert);
			}

			// With the default limit 10 and a count already at 10, only the toast appears and
			// nothing is selected.
			if (AADazzleApplication.getLibraryCount() >= selectionMax) {

				Toast.makeText(this.context, maxSelectionAlert, Toast.LENGTH_SHORT).show();

			} else {
				// The flag, the application list, the order list and the count all grow together
				// here.
				this.selectionState.put(position, true);

				AADazzleApplication.addSelectedMedia(mediaItem.getName(),"Gallery","Gallery");

				this.selectedPositions.add(position);
				if (debugEnabled)
					Log.d("toggleSelection", "SelectedPostion: " + position + this.selectedPositions.size());

				AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() + 1);
				if (this.selectionMode) {
					listener.onSelectingMediaWithMediaType(isThumbnail, mediaItem);
				}

				// In single-select mode a new choice replaces the previous one. The count resets
				// to 1, only this position stays flagged, the old card is redrawn, and the old
				// path leaves the application list. If the old position is out of range for
				// mediaItems, the exception is caught after the position lists are already reset.
				if (!this.multiSelectEnabled && this.lastSelectedPosition != -1
						&& this.lastSelectedPosition != position) {
					AADazzleApplication.setLibraryCount(1);
					this.selectionState.clear();
					notifyItemChanged(this.lastSelectedPosition);
					this.selectionState.put(position, true);
					try {
						this.selectedPositions.clear();
						this.selectedPositions.add(position);
						AADazzleApplication.removeSelectedMedia(this.mediaItems.get(this.lastSelectedPosition).getName(), true);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
				this.lastSelectedPosition = position;
			}
		}
		// Runs for every toggle, including refused or skipped ones, so the listener is always told
		// and the card is always redrawn.
		listener.onSelectingDeselectingMedia();
		notifyItemChanged(position);
	}


	/**
	 * Sizes a card so that columnCount square cards and their gaps fill the screen width from
	 * GlitchStarUtils.
	 */
	private void resizeCard(FrameLayout cardBase) {
		int screenWidth = GlitchStarUtils.screenWidth;
		FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams)cardBase
				.getLayoutParams();

		// Width is (screenWidth − (columns + 1) × 10) / columns. With screenWidth 1080 and 2 columns,
		// that gives (1080 − 30) / 2 = 525.
		cardParams.width = (screenWidth - ((this.columnCount + 1) * 10)) / this.columnCount;

		// Height copies the computed width, so every card is square.
		cardParams.height = cardParams.width;

		if (cardBase != null) {
			cardBase.setLayoutParams(cardParams);
		}
	}
}
