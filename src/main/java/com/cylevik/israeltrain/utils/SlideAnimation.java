/*
 * Builds 300 ms sideways slides measured in parent widths, so the same distance fits any screen
 * width.
 */
package com.cylevik.israeltrain.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Horizontal slides for view flippers.
 */
public class SlideAnimation {

    private static final int DURATION = 300;

    public static Animation inFromLeftAnimation() {
        // Moves from -1 to 0 parent widths: with a 1080 px wide parent the view starts at x =
        // -1080 and ends in place, while outToRight moves it from 0 to +1080.
        return slide(-1.0f, 0.0f);
    }

    public static Animation outToRightAnimation() {
        return slide(0.0f, 1.0f);
    }

    private static Animation slide(float fromXDelta, float toXDelta) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromXDelta, Animation.RELATIVE_TO_PARENT, toXDelta,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(DURATION);
        return animation;
    }
}
