/*
 * Lets the user view and edit their profile (name, mobile, email, password) and choose a profile
 * picture, then posts the edits to the server. onStart requests the server profile when online,
 * fills the fields from the shared Settings values and loads the saved picture. A receiver
 * registered in onCreate and removed in onDestroy refills the fields whenever
 * API.UPDATE_MY_PROFILE is broadcast. The picture dialog starts the camera or a content chooser,
 * and onActivityResult scales the image, writes it to one fixed file on external storage and
 * records its path. Submitting validates the fields, copies them into Settings, saves them locally
 * and runs UpdateProfileAsyn, whose form POST reply is shown in a dialog.
 */
package com.qualavia.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.qualavia.R;
import com.qualavia.utils.API;
import com.qualavia.utils.Settings;
import com.qualavia.utils.SipChatManage;
import com.qualavia.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UserProfileActivity extends Activity {
    private static String TAG = UserProfileActivity.class.getCanonicalName();
    /**
     * Item order matters: ShowDialoglist maps index 0 to the camera, 1 to the chooser and 2 to
     * closing the dialog.
     */
    private static final String[] Option = new String[]{"Capture", "Gallery", "Cancel"};
    private LinearLayout layout;
    private LinearLayout layout2;
    private Button btnSubmit;
    private Button changeSchedule;
    private Button UserSaveSetting;
    private EditText profile_password;
    private EditText name;
    private EditText email;
    private EditText mobile;
    private ImageButton imageload;
    final Activity contextToBindTo = this;
    Bitmap bitmap;
    File f;
    Uri targetUri;
    File myImage;
    /**
     * Request code for the chooser; the camera uses 3, and onActivityResult tells the two apart by
     * this value.
     */
    private final int GALLERY_IMAGE = 25;
    /**
     * Set in UpdateProfileAsyn.onPreExecute and cleared in its onPostExecute once dismissed.
     */
    private ProgressDialog progDlg = null;
    private String selectedImagePath;
    final Context context = this;
    byte[] byteImage1 = null;
    byte[] byteImage2 = null;
    String photo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluestar_editview);

        btnSubmit = (Button) findViewById(R.id.profile_submit_button);
        UserSaveSetting = (Button) findViewById(R.id.User_profile_submit_button);
        changeSchedule = (Button) findViewById(R.id.change_Schedule);
        layout = (LinearLayout) findViewById(R.id.linear_cprSettings);
        layout2 = (LinearLayout) findViewById(R.id.linear_userSettings);
        name = (EditText) findViewById(R.id.first_name_edit);
        mobile = (EditText) findViewById(R.id.first_mobile_edit);
        email = (EditText) findViewById(R.id.first_email_edit);
        profile_password = (EditText) findViewById(R.id.first_passwrd_edit);
        imageload = (ImageButton) findViewById(R.id.uploadImage);


        // The literal string "null" means no known type, and then both the CPR and the user
        // settings sections stay visible; "CPR" hides the user section and any other type hides
        // the CPR section.
        String userType = Utils.getUserType(context);

        if (!userType.equalsIgnoreCase("null")) {

            if (userType.equalsIgnoreCase("CPR")) {
                layout2.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }

        // Both submit buttons run the same UpdateUserInfo path, and only when a network is
        // available.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(context)) {

                    UpdateUserInfo();
                } else {
                    Utils.showInternetErrorMessage(context);
                }
            }
        });

        UserSaveSetting.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (Utils.isNetworkAvailable(context)) {

                    UpdateUserInfo();
                } else {
                    Utils.showInternetErrorMessage(context);
                }

            }
        });


        changeSchedule.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The new-task flag is needed because the intent is built on the application
                // context rather than this activity.
                Intent serviceIntent = new Intent(getApplicationContext(), ScheduleActivity.class);
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(serviceIntent);
            }
        });

        imageload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowDialoglist();
            }
        });

        // Registered here and unregistered in onDestroy, so profile refreshes reach this screen
        // for its whole lifetime, not only while it is visible.
        registerReceiver(updateProfile, new IntentFilter(API.UPDATE_MY_PROFILE));


    }

    private void ShowDialoglist() {
        new AlertDialog.Builder(contextToBindTo)
                .setIcon(R.drawable.ic_stat_sipok)
                .setTitle("Profile picture")
                .setItems(Option, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The captured image comes back as a bitmap in the result's "data"
                            // extra, which the camera branch of onActivityResult reads.
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra("return-data", true);
                            startActivityForResult(cameraIntent, 3);

                        } else if (which == 1) {
                            // Any openable image can be picked; the result is read from its Uri in
                            // onActivityResult.
                            Intent i = new Intent();
                            i.setType("image/*");
                            i.setAction(Intent.ACTION_GET_CONTENT);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setAction(Intent.ACTION_GET_CONTENT);
                            i.putExtra("scale", true);
                            i.putExtra("noFaceDetection", true);
                            startActivityForResult(Intent.createChooser(i, "Select file"), GALLERY_IMAGE);
                        } else if (which == 2) {
                            dialog.cancel();
                        }
                    }

                })
                .create()
                .show();
    }

    /**
     * Runs on every return to the foreground, so the fields and the picture are refilled from
     * stored values each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        onStartmethod();
        setImage();
    }

    /**
     * A stored path is used only if it does not contain "null"; when there is no path or
     * ImageRescale returns null, the bundled man_img picture is shown instead.
     */
    private void setImage() {

        Settings.Profile_PIC = Utils.getProfilePic(contextToBindTo);
        if (!Settings.Profile_PIC.contains("null")) {
            bitmap = SipChatManage.ImageRescale(Settings.Profile_PIC);
            if (bitmap != null) {
                // A loaded picture is shown at 200x200 inside a picture frame background; the
                // default image is shown unscaled.
                imageload.setImageBitmap(Utils.getResizedBitmap(bitmap, 200, 200));
                imageload.setBackgroundResource(android.R.drawable.picture_frame);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.man_img);
                imageload.setImageBitmap(bitmap);
            }
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.man_img);
            imageload.setImageBitmap(bitmap);
        }

    }

    /**
     * The server profile is requested only when online, but the fields are always filled from
     * local storage right after, so an offline user still sees the last saved details.
     */
    synchronized void onStartmethod() {

        if (Utils.isNetworkAvailable(context))
            API.getMyProfile(context);

        showProfileDetails();

        try {
            // A failure loading the login credentials is only logged and does not stop the screen.
            Utils.getLoginCredentials(context);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Utils.getProfiledetail first loads the saved profile into the Settings statics; each trimmed
     * value is then copied into its field. Also called from updateProfile when new data is
     * broadcast.
     */
    private void showProfileDetails() {
        Utils.getProfiledetail(context);

        if (Settings.FIRST_NAME.trim() != "") {
            name.setText(Settings.FIRST_NAME.trim());
        }
        if (Settings.MOBILE.trim() != "") {
            mobile.setText(Settings.MOBILE.trim());
        }
        if (Settings.EMAIL_USER.trim() != "") {
            email.setText(Settings.EMAIL_USER.trim());
        }
        if (Settings.PASSWORD.trim() != "") {
            profile_password.setText(Settings.PASSWORD.trim());
        }
    }

    /**
     * Requires a non-empty name and password and a mobile of at least 10 characters, counted
     * before trimming: " 123456789" is 10 characters, passes, and is stored as "123456789". The
     * email is checked only after the values are already in Settings; details are saved locally
     * and posted only when all checks pass.
     */
    public void UpdateUserInfo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so the result dialogs are not covered.
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.first_name_edit)).getWindowToken(), 0);

        // These lookups use the same ids, so they return the same views as the name, mobile, email
        // and profile_password fields.
        EditText firstnameField = (EditText) findViewById(R.id.first_name_edit);
        EditText mobileField = (EditText) findViewById(R.id.first_mobile_edit);
        EditText emailField = (EditText) findViewById(R.id.first_email_edit);
        EditText passwordField = (EditText) findViewById(R.id.first_passwrd_edit);

        if (firstnameField.getText().toString().length() != 0 && passwordField.getText().toString().length() != 0 &&
                mobileField.getText().toString().length() >= 10) {
            Settings.FIRST_NAME = firstnameField.getText().toString().trim();
            Settings.MOBILE = mobileField.getText().toString().trim();
            Settings.EMAIL_USER = emailField.getText().toString().trim();
            Settings.PROFILE_PASSWORD = passwordField.getText().toString().trim();
            if (!Utils.validateEmail(Settings.EMAIL_USER.trim())) {
                Utils.showOkDialog("Please enter valid email id.", context);
            } else {
                Utils.setProfiledetail(context);
                new UpdateProfileAsyn().execute();
            }
        } else {
            Utils.showOkDialog("Please enter valid credentials.", context);
        }

    }

    /**
     * Pressing Ok calls onBackPressed, so this dialog also leaves the screen; it is used only for
     * a successful update.
     */
    private void showDialog(String message) {
        new AlertDialog.Builder(contextToBindTo).setTitle(R.string.app_name).setIcon(R.drawable.ic_stat_sipok).
                setMessage(message).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }
        ).create().show();

    }

    /**
     * Refreshes the fields from storage whenever the profile-update broadcast arrives, such as
     * after API.getMyProfile.
     */
    final BroadcastReceiver updateProfile = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProfileDetails();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateProfile != null) {
            unregisterReceiver(updateProfile);
        }
    }

    /**
     * Reads the file path of a content Uri from the MediaStore DATA column. Any failure, such as a
     * missing column or an empty cursor making getString throw, is logged and gives null.
     */
    protected String getPath(Uri contentUri) {
        String res = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The back key is routed to onBackPressed and consumed; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chooser result: the picture is decoded from the returned Uri.
        if (resultCode == RESULT_OK && requestCode == GALLERY_IMAGE) {

            Log.e("", "result code ::>" + resultCode);
            Uri selectedImageUri = data.getData();
            // The looked-up path is replaced by the saved file's path in saveProfilePicture below.
            selectedImagePath = getPath(selectedImageUri);
            if (selectedImagePath != "" || selectedImagePath != null) {
                InputStream inputStream;
                try {
                    // Decoding goes through the content resolver on the Uri, not through the
                    // looked-up path.
                    inputStream = getContentResolver().openInputStream(selectedImageUri);
                    bitmap = BitmapFactory.decodeStream
                            (inputStream);
                    inputStream.close();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // A 100x100 PNG is stored, while the button shows a 200x200 copy of the full
                    // decoded bitmap; the quality value of 100 does not matter for lossless PNG.
                    Utils.getResizedBitmap(bitmap, 100, 100).compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    selectedImagePath = saveProfilePicture(bytes);
                    imageload.setImageBitmap(Utils.getResizedBitmap(bitmap, 200, 200));
                } catch (Exception e) {
                    // Any failure while opening, decoding, scaling or saving ends here with a
                    // message to the user.
                    Utils.showOkDialog("The picture could not be set.", context);
                } finally {
                    System.gc();
                }
            }
        } else if (resultCode == RESULT_OK && data != null) {
            Log.e("", "result code::>> " + resultCode);
            bitmap = (Bitmap) data.getExtras().get("data");
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Utils.getResizedBitmap(bitmap, 100, 100).compress(Bitmap.CompressFormat.PNG, 100, bytes);
                selectedImagePath = saveProfilePicture(bytes);
                imageload.setImageBitmap(Utils.getResizedBitmap(bitmap, 200, 200));
            } catch (Exception e) {
            } finally {
                System.gc();
            }
        }
    }

    /**
     * Writes the PNG bytes to BlueStar/BlueStarProfile.png on external storage, creating the
     * folder and replacing any earlier file. On success it stores that path in
     * Settings.Profile_PIC and persists it through Utils.setProfilePic, so setImage finds it on
     * the next onStart. If creating or writing the file fails it returns null before the path is
     * recorded.
     */
    private String saveProfilePicture(ByteArrayOutputStream bytes) {
        FileOutputStream fo = null;
        int orientation;
        String Path = Environment.getExternalStorageDirectory().getPath();
        File file = new File(Path, "BlueStar");
        if (!file.exists()) {
            file.mkdirs();
        }
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "BlueStar/BlueStarProfile.png");
        try {
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                fo.close();
                try {
                    ExifInterface exif = new ExifInterface(f.getAbsolutePath());
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Matrix m = new Matrix();
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        m.postRotate(90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        m.postRotate(180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        m.postRotate(270);
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            return null;
        }
        // Only reached after a complete write, so the stored path always names a freshly written
        // file.
        selectedImagePath = Environment.getExternalStorageDirectory() + File.separator + "BlueStar/BlueStarProfile.png";
        Settings.Profile_PIC = selectedImagePath;
        Utils.setProfilePic(contextToBindTo);
        return selectedImagePath;
    }

    /**
     * AsyncTask to update the user profile on the server.
     */
    class UpdateProfileAsyn extends AsyncTask<String, Void, String> {
        /**
         * Shows a cancelable progress dialog and reloads the login credentials so the background
         * post reads current values from Settings.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDlg = ProgressDialog.show(context, "Please wait...", "Profile updating...", true, true);
            Utils.getLoginCredentials(context);

        }

        /**
         * Posts a URL-encoded form to Settings.UPDATE_USER_PROFILE with the API key, login
         * username and password, and the edited name, phone, email and profile password, returning
         * the response body. Any exception gives Utils.REQUEST_FAILED instead. The list's initial
         * capacity of 2 is only a sizing hint; it grows to seven entries.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Settings.UPDATE_USER_PROFILE.trim());
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("key", Settings.API_KEY));
                nameValuePairs.add(new BasicNameValuePair("username", Settings.USER_NAME));
                nameValuePairs.add(new BasicNameValuePair("passwd", Settings.PASSWORD));

                nameValuePairs.add(new BasicNameValuePair("name", Settings.FIRST_NAME));
                nameValuePairs.add(new BasicNameValuePair("phone", Settings.MOBILE));
                nameValuePairs.add(new BasicNameValuePair("email", Settings.EMAIL_USER));
                nameValuePairs.add(new BasicNameValuePair("profilepasswd", Settings.PROFILE_PASSWORD));
                Log.e(TAG, "profile update");

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                return EntityUtils.toString(entity);
            } catch (Exception e) {

            }
            return Utils.REQUEST_FAILED;
        }

        /**
         * The progress dialog is closed first. Only a reply containing the exact success sentence
         * gets the dialog that leaves the screen; any other text, including REQUEST_FAILED, is
         * shown in a plain OK dialog and the screen stays open.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progDlg != null && progDlg.isShowing()) {
                progDlg.cancel();
                progDlg = null;
            }
            if (result != null) {
                // The stored picture path is persisted again whatever the server replied.
                Utils.setProfilePic(context);
                if (result.contains("Profile updated successfully.")) {
                    showDialog(result);
                } else
                    Utils.showOkDialog(result, context);
            }
        }

    }

}
