/*
 * Component registered as component_msg that dispatches on the action name. Its actions hand out a
 * message fragment, start or stop message delivery, and open the device message or message
 * settings screens. Starting first prompts for notification permission. It then uses
 * AlarmPollingService for agent accounts and the GeTui push SDK for others. serviceIntent records
 * which mode was started, and stopping reads it to decide what to tear down. Stopping push also
 * unbinds the client id on the server through undoGetui.
 */
package cn.zalvotec.msg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UserUtil;
import cn.zalvotec.base.widget.dialog.DialogSimple;
import cn.zalvotec.msg.data.remote.BindGetuiRequest;
import cn.zalvotec.msg.service.AlarmPollingService;
import cn.zalvotec.msg.service.GeTuiPushService;
import cn.zalvotec.msg.service.GeTuiReceiveIntentService;
import cn.zalvotec.msg.ui.DeviceMsgActivity;
import cn.zalvotec.msg.ui.MessageSettingActivity;
import cn.zalvotec.msg.ui.MsgFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ComponentMsg implements IComponent {
    /**
     * Set only when the polling service is started here. When it is null, msg_stop_msg_service
     * takes the push branch, including when nothing was started at all.
     */
    Intent serviceIntent;
    @Override
    public String getName() {
        return "component_msg";
    }

    /**
     * Allows one retry of a failed unbind. Nothing in this class sets it back to true, so only the
     * first failure is ever retried.
     */
    private boolean canRetryUnbind = true;
    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        String methodName = cc.getActionName();
        switch (methodName){
            case "get_message_fragment":
                MsgFragment msgFragment = new MsgFragment();
                msgFragment.setType(cc.getParamItem("user_key_main_fragment_type",0));
                CC.sendCCResult(cc.getCallId(), CCResult.success("msg_key_msg_fragment", msgFragment));
                // Returns early so the generic empty success after the switch is not sent as a
                // second result for this call.
                return false;
            case "msg_start_msg_service":
                checkNotify(context);
                // Fetches the current user synchronously from the user component. With no user,
                // neither polling nor push is started, though the result is still success.
                User user = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
                if (user!=null){
                    if(UserUtil.isAgent(user)){//服务商
                        LogUtil.e("启动轮询 "+user.AccountType);
                        // The application context is used to start the service. The intent is kept
                        // so the stop action can stop this same service.
                        serviceIntent = new Intent(context.getApplicationContext(),AlarmPollingService.class);//启动服务
                        context.getApplicationContext().startService(serviceIntent);
                    }else {
                        LogUtil.e("启动个推 "+user.AccountType);
                        PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GeTuiReceiveIntentService.class);
                        PushManager.getInstance().initialize(context.getApplicationContext(), GeTuiPushService.class);
                    }
                }
                break;
            case "msg_stop_msg_service":
                if (serviceIntent==null){
                    LogUtil.e("停止个推服务");
                    PushManager.getInstance().stopService(context.getApplicationContext());
                    // After the push SDK is stopped, the server-side binding for the stored client
                    // id is cleared.
                    undoGetui();
                }else{
                    LogUtil.e("停止消息轮询");
                    context.stopService(serviceIntent);
                    // Cleared so a later stop with no new start takes the push branch.
                    serviceIntent = null;
                }
                break;
            case "msg_open_device_msg":
                Device device = cc.getParamItem("msg_key_selected_device");
                Intent intent = new Intent(context, DeviceMsgActivity.class);
                // NEW_TASK is required because the context given by CC may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("msg_key_selected_device",device);
                context.startActivity(intent);
                break;
            case "msg_open_device_msg_set":
                Intent msgSetIntent = new Intent(context, MessageSettingActivity.class);
                msgSetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(msgSetIntent);
                break;
        }
        // Reached by every action except the fragment request, including unknown action names,
        // which also get an empty success.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    /**
     * Does nothing when notifications are enabled. Otherwise it shows a dialog that outside
     * touches cannot dismiss. The negative button only shows a tip. The positive button opens the
     * app's notification settings, and if launching that throws, it opens the app details screen
     * instead.
     */
    public void checkNotify(Context context){
        //判断通知权限是否开启
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        //如果通知权限没有打开则弹出对话框
        if (!enabled) {
            //没有通知权限去开启通知权限
            new DialogSimple(context)
                    .setTitle(R.string.notify_permission)
                    .setMessage(R.string.msg_permission_alert)
                    .setNegativeButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            ToastHelper.showToast(context.getString(R.string.msg_permission_tip));
                        }
                    })
                    .setPositiveButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            try {
                                //跳转到App通知设置页面，去打开App通知权限
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);

                                // The package and uid are also sent under the plain keys
                                // app_package and app_uid, alongside the Settings extras.
                                intent.putExtra("app_package", context.getPackageName());
                                intent.putExtra("app_uid", context.getApplicationInfo().uid);
                                context.startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                                //出现异常则跳转到应用设置界面
                                Intent intent = new Intent();
                                //下面这种方案是直接跳转到当前应用的设置界面。
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package: URI scopes the details screen to this app.
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                context.startActivity(intent);
                            }
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }

    /**
     * 个推解绑
     */
    private void undoGetui(){
        // With no stored client id there is nothing to unbind. A successful unbind clears this
        // value, so later calls stop here.
        String cid = SPUtil.getString("clientID", "");
        if (cid.isEmpty())return;
        User user = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        if (user==null)return;
        // The request sends the user id, client id and account with PushToken set to close. A
        // response Code of 1 counts as success.
        BindGetuiRequest request = new BindGetuiRequest();
        Map<String, String> params = new HashMap<>();
        params.put("UserId", user.UserId + "");
        params.put("ClientId", cid);
        params.put("PushToken", "close");
        params.put("Account", user.UserAccount);
        request.addParams(params);

        // subscribeOn moves the request onto the computation scheduler, so the caller is not
        // blocked.
        request.request().subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        BaseModel baseModel = new Gson().fromJson(s, BaseModel.class);
                        // The first non-1 Code clears the flag and calls undoGetui again, which
                        // rereads the client id and user. If the retry also fails, neither branch
                        // matches, so nothing is logged and the stored client id is kept.
                        if (baseModel.Code!=1&&canRetryUnbind){
                            canRetryUnbind = false;
                            undoGetui();
                            LogUtil.e("个推解绑失败");
                        }else if (baseModel.Code==1){
                            LogUtil.e("个推解绑成功");
                            SPUtil.putString("clientID","");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parsing errors are only logged, and no retry is made on this
                        // path.
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }
}
