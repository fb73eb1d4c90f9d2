package com.sina.weibocamera.ui.view.story;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns pages like the outer faces of a cube: each page rotates about the edge it shares with its
 * neighbour.
 */
public class CubeOutTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(position <= -1 || position >= 1 ? 0 : 90f * position);
    }
}
