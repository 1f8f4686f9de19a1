package com.zalrirex.sleeptracker.CustomControls;

/**
 * Package-private, so only classes in this package can implement it.
 */
interface AnimationFinishedCallback {

    /**
     * Called once the animation of the graph has finished.
     * Implement this method to perform actions when the animation finishes.
     */
    void animationFinished();

}
