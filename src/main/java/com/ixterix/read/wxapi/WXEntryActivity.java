/*
 * Declares an activity with no members, so all behaviour comes from WXCallbackActivity.
 */
package com.ixterix.read.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * Nothing shown references this class, hence the unused-warning suppression.
 */
@SuppressWarnings("unused")
public class WXEntryActivity extends WXCallbackActivity {
}
