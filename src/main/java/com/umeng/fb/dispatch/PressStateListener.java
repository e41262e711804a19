/*
 * Swaps a button's background between two bitmaps on press and release to show its pressed state.
 */
package com.umeng.fb.dispatch;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 点击时改变背景图片
 */
final class PressStateListener implements View.OnTouchListener {
    private Bitmap pressedBitmap;

    private Bitmap normalBitmap;

    PressStateListener(final PageState page, Bitmap pressedBitmap, Bitmap normalBitmap) {
        this.pressedBitmap = pressedBitmap;
        this.normalBitmap = normalBitmap;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Only DOWN and UP change the background, and a null bitmap leaves it as is; the view must
        // be a Button for the cast.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (pressedBitmap != null) {
                ((Button) view).setBackgroundDrawable(new BitmapDrawable(pressedBitmap));
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (normalBitmap != null) {
                ((Button) view).setBackgroundDrawable(new BitmapDrawable(normalBitmap));
            }
        }
        // Returning false leaves the event unconsumed, so the button's click handling still runs.
        return false;
    }
}
