// Stand-in for cwac-cam2's AbstractCameraActivity (library not served): base of the recorder, with its quality levels.
package com.commonsware.cwac.cam2;

import android.app.Activity;

public abstract class AbstractCameraActivity extends Activity {
    public enum Quality { LOW, HIGH }
}
