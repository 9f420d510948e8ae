package com.allevan.android.goevent.modules.base.whatson;

/**
 * Wrapper {@link Runnable} for refreshing the "What's On" list
 * every minute.
 * 
 *
 */
final class RefreshRunnable implements Runnable {
	private WhatsOnFragment fragment;
	
	/**
	 * Constructs a new {@link RefreshRunnable}.
	 * 
	 * @param fragment - The {@link WhatsOnFragment} to be refreshed.
	 */
	RefreshRunnable(WhatsOnFragment fragment) {
		this.fragment = fragment;
	}
	
    /**
     * Each run reloads, then reposts itself 60000 ms (one minute) later on the fragment's handler.
     * The cycle ends only when it is removed from that handler.
     */
    @Override  
    public final void run() {  
    	// reload data
    	this.fragment.loadWhatsOn();
    	
    	// repeat
    	this.fragment.handler.postDelayed(this, 60000);
	}  
}
