/*
 * Mutable holder pairing an Intent with a request code, a result code and a result-ok value. It
 * has only getters and setters, so each int reads 0 and the Intent reads null until set.
 */
package com.ixterix.read.bean;

import android.content.Intent;

public class IntentDetailesInfo {
    private Intent intent;
    private int requestCode;
    private int resultCode;
    /**
     * Kept apart from resultCode, so a caller can store the returned code and the value it counts
     * as success side by side.
     */
    private int resultOk;

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultOk() {
        return resultOk;
    }

    public void setResultOk(int resultOk) {
        this.resultOk = resultOk;
    }
}
