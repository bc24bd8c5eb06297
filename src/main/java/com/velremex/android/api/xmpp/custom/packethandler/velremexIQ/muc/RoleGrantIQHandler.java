/*
 * Turns a role-grant reply into a call to one of eight abstract success or failure callbacks that
 * subclasses supply. handle parses the new role as an integer, multiplies it by ten when the state
 * is "success", and switches on the result. A null field, a role that is not a number, an unknown
 * state or an unmatched code is logged and dispatches nothing.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.muc.RoleGrantIQ;
import com.velremex.android.api.xmpp.handler.VelremexHandler;

import org.jivesoftware.smack.LogAdapter;

public abstract class RoleGrantIQHandler implements VelremexHandler {

	public abstract void deleteMemberFailed(RoleGrantIQ grantIQ);

	public abstract void deleteMemberSuccess(RoleGrantIQ grantIQ);

	public abstract void permissionRemovedFailed(RoleGrantIQ grantIQ);

	public abstract void permissionRemovedSuccess(RoleGrantIQ grantIQ);

	public abstract void grantAccountantFailed(RoleGrantIQ grantIQ);

	public abstract void grantAccountantSuccess(RoleGrantIQ grantIQ);

	public abstract void grantOwnerFailed(RoleGrantIQ grantIQ);

	public abstract void grantOwnerSuccess(RoleGrantIQ grantIQ);
	
	public final void handle(RoleGrantIQ grantIQ) {
		String role = grantIQ.getNewrole();
		String result = grantIQ.getState();
		if (role != null && result != null) {
			int newrole;
			try {
				newrole = Integer.valueOf(role.trim());
			} catch (NumberFormatException e) {
				LogAdapter.error("Unknow role type");
				return;
			}
			// Success codes are the role times ten. For example, role "15" with "success" gives
			// 150, which goes to grantOwnerSuccess, while "15" with "failed" stays 15 and goes to
			// grantOwnerFailed.
			if("success".equals(result))
				newrole *= 10;
			else if ("failed".equals(result)) {}
			else {
				LogAdapter.error("Unknow state");
				return;
			}
			
			// Role "-1" gives -10 on success (deleteMemberSuccess) and -1 on failure
			// (deleteMemberFailed).
			switch(newrole) {
			 case 150 :
				 grantOwnerSuccess(grantIQ);
				 break;
			 case 20:
				 grantAccountantSuccess(grantIQ);
				 break;
			 case 10:
				 permissionRemovedSuccess(grantIQ);
				 break;
			 case -10:
				 deleteMemberSuccess(grantIQ);
				 break;
			 case 15:
				 grantOwnerFailed(grantIQ);
				 break;
			 case 2:
				 grantAccountantFailed(grantIQ);
				 break;
			 case 1:
				 permissionRemovedFailed(grantIQ);
				 break;
			 case -1:
				 deleteMemberFailed(grantIQ);
				 break;
			 default:
				 LogAdapter.error("Unknow role type");
			}
			
		
		}else
			LogAdapter.error("Receive a error packet of role grant");
		
	}
	
}
