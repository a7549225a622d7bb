package com.zalvotec.indiamarket.ytmb;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;

import org.junit.rules.ExternalResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A module's component as a test needs it (the module is not in this program, or the test sets
 * what it answers): registered for the test, it records each call and answers success, or the
 * result set for the action.
 */
public class FakeComponent extends ExternalResource implements IDynamicComponent {
    private final String mName;
    private final Map<String, CCResult> mAnswers = new HashMap<>();
    public final List<CC> calls = new CopyOnWriteArrayList<>();

    public FakeComponent(String name) {
        mName = name;
    }

    public FakeComponent answer(String action, CCResult result) {
        mAnswers.put(action, result);
        return this;
    }

    /** The last call of the action, or null. */
    public CC last(String action) {
        for (int i = calls.size() - 1; i >= 0; i--) if (calls.get(i).getActionName().equals(action)) return calls.get(i);
        return null;
    }

    @Override
    protected void before() {
        CC.registerComponent(this);
    }

    @Override
    protected void after() {
        CC.unregisterComponent(this);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean onCall(CC cc) {
        calls.add(cc);
        CCResult result = mAnswers.get(cc.getActionName());
        CC.sendCCResult(cc.getCallId(), result != null ? result : CCResult.success());
        return false;
    }
}
