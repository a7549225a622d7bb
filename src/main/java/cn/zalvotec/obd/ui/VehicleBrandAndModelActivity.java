/*
 * Lets the user pick a vehicle brand from an alphabetically sorted list and then a series of that
 * brand, and returns the choice to the caller as an activity result. The view model's brand list
 * is copied into mBrands, and each brand gets a pinyin sort key. The list is then sorted with
 * non-letter keys last, and letterIndex records where each initial starts so the side index bar
 * can jump there. Tapping a brand stores it in mSelectedBarnd and asks the view model for its
 * series. The series observer fills the list inside a drawer that slides in over a fading mask.
 * Tapping a series puts its brand id, series id, OBD code and combined name into the result and
 * closes the activity.
 */
package cn.zalvotec.obd.ui;

import android.animation.ValueAnimator;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.ImageLoader;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.obd.R;
import cn.zalvotec.obd.adapter.BrandListAdapter;
import cn.zalvotec.obd.adapter.FactionListAdapter;
import cn.zalvotec.obd.data.OBDDeviceRepository;
import cn.zalvotec.obd.data.remote.model.BrandModel;
import cn.zalvotec.obd.data.remote.model.SecBrandModel;
import cn.zalvotec.obd.utils.PinyinUtil;
import cn.zalvotec.obd.viewmodel.OBDDeviceInfoViewModel;
import cn.zalvotec.obd.widget.FancyIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class VehicleBrandAndModelActivity extends BaseActivity {

    //列表
    private BrandListAdapter mBrandListAdapter;
    //车系列表
    private ListView mModelList;
    //品牌车系集合
    private List<BrandModel> mBrands = new ArrayList<>();

    // 抽屉的控件
    private LinearLayout mIncludeSec;
    private ImageView mIvSecLogo;
    private TextView mBrandName;
    private TextView mTvSecTitle;
    private FactionListAdapter mFactionListAdapter;
    /**
     * Shows factionList, the series names, while mFactionListAdapter is handed the full
     * SecBrandModel list; showMenu creates both on the first brand tap.
     */
    private ArrayAdapter mFactionArrayAdapter;
    private Handler mHandler;
    private TextView mTvIndexCenter;
    private View mVZhezhao;

    //viewModel
    private OBDDeviceInfoViewModel mOBDDeviceInfoViewModel;

    //选中的品牌
    private BrandModel mSelectedBarnd;
    /**
     * Set while the index bar drives the list, so that onScroll does not overwrite the letter the
     * bar chose; cleared as soon as the list's scroll state changes.
     */
    boolean isZM = false;
    /**
     * Maps an upper-cased first letter, or "#", to the position of the first brand with that
     * initial in the sorted mBrands; e.g. sorted keys "aodi", "baoma", "benchi" give A→0 and B→1.
     */
    HashMap<String,Integer> letterIndex = new HashMap<>();
    //车系名称列表
    private List<String> factionList  = new ArrayList<>();
    /**
     * Holds the last non-empty series list and is indexed by the series list's click position, so
     * its order must match factionList.
     */
    private List<SecBrandModel> secBrandModels  = new ArrayList<>();

    /**
     * One observer instance is shared by every getModelList call in showMenu; it is created in
     * subscribeUI, so subscribeUI must run before any brand tap.
     */
    private  Observer mSecBrandModelObserver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_brand_and_model);
        initView();
        addListener(R.id.rl_return,R.id.outside,R.id.et_head_search_body);
        // Runs after initView because its observers use mBrandListAdapter, mIncludeSec and
        // mVZhezhao, which initView creates.
        subscribeUI();
        //初始化拼音数据
        PinyinUtil.initPinyin(this);
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.obd_choose_brand);
        ListView       listView = findViewById(R.id.lv_brand_list);
        mBrandListAdapter = new BrandListAdapter(this, mBrands);
        listView.setAdapter(mBrandListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches mBrands because the adapter is always fed that same list
                // object, which is sorted in place.
                mSelectedBarnd = mBrands.get(position);
                showMenu();
            }
        });
        final TextView tv_index = findViewById(R.id.tv_index);
        // In right-to-left layouts the floating letter label is right-aligned.
        if (MultilingualUtil.rtlLayout()){
           tv_index.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        }
        mTvIndexCenter =findViewById(R.id.tv_index_center);

        FancyIndexer fancyIndexer = findViewById(R.id.fi_index);
        //索引条点击事件
        fancyIndexer.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {
            @Override
            public void onTouchLetterChanged(String s) {
                isZM = true;
                 // Upper-cased to match the letterIndex keys; a letter with no brand gives null
                 // and leaves the list and labels unchanged.
                 Integer position=letterIndex.get(s.toUpperCase());
                 if(null!=position){
                     listView.setSelection(position);
                     tv_index.setText(s);
                     showLetter(s);
                 }
            }

        });
        //list滚动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                isZM =false;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
               // The label shows the upper-cased first character of the first visible brand's key,
               // e.g. "baoma" gives "B" and "#123" gives "#".
               if(!isZM&&mBrands.size()!=0){
                   //获取第一个可见条目是什么
                   String letter=mBrands.get(firstVisibleItem).pinyin;
                    letter=letter.toUpperCase();
                    letter=letter.substring(0, 1);
                    tv_index.setText(letter);
               }
            }
        });


        // Bound to the main looper and used only to hide the centre letter after a delay.
        mHandler = new Handler(Looper.getMainLooper());
        mIncludeSec = findViewById(R.id.include_sec);
        // Starts the drawer one screen width to the right, off screen. The series observer moves
        // it back to x 0, and the outside click moves it to one screen width again.
        mIncludeSec.animate().xBy(ScreenUtil.getScreenWidth(this));
        mVZhezhao = findViewById(R.id.v_zhezhao);
    }

    /**
     * Shows the large centre letter and hides it 500 ms after the last call; clearing all pending
     * callbacks first means rapid drags along the index bar restart the timer instead of queuing
     * several hides.
     */
    protected void showLetter(String s) {
        mTvIndexCenter.setVisibility(View.VISIBLE);
        mTvIndexCenter.setText(s);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvIndexCenter.setVisibility(View.GONE);
            }
        },500);

    }

    private void subscribeUI() {
        //获取品牌列表
        mOBDDeviceInfoViewModel = ViewModelProviders.of(this, new OBDDeviceInfoViewModel.Factory(new OBDDeviceRepository())).get(OBDDeviceInfoViewModel.class);
        mOBDDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                    if(isLoading){
                        mLoadingDialog.show();
                    }else {
                        mLoadingDialog.dismiss();
                    }
            }
        });
        mOBDDeviceInfoViewModel.getBrandList().observe(this, new Observer<List<BrandModel>>() {
            @Override
            public void onChanged(List<BrandModel> data) {
                // Clears and refills mBrands rather than reassigning it, so the adapter and click
                // handler keep the same list object; sorting then happens in place.
                mBrands.clear();
                mBrands.addAll(data);
                fillAndSortData(mBrands);
                // Because the list is already sorted, the first index met for each initial is
                // where that group starts; later brands with the same initial are skipped by the
                // null check.
                for (int i=0;i<mBrands.size();i++){
                     BrandModel model=mBrands.get(i);
                     String letter=model.pinyin;
                     letter=letter.toUpperCase();
                     letter=letter.substring(0, 1);
                     Integer position =letterIndex.get(letter);
                     if(null==position){
                         letterIndex.put(letter,i);
                     }
                 }

                mBrandListAdapter.updata(mBrands);
            }
        });
        //获取车系
         mSecBrandModelObserver = new Observer<List<SecBrandModel>>() {
             @Override
             public void onChanged(List<SecBrandModel> data) {
                 // Null or empty series lists are ignored, leaving the drawer and both lists as
                 // they were.
                 if(null!=data&&data.size()!=0){
                     // Slides the drawer to x 0 while the mask fades from 0 to 0.5 alpha over the
                     // same 300 ms; both views are made visible first so the animations can be
                     // seen.
                     mIncludeSec.animate().setDuration(300).x(0);
                     ValueAnimator animator = ValueAnimator.ofFloat(0, 0.5f);
                     animator.setDuration(300);
                     mVZhezhao.setVisibility(View.VISIBLE);
                     mIncludeSec.setVisibility(View.VISIBLE);
                     animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                         @Override
                         public void onAnimationUpdate(ValueAnimator animation) {
                             float ratio = (float) animation.getAnimatedValue();
                             mVZhezhao.setAlpha(ratio);
                         }
                     });
                     animator.setInterpolator(new LinearInterpolator());
                     animator.start();
                     factionList.clear();
                     // Copies the selected brand's id and name into each series and each of its
                     // models, and the series id and OBD code into each model, so each item
                     // carries everything the result intent needs; this relies on mSelectedBarnd
                     // still being the brand whose series were requested.
                     for (SecBrandModel model :data){
                         model.BrandId=mSelectedBarnd.BrandId;
                         model.BrandName=mSelectedBarnd.Name;
                         for (SecBrandModel.ModelsBean bean:model.ModelList){
                             bean.BrandId=mSelectedBarnd.BrandId;
                             bean.BrandName=mSelectedBarnd.Name;
                             bean.SeriesId=model.SeriesId;
                             bean.ObdCode=model.ObdCode;
                         }
                         // factionList follows the order of data, as secBrandModels does, so click
                         // positions line up.
                         factionList.add(model.SeriesName);
                     }
                     mFactionListAdapter.updata(data);
                     mFactionArrayAdapter.notifyDataSetChanged();
                     secBrandModels = data;
                 }
             }
         };
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.rl_return){
            finish();
        }else if(view.getId()==R.id.et_head_search_body){
            Intent intent = new Intent(this,VehicleSearchActivity.class);
            startActivity(intent);
        }else if(view.getId()==R.id.outside){
            // Reverses the opening: slides the drawer out to one screen width and fades the mask
            // from 0.5 to 0.
            mIncludeSec.animate().setDuration(300).x(ScreenUtil.getScreenWidth(this));
            ValueAnimator animator = ValueAnimator.ofFloat(0.5f, 0);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ratio = (float) animation.getAnimatedValue();
                    mVZhezhao.setAlpha(ratio);
                    // Mask and drawer are hidden only on the frame where the animated value is
                    // exactly 0, the end value of ofFloat(0.5f, 0).
                    if(ratio==0){
                        mVZhezhao.setVisibility(View.GONE);
                        mIncludeSec.setVisibility(View.GONE);
                    }
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
    }

    /**
     * The first call looks up the drawer views, creates both series adapters and attaches the
     * click listener. Later calls only refresh the logo and name, empty mFactionListAdapter and
     * request series again. Either way the drawer opens only once the series observer receives
     * data.
     */
    public void showMenu() {
        if (mModelList == null) {

            mIvSecLogo = findViewById(R.id.iv_sec_logo);
            mBrandName = findViewById(R.id.brand_name);
            //车系
            mTvSecTitle = findViewById(R.id.tv_sec_title);
            mModelList = findViewById(R.id.model_list);
            mFactionListAdapter = new FactionListAdapter(this);

            ImageLoader.get().loadInto(this,mSelectedBarnd.Logo,mIvSecLogo);
            mBrandName.setText(mSelectedBarnd.Name);

            mFactionArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1,factionList);
            mModelList.setAdapter(mFactionArrayAdapter);
            //获取车系列表数据
            mOBDDeviceInfoViewModel.getModelList(mSelectedBarnd.BrandId).observe(this, mSecBrandModelObserver);
            mModelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The extra "BMDL" joins brand name and series name with no separator, e.g.
                    // brand "X" and series "Y" give "XY".
                    SecBrandModel model = secBrandModels.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("BrandId", model.BrandId);
                    intent.putExtra("SeriesId", model.SeriesId);
                    intent.putExtra("ObdCode", model.ObdCode);
                    intent.putExtra("BMDL", model.BrandName + model.SeriesName);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }else{
            ImageLoader.get().loadInto(this,mSelectedBarnd.Logo,mIvSecLogo);
            mBrandName.setText(mSelectedBarnd.Name);
            mFactionListAdapter.updata(new ArrayList<SecBrandModel>());
            mFactionArrayAdapter.notifyDataSetChanged();
            //获取车系列表数据
            mOBDDeviceInfoViewModel.getModelList(mSelectedBarnd.BrandId).observe(this, mSecBrandModelObserver);
        }

    }

    /**
     * 填充完全部的数据后执行任务.此处实现排序
     */
    private void fillAndSortData(List<BrandModel> brands) {
        // 根据a-z进行排序源数据
        for (BrandModel model : brands) {
            // The key is built from the trimmed name with "·" removed; a key whose first character
            // is not an ASCII letter gets a "#" prefix, e.g. a key starting "3" becomes "#3…".
            model.pinyin = PinyinUtil.getPinyin(model.Name.trim().replace("·", ""));
            char first = model.pinyin.charAt(0);
            if (first<'A'||(first>'Z'&&first<'a')||(first>'z'))
                model.pinyin = "#" + model.pinyin;
        }
        // Keys starting with "#" sort after all letter keys, e.g. "#5" after "zz"; otherwise keys
        // compare ignoring case.
        Collections.sort(brands, new Comparator<BrandModel>() {
            @Override
            public int compare(BrandModel o1, BrandModel o2) {
                if (o1.pinyin.charAt(0) == '#' && o2.pinyin.charAt(0) != '#')
                    return 1;
                else if (o2.pinyin.charAt(0) == '#' && o1.pinyin.charAt(0) != '#')
                    return -1;
                else
                    return o1.pinyin.compareToIgnoreCase(o2.pinyin);
            }
        });
    }
}
