/*
 * Stand-in for Tencent XG push: the outcome of registering the device. No push service runs here, so none is
 * ever delivered.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
