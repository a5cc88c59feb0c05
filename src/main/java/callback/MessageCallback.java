/*
 * Implementations receive each Message on the main thread, because PrintHandler runs on the main
 * looper.
 */
package callback;

import android.os.Message;

/**
 * A screen that takes the messages of its handler.PrintHandler.
 */
public interface MessageCallback {
    void handleMessage(Message msg);
}
