/*
 * Holds one MessageCallback for its whole life and forwards each Message to it unchanged. Messages
 * may be sent from any thread and are handled in queue order on the main thread.
 */
package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import callback.MessageCallback;

/**
 * Runs on the main looper and hands every message to the screen that made it.
 */
public class PrintHandler extends Handler {
    private final MessageCallback callback;

    public PrintHandler(MessageCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.handleMessage(msg);
    }
}
