/*
 * Four distinct int codes, 1 to 4, one for each failure kind named.
 */
package com.ixterix.read.bean;

/**
 * Error codes passed to HttpUtils.OnRequestCallback.onError.
 */
public class ErrorCode {
    public static final int CODE_REQUEST = 1;
    public static final int CODE_DOWNLOAD = 2;
    public static final int CODE_UPLOAD = 3;
    public static final int CODE_ININTENT = 4;
}
