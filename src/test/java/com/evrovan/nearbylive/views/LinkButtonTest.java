/*
 * Builds a LinkButton from an empty attribute set and checks that its paint has the underline
 * flag, so no layout attribute is needed for the underline.
 */
package com.evrovan.nearbylive.views;

import static org.junit.Assert.assertTrue;

import com.evrovan.nearbylive.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LinkButtonTest extends AppTestBase {

    @Test
    public void itsTextIsDrawnUnderlined() {
        LinkButton button = new LinkButton(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        assertTrue(button.getPaint().isUnderlineText());
    }
}
