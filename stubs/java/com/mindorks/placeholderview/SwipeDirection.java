// Stand-in for PlaceHolderView's SwipeDirection (library not served): named by a binder hook nobody calls.
package com.mindorks.placeholderview;

public enum SwipeDirection {
}
