/*
 * Builds a "more"/profile page. It shows the logged-in account, or a fixed label for the trial
 * account, and a three-row menu whose rows open settings, open the about screen, or show a dialog
 * with a single QR-code image. A logout button calls the user component's logout action, then
 * finishes every activity through BaseActivity.finishAll and finishes the host. The header style
 * depends on mType, which setType must set before the view is created, because initView reads it
 * once.
 */
package cn.zalvotec.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.adlibrary.AdManager;
import cn.zalvotec.adlibrary.bean.AdInfo;
import cn.zalvotec.adlibrary.transformer.DepthPageTransformer;
import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.utils.UmengStatisticUtil;
import cn.zalvotec.user.R;
import cn.zalvotec.user.adapter.MainAdapter;

import com.billy.cc.core.component.CC;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
    /**
     * title and imgs are parallel arrays: index i gives the row's text and icon and is also the
     * case handled in onItemClick.
     */
    int[] title = new int[]{R.string.text_setting, R.string.text_about, R.string.text_share_app};
    int[] imgs = new int[]{R.mipmap.icon_set, R.mipmap.icon_about, R.mipmap.icon_share_app};
    private RelativeLayout mRlUsedHead;
    private RelativeLayout mISpecilHead;
    private TextView mTvTitle;
    /**
     * 0 keeps the normal header; any other value switches to the special header, and 1 also
     * restyles it.
     */
    private int mType;
    private AdManager mAdManager;
    private List<AdInfo> advList = new ArrayList<>();

    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);
        // The ad manager gets a one-item list whose image and title form the share dialog shown
        // for row 2; image clicks do nothing.
        AdInfo info = new AdInfo();
        info.setActivityImgId(R.mipmap.qrcode);
        info.setTitle(getResources().getString(R.string.text_scan_to_loaddown_app));
        advList.add(info);
        mAdManager = new AdManager(getActivity(), advList);
        mAdManager.setOverScreen(true);
        mAdManager.setPageTransformer(new DepthPageTransformer());
        mAdManager.setDialogCloseable(true);
        mAdManager.setOnImageClickListener(new AdManager.OnImageClickListener() {
            @Override
            public void onImageClick(View view, AdInfo bean) {

            }
        });


        return view;
    }

    private void initView(View view) {
        TextView tvName = view.findViewById(R.id.tv_name);
        if (mUser != null) {
            // mUser comes from the base fragment; when it is null the name view keeps its layout
            // text. An account equal to "demoaccount", ignoring case, shows the experience label
            // instead.
            tvName.setText("demoaccount".equalsIgnoreCase(mUser.UserAccount) ? getResources().getString(R.string.text_experience_account) : mUser.UserAccount);
        }
        ListView lv_item = view.findViewById(R.id.lv_item);
        MainAdapter mainAdapter = new MainAdapter(getContext(), title, imgs, mType);
        lv_item.setAdapter(mainAdapter);
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(getContext(), MainSettingActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent aboutIntent = new Intent(getContext(), AboutActivity.class);
                        startActivity(aboutIntent);
                        break;

                    case 2:
                        // Row 2 shows the dialog animated from bottom to top and records a share
                        // click event.
                        mAdManager.showAdDialog(AdManager.ANIM_DOWN_TO_UP);
                        UmengStatisticUtil.setUmengOnEvent(getActivity(), "VKShareAppClickEvent", "分享APP按钮点击事件");
                        break;
                    default:
                        break;
                }
            }

        });

        view.findViewById(R.id.btn_login_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengStatisticUtil.setUmengOnEvent(getContext(), "VKLogoutEvent", "退出登录事件");
                CC.obtainBuilder("component_user")
                        .setActionName("user_logout")
                        .build()
                        .call();
                // finishAll closes the activities tracked by BaseActivity, and the host activity
                // is then finished explicitly.
                BaseActivity.finishAll();
                getActivity().finish();

            }
        });
        mRlUsedHead = view.findViewById(R.id.rl_used_head);
        mISpecilHead = view.findViewById(R.id.i_specil_head);
        mTvTitle = view.findViewById(R.id.tv_title);

        view.findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });


        // Only type 1 changes the special header's look: a fixed background color plus a white
        // back icon and white title text, using views from the base module's layout.
        switch (mType) {
            case 0:

                break;
            case 1:
                ImageView imageView = view.findViewById(cn.zalvotec.base.R.id.head_iv_back);
                TextView textView = view.findViewById(cn.zalvotec.base.R.id.tv_title);
                mISpecilHead.setBackgroundColor(Color.parseColor("#1DBFC0"));
                imageView.setImageResource(cn.zalvotec.base.R.mipmap.icon_return_white);
                textView.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 2:

                break;
            default:
                break;
        }

        // Any non-zero type hides the normal header, shows the special one and titles it with the
        // "more" string.
        if (mType != 0) {
            mRlUsedHead.setVisibility(View.GONE);
            mISpecilHead.setVisibility(View.VISIBLE);
            mTvTitle.setText(getString(R.string.text_more));
        }
    }

    /**
     * Must be called before onCreateView to take effect; a null argument throws
     * NullPointerException when it is unboxed.
     */
    public void setType(Integer type) {
        this.mType = type;
    }
}
