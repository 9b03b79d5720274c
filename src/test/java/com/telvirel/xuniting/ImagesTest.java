/*
 * Drives MainActivity's JavaScript bridge under Robolectric to check how images reach the page. An
 * image picked from the chooser or taken with the camera is expected as a
 * javascript:sell_native_image call carrying its number, the count and a base64 JPEG. setUp keeps
 * the "Android" bridge, then swaps mainWebView for one that records every loadUrl into sent. Image
 * sizes come from Robolectric's bitmap hints, and the camera path goes through MediaProvider.
 */
package com.telvirel.xuniting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    /**
     * Static because Robolectric, not the test, creates MediaProvider, and query needs the photo's
     * path.
     */
    private static File photo;

    // The device's media store as the camera job uses it: the new photo's URI and its file
    // (Robolectric's MediaStore gives bitmaps the size hinted for their URI)
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        /**
         * Ignores its arguments: any query gets one row whose DATA column is the temp photo's
         * path.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[] {photo.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
    }

    private MainActivity activity;
    private ShadowActivity shadow;
    private MainActivity.JavaScriptBridge bridge;
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        // BASE_URL is static and outlives each test, so it is set before the activity is built.
        MainActivity.BASE_URL = "http://127.0.0.1:9/";
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        shadow = shadowOf(activity);
        // Taken from the activity's own WebView before the swap below, since the replacement has
        // no "Android" interface added.
        bridge = (MainActivity.JavaScriptBridge) shadowOf(activity.mainWebView).getJavascriptInterface("Android");
        // records what the app hands to the page's JavaScript
        activity.mainWebView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                sent.add(url);
            }
        };
    }

    private static Uri picked(String name) {
        Uri uri = Uri.parse("content://picker/" + name);
        // With these hints Robolectric decodes the URI as an 800x400 bitmap without real image
        // data.
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, 800, 400);
        return uri;
    }

    // the image of a javascript:sell_native_image('i|m|#|#*#|#|<base64>') call, and its i|m
    private static BufferedImage image(String call, String order) throws Exception {
        String prefix = "javascript:sell_native_image('" + order + "|#|#*#|#|";
        assertTrue(call, call.startsWith(prefix));
        // Cuts the prefix and the closing "');", then drops line breaks, which java.util.Base64's
        // basic decoder rejects.
        String data = call.substring(prefix.length(), call.length() - "');".length()).replace("\n", "");
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
    }

    @Test
    public void pickedImagesAreSentAsJpeg() throws Exception {
        // The chooser must ask for any image type with request code 2888, the value of
        // AppGlobals.selectPictureRequestCode.
        bridge.openFileChooser();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        assertEquals(2888, request.requestCode);

        Intent two = new Intent();
        ClipData clip = ClipData.newRawUri("images", picked("a"));
        clip.addItem(new ClipData.Item(picked("b")));
        two.setClipData(clip);
        // Two clip items give two calls, 1|2 and 2|2; each 800x400 source comes back as 1200x600.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, two);
        assertEquals(2, sent.size());
        assertEquals(600, image(sent.get(0), "1|2").getHeight());
        assertEquals(1200, image(sent.get(1), "2|2").getWidth());

        sent.clear();
        // A single pick through setData, with no ClipData, gives one call numbered 1|1.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked("c")));
        assertEquals(1, sent.size());
        image(sent.get(0), "1|1");

        sent.clear();
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(sent.isEmpty());
    }

    @Test
    public void cameraPhotoIsTurnedScaledAndSent() throws Exception {
        photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF orientation 6 marks the photo as turned 90 degrees, so the sent image should swap
        // width and height.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.parse("content://media/external/images/media/1"), 800, 400);
        // Registers MediaProvider under the "media" authority so MediaStore inserts and queries
        // reach it.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");

        bridge.openCameraChooser();
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[1]);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, asked, granted);

        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/1"),
                capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The result carries no data; the photo has to be found through the output URI.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        BufferedImage sentPhoto = image(sent.get(0), "1|1");
        // 800x400 turned to 400x800 and scaled by 1.5 gives 600x1200.
        assertEquals(600, sentPhoto.getWidth());
        assertEquals(1200, sentPhoto.getHeight());

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, asked, denied);
        assertEquals("camera permission denied", ShadowToast.getTextOfLatestToast());
    }
}
