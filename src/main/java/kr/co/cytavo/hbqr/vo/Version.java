/*
 * Only the four-argument constructor sets fields. lastest is read but never set here, so it stays
 * false unless something writes the field directly.
 */
package kr.co.cytavo.hbqr.vo;

/**
 * The installed APK's version, and the database record version/&lt;code&gt; that says whether it is
 * the latest.
 */
public class Version {
    private int code;
    private String name;
    private String apkSha1;
    private String sign;
    private boolean lastest;

    public Version() {
    }

    public Version(int code, String name, String apkSha1, String sign) {
        this.code = code;
        this.name = name;
        this.apkSha1 = apkSha1;
        this.sign = sign;
    }

    /** The version code as text: a version name such as "1.0" can't be a database path. */
    public String getCode() {
        // For example, code 12 gives "12".
        return String.valueOf(code);
    }

    public boolean getLastest() {
        return lastest;
    }
}
