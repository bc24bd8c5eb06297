/*
 * Callbacks told when a user's groups and roster finish loading.
 */
package com.velremex.android.api.xmpp.user;

import com.velremex.android.api.xmpp.handler.VelremexHandler;

public interface UserDataLoadingListener extends VelremexHandler{
    
    void groupInitFinished();
    
    void rosterInitFinished();
}
