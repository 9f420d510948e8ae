/*
 * Screen that previews a Facebook feed post and publishes it. newIntent packs the non-empty share
 * fields into a nested "ARGS" bundle. onCreateView shows those fields and opens the session with
 * ProfileSessionCallback, which loads the profile picture and checks permissions. It also hands
 * the same bundle to ShareClickListener, which adds the typed message and posts to me/feed through
 * ShareSessionCallback. postTask and progressDialog are shared with those callbacks: the dialog is
 * shown while a post runs, and ShareRequestCallback clears postTask and dismisses the dialog when
 * the request completes.
 */
package com.allevan.android.goevent.goframework.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.RequestAsyncTask;
import com.allevan.android.goevent.deeplinks.DeepLinks;
import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.livewire.R;

import greendroid.widget.AsyncImageView;

import java.util.Arrays;
import java.util.List;

public class FacebookShareFragment extends BaseFragment {

    /**
     * Permission list passed to checkPermissions by both session callbacks.
     */
    static final List<String> PERMISSIONS = Arrays.asList(new String[]{"publish_actions"});

    /**
     * Rebuilt in each onCreateView and nulled in onDestroyView, so callbacks check it for null
     * before dismissing.
     */
    ProgressDialog progressDialog;
    /**
     * Non-null while a post is in flight; set by ShareSessionCallback.postFeed and cleared by
     * ShareRequestCallback.
     */
    RequestAsyncTask postTask;
    /**
     * Set by ProfileSessionCallback so that the profile request is issued only while this is null.
     */
    RequestAsyncTask profileTask;

    /**
     * Build the intent that opens the Facebook Share fragment.
     *
     * @param context        The context emitting the intent of creating this fragment.
     * @param name           The name to share.
     * @param caption        The caption to share, as HTML.
     * @param description    The description to share.
     * @param url            The link to share.
     * @param pictureUrl     The picture to share.
     */
    public static final Intent newIntent(Context context, CharSequence name,
                                         CharSequence caption, String description,
                                         String url, String pictureUrl) {
        // args is handed to the intent builder before the nested ARGS bundle is put into it.
        final Bundle args = new Bundle();
        final Intent intent = DeepLinks.createFragmentIntentWithArgs(context, FacebookShareFragment.class, args);

        Bundle bundle = new Bundle();
        // Only non-empty values are stored; the whole bundle is later sent unchanged as the
        // parameters of the me/feed POST, so these keys are the feed field names.
        if (!TextUtils.isEmpty(name)) {
            bundle.putString("name", name.toString());
        }
        if (!TextUtils.isEmpty(description)) {
            bundle.putString("description", description);
        }
        if (!TextUtils.isEmpty(caption)) {
            // The caption is converted from HTML to plain text, so for example "<b>Live</b>
            // tonight" is stored as "Live tonight".
            bundle.putString("caption", Html.fromHtml(caption.toString()).toString());
        }
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("link", url);
        }
        // Unlike the other fields, a picture URL made only of spaces is dropped as well.
        if (pictureUrl != null && !TextUtils.isEmpty(pictureUrl.trim())) {
            bundle.putString("picture", pictureUrl);
        }

        args.putBundle("ARGS", bundle);

        // return the intent
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain the fragment to keep the running requests.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.facebook_share, container, false);

        // Retrieve the parameters from the arguments.
        final Bundle params = getArguments().getBundle("ARGS");
        final FacebookSession session = FacebookSession.getInstance();
        final String name = params.getString("name");
        final String caption = params.getString("caption");
        final String description = params.getString("description");
        final String picturePath = params.getString("picture");

        final TextView titleView = (TextView) view.findViewById(R.id.facebook_title);
        // Each preview view is made visible only when its value is non-empty; otherwise it keeps
        // its inflated visibility.
        if (!TextUtils.isEmpty(name)) {
            titleView.setVisibility(android.view.View.VISIBLE);
            titleView.setText(name);
        }

        final TextView captionView = (TextView) view.findViewById(R.id.facebook_caption);
        if (!TextUtils.isEmpty(caption)) {
            captionView.setVisibility(android.view.View.VISIBLE);
            captionView.setText(caption);
        }

        final TextView descriptionView = (TextView) view.findViewById(R.id.facebook_description);
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(android.view.View.VISIBLE);
            descriptionView.setText(description);
        }

        // Setup the view for the image based on image url
        final AsyncImageView imageView = (AsyncImageView) view.findViewById(R.id.facebook_image);
        if (!TextUtils.isEmpty(picturePath)) {
            imageView.setVisibility(android.view.View.VISIBLE);
            imageView.setUrl(picturePath);
        }

        // Setup the view for the user input message
        final EditText messageView = (EditText) view.findViewById(R.id.facebook_message_value);
        if (messageView != null) {
            final Context context = messageView.getContext();
            final int colorBorder = ColorResolver.getInstance(context).
                    getColor("button_background_disabled");

            final GradientDrawable border = new GradientDrawable();
            // Color 0 is fully transparent, so only the stroke is drawn, in the disabled-button
            // color and the edit_text_size width.
            border.setColor(0);
            border.setShape(GradientDrawable.RECTANGLE);
            border.setStroke(context.getResources().getDimensionPixelSize(
                    R.dimen.edit_text_size), colorBorder);
            AppUtils.setBackground(messageView, border);
            messageView.setTextColor(ColorResolver.getInstance(context).
                    getColor("white"));
            messageView.setHintTextColor(ColorResolver.getInstance(context).
                    getColor("white"));
        }

        // Retrieve the string resources.
        final StringResources sr = StringResources.getInstance(
                getActivity().getApplicationContext());

        final Button shareButton = (Button) view.findViewById(R.id.facebook_share);
        shareButton.setTextColor(ColorResolver.getInstance(getActivity().getApplicationContext()).
                getButtonTextColor());
        AppUtils.setBackground(shareButton, ColorResolver.getInstance(getActivity().getApplicationContext()).
                getButtonBackground());
        shareButton.setText(sr.getString(100));
        // The listener shares this params bundle and puts the "message" key into it on each click
        // before publishing.
        shareButton.setOnClickListener(new ShareClickListener(this, params, session));
        // Opening the session here lets ProfileSessionCallback fetch the profile picture and check
        // publish permissions when the session state changes.
        session.open(getActivity(), new ProfileSessionCallback(this, session, view));

        final Button cancelButton = (Button) view.findViewById(R.id.facebook_cancel);
        cancelButton.setTextColor(ColorResolver.getInstance(getActivity().getApplicationContext()).
                getButtonTextColor());
        AppUtils.setBackground(cancelButton, ColorResolver.getInstance(getActivity().getApplicationContext()).
                getButtonBackground());
        cancelButton.setText(sr.getString(101));
        cancelButton.setOnClickListener(
                new CancelClickListener(this));

        // Create a ProgressDialog to inform the user about the activity running in the background.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(
                StringResources.getInstance(getActivity().getApplicationContext()).getString(121));
        progressDialog.setOnCancelListener(
                new DialogCancelListener(this));

        // If the task is running and active show the dialog.
        if (postTask != null && !postTask.isCancelled()) {
            // A post still running from before recreation is signalled again through the new
            // dialog.
            progressDialog.show();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to the current activity, so it is dismissed and dropped with the
        // view; the next onCreateView creates a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookSession.getInstance();
        // Every activity result is forwarded to FacebookSession's static handler, whatever its
        // request code.
        FacebookSession.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public final String getMetricsViewName() {
        return "/social/facebook/share";
    }
}
