/*
 * Runs a frame-counted animation into an offscreen bitmap shown by an ImageView. startAnimation
 * starts a Timer whose background thread posts an empty message about every 16 ms. The Handler is
 * bound to the Looper of the thread that built this object; on each message it calls the
 * overridable drawFrame on the shared canvas, pushes the bitmap to the view and advances
 * animationFrame by frameStep. Once the counter reaches lastFrame, it wraps to 0 when looping;
 * otherwise stopAnimation ends the run. Subclasses must call setFrameCount before starting.
 */
package com.zalrirex.sleeptracker.CustomControls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class MexiAnimation {
    /**
     * The timer period is the integer 1000 / 60 = 16 ms, so the real rate is near 62.5 ticks per
     * second.
     */
    private final int animationFramerate = 60;

    private float animationFrame = 0f;
    private float lastFrame;

    private float frameStep;
    private Bitmap frameBitmap;
    private Canvas frameCanvas;
    private boolean loopAnimation = false;
    private boolean animationIsActive = false;
    private Timer animationTimer;
    private Handler drawingHandler;

    public AnimationFinishedCallback animationFinishedCallback;

    public MexiAnimation(int width, int height, boolean loopAnimation, float frameStepSize, final ImageView ivTarget) {
        this.loopAnimation = loopAnimation;
        frameStep = frameStepSize;
        frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(frameBitmap);
        drawingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                drawFrame(frameCanvas);
                ivTarget.setImageBitmap(frameBitmap);
                // The frame is drawn before it is checked, so with step 1 and 30 frames, frames 0
                // to 30 are all drawn. A step that does not divide the count can draw one frame
                // past lastFrame.
                if(animationFrame < lastFrame) {
                    animationFrame += frameStep;
                } else {
                    if(loopAnimation) {
                        animationFrame = 0f;
                    } else {
                        stopAnimation();
                    }
                }
            }
        };
    }

    //This method can be overridden by classes inheriting this class
    protected void drawFrame(Canvas cvFrame) {

    }

    public void startAnimation() {
        animationIsActive = true;
        animationTimer = new Timer();
        animationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                drawingHandler.sendEmptyMessage(0);
            }
        }, 0, 1000 / animationFramerate);
    }

    protected void stopAnimation() {
        try {
            animationFinishedCallback.animationFinished();
        } catch(NullPointerException e) {
            //If a callback has not been set, treat it like a 'null-op'.
        }

        animationIsActive = false;
        // Needs startAnimation to have run first, because the timer is only created there.
        animationTimer.cancel();
        // Ticks already queued would draw and finish again.
        drawingHandler.removeMessages(0);
    }

    //Used for creating smooth and fluid animations
    protected float getAnimationFrame() {
        return animationFrame;
    }

    protected void restartAnimation() {
        stopAnimation();
        startAnimation();
        // Reset after starting; the first tick is handled by the Handler later, so it still sees
        // frame 0.
        animationFrame = 0f;
    }

    protected void restartAnimationFrame() {
        animationFrame = 0f;
    }

    protected boolean isActive() {
        return animationIsActive;
    }

    protected void setFrameCount(float frameCount) {
        this.lastFrame = frameCount;
    }

    protected float getFrameCount() {
        return lastFrame;
    }
}
