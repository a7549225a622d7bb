/*
 * Shows one tracked device's details and last location, lets the user edit its fields, and manages
 * its head picture. onCreate reads a Device from the intent and builds the views. When that device
 * is present, subscribeUI asks DeviceInfoViewModel for the full DeviceInfoModel keyed by the
 * device's II, stores each emission in mDeviceInfoModel and draws it with refreshUI. Rows start
 * edit screens with startActivityForResult; onActivityResult refetches on RESULT_OK, or uploads a
 * picked picture through uploadDeviceHead using the map from getHeaderAndBody. A hidden diagnosis
 * row is unlocked by tapping the header three times, and the unlock is saved in SPUtil so it lasts
 * across launches.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.base.utils.ImageLoader;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.Tools;
import cn.zalvotec.base.utils.UmengStatisticUtil;
import cn.zalvotec.base.utils.UserUtil;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.remote.model.DeviceInfoModel;
import cn.zalvotec.device.data.remote.model.InstallPicModel;
import cn.zalvotec.device.utils.GlideImageLoader;
import cn.zalvotec.device.viewmodel.DeviceInfoViewModel;
import cn.zalvotec.imagepicker.ImagePicker;
import cn.zalvotec.imagepicker.bean.ImageItem;
import cn.zalvotec.imagepicker.ui.ImageGridActivity;
import cn.zalvotec.imagepicker.view.CropImageView;
import cn.zalvotec.imagepicker.widget.SelectDialog;

import com.billy.cc.core.component.CC;
import com.wanglu.photoviewerlibrary.PhotoViewer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so one onClick dispatch on view ids serves every row
 * whose id is passed to addListener in onCreate.
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code for the image preview screen; onActivityResult accepts preview results only
     * when paired with this code.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Request code for both the camera and the album picks started from mSelectDialogListener.
     */
    public static final int REQUEST_CODE_SELECT = 100;

    /**
     * Extra key under which the current DeviceInfoModel is handed to every edit screen.
     */
    public static final String DEVICE_INFO = "device_info";
    public static final String DEVICE_PIC = "device_pic";
    /**
     * The name request code is also reused for the customer name, contact number, car plate and
     * remark edits, so all of those share one refetch path in onActivityResult.
     */
    private static final int DEVICE_NAME_REQUEST_CODE = 1011;
    private static final int DEVICE_ICON_REQUEST_CODE = 1012;
    private static final int DEVICE_VIN_REQUEST_CODE = 1013;
    private static final int DEVICE_TRAFIC_CARD_REQUEST_CODE = 1014;
    /**
     * Latest model from the view model; it stays null until the first load succeeds.
     */
    private DeviceInfoModel mDeviceInfoModel;
    private DeviceInfoViewModel mDeviceInfoViewModel;
    private TextView mTvDeviceCustomerName,mTvDeviceName,mTvDeviceContactNum,mTvDeviceCarPlate,mTvDeviceVin,
                     mTvDeviceRemark;
    private ImageView mIvDeviceIcon, mIvHeadIcon;
    private TextView mTvDeviceImei,mTvDeviceNumber,mTvDeviceType,mTvDeviceServiceStartTime,mTvDeviceServiceEndTime;
    private TextView mTvDeviceImeiLogin;
    private InstallPicModel mInstallPicModel;
    private ImageView mIvDevicePic1,mIvDevicePic2;
    private RelativeLayout mRlDevicePicContainer, mRlfae;

    private TextView tv_location_details_location_time,tv_location_details_call_time,
            tv_location_details_stay_time,tv_location_details_speed,tv_location_details_beidou,
            tv_location_details_gps,tv_location_details_signal,
            tv_location_details_location_type;
    /**
     * Device parcelled in by the caller under "map_key_selected_device". Its II keys every
     * request, and refreshUI reads the location section straight from it rather than from the
     * loaded model.
     */
    private Device mSelectedDevice;
    private ImageView iv_location_details_signal,iv_remark_arrow;
    /**
     * Taps left before the diagnosis row is unlocked; it is decremented only while that row is
     * hidden.
     */
    private int clickNum = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        // Null when the caller omitted the extra; subscribeUI is then skipped, nothing is loaded
        // and mDeviceInfoViewModel stays null.
        mSelectedDevice = getIntent().getParcelableExtra("map_key_selected_device");
        // initView must run before subscribeUI, because the observers write into the views it
        // looks up.
        initView();
        addListener(R.id.rl_return,R.id.rl_head_container,R.id.rl_device_name,R.id.iv_device_pic1,R.id.iv_device_pic2,
                R.id.rl_device_icon,
                R.id.rl_device_remark,
                R.id.rl_device_traffic_card,
                R.id.rl_device_customer_name, R.id.rl_device_contact_num, R.id.rl_device_car_plate, R.id.rl_device_vin,
                R.id.device_info_head,
                R.id.rl_fae
        );
        if(mSelectedDevice!=null)
            subscribeUI();
        initImagePicker();
    }

    private void initImagePicker() {
        // Configures the picker for a single cropped head picture: one image, no multi mode,
        // camera tile shown, an 800 by 800 rectangular crop frame and a 200 by 200 output. The
        // select limit of 1 is what lets getHeaderAndBody read only images.get(0).
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                            //允许裁剪
        imagePicker.setSaveRectangle(false);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度
        imagePicker.setFocusHeight(800);                      //裁剪框的高度
        imagePicker.setOutPutX(200);                         //保存文件的宽度
        imagePicker.setOutPutY(200);                         //保存文件的高度
        imagePicker.setMultiMode(false);

    }

    /**
     * Looks up every view once. The header icons and the title are fixed here, while the
     * visibility of the fae and VIN rows depends on saved state and on the user.
     */
    private void initView() {
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.device_info_tv_title);
        mIvHeadIcon = findViewById(R.id.iv_head_icon);
        mTvDeviceName = findViewById(R.id.tv_device_name);
        mIvDeviceIcon = findViewById(R.id.iv_device_icon);
        mTvDeviceCustomerName = findViewById(R.id.tv_device_customer_name);
        mTvDeviceContactNum = findViewById(R.id.tv_device_contact_num);
        mTvDeviceCarPlate = findViewById(R.id.tv_device_car_plate);
        mTvDeviceVin = findViewById(R.id.tv_device_vin);
        mTvDeviceRemark = findViewById(R.id.tv_device_remark);
        iv_remark_arrow = findViewById(R.id.iv_remark_arrow);
        mTvDeviceImei = findViewById(R.id.tv_device_imei);
        mTvDeviceNumber = findViewById(R.id.tv_device_number);
        mTvDeviceType = findViewById(R.id.tv_device_type);
        mTvDeviceImeiLogin = findViewById(R.id.tv_device_imei_login);
        mTvDeviceServiceStartTime = findViewById(R.id.tv_device_service_start_time);
        mTvDeviceServiceEndTime = findViewById(R.id.tv_device_service_end_time);
        mRlDevicePicContainer = findViewById(R.id.rl_device_pic_container);
        mIvDevicePic1 = findViewById(R.id.iv_device_pic1);
        mIvDevicePic2 = findViewById(R.id.iv_device_pic2);
        mRlfae = findViewById(R.id.rl_fae);
        // Reads back the flag written by the header taps, so once unlocked the row shows on every
        // later visit without further taps.
        boolean isOpenfae = SPUtil.getBoolean("fae_is_open",false);
        if(isOpenfae){
            mRlfae.setVisibility(View.VISIBLE);
        }

        // mUser comes from BaseActivity. Non-agents never see the VIN row, so its click branch is
        // reachable only for agents.
        if (!UserUtil.isAgent(mUser)){
            findViewById(R.id.rl_device_vin).setVisibility(View.GONE);
        }

        tv_location_details_location_time = findViewById(R.id.tv_location_details_location_time);
        tv_location_details_call_time = findViewById(R.id.tv_location_details_call_time);
        tv_location_details_stay_time = findViewById(R.id.tv_location_details_stay_time);
        tv_location_details_speed = findViewById(R.id.tv_location_details_speed);
        tv_location_details_beidou = findViewById(R.id.tv_location_details_beidou);
        tv_location_details_gps = findViewById(R.id.tv_location_details_gps);
        tv_location_details_signal = findViewById(R.id.tv_location_details_signal);
        tv_location_details_location_type = findViewById(R.id.tv_location_details_location_type);
        iv_location_details_signal = findViewById(R.id.iv_location_details_signal);

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view id. Each branch that opens an edit screen or the dialog
        // returns early while mDeviceInfoModel is null, so taps before the first load do nothing.
        int id = view.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.rl_head_container) {
            // The dialog entries depend on HPU from the loaded model, which is why a model is
            // required before the dialog can open.
            if(mDeviceInfoModel == null) return;
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.device_dialog_take_photo));      // 拍照
            list.add(getString(R.string.device_dialog_select_from_album));  //从相册选择头像
            if(mDeviceInfoModel.HPU != null && !mDeviceInfoModel.HPU.isEmpty())
                list.add(getString(R.string.device_dialog_default));   //选择默认头像
            showDialog(mSelectDialogListener, list);
        } else if (id == R.id.rl_device_name) {
            if(mDeviceInfoModel == null) return;
            Intent deviceNameIntent = new Intent(this, DeviceNameEditActivity.class);
            // REORDER_TO_FRONT brings an already running instance of the edit screen forward
            // instead of stacking a second one.
            deviceNameIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            deviceNameIntent.putExtra(DEVICE_INFO, mDeviceInfoModel);
            startActivityForResult(deviceNameIntent,DEVICE_NAME_REQUEST_CODE);
        } else if (id == R.id.rl_device_icon) {
            if(mDeviceInfoModel == null) return;
            Intent deviceIconIntent = new Intent(this, DeviceIconActivity.class);
            deviceIconIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            deviceIconIntent.putExtra(DEVICE_INFO, mDeviceInfoModel);
            startActivityForResult(deviceIconIntent,DEVICE_ICON_REQUEST_CODE);
        } else if (id == R.id.rl_device_customer_name) {
            if(mDeviceInfoModel == null) return;
            // The same contact screen edits three fields; only the localized row label sent as
            // "modify_item" tells it which one.
            Intent deviceCustomeNameIntent = new Intent(this, DeviceContactActivity.class);
            deviceCustomeNameIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            deviceCustomeNameIntent.putExtra(DEVICE_INFO, mDeviceInfoModel);
            deviceCustomeNameIntent.putExtra("modify_item", getString(R.string.device_info_device_customer_name));
            startActivityForResult(deviceCustomeNameIntent,DEVICE_NAME_REQUEST_CODE);
        } else if (id == R.id.rl_device_contact_num) {
            if(mDeviceInfoModel == null) return;
            Intent deviceContactNumIntent = new Intent(this, DeviceContactActivity.class);
            deviceContactNumIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            deviceContactNumIntent.putExtra(DEVICE_INFO, mDeviceInfoModel);
            deviceContactNumIntent.putExtra("modify_item", getString(R.string.device_info_device_contact_num));
            startActivityForResult(deviceContactNumIntent,DEVICE_NAME_REQUEST_CODE);
        } else if (id == R.id.rl_device_car_plate) {
            if(mDeviceInfoModel == null) return;
            Intent deviceCarPlateIntent = new Intent(this, DeviceContactActivity.class);
            deviceCarPlateIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            deviceCarPlateIntent.putExtra(DEVICE_INFO, mDeviceInfoModel);
            deviceCarPlateIntent.putExtra("modify_item", getString(R.string.device_info_device_car_plate));
            startActivityForResult(deviceCarPlateIntent,DEVICE_NAME_REQUEST_CODE);
        } else if (id == R.id.rl_device_vin) {
            if(mDeviceInfoModel == null) return;
            Intent deviceVINIntent = new Intent(this, DeviceVINActivity.class);
            deviceVINIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            deviceVINIntent.putExtra(DEVICE_INFO, mDeviceInfoModel);
            // The VIN screen also receives mInstallPicModel under DEVICE_PIC, which may be null.
            deviceVINIntent.putExtra(DEVICE_PIC, mInstallPicModel);
            startActivityForResult(deviceVINIntent,DEVICE_VIN_REQUEST_CODE);
        } else if (id == R.id.rl_device_remark) {
            if(mDeviceInfoModel == null) return;
            Intent deviceRemarkIntent = new Intent(this, DeviceRemarkActivity.class);
            deviceRemarkIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            deviceRemarkIntent.putExtra(DEVICE_INFO, mDeviceInfoModel);
            startActivityForResult(deviceRemarkIntent,DEVICE_NAME_REQUEST_CODE);
        } else if (id == R.id.iv_device_pic1) {
            // Opens a full-screen viewer on the first install picture, with ImageLoader drawing
            // the url into the viewer's ImageView. Taps do nothing while the model or its CarImg
            // is null.
            if(mInstallPicModel != null && mInstallPicModel.CarImg != null)
                PhotoViewer.INSTANCE.setClickSingleImg(mInstallPicModel.CarImg,
                        mIvDevicePic1)
                        .setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {
                            @Override
                            public void show(ImageView iv, String url) {
                                ImageLoader.get().loadInto(DeviceInfoActivity.this, url, iv);
                            }
                        })
                        .start(this);
        } else if (id == R.id.iv_device_pic2) {
            // Same viewer for the second install picture, guarded on CarImg2.
            if(mInstallPicModel != null && mInstallPicModel.CarImg2 != null)
                PhotoViewer.INSTANCE.setClickSingleImg(mInstallPicModel.CarImg2,
                        mIvDevicePic2)
                        .setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {
                            @Override
                            public void show(ImageView iv, String url) {
                                ImageLoader.get().loadInto(DeviceInfoActivity.this, url, iv);
                            }
                        })
                        .start(this);
        } else if (id == R.id.rl_device_traffic_card) {
            if(mDeviceInfoModel == null) return;
            Intent deviceTraficCardIntent = new Intent(this, DeviceTraficCardEditActivity.class);
            deviceTraficCardIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            deviceTraficCardIntent.putExtra(DEVICE_INFO, mDeviceInfoModel);
            startActivityForResult(deviceTraficCardIntent,DEVICE_TRAFIC_CARD_REQUEST_CODE);
        } else if (id == R.id.device_info_head) { //fae测试授权
            // Header-tap unlock, ignored once the row is visible. Starting from clickNum 3, the
            // first tap leaves 2 and toasts 2 and the second leaves 1 and toasts 1. The third
            // reaches 0, saves fae_is_open and shows the row.
            if (mRlfae.getVisibility() == View.VISIBLE) return;
            clickNum --;
            if(clickNum > 0){
                ToastHelper.showToastCenter(String.format(getResources().getString(R.string.device_fae_open_need_times),clickNum));
            }else{
                SPUtil.putBoolean("fae_is_open", true);
                if (mRlfae.getVisibility()==View.GONE){
                    mRlfae.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.rl_fae) {   //诊断
            if(mDeviceInfoModel == null) return;
            String urlfae = "";
            // The diagnosis host is chosen by comparing the current API base url with one fixed
            // value; any other base url selects the second host. Both urls carry II as imei and
            // the app's URL language code.
            if (NetRequest.sBaseUrl.equals("http://webapi.tracker.example/")) {
                urlfae = "http://fae.tracker.example/fae/diagnosis.html?imei=" + mDeviceInfoModel.II  +
                        "&lang=" + MultilingualUtil.getURLLanguage();
            } else {
                urlfae = "http://faecn.tracker.example/fae/diagnosis.html?imei=" + mDeviceInfoModel.II  +
                        "&lang=" + MultilingualUtil.getURLLanguage();
            }
            // Opens the page through a CC component call to "component_web" rather than an
            // activity intent, passing the url, the localized diagnosis title and zoom enabled.
            CC.obtainBuilder("component_web")
                    .setActionName("web_show_url_fae")
                    .addParam("web_key_url", urlfae)
                    .addParam("web_key_title", getResources().getString(R.string.device_fae_text))
                    .addParam("web_key_zoom", true)
                    .build()
                    .call();
        }
    }


    private void subscribeUI() {
        // ViewModelProviders returns the same DeviceInfoViewModel across configuration changes,
        // and the Factory is what injects a new DeviceRepository into it.
        mDeviceInfoViewModel = ViewModelProviders.of(this, new DeviceInfoViewModel.Factory(new DeviceRepository())).get(DeviceInfoViewModel.class);
        // loading框
        mDeviceInfoViewModel.getIsLoading()
                .observe(this, isLoading -> {
                    // mLoadingDialog is inherited from BaseActivity and follows the view model's
                    // loading flag.
                    if(isLoading) mLoadingDialog.show();
                    else mLoadingDialog.dismiss();
                });
        mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II)
                .observe(this, model -> {
                    // A null emission throws here and is caught. mDeviceInfoModel then keeps its
                    // previous value, and refreshUI redraws the old data plus the location
                    // section.
                    try {
                        mDeviceInfoModel = model.Data;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    refreshUI();
                });
        if(!UserUtil.isAgent(mUser)){
        }
    }

    private void refreshUI() {
        // Only the device fields depend on the loaded model. The location block below runs even
        // before the first load, from mSelectedDevice alone.
        if (null != mDeviceInfoModel) {
            mTvDeviceName.setText(mDeviceInfoModel.TN);
            mTvDeviceCustomerName.setText(mDeviceInfoModel.ORN);
            mTvDeviceContactNum.setText(mDeviceInfoModel.OP);
            mTvDeviceCarPlate.setText(mDeviceInfoModel.PN);
            mTvDeviceVin.setText(mDeviceInfoModel.VIN);
            // The literal text "null" is treated like an empty remark. The arrow goes INVISIBLE
            // rather than GONE, so the row keeps its layout space.
            if (!TextUtils.isEmpty(mDeviceInfoModel.RK) && !"null".equals(mDeviceInfoModel.RK)) {
                iv_remark_arrow.setVisibility(View.VISIBLE);
                mTvDeviceRemark.setText(mDeviceInfoModel.RK);
            } else {
                iv_remark_arrow.setVisibility(View.INVISIBLE);
                mTvDeviceRemark.setText("");
            }
            mTvDeviceImei.setText(mDeviceInfoModel.II+"");
            mTvDeviceNumber.setText(mDeviceInfoModel.TMB);
            mTvDeviceType.setText(mDeviceInfoModel.TTC);
            // Only IOL equal to 1 shows yes; every other value shows no.
            mTvDeviceImeiLogin.setText(mDeviceInfoModel.IOL == 1?R.string.device_yes : R.string.device_no);
            // The 'T' between date and time is replaced by a space before conversion, so a value
            // shaped "yyyy-MM-ddTHH:mm:ss" is passed as "yyyy-MM-dd HH:mm:ss".
            mTvDeviceServiceStartTime.setText(TimeZoneUtil.GetGMTStrFromUTCStr(mDeviceInfoModel.INT.replace("T"," "),""));
            mTvDeviceServiceEndTime.setText(TimeZoneUtil.GetGMTStrFromUTCStr(mDeviceInfoModel.ET.replace("T", " "),""));
            // Copies the loaded icon back onto mSelectedDevice. The comparison ignores case, so a
            // difference only in letter case is not copied.
            if (!mDeviceInfoModel.Icon.equalsIgnoreCase(mSelectedDevice.Icon)) {
                mSelectedDevice.Icon = mDeviceInfoModel.Icon;
            }
            // Icon names fall into six groups: eight person-like names, four car-like names, bus,
            // truck, three two-wheelers, and everything else, which gets the "other" picture. The
            // head icon switch below repeats the same grouping, so a new icon name has to be added
            // to both.
            switch (mDeviceInfoModel.Icon) {
                case "people":
                case "baby":
                case "oldman":
                case "youngpeople":
                case "card":
                case "student":
                case "police":
                case "thief":
                    mIvDeviceIcon.setImageResource(R.mipmap.icon_people_move);
                    break;
                case "car":
                case "policecar":
                case "policeCarCD":
                case "machineshoptruck":
                    mIvDeviceIcon.setImageResource(R.mipmap.icon_car_move);
                    break;
                case "bus":
                    mIvDeviceIcon.setImageResource(R.mipmap.icon_bus_move);
                    break;
                case "truck":
                    mIvDeviceIcon.setImageResource(R.mipmap.icon_truck_move);
                    break;
                case "motorcycle":
                case "electricbicycle":
                case "policemotorcycle":
                    mIvDeviceIcon.setImageResource(R.mipmap.icon_ev_move);
                    break;
                default:
                    mIvDeviceIcon.setImageResource(R.mipmap.icon_other_move);
                    break;
            }

            // Without a custom head url the head shows the grouped stop-circle picture; with one,
            // ImageLoader draws the url cropped to a circle.
            if(mDeviceInfoModel.HPU == null || mDeviceInfoModel.HPU.isEmpty()){
                switch (mDeviceInfoModel.Icon) {
                    case "people":
                    case "baby":
                    case "oldman":
                    case "youngpeople":
                    case "card":
                    case "student":
                    case "police":
                    case "thief":
                        mIvHeadIcon.setImageResource(R.mipmap.icon_people_stop_circle);
                        break;
                    case "car":
                    case "policecar":
                    case "policeCarCD":
                    case "machineshoptruck":
                        mIvHeadIcon.setImageResource(R.mipmap.car_stop_circle);
                        break;
                    case "bus":
                        mIvHeadIcon.setImageResource(R.mipmap.bus_stop_circle);
                        break;
                    case "truck":
                        mIvHeadIcon.setImageResource(R.mipmap.truck_stop_circle);
                        break;
                    case "motorcycle":
                    case "electricbicycle":
                    case "policemotorcycle":
                        mIvHeadIcon.setImageResource(R.mipmap.ev_stop_circle);
                        break;
                    default:
                        mIvHeadIcon.setImageResource(R.mipmap.icon_other_stop_circle);
                        break;
                }
            } else {
                //加载头像
                ImageLoader.get().loadIntoCircle(this, mDeviceInfoModel.HPU, mIvHeadIcon);
            }
        }
        //加载位置信息
        if (mSelectedDevice.LT != null) {
            // dateFormat returns "" for text it cannot parse, which blanks the field.
            tv_location_details_location_time.setText(dateFormat(mSelectedDevice.LT));
        }
        if (mSelectedDevice.ST != null) {
            tv_location_details_call_time.setText(dateFormat(mSelectedDevice.ST));
        }
        // For RS 0 or 1 the stay field shows "0". For any other RS it shows SID trimmed, or ""
        // when SID is null or the text "null".
        if (mSelectedDevice.RS == 1 || mSelectedDevice.RS == 0) {
            tv_location_details_stay_time.setText("0");
        } else {
            tv_location_details_stay_time.setText(!"null".equals(mSelectedDevice.SID) && mSelectedDevice.SID != null ? mSelectedDevice.SID.trim() : "");
        }
        tv_location_details_speed.setText(NumberUtil.format(1, mSelectedDevice.SP) + "km/h");
        tv_location_details_beidou.setText(String.valueOf(mSelectedDevice.DR));
        tv_location_details_gps.setText(String.valueOf(mSelectedDevice.GPS));
        int type;
        // Location type from LOT: 1, 2, 3, 16 and 32 give locate_type_weixing, 4 gives
        // locate_type_jizhan, and 8 and 12 give locate_type_wifi. Matching is exact, so any other
        // value, such as 0, 5 or 6, gives locate_type_unknown.
        if (mSelectedDevice.LOT == 1 || mSelectedDevice.LOT == 2 || mSelectedDevice.LOT == 3) {
            type = R.string.locate_type_weixing;
        } else if(mSelectedDevice.LOT == 4) {
            type = R.string.locate_type_jizhan;
        } else if(mSelectedDevice.LOT == 8 || mSelectedDevice.LOT == 12) {
            type = R.string.locate_type_wifi;
        } else if(mSelectedDevice.LOT == 16 || mSelectedDevice.LOT == 32) {
            type = R.string.locate_type_weixing;
        } else {
            type = R.string.locate_type_unknown;
        }
        tv_location_details_location_type.setText(type);
        int[] signalIcons = {R.mipmap.gsm0, R.mipmap.gsm20, R.mipmap.gsm40, R.mipmap.gsm60, R.mipmap.gsm80, R.mipmap.gsm100};
        // Maps raw GSM to one of the six bars in signalIcons[]. 0 gives bar 0; 1-6 give 1; 7-13 give 2;
        // 28-30 give 5; 31 and above are clamped to 5. For example, GSM 20 gives 20/7 = 2, +1 = 3,
        // so gsm60. Below 31 the index tops out at 30/7 + 1 = 5, so signalIcons[] is never overrun from
        // that branch.
        int gsm = mSelectedDevice.GSM / 7;
        if(mSelectedDevice.GSM == 0) gsm = 0;
        else {
            if(mSelectedDevice.GSM < 31) gsm = gsm + 1;
            else gsm = 5;
        }
        iv_location_details_signal.setImageResource(signalIcons[gsm]);
        // The raw GSM number is shown beside the icon, not the bar index.
        tv_location_details_signal.setText(String.valueOf(mSelectedDevice.GSM));

    }
    /**
     * One formatter with Locale.ENGLISH is shared by every dateFormat call, so parsing and output
     * do not follow the device locale.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Normalizes a timestamp by parsing it and reformatting it with the same pattern. A parse
     * failure is printed and yields "". DateFormat.parse may stop before the end of the text, so a
     * value ending in ":05.123" comes back ending in ":05".
     */
    private String dateFormat(String time) {
        String ts = "";
        if (time == null) return ts;
        Date date = null;
        try {
            date = dateTimeFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (time != null && !time.isEmpty() && !time.equals("null") && date != null) {
            ts = dateTimeFormat.format(date);
        }
        return ts;
    }
    /**
     * Handles the head dialog choices. Camera and album both start ImageGridActivity with
     * REQUEST_CODE_SELECT and differ only by the "TAKE" extra. Each choice also logs an analytics
     * event through UmengStatisticUtil.
     */
    SelectDialog.SelectDialogListener mSelectDialogListener = new SelectDialog.SelectDialogListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is the index in the list built for rl_head_container: 0 camera, 1 album, 2
            // default head. Position 2 exists only when HPU is non-empty.
            switch (position) {
                case 0:
                    Intent intent = new Intent(DeviceInfoActivity.this, ImageGridActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("TAKE", true); // 直接打开相机
                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                    UmengStatisticUtil.setUmengOnEvent(DeviceInfoActivity.this, "VKTakePhoneEvent", "头像拍照");
                    break;
                case 1:
                    //从相册选择
                    UmengStatisticUtil.setUmengOnEvent(DeviceInfoActivity.this, "VKPickPhoneEvent", "头像从相册选择");
                    Intent albumIntent = new Intent(DeviceInfoActivity.this, ImageGridActivity.class);
                    albumIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(albumIntent, REQUEST_CODE_SELECT);
                    break;
                case 2:
                    //设置默认头像
                    UmengStatisticUtil.setUmengOnEvent(DeviceInfoActivity.this, "VKDefaultPhoneEvent", "选择默认头像");
                    // Deletes the custom head. On Code 1 the info is fetched again; any other code
                    // toasts device_delete_photo_error. Observing with this activity as owner ties
                    // the observer to its lifecycle.
                    mDeviceInfoViewModel.deleteDeviceHead(mSelectedDevice.II)
                            .observe(DeviceInfoActivity.this, model -> {
                                if(model.Code == 1)
                                    mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                                else
                                    ToastHelper.showToast(getString(R.string.device_delete_photo_error));
                            });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the option dialog and shows it only while the activity is not finishing, so no window
     * is attached to a closing activity. The caller ignores the returned dialog.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(DeviceInfoActivity.this, R.style.transparentFrameWindowStyle, listener, list);

        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Pictures returned by the picker, held only until the upload request is built. They are reset
     * to null right afterwards, so a later unrelated result cannot resend the same picture.
     */
    ArrayList<ImageItem> images = null;   //当前选中的图片

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick is accepted only when the two codes pair up: picker items with
        // REQUEST_CODE_SELECT, or result code 1005 with REQUEST_CODE_PREVIEW. Any other result
        // leaves images unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            }
        } else if (resultCode == 1005) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            }
        }

        if (images != null) {
            // getHeaderAndBody runs while the argument is built, before images is cleared on the
            // next line, so it still sees the picked item. On Code 1 the info is fetched again;
            // otherwise a toast reports the failure.
            mDeviceInfoViewModel.uploadDeviceHead(getHeaderAndBody()).observe(this, model -> {
                if(model.Code == 1)
                    mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                else
                    ToastHelper.showToast(getString(R.string.device_upload_photo_error));
            });
            images = null;
        }
        // A cancelled edit screen triggers no refetch.
        if (resultCode == RESULT_OK) {
            // On RESULT_OK each edit screen's request code refetches the info. The returned
            // LiveData is not observed here, so any redraw comes from the observer attached in
            // subscribeUI.
            switch (requestCode) {
                case DEVICE_NAME_REQUEST_CODE:
                    mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                    break;
                case DEVICE_ICON_REQUEST_CODE:
                    mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                    break;
                case DEVICE_VIN_REQUEST_CODE:
                    mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                    break;
                case DEVICE_TRAFIC_CARD_REQUEST_CODE:
                    mDeviceInfoViewModel.getDeviceInfo(mSelectedDevice.II);
                    break;
            }
        }
    }
    /**
     * Builds the upload form: IMEI from II, the URL language, a device id from Tools.getMyUUID,
     * the static User.sToken, the path of the first picked image and quality "low". It needs
     * images to be non-null and non-empty; within this class it is called only from the upload
     * path in onActivityResult.
     */
    public Map<String, String> getHeaderAndBody() {
        Map<String, String> body = new HashMap<>();
        body.put("IMEI",""+mSelectedDevice.II);
        body.put("Lang", MultilingualUtil.getURLLanguage());
        body.put("Mac", Tools.getMyUUID(this));
        body.put("Token", User.sToken);
        body.put("ImagUrl", images.get(0).path);
        body.put("quality", "low");
        return body;
    }

}
