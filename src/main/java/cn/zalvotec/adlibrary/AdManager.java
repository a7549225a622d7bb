/*
 * Builds and shows a dim, translucent dialog whose ViewPager pages each show one AdInfo's image
 * resource above its title in white text. The constructor stores the activity and the list, and
 * the setters only store options. showAdDialog reads overscreen, the transformer and closeable
 * when it builds the dialog, so set them before calling it; the click listener is read at click
 * time. Tapping a page's image hands the view and that page's AdInfo to the listener, if one is
 * set.
 */
package cn.zalvotec.adlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.adlibrary.bean.AdInfo;

import java.util.List;

/**
 * A dialog over the screen that shows the given images (with their titles) in a ViewPager.
 */
public class AdManager {
    /** showAdDialog: the pages rise from the bottom of the screen. */
    public static final int ANIM_DOWN_TO_UP = -12;

    /**
     * Receives the tapped image view together with the AdInfo of its page.
     */
    public interface OnImageClickListener {
        void onImageClick(View view, AdInfo bean);
    }

    private final Activity mActivity;
    private final List<AdInfo> mAdInfos;
    private boolean mOverScreen;
    /**
     * Read only by showAdDialog, when the pager is built.
     */
    private ViewPager.PageTransformer mPageTransformer;
    private boolean mDialogCloseable;
    private OnImageClickListener mOnImageClickListener;

    /**
     * The list is stored as given; the adapter reads it each time it counts or builds a page.
     */
    public AdManager(Activity activity, List<AdInfo> adInfos) {
        mActivity = activity;
        mAdInfos = adInfos;
    }

    /** The dialog also covers the status bar. */
    public void setOverScreen(boolean overScreen) {
        mOverScreen = overScreen;
    }

    public void setPageTransformer(ViewPager.PageTransformer pageTransformer) {
        mPageTransformer = pageTransformer;
    }

    /** The dialog has a close button and closes with Back. */
    public void setDialogCloseable(boolean dialogCloseable) {
        mDialogCloseable = dialogCloseable;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        mOnImageClickListener = listener;
    }

    public void showAdDialog(int animType) {
        // The fullscreen translucent theme hides the status bar so the dim layer covers it too;
        // the other theme leaves the bar visible above the dialog.
        final Dialog dialog = new Dialog(mActivity, mOverScreen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_Translucent_NoTitleBar);
        // Without closeable, Back and outside touches are ignored and no close button is added
        // below.
        dialog.setCancelable(mDialogCloseable);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // ARGB with alpha 0x99 (153 of 255, about 60%) dims the screen behind the pages.
        root.setBackgroundDrawable(new ColorDrawable(0x99000000));
        ViewPager viewPager = new ViewPager(mActivity);
        // True reverses the drawing order of pages; the transformer is read now, so a later
        // setPageTransformer does not change this dialog.
        viewPager.setPageTransformer(true, mPageTransformer);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The count follows the list size when ViewPager asks; an empty list shows no
                // pages, only the dim layer and any close button.
                return mAdInfos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // info is final so the click listener made below keeps this page's AdInfo.
                final AdInfo info = mAdInfos.get(position);
                LinearLayout page = new LinearLayout(mActivity);
                page.setOrientation(LinearLayout.VERTICAL);
                page.setGravity(Gravity.CENTER);
                ImageView image = new ImageView(mActivity);
                image.setImageResource(info.getActivityImgId());
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read on each click, so one set after the dialog is
                        // shown still takes effect; with none set, taps do nothing.
                        if (mOnImageClickListener != null) {
                            mOnImageClickListener.onImageClick(v, info);
                        }
                    }
                });
                page.addView(image);
                TextView title = new TextView(mActivity);
                title.setText(info.getTitle());
                title.setTextColor(Color.WHITE);
                page.addView(title);
                // The adapter must add the page to the container itself before returning it.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The key is the page view, so removing it undoes instantiateItem.
                container.removeView((View) object);
            }
        });
        // Height 0 with weight 1 lets the pager take all the height left over after the close
        // button.
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (mDialogCloseable) {
            TextView close = new TextView(mActivity);
            close.setText(android.R.string.cancel);
            close.setTextColor(Color.WHITE);
            // Padding is in raw pixels, with a larger gap at the bottom.
            close.setPadding(40, 40, 40, 80);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog is final so this listener can dismiss the dialog it belongs to.
                    dialog.dismiss();
                }
            });
            root.addView(close);
        }
        dialog.setContentView(root);
        if (animType == ANIM_DOWN_TO_UP) {
            // Starts one parent height below (parent-relative Y of 1) and ends at its laid-out
            // place, with no horizontal move.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(300);
            // Started before show so the first frame already begins at the bottom; any other
            // animType shows the dialog without animation.
            root.startAnimation(animation);
        }
        dialog.show();
    }
}
