package com.allevan.android.goevent.deeplinks.days;

import com.allevan.android.goevent.goframework.BaseFragment;

/**
 * A screen that links open; its module is not part of this project.
 */
public class DaysFragment extends BaseFragment {
}
