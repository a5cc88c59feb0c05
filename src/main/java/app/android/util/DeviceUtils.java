/*
 * Classifies the device as tablet or phone from its smallest screen width in dp, and logs the
 * value either way.
 */
package app.android.util;

import android.content.Context;
import android.content.res.Configuration;

import log.Logger;

public abstract class DeviceUtils {
    /**
     * 디바이스가 폰/태블릿 여부를 리턴한다.
     * @param context 현재 context
     * @return boolean
     */
    public static boolean isTablet(Context context) {
        if(context == null)
            return false;

        Configuration config = context.getResources().getConfiguration();
        // 600dp and up counts as a tablet, so 600 is a tablet and 599 a phone; a null context
        // counts as a phone.
        if(config.smallestScreenWidthDp >= 600) {
            Logger.info("config.smallestScreenWidthDp : " + config.smallestScreenWidthDp + "태블릿 입니다.");
            return true;
        } else {
            Logger.info("config.smallestScreenWidthDp : " + config.smallestScreenWidthDp + "폰 입니다." );
            return false;
        }
    }
}
