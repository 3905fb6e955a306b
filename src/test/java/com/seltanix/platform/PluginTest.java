/*
 * Tests Plugin's static helpers: the manifest version, the clipboard copy, and two values derived
 * from the installed APK and its signer. installApkWithDex writes an APK whose 9-byte classes.dex
 * sits beside entries of 10, 7 and 0 bytes, and returns the dex CRC32. Each APK-derived
 * expectation ends with that CRC. encrypt rebuilds getUniqueKey's output independently, so whole
 * strings can be compared.
 */
package com.seltanix.platform;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginTest
{
    private final RunActivity activity = Robolectric.buildActivity(RunActivity.class).setup().get();
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] dex = "dex-bytes".getBytes(StandardCharsets.UTF_8); // 9 bytes: odd

    @After
    public void reset()
    {
        UnityPlayer.currentActivity = null;
    }

    @Test
    public void versionComesFromTheManifest()
    {
        assertEquals("1.0.0", Plugin.getAppVersionName());
        // Expects the name and code from the test manifest, as a String and a long.
        assertEquals(1L, Plugin.getAppVersionCode());
    }

    @Test
    public void copyToClipboardPutsEachTextOnTheClipboard()
    {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Two copies in a row show each call replaces the primary clip instead of keeping the
        // first.
        for (String text : new String[] { "first", "second" })
        {
            Plugin.copyToClipboard(text);
            assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    private long installApkWithDex() throws Exception
    {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("classes.dex", dex);
        entries.put("even.bin", new byte[10]);
        entries.put("odd.bin", new byte[7]);
        // The directory entry assets/ has size 0, which is even, so it adds nothing to either sum.
        entries.put("assets/", new byte[0]);
        HostApk.install(app, entries);
        CRC32 crc = new CRC32();
        crc.update(dex);
        return crc.getValue();
    }

    private static String encrypt(String content, String salt) throws Exception
    {
        // The key is the salt's UTF-8 bytes cut or zero-padded to 16 bytes, and the same 16 bytes
        // serve as the IV.
        byte[] key = Arrays.copyOf(salt.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        // The trailing newline after the Base64 text is part of the expected value.
        return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8))) + "\n";
    }

    @Test
    public void uniqueKeySumsEvenSizesForOddAndOddSizesOtherwise() throws Exception
    {
        long crc = installApkWithDex();
        // With true, the sum is even.bin's 10 plus assets/'s 0, so the text is "10" followed by
        // the CRC. With false, it is classes.dex's 9 plus odd.bin's 7, giving "16" followed by the
        // CRC.
        assertEquals(encrypt("10" + crc, "salt"), Plugin.getUniqueKey("salt", true));
        assertEquals(encrypt((9 + 7) + "" + crc, "salt"), Plugin.getUniqueKey("salt", false));
    }

    @Test
    public void uniqueKeyCutsALongSaltTo16Bytes() throws Exception
    {
        long crc = installApkWithDex();
        // A 19-byte salt must give the same key as its first 16 bytes alone.
        assertEquals(encrypt("10" + crc, "0123456789abcdef"), Plugin.getUniqueKey("0123456789abcdefXYZ", true));
    }

    @Test
    public void uniqueKeyAndSignAreEmptyWithoutClassesDex() throws Exception
    {
        HostApk.install(app, Map.of("even.bin", new byte[10]));
        HostApk.sign(app, new byte[] { 1, 2, 3 });
        // Without classes.dex both values are the empty string, even though a signer is set.
        assertEquals("", Plugin.getUniqueKey("salt", true));
        assertEquals("", Plugin.getSign());
    }

    @Test
    public void signHashesTheFirstSignerWithTheDexCrc() throws Exception
    {
        long crc = installApkWithDex();
        byte[] certificate = { 48, -126, 1, 10, 127 };
        HostApk.sign(app, certificate);
        HexFormat hex = HexFormat.of().withUpperCase();
        // Expected sign: upper-case hex of the certificate's SHA-256, then the decimal CRC
        // appended, then upper-case hex of the SHA-512 of that ASCII text.
        String sign = hex.formatHex(MessageDigest.getInstance("SHA-256").digest(certificate));
        String expected = hex.formatHex(MessageDigest.getInstance("SHA-512").digest((sign + crc).getBytes(StandardCharsets.US_ASCII)));
        // SHA-512 gives 64 bytes, so the hex must be 128 characters.
        assertEquals(128, expected.length());
        assertEquals(expected, Plugin.getSign());
    }

    @Test
    public void signIsEmptyWithoutASigner() throws Exception
    {
        installApkWithDex();
        // A dex alone is not enough: with no signer set, getSign gives the empty string.
        assertEquals("", Plugin.getSign());
    }
}
