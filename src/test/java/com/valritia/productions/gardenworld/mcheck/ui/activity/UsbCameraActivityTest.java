/*
 * Opens the USB camera screen under Robolectric and checks that it keeps the holder of its first
 * preview SurfaceView.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.SurfaceView;

import com.valritia.productions.gardenworld.mcheck.AppTestCase;
import com.valritia.productions.gardenworld.mcheck.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UsbCameraActivityTest extends AppTestCase {

    @Test
    public void opensWithItsPreviewSurface() {
        UsbCameraActivity camera = Robolectric.buildActivity(UsbCameraActivity.class).setup().get();

        assertNotNull(camera.mSurfaceHolder01);
        // assertSame, not assertEquals: the field must be the very holder object of mSurfaceView1.
        assertSame(((SurfaceView) camera.findViewById(R.id.mSurfaceView1)).getHolder(), camera.mSurfaceHolder01);
    }
}
