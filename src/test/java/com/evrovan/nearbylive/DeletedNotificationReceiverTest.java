/*
 * Checks that dismissing a message notification restarts its count. Two pushes from Bob raise the
 * count to 2. The notification's delete intent is then broadcast, as the system does when the user
 * swipes it away. Bob's next push is then posted with a count of 1, not 3.
 */
package com.evrovan.nearbylive;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeletedNotificationReceiverTest extends AppTestBase {

    @Test
    public void dismissingAMessageNotificationStartsTheNextOneAfresh() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        String bob = newUser("Bob", 2, 32, 51.51, -0.12);
        signIn(ann);
        registerForPushes(ann);
        server().sendMessage(bob, ann, "Hi Ann");
        deliverPush(lastPush(ann));
        server().sendMessage(bob, ann, "Hello?");
        deliverPush(lastPush(ann));
        assertEquals(2, notification(bob.hashCode()).number);

        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(notification(bob.hashCode()).deleteIntent).getSavedIntent());
        // Broadcast receivers run on the main looper, so it is idled before the next push arrives.
        shadowOf(getMainLooper()).idle();
        server().sendMessage(bob, ann, "Anyone?");
        deliverPush(lastPush(ann));
        assertEquals(1, notification(bob.hashCode()).number);
    }
}
