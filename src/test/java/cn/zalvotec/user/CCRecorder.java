/*
 * Registers with CC under the given name when it is constructed and, until unregister is called,
 * appends each action name it receives to actions and answers with success at once.
 */
package cn.zalvotec.user;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for another module's component in a test: records the actions called on it.
 */
public class CCRecorder implements IDynamicComponent {
    /**
     * A thread-safe list, so the test can read additions whichever thread CC uses to call onCall.
     */
    public final List<String> actions = new CopyOnWriteArrayList<>();
    private final String mName;

    public CCRecorder(String name) {
        mName = name;
        CC.registerComponent(this);
    }

    public void unregister() {
        CC.unregisterComponent(this);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean onCall(CC cc) {
        actions.add(cc.getActionName());
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // The result has already been sent, so returning false tells CC not to wait for a later
        // one.
        return false;
    }
}
