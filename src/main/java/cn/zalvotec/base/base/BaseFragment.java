/*
 * Base for the app's fragments: onCreate loads the logged-in user through the user component and
 * makes a loading dialog on the host activity, and onDestroy stops any poll.
 */
package cn.zalvotec.base.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.widget.LoadingDialog;

import com.billy.cc.core.component.CC;

/**
 * The app's fragments: the logged-in user, a loading dialog and a repeating poll on the main thread.
 */
public class BaseFragment extends Fragment {

    protected User mUser;
    protected LoadingDialog mLoadingDialog;

    private final Poller mPoller = new Poller();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same component call as in BaseActivity; each fragment holds its own reference.
        mUser = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        // getActivity returns the host, since the fragment is attached by the time onCreate runs.
        mLoadingDialog = new LoadingDialog(getActivity());
    }

    @Override
    public void onDestroy() {
        cancelPolling();
        super.onDestroy();
    }

    public boolean isBackground() {
        // A resumed fragment also counts as background when its user-visible hint is false, as for
        // a pager page that is off screen.
        return !isResumed() || getUserVisibleHint() == false;
    }

    public void reStartPolling(Runnable task, long periodMs) {
        mPoller.start(task, periodMs);
    }

    public void cancelPolling() {
        mPoller.cancel();
    }

    public void refreshLoginUser(User user) {
        mUser = user;
    }
}
