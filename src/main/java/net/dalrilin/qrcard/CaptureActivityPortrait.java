package net.dalrilin.qrcard;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Empty subclass: all scanning behaviour comes unchanged from CaptureActivity.
 */
public class CaptureActivityPortrait extends CaptureActivity {
    //class for portrait orientation in zxing scanner
}
