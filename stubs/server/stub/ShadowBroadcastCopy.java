/*
 * Device behaviour for broadcasts: a receiver gets a copy of the intent taken when it is sent, as
 * on a device. Robolectric hands receivers the sender's own Intent object, which a sender that
 * reuses it for its next broadcast changes before delivery. Registered in robolectric.properties.
 */
package stub;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowBroadcastCopy extends ShadowContextImpl {
    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        // Only this overload copies; the other sendBroadcast overloads and sendOrderedBroadcast
        // still hand receivers the sender's own Intent, unlike a device.
        super.sendBroadcast(new Intent(intent));
    }
}
