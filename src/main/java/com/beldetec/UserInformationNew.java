/*
 * Collects a first name, last name, email and an optional profile photo, and sends them as
 * multipart form parts to a user update API. The photo takes a set path: the add-image button
 * checks permission, a pick dialog opens the camera or gallery, the result goes to
 * CropperActivity, and the cropped file is kept in imageFileEdit and shown as a circle. On submit
 * that file, if present, is uploaded with the text fields. Success opens MenuScreen; the back key
 * and the toolbar's left button ask for confirmation before returning to MobileVerification.
 * ImageName and capturedImageUri are set when a picker is launched and read again in
 * onActivityResult, so they must survive until the result arrives.
 */
package com.beldetec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.beldetec.fragment.ProfileFragmentNew;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.UserUpdateApi;
import com.beldetec.services.firebase.MyFirebaseInstanceIDService;
import com.beldetec.util.CircleTransform;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.Constant;
import com.beldetec.util.DialogUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ImageUtils;
import com.beldetec.util.KeyboardUtils;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Relies on BaseActivity for checkRequiredPermission, showLoader and hideLoader, and for calling
 * back one of the two permission hooks overridden below.
 */
public class UserInformationNew extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar = null;
    Context mContext;
    private RelativeLayout toolBarLeft = null;
    private RelativeLayout relativeSubmit = null;
    private EditText editTextFirstName;
    private EditText editTextLastName;
    private EditText emailET;
    private ImageView profilePicImageview, addImageButton;
    /**
     * Stays null until a crop result arrives, and each later crop replaces it. callUserUpdateApi
     * receives it as is, and no image part is sent while it is null or its file is absent.
     */
    private File imageFileEdit;
    /**
     * Holds "Img_<millis>.jpg" for a camera shot or "avatar_<millis>" for a gallery pick. On API
     * 24+ the camera result rebuilds its URI from this name, so it must not change between launch
     * and result.
     */
    private String ImageName;
    /**
     * The camera result reads this URI directly only below API 24; on newer versions it is rebuilt
     * from ImageName instead.
     */
    private Uri capturedImageUri; //        for capture photo
    /**
     * Set to true in onBackPressed and reset to false in back().
     */
    boolean isbackpress;
    private CameraManager.AvailabilityCallback availabilityCallback;
    /**
     * A value of -1 means no availability event has been recorded. The callback overwrites it with
     * the parsed id, and a gallery pick resets it.
     */
    private int cameraId = -1;
    CameraManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_information);
        mContext = this;
        // setToolbar must run before setListener, because it finds relativeSubmit and toolBarLeft;
        // iniView must also come first, because it finds addImageButton.
        setToolbar();
        iniView();
        setListener();
        KeyboardUtils.hideKeyboardOnview(this);
    }

    @Override
    public void recreate() {
        // After the superclass recreates, the activity also finishes and restarts with its
        // original intent. Passing 0, 0 to overridePendingTransition turns off the animation for
        // both switches.
        super.recreate();
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    public void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_user_info);
        MyTextView hedertextview = (MyTextView) toolbar.findViewById(R.id.hedertextview);
        toolBarLeft = (RelativeLayout) toolbar.findViewById(R.id.toolBarLeft);
        // The submit button is looked up in the activity layout, not inside the toolbar.
        relativeSubmit = (RelativeLayout) findViewById(R.id.relative_submit);
        hedertextview.setText(getResources().getString(R.string.user_information));
        // The right slot of the toolbar is hidden, so only the title and the left button show.
        RelativeLayout toolBarRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
        toolBarRight.setVisibility(View.GONE);
    }

    private void iniView() {
        editTextFirstName = (EditText) findViewById(R.id.editText_first_name);
        editTextLastName = (EditText) findViewById(R.id.editText_last_name);
        emailET = (EditText) findViewById(R.id.editText_email);
        profilePicImageview = (ImageView) findViewById(R.id.imageview_profile);
        addImageButton = (ImageView) findViewById(R.id.imgbutton_add_image);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // The keyboard is hidden on every touch, and returning false leaves the event unconsumed,
        // so the ScrollView still scrolls.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideKeyboardOnview(UserInformationNew.this);
                return false;
            }
        });
    }

    private void setListener() {
        relativeSubmit.setOnClickListener(this);
        toolBarLeft.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_submit:
                // Passes whatever crop is current; a null value means the update is sent without a
                // photo.
                callUserUpdateApi(imageFileEdit);
                break;

            case R.id.toolBarLeft:
                openMobileVerificationPage();
                break;

            case R.id.imgbutton_add_image:
                // The outcome comes back through one of the two hooks below, and both open the
                // pick dialog.
                checkRequiredPermission(Constant.MEDIA_PERMISSION);
                break;
        }
    }


    @Override
    public void invokedWhenNoOrAllreadyPermissionGranted() {
        super.invokedWhenNoOrAllreadyPermissionGranted();
        pickImageDialog();
    }

    @Override
    public void invokedWhenPermissionGranted() {
        super.invokedWhenPermissionGranted();
        pickImageDialog();
    }

    //    for pick image
    public void pickImageDialog() {
        // The dialog cannot be dismissed with the back key or by tapping outside, so only its
        // three options close it. Each option dismisses it before acting.
        final Dialog slidDialog = new Dialog(this);
        slidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        slidDialog.setCancelable(false);
        slidDialog.setCanceledOnTouchOutside(false);
        slidDialog.setContentView(R.layout.dialog_pick_image);

        // A transparent window background lets the layout's own shape show, and the SmileWindow
        // style sets the dialog's window animation.
        slidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        slidDialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow;

        TextView tv_take_photo = (TextView) slidDialog.findViewById(R.id.tv_take_photo);
        TextView tv_photo_library = (TextView) slidDialog.findViewById(R.id.tv_photo_library);
        TextView btn_cancel = (TextView) slidDialog.findViewById(R.id.btn_cancel);

        tv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidDialog.dismiss();
                try {
                    // The name is made unique by the clock, so a current time of 1234 ms gives
                    // "Img_1234.jpg".
                    ImageName = "Img_" + System.currentTimeMillis() + ".jpg";
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        capturedImageUri = getPhotoFileUri(ImageName);
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, capturedImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);

                        try {
                            // The result handler ignores any returned data and reads the image
                            // from the output URI instead.
                            cameraIntent.putExtra("return-data", true);
                            startActivityForResult(cameraIntent, Constant.ACTION_REQUEST_CAMERA);
                        } catch (final Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                    } else {
                        // Below API 24, a plain file URI in the root of external storage is passed
                        // straight to the camera.
                        File file = new File(Environment.getExternalStorageDirectory() + File.separator + ImageName);
                        capturedImageUri = Uri.fromFile(file);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                        try {
                            cameraIntent.putExtra("return-data", true);
                            startActivityForResult(cameraIntent, Constant.ACTION_REQUEST_CAMERA);
                        } catch (final Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                    }
                } catch (final Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        });

        tv_photo_library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidDialog.dismiss();
                try {
                    // Clearing these fields makes the next detectFacingMode call create and
                    // register a new manager and callback.
                    cameraId = -1;
                    availabilityCallback = null;
                    manager = null;
                    Intent optionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    optionIntent.setType("image/*");
                    // The gallery result path takes the file path from MediaStore and does not use
                    // this name.
                    ImageName = "avatar_" + String.valueOf(System.currentTimeMillis());
                    // createChooser lets the user pick which gallery app handles the request,
                    // under the given title.
                    startActivityForResult(Intent.createChooser(optionIntent, "Complete action using"), Constant.ACTION_REQUEST_GALLERY);
                } catch (final Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidDialog.dismiss();
            }
        });

        slidDialog.show();
    }

    private boolean isExternalStorageAvailable() {
        // Only MEDIA_MOUNTED counts as available, so storage mounted read-only returns false.
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    // returns the Uri pointing to the file with the given name, or null without external storage
    public Uri getPhotoFileUri(String fileName) {
        Uri capturedImageUri = null;
        if (isExternalStorageAvailable()) {
            // Get safe storage directory from external files directory
            File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "BELDETEC_CUSTOMER");
            File file = new File(mediaStorageDir.getPath() + File.separator + fileName);
            // The file does not need to exist for its content URI to be built. The authority
            // "<package>.provider" must match a provider declared for this app.
            capturedImageUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", file);

            // The directory is created only after the URI is built, and a failure to create it is
            // logged but does not stop the URI from being returned.
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.e("BELDETEC_CUSTOMER", "failed to create directory");
            }
        }
        return capturedImageUri;
    }

    /**
     * Registers a camera availability callback with the CameraManager (API 21+).
     */
    public void detectFacingMode() {
        // It registers only once: a non-null manager means a callback is already live. new
        // Handler() binds the callbacks to the looper of the calling thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (manager == null) {
                manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                setCallbackCameraAvail();
                manager.registerAvailabilityCallback(availabilityCallback, new Handler());
            }
        }
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both must be set for unregistering, and unregistering happens before
            // super.onDestroy.
            if (manager != null && availabilityCallback != null)
                manager.unregisterAvailabilityCallback(availabilityCallback);
        }
        super.onDestroy();
    }

    public void setCallbackCameraAvail() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The callback is built lazily and only once. Both available and unavailable events
            // store the id, so cameraId holds the camera whose state changed last, parsed as an
            // integer.
            if (availabilityCallback == null) {
                availabilityCallback = new CameraManager.AvailabilityCallback() {

                    @Override
                    public void onCameraAvailable(String cameraId) {
                        super.onCameraAvailable(cameraId);
                        UserInformationNew.this.cameraId = Integer.parseInt(cameraId);
                    }

                    @Override
                    public void onCameraUnavailable(String cameraId) {
                        super.onCameraUnavailable(cameraId);
                        UserInformationNew.this.cameraId = Integer.parseInt(cameraId);
                    }
                };
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on; any other result only hides the loader. Gallery and camera
        // results each lead to CropperActivity under PIC_CROP, and that crop result finally sets
        // the photo.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(ProfileFragmentNew.class.getSimpleName(), " ProfileFragmentNew onActivityResult ");
        try {
            hideLoader();
            switch (resultCode) {
                case Activity.RESULT_OK:
                    switch (requestCode) {

                        case Constant.ACTION_REQUEST_GALLERY: {
                            try {
                                // The picked content URI is queried for the MediaStore DATA column
                                // to get a file path. Any failure here, such as an empty cursor,
                                // is caught and logged, and no crop is started.
                                Uri selectedImageUri = data.getData();
                                String[] projection = {MediaStore.MediaColumns.DATA};
                                Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
                                cursor.moveToFirst();

                                Uri selectedImage = data.getData();
                                Log.e("TAG", "Captured Image URI Original " + selectedImage);
                                String[] filePath = {MediaStore.Images.Media.DATA};

                                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                                c.moveToFirst();
                                int columnIndex = c.getColumnIndex(projection[0]);
                                String picturePath = c.getString(columnIndex);
                                if (c != null) {
                                    c.close();
                                }
                                Intent intent_capture_image = new Intent(this, CropperActivity.class);
                                // The cropper gets a filesystem path for gallery images, and
                                // "FROM" tells it which source the image came from.
                                intent_capture_image.putExtra("uri", picturePath);
                                intent_capture_image.putExtra("FROM", "GALLERY");
                                startActivityForResult(intent_capture_image, Constant.PIC_CROP);

                            } catch (final Exception e) {
                                ExceptionHandler.printStackTrace(e);
                            }
                            break;
                        }

                        case Constant.ACTION_REQUEST_CAMERA: {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // The URI rebuilt from ImageName matches the one given to the
                                    // camera, provided no other pick has changed ImageName in
                                    // between.
                                    Uri photoUri = getPhotoFileUri(ImageName);
                                    Intent intent_capture_image = new Intent(this, CropperActivity.class);
                                    intent_capture_image.putExtra("uri", photoUri.toString());
                                    intent_capture_image.putExtra("FROM", "CAMERA");
                                    startActivityForResult(intent_capture_image, Constant.PIC_CROP);
                                } else {
                                    Uri photoUri = capturedImageUri;
                                    Intent intent_capture_image = new Intent(this, CropperActivity.class);
                                    intent_capture_image.putExtra("uri", photoUri.toString());
                                    // Below API 24 the cropper also receives the raw file path
                                    // under "imagepath".
                                    intent_capture_image.putExtra("imagepath", capturedImageUri.getPath());
                                    intent_capture_image.putExtra("FROM", "CAMERA");
                                    startActivityForResult(intent_capture_image, Constant.PIC_CROP);
                                }

                            } catch (Exception e) {
                                System.out.println("=====" + e);
                            }
                        }
                        break;

                        case Constant.PIC_CROP: {
                            try {
                                // A static image left by CropperActivity takes priority and is
                                // written to a new "imageprofile_<millis>" file. Otherwise the
                                // path comes from the "IMAGE_PATH" extra, and a missing extra or
                                // null data fails into the catch.
                                if (CropperActivity.mProfileImage != null) {
                                    imageFileEdit = null;
                                    imageFileEdit = ImageUtils.getFileImages(CropperActivity.mProfileImage, "imageprofile_" + System.currentTimeMillis());
                                    if (imageFileEdit != null) {
                                        showProfilePhoto(imageFileEdit.getAbsolutePath());
                                    }
                                } else {
                                    String filePath = data.getStringExtra("IMAGE_PATH");
                                    imageFileEdit = new File(filePath);
                                    showProfilePhoto(filePath);
                                }
                            } catch (Exception ex) {
                                ExceptionHandler.printStackTrace(ex);
                            }

                            break;
                        }

                        default:
                            break;
                    }
                    break;
            }
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
        }
    }

    public void showProfilePhoto(String imagePath) {
        // The time-based signature gives every call a new cache key, so Glide reloads the image
        // even when the path is unchanged. R.mipmap.user shows while loading and on error.
        Glide.with(mContext)
                .load(imagePath)
                .placeholder(R.mipmap.user)
                .error(R.mipmap.user)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .transform(new CircleTransform(mContext))
                .into(profilePicImageview);
    }

    //    ************************************************************  To Call User Update Api **********************************************************************
    public void callUserUpdateApi(final File imagePath) {
        // Runs on the UI thread because it reads the EditTexts and shows errors.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard(UserInformationNew.this);
                // Checks run in this order: network, first name, last name, empty email, then
                // email format. The first check that fails shows one message, and nothing is sent.
                if (!Validation.isNetworkConnected()) {
                    ErrorUtils.showNetworkConnectedError(UserInformationNew.this);
                    return;
                } else {
                    ErrorUtils.hideNetworkConnectedError();
                    String firstname = editTextFirstName.getText().toString();
                    String lastname = editTextLastName.getText().toString();
                    String email = emailET.getText().toString();
                    if (Validation.isStringNullOrBlank(firstname)) {
                        ErrorUtils.showValidationError(UserInformationNew.this, "Please enter first name");
                    } else if (Validation.isStringNullOrBlank(lastname)) {
                        ErrorUtils.showValidationError(UserInformationNew.this, "Please enter last name");
                    } else if (Validation.isStringNullOrBlank(email)) {
                        ErrorUtils.showValidationError(UserInformationNew.this, "Please enter Email address");
                    } else if (!Validation.emailValidator(email)) {
                        ErrorUtils.showValidationError(UserInformationNew.this, ResourceUtils.getString(R.string.error_email));
                    } else {
                        showLoader();

                        // Maps each field name to a ready MultipartBody.Part.
                        Map paramsmap = new HashMap<>();
                        try {
                            String device_id = MyFirebaseInstanceIDService.getCustomToken();
                            String device_type = CommonUtils.getDeviceType();
                            // Adding "" turns whatever getCertificationtype returns into text, so
                            // 2 becomes "2".
                            String certification_type = CommonUtils.getCertificationtype() + "";
                            String userId = SessionPrefManager.getInstance().getUserId();
                            String userRole = CommonUtils.getUserRole();
                            String latitude = SessionPrefManager.getInstance().getUserDeviceLattitude();
                            String longitude = SessionPrefManager.getInstance().getUserDeviceLongitude();

                            paramsmap.put("device_id", MultipartBody.Part.createFormData("device_id", device_id));
                            paramsmap.put("device_type", MultipartBody.Part.createFormData("device_type", device_type));
                            paramsmap.put("certification_type", MultipartBody.Part.createFormData("certification_type", certification_type));
                            paramsmap.put("id", MultipartBody.Part.createFormData("id", userId));
                            paramsmap.put("name", MultipartBody.Part.createFormData("name", firstname));
                            paramsmap.put("last_name", MultipartBody.Part.createFormData("last_name", lastname));
                            paramsmap.put("email", MultipartBody.Part.createFormData("email", email));
                            paramsmap.put("user_role", MultipartBody.Part.createFormData("user_role", userRole));
                            paramsmap.put("latitude", MultipartBody.Part.createFormData("latitude", latitude));
                            paramsmap.put("longitude", MultipartBody.Part.createFormData("longitude", longitude));

                            // The image part uses the file's own name as its filename and is added
                            // only when the file exists on disk.
                            if (imagePath != null && imagePath.exists()) {
                                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),imagePath);
                                paramsmap.put("image", MultipartBody.Part.createFormData("image", imagePath.getName(), requestFile));
                            }
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }

                        UserUpdateApi userUpdateApi = new UserUpdateApi();
                        // On failure the loader is hidden and the error is shown, and the screen
                        // stays open so the user can submit again.
                        userUpdateApi.callUpdateApi(paramsmap, new ApiResponseListener<String>() {
                            @Override
                            public void onSuccess(String response) {
                                hideLoader();
                                redirectToMenuScreen();
                            }

                            @Override
                            public void onFailure(String error) {
                                hideLoader();
                                ErrorUtils.showApiResponseOnError(UserInformationNew.this, error);
                            }
                        });

                    }
                }
            }
        });
    }

    public void redirectToMenuScreen() {
        Intent intent = new Intent(this, MenuScreen.class);
        startActivity(intent);
        // The "en" language uses the slide_for pair here, and back() uses the right_slide pair, so
        // moving forward and moving back animate in opposite directions in each language.
        if (MainApplication.getLanguage().equals("en")) {
            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        } else {
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
        // Finishing this screen means the back key on the menu does not return here.
        UserInformationNew.this.finish();
    }

    @Override
    public void onBackPressed() {
        isbackpress = true;
        openMobileVerificationPage();
    }

    //  for show alert when user press backbutton
    public void openMobileVerificationPage() {
        DialogUtils.showConfirmationDialog(this, ResourceUtils.getString(R.string.back_from_current_page_confirm_message), new DialogUtils.ConfirmationDialogListener() {
            @Override
            public void onConfirmed() {
                back();

            }

            @Override
            public void onCanceled() {
                Log.e("FASLA_CUSTOMER", "onCanceled");

            }
        });
    }

    public void back() {
        Intent intent = new Intent(this, MobileVerification.class);
        startActivity(intent);
        // overridePendingTransition is called after finish, and the transition it sets applies to
        // this switch of screens.
        finish();
        if (MainApplication.getLanguage().equals("en")) {
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        } else {
            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        }
        isbackpress = false;
    }

}
