/*
 * Hosts a web app in a WebView and lets its pages hand images to native code. Page scripts call
 * the "Android" bridge to start a camera capture, or a multi-select image picker. The camera
 * capture waits for a runtime permission request on API 23 and later. onActivityResult scales each
 * image so its shorter side is 600 px and rotates camera shots by their EXIF tag. It then
 * Base64-encodes the JPEG into AppGlobals.imageData and passes it to the page's sell_native_image
 * function. The WebView client posts a marker token to ServerApi and may show a blocking reset
 * dialog, restores the server-reported page after the first load, and diverts link navigation to
 * Main2Activity.
 */
package com.telvirel.xuniting;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity  {

    private static final String LOG_TAG = "MyActivity";

    /**
     * Start page loaded by onCreate, prefix joined to the path restored in onPageFinished, and the
     * page reloaded after a confirmed reset.
     */
    public static String BASE_URL = "https://sampleco.example/";

    WebView mainWebView;
    public Context contextRef;
    private String pendingUrl;
    private WebView backupWebView;
    private Socket socket;
    private WebView secondWebView;

    public static HttpCookie sessionCookie = null;

    private static final int CAMERA_REQUEST_CODE = 666;
    private static final int PERMISSION_REQUEST_CODE = 100;


    public String extrasString;

    static Context appContext;
    private ValueCallback<Uri> uploadCallback;
    private String[] fileList;
    private String selectedFile;

    private static final int FILE_CHOOSER_RESULTCODE = 2888;
    private static final String FILE_EXTENSION = ".txt";
    private static final int FILE_PICKER_DIALOG_ID = 1000;

    private Handler exitHandler = new Handler();
    /**
     * Set by every back press and cleared 500 ms later by exitResetRunnable, or by onStop and
     * onDestroy; while it is set, the next back press moves the task to the background.
     */
    boolean backPressedOnce = false;
    boolean initialized = true;
    boolean errorOccurred = false;

    static final int DEFAULT_ORIENTATION = 01;
    static final int ENABLED_FLAG = 01;

    /**
     * Read from AppGlobals.nextUrl when the instance is built, before onCreate resets that global
     * to an empty string.
     */
    public String startUrl = AppGlobals.nextUrl;


    /**
     * Lets onPageFinished run its session lookup only once per activity instance, for the first
     * page that finishes.
     */
    Boolean pageFinishedOnce = false;
    boolean goingBack = false;
    private AdView adView;

    /**
     * Token of the marker that last raised the reset dialog; a marker with this same token is not
     * posted again, while any other token is posted each time it loads.
     */
    public String lastResetToken = "";
    public String currentToken = "";
    public String currentUrl = "";
    public String savedState = "";
    /**
     * Taken from the page cookies in onPageFinished and sent with every later marker post; it is
     * null until the first page finishes.
     */
    public String sessionToken;

    private Uri pendingUri = null;
    private Camera camera = null;

    private File outputDir = new File(Environment.getExternalStorageDirectory() + "//yourdir//");

    public MainActivity self;

    File tempImageFile = null;
    public File photoFile;
    /**
     * Row created in MediaStore by openCameraWithMediaStore; the camera app writes the photo into
     * it, and the camera branch of onActivityResult reads it back both by path and as a bitmap.
     */
    public Uri cameraImageUri;
    public Context cachedContext;
    public String pendingMessage;
    public File photoCacheFile;
    public ValueCallback<Uri> fileChooserCallback;
    public Task pendingTask;
    public ImageView imageView;

    /**
     * Function that will run when the exitHandler has
     * been called and there has been no click in the
     * exitHandler's duration interval
     */
    private final Runnable exitResetRunnable = new Runnable() {
        @Override
        public void run() {

            // Ends the double-press window: a back press that arrives before this runs finds the
            // flag set and moves the task to the background instead of going back in history.
            backPressedOnce = false;

            if (goingBack == true) {
                System.out.println("after TIMEOUT gobacktru==true ......");
                goingBack=false;
            }
            else
            {
                goingBack = false;
            }
        }
    };


    public class DefaultWebViewClient extends WebViewClient {
        // Empty
    }

    public class BaseWebViewClient extends WebViewClient {
        // Empty
    }

    /**
     * Rotates clockwise about the origin, and createBitmap fits the output to the rotated bounds,
     * so an 800x600 source turned by 90 comes back as 600x800.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("FC rotateImage angle:" + angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private String encodeBitmapToBase64(Bitmap image) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, os);
        return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network reports
     * connected; a missing service or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Camera and storage access are requested together, and the answer comes back in
     * onRequestPermissionsResult, which opens the camera only if the CAMERA grant succeeded. Below
     * API 23 these permissions are granted at install, so the camera opens directly.
     */
    private void checkCameraPermissions() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }
        else
        {
            openCameraWithMediaStore();
        }
    }

    private void openCameraWithTempFile() throws IOException {
        tempImageFile = File.createTempFile("OCRPic", null);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i,CAMERA_REQUEST_CODE);
    }

    /**
     * Reads the DATA column, the file path, from the first row the provider returns for the URI;
     * ExifInterface in onActivityResult needs this path to read the orientation tag.
     */
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    /**
     * Inserts an empty image row with a title and description first, so the camera app writes its
     * full-size JPEG into that row through EXTRA_OUTPUT rather than returning a thumbnail. Uses
     * appContext, so it must run after onCreate has set it.
     */
    public void openCameraWithMediaStore()
    {
        Intent picture = new Intent();
        picture.setAction(Intent.ACTION_GET_CONTENT);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Odoo Mobile Attachment");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Captured from Odoo Mobile App");

        cameraImageUri = appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * Sends the image at uri to the page as a Base64 JPEG whose shorter side is 600 px. i is its
     * 1-based position and m the count in a multi-image pick, so the second of three gets 2 and 3.
     */
    public void sendImageToWebView(int i,int m,Uri uri)
    {
        System.out.println("send_base64tojavascript(Uri urilll):" + uri.toString());

        int maxSize=600;
        // Cleared first so that a load failure leaves an empty value rather than the previous
        // image.
        AppGlobals.imageData = "";
        Bitmap bitmap = null;
        try {

            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            double div = ((double) width / (double) height);

            System.out.println("Original size BITMAP:" + width + " / " + height);
            System.out.println("DELTA:" + div );

            // Scaling first
            if(div>1) // Picture is wider than high
            {
                // The shorter side becomes 600 and the other keeps the ratio: 4000x3000 gives div
                // 1.333, so width round(800) = 800 and height 600. Small images are enlarged,
                // 300x200 becoming 900x600.
                width=(int)Math.round(maxSize*div);
                height=maxSize;
            }
            else // Picture is higher than wide
            {
                // A square image has div 1 and lands here, giving 600x600; 3000x4000 gives div
                // 0.75 and height round(800) = 800.
                height=(int)Math.round(maxSize/div);
                width=maxSize;
            }

            System.out.println("Newsize of BITMAP:" + width + " / " + height);

            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);


            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream .toByteArray();

            AppGlobals.imageData = Base64.encodeToString(byteArray, Base64.DEFAULT);
            // The header i|m and the payload are joined by the fixed separator |#|#*#|#|, and the
            // call runs in the current page as a javascript: URL.
            mainWebView.loadUrl("javascript:sell_native_image('" + i+ "|" + m + "|#|#*#|#|" + AppGlobals.imageData + "');");

        } catch (FileNotFoundException e) {
            // On a failed load the exception is only printed, no call reaches the page and
            // AppGlobals.imageData stays empty.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }




    /**
     * Dispatches on requestCode. A successful camera capture is read from cameraImageUri, scaled,
     * rotated and sent as image 1 of 1. A file-chooser result, whatever its resultCode, is sent
     * one image at a time through sendImageToWebView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("requestCode:" + requestCode);
        System.out.println("resultCode:" + resultCode);

        if(requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK)
        {
            // Stays NORMAL when the photo carries no orientation tag, so no rotation is applied.
            int orientation = ExifInterface.ORIENTATION_NORMAL;

            int maxSize=600;

            Bitmap rotatedBitmap = null;

            try {


                File file = new File(getRealPathFromUri(cameraImageUri));


                ExifInterface ei = new ExifInterface(String.valueOf(file));
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


                System.out.println("orientation:" + orientation);

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), cameraImageUri);

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                double div = ((double) width / (double) height);

                System.out.println("Original size BITMAP:" + width + " / " + height);
                System.out.println("DELTA:" + div );

                // Scaling first

                if(div>1) // Picture is wider than high
                {
                    width=(int)Math.round(maxSize*div);
                    height=maxSize;
                }
                else // Picture is higher than wide
                {
                    height=(int)Math.round(maxSize/div);
                    width=maxSize;
                }

                System.out.println("Newsize of BITMAP:" + width + " / " + height);

                // Scaling happens before rotation, so a 4000x3000 shot tagged ROTATE_90 becomes
                // 800x600 and then 600x800.
                rotatedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

                // Rotate if needed
                switch(orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotatedBitmap = rotateImage(rotatedBitmap, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotatedBitmap = rotateImage(rotatedBitmap, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotatedBitmap = rotateImage(rotatedBitmap, 270);
                        break;
                    // NORMAL and every other tag value, including the flip and transpose values,
                    // leave the bitmap as scaled.
                    case ExifInterface.ORIENTATION_NORMAL:

                    default:
                }


                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream .toByteArray();

                AppGlobals.imageData = Base64.encodeToString(byteArray, Base64.DEFAULT);
                System.out.println("CAMERA imageData:" + AppGlobals.imageData);
                // The header is always 1|1 because a capture yields a single image.
                mainWebView.loadUrl("javascript:sell_native_image('1|1|#|#*#|#|" + AppGlobals.imageData + "');");


            } catch (FileNotFoundException e) {
                // A missing file or unreadable EXIF data only prints the exception; the page gets
                // nothing.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (requestCode == FILE_CHOOSER_RESULTCODE)
        { // check for the right constant

            System.out.println("requestCode==FILECHOOSER_RESULTCODE :2888");

            // A cancelled picker usually returns a null intent, which skips the whole branch.
            if (intent != null) {



                ClipData mClipData;

                ArrayList<String> mArrayUri;
                mArrayUri = new ArrayList<String>();
                mClipData = intent.getClipData();



                // if the user selects exactly one file, clipData == null
                if (mClipData != null)
                {
                    // Each picked item is sent in its own page call with its 1-based index and the
                    // total, so three images go out as 1|3, 2|3 and 3|3.
                    int m = mClipData.getItemCount();
                    System.out.println("clipData.getItemCount():" + m);

                    for ( int i = 0; i < m; i++)
                    {


                        ClipData.Item item = mClipData.getItemAt(i);
                        Uri uri = item.getUri();

                        Log.d(LOG_TAG, "more files::" + i + ": " + uri);

                        sendImageToWebView(i+1,m,uri);

                    }
                }
                else
                {
                    Log.d(LOG_TAG, "Result data:" + intent);

                    System.out.println("Global.SELECT_PICTURE:" + AppGlobals.selectPictureRequestCode);

                    // This branch already requires requestCode == FILE_CHOOSER_RESULTCODE, so a
                    // single image is sent only when AppGlobals.selectPictureRequestCode holds
                    // that same value and the result is RESULT_OK.
                    if (requestCode == AppGlobals.selectPictureRequestCode && resultCode == RESULT_OK) {

                        if (null == intent)
                            return;

                        System.out.println("After Condition:" + requestCode +"||" + resultCode);

                        Uri uri = intent.getData();
                        Log.d("Uri uri:", uri.toString());

                        sendImageToWebView(1,1,uri);
                    }


                }
            }

        }

    }

    /**
     * Loads url into mainWebView and returns true in every case; onResume only logs the result.
     */
    public boolean loadUrlInWebView(WebView wv, String url) {
        mainWebView.loadUrl(url);

        return true;
    }


    //LISTNER FOR GET INFO FROM JAVASCIPT

    public class JavaScriptBridge
    {
        Context hostContext;

        public JavaScriptBridge(Context hc)
        {
            hostContext = hc;
        }

        /**
         * Reachable from page script as Android.openCameraChooser() because onCreate registers
         * this bridge under that name; WebView calls bridge methods on its own background thread,
         * not the main thread.
         */
        @JavascriptInterface
        public void openCameraChooser() {
            checkCameraPermissions();
        }

        /**
         * Asks for one or more openable images; the picked URIs come back to onActivityResult
         * under FILE_CHOOSER_RESULTCODE, as ClipData when several are chosen.
         */
        @JavascriptInterface
        public void openFileChooser() {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            Intent chooser = Intent.createChooser(intent, "Select image ...");

            startActivityForResult(intent, FILE_CHOOSER_RESULTCODE);



        }

    }

    /**
     * Runs in this order: layout and banner ad, then appContext, which openCameraWithMediaStore
     * and shouldOverrideUrlLoading need later. Next it resets the shared AppGlobals flags, sets up
     * the WebView settings, bridge and client, and finally loads BASE_URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        appContext = getApplicationContext();

        System.out.println("MainActivity onCreate() ...... url>" + currentUrl);

        // onResume runs right after onCreate, so clearing these stops it from requesting login
        // info or loading a URL left from an earlier screen.
        AppGlobals.reloadLoginInfo = false;
        AppGlobals.nextUrl = "";

        Bundle b = getIntent().getExtras();
        Log.d(LOG_TAG, "b:" + b);

        if (b != null) {
            extrasString = b.toString();
        }

        Log.d(LOG_TAG, "bstring:" + extrasString);


        currentUrl = BASE_URL;

        final TextView text_idx = findViewById(R.id.text_idx);

        mainWebView = findViewById(R.id.activity_main_webviewx);
        //Enable Web Contents Debugging
        WebView.setWebContentsDebuggingEnabled(true);

        mainWebView.setBackgroundColor(Color.TRANSPARENT);

        //JSOBJ FOR GET INFO FROM JAVASCIPT
        mainWebView.addJavascriptInterface(new JavaScriptBridge(this), "Android");


        //CONFIGURE SETTING FOR WEBVIEW
        WebSettings settings;

        settings = mainWebView.getSettings();

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript must be on for the bridge and for the javascript: URLs this class loads to
        // push images and restore pages.
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled (true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);


        mainWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        //ADD CUSTOM USERAGENT
        mainWebView.getSettings().setUserAgentString(mainWebView.getSettings().getUserAgentString() + " Sampleco_native_webview ");



        // onLoadResource watches every fetched resource for the reset marker, onPageFinished
        // restores the session page once, and shouldOverrideUrlLoading keeps link navigation out
        // of this WebView.
        mainWebView.setWebViewClient(new BaseWebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url)
            {
                System.out.println("xx onload Current URL : " + url + " " + Html.fromHtml("<br>") + " is http url ? " + URLUtil.isHttpUrl(url) );

                // Group 2 is whatever follows the marker in the resource URL, including any
                // leading '?', and it becomes the token.
                Pattern p = Pattern.compile("(https://sampleco.example/js/true.png?)(.*)");
                Matcher m = p.matcher(url);

                // Check the status
                boolean checkStatus = m.find();
                System.out.println(">>> m.find():" + checkStatus );

                if(checkStatus == true)
                {
                    System.out.println(">>> AFTER CONDITION");
                    System.out.println(">>> m.group():" + m.group(2) );
                    currentToken = m.group(2);

                    System.out.println("Test last and actual reset session::" + currentToken + " / " + lastResetToken);

                    // The server is asked only when no reset has happened yet or when the token
                    // differs from the one that last raised the dialog.
                    if(lastResetToken == "" || !lastResetToken.equals(currentToken))
                    {
                        String resultHttpPost = ServerApi.httpPost_rescache(currentToken,sessionToken);
                        // The reply is split on '|'; a reply with no '|' gives a single field and
                        // so no dialog.
                        String reshttp_arr[] = resultHttpPost.split("\\|");
                        int itemCount = reshttp_arr.length;

                        System.out.println(">>> Result of HTTPPOST_RESCACHE::" + resultHttpPost );
                        System.out.println(">>> reshttp_arr length:" + itemCount );

                        int i = 0;

                        for (String s : reshttp_arr) {
                            System.out.println(i + ": " + s);
                            i++;
                        }

                        System.out.println("itemCount,reshttp_arr[0],reshttp_arr[1]:" + itemCount +" | "+ reshttp_arr[0] +" | "+ (itemCount > 1 ? reshttp_arr[1] : ""));

                        if((itemCount > 1))
                        {
                            System.out.println("itemCount is bigger than zero:" + itemCount );

                            // The reset is triggered only when field 0 is "0" and field 1 is "1".
                            // Field 2 is the title and field 3 the message, each empty when
                            // absent, so "0|1" alone shows a dialog with no text.
                            if((reshttp_arr[0].equals("0")) && (reshttp_arr[1].equals("1")) )
                            {
                                System.out.println("Device will be reset .... right now:" + m.group(2));


                                // Recorded before the dialog shows, so later loads of the same
                                // marker neither post nor prompt again.
                                lastResetToken = currentToken;

                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this,R.style.MyAlertDialogStyle);
                                dialogBuilder.setTitle(itemCount > 2 ? reshttp_arr[2] : "");
                                // The dialog can't be cancelled, so the only way out is OK, which
                                // drops the cache and history and returns to BASE_URL.
                                dialogBuilder.setMessage(itemCount > 3 ? reshttp_arr[3] : "")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                mainWebView.clearCache(true);
                                                mainWebView.clearHistory();

                                                //if device will be reset, user will be sent to begin screen.
                                                mainWebView.loadUrl(BASE_URL);
                                            }
                                        });

                                AlertDialog resetDialog = dialogBuilder.create();
                                resetDialog.show();
                            }
                        }
                    }

                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The flag is set before the server call, so a later page finish never repeats the
                // lookup even if this one throws.
                if (pageFinishedOnce == false) {
                    pageFinishedOnce = true;

                    Toast.makeText(getApplicationContext(), "Android onPageFinished", Toast.LENGTH_LONG).show();

                    URL urlObj = null;
                    try {
                        urlObj = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    System.out.println("C sharp corner user Ref " + urlObj.getRef());
                    System.out.println(" C sharp corner user host " + urlObj.getHost());
                    System.out.println("C sharp corner user authority " + urlObj.getAuthority());

                    // CookieManager returns every cookie for the URL as one "name=value;
                    // name=value" string, or null when there are none.
                    String cookies = CookieManager.getInstance().getCookie(url);

                    // Cookie values hold the session, so only their presence is logged
                    System.out.println("All COOKIES present:" + (cookies != null));

                    Toast.makeText(getApplicationContext(), "All Cookies present:" + (cookies != null), Toast.LENGTH_LONG).show();

                    // The token kept here is also sent with later marker posts from
                    // onLoadResource.
                    sessionToken = ServerApi.getSessionFromCookie(cookies);
                    String resultHttpPost = ServerApi.httpPost("sess",sessionToken);
                    String reshttp_arr[] = resultHttpPost.split("\\|");

                    System.out.println("onPageFinished resultHttpPost:" + resultHttpPost);

                    // The reply's first '|' field is a path under BASE_URL: a reply of
                    // "shop/cart|2" restores BASE_URL followed by shop/cart.
                    currentUrl=BASE_URL + reshttp_arr[0];
                    System.out.println("Go to Last URL:" + currentUrl);

                    // pushState changes the page's address to that URL without a reload, and then
                    // the page's own go_by_url(true) is called.
                    mainWebView.loadUrl("javascript:window.history.pushState({}, '', '" + currentUrl + "');" +
                            "go_by_url(true);");

                }

            }



            // Always returns true, so this WebView never follows a link itself. The URL goes in
            // the "url2" extra to Main2Activity, which is started only when it is not already the
            // top activity of the most recent task.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                System.out.println("!!!! OLD shouldOverrideUrlLoading URL : " + url);
                ActivityManager mngr = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

                List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);
                ActivityManager.RunningTaskInfo topTask = taskList.get(0);
                ComponentName componentInfo = topTask.topActivity;

                String checkActivity = componentInfo.toString();

                System.out.println("GET ActivityManager topActivity:" + componentInfo);

                if(!checkActivity.contains("Main2Activity")) {

                    Intent intent = new Intent(appContext, Main2Activity.class);
                    intent.putExtra("url2", url);
                    startActivity(intent);
                }
                return true;
            }

        });

        System.out.println("mWebView.loadUrl(url):" + currentUrl);

        mainWebView.loadUrl(currentUrl);


        ((ImageView) findViewById(R.id.imageView)).setImageResource(R.drawable.logo);
    }

    /**
     * For FILE_PICKER_DIALOG_ID the dialog lists fileList and stores the tapped name in
     * selectedFile. With no list it returns an empty titled dialog without showing it, and any
     * other id shows an empty dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case FILE_PICKER_DIALOG_ID:
                // prompt the user to select a file name
                builder.setTitle("Choose your file");
                if (fileList == null) {
                    Log.e(LOG_TAG, "Showing file picker before loading the file list");
                    return builder.create();
                }
                builder.setItems(fileList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedFile = fileList[which];
                    }
                });
                break;
        }
        return builder.show();
    }

    /**
     * A press inside the 500 ms window sends the task back; otherwise the history goes back if it
     * can, and if not the task goes back. With history, one press goes back, a second at 300 ms
     * hides the app, and one at 700 ms goes back again.
     */
    @Override
    public void onBackPressed()
    {
        System.out.println("onBackPressed :" + mainWebView.canGoBack());

        Toast.makeText(getApplicationContext(), "onBackPressed :" + mainWebView.canGoBack(), Toast.LENGTH_LONG).show();

        if (backPressedOnce)
        {
            System.out.println(">> if (doubleBackToExitPressedOnce):" + backPressedOnce);
            goingBack = false;
            moveTaskToBack(true);
        }
        else if (mainWebView.canGoBack())
        {
            goingBack = true;
            mainWebView.goBack();
        }
        else
        {
            System.out.println(">> if (mWebView.canGoBack()):" + backPressedOnce);
            goingBack = false;
            moveTaskToBack(true);
        }

        backPressedOnce = true;
        // Each press posts another reset runnable, so the earliest pending one clears the flag 500
        // ms after its own press.
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        //Handler blocks 'back' presses if they occur during the
        // specified time interval
        exitHandler.postDelayed(exitResetRunnable, 500);// Delay in ms
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.out.println("onDestroy() ......");

        //Cancel the postDelayed methods before the activity terminates
        backPressedOnce=false;



        if (exitHandler != null) {
            exitHandler.removeCallbacks(exitResetRunnable);

            System.out.println(">> MainActivity onDestroy() gogogogo");
        }
    }


    /**
     * Only logs a NotificationMessage extra; setIntent is not called, so getIntent still returns
     * the intent that created the activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String msg = null;
        if (extras != null && extras.containsKey("NotificationMessage")) {
            msg = extras.getString("NotificationMessage");
            System.out.println("onNewIntent MSG:" + msg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults[0] is the CAMERA answer, the first permission requested; the storage answer
        // is not checked.
        if(requestCode==PERMISSION_REQUEST_CODE)
        {
            // an interrupted permission request delivers empty results
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                openCameraWithMediaStore();
            }
            else
            {
                Toast.makeText(this,"camera permission denied",Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * reloadLoginInfo takes priority over nextUrl, and each is cleared when consumed so a later
     * resume does not repeat it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        System.out.println("onResume .......");
        System.out.println("AppGlobals.reloadLoginInfo ......." + AppGlobals.reloadLoginInfo);

        if(AppGlobals.reloadLoginInfo) {
            AppGlobals.reloadLoginInfo = false;
            mainWebView.loadUrl("javascript:get_hybridauth_login_info();");
        }
        else
        {
            currentUrl = AppGlobals.nextUrl;

            if(currentUrl != "")
            {

                System.out.println("mWebView.loadUrl(url):" + currentUrl);

                // After loading the URL, the same pushState and go_by_url(true) script used by
                // onPageFinished is run.
                Boolean reload_bool = loadUrlInWebView(mainWebView, currentUrl);

                System.out.println(">> if page will be reload:" + reload_bool);

                mainWebView.loadUrl("javascript:window.history.pushState({}, '', '" + currentUrl + "');" +
                        "go_by_url(true);");

                AppGlobals.nextUrl = "";
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("onStart .......");
    }



    /**
     * Clearing the flag and the pending runnable here means that leaving the screen, including
     * through moveTaskToBack, starts the next visit with a fresh back-press state.
     */
    @Override
    protected void onStop() {
        super.onStop();

        System.out.println("MainActivity  onStop() ......");

        //Cancel the postDelayed methods before the activity terminates
        backPressedOnce=false;


        if (exitHandler != null) {
            exitHandler.removeCallbacks(exitResetRunnable);

            System.out.println(">> MainActivity onStop() >> onDestroy() gogogogo");
        }
    }

}
