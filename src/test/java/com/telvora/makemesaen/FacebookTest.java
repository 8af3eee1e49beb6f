/*
 * Robolectric tests of the Facebook path: the sign-in result, AlbumDialog's two steps, the picked
 * photo shown in ImageActivity and its save, plus FAImageLoader's caching. Before each test, a
 * folder tree under the cache directory is built as the album data, and GraphRequest is pointed at
 * it through a system property: user 42 with the albums Holidays and Pets, and two one-colour
 * photos in Holidays. The photos are told apart by colour, red for beach and green for hill, so
 * the checks read a pixel rather than a name. After each test the shared loader is destroyed, so
 * the next test starts it afresh.
 */
package com.telvora.makemesaen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.GraphRequest;
import com.facebook.login.widget.LoginButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvora.makemesaen.utility.FAImageLoader;
import com.telvora.makemesaen.utility.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * NATIVE graphics decodes and draws real pixels, which the colour checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookTest {
    File graph;

    @Before
    public void graphFolder() throws Exception {
        graph = new File(RuntimeEnvironment.getApplication().getCacheDir(), "graph");
        new File(graph, "42/Holidays").mkdirs();
        // Pets gets a folder but no photos, so it is listed as an album that holds nothing.
        new File(graph, "42/Pets").mkdirs();
        ImageActivityTest.picture(new File(graph, "42/Holidays/beach.jpg"), 120, 90, Color.RED);
        ImageActivityTest.picture(new File(graph, "42/Holidays/hill.jpg"), 120, 90, Color.GREEN);
        System.setProperty(GraphRequest.FOLDER_PROPERTY, graph.getPath());
    }

    @After
    public void stopLoader() {
        // The loader is a shared instance; without this, its threads and caches would carry over
        // into the next test.
        FAImageLoader.sharedInstance(RuntimeEnvironment.getApplication()).onDestroy();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of running main-looper work and then sleeping 20 ms, about five seconds
        // in all, to wait for work that finishes on other threads.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A condition that is still false after the last round fails the test here.
        assertTrue(done.getAsBoolean());
    }

    static boolean shows(ImageView image, int color) {
        // The instanceof check comes first because shownColor casts to BitmapDrawable.
        return image.getDrawable() instanceof BitmapDrawable && ImageActivityTest.near(color, ImageActivityTest.shownColor(image));
    }

    @Test
    public void signInListsAlbumsThenPhotosAndShowsAndSavesThePickedOne() throws Exception {
        ImageActivity activity = ImageActivityTest.open(R.id.facebookLayout).get();
        // Opening the Facebook tile starts sign-in for a result; the reply's user id 42 matches
        // the folder 42 built in graphFolder.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginButton.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(LoginButton.EXTRA_USER_ID, "42"));

        await(() -> ShadowDialog.getLatestDialog() instanceof AlbumDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView albums = dialog.findViewById(R.id.albumList);
        // Holidays is row 0 and Pets row 1; the empty album is still listed.
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Holidays", albums.getAdapter().getItem(0));
        assertEquals("Pets", albums.getAdapter().getItem(1));

        shadowOf(albums).performItemClick(0);
        GridView photos = dialog.findViewById(R.id.photoGrid);
        // The grid shows only after the asynchronous photo fetch completes, so the wait covers
        // both its visibility and its count.
        await(() -> photos.isShown() && photos.getAdapter().getCount() == 2);
        // Cell 1 is the green hill photo; choosing it must close the dialog and put that photo
        // into the activity's image view.
        shadowOf(photos).performItemClick(1);
        assertFalse(dialog.isShowing());
        ImageView image = activity.findViewById(R.id.image);
        await(() -> shows(image, Color.GREEN));

        // a file where the folder should be: the save fails and says so
        File blocker = new File(Environment.getExternalStorageDirectory(), Utility.folderName);
        blocker.createNewFile();
        // The first click switches to preview and the second one saves.
        activity.findViewById(R.id.previewBtn).performClick();
        activity.findViewById(R.id.previewBtn).performClick();
        assertEquals("No Image to be saved", ImageActivityTest.awaitToast());
        assertFalse(activity.findViewById(R.id.shareImage).isEnabled());

        blocker.delete();
        // Reset so that awaitToast waits for a new toast instead of returning the failure message.
        ShadowToast.reset();
        // One click is enough here: after the failed save the button is still in its Save state.
        activity.findViewById(R.id.previewBtn).performClick();
        assertTrue(ImageActivityTest.awaitToast().startsWith("Image Saved in "));
    }

    @Test
    public void cancelledSignInToastsAndOpensNoDialog() {
        ImageActivity activity = ImageActivityTest.open(R.id.facebookLayout).get();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED with null data is a cancelled sign-in.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onCancel", ShadowToast.getTextOfLatestToast());
        // No album request follows a cancel, so no dialog was ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loaderShowsCachesOnDiscAndRemovesCachedImages() throws Exception {
        FAImageLoader loader = FAImageLoader.sharedInstance(RuntimeEnvironment.getApplication());
        String beach = Uri.fromFile(new File(graph, "42/Holidays/beach.jpg")).toString();
        String hill = Uri.fromFile(new File(graph, "42/Holidays/hill.jpg")).toString();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        loader.displayImage(beach, view);
        await(() -> shows(view, Color.RED));
        // Displaying a file URI also writes it to the disc cache under that same URI.
        assertTrue(ImageLoader.getInstance().getDiscCache().get(beach).exists());
        loader.removeImage(beach);
        // removeImage deletes that disc entry.
        assertFalse(ImageLoader.getInstance().getDiscCache().get(beach).exists());

        loader.displayImage(hill, view);
        await(() -> shows(view, Color.GREEN));
        loader.clearMemory();
        // clearMemory is expected to drop the disc copy as well, not only the memory one.
        assertFalse(ImageLoader.getInstance().getDiscCache().get(hill).exists());
        loader.stop();
        loader.onDestroy();
        // onDestroy leaves the global ImageLoader uninitialised.
        assertFalse(ImageLoader.getInstance().isInited());
    }
}
