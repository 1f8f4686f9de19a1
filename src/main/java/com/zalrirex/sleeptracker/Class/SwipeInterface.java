/*
 * Declares four direction-named callbacks, each taking the View concerned, for implementers to
 * supply.
 */
package com.zalrirex.sleeptracker.Class;

import android.view.View;

public interface SwipeInterface {

    public void left2right(View v);
    public void right2left(View v);
    public void top2bottom(View v);
    public void bottom2top(View v);

}
