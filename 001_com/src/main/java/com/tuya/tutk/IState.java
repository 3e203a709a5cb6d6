/*
 * Callback contract that receives an integer value together with a Bitmap.
 */
package com.tuya.tutk;

import android.graphics.Bitmap;

public interface IState {
    void getState(int param, Bitmap bitmap);
}
