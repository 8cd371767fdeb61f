/*
 * Abstract base leaving subclasses to supply the value through initialValue.
 */
package com.calvifen.marmiton.base.helper;

public abstract class LazyGetter<T> {

    /**
     * Override when implementing
     */
    protected abstract T initialValue();
}
