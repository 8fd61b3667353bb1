// Stand-in for the Xiaomi push SDK's MiPushClient (com.xiaomi.mipush.sdk), which no registry
// serves. There is no Mi push service here: registering is accepted and never answered, so the
// app goes on without a Mi push token.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
