/*
 * Sets invisible or visible login after authentication, using an XMPP privacy list named
 * StealthLoginPrivacy. dealPresence fetches the list; if it exists and the login is not stealthy,
 * the list is deleted. If the server answers item-not-found and the login is stealthy, the list is
 * created with one item that blocks outgoing presence and is made the default. A stealth login
 * that finds the list already present, or a normal login that finds none, changes nothing.
 */
package com.velremex.android.api.xmpp.account;

import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.LoginPresenceManager;
import org.jivesoftware.smack.PrivacyList;
import org.jivesoftware.smack.PrivacyListManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.PrivacyItem;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * 隐身或上线处理
 */
public class LoginPresenceManagerImpl implements LoginPresenceManager {

	private boolean isStealth = false;

	public LoginPresenceManagerImpl(boolean isStealth) {
		this.isStealth = isStealth;
	}

	/**
	 * 登陆后处理用户状态，如果为隐身状态，则新增一个隐私名单以支持隐身，否则，检视是否有隐身列表，如果有，则把隐身列表去除
	 * 
	 * @param connection
	 * @param conf
	 */
	@Override
	public void dealPresence(XMPPConnection connection,
			ConnectionConfiguration conf) {

		// The one name used for the lookup, the delete and the create.
		String defaultListName = "StealthLoginPrivacy";
		PrivacyListManager privacyManager = PrivacyListManager
				.getInstanceFor(connection);
		try {
			// 获取隐私名单
			PrivacyList privacyList = privacyManager
					.getPrivacyList(defaultListName);
			// 如果获得到StealthLoginPrivacy隐私名单且非隐身状态，则删除该隐私名单
			if (privacyList != null && !this.isStealth) {

				privacyManager.deletePrivacyList(defaultListName);
			}

		} catch (XMPPException e1) {

			// Only an XMPP error whose condition is item-not-found leads to creating the list;
			// errors without an error element are dropped.
			if (e1.getXMPPError() != null) {
				boolean notfound = XMPPError.Condition.item_not_found
						.toString().equals(e1.getXMPPError().getCondition());
				// 如果是隐身状态，则新增一个隐私名单以支持隐身
				if (notfound && this.isStealth) {

					ArrayList<PrivacyItem> _privacyItems = new ArrayList<PrivacyItem>();
					// No type makes the item match every contact, false denies, and 1 is its order
					// in the list.
					PrivacyItem _item = new PrivacyItem(null, false, 1);
					// Only outbound presence is blocked, so contacts see the user as offline while
					// messages still flow.
					_item.setFilterPresence_out(true);
					_privacyItems.add(_item);
					try {

						privacyManager.createPrivacyList(defaultListName,
								_privacyItems);
						// As the default list it applies to sessions that set no active list.
						privacyManager.setDefaultListName(defaultListName);
					} catch (XMPPException e) {

						e.printStackTrace();
					}

				}

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	public boolean isStealth() {
		return isStealth;
	}

	public void setStealth(boolean isStealth) {
		this.isStealth = isStealth;
	}
}
