package com.allevan.android.goevent.modules.base.whatson;

/**
 * Tells a {@link WhatsOnFragment} whether to reload its list when it is resumed.
 *
 */
public interface RefreshCondition {
	boolean isMet();
}
