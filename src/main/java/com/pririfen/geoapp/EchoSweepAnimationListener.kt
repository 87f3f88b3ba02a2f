/*
 * On animation end, clears stage.scanning before calling done, so done already sees scanning
 * false; start and repeat events are ignored.
 */
package com.pririfen.geoapp

import android.view.animation.Animation

class EchoSweepAnimationListener(
    private val stage: WidgetActivity.EchoStage,
    private val done: () -> Unit
) : Animation.AnimationListener {
    override fun onAnimationStart(a: Animation) {}

    override fun onAnimationRepeat(a: Animation) {}

    override fun onAnimationEnd(a: Animation) {
        stage.scanning = false
        done()
    }
}
