/*
 * Checks that isTablet turns true once the configuration's smallest width reaches 600dp.
 */
package app.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void aSmallestWidthOf600dpIsATablet() {
        assertFalse(DeviceUtils.isTablet(RuntimeEnvironment.getApplication()));
        // Robolectric's default configuration is narrower, so the first check above sees a phone.
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertTrue(DeviceUtils.isTablet(RuntimeEnvironment.getApplication()));
    }
}
