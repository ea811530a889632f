/*
 * Robolectric tests of UpdateChecker, reached through MainActivity, and of the Updater activity.
 * The StandIn server answers the APK detail request with the versionCode and versionName given to
 * start. The Updater tests use Robolectric's DownloadManager shadow: they set each request's
 * status by hand, serve an APK file for the download's URI, then read the message or title of the
 * latest alert. Each Updater test follows one flow: enqueuing, checking status, installing, or
 * reacting to the completion broadcast.
 */
package com.ixrevan.sims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * THIS_APK is a resources package of this app, so it is accepted as an update. OTHER_APK is
     * the framework resource package, which belongs to another package, and the install test
     * expects it to be refused.
     */
    private static final String THIS_APK = "target/resources.ap_";
    private static final String OTHER_APK = "/usr/share/android-framework-res/framework-res.apk";

    @Rule
    public final StandInSupport server = new StandInSupport();
    private Updater updater;
    private DownloadManager downloads;

    @Test
    public void newerVersionIsOfferedOnceAndOpensUpdater() throws Exception {
        // versionCode 2 is newer than the installed version. The next test shows that versionCode
        // 1 brings no offer, so 2 is the newer case.
        server.start(Map.of(), Map.of("com.ixrevan.sims", new String[]{"2", "1.1"}));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The extra 1.5 seconds lets a second check, from onCreate or onResume, show a duplicate
        // if it were going to; exactly one dialog must have been shown.
        StandInSupport.idleFor(1500);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));
        // The Update button starts Updater from the activity that got the offer.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Updater.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sameVersionOrUnreachableHostOffersNothing() throws Exception {
        // This test makes two runs: one with the same versionCode 1 and one with the server
        // stopped. Shown dialogs accumulate across both, so the empty list covers both cases.
        server.start(Map.of(), Map.of("com.ixrevan.sims", new String[]{"1", "1.0"}));
        Robolectric.buildActivity(MainActivity.class).setup();
        StandInSupport.idleFor(2000);

        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        StandInSupport.idleFor(2000);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    private void openUpdater() {
        updater = Robolectric.buildActivity(Updater.class).setup().get();
        // Taken from the Updater activity itself, so the requests the test inspects are the ones
        // Updater enqueued.
        downloads = (DownloadManager) updater.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void click(int id) {
        updater.findViewById(id).performClick();
        // Idling the main looper lets the click's dialog appear before the alert is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alertText() {
        // alert_text belongs to the MyAlert layout, so this reads only MyAlert dialogs; titled
        // dialogs are read by latestTitle instead.
        TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_text);
        return text.getText().toString();
    }

    private static String latestTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /**
     * Updater stores the download id under a key that holds the version name 1.0; -1 means no id
     * is stored.
     */
    private long storedId() {
        SharedPreferences prefs = updater.getSharedPreferences("updater", Context.MODE_PRIVATE);
        return prefs.getLong("SIMS-V1.0_id", -1);
    }

    /**
     * Sets the status on the shadow request that DownloadManager reports for this id, moving the
     * download along by hand.
     */
    private void setStatus(long id, int status) {
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
    }

    /**
     * Registers the file's contents for the download's URI, so Updater reads this APK when it
     * opens the downloaded file.
     */
    private void serve(long id, String apk) throws Exception {
        shadowOf(updater.getContentResolver())
                .registerInputStream(downloads.getUriForDownloadedFile(id), new FileInputStream(apk));
    }

    @Test
    public void downloadIsEnqueuedOnceWhileItExists() {
        openUpdater();
        click(R.id.download);
        assertEquals("Download started", alertText());
        long id = storedId();
        // The file goes to the Download folder under a name built from the version name:
        // SIMS-1.0.apk.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(id)).getDestination().getPath()
                .endsWith("/Download/SIMS-1.0.apk"));

        // Once the first request is marked successful, a second Download click only reports that
        // it exists, leaving one request in total.
        setStatus(id, DownloadManager.STATUS_SUCCESSFUL);
        click(R.id.download);
        assertEquals("Download already exists", alertText());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void checkStatusFollowsTheDownload() throws Exception {
        openUpdater();
        click(R.id.check);
        assertEquals("No active download", alertText());

        click(R.id.download);
        long first = storedId();
        setStatus(first, DownloadManager.STATUS_RUNNING);
        click(R.id.check);
        assertEquals("Download in progress", alertText());

        // After a failed download, Check starts a new one under a new id that replaces the stored
        // one.
        setStatus(first, DownloadManager.STATUS_FAILED);
        click(R.id.check);
        assertEquals("Download started", alertText());
        long second = storedId();
        assertNotEquals(first, second);

        setStatus(second, DownloadManager.STATUS_SUCCESSFUL);
        // A successful download of this app's APK makes Check launch the package installer with an
        // ACTION_VIEW intent of the APK type.
        serve(second, THIS_APK);
        click(R.id.check);
        Intent installer = shadowOf(updater).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void installChecksTheDownloadedFile() throws Exception {
        openUpdater();
        // With no stored download, Install shows an error alert.
        click(R.id.install);
        assertEquals("No downloaded APK", alertText());

        click(R.id.download);
        long id = storedId();
        // The download is enqueued but not successful, so no file is found. The dialog's positive
        // button enqueues a fresh download, whose new id is read again below.
        click(R.id.install);
        assertEquals("APK not found", latestTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download started", alertText());

        id = storedId();
        setStatus(id, DownloadManager.STATUS_SUCCESSFUL);
        serve(id, OTHER_APK);
        // A successful download of another package's APK is refused.
        click(R.id.install);
        assertEquals("The downloaded file is not an update for this app", alertText());
    }

    @Test
    public void completionBroadcastOffersInstallForTheStoredDownloadOnly() {
        openUpdater();
        click(R.id.download);
        long id = storedId();

        // A completion broadcast for a different id (id + 1) is ignored: the latest alert is still
        // the one from the Download click.
        updater.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download started", alertText());

        updater.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast for the stored id brings a dialog titled Download completed.
        assertEquals("Download completed", latestTitle());
    }
}
