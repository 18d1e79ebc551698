package cn.valsania.android.pet.model;

/**
 * Latest app version on the server.
 */
public class Version {
    /**
     * Compared with the installed versionCode.
     */
    private int code;

    /**
     * Stays 0 if never set, which is lower than any positive installed versionCode.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
