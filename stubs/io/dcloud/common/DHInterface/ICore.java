package io.dcloud.common.DHInterface;

/**
 * Stand-in for the io.dcloud hybrid host's core handle, handed to the core status listener.
 */
public interface ICore {

    /**
     * Told by EntryProxy when the core is ready and when its start has ended.
     */
    interface ICoreStatusListener {
        void onCoreInitEnd(ICore core);

        void onCoreReady(ICore core);

        boolean onCoreStop();
    }
}
