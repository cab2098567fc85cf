/*
 * Base splash screen. On creation it shows the splash layout, empties the app's folder in public
 * Downloads when storage access is available, then calls the subclass hooks onStartLoading
 * followed by onPrepare. openNextScreen routes to city or VTM selection based on VtmGroupManager
 * and closes the splash. Subclasses add their subscriptions to loadDisposables, which onDestroy
 * clears.
 */
package app.splash;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.SelectCityActivity;
import ru.zenrenix.taxophone.view.activities.SelectVtmActivity;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;

import vtm.VtmGroupManager;

public abstract class SplashActivity extends ActivityBase {
    /**
     * Cleared and set to null in onDestroy, so subclasses must not add to it after destruction.
     */
    protected CompositeDisposable loadDisposables = new CompositeDisposable();

    public abstract void onPrepare();
    public abstract void onStartLoading();

    /**
     * Active services lead to city selection. Otherwise any services lead to VTM selection. With
     * neither, no screen is started, but the splash still finishes.
     */
    public void openNextScreen() {
        if (VtmGroupManager.getInstance().hasActiveServices()) {
            SelectCityActivity.start(this);
        } else if (VtmGroupManager.getInstance().hasServices()) {
            SelectVtmActivity.start(this);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        if (hasStoragePermissions()) {
            clearDownloadsFolder();
        }
        // onStartLoading runs before onPrepare.
        onStartLoading();
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        if (loadDisposables != null) {
            loadDisposables.clear();
            loadDisposables = null;
        }
        super.onDestroy();
    }

    /**
     * A null from listFiles, or any failure while deleting children, is swallowed by the catch.
     * The final delete of the folder runs outside the try and only succeeds once the folder is
     * empty.
     */
    private void clearDownloadsFolder() {
        File download = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        File folder = new File(download, "Taxophone");
        if (folder.exists() && folder.isDirectory()) {
            try {
                File[] entries = folder.listFiles();
                for (File child : entries) {
                    deleteRecursively(child);
                }
            } catch (Throwable ignored) {
            }
        }
        folder.delete();
    }

    private void deleteRecursively(File entry) {
        // Children are removed first because File.delete does not remove a non-empty directory.
        if (entry.isDirectory()) {
            File[] children = entry.listFiles();
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        entry.delete();
    }

    // Runtime storage permissions are only checked between API 23 and API 32
    private boolean hasStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            boolean canWrite = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean canRead = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // Both read and write access must be granted. Outside the checked API range the method
            // returns true.
            return canWrite && canRead;
        }
        return true;
    }
}
