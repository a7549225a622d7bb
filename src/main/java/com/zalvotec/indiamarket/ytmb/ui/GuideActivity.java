/*
 * Shows four full-screen guide images in a swipeable pager. Only the last image responds to taps.
 * A tap clears the first-run flag, asks the "component_user" component through CC to open login,
 * and closes the guide.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.zalvotec.indiamarket.ytmb.R;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager pager;
    /**
     * Page order follows this array; the last resource becomes the tappable page.
     */
    private int imageRes[] = new int[]{R.mipmap.welcome_publicitypage_01, R.mipmap.welcome_publicitypage_02, R.mipmap.welcome_publicitypage_03, R.mipmap.welcome_publicitypage_04};

    private ArrayList<ImageView> listImage = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        pager = findViewById(R.id.viewPager);
        for (int i = 0; i < imageRes.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(imageRes[i]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only the final page gets the click listener, so earlier pages can be swiped but not
            // tapped.
            if (i == imageRes.length - 1) {
                imageView.setOnClickListener(this);
            }
            listImage.add(imageView);
        }
        // The pager reuses the ImageViews built above. instantiateItem adds the view and returns
        // it as the page key, so isViewFromObject can match by identity, and destroyItem detaches
        // that same view.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return listImage.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

                container.removeView(listImage.get(position));

            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(listImage.get(position));
                return listImage.get(position);

            }

            @Override
            public boolean isViewFromObject(View view, Object object) {

                return view == object;
            }
        };
        pager.setAdapter(pagerAdapter);

    }

    @Override
    public void onClick(View v) {
        // The flag is cleared before login opens, so the guide is marked as seen before it closes.
        SPUtil.putBoolean("is_first_run", false);
        CC.obtainBuilder("component_user")
                .setActionName("user_open_login")
                .build()
                .call();
        finish();
    }

    @Override
    protected boolean enableSliding() {
        // Opts out of the base activity's sliding behaviour.
        return false;
    }
}
