package com.valritia.productions.gardenworld.mcheck.ui.view;

/**
 * Type of the camera a camera screen (UsbCameraActivity) holds.
 */
public interface ICamera {
}
