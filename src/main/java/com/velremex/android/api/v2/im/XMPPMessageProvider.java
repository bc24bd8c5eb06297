/*
 * Stores chat traffic and contact data for the XMPP layer in a local database reached through a
 * DatabaseApi, which setDatabaseApi must supply before any other call. save turns a sent or
 * received packet into an XMPPMessage row with state "0". getUnreadSameTypeMessage counts rows in
 * that state, and markRead changes a row's state to "1". Both saveImageMessage variants build a
 * Message carrying an ImagePacket and pass it to save as sent. initRoster and initGroups bring the
 * owner's Friendly and GroupInfo rows into line with lists from the server. The remaining methods
 * answer friend and count queries, with values spliced into SQL text passed through quote.
 */
package com.velremex.android.api.v2.im;

import android.database.DatabaseUtils;
import android.os.Environment;

import com.velremex.android.api.Friendly;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPResultObject;
import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.custom.extension.ImagePacket;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.lib.db.DatabaseApi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public final class XMPPMessageProvider implements XMPPBaseDataProvider {

	/**
	 * save does nothing and returns null while this is null; the other methods use it directly, so
	 * it has to be set first.
	 */
	private DatabaseApi databaseApi;

	public void setDatabaseApi(DatabaseApi databaseApi) {
		this.databaseApi = databaseApi;
	}

	/**
	 * Returns null without saving when packet, type or the database is null. isSend picks the
	 * direction: for a sent packet the owner is the sender and the peer is the recipient, and for
	 * a received packet they swap. When the peer JID is a group, subfromid records the speaker:
	 * the owner when sending, or JIDUtils.getSource of the group JID when receiving.
	 */
	@Override
	public XMPPMessage save(Packet packet, String type, boolean isSend) {
		XMPPMessage message = null;
		DatabaseApi db = this.databaseApi;
		if (packet != null && type != null && db != null) {
			String owner, fromid, subfrom = null;
			if (isSend) {
				owner = packet.getFrom();
				fromid = packet.getTo();
				if (JIDUtils.isGroup(fromid)) {
					subfrom = owner;
				}
			} else {
				owner = packet.getTo();
				fromid = packet.getFrom();
				if (JIDUtils.isGroup(fromid)) {
					subfrom = JIDUtils.getSource(fromid);
				}
			}
			// The peer is cut to its name part only after the group checks above, which need the
			// full JID.
			fromid = JIDUtils.getName(fromid);
			// Stays -1 when the packet has no sendtime property or its text does not parse as a
			// long; the parse error is printed and not rethrown.
			long milliseconds = -1;
			try {
				Object sendTime = packet.getProperty("sendtime");
				if (sendTime != null) {
					milliseconds = Long.valueOf(sendTime.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			message = new XMPPMessage();
			message.setOwner(JIDUtils.getName(owner));
			message.setState("0");
			message.setFromid(fromid);
			message.setSubfromid(JIDUtils.getName(subfrom));
			message.setReceivedtime(new Date());
			// The whole packet XML becomes the body, and getMessageID later matches rows on this
			// exact text.
			message.setBody(packet.toXML());
			message.setSendtime(DateUtils.toDate(milliseconds));
			message.setType(type);
			db.save(message);
		}
		return message;
	}

	/**
	 * Reads the first cell of the count query and inserts when the result is null or empty, or
	 * when the count text starts with a character at or below '0'. So "0" inserts, while "1" or
	 * "12" do not. The nick is stored as remark.
	 */
	@Override
	public void addRoster(String username, String nick, String owner) {
		String check = "select count(1) from Friendly where owner = " + quote(owner)
				+ " and username = " + quote(username);
		List<String[]> count = databaseApi.select(check);
		if (count == null || count.isEmpty() || count.get(0)[0].charAt(0) <= '0') {
			String sql = "insert into Friendly (username,owner,remark) values (?,?,?)";
			databaseApi.update(sql, new String[] { username, owner, nick });
		}
	}

	/**
	 * Saves a new row every time; unlike addRoster, it does not check for an existing one.
	 */
	@Override
	public void addGroup(String groupid, String owner, String grouptype) {
		VelremexGroup group = new VelremexGroup();
		group.setName(groupid);
		group.setOwner(owner);
		group.setGrouptype(grouptype);
		databaseApi.save(group);
	}

	@Override
	public void markRead(String id) {
		databaseApi.update("update Message set state = ? where id=?", new String[] { "1", id });
	}

	/**
	 * Returns an id only when exactly one row has this exact body; zero or several matches give
	 * null.
	 */
	@Override
	public String getMessageID(String body) {
		String sql = "select id from Message where body =" + quote(body);
		List<String[]> id = databaseApi.select(sql);
		if (id != null && id.size() == 1) {
			return id.get(0)[0];
		} else {
			return null;
		}
	}

	/**
	 * Only body and type change; the row's other columns stay as they were.
	 */
	@Override
	public void updateImg(String msgid, Message msg, String type) {
		String sql = "update Message set body = ? , type = ? where id = ?";
		databaseApi.update(sql, new String[] { msg.toXML(), type, msgid });
	}

	/**
	 * Writes data to a new file under the image directory, then records a sent message whose
	 * ImagePacket carries b as Base64 and the file path as key. Returns null and records nothing
	 * when the file cannot be written.
	 */
	@Override
	public File saveImageMessage(byte[] data, byte[] b, String from, String to, String type) {
		File file = saveFile(data);
		if (file == null) {
			return null;
		}
		Message message = new Message();
		ImagePacket imagePacket = new ImagePacket();
		imagePacket.setData(StringUtils.encodeBase64(b));
		imagePacket.setKey(file.getAbsolutePath());
		message.addExtension(imagePacket);
		message.setFrom(from);
		message.setTo(to);
		save(message, type, true);
		return file;
	}

	/**
	 * Same flow as the byte-array variant, for an image already at filepath. The send flags are
	 * set on the returned bean after save has stored the row, and the packet ID is returned
	 * alongside the bean.
	 */
	@Override
	public XMPPResultObject saveImageMessage(String filepath, byte[] b, String from, String to,
			String type) {
		Message message = new Message();
		ImagePacket imagePacket = new ImagePacket();
		imagePacket.setData(StringUtils.encodeBase64(b));
		imagePacket.setKey(filepath);
		message.addExtension(imagePacket);

		message.setFrom(from);
		message.setTo(to);
		XMPPMessage bean = save(message, type, true);
		bean.setSendFinish(false);
		bean.setSendstate("-1");

		XMPPResultObject obj = new XMPPResultObject();
		obj.setPackId(message.getPacketID());
		obj.setMessage(bean);
		return obj;
	}

	/**
	 * Names the file as a random long plus .jpg, such as 42.jpg or -7.jpg, and copies data into it
	 * byte by byte. The return inside try still runs finally, which flushes and closes both
	 * streams and ignores close errors. After an IOException the method returns null.
	 */
	private File saveFile(byte[] data) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		String key = String.valueOf(new Random().nextLong());
		File file = getImgFilePath(key + ".jpg");
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			in = new BufferedInputStream(new ByteArrayInputStream(data));
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}

		return null;
	}

	@Override
	public File getImgFilePath(String fileName) {
		File locfile = null;
		// Uses external storage only when it is mounted, otherwise the data directory; both end in
		// velremex/image. Creation failures are ignored, so the returned File may not exist.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			locfile =
					new File(Environment.getExternalStorageDirectory() + File.separator + "velremex"
							+ File.separator + "image" + File.separator);
		} else {
			locfile = new File(Environment.getDataDirectory() + File.separator + "velremex"
					+ File.separator + "image" + File.separator);
		}
		if (!locfile.exists()) {
			locfile.mkdirs();
		}
		File file = new File(locfile, fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}

		return file;
	}

	/**
	 * Each server group is keyed by the name part of its id. Groups not yet stored are saved,
	 * matched names are struck from the local list, and any names left over are deleted. For
	 * example, local {a,b} and server {b,c} saves c and deletes a. A null map returns before any
	 * query, and a null local result counts as empty.
	 */
	@Override
	public void initGroups(Map<String, Group> grouplist, String username) {
		DatabaseApi db = this.databaseApi;
		if (grouplist == null) {
			return;
		}
		List<VelremexGroup> localGroups =
				databaseApi.select("select * from GroupInfo where owner = ?",
						new String[] { username }, VelremexGroup.class);
		if (localGroups == null) {
			localGroups = Collections.emptyList();
		}
		List<String> groupnames = new ArrayList<String>();
		for (VelremexGroup group : localGroups) {
			groupnames.add(group.getName());
		}
		for (Group item : grouplist.values()) {
			VelremexGroup gtemp = new VelremexGroup();
			String groupname = JIDUtils.getName(item.getId());
			gtemp.setName(groupname);
			gtemp.setOwner(username);
			gtemp.setGrouptype(item.getRoomtype());
			// remove drops a single occurrence, so a second server group with the same name finds
			// no match and is saved.
			if (groupnames.contains(groupname)) {
				groupnames.remove(groupname);
			} else {
				db.save(gtemp);
			}
		}
		for (String name : groupnames) {
			db.delete("delete from GroupInfo where name = ? and owner = ?",
					new String[] { name, username });
		}
	}

	/**
	 * Deletes all of the owner's Friendly rows first, then saves one row per roster entry, with
	 * the entry name as remark. An empty list leaves the owner with no stored friends.
	 */
	@Override
	public void initRoster(List<RosterEntry> list, String owner) {
		DatabaseApi db = this.databaseApi;
		String delete = "delete from Friendly where owner = ?";
		db.update(delete, new String[] { JIDUtils.getName(owner) });
		for (RosterEntry item : list) {
			Friendly temp = new Friendly();
			temp.setUsername(JIDUtils.getName(item.getUser()));
			temp.setOwner(JIDUtils.getName(owner));
			temp.setRemark(item.getName());
			db.save(temp);
		}
	}

	/**
	 * Needs both a Friendly row and a matching UserInfo row; isFriend checks Friendly alone.
	 */
	@Override
	public boolean checkLocaFriend(String owner, String friendid) {
		List<VelremexUser> friends =
				databaseApi.select("select a.* from UserInfo a, Friendly b where "
						+ "a.username = b.username and b.owner = ? and a.username = ?",
						new String[] { owner, friendid }, VelremexUser.class);
		return friends != null && !friends.isEmpty();
	}

	/**
	 * Parses the first cell with NumberUtils.toInt; a null or empty result gives false.
	 */
	@Override
	public boolean isFriend(String owner, String friend) {
		String sql =
				"select count(1) from Friendly where owner=" + quote(owner) + " and username="
						+ quote(friend);
		List<String[]> res = databaseApi.select(sql);
		if (res != null && !res.isEmpty()) {
			int count = NumberUtils.toInt(res.get(0)[0]);
			if (count > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The table name comes from the simple name of Smack's Message class, so the query reads the
	 * Message table. Returns 0 when the query yields nothing.
	 */
	@Override
	public int getUnreadSameTypeMessage(String from, String type, String owner) {
		DatabaseApi db = this.databaseApi;
		StringBuilder sql = new StringBuilder();
		sql.append("select count(1) from ").append(Message.class.getSimpleName())
				.append(" where fromid=").append(quote(from)).append(" and state ='")
				.append("0").append("'");
		sql.append("	and type=").append(quote(type));
		sql.append("	and owner=").append(quote(owner));
		List<String[]> res = db.select(sql.toString());
		return res != null && !res.isEmpty() ? NumberUtils.toInt(res.get(0)[0]) : 0;
	}

	/**
	 * Returns whatever DatabaseApi.update reports for the delete.
	 */
	@Override
	public boolean deleteGroup(String groupid, String username) {
		DatabaseApi db = this.databaseApi;
		String sql = "delete from GroupInfo where name = ? and owner = ?";
		return db.update(sql, new String[] { groupid, username });
	}

	/**
	 * String.valueOf turns null into the text null, and sqlEscapeString wraps the value in single
	 * quotes with inner quotes doubled: O'Neil becomes 'O''Neil'.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
