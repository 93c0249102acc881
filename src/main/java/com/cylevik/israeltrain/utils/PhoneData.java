/*
 * Captures device details once, at construction, into public fields: an ID string from
 * DeviceUuidFactory, the build manufacturer and model, and a fixed version text.
 */
package com.cylevik.israeltrain.utils;

import android.content.Context;
import android.os.Build;

public class PhoneData {
    public String ModelVersion;
    public String UDDI;
    public String PhoneModel;
    public String SoftwareVersionPhone;

    public PhoneData(Context context)
    {
        UDDI = new DeviceUuidFactory(context).getDeviceUuid().toString();
        PhoneModel = Build.MANUFACTURER;
        ModelVersion = Build.MODEL;
        SoftwareVersionPhone = "2.19";
    }
}
