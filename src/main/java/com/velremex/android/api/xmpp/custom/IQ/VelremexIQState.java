package com.velremex.android.api.xmpp.custom.IQ;

/**
 * (Customize parameter state in IQ)
 */
public abstract class VelremexIQState {
}
