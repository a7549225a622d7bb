/*
 * Exposes three device actions to other modules through the CC component bus: calling the device,
 * starting a monitor call, and opening the member manager. onCall reads the selected device from
 * the call's params, fetches the current user synchronously from component_user, then branches on
 * the action name. The call and monitor actions each run one asynchronous lookup, show a
 * LoadingDialog meanwhile, and open an activity from the result; canClick blocks a second lookup
 * until the callback resets it. Every action replies success at once, before any lookup finishes.
 */
package com.zalvotec.individualandstudent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UserUtil;
import cn.zalvotec.base.widget.LoadingDialog;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IComponentCallback;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;
import com.zalvotec.individualandstudent.data.remote.request.GetFamilyAccountRequest;
import com.zalvotec.individualandstudent.ui.IASDevicePhoneNumEditActivity;
import com.zalvotec.individualandstudent.ui.IASMakeCallDialogActivity;
import com.zalvotec.individualandstudent.ui.IASMakeMonitorDialogActivity;
import com.zalvotec.individualandstudent.ui.IASMemberManagerActivity;
import com.zalvotec.individualandstudent.ui.IASMemberPhoneEditActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ComponentIndividualAndStudent implements IComponent {

    /**
     * Cleared when a call or monitor lookup starts and set again in its callbacks; while false
     * those two actions do nothing, though onCall still replies success.
     */
    private boolean canClick = true;
    /**
     * Holds only the most recent dialog; each lookup replaces it, and callbacks dismiss whatever
     * this field points to at that moment.
     */
    private LoadingDialog loadingDialog;

    @Override
    public String getName() {
        // Name other modules pass to CC to route calls to this component.
        return "component_individual_and_student";
    }

    @Override
    public boolean onCall(final CC cc) {
        // Done for every action: the user comes from a blocking call to component_user, and a
        // missing device or user turns any action into a no-op.
        final Context context = cc.getContext();
        final Device device = cc.getParamItem("map_key_selected_device");
        CCResult ccResult = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call();
        final User user = ccResult.getDataItem("user_key_user");

        switch (cc.getActionName()) {
            case "individual_and_student_make_call":
                if (device != null && user != null && canClick) {
                    canClick = false;
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.show();
                    // Reloads the device through component_device; the callback runs on the main
                    // thread, so it can dismiss the dialog and start activities directly.
                    CC.obtainBuilder("component_device").setActionName("device_get_device_info_by_imei").addParam("map_key_selected_device", device).build()
                            .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                @Override
                                public void onResult(CC cc, CCResult result) {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    // On failure nothing is opened, but the dialog is still
                                    // dismissed above and canClick reset below.
                                    if (result.isSuccess()) {
                                        Device deviceInfo = result.getDataItem("map_key_selected_device");
                                        Intent intent;
                                        // No TMB number on the reloaded device means there is
                                        // nothing to dial, so the number editor opens with the
                                        // originally passed device rather than deviceInfo.
                                        if (TextUtils.isEmpty(deviceInfo.TMB)) {
                                            intent = new Intent(context, IASDevicePhoneNumEditActivity.class);
                                            intent.putExtra("map_key_selected_device", device);
                                            // NEW_TASK is required here and below because cc's
                                            // context is not guaranteed to be an Activity.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        } else {
                                            intent = new Intent(context, IASMakeCallDialogActivity.class);
                                            intent.putExtra("phoneNum", deviceInfo.TMB);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        }
                                    }
                                    canClick = true;
                                }
                            });
                }
                break;
            case "individual_and_student_monitor":
                if (device != null && user != null && canClick) {
                    canClick = false;
                    // Asks for the device's family accounts, keyed by the device's II value sent
                    // as IMEI and by the user's id.
                    GetFamilyAccountRequest request = new GetFamilyAccountRequest();
                    request.addParams("IMEI", String.valueOf(device.II));
                    request.addParams("UserId", String.valueOf(user.UserId));
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.show();
                    request.request()
                            .subscribeOn(Schedulers.computation()) // 请求在新的线程中执行
                            .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                            .subscribe(new Consumer<BaseModel<ArrayList<FamilyModel>>>() {
                                @Override
                                public void accept(BaseModel<ArrayList<FamilyModel>> model) throws Exception {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    // Any Code other than 1 is treated as an empty list, which
                                    // routes to the create branch below instead of reporting an
                                    // error.
                                    ArrayList<FamilyModel> familyList = new ArrayList<>();
                                    if (model.Code == 1) {
                                        familyList = model.Data;
                                    }
                                    if (familyList != null && familyList.size() > 0) {
                                        // Accounts for which UserUtil.isIMEI holds look only at
                                        // the first entry: an empty Tel opens the editor at index
                                        // 0, otherwise its ShortNum, or its Tel when ShortNum is
                                        // empty, becomes the monitor number.
                                        if (UserUtil.isIMEI(user)) {
                                            if (TextUtils.isEmpty(familyList.get(0).Tel)) {//当前不存在主监护人需要编辑主监护人
                                                Intent intent = new Intent(context, IASMemberPhoneEditActivity.class);
                                                intent.putExtra("mFamilyList", familyList);
                                                intent.putExtra("mFamilyIndex", 0);
                                                intent.putExtra("mOperateRole", 2);
                                                intent.putExtra("isYourself", true);
                                                intent.putExtra("terId", device.II);
                                                intent.putExtra("ic", device.IC);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                            } else {
                                                String phoneNumber = "";
                                                phoneNumber = TextUtils.isEmpty(familyList.get(0).ShortNum) ? familyList.get(0).Tel : familyList.get(0).ShortNum;
                                                Intent intent = new Intent(context, IASMakeMonitorDialogActivity.class);
                                                intent.putExtra("map_key_selected_device", device);
                                                intent.putExtra("mFamilyList", familyList);
                                                intent.putExtra("mFamilyNumber", phoneNumber);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                            }
                                        } else {
                                            String phoneNumber = "";
                                            String shortNumber = "";
                                            // Finds the entry whose Tel equals the user's account;
                                            // the loop never stops early, so with duplicates the
                                            // last match wins, and with no match shortNumber stays
                                            // empty.
                                            for (FamilyModel item : familyList) {
                                                if (user.UserAccount.equals(item.Tel)) {
                                                    shortNumber = TextUtils.isEmpty(item.ShortNum) ? item.Tel : item.ShortNum;
                                                }
                                            }
                                            // Agents monitor through the first entry's Tel, or an
                                            // empty string if unset; other users get their own
                                            // entry's number found above, which may be empty.
                                            if (UserUtil.isAgent(user)) {
                                                phoneNumber = TextUtils.isEmpty(familyList.get(0).Tel) ? "" : familyList.get(0).Tel;
                                            } else {//用户账号
                                                phoneNumber = shortNumber;
                                            }
                                            Intent intent = new Intent(context, IASMakeMonitorDialogActivity.class);
                                            intent.putExtra("map_key_selected_device", device);
                                            intent.putExtra("mFamilyList", familyList);
                                            intent.putExtra("mFamilyNumber", phoneNumber);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        }
                                    } else {//不存在家庭成员 需要创建家庭成员
                                        // A successful reply may still carry null Data, so a null
                                        // list is replaced here, then seeded with one placeholder
                                        // entry of Sort 1 named text_main_guardian for the editor
                                        // to fill at index 0.
                                        if (familyList == null) {
                                            familyList = new ArrayList<>();
                                        }
                                        if (familyList.size() < 1) {
                                            FamilyModel familyModel = new FamilyModel();
                                            familyModel.Sort = 1;
                                            familyModel.Name = context.getResources().getString(R.string.text_main_guardian);
                                            familyList.add(familyModel);
                                        }

                                        Intent intent = new Intent(context, IASMemberPhoneEditActivity.class);
                                        intent.putExtra("mFamilyList", familyList);
                                        intent.putExtra("mFamilyIndex", 0);
                                        intent.putExtra("mOperateRole", 2);
                                        intent.putExtra("isYourself", true);
                                        intent.putExtra("terId", device.II);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                    canClick = true;
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    ToastHelper.showToast(throwable.getMessage());
                                    canClick = true;
                                }
                            });
                }
                break;
            // Opens the member manager directly with no lookup, so this action ignores canClick.
            case "individual_and_student_open_member_manager":
                if (device != null && user != null) {
                    Intent intent = new Intent(context, IASMemberManagerActivity.class);
                    intent.putExtra("map_key_selected_device", device);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;
        }
        // Success is sent here for every action, including unknown or skipped ones, before any
        // asynchronous lookup has finished; returning false fits a result that has already been
        // sent.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
