/*
 * Declares login, relogin, registration and password change, each reporting its outcome as a
 * boolean, plus a getter for a LoginInfo.
 */
package com.velremex.android.api;

public interface UserAuthorization {
	public abstract boolean login(LoginInfo login);

	public abstract boolean relogin();

	public abstract LoginInfo getLoginInfo();

	public abstract boolean register(RegistrationInfo reg);
	
	public abstract boolean changePassword(String oldPassword,String newPassword);
	
}
