/*
 * Checks Utility.decodeFile against pictures written into the app's cache folder, with a size of
 * 500.
 */
package com.telvora.makemesaen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telvora.makemesaen.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityTest {

    /** A power-of-two sample keeps both sides at least size; a small picture stays whole; no picture gives null. */
    @Test
    public void decodeFileSamplesDownToTheSize() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // For 2100 by 1100 at 500, a sample of 2 gives 1050 by 550, both at least 500. A sample of
        // 4 would give 525 by 275, so 2 is the expected sample.
        Bitmap large = Utility.decodeFile(ImageActivityTest.picture(new File(dir, "large.jpg"), 2100, 1100, Color.RED), 500);
        assertEquals(1050, large.getWidth());
        assertEquals(550, large.getHeight());
        // At 300 by 200 the picture is already under 500, so no sampling is expected.
        Bitmap small = Utility.decodeFile(ImageActivityTest.picture(new File(dir, "small.jpg"), 300, 200, Color.RED), 500);
        assertEquals(300, small.getWidth());
        File text = new File(dir, "note.txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a picture");
        }
        // A text file decodes to no bitmap, and decodeFile is expected to pass that on as null.
        assertNull(Utility.decodeFile(text, 500));
    }
}
