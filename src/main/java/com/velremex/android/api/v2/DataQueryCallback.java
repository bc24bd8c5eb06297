package com.velremex.android.api.v2;

import com.velremex.android.api.xmpp.XMPPCallback;

/**
 * Answer of a data query: callback(STATUS_CODE_SUCESS, data) or callback(STATUS_CODE_FAILED, ...).
 */
public abstract class DataQueryCallback extends XMPPCallback {
}
