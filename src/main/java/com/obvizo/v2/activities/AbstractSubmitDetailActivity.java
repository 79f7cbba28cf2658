/*
 * Lets a user submit a text article, photo or video to a remote API. onCreate reads the section,
 * submit type and service index from the intent; for media it opens a chooser that combines a
 * gallery picker with camera capture. onActivityResult stores the chosen file path and a small
 * preview bitmap, then lets the subclass show it and pick a view by the section's auth setting.
 * doSubmission (after a size choice for photos) runs SubmissionAsyncTask, which creates a draft
 * post, then for media gets an upload ticket, uploads the file with progress, sends a notice mail
 * and shows a result dialog that finishes the activity. State passes through static fields shared
 * by the activity, the static task and the static listeners.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.ImageResizer;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.AnimationUtils;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.CustomMultiPartEntity;
import com.obvizo.v2.utils.CustomMultiPartEntity.ProgressSubmitListener;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Subclasses supply the layouts and fields through the six abstract hooks; submission state is
 * kept in static fields so the static nested task and the static listeners below can read it
 * without holding an activity reference.
 */
@SuppressLint("NewApi")
public abstract class AbstractSubmitDetailActivity extends Activity
{
    /**
     * Taken from the "serviceIndex" intent extra in onCreate; unlike the submission state below,
     * it belongs to this instance.
     */
    protected int mServiceIndex;
    /**
     * Reset to null on every onCreate. When it equals the Facebook or Twitter service-type
     * constant, post.add also carries that social user's type, id and name; null sends no social
     * fields.
     */
    protected static String mSocialService;
    /**
     * Set to the current activity in onCreate and used by mSocialUserListener as the host of its
     * progress dialog, so it always points at the most recently created submit activity.
     */
    private static Context mContext;

    /** The field containing Text submitted by user */
    protected static String mPostContent;
    /** The field containing Author name submitted by user */
    protected static String mPostAuthor;
    /** The field containing Section ID sent by intent from text/photo/video cell */
    protected static String mSectionId;
    /** The field containing process type sent by intent from text/photo/video cell */
    protected static String mSubmitType;
    /** The field describing selected Resize value for picture */
    protected static int resizePixel;
    /** The field describing OutputFileUri for send high res image to server */
    protected static Uri mOutputFileUri;
    /** The field containing the image taken/chosen by user */
    protected static Bitmap mSelectedImage;
    /** The field containing the image path taken/chosen by user */
    protected static String mFilePath;
    /** The field containing Progress Dialog for Async Task */
    protected static ProgressDialog mProgressDialog;

    /**
     * Loaded from GBApplication in onCreate; every request sends the key as api_key and uses both
     * to build api_sig.
     */
    private static String mWmApiKey, mWmApiSecret;

    public static final String TAG = AbstractSubmitDetailActivity.class.getSimpleName();

    /**
     * One shared callback instance that holds no state of its own, so every session can use the
     * same object.
     */
    public static Session.StatusCallback statusCallback = new SessionStatusCallback2();

    private static class SessionStatusCallback2 implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            // Only the OPENED state matters: FacebookSharer then builds the social user and
            // reports start and end through mSocialUserListener. Other states are ignored.
            if(state == SessionState.OPENED)
            {
                FacebookSharer.getInstance().setFBSocialUser(mSocialUserListener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fields are static and outlive earlier instances, so the previous submission's size,
        // image, path and social service are cleared before this one starts.
        resizePixel = 0;
        mContext = this;
        mOutputFileUri = null;
        mSelectedImage = null;
        mFilePath = null;
        mSocialService = null;

        // Builds the plain view first. For articles, checkAuthAndManageViews below may switch it;
        // for media, the same happens once a file has been chosen.
        initViewWithoutServiceConnection();
        // The intent must carry extras with "submitServiceType", because contentEquals below is
        // called on that value directly; "sectionId" is later sent to the auth setting and to the
        // notice mail.
        Bundle b = getIntent().getExtras();
        mSectionId = b.getString("sectionId");
        mWmApiKey = GBApplication.getApiKey();
        mWmApiSecret = GBApplication.getApiSecretKey();
        String title;

        mSubmitType = b.getString("submitServiceType");

        mServiceIndex = b.getInt("serviceIndex");

        // Any type other than "article" counts as media, and within that branch any type other
        // than "photo" takes the video path.
        if(!mSubmitType.contentEquals("article"))
        {
            Intent takePictureIntent;

            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            int requestCode;
            if(mSubmitType.contentEquals("photo"))
            {
                photoPickerIntent.setType("image/*");
                takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is told to write the full-size photo to a fixed file at the external
                // storage root. The URI is kept so onActivityResult can read that file when the
                // camera returns no data.
                File file = new File(Environment.getExternalStorageDirectory(),"AppSubmit.jpg");
                mOutputFileUri = Uri.fromFile(file);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
                title = Languages.getSelectOrTakePhoto();
                // Codes 200 (photo) and 201 (video) route the result in onActivityResult; any
                // other code is handed to the Facebook session there.
                requestCode = 200;
            }
            else
            {
                photoPickerIntent.setType("video/*");
                takePictureIntent = new Intent( MediaStore.ACTION_VIDEO_CAPTURE);
                title = Languages.getSelectOrTakeVideo();
                requestCode = 201;
            }

            Intent chooserIntent = Intent.createChooser(photoPickerIntent, title);
            // The chooser lists the apps that can pick content of the given MIME type and adds the
            // capture intent as an extra first choice.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePictureIntent });
            startActivityForResult(chooserIntent, requestCode);
        }
        else
        {
            // Articles need no file, so the view is chosen at once.
            checkAuthAndManageViews();
        }
    }

    @Override
    public void onStart() {
        // The counter tracks how many app activities are started; onStop pairs with it to detect
        // when the app goes to the background.
        GBApplication.incrementCounter();

        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }

        StatsManager.getInstance().startTrackingExternStats(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        StatsManager.getInstance().trackPageView("SubmitDetail");
        StatsManager.getInstance().trackEvent("Submit detail view", "Did Appear", "");

        // Facebook app events are only reported once valid Facebook credentials exist.
        if (FacebookSharer.hasValidCredentials()) {
            AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
        }
    }

    @Override
    public void onStop() {
        // Decrementing before the check means a count of zero says no activity of the app is still
        // started, and only then does tracking stop.
        GBApplication.decrementCounter();

        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }

        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }

    /**
     * A new task is built for each submission because an AsyncTask instance can be executed only
     * once.
     */
    private void doSubmissionProcess()
    {
        SubmissionAsyncTask submitTask = new SubmissionAsyncTask(this);
        submitTask.execute();
    }

    /**
     * Photos first ask for an upload size; articles and videos are submitted straight away.
     */
    protected void doSubmission()
    {
        if(!mSubmitType.contentEquals("photo"))
        {
            doSubmissionProcess();
        }
        else
            buildAlertDialogForPictureSizeChooser(this).show();
    }

    /**
     * Small sets resizePixel to 800, Medium to 2000, and Big to 0, which uploads the original file
     * unchanged. resizePixel is set before the task starts because the task reads it in the
     * background while it builds the upload entity.
     */
    private AlertDialog.Builder buildAlertDialogForPictureSizeChooser(Context c)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(c);

        adb.setTitle(Languages.getChooseSize());
        adb.setPositiveButton(Languages.getSmall(), new OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    resizePixel = 800;
                    dialog.dismiss();
                    doSubmissionProcess();
                }
            });

        adb.setNeutralButton(Languages.getMedium(), new OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    resizePixel = 2000;
                    dialog.dismiss();
                    doSubmissionProcess();
                }
            });

        adb.setNegativeButton(Languages.getBig(), new OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    resizePixel = 0;
                    dialog.dismiss();
                    doSubmissionProcess();
                }
            });

        return adb;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 200)
        {
            // A result code of 0 is Activity.RESULT_CANCELED; with nothing picked there is nothing
            // to submit, so the activity closes.
            if(resultCode == 0)
            {
                finish();
                return;
            }
            // With data there are three cases: an inline bitmap in the "data" extra, a content
            // URI, or neither, which closes the activity.
            if(data != null)
            {
                if(data.hasExtra("data"))
                {
                    // The camera returned a small bitmap inline in place of writing to the output
                    // file, so there is no URI to decode and the bitmap is saved to a local file.
                    mSelectedImage = data.getParcelableExtra("data");
                    File thumbFolder = new File(Environment.getExternalStorageDirectory(), ".OCFL311");
                    if(!thumbFolder.exists())
                        thumbFolder.mkdirs();
                    File thumbFile = new File(thumbFolder, "AppSubmit.jpg");
                    try
                    {
                        OutputStream os = new FileOutputStream(thumbFile);
                        // The bitmap is written as JPEG at quality 100; mFilePath is set only
                        // after the write succeeds and stays null if it throws.
                        mSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        os.close();
                        mFilePath = thumbFile.getAbsolutePath();
                    }
                    catch(Exception ex)
                    {
                        GBLog.d(TAG, "Exception: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
                else if(data.getData() != null)
                {
                    File wmFolder = new File(Environment.getExternalStorageDirectory(), ".OCFL311");
                    mOutputFileUri = data.getData();

                    // DATA gives a file path for media-store entries. When it is null, a
                    // DISPLAY_NAME column is taken as a sign that the content can be read as a
                    // stream, and it is then copied into a local file.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME };

                    Cursor cursor = getContentResolver().query(mOutputFileUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    mFilePath = cursor.getString(columnIndex);
                    // No direct file path available: copy the content into a local file
                    if(mFilePath == null && cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME) != -1)
                    {
                        if(!wmFolder.exists())
                            wmFolder.mkdirs();

                        File f = new File(wmFolder, "AppSubmit.jpg");

                        try
                        {
                            InputStream is = getContentResolver().openInputStream(mOutputFileUri);
                            OutputStream os = new FileOutputStream(f);
                            // The stream is copied in 1024-byte chunks until read returns -1, so
                            // the file ends up with the same bytes as the picked content.
                            byte[] buffer = new byte[1024];
                            int len;

                            while ((len = is.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }

                            os.close();
                            mFilePath = f.getAbsolutePath();
                            is.reset();
                        }
                        catch(Exception ex)
                        {
                            GBLog.d(TAG, "Exception: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                    cursor.close();

                    try
                    {
                        // The preview is always decoded from the URI itself, whether the path came
                        // from the DATA column or from the copy.
                        mSelectedImage = decodeUri(mOutputFileUri);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    finish();
                }
            }
            else if(mOutputFileUri != null)
            {
                // The camera wrote the photo to the output file and returned no data.
                mFilePath = mOutputFileUri.getPath();
                try
                {
                    // Decodes a downsampled preview of the file the camera wrote.
                    mSelectedImage = decodeUri(mOutputFileUri);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Every photo path that does not return early ends here: the subclass shows
            // mSelectedImage, which may be null if decoding failed, and the view is then chosen by
            // the auth setting.
            takeBitmapAndSetItInImageView();
            checkAuthAndManageViews();
        }
        else if(requestCode == 201)
        {
            if(resultCode == 0)
            {
                finish();
                return;
            }
            if(data != null)
            {
                // Videos take their path from the DATA column only; there is no copy fallback as
                // for photos.
                mOutputFileUri = data.getData();

                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(mOutputFileUri, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                mFilePath = cursor.getString(columnIndex);
                cursor.close();

                try
                {
                    // A MINI_KIND frame thumbnail of the video serves as the preview.
                    mSelectedImage = ThumbnailUtils.createVideoThumbnail(mFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                takeBitmapAndSetItInImageView();
                checkAuthAndManageViews();
            }
        }
        else
        {
            // Any other request code belongs to the Facebook login flow and is forwarded to the
            // active session.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }

        // The superclass sees every result last, whatever branch ran.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkAuthAndManageViews()
    {
        // A per-section setting decides whether the user gets the view that offers connecting to a
        // social service or the plain one.
        if(Settings.getGbsettingsSectionsAuth(mSectionId))
            initViewToConnectToService();
        else
            initViewWithoutServiceConnection();
    }

    /**
     * Decodes in two passes. The first reads only the bounds; the loop then doubles the sample
     * size while both halved sides stay at or above 140. For 1000x600: 500x300 gives scale 2,
     * 250x150 gives scale 4, and 125 is below 140, so it stops and decodes at inSampleSize 4,
     * about 250x150. The stream is opened twice because the first decode consumes it.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException
    {
        final int REQUIRED_SIZE = 140;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        while (true)
        {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
    }

    /**
     * Builds the view without a social connection; called from onCreate and from
     * checkAuthAndManageViews.
     */
    protected abstract void initViewWithoutServiceConnection();

    /**
     * Builds the view that offers a social connection; chosen when the section's auth setting is
     * true.
     */
    protected abstract void initViewToConnectToService();

    protected abstract void connectWithFacebook();

    protected abstract void connectWithTwitter();

    /**
     * Called after a photo or video is chosen; it must cope with mSelectedImage being null when no
     * preview could be decoded.
     */
    protected abstract void takeBitmapAndSetItInImageView();

    protected abstract boolean prepareAndCheckFieldsForSubmission();

    /**
     * Runs the whole upload off the UI thread. It reads its inputs from the outer static fields,
     * publishes a 0 to 100 percent progress value, and its Boolean result picks the success or the
     * error dialog. Its mContext is the activity that started it, separate from the outer static
     * mContext.
     */
    public static class SubmissionAsyncTask extends AsyncTask<Void, Integer, Boolean>
    {
        private Activity mContext;
        /**
         * Static and shared by all task instances. It holds the byte length of the last multipart
         * entity built and is the divisor for progress percentages.
         */
        private static long totalSize;

        public SubmissionAsyncTask(Activity context)
        {
            mContext = context;
        }

        /**
         * api_sig is the MD5 of secret, key and method name joined in that order, lowercased. For
         * "post.add" that is md5(secret + key + "post.add").
         */
        private static String getApiSigWithMethodName(String methodName)
        {
            String key = getWmApiSecret() + getWmApiKey() + methodName;
            String afterMd5 = CryptoHelper.md5(key);
            return afterMd5.toLowerCase();
        }

        private static String getWmApiKey()
        {
            return mWmApiKey;
        }

        private static String getWmApiSecret()
        {
            return mWmApiSecret;
        }

        @Override
        protected void onPreExecute()
        {
            // Not cancelable, so the user cannot dismiss it while the request chain runs.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(Languages.getPullToRefreshLoading());
            mProgressDialog.setCancelable(false);

            // Media uploads get a horizontal determinate bar fed by onProgressUpdate; articles
            // keep the spinner. On API 11 and above, a null number format hides the value/max
            // count and leaves only the percentage.
            if(!mSubmitType.contains("article"))
            {
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.splash_progress));
                if(Utils.hasHoneycomb_API11())
                    mProgressDialog.setProgressNumberFormat(null);
            }

            mProgressDialog.show();
        }

        /**
         * Supplies the fixed parent_id "0" sent with post.add.
         */
        private static String getWMRubriqueId()
        {
        	return "0";
        }

        /**
         * Returns false only when the JSON parses and its "stat" is not "ok". A null response or a
         * parse or IO error falls through to true. A missing "stat" throws NullPointerException,
         * which is not caught here but in the upload method that calls this.
         */
        private static boolean getResponseStatusBoolean(String response)
        {
            if(response != null)
            {
                ObjectMapper mapper = new ObjectMapper();
                JsonFactory factory = mapper.getFactory();

                JsonParser jp;
                try
                {
                    jp = factory.createJsonParser(response);
                    JsonNode actualObj = mapper.readTree(jp);

                    return !actualObj.get("stat").textValue().contentEquals("ok") ? false : true;
                }
                catch (JsonParseException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            return true;
        }

        /**
         * Posts post.uploadGetTicket, reads only the first response line as JSON and returns its
         * "ticket_id". It returns null on a non-2xx reply, on a null entity or on any exception,
         * and doInBackground passes the value on as is.
         */
        private static String getPostUploadTicket()
        {
            String ticket_id = null;
            HttpEntity e = getWmApiHttpEntityForPostUploadGetTicket();
            if(e != null)
            {
                try
                {
                    HttpResult r = HttpClient2.instance().post("https://api.submit-backend.example/api/", e);

                    if(!r.is2XX())
                        GBLog.w(TAG, "Impossible to submit POST request");
                    else
                    {
                        String s;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));

                        s = reader.readLine();

                        reader.close();
                        GBLog.d(TAG, "String Ticket received : " +s);
                        ObjectMapper mapper = new ObjectMapper();
                        JsonNode actualObj = mapper.readTree(s);

                        ticket_id = actualObj.get("ticket_id").textValue();
                    }
                }
                catch(Exception ev)
                {
                    GBLog.e(TAG, "Eror while posting UploadTicket ", ev);
                }
            }
            return ticket_id;
        }

        private boolean doPostUpload(String post_id, String paragraph_id, String ticket_id)
        {
            boolean success = false;
            HttpEntity e = getWmApiHttpEntityForPostUpload(post_id, paragraph_id, ticket_id);
            if(e != null)
            {
                try
                {
                    // Photo uploads get a 60 second timeout instead of the client's default, since
                    // the request carries the whole image.
                    HttpResult r = HttpClient2.instance().postWithExtendedTimeout("https://api.submit-backend.example/api/", e, 60*1000);
                    
                    if(!r.is2XX())
                        GBLog.w(TAG, "Impossible to submit POST request");
                    else
                    {
                        String s;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));

                        s = reader.readLine();

                        reader.close();
                        GBLog.d(TAG, "String paragraph_id received : " +s);
                        // Only the first line of the reply is read; success then depends on its
                        // "stat" field.
                        success = getResponseStatusBoolean(s);
                    }
                }
                catch(Exception ev)
                {
                    GBLog.e(TAG, "Eror while doing UploadTicket ", ev);
                }
            }

            return success;
        }

        private boolean doVideoUpload(String post_id, String paragraph_id, String ticket_id)
        {
            boolean success = false;
            HttpEntity e = getWmApiHttpEntityForVideoUpload(post_id, paragraph_id, ticket_id);
            if(e != null)
            {
                try
                {
                    // Videos get a longer 90 second timeout than photos.
                    HttpResult r = HttpClient2.instance().postWithExtendedTimeout("https://api.submit-backend.example/api/", e, 90* 1000);

                    if(!r.is2XX())
                        GBLog.w(TAG, "Impossible to submit POST request");
                    else
                    {
                        String s;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));

                        s = reader.readLine();

                        reader.close();
                        GBLog.d(TAG, "String paragraph_id received : " +s);
                        success = getResponseStatusBoolean(s);
                    }
                }
                catch(Exception ev)
                {
                    GBLog.e(TAG, "Eror while doing VideoUpload ", ev);
                }
            }

            return success;
        }

        /**
         * Form fields for the ticket request, signed over "post.uploadGetTicket"; returns null if
         * the entity cannot be encoded.
         */
        private static HttpEntity getWmApiHttpEntityForPostUploadGetTicket()
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("api_key", getWmApiKey()));
            nameValuePairs.add(new BasicNameValuePair("api_sig", getApiSigWithMethodName("post.uploadGetTicket")));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("method",  "post.uploadGetTicket"));

            HttpEntity e = null;
            try
            {
                e = new UrlEncodedFormEntity(nameValuePairs);
            }
            catch (UnsupportedEncodingException e1)
            {
                GBLog.e(TAG, "Impossible to create entity", e1);
            }

            return e;
        }

		/**
		 * Creates a draft post with a fixed title, holding the user's author and text, and encodes
		 * it as UTF-8 so non-ASCII text survives. A Facebook user sends its email as
		 * socialUsername and a Twitter user its username.
		 */
		private HttpEntity getWmApiHttpEntityForPostAdd() 
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("status",        "draft"));
            nameValuePairs.add(new BasicNameValuePair("title",         "Sent by Android application"));
            nameValuePairs.add(new BasicNameValuePair("parent_id",     getWMRubriqueId()));
            nameValuePairs.add(new BasicNameValuePair("author",        mPostAuthor));
            nameValuePairs.add(new BasicNameValuePair("first_paragraph",      mPostContent));

            nameValuePairs.add(new BasicNameValuePair("api_key", 	getWmApiKey()));
            nameValuePairs.add(new BasicNameValuePair("api_sig", 	getApiSigWithMethodName("post.add")));
			nameValuePairs.add(new BasicNameValuePair("format", 	"json"));
			nameValuePairs.add(new BasicNameValuePair("method", 	"post.add"));
            if(mSocialService != null)
            {
				if (mSocialService.contentEquals(GBSocialUser.SERVICE_TYPE_FACEBOOK)) {
					GBSocialUser fbSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK);
					nameValuePairs.add(new BasicNameValuePair("socialType", GBSocialUser.SERVICE_TYPE_FACEBOOK));
					nameValuePairs.add(new BasicNameValuePair("socialUserID", fbSocialUser.mUserId));
					nameValuePairs.add(new BasicNameValuePair("socialUsername", fbSocialUser.mEmail));
				}
				if (mSocialService.contentEquals(GBSocialUser.SERVICE_TYPE_TWITTER)) {
					GBSocialUser twSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER);
					nameValuePairs.add(new BasicNameValuePair("socialType", GBSocialUser.SERVICE_TYPE_TWITTER));
					nameValuePairs.add(new BasicNameValuePair("socialUserID", twSocialUser.mUserId));
					nameValuePairs.add(new BasicNameValuePair("socialUsername", twSocialUser.mUsername));
				}
            }
            
            HttpEntity e = null;
            double lng = StatsManager.getInstance().getLongitude();
            double lat = StatsManager.getInstance().getLatitude();
            
            // (0, 0) is taken to mean no location fix, so coordinates are sent when either one is
            // non-zero. Latitude 0 with longitude 12.5 is still sent.
            if (lng != 0 || lat != 0) {
            	nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
            	nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(lng)));
            }
            
            try 
            {
                e = new UrlEncodedFormEntity(nameValuePairs, org.apache.http.protocol.HTTP.UTF_8);
            } 
            catch (UnsupportedEncodingException e1) 
            {
                GBLog.e(TAG, "Impossible to create entity", e1);
            }

            return e;
		}

		/**
		 * Builds a multipart entity in which the "file" entry's value is a path that becomes a
		 * file part, and every other pair becomes a text part. Note that the key "paragraph_id"
		 * here differs from the video call's "para_id". Any exception yields null, so the caller
		 * skips the request.
		 */
		private HttpEntity getWmApiHttpEntityForPostUpload(String post_id, String paragraph_id, String ticket_id)
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("api_key", getWmApiKey()));
			nameValuePairs.add(new BasicNameValuePair("api_sig", getApiSigWithMethodName("post.upload")));
			nameValuePairs.add(new BasicNameValuePair("format", "json"));
			nameValuePairs.add(new BasicNameValuePair("method",   "post.upload"));

			nameValuePairs.add(new BasicNameValuePair("post_id", post_id));
			nameValuePairs.add(new BasicNameValuePair("paragraph_id", paragraph_id));
			nameValuePairs.add(new BasicNameValuePair("align", "top"));
			nameValuePairs.add(new BasicNameValuePair("type", "photo"));

			nameValuePairs.add(new BasicNameValuePair("ticket_id", ticket_id));
			nameValuePairs.add(new BasicNameValuePair("file", mFilePath));

			CustomMultiPartEntity e = null;

			try
			{			
				e = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new ProgressSubmitListener() 
					{
						@Override
						public void transferred(long num)
						{
							// Truncated percentage of bytes sent, e.g. 1,500,000 of 6,000,000
							// bytes gives 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});

				for(int index = 0; index < nameValuePairs.size(); index++)
				{
					if(nameValuePairs.get(index).getName().equalsIgnoreCase("file"))
					{
						// resizePixel 0 (the Big choice) sends the original file; 800 or 2000
						// sends a re-encoded copy.
						if(resizePixel != 0)
							e.addPart(nameValuePairs.get(index).getName(), getRecizedImage());
						else
						{
							e.addPart(nameValuePairs.get(index).getName(), new FileBody(new File(nameValuePairs.get(index).getValue())));
							GBLog.d(TAG, "image path : " +nameValuePairs.get(index).getValue());
						}
					}
					else
					{
						e.addPart(nameValuePairs.get(index).getName(), new StringBody(nameValuePairs.get(index).getValue()));
					}
				}

				// The length is read only after all parts are added, so the progress divisor
				// covers the whole body.
				totalSize = e.getContentLength();            
			} 
			catch (Exception e1)
			{
				GBLog.e(TAG, "Error while creating entity", e1);
				e = null;
			}
			
			return e;
		}

		private ContentBody getRecizedImage()
		{
			// Passes resizePixel as both requested dimensions, then re-encodes the bitmap as PNG,
			// which is lossless, so the quality value has no effect; the part gets the file name
			// "test".
			Bitmap bm = ImageResizer.decodeSampledBitmapFromFile(mFilePath, resizePixel, resizePixel);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			return new ByteArrayBody(baos.toByteArray(), "test"); 
		}

		/**
		 * Same multipart layout as the photo upload, but it always sends the original video file
		 * and names the paragraph field "para_id".
		 */
		private HttpEntity getWmApiHttpEntityForVideoUpload(String post_id, String paragraph_id, String ticket_id)
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("api_key", getWmApiKey()));
			nameValuePairs.add(new BasicNameValuePair("api_sig", getApiSigWithMethodName("video.upload")));
			nameValuePairs.add(new BasicNameValuePair("format", "json"));
			nameValuePairs.add(new BasicNameValuePair("method",   "video.upload"));
			nameValuePairs.add(new BasicNameValuePair("post_id", post_id));
			nameValuePairs.add(new BasicNameValuePair("para_id", paragraph_id));
			nameValuePairs.add(new BasicNameValuePair("ticket_id", ticket_id));
			nameValuePairs.add(new BasicNameValuePair("file", mFilePath));

			CustomMultiPartEntity e = null;

			try
			{
				e = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new ProgressSubmitListener() 
					{
						@Override
						public void transferred(long num)
						{
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});


				for(int index = 0; index < nameValuePairs.size(); index++)
				{
					if(nameValuePairs.get(index).getName().equalsIgnoreCase("file"))
					{
						e.addPart(nameValuePairs.get(index).getName(), new FileBody(new File(nameValuePairs.get(index).getValue())));
						GBLog.d(TAG, "video path : " +nameValuePairs.get(index).getValue());
					}
					else
					{
						e.addPart(nameValuePairs.get(index).getName(), new StringBody(nameValuePairs.get(index).getValue()));
					}
				}

				totalSize = e.getContentLength();            
			} 
			catch (Exception e1)
			{
				GBLog.e(TAG, "Error while creating entity", e1);
				e = null;
			}
			
			return e;
		}

		/**
		 * Runs in this order: post.add, then for media a ticket and the upload, then the notice
		 * mail on success. A non-2xx reply, a "fail" stat, a failed upload or any exception
		 * returns false.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			try
			{
				HttpEntity e = getWmApiHttpEntityForPostAdd();
				if(e == null)
					return false;

				HttpResult r = HttpClient2.instance().post("https://api.submit-backend.example/api/", e);
				if(!r.is2XX())
				{
					GBLog.w(TAG, "Impossible to submit POST request");
					return false;
				}

				String postId;
				String paragraphId;
				String s;
				BufferedReader reader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));

				s = reader.readLine();

				reader.close();
				GBLog.d(TAG, "String received : " +s);
				ObjectMapper mapper = new ObjectMapper();
				JsonNode actualObj = mapper.readTree(s);

				// Only an explicit "fail" stops here; any other stat value goes on.
				if(actualObj.get("stat").textValue().contentEquals("fail"))
					return false;

				// Articles have no file, so the post id alone is enough to send the notice mail.
				if(mSubmitType.contentEquals("article"))
				{
					postId = actualObj.get("post_id").textValue();
					sendMailSubmitSuccessful(postId, "text");
					return true;
				}
				postId = actualObj.get("post_id").textValue();
				paragraphId = actualObj.get("para_id").textValue();
				
				GBLog.d(TAG, "getPostUploadTicket will begin");
				// The ticket comes from a separate request made after post.add and before the file
				// upload.
				String ticket_id = getPostUploadTicket();
				
				if(mSubmitType.contentEquals("photo"))
				{
					if(doPostUpload(postId, paragraphId, ticket_id))
					{
						sendMailSubmitSuccessful(postId, "photo");
						return true;
					}
					else
						return false;
				}
				else if(mSubmitType.contentEquals("video"))
				{
					if(doVideoUpload(postId, paragraphId, ticket_id))
					{
						sendMailSubmitSuccessful(postId, "video");
						return true;
					}
					else
						return false;
				}
			}
			catch(Exception e1)
			{
				GBLog.e(TAG, "Error while submitting", e1);
				return false;
			}

			// Reached only when the type is neither article, photo nor video.
			return false;
		}

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // Receives the percentage from publishProgress and drives the horizontal bar.
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean submitSuccessful)
        {
            // The progress dialog is closed before either result dialog; both result dialogs
            // finish the activity on OK.
            mProgressDialog.dismiss();

            AlertDialog.Builder ad;
            if(submitSuccessful)
            {
                ad = setSuccessAlertDialog(mContext);
                ad.show();
            }
            else
            {
                ad = setErrorAlertDialog(mContext);
                ad.show();
            }
        }

        private AlertDialog.Builder setErrorAlertDialog(Context c)
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(c);
            ad.setTitle(Languages.getFailed());

            // The message depends on the submit type; a type outside the three known ones gets a
            // title with no message.
            if(mSubmitType.contentEquals("article"))
                ad.setMessage(Languages.getTextNotSubmited());
            else if(mSubmitType.contentEquals("photo"))
                ad.setMessage(Languages.getPhotoNotSubmited());
            else if(mSubmitType.contentEquals("video"))
                ad.setMessage(Languages.getVideoNotSubmited());

            ad.setNeutralButton(GBApplication.getAppResources().getString(R.string.ok_string), new OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Closes the submit screen after a failure, so a new attempt starts over
                        // from onCreate.
                        mContext.finish();
                    }
                });

            return ad;
        }

        /**
         * Static, so it gets the activity to close as a final parameter instead of using the
         * task's mContext.
         */
        private static AlertDialog.Builder setSuccessAlertDialog(final Activity c)
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(c);
            ad.setTitle(Languages.getSuccessfulSend());
            if(mSubmitType.contentEquals("article"))
                ad.setMessage(Languages.getTextSubmited());
            else if(mSubmitType.contentEquals("photo"))
                ad.setMessage(Languages.getPhotoSubmited());
            else if(mSubmitType.contentEquals("video"))
                ad.setMessage(Languages.getVideoSubmited());

            ad.setNeutralButton(GBApplication.getAppResources().getString(R.string.ok_string), new OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        c.finish();
                    }
                });

            return ad;
        }
        
        /**
         * Sends a GET to the app's base URL with the notice fields. The map always holds five
         * entries, so the empty check always passes. A failure is only logged and does not change
         * the task's result.
         */
        private void sendMailSubmitSuccessful(String post_id, String type)
        {
        	Map<String, String> params = getWmApiHttpEntityForSendMail(post_id, type);
        	if(params.isEmpty() == false)
        	{
        		try
				{
					HttpResult r = HttpClient2.instance().get(GBApplication.getAppBaseUrl() + "/apiv3/sendMail/", params);
					
					// A non-2xx reply is logged, and the body is still read and logged below.
					if(!r.is2XX())
						GBLog.w(TAG, "Mail not send : is not 2xx");
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));

                    String s = reader.readLine();

                    reader.close();
					GBLog.d(TAG, "Response mail received : " +s);
				}
				catch(Exception ex)
				{
					GBLog.e(TAG, "Mail not send ", ex);
				}
        	}
        }
        
        /**
         * Query fields for the notice mail: the post id, a fixed platform and kind, the item type
         * passed in and the section from the intent.
         */
        private static Map<String, String> getWmApiHttpEntityForSendMail(String post_id, String type)
        {
        	Map<String, String> m = new HashMap<String, String>();
        	m.put("item_id", post_id);
        	m.put("platform", "android");
        	m.put("type", "submitteditem");
        	m.put("item", type);
        	m.put("section_id", mSectionId);
        	return m;
        }
    }

    /**
     * Flags a bad field by turning its background red and running the error translate animation,
     * then restores the given color 2500 ms later. new Handler() binds to the calling thread's
     * Looper, so this must be called from a thread that has one, such as the UI thread.
     */
    protected static void animateFieldError(final RelativeLayout fieldBackground, final int normalBackgroundColor)
    {
        fieldBackground.setBackgroundColor(Color.RED);

        AnimationUtils.processErrorTranslateAnimationWithView(fieldBackground);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                fieldBackground.setBackgroundColor(normalBackgroundColor);
            }
        }, 2500);
    }

    /**
     * Shows a "please wait" dialog while a social user is being built and dismisses it when
     * building ends. The null checks keep at most one dialog up. The dialog uses the static
     * mContext, so onCreate must have run before these callbacks fire.
     */
    private static GBSocialUser.OnCreateSocialUserListener mSocialUserListener = new GBSocialUser.OnCreateSocialUserListener()
        {
            @Override
            public void onFinishSocialUser()
            {
                if(mProgressSocialUser != null)
                {
                    mProgressSocialUser.dismiss();
                    mProgressSocialUser = null;
                }
            }
            @Override
            public void onCreateSocialUser()
            {
                if(mProgressSocialUser == null)
                    mProgressSocialUser = ProgressDialog.show(mContext, "", "please wait...");
            }
        };

    /**
     * Points at the open social-user progress dialog and is null when none is shown.
     */
    protected static ProgressDialog mProgressSocialUser;
}
