/*
 * Finds other installed apps that look like call recorders and reports them to a listener.
 * fetchOtherRecordingApps starts a background task on the shared thread pool. The task filters
 * installed applications by label, then by their permissions, and hands the result to the listener
 * on the main thread. An app qualifies only when it is not a system app, is not this app, and has
 * both RECORD_AUDIO and READ_PHONE_STATE granted.
 */
package app.callrecorder;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class OtherRecordingApps {

    /**
     * Returns immediately; the listener is called later on the main thread, possibly with null.
     */
    public static void fetchOtherRecordingApps(Context context, OnAppsFoundListener listener) {
        new GetOtherRecordingAppAsyncTask(listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }

    public static class GetOtherRecordingAppAsyncTask extends AsyncTask<Context, Void, List<ApplicationInfo>> {

        public OnAppsFoundListener listener;

        public GetOtherRecordingAppAsyncTask(OnAppsFoundListener listener) {
            this.listener = listener;
        }

        /**
         * Returns null rather than an empty list when no app qualifies, since the list is created
         * only on the first match.
         */
        @Override
        public List<ApplicationInfo> doInBackground(Context... contexts) {
            Context context = contexts[0];
            final PackageManager pm = context.getPackageManager();

            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            List<ApplicationInfo> list = null;
            for (ApplicationInfo packageInfo : packages) {
                // don't include apps that are part of the system.
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    continue;

                // is it a voice recorder?
                String label = packageInfo.loadLabel(pm).toString().toLowerCase();
                // The match ignores case because the label was lowercased: "Call Recorder" and
                // "Voice Record Pro" match through contains, while "acr" must be the whole label.
                if (label.contains("call") || label.contains("record") || label.equals("acr")) {
                    //now let's make sure it has the permissions we need.
                    PackageInfo packInfo = null;
                    try {
                        packInfo = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    String[] requestedPermissions = null;
                    // An app whose package info could not be read is skipped.
                    if (packInfo != null) {
                        requestedPermissions = packInfo.requestedPermissions;
                    } else {
                        continue;
                    }

                    //if there are no permissions at all, no point in adding it.
                    String packName = packInfo.packageName;
                    // Apps that request no permissions cannot hold the two needed ones, and this
                    // app's own package is left out of its own results.
                    if (requestedPermissions == null || packName.equals(context.getPackageName())) {
                        continue;
                    } else {

                        Boolean hasRecordPermission = false;
                        Boolean hasPhonePermission = false;

                        for (int i = 0; i < requestedPermissions.length; i++) {
                            String perm = requestedPermissions[i];

                            if (Manifest.permission.RECORD_AUDIO.equals(perm) || Manifest.permission.READ_PHONE_STATE.equals(perm)) {
                                int protectionLevel = 0;
                                // If the system does not know the permission, only this permission
                                // is skipped and the rest are still checked.
                                try {
                                    protectionLevel = pm.getPermissionInfo(perm, 0).protectionLevel;
                                } catch (PackageManager.NameNotFoundException e) {
                                    AppLogger.log("GetOtherRecordingAppAsyncTask", "Error in getGrantedPermissions");
                                    continue;
                                }

                                //is it granted?
                                boolean granted = (packInfo.requestedPermissionsFlags[i] &
                                        PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;

                                // requestedPermissionsFlags runs parallel to requestedPermissions,
                                // so index i gives the grant state of perm; a permission that was
                                // requested but not granted does not count.
                                if (granted) {
                                    if (Manifest.permission.RECORD_AUDIO.equals(perm)) {
                                        hasRecordPermission = true;
                                    }
                                    if (Manifest.permission.READ_PHONE_STATE.equals(perm)) {
                                        hasPhonePermission = true;
                                    }
                                }
                            }
                        }
                        // Both flags must be set; an app with only RECORD_AUDIO granted is left
                        // out.
                        if (hasRecordPermission && hasPhonePermission) {
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(packageInfo);
                        }
                    }
                }
            }
            return list;
        }


        @Override
        public void onPostExecute(List<ApplicationInfo> applicationInfos) {
            super.onPostExecute(applicationInfos);

            // A null listener means the result is discarded.
            if (listener != null) {
                listener.onAppsFound(applicationInfos);
            }
        }
    }

    public interface OnAppsFoundListener {
        void onAppsFound(List<ApplicationInfo> records);
    }
}
