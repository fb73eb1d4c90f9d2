/*
 * Exposes the one View that an implementer offers as its scrollable content.
 */
package com.sina.weibocamera.common.view.scrollable;

import android.view.View;

public interface ScrollableView {

    View getView();

}
