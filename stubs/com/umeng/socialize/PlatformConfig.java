// Stand-in for the Umeng share SDK's PlatformConfig: the platform app keys. No share platforms
// here to hand them to, so they are not kept.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String id, String secret) {
    }

    public static void setQQZone(String id, String key) {
    }
}
