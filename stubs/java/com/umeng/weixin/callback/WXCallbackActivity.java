// Stand-in for the Umeng social SDK's WeChat callback (com.umeng.weixin), which no reachable registry serves.
// Sign-in is not rebuilt: a plain Activity, the base of wxapi.WXEntryActivity.
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
