/*
 * Gives Robolectric tests an installed package to read. install writes the entries into a zip in a
 * temporary file and points the base context's package info at that path. sign replaces the
 * package's SigningInfo with one holding a single certificate. The two calls are independent and
 * can be made in either order.
 */
package com.seltanix.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.util.ReflectionHelpers;

/** Plays the installed package, which Robolectric lacks: an APK file with the given entries, and a signer. */
public class HostApk
{
    public static void install(Application app, Map<String, byte[]> entries) throws Exception
    {
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk)))
        {
            for (Map.Entry<String, byte[]> entry : entries.entrySet())
            {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                // Entries go in the map's iteration order; an empty value, as for a directory
                // name, gives an entry of size 0.
                zip.write(entry.getValue());
            }
        }
        // Only the base context's mPackageInfo gets the new mAppDir; the temporary file stays
        // until the JVM exits.
        ReflectionHelpers.setField(ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo"), "mAppDir", apk.getPath());
    }

    public static void sign(Application app, byte[] certificate)
    {
        SigningInfo signingInfo = new SigningInfo();
        shadowOf(signingInfo).setSignatures(new Signature[] { new Signature(certificate) });
        // Writes into the shadow package manager's own record for this package, so later package
        // lookups carry this signer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signingInfo;
    }
}
