package com.allevan.android.goevent.modules.base.audio.streamingservice.http;

import com.allevan.android.goevent.goframework.BaseFragment;

/**
 * A screen that links open; its module is not part of this project.
 */
public class HttpStreamFragment extends BaseFragment {
}
