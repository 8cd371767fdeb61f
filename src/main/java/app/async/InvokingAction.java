/*
 * Wraps a Kotlin no-argument callback as a TimedTask whose runAction invokes the callback once per
 * call and then returns -1.
 */
package app.async;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InvokingAction extends TimedTask {

    final Function0<Unit> action;

    public InvokingAction(String tag, boolean withDelay, Function0<Unit> action) {
        super(tag, withDelay);
        this.action = action;
    }

    @Override
    public long runAction() {
        action.invoke();
        return -1L;
    }
}
