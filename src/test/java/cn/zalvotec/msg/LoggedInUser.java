package cn.zalvotec.msg;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.AppExecutors;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.google.gson.Gson;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

/**
 * Test-only component_user answering user_get_user with a seed user, and a way to run work on
 * MsgDatabase's disk thread.
 */
public class LoggedInUser implements IDynamicComponent {
    final User user;

    private LoggedInUser(User user) {
        this.user = user;
    }

    /** Logs the seed user in (until CC.unregisterComponent). */
    public static LoggedInUser login(ApiServer server, int userId) {
        LoggedInUser c = new LoggedInUser(new Gson().fromJson(server.state.user(userId).view(), User.class));
        CC.registerComponent(c);
        return c;
    }

    @Override
    public String getName() {
        return "component_user";
    }

    @Override
    public boolean onCall(CC cc) {
        CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_user", user));
        return false;
    }

    /** Runs on the disk thread after the work queued there before. */
    public static <T> T onDisk(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new AppExecutors().diskIO().execute(task);
        return task.get(30, TimeUnit.SECONDS);
    }
}
