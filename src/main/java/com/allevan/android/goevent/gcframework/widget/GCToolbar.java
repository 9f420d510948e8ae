package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.ImageLoader;

/**
 * A bar of action items above a screen's content; its listener fills it and
 * handles the selected items.
 */
public class GCToolbar extends LinearLayout implements View.OnClickListener {

    private final ToolbarListener listener;

    public GCToolbar(Context context, ToolbarListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        setBackgroundColor(ColorResolver.getInstance(context).getColor("toolbar_background"));
        listener.createToolbarOptions(this);
    }

    /**
     * Add an item: its design image by name (its title shows where there is no image)
     */
    public void addItem(String imageName, int itemId, String title) {
        Button item = new Button(getContext());
        item.setId(itemId);
        item.setContentDescription(title);
        Drawable image = ImageLoader.getInstance(getContext()).getDrawable(imageName);
        if (image != null)
            item.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
        else
            item.setText(title);
        item.setOnClickListener(this);
        addView(item);
    }

    /**
     * Lay the toolbar out again, after its items were shown or hidden
     */
    public void refresh() {
        requestLayout();
    }

    /**
     * Put the toolbar on top of a layout
     */
    public void attach(View root) {
        // a screen that is loaded again keeps one toolbar
        if (((ViewGroup) root).getChildAt(0) instanceof GCToolbar)
            ((ViewGroup) root).removeViewAt(0);
        ((ViewGroup) root).addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Put the toolbar over a frame (its top), such as a map that fills it
     */
    public void attachTo(View root) {
        ((ViewGroup) root).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View view) {
        listener.onToolbarItemSelected(view, view.getId());
    }
}
