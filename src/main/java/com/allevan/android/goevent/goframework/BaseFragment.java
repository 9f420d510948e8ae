package com.allevan.android.goevent.goframework;

import android.app.Fragment;

/**
 * The base of the application's screens.
 */
public abstract class BaseFragment extends Fragment {
}
