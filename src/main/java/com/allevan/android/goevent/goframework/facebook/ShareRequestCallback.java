/*
 * Handles the completion of the me/feed POST started by ShareSessionCallback.postFeed, reaching
 * the fragment through the session callback and its click listener. It first clears the fragment's
 * running post and dialog. It then shows a category-based error toast on failure, or a success
 * toast followed by closing the activity.
 */
package com.allevan.android.goevent.goframework.facebook;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class ShareRequestCallback implements Request.Callback {

    private Context context;
    private ShareSessionCallback sessionCallback;

    /**
     * Request callback after performing the share.
     *
     * @param callback The session callback use to perform the share.
     * @param context  The context used to show the toasts.
     */
    ShareRequestCallback(ShareSessionCallback callback, Context context) {
        this.sessionCallback = callback;
        this.context = context;
    }

    @Override
    public final void onCompleted(Response response) {
        // Clearing postTask first means a recreated view will not reshow the dialog for a finished
        // post.
        sessionCallback.clickListener.fragment.postTask = null;
        // The dialog is null after onDestroyView, hence the check.
        if (sessionCallback.clickListener.fragment.progressDialog != null) {
            sessionCallback.clickListener.fragment.progressDialog.dismiss();
        }

        final FacebookRequestError error = response.getError();
        if (error != null) {
            AppUtils.showShortToast(context, FacebookErrors.getErrorMessage(context,
                    error.getCategory()), "ERROR_DEFAULT");
        } else {
            // On success the response is read as a Graph object; a missing "id" is only logged and
            // the success path continues.
            final JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
            try {
                innerJSONObject.getString("id");
            } catch (JSONException e) {
                Log.i("FacebookShareFragment", "JSON error "
                        + e.getMessage());
            }

            // Show a toast of the data was shared and close the activity/fragment
            AppUtils.showShortToast(context, StringResources.getInstance(context).getString(51608),
                    "DEFAULT_BACKGROUND");

            // Finish the activity
            Activity activity = sessionCallback.clickListener.fragment.getActivity();
            // getActivity() returns null once the fragment is detached, and in that case nothing
            // is finished.
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
