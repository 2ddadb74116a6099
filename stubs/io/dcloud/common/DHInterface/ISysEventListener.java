package io.dcloud.common.DHInterface;

/**
 * Stand-in for the io.dcloud hybrid host's activity event listener: a web app registers it for an
 * event type and gets that activity event; true means it took the event.
 */
public interface ISysEventListener {

    enum SysEventType {
        onActivityResult, onKeyDown, onKeyUp, onKeyLongPress, onCreateOptionMenu
    }

    boolean onExecute(SysEventType type, Object args);
}
