/*
 * Shows a RecyclerView grid of media grouped into folders, with each folder split into sections.
 * ExpandableIndexer turns each flat adapter position into folder, section and item indices.
 * getItemViewType picks a row type, createHolder inflates one of three layouts, and bindViewHolder
 * hands the holder to a binder that fills it from the model and from ThumbnailLoader; the loader
 * reports finished bitmaps through onThumbnailReceived, which redraws that row. Clicks on headers
 * and cards change expand state or selection. Selection lives in AADazzleApplication's static list
 * and library count, which other screens share. Every change to expand state goes through
 * reloadFolders so the index mapping is invalidated before the list is redrawn.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.ExpandableIndexer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.FolderGroup;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaSection;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.TrialTimer;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ThumbnailLoader2.OnThumbnailListener {

    /**
     * Used for resources, toasts, preferences and GateKeepClass lookups; destroy sets it to null.
     */
    private Context context;
    /**
     * When true, a picked item is stored with saveOutroLogo instead of addSelectedMedia, and the
     * stored outro path counts as selected when cards are drawn.
     */
    private boolean outroMode;
    /**
     * When true, plain card clicks toggle selection and select or deselect events go to the
     * listener. It also decides where updateSelectionLimits reads the limit from.
     */
    private boolean listenerEnabled;
    /**
     * Only affects limits once updateSelectionLimits runs again. In picker mode deselection calls
     * removeSelectedMedia with false, and clearSelection passes false to clearSelectedMedias.
     */
    private boolean pickerMode;
    private ThumbnailLoader thumbnailLoader;
    private ArrayList<FolderGroup> folders;
    private Typeface typeface;
    /**
     * Drives both the card width in sizeGalleryCard and the fade cascade in animateItemIn;
     * defaults to three columns.
     */
    private int columnCount = 3;
    /**
     * When false, selecting a new item drops the one at selectedPosition. When true, selected
     * cards show their order in the selection list.
     */
    private boolean multiSelect = false;
    /**
     * Caches the position mapping, which depends on expand states, so reloadFolders must
     * invalidate it after any expand change.
     */
    private ExpandableIndexer positionMapper;
    /**
     * Together with listenerEnabled, this blocks deselection while the library count is three or
     * less. Without listener or picker mode, it hides the preview button on cards.
     */
    private boolean autoSelect;
    /**
     * TYPE_CONTENT disables folder header clicks, and selections made in it are tagged "Gallery"
     * with a section title instead of "Albums" with a folder title.
     */
    private ExpandableIndexer.ItemType listType;
    /**
     * Selection cap and the toast text shown when it is reached; both are set by
     * updateSelectionLimits.
     */
    private int maxSelection;
    private String maxSelectionMessage;
    /**
     * The value "main_screen" makes card clicks toggle selection even when listenerEnabled is
     * false.
     */
    private final String screenName;
    private SelectionListener listener;
    /**
     * Holds TrialTimer.isExpired as read in the constructor and is not read again afterwards.
     */
    private boolean proEnabled;
    /**
     * Refreshed from TrialTimer.hasStarted by updateTrialState each time limits are recomputed.
     */
    private boolean trialActive;
    /**
     * Adapter position of the last item selected in single-select mode. It starts at 0;
     * clearSelection sets it to -1, meaning no earlier selection.
     */
    private int selectedPosition;
    /**
     * May be null; refreshVisibleRange then redraws the whole list.
     */
    private VisibleRangeProvider visibleRangeProvider;

    /**
     * Fields are assigned before initComponents because it builds the mapper from listType and may
     * call the listener. pickerMode is still false here, so the first limits depend only on
     * listenerEnabled.
     */
    public GalleryAdapter(Context context, final String screenName, SelectionListener listener,
                          boolean listenerEnabled, boolean autoselect, ExpandableIndexer.ItemType listType,
                          ArrayList<FolderGroup> folders, VisibleRangeProvider visibleRangeProvider) {
        this.context = context;
        this.listenerEnabled = listenerEnabled;
        this.autoSelect = autoselect;
        this.listener = listener;
        this.screenName = screenName;
        this.listType = listType;
        this.folders = folders;
        this.visibleRangeProvider = visibleRangeProvider;
        initComponents();
        proEnabled = TrialTimer.isExpired(context);
        trialActive = TrialTimer.hasStarted(context);
        updateSelectionLimits();
    }

    /**
     * Callbacks to the hosting screen. onSelectingMedia serves the preview button and clicks that
     * do not select. onSingleClick follows each toggle from a card or select-all. showTrialPopup
     * replaces the limit toast under the trial conditions checked in the toggle methods.
     */
    public interface SelectionListener {
        void onSelectingMedia(String fileName, String checkDuration, String pos, MediaItem.MediaType filename, ImageView thumbnail, Bitmap thumbBitmap);

        void onSingleClick(int position);

        void onSelectingMediaWithMediaType(boolean isExtraDuration, MediaItem mediaItem);

        void onDeselectingMedia(MediaItem mediaItem, String fileName, MediaItem.MediaType filename);

        void updateMediaCount();

        void onSelectingDeselectingMedia();

        void showTrialPopup();
    }

    /**
     * Does not recompute limits by itself; updateSelectionLimits has to be called afterwards for
     * the new mode to change maxSelection.
     */
    public void setPickerMode(boolean pickerMode) {
        this.pickerMode = pickerMode;
    }

    /**
     * With listener or picker mode, the cap and message come from DisplayUtils. Otherwise the cap
     * is fixed at 10 with a string resource message. Trial state is refreshed in both cases.
     */
    public void updateSelectionLimits() {
        if (listenerEnabled || pickerMode) {
            maxSelection = DisplayUtils.getMaxMediaSelection(context);
            maxSelectionMessage = DisplayUtils.getMaxMediaAlert(context);
        } else {
            maxSelection = 10;
            maxSelectionMessage = context.getResources().getString(R.string.maximum_media_selection_alert);
        }
        updateTrialState();
    }

    private void updateTrialState() {
        trialActive = TrialTimer.hasStarted(context);
    }

    /**
     * Highest index animated so far. It only grows, so each index fades in once, not again when
     * scrolling back.
     */
    private int lastAnimatedPosition = -1;

    /**
     * bindGalleryCard passes the item index within its section here, not the adapter position.
     */
    private void animateItemIn(View view, int position) {
        if (position > lastAnimatedPosition) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            // With three columns, indices 0, 1, 2 and 3 give 100, 200, 300 and 100 ms. The value
            // is used as the fade duration, so cells further right fade in more slowly.
            int cascadeDelay = (position % this.columnCount + 1) * 100;
            animation.setDuration(cascadeDelay);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    /**
     * The loader gets the adapter itself, which is how onThumbnailReceived gets called. The
     * listener is told to update its count when listenerEnabled, so it must not be null in that
     * case.
     */
    private void initComponents() {
        positionMapper = new ExpandableIndexer(listType);
        typeface = AADazzleApplication.getLibraryTypeface();
        thumbnailLoader = new ThumbnailLoader(this);
        if (listenerEnabled) {
            listener.updateMediaCount();
        }
    }

    /**
     * The thumbnail size is a third of the display width whatever columnCount is; for example,
     * 1080 pixels gives 360. A null activity or window manager only prints the exception.
     */
    public void updateColumnsForScreen(Activity activity) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int availableWidth = metrics.widthPixels;
            thumbnailLoader.setThumbnailSize(availableWidth / 3);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Turning outro mode on asks the listener to refresh its media count; turning it off does
     * nothing else.
     */
    public void setOutroMode(boolean outroMode) {
        this.outroMode = outroMode;
        if (this.outroMode) listener.updateMediaCount();
    }

    /**
     * Flips the section's expand state; indices past the end are ignored. The caller must follow
     * with reloadFolders so row counts change.
     */
    private void refreshItemAt(int folderIdx, int sectionIdx) {
        if (folderIdx < folders.size() && sectionIdx < folders.get(folderIdx).sections.size()) {
            folders.get(folderIdx).sections.get(sectionIdx).toggleExpanded();
        }
    }

    /**
     * Checks run in order: folder header, then section header, then any row of a collapsed folder,
     * which becomes the folder gallery cell. Every other row is a media item.
     */
    @Override
    public int getItemViewType(int position) {
        if (positionMapper.isFolderPosition(position)) {
            return FolderGroup.FolderRowType.FOLDER_HEADER.ordinal();
        }
        if (positionMapper.isChildPosition(position)) {
            return FolderGroup.FolderRowType.SECTION_HEADER.ordinal();
        }
        if (isFolderCollapsed(position)) {
            return FolderGroup.FolderRowType.FOLDER_GALLERY.ordinal();
        }
        return FolderGroup.FolderRowType.ITEM.ordinal();
    }

    /**
     * If the lookup throws, for example on an index the mapper cannot resolve, the row is treated
     * as an item.
     */
    private boolean isFolderCollapsed(int position) {
        try {
            int fIdx = positionMapper.getFolderIndex(position);
            if (folders.get(fIdx).getExpandState() == FolderGroup.ExpandState.COLLAPSED) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * Both FOLDER_GALLERY and ITEM rows fall to the last branch and share the gallery card layout,
     * so bindGalleryCard must tell them apart.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == FolderGroup.FolderRowType.FOLDER_HEADER.ordinal()) {
            View folderHeaderView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.album_folder_header_layout, parent, false);
            return new FolderHeaderViewHolder(folderHeaderView);
        } else if (viewType == FolderGroup.FolderRowType.SECTION_HEADER.ordinal()) {
            View sectionHeaderView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.section_header_layout, parent, false);
            return new SectionHeaderViewHolder(sectionHeaderView);
        } else {
            View galleryCardView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.gallery_card, parent, false);
            return new GalleryCardViewHolder(galleryCardView);
        }
    }

    /**
     * The holder class picks the binder, and binders read getAdapterPosition instead of the
     * position argument. An exception from a binder is caught and dropped, so the row keeps what
     * it showed before.
     */
    public void bindViewHolder(BaseViewHolder holder, int position) {
        try {
            if (holder instanceof GalleryCardViewHolder) {
                bindGalleryCard(holder);
            } else if (holder instanceof FolderHeaderViewHolder) {
                bindFolderHeader(holder);
            } else if (holder instanceof SectionHeaderViewHolder) {
                bindSectionHeader(holder);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The expand button reads "more" while the section is collapsed and "less" otherwise. It is
     * visible only when getSelectedCount is above the item list size or above 3; for example, a
     * count of 4 shows it. The select-all icon follows the section's checked flag.
     */
    private void bindSectionHeader(BaseViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        int folderIdx = positionMapper.getFolderIndex(adapterPosition);
        int sectionIdx = positionMapper.getChildIndex(adapterPosition);
        SectionHeaderViewHolder headerViewHolder = (SectionHeaderViewHolder) holder;
        MediaSection section = folders.get(folderIdx).sections.get(sectionIdx);
        headerViewHolder.titleView.setText(section.getTitle());
        headerViewHolder.titleView.setTypeface(typeface);
        headerViewHolder.expandButton.setText(section.getExpandState() == FolderGroup.ExpandState.COLLAPSED ? context.getString(R.string.more) : context.getString(R.string.less));
        headerViewHolder.expandButton.setTypeface(typeface);
        int len = section.getSelectedCount();
        if (len > section.getItems().size() || len > 3) {
            headerViewHolder.expandButton.setVisibility(View.VISIBLE);
        } else {
            headerViewHolder.expandButton.setVisibility(View.GONE);
        }
        if (section.isChecked()) {
            headerViewHolder.selectAllButton.setVisibility(View.VISIBLE);
        } else {
            headerViewHolder.selectAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * The title joins the folder name and its item count with a comma, for example "Camera, 42".
     * Expanded folders are drawn in the selected color and collapsed ones in black.
     */
    private void bindFolderHeader(BaseViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        int folderIdx = positionMapper.getFolderIndex(adapterPosition);
        FolderHeaderViewHolder headerViewHolder = (FolderHeaderViewHolder) holder;
        FolderGroup folder = folders.get(folderIdx);
        String title = folder.title + ", " + folders.get(folderIdx).getItemCount();
        headerViewHolder.titleView.setText(title);
        if (folder.getExpandState() == FolderGroup.ExpandState.EXPANDED) {
            headerViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.library_selected_color));
        } else {
            headerViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_black));
        }
        headerViewHolder.titleView.setTypeface(typeface);
    }

    /**
     * A card row has three cases. An expanded folder gives either a normal media card or a summary
     * cell. A collapsed folder gives one folder card built from the first item of its first
     * section.
     */
    private void bindGalleryCard(BaseViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        int folderIdx = positionMapper.getFolderIndex(adapterPosition);
        int sectionIdx = positionMapper.getChildIndex(adapterPosition);
        int itemIdx = positionMapper.getChildOffset(adapterPosition);
        // Animation runs before any binding, so a card fades in even when a later step throws.
        animateItemIn(holder.itemView, itemIdx);
        GalleryCardViewHolder galleryCardViewHolder = (GalleryCardViewHolder) holder;
        try {
            // Holders are recycled, so every overlay starts hidden and each case below turns on
            // only what it needs.
            sizeGalleryCard(galleryCardViewHolder.cardBase);
            galleryCardViewHolder.noThumbnailLayout.setVisibility(View.GONE);
            galleryCardViewHolder.selectedOverlay.setVisibility(View.GONE);
            galleryCardViewHolder.selectCount.setVisibility(View.GONE);
            galleryCardViewHolder.selectionTick.setVisibility(View.GONE);
            galleryCardViewHolder.thumbnailBorder.setVisibility(View.GONE);
            galleryCardViewHolder.mediaCount.setVisibility(View.GONE);
            galleryCardViewHolder.folderDecorator.setVisibility(View.GONE);
            FolderGroup folder = folders.get(folderIdx);
            if (folder.getExpandState() == FolderGroup.ExpandState.EXPANDED) {
                MediaSection section = folder.sections.get(sectionIdx);
                // The third cell of a collapsed long section becomes a summary cell instead of a
                // normal card.
                boolean collapsedPreview = isCollapsedPreview(folderIdx, sectionIdx, itemIdx);
                if (!collapsedPreview) {
                    galleryCardViewHolder.duration.setTypeface(typeface);
                    galleryCardViewHolder.selectCount.setTypeface(typeface);
                    MediaItem mediaItem = section.getItems().get(itemIdx);
                    // A null duration shows as "00:00"; images hide the duration field anyway.
                    if (mediaItem.getDurationText() == null) {
                        galleryCardViewHolder.duration.setText("00:00");
                    } else {
                        galleryCardViewHolder.duration.setText(mediaItem.getDurationText());
                    }
                    galleryCardViewHolder.expandItemButton.setVisibility(View.VISIBLE);
                    // Images hide the duration and get the expand icon. Videos show the duration
                    // and get the playback icon.
                    if (mediaItem.getType() == MediaItem.MediaType.IMAGE) {
                        galleryCardViewHolder.thumbnailBitmap = thumbnailLoader.getPhotoThumbnail(mediaItem.getName(), mediaItem.getIndex(), adapterPosition);
                        galleryCardViewHolder.duration.setVisibility(View.GONE);
                        galleryCardViewHolder.expandItemButton.setImageResource(R.drawable.icon_expand);
                    } else {
                        galleryCardViewHolder.thumbnailBitmap = thumbnailLoader.getVideoThumbnail(mediaItem.getName(), mediaItem.getIndex(), adapterPosition);
                        galleryCardViewHolder.duration.setVisibility(View.VISIBLE);
                        galleryCardViewHolder.expandItemButton.setImageResource(R.drawable.icon_playback);
                    }
                    // A null bitmap clears the image left over from a recycled view. The
                    // placeholder appears only when the loader reports this name as failed.
                    // onThumbnailReceived redraws the row when the loader calls back.
                    if (galleryCardViewHolder.thumbnailBitmap != null) {
                        galleryCardViewHolder.thumbnail.setImageBitmap(galleryCardViewHolder.thumbnailBitmap);
                    } else {
                        galleryCardViewHolder.thumbnail.setImageBitmap(null);
                        if (thumbnailLoader.isFailed(mediaItem.getName())) {
                            galleryCardViewHolder.noThumbnailText.setTypeface(typeface);
                            galleryCardViewHolder.noThumbnailLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    bindCardSelection(galleryCardViewHolder, mediaItem);
                    // Clears summary text a recycled summary cell may have left behind.
                    galleryCardViewHolder.mediaCount.setText("");
                    return;
                }
                MediaItem mediaItem = section.getItems().get(itemIdx);
                bindExpandedItem(galleryCardViewHolder, mediaItem, folderIdx, sectionIdx);
                return;
            }
            // A collapsed folder is represented by the first item of its first section. An empty
            // folder throws here, and the catch below only prints it.
            MediaItem mediaItem = folder.sections.get(0).getItems().get(0);
            // Must run before bindFolderCard, which overwrites the top margin this sets.
            sizeFolderCard(galleryCardViewHolder.cardBase);
            bindFolderCard(galleryCardViewHolder, mediaItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The outro item gets the same border, overlay and tick as a selected item. The order number
     * appears only in multi-select mode and only for names in the selected list: index plus one,
     * so the third entry shows "3".
     */
    private void bindCardSelection(GalleryCardViewHolder holder, MediaItem mediaItem) {
        if (isSelected(mediaItem) || isOutroItem(mediaItem)) {
            holder.thumbnailBorder.setVisibility(View.VISIBLE);
            holder.selectedOverlay.setVisibility(View.VISIBLE);
            holder.selectionTick.setVisibility(View.VISIBLE);
            if (AADazzleApplication.getSelectedMedias().contains(mediaItem.getName()) && multiSelect) {
                holder.selectCount.setVisibility(View.VISIBLE);
                int selectedIdx = AADazzleApplication.getSelectedMedias().indexOf(mediaItem.getName());
                holder.selectCount.setText(String.valueOf(selectedIdx + 1));
            }
        } else {
            holder.selectCount.setText("");
            holder.selectCount.setVisibility(View.INVISIBLE);
            holder.thumbnailBorder.setVisibility(View.GONE);
            holder.selectedOverlay.setVisibility(View.GONE);
            holder.selectionTick.setVisibility(View.GONE);
        }
        // In plain auto-select browsing the preview button is hidden whatever the selection state.
        if (!listenerEnabled && !pickerMode && autoSelect) {
            holder.expandItemButton.setVisibility(View.GONE);
        }
    }

    /**
     * The top margin from the header dimension replaces the half margin sizeFolderCard set. The
     * decorator is shown, and duration and preview button are hidden because the card stands for a
     * whole folder.
     */
    private void bindFolderCard(GalleryCardViewHolder holder, MediaItem mediaItem) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.cardBase.getLayoutParams();
        layoutParams.topMargin = (int) GlitchStarUtils.getDimension(context,
                R.dimen.library_gallery_header_top_margin);
        holder.cardBase.setLayoutParams(layoutParams);
        holder.duration.setVisibility(View.GONE);
        holder.expandItemButton.setVisibility(View.GONE);
        holder.folderDecorator.setVisibility(View.VISIBLE);
        if (mediaItem.getType() == MediaItem.MediaType.IMAGE) {
            holder.thumbnailBitmap = thumbnailLoader.getPhotoThumbnail(mediaItem.getName(), mediaItem.getIndex(), holder.getAdapterPosition());
        } else {
            holder.thumbnailBitmap = thumbnailLoader.getVideoThumbnail(mediaItem.getName(), mediaItem.getIndex(), holder.getAdapterPosition());
        }
        if (holder.thumbnailBitmap != null) {
            holder.thumbnail.setImageBitmap(holder.thumbnailBitmap);
        } else {
            holder.thumbnail.setImageBitmap(null);
            if (thumbnailLoader.isFailed(mediaItem.getName())) {
                holder.noThumbnailText.setTypeface(typeface);
                holder.noThumbnailLayout.setVisibility(View.VISIBLE);
            }
        }
        holder.mediaCount.setVisibility(View.GONE);
        holder.selectedOverlay.setVisibility(View.GONE);
    }

    /**
     * Draws the summary cell: the third item's thumbnail under a visible overlay, with the
     * section's getSummary text on top and selection marks hidden.
     */
    private void bindExpandedItem(GalleryCardViewHolder holder, MediaItem mediaItem, int folderIndex, int sectionIndex) {
        holder.selectedOverlay.setVisibility(View.VISIBLE);
        holder.expandItemButton.setVisibility(View.GONE);
        holder.duration.setVisibility(View.GONE);
        holder.thumbnailBorder.setVisibility(View.GONE);
        holder.selectCount.setVisibility(View.GONE);
        holder.selectionTick.setVisibility(View.GONE);
        holder.mediaCount.setText(folders.get(folderIndex).sections.get(sectionIndex).getSummary());
        if (mediaItem.getType() == MediaItem.MediaType.IMAGE) {
            holder.thumbnailBitmap = thumbnailLoader.getPhotoThumbnail(mediaItem.getName(), mediaItem.getIndex(), holder.getAdapterPosition());
        } else {
            holder.thumbnailBitmap = thumbnailLoader.getVideoThumbnail(mediaItem.getName(), mediaItem.getIndex(), holder.getAdapterPosition());
        }
        if (holder.thumbnailBitmap != null) {
            holder.thumbnail.setImageBitmap(holder.thumbnailBitmap);
        } else {
            holder.thumbnail.setImageBitmap(null);
            if (thumbnailLoader.isFailed(mediaItem.getName())) {
                holder.noThumbnailText.setTypeface(typeface);
                holder.noThumbnailLayout.setVisibility(View.VISIBLE);
            }
        }
        holder.mediaCount.setVisibility(View.VISIBLE);
    }

    // In a section that is not expanded and holds more than three items, the third cell is a summary cell.
    private boolean isCollapsedPreview(int fIdx, int sIdx, int itemIdx) {
        if (folders.get(fIdx).sections.get(sIdx).getExpandState() == FolderGroup.ExpandState.EXPANDED) {
            return false;
        } else if (folders.get(fIdx).sections.get(sIdx).getSelectedCount() > 3 && itemIdx == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans the shared selected list for an exact, case-sensitive name match, whereas isOutroItem
     * ignores case.
     */
    private boolean isSelected(MediaItem mediaItem) {
        for (String str : AADazzleApplication.getSelectedMedias()) {
            if (str.equals(mediaItem.getName())) return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // Depends on the mapper's current mapping, which reloadFolders invalidates whenever expand
        // state changes.
        return positionMapper.countItems(folders);
    }

    /**
     * Cards are square and take an equal share of the screen width after margins. For example,
     * width 1080, margin 12 and three columns give (1080 - 4 × 12) / 3 = 344. Half a margin on
     * each side leaves a full margin between neighbours. The width comes from
     * GlitchStarUtils.screenWidth, not from updateColumnsForScreen.
     */
    private void sizeGalleryCard(FrameLayout linContainer) {

        int cardMargin = (int) GlitchStarUtils.getDimension(context,
                R.dimen.library_card_margin);
        int widthPixels = GlitchStarUtils.screenWidth;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linContainer.getLayoutParams();
        layoutParams.width = (widthPixels - (columnCount + 1) * cardMargin) / columnCount;
        layoutParams.height = layoutParams.width;
        layoutParams.bottomMargin = cardMargin / 2;
        layoutParams.leftMargin = cardMargin / 2;
        layoutParams.rightMargin = cardMargin / 2;
        layoutParams.topMargin = cardMargin / 2;
        linContainer.setLayoutParams(layoutParams);
    }

    /**
     * The folder card is square, and its side is the folder width plus the decorator width from
     * dimensions, independent of columnCount.
     */
    private void sizeFolderCard(FrameLayout linContainer) {
        int card_margin = (int) GlitchStarUtils.getDimension(context,
                R.dimen.library_card_margin);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linContainer.getLayoutParams();
        layoutParams.width = (int) GlitchStarUtils.getDimension(context,
                R.dimen.library_folder_width) +
                (int) GlitchStarUtils.getDimension(context,
                        R.dimen.library_folder_decorator_width);
        layoutParams.height = layoutParams.width;
        layoutParams.bottomMargin = card_margin / 2;
        layoutParams.leftMargin = card_margin / 2;
        layoutParams.rightMargin = card_margin / 2;
        layoutParams.topMargin = card_margin / 2;
        linContainer.setLayoutParams(layoutParams);
    }

    /**
     * The bitmap and name are not used here. Redrawing the row makes bindGalleryCard ask the
     * loader again for that item's thumbnail.
     */
    @Override
    public synchronized void onThumbnailReceived(Bitmap bitmap, String str, int position) {
        notifyItemChanged(position);
    }

    /**
     * Does nothing after destroy, since destroy nulls the loader.
     */
    public void clearThumbnails() {
        if (thumbnailLoader != null) {
            thumbnailLoader.clearCache();
        }
    }

    /**
     * Multi-select clears the shared list, passing false in picker mode and true otherwise.
     * Single-select leaves the list as it is. Sections are unchecked after reloadFolders has
     * already requested a redraw.
     */
    public void clearSelection() {
        if (multiSelect) {
            if (pickerMode)
                clearSelectedMedias(false);
            else
                clearSelectedMedias(true);
        }
        if (outroMode) AADazzleApplication.clearOutro();
        reloadFolders();
        for (int i = 0; i < folders.size(); i++) {
            for (int j = 0; j < folders.get(i).sections.size(); j++) {
                folders.get(i).sections.get(j).setChecked(false);
            }
        }
        selectedPosition = -1;
    }

    private void clearSelectedMedias(boolean all) {
        AADazzleApplication.clearSelectedMedias(all);
    }

    /**
     * Stops at the first item with this name that is also selected. It removes it only when the
     * mapper gives it an adapter position, then decrements the library count and unchecks its
     * section. The return value says whether that happened; no match refreshes the visible rows
     * and returns false.
     */
    public boolean deselectMedia(String str) {
        for (int i = 0; i < folders.size(); i++) {
            for (int j = 0; j < folders.get(i).sections.size(); j++) {
                for (int k = 0; k < folders.get(i).sections.get(j).getItems().size(); k++) {
                    MediaItem mediaItem = folders.get(i).sections.get(j).getItems().get(k);
                    if (mediaItem.getName().equals(str) && isSelected(mediaItem)) {
                        boolean contains = positionMapper.getAdapterPosition(i, j, k) != -1;
                        if (contains) {
                            AADazzleApplication.removeSelectedMedia(mediaItem.getName(), true);
                            AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);
                            folders.get(i).sections.get(j).setChecked(false);
                            refreshVisibleRange();
                        }
                        return contains;
                    }
                }
            }
        }
        refreshVisibleRange();
        return false;
    }

    /**
     * Releases the loader and mapper and clears the list passed to the constructor. Afterwards
     * folders, typeface and context are null.
     */
    public void destroy() {
        if (thumbnailLoader != null) {
            thumbnailLoader.destroy();
            thumbnailLoader = null;
        }
        if (positionMapper != null) {
            positionMapper.release();
        }
        if (folders != null) {
            folders.clear();
            folders = null;
        }
        if (typeface != null) {
            typeface = null;
        }
        if (context != null) {
            context = null;
        }
    }

    /**
     * Common base so onBindViewHolder can cast every holder and bindViewHolder can dispatch on its
     * subclass.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Folder headers respond to clicks only outside TYPE_CONTENT lists. A click flips the folder
     * between expanded and collapsed, and reloadFolders then rebuilds the rows.
     */
    private class FolderHeaderViewHolder extends BaseViewHolder implements View.OnClickListener {

        TextView titleView;

        FolderHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            titleView.setTypeface(typeface);
            if (listType != ExpandableIndexer.ItemType.TYPE_CONTENT) {
                titleView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            int folderIdx = positionMapper.getFolderIndex(position);
            if (folders.get(folderIdx).getExpandState() == FolderGroup.ExpandState.EXPANDED) {
                folders.get(folderIdx).setExpandState(FolderGroup.ExpandState.COLLAPSED);
            } else {
                folders.get(folderIdx).setExpandState(FolderGroup.ExpandState.EXPANDED);
            }
            reloadFolders();
        }
    }

    /**
     * Only expandButton gets this holder as click listener here, and the select-all layout and
     * icon start hidden.
     */
    private class SectionHeaderViewHolder extends BaseViewHolder implements View.OnClickListener {

        TextView titleView;

        TextView expandButton;

        ImageView selectAllButton;

        RelativeLayout selectAllLayout;

        SectionHeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            titleView.setTypeface(typeface);
            expandButton = view.findViewById(R.id.expandButton);
            selectAllButton = view.findViewById(R.id.select_all_button);
            expandButton.setTypeface(typeface);
            expandButton.setOnClickListener(this);
            selectAllLayout = view.findViewById(R.id.select_all_layout);
            selectAllLayout.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // -1 means the holder no longer has a position, for example during a layout change.
            if (pos == -1) {
                return;
            }
            switch (v.getId()) {
                case R.id.expandButton:
                    // Flips the section's expand state, then reloadFolders recomputes row counts
                    // for the new state.
                    refreshItemAt(positionMapper.getFolderIndex(pos), positionMapper.getChildIndex(pos));
                    reloadFolders();
                    break;
                case R.id.select_all_layout:
                    selectAllItems(pos);
                    break;
            }
        }

        /**
         * Works all-or-nothing. An unchecked section collects every item not yet selected; if
         * adding them would pass the DisplayUtils cap, only a toast appears. For example, with 8
         * selected, 5 new and a cap of 10, 13 > 10 blocks all five. A checked section instead
         * deselects every selected item in it. Any exception is ignored.
         */
        private void selectAllItems(int pos) {

            try {
                int fIdx = positionMapper.getFolderIndex(pos);
                int sIdx = positionMapper.getChildIndex(pos);
                ArrayList<MediaItem> list = folders.get(fIdx).sections.get(sIdx).getAllItems();
                ArrayList<String> selectedPaths = AADazzleApplication.getSelectedMedias();
                if (!folders.get(fIdx).sections.get(sIdx).isChecked()) {
                    ArrayList<MediaItem> itemsToSelect = new ArrayList<>();
                    int index = 0;
                    // getAllItems is used here instead of getItems, and names already in the
                    // shared list are skipped so the count is not raised twice.
                    while (index < list.size()) {
                        if (!selectedPaths.contains(list.get(index).getName())) {
                            itemsToSelect.add(list.get(index));
                        }
                        index += 1;
                    }
                    if (AADazzleApplication.getSelectedMedias()
                            .size() + itemsToSelect.size() > DisplayUtils.getMaxMediaSelection(context)) {
                        Toast.makeText(context, DisplayUtils.getMaxMediaAlert(context), Toast
                                .LENGTH_SHORT).show();
                    } else {
                        int index2 = 0;
                        while (index2 < itemsToSelect.size()) {
                            toggleMediaWithType(itemsToSelect.get(index2), pos, itemsToSelect.get(index2)
                                    .getName(), itemsToSelect.get(index2).getType());
                            listener.onSingleClick(pos);
                            index2 += 1;
                        }
                        // The section is expanded after selecting so every newly ticked item is
                        // visible, and checked so the next tap takes the deselect path.
                        folders.get(fIdx).sections.get(sIdx).setExpandState(FolderGroup.ExpandState.EXPANDED);
                        folders.get(fIdx).sections.get(sIdx).setChecked(true);
                        selectAllLayout.setSelected(true);
                        reloadFolders();
                    }
                } else {
                    // Only items still in the shared list are toggled, so each toggle goes through
                    // the deselect branch.
                    for (int index = 0; index < list.size(); index++) {
                        if (selectedPaths.contains(list.get(index)
                                .getName())) {
                            toggleMediaWithType(list.get(index), pos, list.get(index)
                                    .getName(), list.get(index)
                                    .getType());
                            listener.onSingleClick(pos);
                        }
                    }
                    selectAllLayout.setSelected(false);
                    folders.get(fIdx).sections.get(sIdx).setChecked(false);
                    notifyDataSetChanged();
                }
                // Syncs the icon with the checked flag right away instead of waiting for a rebind.
                if (folders.get(fIdx).sections.get(sIdx).isChecked()) {
                    selectAllButton.setVisibility(View.VISIBLE);
                } else {
                    selectAllButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Holds the card's views plus the bitmap last bound to it. That bitmap is passed to the
     * listener on preview and selection.
     */
    public class GalleryCardViewHolder extends BaseViewHolder implements View.OnClickListener {

        Bitmap thumbnailBitmap = null;
        TextView selectCount;
        LinearLayout noThumbnailLayout;
        TextView noThumbnailText;
        public RecyclerImageView thumbnail;
        FrameLayout cardBase;
        ImageView thumbnailBorder;
        TextView duration;
        ImageView selectedOverlay;
        FrameLayout galleryCardLayout;
        ImageView selectionTick;
        ImageButton expandItemButton;
        TextView mediaCount;
        RelativeLayout folderDecorator;

        GalleryCardViewHolder(View itemView) {
            super(itemView);
            noThumbnailLayout = itemView.findViewById(R.id.no_thumbnail_layout);
            selectCount = itemView.findViewById(R.id.select_count);
            noThumbnailText = itemView.findViewById(R.id.no_thumbnail_text);
            thumbnail = itemView.findViewById(R.id.thumbnail_img);
            cardBase = itemView.findViewById(R.id.card_base);
            thumbnailBorder = itemView.findViewById(R.id.thumbnail_border);
            duration = itemView.findViewById(R.id.duration);
            selectedOverlay = itemView.findViewById(R.id.selectedOverlay);
            galleryCardLayout = itemView.findViewById(R.id.gallery_card_layout);
            selectionTick = itemView.findViewById(R.id.selection_tick);
            expandItemButton = itemView.findViewById(R.id.btnExpandItem);
            mediaCount = itemView.findViewById(R.id.mediaCount);
            folderDecorator = itemView.findViewById(R.id.folder_decorator);
            // The folder decorator is mirrored horizontally when GlitchStarUtils.isLanguageFirst
            // returns true.
            if (GlitchStarUtils.isLanguageFirst()) {
                folderDecorator.setScaleX(-1);
            }
            mediaCount.setTypeface(typeface);
            itemView.setOnClickListener(this);
            expandItemButton.setOnClickListener(this);
        }


        /**
         * Click order: ignore non-item rows, then handle the preview button, then expand a
         * collapsed folder, then expand a summary cell, and only then select. The expand paths
         * return before updateChecked.
         */
        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            int fIdx = positionMapper.getFolderIndex(pos);
            int sIdx = positionMapper.getChildIndex(pos);
            int itemIdx = positionMapper.getChildOffset(pos);
            // A -1 from any index means the row is not a media item, so header rows and unresolved
            // positions do nothing.
            if (fIdx == -1 || sIdx == -1 || itemIdx == -1) {
                return;
            }
            try {
                // The preview button only hands the item to the listener and leaves selection
                // untouched.
                if (view.getId() == R.id.btnExpandItem) {
                    MediaItem item = folders.get(fIdx).sections.get(sIdx).getItems().get(itemIdx);
                    listener.onSelectingMedia(item.getName(), item.getDurationText(),
                            String.valueOf(item.getIndex()), item.getType(), thumbnail, thumbnailBitmap);
                    return;
                }
                if (folders.get(fIdx).getExpandState() == FolderGroup.ExpandState.COLLAPSED) {
                    folders.get(fIdx).setExpandState(FolderGroup.ExpandState.EXPANDED);
                    reloadFolders();
                    return;
                }
                if (isCollapsedPreview(fIdx, sIdx, itemIdx)) {
                    folders.get(fIdx).sections.get(sIdx).setExpandState(FolderGroup.ExpandState.EXPANDED);
                    reloadFolders();
                    return;
                }
                MediaItem item = folders.get(fIdx).sections.get(sIdx).getItems().get(itemIdx);
                // The main screen always toggles selection. Elsewhere it toggles only when
                // listenerEnabled; otherwise the click is handed to onSelectingMedia. Whether a
                // bitmap is loaded is passed on as the duration flag.
                if (screenName != null && screenName.equals("main_screen")) {
                    toggleMediaSelection(thumbnailBitmap != null, pos, item);
                    listener.onSingleClick(pos);
                } else {
                    if (listenerEnabled) {
                        toggleMediaSelection(thumbnailBitmap != null, pos, item);
                        listener.onSingleClick(pos);
                    } else {
                        listener.onSelectingMedia(item.getName(), item.getDurationText(),
                                String.valueOf(item.getIndex()), item.getType(), thumbnail, thumbnailBitmap);
                    }
                }
                // Runs after every selection path, and then visible rows are redrawn.
                folders.get(fIdx).sections.get(sIdx).updateChecked();
                refreshAfterClick();
            } catch (Exception e) {
            }
        }
    }

    /**
     * All card clicks that reach selection end here, so they redraw only the visible range when it
     * is known.
     */
    private void refreshAfterClick() {
        refreshVisibleRange();
    }

    /**
     * Supplies the visible adapter range; a -1 from either method makes refreshVisibleRange redraw
     * everything.
     */
    public interface VisibleRangeProvider {
        int getFirstVisibleItem();

        int getLastVisibleItem();
    }

    private void refreshVisibleRange() {
        int firstVisible = -1;
        int lastVisible = -1;
        // Without a provider both ends stay -1.
        if (visibleRangeProvider != null) {
            firstVisible = visibleRangeProvider.getFirstVisibleItem();
            lastVisible = visibleRangeProvider.getLastVisibleItem();
        }
        if (firstVisible != -1 && lastVisible != -1) {
            // The second argument is a count. For example, first 10 and last 20 refreshes 11 rows
            // starting at row 10. A -1 from the provider means the range is unknown, so everything
            // is refreshed.
            notifyItemRangeChanged(firstVisible, lastVisible - firstVisible + 1);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for header rows, where the mapper gives -1. Positions past the data can still
     * throw, which callers catch.
     */
    private MediaItem getMediaAt(int adapterPosition) {
        int fIdx = positionMapper.getFolderIndex(adapterPosition);
        int sIdx = positionMapper.getChildIndex(adapterPosition);
        int cIdx = positionMapper.getChildOffset(adapterPosition);
        if (fIdx == -1 || sIdx == -1 || cIdx == -1) {
            return null;
        }
        return folders.get(fIdx).sections.get(sIdx).getItems().get(cIdx);
    }

    /**
     * Deselecting tells the listener first. The item is removed and the count decremented only
     * when the count is above 3, or auto-select is off, or there is no listener. So with listener
     * and auto-select on and a count of 3, the item stays selected. Picker mode removes with
     * false, and outro mode always clears the outro.
     */
    private void toggleMediaSelection(boolean showDuration, int position, MediaItem mediaItem) {
        if (mediaItem == null) {
            return;
        }
        if (isSelected(mediaItem) || isOutroItem(mediaItem)) {
            if (listenerEnabled) {
                listener.onDeselectingMedia(mediaItem, mediaItem.getName(), mediaItem.getType());
            }
            if (AADazzleApplication.getLibraryCount() > 3 || !autoSelect || !listenerEnabled) {
                if (AADazzleApplication.getSelectedMedias().contains(mediaItem.getName())) {
                    if (!pickerMode) {
                        AADazzleApplication.removeSelectedMedia(mediaItem.getName(), true);
                    } else {
                        AADazzleApplication.removeSelectedMedia(mediaItem.getName(), false);
                    }
                }
                notifyItemChanged(position);
                AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);
            }
            if (outroMode) AADazzleApplication.clearOutro();
        } else {
            // In outro mode the limit is the current count plus one, so the check below never
            // trips and picking an outro is never blocked.
            int maxCount = outroMode ?
                    AADazzleApplication.getLibraryCount() + 1 : maxSelection;
            if (AADazzleApplication.getLibraryCount() >= maxCount) {
                // Plain browsing shows the toast. Otherwise the trial popup appears when the
                // "did_enter_slideshow" preference is set, no trial has started and the slideshow
                // product is not owned, or when proEnabled holds and the product is not owned. All
                // other cases show the toast.
                if (!listenerEnabled && !pickerMode) {
                    Toast.makeText(context, maxSelectionMessage, Toast.LENGTH_SHORT).show();
                } else if (GlitchStarUtils.getPreferences(context)
                        .getBoolean("did_enter_slideshow", false) && !trialActive
                        && !GateKeepClass.getInstance(context).isSlideshowProOwned(0)) {
                    listener.showTrialPopup();
                } else if (proEnabled && !GateKeepClass.getInstance(context).isSlideshowProOwned(0)) {
                    listener.showTrialPopup();
                } else {
                    Toast.makeText(context, maxSelectionMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A name already in the list is not added or counted again, but the listener and
                // selectedPosition are still updated.
                if (!AADazzleApplication.getSelectedMedias().contains(mediaItem.getName())) {
                    // Content lists tag the pick "Gallery" with the section title from the first
                    // folder. Album lists tag it "Albums" with the folder's title.
                    String source = listType == ExpandableIndexer.ItemType.TYPE_CONTENT ?
                            "Gallery" : "Albums";
                    String folderName = listType == ExpandableIndexer.ItemType.TYPE_CONTENT ?
                            folders.get(0).sections.get(positionMapper.getChildIndex(position)).getTitle() :
                            folders.get(positionMapper.getFolderIndex(position)).title;
                    if (outroMode) {
                        AADazzleApplication.saveOutroLogo(mediaItem.getName(), source, folderName);
                    } else {
                        AADazzleApplication.addSelectedMedia(mediaItem.getName(), source, folderName);
                    }
                    AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() + 1);
                }
                if (listenerEnabled || outroMode) {
                    listener.onSelectingMediaWithMediaType(showDuration, mediaItem);
                }
                // Single-select: the count resets to 1, the previous row is redrawn, and the
                // previous item is removed, so the newly added item is the only one left.
                if (!multiSelect && selectedPosition != -1 && selectedPosition != position) {
                    AADazzleApplication.setLibraryCount(1);
                    notifyItemChanged(selectedPosition);
                    try {
                        MediaItem mediaItemToDeselect = getMediaAt(selectedPosition);
                        if (mediaItemToDeselect != null) {
                            AADazzleApplication.removeSelectedMedia(mediaItemToDeselect.getName(), true);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                selectedPosition = position;
            }
        }
        // Reached on every path after the null check, including when the limit blocked the
        // selection.
        listener.onSelectingDeselectingMedia();
        notifyItemChanged(position);
    }

    /**
     * Compared without case against the stored outro path; a null path matches nothing.
     */
    private boolean isOutroItem(MediaItem mediaItem) {
        return AADazzleApplication.getOutroPath() != null && AADazzleApplication.getOutroPath()
                .equalsIgnoreCase(mediaItem.getName());
    }

    /**
     * The select-all version of toggleMediaSelection. Deselection does not look at the outro and
     * always removes with true. In outro mode the cap is maxSelection plus one. The popup appears
     * on the preference alone or on proEnabled without ownership, with no trial check. The name is
     * added without a contains check because the caller filtered it. onSelectingDeselectingMedia
     * is never called, and the caller redraws afterwards.
     */
    private void toggleMediaWithType(MediaItem mediaItem, int adapterPos, String path,
                                     MediaItem.MediaType mediaType) {
        if (mediaItem == null) {
            return;
        }
        if (isSelected(mediaItem)) {
            if (listenerEnabled) {
                listener.onDeselectingMedia(mediaItem, path, mediaType);
            }
            if (AADazzleApplication.getLibraryCount() > 3 || !autoSelect || !listenerEnabled) {
                if (AADazzleApplication.getSelectedMedias().contains(path)) {
                    AADazzleApplication.removeSelectedMedia(path, true);
                }
                notifyItemChanged(adapterPos);
                AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);
            }
        } else {
            // For example, a maxSelection of 10 allows 11 picks in outro mode, unlike
            // toggleMediaSelection, which never limits outro picks.
            int maxCount = outroMode ? maxSelection + 1 : maxSelection;
            if (AADazzleApplication.getLibraryCount() >= maxCount) {
                if (GlitchStarUtils.getPreferences(context)
                        .getBoolean("did_enter_slideshow", false)
                        || (proEnabled && !GateKeepClass.getInstance(context).isSlideshowProOwned(0))) {
                    listener.showTrialPopup();
                } else {
                    Toast.makeText(context, maxSelectionMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                String source = listType == ExpandableIndexer.ItemType.TYPE_CONTENT ?
                        "Gallery" : "Albums";
                String folderName = listType == ExpandableIndexer.ItemType.TYPE_CONTENT ?
                        folders.get(0).sections.get(positionMapper.getChildIndex(adapterPos)).getTitle() :
                        folders.get(positionMapper.getFolderIndex(adapterPos)).title;
                if (outroMode) {
                    AADazzleApplication.saveOutroLogo(path, source, folderName);
                } else {
                    AADazzleApplication.addSelectedMedia(path, source, folderName);
                }
                AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() + 1);
                // The duration flag is always false here, since select-all has no bound bitmap per
                // item.
                if (listenerEnabled) {
                    listener.onSelectingMediaWithMediaType(false, mediaItem);
                }
                if (!multiSelect && selectedPosition != -1 && selectedPosition != adapterPos) {
                    AADazzleApplication.setLibraryCount(1);
                    notifyItemChanged(selectedPosition);
                    try {
                        MediaItem mediaItemToDeselect = getMediaAt(selectedPosition);
                        if (mediaItemToDeselect != null) {
                            AADazzleApplication.removeSelectedMedia(mediaItemToDeselect.getName(), true);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                selectedPosition = adapterPos;
            }
        }
    }

    /**
     * Invalidates first so that getItemCount and the rebinds after notifyDataSetChanged map
     * positions from the current expand states.
     */
    private void reloadFolders() {
        positionMapper.invalidate();
        notifyDataSetChanged();
    }
}
