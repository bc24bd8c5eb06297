/*
 * Builds a read-only snapshot of a multi-user chat room from a service discovery info reply. The
 * constructor does all the work. Feature flags come straight from the reply's feature list. Text
 * and count values come from the first value of fields in the optional data form attached to the
 * reply. Getters only return what the constructor stored, so a value absent from the reply keeps
 * its field default.
 */
package com.velremex.android.api.xmpp.chat.room.bean;

import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.packet.DiscoverInfo;

public class GroupInfo {

	private String room;

	private String name;

	private boolean membersOnly;

	private boolean moderated;

	private boolean nonanonymous;

	private boolean passwordProtected;

	private boolean persistent;

	private String description = "";

	private String subject = "";

	/**
	 * -1 marks an unknown count. It stays -1 when the reply has no form, no occupants field, no
	 * value, or a value Integer.parseInt rejects: "12" gives 12, but "abc" or "" gives -1.
	 */
	private int occupantsCount = -1;

	private String createdate;

	public GroupInfo(DiscoverInfo info) {
		this.room = info.getFrom();
		this.membersOnly = info.containsFeature("muc_membersonly");
		this.moderated = info.containsFeature("muc_moderated");
		this.nonanonymous = info.containsFeature("muc_nonanonymous");
		this.passwordProtected = info.containsFeature("muc_passwordprotected");
		this.persistent = info.containsFeature("muc_persistent");

		// Without a form, description and subject stay "", while name and createdate stay null.
		Form extendedInfo = Form.getFormFrom(info);
		if (extendedInfo != null) {
			FormField descriptionField = extendedInfo.getField("muc#roominfo_description");
			this.description = (descriptionField != null ? descriptionField.getValues().hasNext() ? descriptionField.getValues().next() : "" : "");

			FormField subjectField = extendedInfo.getField("muc#roominfo_subject");
			this.subject = (subjectField != null ? subjectField.getValues().hasNext() ? subjectField.getValues().next() : "" : "");

			FormField name = extendedInfo.getField("muc#roominfo_name");
			// Inside a form, a missing or valueless name field gives "" rather than null, unlike
			// createdate, which becomes null in that case.
			this.name = (name != null ? name.getValues().hasNext() ? name.getValues().next() : "" : "");

			FormField occupantsCountField = extendedInfo.getField("muc#roominfo_occupants");

			try {
				this.occupantsCount = (occupantsCountField != null && occupantsCountField.getValues().hasNext() ? Integer.parseInt(occupantsCountField.getValues().next()) : -1);
			} catch (NumberFormatException e) {
				this.occupantsCount = -1;
			}
			
			FormField createdateCountField = extendedInfo.getField("x-muc#roominfo_creationdate");
			this.createdate = (createdateCountField != null && createdateCountField.getValues().hasNext() ? createdateCountField.getValues().next() : null);
		}
	}

	public String getRoom() {
		return room;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getSubject() {
		return subject;
	}

	public int getOccupantsCount() {
		return occupantsCount;
	}

	public boolean isMembersOnly() {
		return membersOnly;
	}

	public boolean isModerated() {
		return moderated;
	}

	public boolean isNonanonymous() {
		return nonanonymous;
	}

	public boolean isPasswordProtected() {
		return passwordProtected;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public String getCreatedate() {
		return createdate;
	}

}
