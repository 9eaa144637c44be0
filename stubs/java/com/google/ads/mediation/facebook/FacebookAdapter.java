// Stand-in for the Facebook mediation adapter of the ads SDK (library not served): named only as the key of its extras.
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
