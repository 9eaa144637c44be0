// Stand-in for cwac-cam2's OrientationLockMode (library not served).
package com.commonsware.cwac.cam2;

public enum OrientationLockMode { PORTRAIT }
