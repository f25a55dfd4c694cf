/*
 * Starts an endless spin of a view about its own centre, at constant speed, one full turn per
 * second.
 */
package com.ralvalor.safeclient.certcreation.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimUtil {
    /** 绕中心一直旋转（加载图标） */
    public static void rotate(Context context, View view) {
        // Both pivots are 0.5 relative to the view itself, which is its centre whatever its size.
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        // Linear interpolation keeps the speed even across the end of each loop, so there is no
        // slowdown at every turn.
        anim.setInterpolator(new LinearInterpolator());
        view.startAnimation(anim);
    }
}
