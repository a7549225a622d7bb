/*
 * A blank screen that turns a "lat,lng;lat,lng" extra into a Baidu SDK route plan and then hands
 * off to BNGuideActivity. routeplanToNavi is the single entry point, and it is re-entered as each
 * prerequisite completes: once after the permission dialog grants access, and once from the
 * engine's initSuccess. Only when both are satisfied does it parse the points and plan the route.
 * The planning handler then either dismisses the loading dialog and starts guidance, or closes the
 * screen on failure. isBeforeGuidance then makes onResume close this screen when the user returns
 * to it.
 */
package cn.zalvotec.trace.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.trace.R;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNTTSManager;
import com.baidu.navisdk.adapter.IBaiduNaviManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends BaseActivity {
    /**
     * Set by initDirs from getSdcardDir and passed to engine init as its root directory. It is
     * null when external storage is not mounted.
     */
    private String mSDCardPath = null;
    private final static String APP_FOLDER_NAME = "YuntuConcept";
    /**
     * Both permissions must be granted before planning. hasBasePhoneAuth checks them, and
     * routeplanToNavi requests them together.
     */
    private static final String[] authBaseArr = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Start and end points as "lat,lng;lat,lng", split first on ";" and then on "," in
     * routeplanToNavi.
     */
    private String mPoints;
    private static final int authBaseRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty view is the content, so the loading dialog is the only visible UI until
        // guidance starts.
        View view = new View(this);
        setContentView(view);
        Intent intent = getIntent();
        mPoints = intent.getStringExtra("trace_key_latlng");
        mLoadingDialog.show();
        routeplanToNavi();
    }

    /**
     * Returns false when storage is not mounted or creating the folder throws. In that case
     * routeplanToNavi does not start engine init.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 获取内置SD卡路径
     */
    private String getSdcardDir() {
        // The app-specific external folder is used only when the storage state is MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return this.getExternalFilesDir(null).toString();
        }
        return null;
    }

    private void initNavi() {
        // Init reports back through the listener, so planning resumes from initSuccess rather than
        // after this call.
        BaiduNaviManagerFactory.getBaiduNaviManager().init(this,
                mSDCardPath, APP_FOLDER_NAME, new IBaiduNaviManager.INaviInitListener() {

                    @Override
                    public void onAuthResult(int status, final String msg) {
                        LogUtil.e("导航授权校验结果：" + ((status == 0) ? "key校验成功!" :
                                ("key校验失败, " + msg)
                        ));
                    }

                    @Override
                    public void initStart() {
                        LogUtil.e("百度导航引擎初始化开始");
                    }

                    @Override
                    public void initSuccess() {
                        LogUtil.e("百度导航引擎初始化成功");
                        // Re-enters routeplanToNavi now that the engine reports success, so it
                        // goes past the init branch to parse the points and plan.
                        routeplanToNavi();
                        initTTS(NavigationActivity.this);
                    }

                    @Override
                    public void initFailed(int i) {
                        LogUtil.e("百度导航引擎初始化失败 " + i);
                    }
                });
    }

    /**
     * 初始化TTS
     */
    private void initTTS(Context context) {
        String voiceId = "";
        // The voice key comes from the application's manifest meta-data. If the package lookup
        // fails, voiceId stays empty.
        try {
            // 获取百度语音合成appid
            voiceId = "" + context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getInt("BAIDU_NAVIGATION_VOICE_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String sdcardPath = getSdcardDir();
        BaiduNaviManagerFactory.getTTSManager().initTTS(context.getApplicationContext(),
                sdcardPath, APP_FOLDER_NAME, voiceId);
        // 注册同步内置合成引擎状态回调
        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedListener(
                new IBNTTSManager.IOnTTSPlayStateChangedListener() {
                    @Override
                    public void onPlayStart() {
                        LogUtil.e("语音播报开始");
                    }

                    @Override
                    public void onPlayEnd(String speechId) {
                        LogUtil.e("语音播报结束" + speechId);
                    }

                    @Override
                    public void onPlayError(int i, String s) {
                        LogUtil.e("语音播报错误：" + i + "，" + s);
                    }
                });
        // 注册内置合成引擎状态消息通知Handler
        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.e("BNSDKDemo", "ttsHandler.msg.what=" + msg.what);
            }
        });
    }

    private void routeplanToNavi() {
        // Runtime permissions are checked only on Android 6.0 and later. When they are granted,
        // onRequestPermissionsResult calls this method again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasBasePhoneAuth()) {
                this.requestPermissions(
                        authBaseArr, authBaseRequestCode);
                return;
            }
        }
        // On the first pass the engine is initialised and this method returns; initSuccess calls
        // back here. If initDirs fails, planning does not continue from this point.
        if (!BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            if (initDirs()) {
                initNavi();
            }
            return;
        }
        // split[0] is the start and split[1] the end, each as "lat,lng". For example,
        // "30.1,120.2;30.5,120.6" gives a start at 30.1/120.2 and an end at 30.5/120.6.
        String[] split = mPoints.split(";");
        String[] startLatLng = split[0].split(",");
        double startLatitude = Double.parseDouble(startLatLng[0]);
        double startLongitude = Double.parseDouble(startLatLng[1]);
        String[] endLatLng = split[1].split(",");
        double endLatitude = Double.parseDouble(endLatLng[0]);
        double endLongitude = Double.parseDouble(endLatLng[1]);
        // Nodes take longitude first, so the parsed pair is passed in reverse order.
        BNRoutePlanNode nodeStart = new BNRoutePlanNode(startLongitude, startLatitude, null, null, 3);
        BNRoutePlanNode nodeEnd = new BNRoutePlanNode(endLongitude, endLatitude, null, null, 3);
        List<BNRoutePlanNode> list = new ArrayList<>();
        list.add(nodeStart);
        list.add(nodeEnd);
        BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(
                list,
                1,
                null,
                new Handler(Looper.getMainLooper()) {

                    @Override
                    public void handleMessage(Message msg) {
                        // 1000 is logged as the start and 1002 as success. 1003 is a failure, which
                        // is shown and closes the screen. 8000 means guidance can begin.
                        switch (msg.what) {
                            case 1000:
                                LogUtil.e("路线规划开始");
                                break;
                            case 1003:
                                LogUtil.e("路线规划失败");
                                Toast.makeText(NavigationActivity.this,
                                        R.string.nav_route_plan_failed, Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                            case 1002:
                                LogUtil.e("路线规划成功 " + mPoints);
                                break;
                            case 8000:
                                LogUtil.e("路线规划成功准备进入导航");
                                // Dismisses the loading dialog and clears isBeforeGuidance before
                                // starting BNGuideActivity, so the next onResume of this screen
                                // finishes it.
                                mLoadingDialog.dismiss();
                                isBeforeGuidance = false;
                                Intent intent = new Intent(NavigationActivity.this, BNGuideActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }


    /**
     * Returns false at the first permission in authBaseArr that is not granted, and true only when
     * all of them are.
     */
    private boolean hasBasePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case authBaseRequestCode:
                // An empty grantResults skips the loop, so routeplanToNavi checks the permissions
                // again and asks once more if they are still missing.
                for (int ret : grantResults) {
                    // Any denied permission shows a toast and closes the
                    // activity, so planning never runs without them.
                    if (ret == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    } else {
                        Toast.makeText(this,
                                R.string.trace_a_lack_of_permission, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }
                // All results were granted, so planning restarts from the permission check.
                routeplanToNavi();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 禁止滑动返回
     */
    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void setOrientation() {
    }

    /**
     * True until route planning opens guidance.
     */
    boolean isBeforeGuidance = true;

    @Override
    protected void onResume() {
        super.onResume();
        // A resume after guidance was opened means the user came back from it to this blank
        // screen, so the activity closes. Earlier resumes (after the permission dialog) keep it.
        if (!isBeforeGuidance) {
            finish();
        }
    }
}
