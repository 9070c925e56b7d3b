package com.draritia.bildwoerterbuch.start;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: a ResultReceiver delivers on its Handler's thread, as on a device. Robolectric's own
 * shadow calls onReceiveResult at once on the sending thread. Registered in robolectric.properties.
 */
@Implements(ResultReceiver.class)
public class DeviceResultReceiver {

    @RealObject
    private ResultReceiver realReceiver;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        Runnable receive = () -> ReflectionHelpers.callInstanceMethod(ResultReceiver.class, realReceiver, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        Handler handler = ReflectionHelpers.getField(realReceiver, "mHandler");
        if (handler != null) {
            handler.post(receive);
        } else {
            receive.run();
        }
    }
}
