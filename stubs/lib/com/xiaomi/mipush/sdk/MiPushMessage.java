// Stand-in for the Xiaomi push SDK's MiPushMessage (com.xiaomi.mipush.sdk): a push message. The
// app only logs it; no Mi push service creates one here.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
}
