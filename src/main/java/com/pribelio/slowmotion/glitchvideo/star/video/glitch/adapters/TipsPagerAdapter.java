/*
 * Supplies the pages of a tips pager, each with an image, a caption and a description. The two
 * flags choose the set: both false gives five slide pages, and gifMode or tipMode gives three
 * pages. Within a page, gif content replaces slide content and tipMode content is applied last,
 * overriding both. Every caption, image and description is flipped about its Y axis by the angle
 * from OrientationUtils. Pages are inflated unattached, added to the container, and removed again
 * in destroyItem.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;

public class TipsPagerAdapter extends PagerAdapter {
    private int[] slideImages = new int[]{R.drawable.tipgraphic,
            R.drawable.tipgraphic2, R.drawable.tipgraphic3,
            R.drawable.tipgraphic5, R.drawable.tipgraphic4};

    private int[] tipImages = new int[]{R.drawable.tip1,
            R.drawable.tip2, R.drawable.tip3};

    private int[] slideshowTipImages = new int[]{R.drawable.tweak_your_slideshow,
            R.drawable.slideshow_editor, R.drawable.change_movie_length};

    private boolean gifMode;
    private boolean tipMode;

    public TipsPagerAdapter(boolean gifMode, boolean tipMode) {
        this.gifMode = gifMode;
        this.tipMode = tipMode;
    }


    @Override
    public int getCount() {
        // With gifMode false and tipMode true this gives 3 pages, so positions 3 and 4 appear only
        // when both flags are false.
        return gifMode || tipMode ? tipImages.length : slideImages.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) AADazzleApplication
                .getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Not attached at inflation; the view is added to the container further down.
        View viewItem = inflater.inflate(R.layout.saving_video_single_page, container, false);

        TextView title = (TextView) viewItem.findViewById(R.id.saving_pager_caption);
        title.setRotationY(OrientationUtils.getRotationDegrees());

        ImageView imageView = (ImageView) viewItem.findViewById(R.id.saving_pager_img);
        imageView.setRotationY(OrientationUtils.getRotationDegrees());

        imageView.setTag(position);
        title.setTypeface(AADazzleApplication.getLibraryTypeface());
        // The image is chosen in two passes. With gifMode false, tipMode true and position 1,
        // slideImages[1] is set first and then replaced by slideshowTipImages[1].
        if(!gifMode)
        imageView.setImageResource(slideImages[position]);
        else
            imageView.setImageResource(tipImages[position]);

        if(tipMode)
            imageView.setImageResource(slideshowTipImages[position]);

        TextView desc = (TextView) viewItem.findViewById(R.id.saving_pager_description);
        desc.setRotationY(OrientationUtils.getRotationDegrees());
        desc.setTypeface(AADazzleApplication.getAppTypeface());


        // The captions follow the same order as the images: slide or gif text first, then tipMode
        // text overriding it.
        switch (position) {
            case 0:
                if(!gifMode) {
                    title.setText(getAppString(R.string.slide_one_caption));
                    desc.setText(getAppString(R.string.slide_one_text));
                }else{
                    title.setText(getAppString(R.string.gif_caption1));
                    desc.setText(getAppString(R.string.gif_tip1));
                }
                if(tipMode){
                    title.setText(getAppString(R.string.tip_one_caption));
                    desc.setText(getAppString(R.string.tip_one_text));
                }
                break;

            case 1:
                if(!gifMode) {
                    title.setText(getAppString(R.string.slide_two_caption));
                    desc.setText(getAppString(R.string.slide_two_text));
                }else{
                    title.setText(getAppString(R.string.gif_caption2));
                    desc.setText(getAppString(R.string.gif_tip2));
                }
                if(tipMode){
                    title.setText(getAppString(R.string.tip_two_caption));
                    desc.setText(getAppString(R.string.tip_two_text));
                }
                break;

            case 2:
                if(!gifMode) {
                    title.setText(getAppString(R.string.slide_three_caption));
                    desc.setText(getAppString(R.string.slide_three_text));
                }else{
                    title.setText(getAppString(R.string.gif_caption3));
                    desc.setText(getAppString(R.string.gif_tip3));
                }
                if(tipMode){
                    title.setText(getAppString(R.string.tip_three_caption));
                    desc.setText(getAppString(R.string.tip_three_text));
                }
                break;

            // Cases 3 and 4 ignore both flags, since they are reached only with both flags false.
            case 3:
                title.setText(getAppString(R.string.slide_four_caption));
                desc.setText(getAppString(R.string.slide_four_text));
                break;

            case 4:
                title.setText(getAppString(R.string.slide_five_caption));
                desc.setText(getAppString(R.string.slide_five_text));
                break;
            default:
                break;
        }


        container.addView(viewItem);

        return viewItem;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so the root of the inflated page
        // layout must be a LinearLayout for this cast to work.
        container.removeView((LinearLayout) object);
    }

    /**
     * Strings are read through the application context rather than the pager's context.
     */
    private String getAppString(int id) {
        return AADazzleApplication.getAppContext().getResources().getString(id);
    }
}
