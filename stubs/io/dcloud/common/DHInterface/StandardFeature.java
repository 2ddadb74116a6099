package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the io.dcloud hybrid host's plugin base class. The host makes one instance per
 * plugin class, calls onStart once, then calls its public methods action(IWebview, JSONArray).
 * It is an ISysEventListener (plugins name SysEventType unqualified); it takes no event unless a
 * plugin overrides onExecute and registers itself.
 */
public class StandardFeature implements ISysEventListener {
    public void onStart(Context context, Bundle savedInstanceState, String[] runtimeArgs) {
    }

    @Override
    public boolean onExecute(SysEventType type, Object args) {
        return false;
    }
}
