/*
 * Stand-in for Tencent XG push: a notification that was shown. No push service runs here, so none is
 * ever delivered.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
