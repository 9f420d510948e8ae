package com.allevan.android.goevent.goframework;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.config.DetailConfig;
import com.allevan.android.goevent.deeplinks.DeepLinks;

/**
 * Builds the Intent of an object's detail screen (type 0 event, 2 artist).
 */
public final class DetailIntentFactory {

	private DetailIntentFactory() {
	}

	/**
	 * The detail screen hosted in a GOOneFragmentActivity, as DeepLinks.createFragmentIntentWithArgs
	 * builds it, with the object in the arguments GOEVENT_ID and GOEVENT_TYPE
	 *
	 * @return the detail Intent, or null when the type has no detail screen
	 */
	public static Intent createDetailIntent(Context context, int objectType, int objectId) {
		Class<? extends Fragment> fragmentClass = DetailConfig.detailFor(objectType);
		if (fragmentClass == null)
			return null;
		Bundle args = new Bundle();
		args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", objectId);
		args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", objectType);
		return DeepLinks.createFragmentIntentWithArgs(context, fragmentClass, args);
	}
}
