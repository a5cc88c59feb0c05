/*
 * Checks that DebugLog writes under the tag Dlog only while HbqrApplication.DEBUG is true, with
 * the caller's class and method in brackets.
 */
package app.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import kr.co.cytavo.hbqr.HbqrApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @After
    public void tearDown() {
        // DEBUG is static, so it is reset for any test that runs after this one in the same
        // process.
        HbqrApplication.DEBUG = false;
    }

    private static void logFromHere(String text) {
        DebugLog.debug(text);
    }

    @Test
    public void logsFileAndMethodUnderDlogOnlyWhenDebugging() {
        HbqrApplication.DEBUG = false;
        logFromHere("hidden");
        assertTrue(ShadowLog.getLogsForTag("Dlog").isEmpty());

        HbqrApplication.DEBUG = true;
        logFromHere("shown");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Dlog");
        assertEquals(1, logs.size());
        // The message must be "[DebugLogTest::", then a method name, then "] " and the text.
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches("\\[DebugLogTest::\\w+\\] shown"));
    }
}
