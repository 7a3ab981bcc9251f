// Stand-in for the Umeng share SDK's UMShareAPI: no platform apps to return results here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Results from the share platforms' apps would be routed here; there are none in this stand-in. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
