package cn.zalvotec.device.processor;

import com.billy.cc.core.component.CC;

/**
 * One action of component_device. onActionCall returns true when the result is sent later.
 */
public interface IActionProcessor {
    String getActionName();

    boolean onActionCall(CC cc);
}
