/*
 * Robolectric tests of the start screen. launch() builds and sets up OptionActivity, and chosen()
 * unwraps a chooser intent; MyCreationActivityTest reuses both. Each test starts from a fresh
 * activity and reads what it started with getNextStartedActivity, which hands each intent out only
 * once.
 */
package com.telvora.makemesaen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionActivityTest {

    static OptionActivity launch() {
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out and isShown() can hold.
        return Robolectric.buildActivity(OptionActivity.class).setup().get();
    }

    /** The started activity's chooser target. */
    static Intent chosen(Intent chooser) {
        // Checking the action first makes a start that skipped the chooser fail here, instead of
        // failing later on a null extra.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Also the README's start command: it saves target/start-screen.png. */
    @Test
    public void launchShowsSixTilesAndThisYearsCopyright() throws Exception {
        OptionActivity activity = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof SampleApplication);
        // SharedObjects.context is expected to hold the application object itself.
        assertEquals(RuntimeEnvironment.getApplication(), SharedObjects.context);

        // tiles and words pair by index, so reordering one array without the other breaks the
        // test; each tile's first child is taken as its label.
        int[] tiles = { R.id.cameraLayout, R.id.galleryLayout, R.id.facebookLayout, R.id.creationLayout, R.id.feedbackLayout, R.id.shareLayout };
        String[] words = { "Camera", "Gallery", "Facebook", "My Creations", "Feedback", "Share App" };
        for (int i = 0; i < tiles.length; i++) {
            LinearLayout tile = activity.findViewById(tiles[i]);
            assertTrue(tile.isShown());
            assertEquals(words[i], ((TextView) tile.getChildAt(0)).getText().toString());
        }
        String copyright = ((TextView) activity.findViewById(R.id.copyrightTxt)).getText().toString();
        assertTrue(copyright, copyright.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on setup() having laid out
        // the decor view.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void backClosesTheScreenAndShowsTheLoadedInterstitial() {
        OptionActivity activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // This is the log line the InterstitialAd stub writes in show(), so the test passes only
        // if pressing back reached show().
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.equals("interstitial shown")));
    }

    @Test
    public void feedbackTileOpensAnEmail() {
        OptionActivity activity = launch();
        activity.findViewById(R.id.feedbackLayout).performClick();
        Intent email = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // ACTION_SENDTO with mailto data limits the chooser to apps that handle email.
        assertEquals("mailto", email.getData().getScheme());
    }

    @Test
    public void shareTileSharesTheAppsLink() {
        OptionActivity activity = launch();
        activity.findViewById(R.id.shareLayout).performClick();
        Intent share = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must carry this package's id as an id= query parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.telvora.makemesaen"));
    }

    /** Option "3" needs a connection: offline the tile shows "ERROR" and opens nothing. */
    @Test
    public void facebookTileOfflineShowsErrorAndStartsNothing() {
        OptionActivity activity = launch();
        // A null active network makes the shadow ConnectivityManager report the device as offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.facebookLayout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("ERROR", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
