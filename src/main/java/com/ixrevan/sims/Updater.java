/*
 * Lets the user download this app's own APK through DownloadManager, check its progress and
 * install it. The download id is kept in the "updater" SharedPreferences under KEY_DOWNLOAD_ID, so
 * the three buttons and the completion receiver all work on the same download. When a
 * download-complete broadcast carries the stored id, a dialog offers installation. installApk
 * copies the file to the cache, compares its package name with this app's and only then launches
 * the system installer.
 */
package com.ixrevan.sims;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrevan.sims.helpers.MyAlert;

public class Updater extends AppCompatActivity {

    private DownloadManager downloadManager;
    private SharedPreferences prefs;
    private static final String PREFS = "updater";
    /**
     * Both names are rebuilt in onCreate from the app name and version name. For example, app name
     * "App" and version "1.2" give the key "App-V1.2_id" and the file "App-1.2.apk", so an id
     * stored under another version's key is not found.
     */
    private static String KEY_DOWNLOAD_ID = "download_id";
    private static String APK_NAME = "sims_app.apk";

    // Persistent receiver for completed downloads
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // DownloadManager sends completion broadcasts for other downloads as well, so only an
            // id equal to the one saved by startDownload opens the dialog.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == prefs.getLong(KEY_DOWNLOAD_ID, -1)) {
                // The dialog cannot be cancelled by tapping outside it. Install Now passes the id
                // to installApk, which runs its own file and package checks.
                new AlertDialog.Builder(context)
                        .setTitle("Download completed")
                        .setMessage("An APK file downloaded successfully")
                        .setPositiveButton("Install Now", (d, w) -> installApk(id))
                        .setNegativeButton("Install Later", (d, w) -> d.dismiss())
                        .setCancelable(false)
                        .show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updater);

        // If the package info lookup fails, the default key and file name from the field
        // initialisers stay in use.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            KEY_DOWNLOAD_ID = getString(R.string.app_name) + "-V" + pInfo.versionName + "_id";
            APK_NAME = getString(R.string.app_name) + "-" + pInfo.versionName + ".apk";
        } catch (Exception e) {
        }

        Button download = findViewById(R.id.download);
        Button checkStatus = findViewById(R.id.check);
        Button install = findViewById(R.id.install);

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // prefs must be set before registerDownloadReceiver runs, because the receiver reads it
        // when a broadcast arrives.
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);

        download.setOnClickListener(v -> startDownload());
        checkStatus.setOnClickListener(v -> checkDownloadStatus());
        install.setOnClickListener(v -> forceInstallIfReady());

        // Start listening
        registerDownloadReceiver();
    }

    /**
     * Enqueues a new download into the public Downloads folder under APK_NAME, unless the stored
     * id still resolves to a downloaded file. The new id is saved so the receiver, the status
     * check and the install button can find it.
     */
    private void startDownload() {
        String url = "https://app-host.example/apk/detail?package=" + getPackageName() + "&download=1";

        // A stored id counts as existing only while DownloadManager still returns a file Uri for
        // it. A download without one is replaced by a new request.
        long existingId = prefs.getLong(KEY_DOWNLOAD_ID, -1);
        Uri uri = downloadManager.getUriForDownloadedFile(existingId);
        if (existingId != -1 && uri != null) {
            MyAlert.show(this, MyAlert.Type.INFO, "Download already exists");
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle("Downloading update")
                .setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, APK_NAME)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);

        long downloadId = downloadManager.enqueue(request);
        // apply writes to disk in the background, but the in-memory prefs already hold the new id
        // when the receiver reads it.
        prefs.edit().putLong(KEY_DOWNLOAD_ID, downloadId).apply();
        MyAlert.show(this, MyAlert.Type.INFO, "Download started");
    }

    /**
     * Looks up the stored id in DownloadManager and acts on its status. A finished download goes
     * straight to installApk, a running or paused one shows a message, and a failed one is
     * forgotten and restarted. A pending status matches no case and shows nothing.
     */
    private void checkDownloadStatus() {
        long downloadId = prefs.getLong(KEY_DOWNLOAD_ID, -1);
        if (downloadId == -1) {
            MyAlert.show(this, MyAlert.Type.INFO, "No active download");
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);

        // An empty cursor means DownloadManager no longer knows the id, which is reported the same
        // way as having no id stored.
        if (!cursor.moveToFirst()) {
            cursor.close();
            MyAlert.show(this, MyAlert.Type.INFO, "No active download");
            return;
        }

        int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
        cursor.close();

        switch (status) {
            case DownloadManager.STATUS_SUCCESSFUL:
                installApk(downloadId);
                break;
            case DownloadManager.STATUS_RUNNING:
            case DownloadManager.STATUS_PAUSED:
                MyAlert.show(this, MyAlert.Type.INFO, "Download in progress");
                break;
            case DownloadManager.STATUS_FAILED:
                // Removing the id first means startDownload finds no existing download and
                // enqueues a fresh request.
                prefs.edit().remove(KEY_DOWNLOAD_ID).apply();
                MyAlert.show(this, MyAlert.Type.ERROR, "Download failed, retrying");
                startDownload();
                break;
        }
    }

    /**
     * Resolves the downloaded file's Uri and offers a redownload when it is gone. It rejects a
     * file whose package name differs from this app's, and otherwise opens the system installer on
     * that Uri.
     */
    private void installApk(long downloadId) {
        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
        if (uri == null) {
            new AlertDialog.Builder(this)
                    .setTitle("APK not found")
                    .setMessage("The APK file is not Found or deleted! Redownload here")
                    .setPositiveButton("Redownload", (d, w) -> {
                        // Storing -1 makes startDownload fail its existing-download test, so it
                        // enqueues again.
                        prefs.edit().putLong(KEY_DOWNLOAD_ID, -1).apply();
                        startDownload();
                    })
                    .setNegativeButton("Install Later", (d, w) -> d.dismiss())
                    .setCancelable(false)
                    .show();
            return;
        }

        if (!isUpdateForThisApp(uri)) {
            MyAlert.show(this, MyAlert.Type.ERROR, "The downloaded file is not an update for this app");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant gives the installer access to the content Uri returned by
        // DownloadManager.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * getPackageArchiveInfo needs a file path, so the content is first copied to a fixed cache
     * file, then parsed; the finally block deletes the copy on every return path. Returns false if
     * the stream cannot be opened or read, if the archive cannot be parsed, or if its package name
     * differs from this app's.
     */
    private boolean isUpdateForThisApp(Uri uri) {
        File copy = new File(getCacheDir(), "update_check.apk");
        try {
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                if (in == null) {
                    return false;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | SecurityException e) {
                return false;
            }
            PackageInfo info = getPackageManager().getPackageArchiveInfo(copy.getAbsolutePath(), 0);
            return info != null && getPackageName().equals(info.packageName);
        } finally {
            copy.delete();
        }
    }

    /**
     * Skips the status query and hands the stored id straight to installApk, which deals with a
     * missing file itself.
     */
    private void forceInstallIfReady() {
        long downloadId = prefs.getLong(KEY_DOWNLOAD_ID, -1);

        if (downloadId != -1) {
            installApk(downloadId);
        } else {
            MyAlert.show(this, MyAlert.Type.INFO, "No downloaded APK");
        }
    }

    /* ================================
     SAFE BROADCAST REGISTRATION
     ================================ */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Android 13 and later take an explicit export flag; older versions use the two-argument
        // overload. The completion broadcast comes from the download provider, another app, so
        // the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is active only while this
        // activity exists.
        unregisterReceiver(receiver);  // Clean up persistent receiver
    }
}
