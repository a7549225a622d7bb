// Stand-in for the CC component library: lets a component ask to run an action on the main thread.
package com.billy.cc.core.component;

public interface IMainThread {
    /** {@code Boolean.TRUE} makes {@link IComponent#onCall} run on the main thread. */
    Boolean shouldActionRunOnMainThread(String actionName, CC cc);
}
