/*
 * Stand-in for Tencent XG push: a message pushed to the app. No push service runs here, so none is
 * ever delivered.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
