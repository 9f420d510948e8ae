package com.allevan.android.goevent.root.mobile;

import com.allevan.android.goevent.goframework.BaseFragment;

/**
 * The "my festival" home screen.
 */
public class MyFestivalFragment extends BaseFragment {
}
