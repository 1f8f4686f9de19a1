package com.zalrirex.sleeptracker.CustomControls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

//TODO: do we really need the passed in bitmaps?

//This class is actually a management class for a unique kind of "control" that is placed over an ImageView. Instead of using
//true Canvas drawing, here a more "pseudo Canvas drawing" approach is used (Paint objects are drawn on a Bitmap object, and then that
//Bitmap object is provided as the image source for an ImageView).
//It is based on a single Bitmap object and its corresponding ImageView object. The size of the Bitmap is the same as the size of the
//ImageView (assumed in app design), and is where "control" drawing will be done. The ImageView object will eventually receive the
//Bitmap object as its image source. There are two versions of the bitmap: filled and unfilled; they define how the control should look.
//The "filled" version will be used to perform a partial bitmap render on the canvas (using the Canvas' drawBitmap
//method). After the render is done, the Bitmap image is provided as the source to the ImageView. Each time a "Canvas render on Bitmap
//operation" needs to be done, it'll draw the unfilled image first, and then draw the filled image.
public class SoundscapeControl {
    private ImageView ivContainer;
    private float controlWidth;
    private float controlHeight;
    private Canvas containerCanvas;
    private Paint drawingPaint;
    private Bitmap containerBuffer;
    private Bitmap filledImage;
    private Bitmap unfilledImage;
    private float currentProgressValue;
    public ValueChangedCallback valueChangedCallback;

    //Constructor parameters:
    //containerWidth - The width of the underlying bitmap object (probably almost the same size of the image view?)
    //containerHeight - The height of the underlying bitmap object (same as above?)
    //containerView - The ImageView that will host the underlying bitmap
    //containerFilledImage - A provided Bitmap object representing the filled state of the control, scaled to the container width
    //containerUnfilledImage - A provided Bitmap object representing the unfilled state of the control, scaled to the container width
    //initialLevel - A float value (0.0f - 1.0f) representing the initial level of the control
    public SoundscapeControl(float containerWidth, float containerHeight, ImageView containerView, Bitmap containerFilledImage, Bitmap containerUnfilledImage, float initialLevel) {
        //Setting internal member variables
        ivContainer = containerView;
        controlHeight = containerHeight;
        controlWidth = containerWidth;
        if (containerFilledImage != null && containerUnfilledImage != null) {
            // Each image is scaled to the container width while keeping its aspect ratio. For
            // example, a 200x50 image scaled to width 400 becomes 400x100. If either image is
            // null, neither is set, and refreshContainer then draws nothing.
            filledImage = Bitmap.createScaledBitmap(containerFilledImage, (int) containerWidth, (int) (((float) containerFilledImage.getHeight() * containerWidth) / (float) containerFilledImage.getWidth()), false);
            unfilledImage = Bitmap.createScaledBitmap(containerUnfilledImage, (int) containerWidth, (int) (((float) containerUnfilledImage.getHeight() * containerWidth) / (float) containerUnfilledImage.getWidth()), false);
        }
        currentProgressValue = initialLevel;
        //Initializing underlying bitmap and its corresponding canvas object
        containerBuffer = Bitmap.createBitmap((int) containerWidth, (int) containerHeight, Bitmap.Config.ARGB_8888);
        containerCanvas = new Canvas(containerBuffer);
        //Initializing a reused internal paint object
        drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //Setting the touch handler
        containerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A tap jumps straight to the touched position, clamped to 0..1, rather
                        // than moving relative to the current value.
                        currentProgressValue = event.getX() / containerWidth;
                        if (currentProgressValue > 1)
                            currentProgressValue = 1f;
                        if (currentProgressValue < 0)
                            currentProgressValue = 0f;
                        if (valueChangedCallback != null)
                            valueChangedCallback.controlTapped();
                        // valueChangedCallback is not null-checked here. When no callback is
                        // assigned, the exception thrown is caught, so the level still updates and
                        // redraws.
                        try {
                            valueChangedCallback.valueChanged(currentProgressValue);
                        } catch (Exception ex) {
                            //TODO: error logging
                        }
                        refreshContainer();
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        currentProgressValue = event.getX() / containerWidth;
                        if (currentProgressValue > 1)
                            currentProgressValue = 1f;
                        if (currentProgressValue < 0)
                            currentProgressValue = 0f;
                        try {
                            valueChangedCallback.valueChanged(currentProgressValue);
                        } catch (Exception ex) {
                            //TODO: error logging
                        }
                        refreshContainer();
                        return true;
                    }
                    // Every other action, including UP and CANCEL, reports a release. The method
                    // returns false for them.
                    default: {
                        if (valueChangedCallback != null)
                            valueChangedCallback.controlReleased();
                    }
                }
                return false;
            }
        });
        refreshContainer();
    }

    //This helper method helps refresh the content of the underlying bitmap object on the screen. It comprises two Canvas operations:
    //a render of the full unfilled image bitmap, and then a render of part of the filled image bitmap.
    //After these Canvas updates are done, a single setImageBitmap operation is done to update the view's representation of the control state
    private void refreshContainer() {
        if (unfilledImage != null && filledImage != null) {
            // The buffer is cleared first because it is reused, and the translucent parts of the
            // images would otherwise accumulate across redraws.
            containerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            containerCanvas.drawBitmap(unfilledImage, 0f, 0f, drawingPaint);
            // Source and destination rectangles match, so the filled image is cropped, not
            // stretched, to progress times the buffer width.
            containerCanvas.drawBitmap(filledImage, new Rect(0, 0, (int) (containerBuffer.getWidth() * currentProgressValue), containerBuffer.getHeight()), new Rect(0, 0, (int) (containerBuffer.getWidth() * currentProgressValue), containerBuffer.getHeight()), drawingPaint);
            // The same buffer instance is passed again on every refresh.
            ivContainer.setImageBitmap(containerBuffer);
        }
    }

    //Returns the actual control value
    public float getProgressValue() {
        return currentProgressValue;
    }

    //Event callbacks
    public interface ValueChangedCallback {
        void valueChanged(float progressValue);
        void controlTapped();
        void controlReleased();
    }
}
