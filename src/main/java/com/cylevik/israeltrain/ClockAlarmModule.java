/*
 * React Native module exposing createClockAlarm to JavaScript; the method accepts a timestamp and
 * title and does nothing with them.
 */
package com.cylevik.israeltrain;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ClockAlarmModule extends ReactContextBaseJavaModule{
    ClockAlarmModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name.
        return "ClockAlarmModule";
    }

    @ReactMethod
    public void createClockAlarm(String timestamp,String title) {
    }
}
