package com.allevan.android.goevent.modules.ar;

import com.allevan.android.goevent.goframework.BaseFragment;

/**
 * A screen that links open; its module is not part of this project.
 */
public class AugmentedRealityFragment extends BaseFragment {
}
