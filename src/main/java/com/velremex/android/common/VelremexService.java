/*
 * Declares the app's service surface. It has accessors for the web API, the IM API and a bitmap
 * downloader, and lifecycle calls to stop sync tasks and log out. The remaining methods start
 * operations for login, registration, password changes, profile images, user and group queries and
 * group publishing, each reporting back through a VelremexHandler.
 */
package com.velremex.android.common;

import cn.sharesdk.framework.PlatformDb;

import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.RegistrationInfo;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.VelremexWebApi;
import com.velremex.android.api.xmpp.XMPPGroupMessage;

import java.io.File;

import org.zw.android.framework.IBitmapDownloader;

/**
 * Entry point to the web, IM and download services. Every method taking a VelremexHandler returns
 * void, so any result reaches the caller only through that handler.
 */
public interface VelremexService {

    VelremexWebApi getVelremexWebApi();

    IBitmapDownloader getDownloader();

    IMVelremexApi getIMVelremexApi();

    /**
     * Variant of getIMVelremexApi that takes an autoConnect flag.
     */
    IMVelremexApi getIMVelremexApi(boolean autoConnect);

    /**
     * shutdownAllSyncTask and logout take no handler and return nothing, so they report no result.
     */
    void shutdownAllSyncTask();

    void logout();

    void queryTeamerinfo(VelremexUser user, VelremexHandler handler);

    void queryXMPPGroupMessageOwner(XMPPGroupMessage message, VelremexHandler handler);

    void queryJourneyGroupList(VelremexHandler handler);

    void queryMessageList(VelremexHandler handler);

    /**
     * loginPassBy takes a LoginInfo; authorizeLogin takes a ShareSDK PlatformDb plus a user id.
     */
    void loginPassBy(LoginInfo loginInfo, VelremexHandler handler);

    void authorizeLogin(PlatformDb platformDb, String userId, VelremexHandler handler);

    /**
     * The verification-code methods pair by name: applyVerifyCodeRegister with registerUser, and
     * applyVerifyCodeChangePassword with changePasswordByVerifyCode; the interface itself enforces
     * no order between them.
     */
    void applyVerifyCodeRegister(String account, VelremexHandler velremexHandler);

    void registerUser(RegistrationInfo registrationInfo, VelremexHandler velremexHandler);

    void applyVerifyCodeChangePassword(String account, VelremexHandler velremexHandler);

    void changePasswordByVerifyCode(String targetAccount, String strCode, String passWord, VelremexHandler velremexHandler);

    /**
     * The three upload methods each take a File, while deleteUserPhotos identifies a photo by a
     * long id.
     */
    void uploadUserPhotos(File file, VelremexHandler velremexHandler);

    void uploadUserGravatar(File file, VelremexHandler velremexHandler);

    void uploadUserBackground(File file, VelremexHandler velremexHandler);

    void deleteUserPhotos(long id, VelremexHandler velremexHandler);

    /**
     * Saves the user fields together with a File in one call.
     */
    void saveUserinfo(VelremexUser velremexUser, File file, VelremexHandler velremexHandler);

    void praiseUser(String velremexId, VelremexHandler velremexHandler);

    void changePassword(String oldPassword, String nPwd, VelremexHandler velremexHandler);

    void queryVelremexUserByGroupMember(VelremexGroupMember velremexGroupMember, boolean needDetail, VelremexHandler velremexHandler);

    void saveGroupPuslish(VelremexGroup velremexGroup, VelremexHandler velremexHandler);
}
