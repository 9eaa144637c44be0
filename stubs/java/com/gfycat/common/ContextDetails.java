// Stand-in for the GIF SDK's ContextDetails (SDK not served): where a GIF is shown; this stand-in keeps no details.
package com.gfycat.common;

public class ContextDetails {
}
