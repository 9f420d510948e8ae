/*
 * Stand-in for GreenDroid's list item (its obfuscated name is c): one row of a detail screen,
 * which makes its own view.
 */
package greendroid.widget.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class c {

    /**
     * Make the view of this item, filled with its data
     */
    public abstract View newView(Context context, ViewGroup parent);
}
