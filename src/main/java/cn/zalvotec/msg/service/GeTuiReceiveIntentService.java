package cn.zalvotec.msg.service;

import android.content.Context;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.data.remote.BindGetuiRequest;

import com.billy.cc.core.component.CC;
import com.igexin.sdk.GTIntentService;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives Getui's client id: keeps it in SP clientID (msg_stop_msg_service unbinds it) and binds it
 * to the logged-in user on the server.
 */
public class GeTuiReceiveIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.e("个推 clientid " + clientid);
        SPUtil.putString("clientID", clientid);
        User user = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        if (user == null) return;
        BindGetuiRequest request = new BindGetuiRequest();
        Map<String, String> params = new HashMap<>();
        params.put("UserId", user.UserId + "");
        params.put("ClientId", clientid);
        params.put("PushToken", "open");
        params.put("Account", user.UserAccount);
        request.addParams(params);
        request.request().subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        LogUtil.e("个推绑定 " + s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }
}
