package com.allevan.android.goevent.goframework.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.allevan.android.goevent.goframework.manager.StringResources;

/**
 * Maps a Graph request error category to a localized toast message.
 */
public class FacebookErrors {

    private static final String TAG = FacebookErrors.class.getSimpleName();

    /**
     * Get the Facebook Error Message based on the category.
     *
     * @param context  The current context.
     * @param category The current category of the Facebook error.
     * @return a translated error message
     */
    public static String getErrorMessage(Context context, FacebookRequestError.Category category) {
        String errorMessage;
        // Get an instance of StringResources
        final StringResources resources = StringResources.getInstance(context);

        // Authentication, request, client, server and permission errors share one combined
        // message. Any other category uses string 112.
        switch (category) {
            case AUTHENTICATION_REOPEN_SESSION:
            case AUTHENTICATION_RETRY:
            case BAD_REQUEST:
            case CLIENT:
            case SERVER:
                errorMessage = StringResources.getInstance(context).getString(
                        50707, StringResources.getInstance(context).getString(132));
                break;
            case PERMISSION:
                // Permission failures are logged and then get the same message.
                Log.e(TAG, "Unable to get the right permission!");
                errorMessage = StringResources.getInstance(context).getString(
                        50707, StringResources.getInstance(context).getString(132));
                break;
            default:
                errorMessage = resources.getString(112);
                break;
        }

        return errorMessage;
    }

}
