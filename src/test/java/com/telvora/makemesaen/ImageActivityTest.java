/*
 * Robolectric tests that drive ImageActivity from the start screen's tiles: the camera and gallery
 * flows with their permission requests and crop step, the EXIF fallback, sticker editing by touch,
 * and preview, save and share. The static helpers build one-colour JPEGs, answer permission and
 * crop requests, render views into bitmaps and find the pixels near a colour; FacebookTest uses
 * them as well. Because JPEG shifts colours slightly, every pixel check goes through near()
 * instead of testing equality. Ads are checked through the log lines written under the "Ads" tag.
 */
package com.telvora.makemesaen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.telvora.makemesaen.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {
    /**
     * Both storage permissions are asked for together, so they are granted together.
     */
    static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /** Opens ImageActivity as the start screen's tile does. */
    static ActivityController<ImageActivity> open(int tile) {
        OptionActivity start = OptionActivityTest.launch();
        start.findViewById(tile).performClick();
        // The tile's click only starts an intent; building ImageActivity from that intent and
        // calling setup runs it through create, start and resume.
        return Robolectric.buildActivity(ImageActivity.class, shadowOf(start).getNextStartedActivity()).setup();
    }

    /**
     * Fills a bitmap with one colour and writes it as a JPEG at quality 100, so the decoded pixels
     * land close to that colour.
     */
    static File picture(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    static void grant(Activity activity, int requestCode, String... permissions) {
        // Granting in the shadow application makes later permission checks pass; the result
        // callback is then called directly with every entry granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length]; // all PackageManager.PERMISSION_GRANTED (0)
        activity.onRequestPermissionsResult(requestCode, permissions, granted);
    }

    /** Answers the crop screen with a picture written where the crop intent asks. */
    static void crop(ImageActivity activity, int color) throws Exception {
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The activity must ask for its crop output at temporary_holder.jpg in the root of
        // external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "temporary_holder.jpg").getPath(), output.getPath());
        // The 200 by 150 picture is written where the crop asked and the result carries null data,
        // so the activity has to read the output file.
        picture(new File(output.getPath()), 200, 150, color);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
    }

    static int shownColor(ImageView image) {
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Reads the centre pixel of the drawable's own bitmap, not of the view as it renders.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    static boolean near(int a, int b) {
        // Each channel must differ by less than 16: (250, 2, 0) is near (255, 0, 0), a difference
        // of 5, 2 and 0, while (235, 0, 0) differs by 20 in red and is not.
        return Math.abs(Color.red(a) - Color.red(b)) < 16 && Math.abs(Color.green(a) - Color.green(b)) < 16 && Math.abs(Color.blue(a) - Color.blue(b)) < 16;
    }

    /** A gallery photo, picked and cropped. */
    static ImageActivity withPhoto(int color) throws Exception {
        // Granting before opening lets the gallery tile skip the permission request and start the
        // pick at once, unlike galleryAsksStoragePicksCropsAndShows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ImageActivity activity = open(R.id.galleryLayout).get();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picked photo is blue and the crop answer has the caller's colour, so the shown
        // colour proves that the cropped file, not the picked one, is displayed.
        File photo = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"), 300, 200, Color.BLUE);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(activity, color);
        return activity;
    }

    @Test
    public void cameraAsksCameraThenStorageThenCapturesCropsAndShows() throws Exception {
        ImageActivity activity = open(R.id.cameraLayout).get();
        ShadowActivity shadow = shadowOf(activity);
        // The camera permission is asked for first; the storage request comes only after it is
        // granted.
        assertEquals(ImageActivity.REQUEST_CAMERA, shadow.getLastRequestedPermission().requestCode);
        grant(activity, ImageActivity.REQUEST_CAMERA, Manifest.permission.CAMERA);
        assertEquals(ImageActivity.REQUEST_URI_EXTERNAL, shadow.getLastRequestedPermission().requestCode);
        grant(activity, ImageActivity.REQUEST_URI_EXTERNAL, STORAGE);

        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a MediaStore content URI, not a file path.
        assertEquals("media", output.getAuthority());
        // The capture result has no data; the crop request must follow it anyway.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        crop(activity, Color.RED);
        assertTrue(near(Color.RED, shownColor((ImageView) activity.findViewById(R.id.image))));
    }

    @Test
    public void galleryAsksStoragePicksCropsAndShows() throws Exception {
        ImageActivity activity = open(R.id.galleryLayout).get();
        assertEquals(ImageActivity.REQUEST_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(activity, ImageActivity.REQUEST_EXTERNAL_STORAGE, STORAGE);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        File photo = picture(new File(activity.getCacheDir(), "picked.jpg"), 300, 200, Color.BLUE);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(activity, Color.GREEN);
        assertTrue(near(Color.GREEN, shownColor((ImageView) activity.findViewById(R.id.image))));

        // A second gallery result with no data must leave the current picture as it is.
        activity.onActivityResult(activity.GALLERY, Activity.RESULT_OK, null);
        assertTrue(near(Color.GREEN, shownColor((ImageView) activity.findViewById(R.id.image))));
    }

    /** With no crop activity the picked photo is shown itself, turned upright by its EXIF orientation. */
    @Test
    public void withoutCropThePhotoIsShownUpright() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ImageActivity activity = open(R.id.galleryLayout).get();
        // Set only after open, so the check applies to the crop request that follows the pick, not
        // to the pick that has already started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        File photo = picture(new File(activity.getCacheDir(), "turned.jpg"), 60, 40, Color.BLUE);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // A 60 by 40 photo marked ROTATE_90; the shown 40 by 60 bitmap proves it was turned a
        // quarter turn.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(60, shown.getHeight());
    }

    static Bitmap render(View view) {
        // Pending layout and invalidation run first, then the view is drawn into a bitmap of its
        // own size.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** {left, top, right, bottom} of the pixels near the given colour. */
    static int[] bounds(Bitmap bitmap, int color) {
        // The start values mean an absent colour leaves right at -1, which the tests use: [2] >= 0
        // for present, -1 for absent.
        int[] b = { Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1 };
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (near(bitmap.getPixel(x, y), color)) {
                    b[0] = Math.min(b[0], x); b[1] = Math.min(b[1], y); b[2] = Math.max(b[2], x); b[3] = Math.max(b[3], y);
                }
            }
        }
        return b;
    }

    static int centerColor(int drawable) {
        Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        // Samples the drawable at its horizontal middle, two rows above its bottom edge, as the
        // colour that marks it.
        return b.getPixel(b.getWidth() / 2, b.getHeight() - 2);
    }

    /** The sticker's bounds as Preview shows it, without its handle; then back to Edit. */
    static int[] previewed(Activity activity, View sticker, int color) {
        // Preview hides the push image, so the bounds cover the sticker alone.
        activity.findViewById(R.id.previewBtn).performClick();
        int[] b = bounds(render(sticker), color);
        activity.findViewById(R.id.editBtn).performClick();
        return b;
    }

    /** One finger through the window, in the view's own coordinates. */
    static void drag(Activity activity, View view, float fromX, float fromY, float toX, float toY) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Coordinates are shifted by the view's place in the window, because the events enter
        // through the activity.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + fromX, at[1] + fromY, 0));
        // A single move means the whole step arrives as one jump.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + toX, at[1] + toY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY, 0));
    }

    @Test
    public void hatsAndMustachesArePickedDraggedTurnedAndCleared() {
        ImageActivity activity = open(R.id.cameraLayout).get();
        ImageView leftHandle = activity.findViewById(R.id.leftHandle);
        // The left handle opens the hat drawer, and its arrow turns to point left while it is
        // open.
        leftHandle.performClick();
        assertTrue(activity.findViewById(R.id.topiThree).isShown());
        assertEquals(R.drawable.left_arrow, shadowOf(leftHandle.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.topiThree).performClick();
        // Picking a hat closes the drawer and turns the arrow back.
        assertFalse(activity.findViewById(R.id.topiThree).isShown());
        assertEquals(R.drawable.right_arrow, shadowOf(leftHandle.getDrawable()).getCreatedFromResId());

        View hat = activity.findViewById(R.id.topiImage);
        assertTrue(hat.isShown());
        int hatColor = centerColor(R.drawable.topi_three), pushColor = centerColor(R.drawable.push_image);
        // The sticker starts at the centre of its view, so (cx, cy) lands on the hat and starts a
        // drag.
        float cx = hat.getWidth() / 2f, cy = hat.getHeight() / 2f;
        int[] start = previewed(activity, hat, hatColor);
        // At scale 1 the hat spans 96 by 64 pixels, within 2.
        assertEquals(96, start[2] - start[0] + 1, 2);
        assertEquals(64, start[3] - start[1] + 1, 2);
        // In Edit mode the push image is drawn too.
        assertTrue(bounds(render(hat), pushColor)[2] >= 0);

        drag(activity, hat, cx, cy, cx + 30, cy + 20);
        int[] moved = previewed(activity, hat, hatColor);
        // The left and top edges move by exactly the drag, 30 and 20, within 1.
        assertEquals(start[0] + 30, moved[0], 1);
        assertEquals(start[1] + 20, moved[1], 1);

        // the handle at the lower right corner, (48, 32) from the centre, to (-48, 72): a quarter turn, 1.5 times as large
        cx += 30; cy += 20;
        drag(activity, hat, cx + 48, cy + 32, cx - 48, cy + 72);
        int[] turned = previewed(activity, hat, hatColor);
        // A 96 by 64 hat turned 90° and scaled 1.5 spans 64 × 1.5 = 96 wide and 96 × 1.5 = 144
        // tall.
        assertEquals(96, turned[2] - turned[0] + 1, 3);
        assertEquals(144, turned[3] - turned[1] + 1, 3);
        // The turn is about the sticker's centre, so the horizontal middle stays at the dragged
        // cx.
        assertEquals(cx, (turned[0] + turned[2]) / 2f, 2);

        ImageView rightHandle = activity.findViewById(R.id.rightHandle);
        rightHandle.performClick();
        assertEquals(R.drawable.right_arrow, shadowOf(rightHandle.getDrawable()).getCreatedFromResId());
        // Picking a mustache from the right drawer works like the hats, with mirrored arrows.
        activity.findViewById(R.id.m_new3Image).performClick();
        assertEquals(R.drawable.left_arrow, shadowOf(rightHandle.getDrawable()).getCreatedFromResId());
        View mustache = activity.findViewById(R.id.mustacheImage);
        assertTrue(mustache.isShown());
        assertTrue(bounds(render(mustache), centerColor(R.drawable.m_new_3))[2] >= 0);

        // Clear hides both stickers at once.
        activity.findViewById(R.id.clearImage).performClick();
        assertFalse(hat.isShown());
        assertFalse(mustache.isShown());
    }

    static String awaitToast() throws InterruptedException {
        // Polls like FacebookTest.await, but returns the latest text, or null after about five
        // seconds, instead of asserting.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void previewHidesHandlesThenSaveWritesPhotoWithHatAndShareSendsIt() throws Exception {
        ImageActivity activity = withPhoto(Color.GREEN);
        activity.findViewById(R.id.leftHandle).performClick();
        activity.findViewById(R.id.topiOne).performClick();
        Button previewBtn = activity.findViewById(R.id.previewBtn);
        View hat = activity.findViewById(R.id.topiImage);
        int hatColor = centerColor(R.drawable.topione), pushColor = centerColor(R.drawable.push_image);

        previewBtn.performClick();
        // After the first click the same button reads Save.
        assertEquals("Save", previewBtn.getText().toString());
        // In preview the push image is gone while the hat itself still draws.
        assertEquals(-1, bounds(render(hat), pushColor)[2]);
        assertTrue(bounds(render(hat), hatColor)[2] >= 0);

        List<Thread> drawnOn = new ArrayList<>();
        // The background records each thread that draws it, to prove that the save draws the
        // layout on the main thread.
        activity.findViewById(R.id.imageLayout).setBackground(new ColorDrawable(Color.LTGRAY) {
            @Override
            public void draw(Canvas canvas) {
                drawnOn.add(Thread.currentThread());
                super.draw(canvas);
            }
        });
        previewBtn.performClick();
        assertEquals("Image Saved in " + Utility.folderName, awaitToast());
        assertFalse(drawnOn.isEmpty());
        assertTrue(drawnOn.stream().allMatch(thread -> thread == Looper.getMainLooper().getThread()));
        File[] saved = new File(Environment.getExternalStorageDirectory(), Utility.folderName).listFiles();
        assertEquals(1, saved.length);
        // Exactly one file, named Image- followed by digits and .jpg.
        assertTrue(saved[0].getName().matches("Image-\\d+\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved picture has the image layout's width, so the save draws the layout at its own
        // size.
        assertEquals(activity.findViewById(R.id.imageLayout).getWidth(), picture.getWidth());
        assertTrue(bounds(picture, Color.GREEN)[2] >= 0);
        assertTrue(bounds(picture, hatColor)[2] >= 0);
        // The saved file holds the green photo and the hat, with no trace of the push image.
        assertEquals(-1, bounds(picture, pushColor)[2]);

        View share = activity.findViewById(R.id.shareImage);
        // Share becomes enabled only after a successful save.
        assertTrue(share.isEnabled());
        share.performClick();
        Intent sent = OptionActivityTest.chosen(shadowOf(activity).getNextStartedActivity());
        // The share button sends the file just saved.
        assertEquals(Uri.fromFile(saved[0]), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveWithNoPhotoSavesNothing() throws Exception {
        // The camera tile is opened without granting anything, so no photo is ever set.
        ImageActivity activity = open(R.id.cameraLayout).get();
        Button previewBtn = activity.findViewById(R.id.previewBtn);
        // The first click previews; the second tries to save, finds no image and keeps share
        // disabled.
        previewBtn.performClick();
        previewBtn.performClick();
        assertEquals("No Image to be saved", awaitToast());
        assertFalse(activity.findViewById(R.id.shareImage).isEnabled());
    }

    static List<String> ads() {
        // Messages logged under the "Ads" tag, in order, so the last one reflects the most recent
        // lifecycle step.
        return ShadowLog.getLogsForTag("Ads").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void bannersAreRequestedPausedResumedDestroyedAndHiddenOffline() {
        ActivityController<ImageActivity> controller = open(R.id.cameraLayout);
        assertTrue(ads().contains("banner requested"));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.adView).getVisibility());
        // Each lifecycle step of the activity must log the matching banner call.
        controller.pause();
        assertEquals("banner paused", ads().get(ads().size() - 1));
        controller.resume();
        assertEquals("banner resumed", ads().get(ads().size() - 1));
        controller.pause().stop().destroy();
        assertEquals("banner destroyed", ads().get(ads().size() - 1));

        ShadowLog.clear();
        // With no active network, checkConnection in Utility reads the null as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertTrue(ads().contains("banner requested"));
        // Offline, a banner is still requested, but the ad view is hidden.
        assertEquals(View.GONE, creations.findViewById(R.id.adView).getVisibility());
    }
}
