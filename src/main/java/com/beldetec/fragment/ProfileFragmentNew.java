/*
 * Shows and edits the signed-in user's profile inside the MenuScreen activity, filling the name,
 * last name, phone and email fields from the session store and posting edits back to the server as
 * a multipart form. When the stored profile is incomplete, it calls the profile API first and then
 * redisplays whatever the session store holds. A photo change runs as a chain of activity results:
 * a permission check opens a pick dialog, the camera or gallery result goes to CropperActivity,
 * and the cropped image becomes the file attached to the next update. The fields imageFileEdit,
 * capturedImageUri and ImageName carry state between these steps, so each must be set before the
 * result that reads it arrives.
 */
package com.beldetec.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldetec.CropperActivity;
import com.beldetec.R;
import com.beldetec.bean.UserInfo;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.ProfileApi;
import com.beldetec.presenter.webapi.UserUpdateApi;
import com.beldetec.services.firebase.MyFirebaseInstanceIDService;
import com.beldetec.util.CircleTransform;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.Constant;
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
 * A simple {@link Fragment} subclass.
 */
public class ProfileFragmentNew extends BaseFragment implements View.OnClickListener {


    /**
     * Root of the inflated layout; initview and setToolBar look up their children through it, so
     * it must be assigned before either runs.
     */
    private View view;
    private MenuScreen menuScreenActivity;
    private EditText nameET, lastNameET;
    private MyTextView mobileET, emailET;
    private ImageView userPicImagview;
    private RelativeLayout updateProfileRelative;
    /**
     * Cropped photo waiting to be uploaded; it stays null until a crop result arrives, and while
     * it is null the update request carries no image part.
     */
    private File imageFileEdit;
    private UserInfo userInfo;
    /**
     * Output Uri handed to the camera app; on devices below API 24 it is read back in
     * onActivityResult to locate the captured file.
     */
    private Uri capturedImageUri;
    /**
     * Per-shot file name set when the camera or gallery is chosen; on API 24+ the camera result
     * rebuilds the output Uri from it, so it must not change between launch and result.
     */
    private String ImageName;
    /**
     * Last camera id reported by the availability callback; the gallery choice resets it to -1.
     */
    private int cameraId = -1;
    private CameraManager.AvailabilityCallback availabilityCallback;
    private CameraManager manager;

    public ProfileFragmentNew() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        // The cast assumes the host activity is MenuScreen; the toolbar actions in onClick call
        // into it.
        menuScreenActivity = (MenuScreen) getActivity();
        setToolBar();
        initview();
        userInfo = SessionPrefManager.getInstance().getCurrentUserInfo();

        if (userInfo != null) {
            // A fetch is triggered if any one of the four fields is blank, e.g. a stored user with
            // a name, phone and email but an empty last name still causes an API call.
            if (Validation.isStringNullOrBlank(userInfo.getName())
                    || Validation.isStringNullOrBlank(userInfo.getLast_name())
                    || Validation.isStringNullOrBlank(userInfo.getPhone_number())
                    || Validation.isStringNullOrBlank(userInfo.getEmail())) {
                CallgetProfile();

            } else {
                showProfileDataOnVIew();
            }
        } else {
            CallgetProfile();
        }


        return view;
    }

    /**
     * Binds the form fields and registers this fragment as the click handler for the update button
     * and the edit-photo icon.
     */
    public void initview() {
        userPicImagview = (ImageView) view.findViewById(R.id.user_profile_pic);
        ImageView editImageButton = (ImageView) view.findViewById(R.id.imgbutton_edit_image);

        nameET = (EditText) view.findViewById(R.id.editText_first_name);
        lastNameET = (EditText) view.findViewById(R.id.editText_last_name);
        mobileET = (MyTextView) view.findViewById(R.id.editText_mobile);
        emailET = (MyTextView) view.findViewById(R.id.editText_username);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The inline progress bar starts hidden; loading is signalled with showLoader and
        // showProgressDialog instead.
        progressBar.setVisibility(View.GONE);

        updateProfileRelative = (RelativeLayout) view.findViewById(R.id.relative_update);
        updateProfileRelative.setOnClickListener(this);
        editImageButton.setOnClickListener(this);
    }

    /**
     * Configures the shared toolbar for this screen: back arrow shown, menu icon hidden, title set
     * to Profile.
     */
    private void setToolBar() {
        Toolbar mToolbarProfile = (Toolbar) view.findViewById(R.id.toolbar_profile);

        ImageView imageViewMenu = (ImageView) mToolbarProfile.findViewById(R.id.imageView_menu);
        ImageView imageViewleftBack = (ImageView) mToolbarProfile.findViewById(R.id.toolbarbackpress);
        MyTextView headertext = (MyTextView) mToolbarProfile.findViewById(R.id.hedertextview);
        RelativeLayout toolbarLeftContainer = (RelativeLayout) mToolbarProfile.findViewById(R.id.toolBarLeft);
        RelativeLayout toolbarRightContainer = (RelativeLayout) mToolbarProfile.findViewById(R.id.toolBarRight);
        ImageView imageViewCalenderSetting = (ImageView) mToolbarProfile.findViewById(R.id.imageView_right);
        imageViewCalenderSetting.setImageResource(R.mipmap.calender_white_icon);
        headertext.setText("Profile");
        imageViewleftBack.setVisibility(View.VISIBLE);
        imageViewMenu.setVisibility(View.GONE);
        // The right container is GONE, so the calendar-settings listener set on it below only
        // receives taps if it is made visible elsewhere.
        toolbarRightContainer.setVisibility(View.GONE);
        toolbarLeftContainer.setOnClickListener(this);
        toolbarRightContainer.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        // Dispatches by view id to back navigation, calendar settings, profile update or photo
        // picking.
        switch (v.getId()) {
            case R.id.toolBarLeft:
                menuScreenActivity.backToFragment();
                break;

            case R.id.toolBarRight:
                menuScreenActivity.changeFragment(new CalendarSettingFragment(), Constant.State.CALENDAR_SETTING);
                break;
            case R.id.relative_update:
                // Sends the most recent cropped file, which is still null if no photo was cropped
                // during this view's life.
                callUserUpdateApi(imageFileEdit);
                break;
            case R.id.imgbutton_edit_image:
                // The base-class permission check answers through one of the two callbacks below,
                // and both of them open the pick dialog.
                checkRequiredPermission(Constant.MEDIA_PERMISSION);
                break;
        }

    }



    /**
     * Runs when the media permission was already held or no runtime request was needed.
     */
    @Override
    public void invokedWhenNoOrAllreadyPermissionGranted(String... permission) {
        super.invokedWhenNoOrAllreadyPermissionGranted(permission);
        pickImageDialog();
    }

    @Override
    public void invokedWhenPermissionGranted(String... permission) {
        super.invokedWhenPermissionGranted(permission);
        pickImageDialog();// Permission granted
    }

    /**
     * Fetches the profile from the server; when offline it shows the network error and returns,
     * leaving the fields unfilled.
     */
    public void CallgetProfile() {
        KeyboardUtils.hideKeyboard(getActivity());
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(getActivity());
            return;
        }

        ErrorUtils.hideNetworkConnectedError();
        showLoader();

        ProfileApi profileApi = new ProfileApi();
        String useraccesstoken = SessionPrefManager.getInstance().getUserAccessToken();


        // Both outcomes hide the loader and redisplay from the session store rather than from the
        // callback's argument, so a failed call still shows any previously stored data.
        profileApi.callProfileApi(useraccesstoken, new ApiResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                hideLoader();

                showProfileDataOnVIew();

            }

            @Override
            public void onFailure(String message) {
                hideLoader();
                showProfileDataOnVIew();

            }
        });

    }


    /**
     * Builds a non-cancelable, untitled dialog with a transparent background, so only its three
     * buttons can close it.
     */
    public void pickImageDialog() {
        final Dialog slidDialog = new Dialog(getActivity());
        slidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        slidDialog.setCancelable(false);
        slidDialog.setCanceledOnTouchOutside(false);
        slidDialog.setContentView(R.layout.dialog_pick_image);

        slidDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        slidDialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow;

        TextView camera;
        TextView galler;
        TextView cancel;
        camera = (TextView) slidDialog.findViewById(R.id.tv_take_photo);
        galler = (TextView) slidDialog.findViewById(R.id.tv_photo_library);
        cancel = (TextView) slidDialog.findViewById(R.id.btn_cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidDialog.dismiss();
                try {
                    // Timestamped name of the form Img_<millis>.jpg, giving each capture its own
                    // file.
                    ImageName = "Img_" + System.currentTimeMillis() + ".jpg";
                    Intent intentCamera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);

                    if (Build.VERSION.SDK_INT >= 24) {
                        capturedImageUri = getPhotoFileUri(ImageName);
                        // Let every camera app write to the FileProvider uri
                        final PackageManager packageManager = getActivity().getPackageManager();
                        List<ResolveInfo> list =
                                packageManager.queryIntentActivities(intentCamera,
                                        PackageManager.MATCH_DEFAULT_ONLY);
                        // Grants read and write on the content Uri to every activity that can
                        // handle the capture intent, since the chosen camera app writes the photo
                        // through it.
                        for (ResolveInfo resolveInfo : list) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, capturedImageUri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                        try {
                            intentCamera.putExtra("return-data", true);
                            startActivityForResult(intentCamera, Constant.ACTION_REQUEST_CAMERA);
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                    } else {
                        // Below API 24 the photo goes to a file in the root of external storage,
                        // shared through a plain file Uri.
                        File photo = new File(Environment.getExternalStorageDirectory() + File.separator + ImageName);
                        capturedImageUri = Uri.fromFile(photo);

                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                        try {
                            intentCamera.putExtra("return-data", true);
                            startActivityForResult(intentCamera, Constant.ACTION_REQUEST_CAMERA);
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        });

        galler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidDialog.dismiss();
                try {
                    // Choosing the gallery clears the camera-tracking state.
                    cameraId = -1;
                    availabilityCallback = null;
                    manager = null;
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // The gallery name gets an avatar_ prefix and no extension; the gallery result
                    // branch reads the path from MediaStore rather than from this name.
                    ImageName = "avatar_" + String.valueOf(System.currentTimeMillis());
                    startActivityForResult(
                            Intent.createChooser(intent, "Complete action using"),
                            Constant.ACTION_REQUEST_GALLERY);
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidDialog.dismiss();
            }
        });
        slidDialog.show();
    }

    /**
     * Only MEDIA_MOUNTED counts as available, so read-only mounted storage returns false.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Maps a file name to a content Uri in a subfolder of the app's external Pictures directory,
     * through the authority package name plus ".provider", which must match a provider declared in
     * the manifest. The same name always yields the same Uri, which is how the camera result finds
     * the file again. Returns null when storage is not mounted or any step throws.
     */
    public Uri getPhotoFileUri(String fileName) {
        Uri file;
        try {
            if (isExternalStorageAvailable()) {
                // Get safe storage directory depending on external status
                File mediaStorageDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "BELDETEC_CUSTOMER");
                // Create the file target for the media based on filename
                File mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
                file = FileProvider.getUriForFile(getActivity(), getActivity()
                        .getApplicationContext().getPackageName() + ".provider", mediaFile);

                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists()) {
                    // The Uri is derived from the path alone, so creating the folder afterwards
                    // still leaves it in place before the camera app writes into it.
                    if (!mediaStorageDir.mkdirs()) {
                        Log.e("BELDETEC_CUSTOMER", "failed to create directory");
                    }
                }
                return file;
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return null;
    }

    /**
     * Rereads the session user before binding; if there is none, the first getter throws, the
     * exception is logged and the fields stay as they were.
     */
    public void showProfileDataOnVIew() {
        try {
            userInfo = SessionPrefManager.getInstance().getCurrentUserInfo();
            nameET.setText(userInfo.getName());

            // Last name is written only when non-blank, so any text already in that field is kept
            // otherwise.
            if (!Validation.isStringNullOrBlank(userInfo.getLast_name()))
                lastNameET.setText(userInfo.getLast_name());

            mobileET.setText(userInfo.getPhone_number());
            emailET.setText(userInfo.getEmail());// bind data on view

            showProfilePhoto(userInfo.getImage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Loads a remote URL or a local absolute path into the avatar, cropped to a circle, with the
     * default user icon shown while loading and on error; a null or empty path leaves the current
     * image untouched.
     */
    public void showProfilePhoto(String imagepath) {
        try {

            Logger.i(ProfileFragmentNew.class.getSimpleName(), " imagepath ===  " + imagepath);
            if (!TextUtils.isEmpty(imagepath)) {

                // DiskCacheStrategy.SOURCE caches the unmodified source data rather than the
                // transformed result.
                Glide.with(getActivity()).load(imagepath)
                        .placeholder(R.mipmap.user)
                        .error(R.mipmap.user)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .transform(new CircleTransform(getActivity()))
                        .into(userPicImagview);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * On API 21+ gets the CameraManager once and registers the availability callback with a
     * Handler on the calling thread's looper; the null check stops a second registration.
     */
    public void detectFacingMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (manager == null) {
                manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
                setCallbackCameraAvail();
                manager.registerAvailabilityCallback(availabilityCallback, new Handler());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops the callback from writing cameraId after the view is
        // gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (manager != null) {
                if (availabilityCallback != null) {
                    manager.unregisterAvailabilityCallback(availabilityCallback);
                }
            }
        }
        super.onDestroyView();
    }

    /**
     * Creates the callback at most once; both events store the id parsed as an int, so the id
     * string must be numeric.
     */
    public void setCallbackCameraAvail() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && availabilityCallback == null) {
            availabilityCallback = new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraAvailable(String cameraId) {
                    super.onCameraAvailable(cameraId);
                    ProfileFragmentNew.this.cameraId = Integer.parseInt(cameraId);
                }

                @Override
                public void onCameraUnavailable(String cameraId) {
                    super.onCameraUnavailable(cameraId);
                    ProfileFragmentNew.this.cameraId = Integer.parseInt(cameraId);
                }
            };
        }
    }

    /**
     * Second and third stages of the photo chain: a gallery or camera result is forwarded to
     * CropperActivity, and the crop result becomes imageFileEdit. Any non-OK result returns early,
     * so a cancelled pick keeps the previous photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        Logger.i(ProfileFragmentNew.class.getSimpleName(), " ProfileFragmentNew onActivityResult ");
        try {
            Activity activity = getActivity();
            if (resultCode != Activity.RESULT_OK)
                return;

            if (requestCode == Constant.ACTION_REQUEST_GALLERY)  //When the file is picked from the file explorer
            {

                // Looks up the MediaStore DATA column, which holds a file system path, for the
                // picked content Uri.
                Uri selectedImageUri = resultIntent.getData();
                final String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getActivity().getContentResolver().query(selectedImageUri, filePath, null, null, null);
                c.moveToFirst();
                Uri tempImgUrl = resultIntent.getData();
                Log.e("TAG", "Captured Image URI Original " + tempImgUrl);
                Cursor cursor = getActivity().getContentResolver().query(tempImgUrl,
                        filePath, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePath[0]);
                String picturePath = cursor.getString(columnIndex);
                Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
                // In this branch "imagepath" carries the content Uri string and "uri" the file
                // path, the reverse of the camera branch below.
                cropIntent.putExtra("imagepath", tempImgUrl.toString());
                cropIntent.putExtra("uri", picturePath);//path of selected  file call activity on result and got the path
                cropIntent.putExtra("FROM", "GALLERY");
                startActivityForResult(cropIntent, Constant.PIC_CROP);

                if (null != cursor)
                    cursor.close();
            }

            else if (requestCode == Constant.ACTION_REQUEST_CAMERA) {//When the file is capture from camera
                try {
                    // Matches the API 24 split used at launch: the FileProvider Uri is rebuilt
                    // from ImageName, since it depends only on the name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri selectedUri = getPhotoFileUri(ImageName);//here when image is capture
                        Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
                        cropIntent.putExtra("uri", selectedUri.toString());
                        //getting selected file from directory of content provider
                        cropIntent.putExtra("FROM", "CAMERA");
                        startActivityForResult(cropIntent, Constant.PIC_CROP);// call the activity on result
                    } else {
                        // Below API 24 the stored file Uri is used, and its path is the file
                        // system path of the captured photo.
                        Uri selectedUri = capturedImageUri;//here when image is capture
                        Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
                        cropIntent.putExtra("uri", selectedUri.toString());
                        cropIntent.putExtra("imagepath", capturedImageUri.getPath());
                        // converting selected file path in string and then passing to the crop activity
                        cropIntent.putExtra("FROM", "CAMERA");
                        startActivityForResult(cropIntent, Constant.PIC_CROP);// call the activity on result
                    }
                } catch (Exception e) {
                    System.out.println("=====" + e);
                }
            } else if (requestCode == Constant.PIC_CROP) {
                // A bitmap left in CropperActivity's static field takes priority; it is written to
                // a new file named imageprofile_<millis> and shown, and the extras path below is
                // skipped.
                if (CropperActivity.mProfileImage != null) {

                    imageFileEdit = null;
                    imageFileEdit = ImageUtils.getFileImages(
                            CropperActivity.mProfileImage, "imageprofile_" + System.currentTimeMillis());
                    if (imageFileEdit != null) {
                        showProfilePhoto(imageFileEdit.getAbsolutePath());
                    }
                    return;
                }

                // Otherwise the cropped file's path comes from the IMAGE_PATH extra and is used
                // both for upload and display.
                String imagepath = resultIntent
                        .getStringExtra("IMAGE_PATH");
                resultIntent.getStringExtra("RESULT_PATH");
                File file = new File(imagepath);
                imageFileEdit = file;
                showProfilePhoto(imagepath);
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Validates the form, then posts it as multipart parts; offline it shows the network error and
     * sends nothing.
     */
    public void callUserUpdateApi(File imageFileEdit) {
        KeyboardUtils.hideKeyboard(getActivity());
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(getActivity());
            return;
        }

        ErrorUtils.hideNetworkConnectedError();

        final String name = nameET.getText().toString();
        final String last_name = lastNameET.getText().toString();
        String email = emailET.getText().toString();


        // Checks run in order and only the first failure is shown; e.g. first name "Ann" with an
        // empty last name shows "Please enter last name" and sends no request. An empty email
        // passes, and a non-empty one must be valid.
        if (Validation.isStringNullOrBlank(name)) {
            ErrorUtils.showValidationError(getActivity(), "Please enter first name");
        }
        else if (Validation.isStringNullOrBlank(last_name)) {
            ErrorUtils.showValidationError(getActivity(), "Please enter last name");
        } else if (!Validation.isStringNullOrBlank(email)
                && !Validation.isValidEmail(email)) {
            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_email));
        } else {
            showProgressDialog(getActivity(), ResourceUtils.getString(R.string.loading_msg));
            // Disabling the button blocks repeat submits until one of the callbacks re-enables it.
            updateProfileRelative.setEnabled(false);
            // Each entry is keyed by its form field name and holds a part built by createFormData.
            Map<String, MultipartBody.Part> map = new HashMap<String, MultipartBody.Part>();
            try {
                map.put("device_id", MultipartBody.Part.createFormData("device_id", MyFirebaseInstanceIDService.getCustomToken()));
                map.put("device_type", MultipartBody.Part.createFormData("device_type", CommonUtils.getDeviceType()));
                // String concatenation turns the certification type into text.
                map.put("certification_type", MultipartBody.Part.createFormData("certification_type", "" + CommonUtils.getCertificationtype()));

                map.put("id", MultipartBody.Part.createFormData("id", SessionPrefManager.getInstance().getUserId()));
                map.put("name", MultipartBody.Part.createFormData("name", name));
                map.put("last_name", MultipartBody.Part.createFormData("last_name", last_name));
                map.put("email", MultipartBody.Part.createFormData("email", email));
                map.put("user_role", MultipartBody.Part.createFormData("user_role", CommonUtils.getUserRole()));


                map.put("latitude", MultipartBody.Part.createFormData("latitude", SessionPrefManager.getInstance().getUserDeviceLattitude()));
                map.put("longitude", MultipartBody.Part.createFormData("longitude", SessionPrefManager.getInstance().getUserDeviceLongitude()));

                // The image part is attached only when a cropped file exists on disk, so a profile
                // without a new photo sends text fields alone.
                if (imageFileEdit != null && imageFileEdit.exists()) {
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imageFileEdit);
                    MultipartBody.Part body = MultipartBody.Part.createFormData("image", imageFileEdit.getName(), requestFile);
                    map.put("image", body);
                }

            } catch (Exception e) {
                // If building a part throws, the error is logged and the request still goes out
                // with the parts added so far.
                ExceptionHandler.printStackTrace(e);
            }


            UserUpdateApi api = new UserUpdateApi();
            // Both outcomes re-enable the button, close the progress dialog and show the server's
            // message.
            api.callUpdateApi(map, new ApiResponseListener<String>() {
                @Override
                public void onSuccess(String response) {
                    updateProfileRelative.setEnabled(true);
                    hideProgressDialog(getActivity());
                    ErrorUtils.showApiResponseOnSuccess(getActivity(), response);

                }

                @Override
                public void onFailure(String message) {
                    updateProfileRelative.setEnabled(true);
                    hideProgressDialog(getActivity());
                    ErrorUtils.showApiResponseOnError(getActivity(), message);

                }
            });
        }

    }


    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }


}
