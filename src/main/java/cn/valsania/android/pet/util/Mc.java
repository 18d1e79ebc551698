/*
 * Static helpers used across the app: blank and format checks on strings, whitespace and emoji
 * stripping, price and relative-time formatting, whole-file read and write, reflection-based
 * instantiation, collection-to-text rendering, MD5 hex digests, and DESede encryption with hex
 * decoding. The methods are independent except that getInstance(String) goes through getCls,
 * md5To32 combines md5 with byte2Hex, and encrypt and decrypt share the PKCS5Padding
 * transformation string. No state is kept apart from the shared date format and the constants.
 */
package cn.valsania.android.pet.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unchecked")
public abstract class Mc {
    /**
     * Shared zero-length array, so callers need not allocate a new empty array each time.
     */
    public static final Object[] NULL_ARR = new Object[0];

    /**
     * Used by formatTime for times more than 30 days old, e.g. "2023-05-01 14:30" style output.
     */
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    public static final boolean notBlank(String str) {
        // Trimming first makes whitespace-only strings such as "  \t" count as blank, and null
        // counts as blank too.
        return str != null && str.trim().length() > 0;
    }

    public static String filterEmoji(String source,String slipStr){
        if(!TextUtils.isEmpty(source)){
            // The class covers supplementary characters and stray surrogate units, where most
            // emoji sit, and each match is replaced by slipStr; null or empty input is returned
            // unchanged.
            return source.replaceAll("[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]", slipStr);
        }else{
            return source;
        }
    }


    public static final boolean isImage(String fileName){

        // fileName must contain a dot, otherwise lastIndexOf gives -1 and substring throws;
        // "Photo.JPG" becomes ".jpg" and passes.
        String suffix = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();

        return  suffix.endsWith(".jpg")
                ||suffix.endsWith("png")
                ||suffix.endsWith("gif")
                ||suffix.endsWith("jpeg")
                ||suffix.endsWith("ico");

    }

    /**
     * True when the array is null or any element is null or whitespace-only; an empty array has
     * nothing blank and yields false, e.g. isBlank("a", " ") is true.
     */
    public static final boolean isBlank(String... str) {
        if (str != null) {

            for (int i = 0; i < str.length; i++)
                if (isBlank(str[i]))
                    return true;
            return false;
        }
        return true;
    }

    public static final boolean isBlank(String str) {
        return !notBlank(str);
    }

    public static final String getPrice(float price){
        try {
            // The ¤ sign is replaced by the default locale's currency symbol, and at most two
            // decimals are kept, so 3.456f shows digits 3.46 and 5.0f shows just 5.
            DecimalFormat df = new DecimalFormat("¤#0.##");
            return df.format(price);
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(price);
        }
    }

    public static String replaceBlankButSpace(String str) {
        String dest = "";
        if (str != null) {
            // Removes tabs, carriage returns and line feeds but keeps spaces; null gives an empty
            // string rather than null.
            Pattern p = Pattern.compile("\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    //写入文件
    public static final void writeFile(File file,String data){
        // FileWriter replaces any existing contents in the platform default charset; IOExceptions
        // are printed and swallowed, so the caller cannot tell whether the write succeeded.
        try {
            if(!file.exists()){
                file.createNewFile();
            }
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            bw.write(data);
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null or missing file and an empty string when reading fails.
     */
    public static final String readFile(File file){
        if(file==null||!file.exists()){
            return null;
        }
        String data = "";
        try {
            StringBuffer sb = new StringBuffer();
            
            BufferedReader br = new BufferedReader(new FileReader(file));
            // readLine strips line terminators, so the lines are joined with no separator, e.g.
            // "a\nb" reads back as "ab".
            String line = br.readLine();
            while(line != null){
                sb.append(line);
                line = br.readLine();
            }
            br.close();
            return sb.toString();
        } catch (Exception e) {
            return data;
        }
    }

    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // \s* matches every whitespace run, so unlike replaceBlankButSpace this also removes
            // spaces, e.g. "a b\tc" becomes "abc".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }


    /**
     * Only builds the exception after formatting the pattern; the caller must throw it.
     */
    public static final RuntimeException err(String patt, Object... args) {
        return err(String.format(patt, args));
    }

    public static final String fmt(String patt, Object... args) {
        return String.format(patt, args);
    }
    public static final RuntimeException err(String err) {
        return new RuntimeException(err);
    }

    /**
     * Returns null when the class is not found, so callers must check before use.
     */
    public static final Class<?> getCls(String cls) {
        try {
            return Class.forName(cls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes the classpath root URL, climbs three directories and appends "src"; the result depends
     * entirely on the build's output layout.
     */
    public static final String getSrcPath() {
        return new File(Mc.class.getResource("/").getPath())
                .getParentFile()
                .getParentFile()
                .getParent() + File.separator + "src";
    }

    public static final <T> T getInstance(String cls) {
        return getInstance((Class<T>) getCls(cls));
    }

    /**
     * Returns null when instantiation fails: the exception made by err is built but not thrown, so
     * a null here means the class could not be created.
     */
    public static final <T> T getInstance(Class<T> cls) {
        T obj = null;
        try {
            obj = cls.newInstance();
        } catch (Exception e) {
            Mc.err(fmt("%s instance error", cls.getName()));
        }
        return obj;
    }

    /**
     * Each element is followed by a comma and the final comma is deleted, e.g. {1, "a"} gives
     * "(1,a)"; null or empty gives "()".
     */
    public static final String toStr(Object[] objs) {

        if (objs == null || objs.length == 0)
            return "()";

        StringBuffer sb = new StringBuffer("(");

        for (int i = 0; i < objs.length; i++) {
            sb.append(objs[i]);
            sb.append(",");
        }

        sb.deleteCharAt(sb.length() - 1);

        sb.append(")");

        return sb.toString();
    }

    /**
     * Same joining as toStr but in square brackets, e.g. a list of 1 and 2 gives "[1,2]".
     */
    public static final String toArrayStr(Collection<?> objs) {

        if (objs == null || objs.isEmpty())
            return "[]";


        StringBuffer sb = new StringBuffer("[");

        Iterator<?> it = objs.iterator();

        while (it.hasNext()) {
            sb.append(it.next());
            sb.append(",");
        }

        sb.deleteCharAt(sb.length() - 1);

        sb.append("]");

        return sb.toString();
    }

    public static final String toStr(Collection<?> objs) {

        if (objs == null || objs.isEmpty())
            return "()";


        StringBuffer sb = new StringBuffer("(");

        Iterator<?> it = objs.iterator();

        while (it.hasNext()) {
            sb.append(it.next());
            sb.append(",");
        }

        sb.deleteCharAt(sb.length() - 1);

        sb.append(")");

        return sb.toString();
    }

    public static final char toChar(int i) {
        return (char) i;
    }

    public static final int toInt(char i) {
        return i;
    }


    public static final boolean isPhone(String phone) {

        // Accepts 11 digits starting with 1, where the second digit is one of 3, 5, 6, 7, 8 or 9,
        // e.g. "13812345678" matches and "12812345678" does not.
        Pattern p = Pattern.compile("^[1]([3|5|6|7|8|9][0-9]{1}|59|58|88|89)[0-9]{8}$");

        Matcher m = p.matcher(phone);

        return m.find();
    }

    public static final String formatTime(Date now) {

        Date time = new Date();

        System.err.println(new SimpleDateFormat("yyyy-MM-dd HH:ss").format(now));

        // Elapsed whole seconds from now back to the given time; a future time gives a negative
        // count and falls through to "刚刚".
        long second = (time.getTime() - now.getTime()) / 1000;



        // The branches are checked from largest unit down and the quotient truncates, e.g. 10 days
        // is 864000 s, which gives 864000 / 604800 = 1 and "1周前", while 10800 s gives "3小时前".
        if (second > 30 * 24 * 3600) {//如果大于一个月
            return dateFormat.format(now);
        } else {

            if (second >= 7 * 24 * 3600) {//大于七天小于30天
                return (second / (24 * 3600 * 7)) + "周前";
            } else
            if (second >= 24 * 3600 && second < 7 * 24 * 3600) {//大于一天小于七天
                return (second / (24 * 3600)) + "天前";
            } else if (second >= 3600 && second < (24 * 3600)) {//大于1小时
                return (second / (3600)) + "小时前";
            } else if (second >= 60 && second < (3600)) {//大于1分钟
                return (second / (60)) + "分钟前";
            } else {
                return "刚刚";
            }
        }

    }

    /**
     * Returns 32 lowercase hex characters of the MD5 of the string's default-charset bytes, or
     * null if MD5 is unavailable.
     */
    public static final String md5To32(String str) {
        String md5Str = null;
        try {
            md5Str = byte2Hex(md5(str.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Str;
    }


    public  static final byte[] md5(byte[] in)
            throws NoSuchAlgorithmException {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(in);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw e;
        }
    }

    public static String byte2Hex(byte[] b)
    {   StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes "ff" and 5
            // becomes "5", which is padded to "05" to keep two characters per byte.
            String s = Integer.toHexString(0xFF&b[i]);
            if (s.length() == 1) {
                s = "0" + s;
            }
            sb.append(s.toLowerCase());
        }
        return sb.toString();

    }


    /**
     * Transformation shared by encrypt and decrypt, so both sides always use the same mode and
     * padding.
     */
    static public String PKCS5Padding = "DESede/ECB/PKCS5Padding" ;

    public static byte[] encrypt(String message, byte[] key) throws Exception {
        // The key bytes must be a length the DESede provider accepts, otherwise cipher.init throws
        // InvalidKeyException.
        SecretKeySpec keySpec = new SecretKeySpec(key, 0,key.length, "DESede") ;
        Cipher cipher = Cipher.getInstance(PKCS5Padding) ;
        cipher.init(Cipher.ENCRYPT_MODE, keySpec) ;
        // PKCS5 padding rounds up to the 8-byte block, so a 5-byte message encrypts to 8 bytes and
        // an 8-byte one to 16.
        byte[] arr = cipher.doFinal(message.getBytes()) ;
        return arr;
    }

    public static String decrypt(byte[] message, byte[] key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, 0, key.length,"DESede") ;
        Cipher cipher = Cipher.getInstance(PKCS5Padding) ;
        cipher.init(Cipher.DECRYPT_MODE, keySpec) ;
        byte[] arr = cipher.doFinal(message) ;
        // Decoded with the platform default charset, matching the getBytes call in encrypt.
        String str = new String(arr);
        return str;
    }


    public static byte[] hex2Byte(String str)
    {
        if (str.length() < 1)
            return null;
        // Two hex digits make one byte, e.g. "0aFF" gives {10, -1}; an odd trailing digit is
        // ignored, an empty string gives null and a non-hex character throws
        // NumberFormatException.
        byte[] result = new byte[str.length()/2];
        for (int i = 0;i< str.length()/2; i++) {
            int high = Integer.parseInt(str.substring(i*2, i*2+1), 16);
            int low = Integer.parseInt(str.substring(i*2+1, i*2+2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

}
