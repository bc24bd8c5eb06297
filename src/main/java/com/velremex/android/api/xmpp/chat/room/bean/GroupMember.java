package com.velremex.android.api.xmpp.chat.room.bean;

/**
 * A member of a group as the member discovery reply lists it: JID, nickname, role, presence,
 * how the member joined (passby) and the remark.
 */
public class GroupMember {

	private String jid;

	private String nick;

	private String role;

	private String presence;

	private String passby;

	private String remark;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getPresence() {
		return presence;
	}

	public void setPresence(String presence) {
		this.presence = presence;
	}

	public String getPassby() {
		return passby;
	}

	public void setPassby(String passby) {
		this.passby = passby;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
