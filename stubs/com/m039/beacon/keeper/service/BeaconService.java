// Stand-in for beacon-keeper's BeaconService (not served): the Bluetooth beacon scanner is a device that is not here,
// so nothing is scanned; beacon messages reach the app as the CommonMethods.ACTION broadcast instead.
package com.m039.beacon.keeper.service;

import android.content.Context;
import android.util.Log;

public class BeaconService {
    public static void onApplicationCreate(Context context) {
        Log.i("BeaconService", "no beacon scanner on this device");
    }
}
