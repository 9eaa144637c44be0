// Stand-in for PlaceHolderView's SwipeDirectionalView (library not served): only its option type is named by the app.
package com.mindorks.placeholderview;

public class SwipeDirectionalView {
    public static class SwipeDirectionalOption extends SwipePlaceHolderView.SwipeOption {
    }
}
