/*
 * Static helpers called from Unity that read facts about the running app's own package: the
 * version name and version code, a clipboard copy done on the UI thread, and two fingerprints
 * built from the APK. getUniqueKey adds up the sizes of the APK's zip entries that share one
 * parity, appends the classes.dex CRC, and AES-encrypts the result with a salt to give Base64.
 * getSign hashes the first signing certificate with SHA-256, then hashes that hex together with
 * the dex CRC using SHA-512, returning uppercase hex. Every method reads
 * UnityPlayer.currentActivity, so that activity must exist before any call. Caught failures yield
 * an empty string or 0 instead of an exception.
 */
package com.seltanix.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Plugin
{
    /**
     * Posts the runnable to the current Unity activity's UI thread and returns at once, without
     * waiting for the runnable to run.
     */
    protected static void runSafe(final Runnable runnable)
    {
        UnityPlayer.currentActivity.runOnUiThread(runnable);
    }

    // 앱의 버전정보를 얻습니다.
    public static String getAppVersionName() {
        Activity activity = UnityPlayer.currentActivity;

        // Stays empty if the package lookup fails; versionName itself can also be null when the
        // manifest sets none.
        String tempVersion = "";

        try
        {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            tempVersion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return tempVersion;
    }

    @SuppressLint("NewApi")
    public static long getAppVersionCode()
    {
        Activity activity = UnityPlayer.currentActivity;

        long tempVersion = 0;

        try
        {
            // Below API 28 the int versionCode is widened to long. From API 28 on,
            // getLongVersionCode also carries versionCodeMajor in the high 32 bits.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                tempVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            else
                tempVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
        }catch(PackageManager.NameNotFoundException e){ e.printStackTrace(); }

        return tempVersion;
    }

    /**
     * text를 클립보드에 복사하는 메소드입니다.
     *
     * @param text 복사할 문자열
     */
    @SuppressLint("NewApi")
    public  static void copyToClipboard(final String text) {
        // The clipboard write happens later on the UI thread, so this method returns before the
        // text is actually set.
        runSafe(new Runnable()
        {
            @Override
            public void run()
            {
                Activity activity = UnityPlayer.currentActivity;

                // Before API 11 only the legacy text clipboard exists. Newer releases take a
                // ClipData with a null label.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                            activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                            activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, text);
                    clipboard.setPrimaryClip(clip);
                }
            }
        });

    }

    /**
     * apk 내 파일 크기의 합과 classes.dex의 crc로 만든 값을 salt로 암호화해 반환합니다.
     *
     * isOdd true일 경우 짝수 크기 파일들의 사이즈를 합산합니다.
     * isOdd false일 경우 홀수 크기 파일들의 사이즈를 합산합니다.
     *
     * */
    public static String getUniqueKey(String salt, boolean isOdd){
        Activity activity = UnityPlayer.currentActivity;

        String result = "";

        try {
            String sourceDir = activity.getPackageCodePath(); //apk 위치

            ZipFile zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries(); // apk의 모든 파일 정보를 뽑아옴

            // Example: with non-directory entries of 10, 7 and 4 bytes, the sum is 14 when isOdd
            // is true and 7 when it is false.
            long totalSize = 0;
            while(enumeration.hasMoreElements()){
                ZipEntry zipEntry = enumeration.nextElement();
                // getSize returns -1 when the size is unknown. Since -1 % 2 is -1, not 0, such an
                // entry counts as odd and lowers the sum by one when isOdd is false.
                long entrySize = zipEntry.getSize();
                if(!zipEntry.isDirectory()) {

                    if(entrySize % 2 == 0){ //짝수 사이즈
                        totalSize += isOdd ? entrySize : 0;
                    }else{ //홀수 사이즈
                        totalSize += isOdd ? 0 : entrySize;
                    }

                }
            }

            // If the APK has no classes.dex, getEntry returns null and getCrc throws, so the
            // method returns an empty string.
            ZipEntry dexEntry = zipFile.getEntry("classes.dex"); // dex를 뽑아옴

            // The two decimal strings are joined with no separator, e.g. a sum of 14 and a CRC of
            // 305419896 give "14305419896".
            String sample = Long.toString(totalSize) + Long.toString( dexEntry.getCrc() );

            zipFile.close();

            result = Encrypt( sample, salt );

        }catch (Exception e){
        }

        return result;
    }

    /**
     * Returns the encrypted decimal CRC only when key equals that decimal string exactly.
     * Otherwise, or if encryption throws, it returns "".
     */
    private static String convertKey(String key, CRC32 crc, String salt){

        String newKey = Long.toString(crc.getValue());

        String result = "";

        if(key.equals(newKey)){
            try{
                result = Encrypt(newKey, salt);
            }catch (Exception e){}
        }

        return result;
    }

    private static String Encrypt(String content, String password) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is the password's UTF-8 bytes cut or zero-padded to 16, giving AES-128. For
        // example, a 5-byte salt fills bytes 0 to 4 and leaves 11 zeros. The same array also
        // serves as the IV, so equal content and salt always give equal output.
        byte[] keyBytes = new byte[16];
        byte[] b = password.getBytes("UTF-8");
        int len = b.length;
        if (len > keyBytes.length) len = keyBytes.length;

        System.arraycopy(b, 0, keyBytes, 0, len);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // PKCS5 padding rounds up to whole 16-byte blocks. An 11-byte sample gives 16 cipher
        // bytes, which become 24 Base64 characters plus the line break.
        byte[] results = cipher.doFinal(content.getBytes("UTF-8"));
        // Base64.DEFAULT appends a line break, so compared values must keep it.
        return Base64.encodeToString(results, Base64.DEFAULT);
    }

    /**
     * getSign 사인정보 반환
     * 사인키 얻기
     */
    public static String getSign(){

        Activity activity = UnityPlayer.currentActivity;
        String result = "";
        try {

            // From API 28 on, signingInfo reports the current signers; older releases use the
            // signatures array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                Signature[] signatures = pi.signingInfo.getApkContentsSigners();

                // The loop returns on its first pass, so only the first signer is used. An empty
                // array falls through to "".
                for ( int i = 0; i < signatures.length; i++ )
                {
                    return convertSign(signatures[i].toByteArray());
                }
            } else {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = pi.signatures;

                for ( int i = 0; i < signatures.length; i++ )
                {
                    return convertSign(signatures[i].toByteArray());
                }

            }

        }catch (Exception e){
        }

        return result;
    }

    private static String convertSign(byte[] data)
    {
        // Yields the certificate's SHA-256 as 64 uppercase hex characters, which is then salted
        // with the dex CRC below.
        String sign = changeSign(data);

        //sign + dex crc 로 sha512 만들기

        Activity activity = UnityPlayer.currentActivity;

        String result = "";
        try {
            String sourceDir = activity.getPackageCodePath();
            ZipFile zipFile = new ZipFile(sourceDir); // 앱의 apk

            ZipEntry dexEntry = zipFile.getEntry("classes.dex");
            // The entry's CRC was read from the zip's central directory when the file was opened,
            // so getCrc still works after close.
            zipFile.close();

            MessageDigest digest;
            digest = MessageDigest.getInstance("SHA-512");
            // getBytes uses the default charset, but the input is only hex letters and digits. The
            // SHA-512 digest becomes 128 hex characters.
            digest.update( ( sign + Long.toString(dexEntry.getCrc()) ).getBytes() );

            result = bytesToHex( digest.digest() );

        }catch (Exception e){
        }

        return result;
    }

    private static String changeSign(byte[] data){

        String result = "";
        try{

            MessageDigest digest;

            digest = MessageDigest.getInstance("SHA-256");
            digest.update(data);
            result = bytesToHex(digest.digest());

        }catch (NoSuchAlgorithmException e){ }

        return result;
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xFF turns a
     * negative byte such as -1 into 255, giving "FF".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
