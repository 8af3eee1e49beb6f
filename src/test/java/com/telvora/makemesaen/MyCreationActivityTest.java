/*
 * Robolectric tests of the saved-creations screen, driven as a user would drive it. saved() writes
 * a one-colour 200 by 150 picture into the storage folder named by Utility.folderName. open()
 * reaches MyCreationActivity through the start screen's creation tile. Pictures are written before
 * open(), since the counts asserted afterwards are those present when the screen is set up.
 */
package com.telvora.makemesaen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.telvora.makemesaen.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Native graphics make bitmap encoding and decoding real, so the saved pictures have pixels for
 * the previews to show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationActivityTest {

    static File saved(String name, int color) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), Utility.folderName);
        // The result is ignored, so a folder left by an earlier call does no harm.
        folder.mkdirs();
        return ImageActivityTest.picture(new File(folder, name), 200, 150, color);
    }

    static MyCreationActivity open() {
        OptionActivity start = OptionActivityTest.launch();
        // Taking the intent from the tile click also checks how the start screen opens this
        // screen.
        start.findViewById(R.id.creationLayout).performClick();
        return Robolectric.buildActivity(MyCreationActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    @Test
    public void gridPreviewsSharesAndDeletesTheSavedImages() throws Exception {
        saved("Image-1.jpg", Color.RED);
        saved("Image-2.jpg", Color.BLUE);
        MyCreationActivity activity = open();
        GridView grid = activity.findViewById(R.id.gridView);
        View noImageTxt = activity.findViewById(R.id.noImageTxt);
        assertEquals(2, grid.getAdapter().getCount());
        // While pictures are present, the empty-folder text must stay hidden.
        assertEquals(View.INVISIBLE, noImageTxt.getVisibility());

        shadowOf(grid).performItemClick(0);
        PreviewDialog preview = (PreviewDialog) ShadowDialog.getLatestDialog();
        assertNotNull(preview.image.getDrawable());
        preview.findViewById(R.id.shareImage).performClick();
        assertFalse(preview.isShowing());
        Intent share = OptionActivityTest.chosen(shadowOf(activity).getNextStartedActivity());
        // The shared stream is expected to be the file URI of the first listed picture, the one
        // just previewed.
        assertEquals(Uri.fromFile(activity.listFile[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // left counts the pictures expected after each delete: 1 after the first pass, 0 after the
        // second.
        for (int left = 1; left >= 0; left--) {
            shadowOf(grid).performItemClick(0);
            // Captured before the delete, since the listing is expected to shrink afterwards.
            File shown = activity.listFile[0];
            ShadowDialog.getLatestDialog().findViewById(R.id.deleteImage).performClick();
            assertFalse(shown.exists());
            assertEquals(left, grid.getAdapter().getCount());
        }
        assertEquals(View.VISIBLE, noImageTxt.getVisibility());

        activity.findViewById(R.id.galleryImage).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("option"));
        assertTrue(activity.isFinishing());
    }

    /** Both icons only close the dialog. */
    @Test
    public void fbImageDialogShowsTheImageAndEachIconClosesIt() throws Exception {
        File file = saved("Image-3.jpg", Color.GREEN);
        MyCreationActivity activity = open();
        for (int icon : new int[] { R.id.shareImage, R.id.deleteImage }) {
            // A new dialog is built on each pass, because each click is expected to close the one
            // shown.
            FBImageDialog dialog = new FBImageDialog(activity, file.getPath(), file, null);
            dialog.show();
            assertNotNull(dialog.image.getDrawable());
            dialog.findViewById(icon).performClick();
            assertFalse(dialog.isShowing());
        }
        // The picture still exists and nothing was started, which is how the test shows that
        // neither icon deletes or shares.
        assertTrue(file.exists());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
