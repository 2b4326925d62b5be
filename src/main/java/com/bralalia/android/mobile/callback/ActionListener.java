package com.bralalia.android.mobile.callback;

/**
 * Simple action callback, notified when a task is completed.
 */
public interface ActionListener {
    /**
     * Takes no arguments, so the listener learns only that the task finished, not its result.
     */
    public void onCompleted();
}
