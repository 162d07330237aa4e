/*
 * Shared base for the app's fragments, offering a runtime-permission check flow, a single progress
 * dialog and empty hooks that subclasses can override. checkRequiredPermission stores the
 * requested permissions and asks, under request code 112, only for the ones not yet granted. It
 * then reports back through invokedWhenNoOrAllreadyPermissionGranted, invokedWhenPermissionGranted
 * or invokedWhenDeniedWithResult. showLoader and hideLoader drive one ProgressHUD held in pDialog.
 */
package com.beldetec.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.beldetec.R;
import com.beldetec.helper.ProgressHUD;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Toaster;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment
    {

        ProgressHUD pDialog;
        /**
         * Full array from the last checkRequiredPermission call; it is what
         * invokedWhenPermissionGranted receives, even when only some entries were requested.
         */
        String[] permission;


        public BaseFragment() {

        }

        public void onBack() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }



        public void checkRequiredPermission(String[] permission ) {
            this.permission=permission;
            checkPermissions(permission);
        }

        private void checkPermissions(String... permissions) {
            // Below API 23 permissions are granted at install time, so the success hook runs at
            // once; a null array also takes this path, and the hook then receives null.
            if (!(Build.VERSION.SDK_INT >= 23) || permissions == null) {
                invokedWhenNoOrAllreadyPermissionGranted(permissions);
            } else {
                List permissionsList = new ArrayList();
                // Example: with CAMERA already granted and ACCESS_FINE_LOCATION not, only
                // ACCESS_FINE_LOCATION is requested; if the user allows it,
                // invokedWhenPermissionGranted still gets both names.
                for (String p : permissions) {

                    int result = ContextCompat.checkSelfPermission(getActivity(), p);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionsList.add(p);
                    }
                }

                if (!permissionsList.isEmpty()) {
                    // Need to request permissions
                    requestPermissions((String[]) permissionsList.toArray(new String[permissionsList.size()]), 112);
                } else {
                    // Permissions already granted
                    invokedWhenNoOrAllreadyPermissionGranted(permissions);
                }
            }
        }


        @Override
        public void onRequestPermissionsResult(int requestCode,
                                               String permissions[], int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Results for other request codes only reach super; 112 has to match the code passed
            // to requestPermissions.
            if (requestCode == 112 && hasAllPermissionsGranted(grantResults)) {
                allPermissionsGranted();
            } else if (requestCode == 112) {
                invokedWhenDeniedWithResult(grantResults);
            }
        }

        /**
         * Called when every requested permission has been granted.
         */
        private void allPermissionsGranted() {
            invokedWhenPermissionGranted(permission);
        }

        /**
         * Empty default hooks; a subclass that does not override them gets no notification of the
         * permission outcome.
         */
        protected void  invokedWhenNoOrAllreadyPermissionGranted(String... permission){}

        protected void invokedWhenPermissionGranted(String... permission){}


        protected void invokedWhenDeniedWithResult(int[] grantResults){}

        /**
         * @param grantResults the permissions result array
         * @return true if all needed permissions granted, false otherwise
         */
        private boolean hasAllPermissionsGranted(int[] grantResults) {
            // An empty grantResults array returns true, so it is handled as all granted.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
        }

        public void showLoader() {
            showProgressDialog(getActivity(), ResourceUtils.getString(R.string.loading_msg));
        }

        public void showLoader(String msg) {
            showProgressDialog(getActivity(), msg);
        }

        public void hideLoader() {
            hideProgressDialog(getActivity());
        }

        public void showProgressDialog(Context mContext, String message) {
            // Dismissing any showing dialog first keeps at most one dialog in pDialog, since the
            // reference is overwritten on the next line.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            pDialog = ProgressHUD.show(mContext, false, message);
            if (pDialog != null && !pDialog.isShowing())
                pDialog.show();
        }


        public void hideProgressDialog(Context mContext) {
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    // Calls hide, then dismiss. A dialog that is not showing is left as it is, and
                    // pDialog keeps its reference.
                    pDialog.hide();
                    pDialog.dismiss();
                }
            }
        }

  public void exitview() {
        }

        @Override
        public void onDestroyView() {

            super.onDestroyView();
            Toaster.hideThemeToast();
        }

        protected void onGetLocation(String addressForWhichField, String address, String latitude, String longitude) {

        }


    }
