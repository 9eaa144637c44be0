// Stand-in for cwac-cam2's Facing (library not served).
package com.commonsware.cwac.cam2;

public enum Facing { FRONT }
