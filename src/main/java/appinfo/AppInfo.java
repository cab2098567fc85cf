/*
 * Reads the installed app's own version code from the package manager.
 */
package appinfo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * The long version code is cast to int, which keeps only its low 32 bits; an unknown package
     * name throws NameNotFoundException.
     */
    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
    }
}
