/*
 * A FrameLayout overlay that takes the place of a screen's content while it is loading, empty or
 * failed. Three Panel children, each a centered title and message, fill the frame. setState makes
 * at most one panel visible and hides this whole view in the content state. The many setters are
 * aliases over a few operations: a panel's title or message, the shared button's text, and the
 * empty image. An empty text hides its TextView, so a panel shows only the lines it was given.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.ImageLoader;

/**
 * Shows the state of a screen's content in its place: 666 the content itself (this view is
 * hidden), 667 empty, 668 error, 669 loading.
 */
public class StatefulView extends FrameLayout {

    /**
     * The state codes are compared with ==; any other value hides all three panels yet leaves this
     * view visible.
     */
    public static final int STATE_CONTENT = 666;
    public static final int STATE_EMPTY = 667;
    public static final int STATE_ERROR = 668;
    public static final int STATE_LOADING = 669;

    /**
     * One state's panel: a title and a message, centered.
     */
    public static class Panel extends LinearLayout {

        private final TextView titleView;
        private final TextView messageView;

        Panel(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            messageView = new TextView(context);
            messageView.setGravity(Gravity.CENTER);
            addView(titleView);
            addView(messageView);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getMessageView() {
            return messageView;
        }

        /**
         * Null or empty text collapses the view with GONE, so it takes no room in the centered
         * column.
         */
        private void setText(TextView view, CharSequence text) {
            view.setText(text);
            view.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        }
    }

    private final Panel loadingView;
    private final Panel errorView;
    private final Panel emptyView;
    private final ImageView emptyImage;
    private final Button button;
    private int state = STATE_CONTENT;

    public StatefulView(Context context) {
        this(context, null);
    }

    public StatefulView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new Panel(context);
        // The spinner goes in at index 0 so that it sits above the title and message.
        loadingView.addView(new ProgressBar(context), 0);
        errorView = new Panel(context);
        button = new Button(context);
        button.setVisibility(GONE);
        // The retry button follows the message in the error panel and starts hidden until
        // setButtonText gives it text.
        errorView.addView(button);
        emptyView = new Panel(context);
        emptyImage = new ImageView(context);
        emptyView.addView(emptyImage, 0);
        // Each panel starts with both texts hidden; all three are added full-size on top of one
        // another, so only visibility decides which one shows.
        for (Panel panel : new Panel[] { loadingView, errorView, emptyView }) {
            panel.setText(panel.titleView, null);
            panel.setText(panel.messageView, null);
            addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Starting in the content state keeps the view hidden until a caller asks for loading,
        // empty or error.
        setState(STATE_CONTENT);
    }

    /**
     * Show a state: 666 content, 667 empty, 668 error, 669 loading
     */
    public void setState(int state) {
        this.state = state;
        loadingView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        errorView.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
        emptyView.setVisibility(state == STATE_EMPTY ? VISIBLE : GONE);
        // In the content state the overlay itself is GONE, which leaves the screen's content below
        // it visible.
        setVisibility(state == STATE_CONTENT ? GONE : VISIBLE);
    }

    public void setStatus(int state) {
        setState(state);
    }

    public int getState() {
        return state;
    }

    public Panel getLoadingView() {
        return loadingView;
    }

    public Panel getErrorView() {
        return errorView;
    }

    public void setLoadingText(CharSequence text) {
        loadingView.setText(loadingView.titleView, text);
    }

    public void setLoadingMessage(CharSequence text) {
        setLoadingText(text);
    }

    public void setErrorText(CharSequence text) {
        errorView.setText(errorView.titleView, text);
    }

    public void setErrorTitle(CharSequence text) {
        setErrorText(text);
    }

    public void setErrorMessage(CharSequence text) {
        errorView.setText(errorView.messageView, text);
    }

    public void setEmptyTitle(CharSequence text) {
        emptyView.setText(emptyView.titleView, text);
    }

    public void setEmptyButtonText(CharSequence text) {
        setButtonText(text);
    }

    public void setEmptyMessage(CharSequence text) {
        emptyView.setText(emptyView.messageView, text);
    }

    /** the message of every state's panel, so that it shows in the state set for it */
    public void setMessage(CharSequence text) {
        // Every panel gets the same message, so the text stays in place when the state changes.
        for (Panel panel : new Panel[] { loadingView, errorView, emptyView })
            panel.setText(panel.messageView, text);
    }

    /** the text of the error panel's button, which retries */
    public void setButtonText(CharSequence text) {
        button.setText(text);
        // There is only one button and it sits in the error panel, so text set through
        // setEmptyButtonText also shows there.
        button.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setRetryText(CharSequence text) {
        setButtonText(text);
    }

    public void setActionText(CharSequence text) {
        setButtonText(text);
    }

    /** what the error panel's button does */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /** the empty panel's image, a design image by name */
    public void setEmptyImage(String name) {
        // ImageLoader resolves the design image by name, and its result replaces the current
        // drawable; a null result clears the image.
        emptyImage.setImageDrawable(ImageLoader.getInstance(getContext()).getDrawable(name));
    }

    public void setEmptyImage(int resId) {
        emptyImage.setImageResource(resId);
    }

    public void setEmptyImageName(String name) {
        setEmptyImage(name);
    }

    public void setImageKey(String name) {
        setEmptyImage(name);
    }

    /** the background, a design colour by name */
    public void setBackgroundColorKey(String key) {
        // ColorResolver turns the design colour name into a colour int, which is set as the
        // frame's background behind all the panels.
        setBackgroundColor(ColorResolver.getInstance(getContext()).getColor(key));
    }
}
