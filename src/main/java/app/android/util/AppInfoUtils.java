/*
 * Reads facts about the running app and device through Android's package, connectivity and
 * permission services. The permission helpers narrow a list of permission names to those not yet
 * granted, and requestPermissions asks the user for just those. getVersionInfo puts the version
 * code and name into a Version object, together with two SHA-1 fingerprints: a hex digest of the
 * installed APK file and a Base64 digest of the first signing certificate. isNetworkConnected
 * relies on getNetworkType, and isDebuggable reads the debuggable flag of the application info.
 * Lookup failures are printed and returned as null, false or -1 rather than thrown.
 */
package app.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import kr.co.cytavo.hbqr.vo.Version;

import log.Logger;

public abstract class AppInfoUtils {

    /**
     * 지정된 권한 중 부여되지 않은 권한 목록을 반환합니다.
     */
    public static ArrayList getDeniedPermissions(Context context, ArrayList permissions) {
        // Keeps the input order, so for ["CAMERA","INTERNET"] with only INTERNET granted the
        // result is ["CAMERA"]. An empty input gives an empty list, and entries must be Strings or
        // the cast below throws.
        ArrayList deniedList = new ArrayList<>();
        for(int i=0; i < permissions.size(); i++) {
            int permissionCheck= context.checkSelfPermission((String)permissions.get(i));
            if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions.get(i));
            }
        }
        return deniedList;
    }

    /**
     * 부여되지 않은 권한을 지정된 요청 코드로 요청합니다.
     */
    public static void requestPermissions(Context context, ArrayList permissions, int code) {
        ArrayList deniedList = new ArrayList<>();
        for(int i=0; i < permissions.size(); i++) {
            int permissionCheck= ContextCompat.checkSelfPermission(context, (String)permissions.get(i));
            if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions.get(i));
            }
        }
        // When every permission is already granted, no request is made and no result callback for
        // this code arrives.
        if(deniedList.size() > 0) {
            String[] deniedPermissions = (String[]) deniedList.toArray(new String[deniedList.size()]);
            // The context must be an AppCompatActivity, because the request is started from an
            // activity; any other context throws ClassCastException here.
            AppCompatActivity cont = (AppCompatActivity) context;
            cont.requestPermissions(deniedPermissions, code);
        }
    }

    /**
     * setFlags replaces any flags set earlier.
     */
    public static void openAppSettings(Context context) {
        // 권한 설정 화면 이동.
        Logger.debug("Permission Setting move");
        // The "package:" URI opens the details screen of this app rather than the general settings
        // list.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the screen start from a context that is not an activity, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 패키지로부터 서명 값(fingerPrint)를 구한다.
     * @param  context context
     * @return String  서명 (fingerPrint)
     */
    private static String getSigningCertHash(Context context) {
        //앱의 패키지 네임을 가져옴
        PackageManager pm = context.getPackageManager();
        String pkname = context.getPackageName();
        String tag = null;

        try {
            // GET_SIGNATURES fills packageInfo.signatures, and only the first certificate is
            // hashed below.
            PackageInfo packageInfo = pm.getPackageInfo(pkname, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            byte[] cert = signatures[0].toByteArray();

            // SHA1 으로 SHA 인증서
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(cert);

            // Base64.DEFAULT ends the text with a newline, which the trim below removes.
            tag = Base64.encodeToString(md.digest(), Base64.DEFAULT);

            tag = tag.trim();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Stays null when the package or the SHA1 algorithm cannot be found.
        return tag;
    }

    /**
     * 네트워크의 타입을 확인한다. (WIFI, MOBILE)
     */
    private static int getNetworkType(Context context)
    {
        // -1 stands for no active network, and also for an active network that is neither Wi-Fi
        // nor mobile.
        int nType = -1;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                nType = ConnectivityManager.TYPE_WIFI;
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                nType = ConnectivityManager.TYPE_MOBILE;
            }
        }

        return nType;
    }

    private static String getApkSha1(Context context) {
        String sourceDir = null;
        PackageManager pm = context.getPackageManager();
        try {

            // sourceDir is the path of the installed APK, which is read and hashed in full.
            sourceDir = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo.sourceDir;

            DebugLog.debug("appPath =>"+sourceDir);

            FileInputStream fis = new FileInputStream(sourceDir);

            try {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.reset();

                // Reads in 2 KB chunks and feeds only the nread bytes actually filled, so stale
                // bytes from an earlier chunk never enter the digest.
                byte[] dat = new byte[1024 * 2];
                int nread = 0;
                while ((nread = fis.read(dat)) != -1) {
                    md.update(dat, 0, nread);
                }

                byte[] mdbytes = md.digest();

                //convert the byte to hex format
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < mdbytes.length; i++) {
                    // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1
                    // to keep a zero pad. Byte 0x0a gives 266, "10a", then "0a"; byte -1 gives
                    // 255+256=511, "1ff", then "ff". A 20-byte SHA-1 digest becomes 40 characters.
                    sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
                }

                // The finally block still closes the stream after this return.
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println("sourceDir can not find.");
        }
        catch (PackageManager.NameNotFoundException e) {
            System.out.println("packageName can not find.");
            e.printStackTrace();
        }
        // Reached on any failure, so callers must expect a null hash.
        return null;
    }

    /**
     * APK 버전 정보를 가져온다.
     * @param context context
     * @return Version versionInfo
     */
    public static Version getVersionInfo(Context context) {
        Version versionInfo = null;
        // Both hashes are computed before the package lookup, and either may be null; the Version
        // is still built with them.
        String apk_sha1 = getApkSha1(context);

        // 전자 서명 정보만 있음.
        String sign = getSigningCertHash(context);
        DebugLog.debug("context.getPackageName() =>"+context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            DebugLog.debug("info =>"+info);
            if (info != null) {
                versionInfo = new Version(info.versionCode, info.versionName, apk_sha1, sign);
                return versionInfo;
            }
        } catch(PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            DebugLog.debug("Can't find " + context.getPackageName() +" ===>"+ex);
        }
        DebugLog.debug("versionInfo is null");
        // Null is returned only when the package lookup throws or yields null.
        return versionInfo;
    }

    /**
     * 네트워크 연결 여부를 확인한다.
     */
    public static Boolean isNetworkConnected(Context context)	{
        // Any result other than -1 counts as connected, so only Wi-Fi and mobile networks report
        // true.
        if(getNetworkType(context) == -1)	{
            return false;
        }
        return true;
    }

    /**
     * 디버깅 모드 여부를 확인한다.
     */
    public static boolean isDebuggable(Context context){
        PackageManager pm = context.getPackageManager();
        boolean debuggable = false;

        try{
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            // A nonzero AND means the FLAG_DEBUGGABLE bit is set in the application flags.
            debuggable =(0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }catch(PackageManager.NameNotFoundException e){
            /*
			 * Debuggable variable will remain false
			 */
            e.printStackTrace();
        }

        return debuggable;
    }
}
