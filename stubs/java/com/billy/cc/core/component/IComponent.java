// Stand-in for the CC component library: a component that answers calls by name.
package com.billy.cc.core.component;

/**
 * A component reachable through {@link CC}. {@link #onCall} returns false when the result has
 * already been sent with {@link CC#sendCCResult} (or none will come), true when it is sent later.
 */
public interface IComponent {
    String getName();

    boolean onCall(CC cc);
}
