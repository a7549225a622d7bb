// Stand-in for the CC component library: a component registered at run time.
package com.billy.cc.core.component;

/** A component registered with {@link CC#registerComponent}; it overrides a static one of the same name. */
public interface IDynamicComponent extends IComponent {
}
