package com.sina.weibocamera.common.base;

import android.content.Intent;

/**
 * Hooks into a BaseActivity's lifecycle: activity results and its destruction. Override what is
 * needed.
 */
public abstract class LifecycleListener {

    // The activity the listener is registered with, kept by BaseActivity.
    BaseActivity mOwner;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
