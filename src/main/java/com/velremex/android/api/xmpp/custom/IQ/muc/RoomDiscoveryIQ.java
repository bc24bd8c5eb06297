/*
 * Asks for group info on a set of rooms as a custom IQ payload under the totoolegroupinfo root,
 * with room names and room types kept in two separate lists that start empty.
 */
package com.velremex.android.api.xmpp.custom.IQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;

public class RoomDiscoveryIQ extends VelremexIQ {

	public static final String ELEMENT = "totoolegroupinfo";

	public static final String NAMESPACE = "www.velremex.cn/groupinfo";

	private ArrayList<String> roomname = new ArrayList<String>();

	private ArrayList<String> roomtype = new ArrayList<String>();

	/**
	 * @return the roomname
	 */
	public ArrayList<String> getRoomname() {
		return roomname;
	}

	/**
	 * @param roomname the roomname to set
	 */
	public void setRoomname(ArrayList<String> roomname) {
		this.roomname = roomname;
	}

	/**
	 * @return the roomtype
	 */
	public ArrayList<String> getRoomtype() {
		return roomtype;
	}

	/**
	 * @param roomtype the roomtype to set
	 */
	public void setRoomtype(ArrayList<String> roomtype) {
		this.roomtype = roomtype;
	}

	@Override
	public String getElement() {
		return ELEMENT;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(ELEMENT);
		sb.append(" xmlns=\"").append(NAMESPACE);
		sb.append("\">");
		// All roomname elements are written first, then all roomtype elements, so only position
		// ties a type to a name. Names ["a","b"] with types ["0","1"] give roomname a, roomname b,
		// roomtype 0, roomtype 1. A null list writes nothing for that kind.
		if (roomname != null) {
			for (int i = 0; i < roomname.size(); i++) {
				sb.append("<roomname>").append(StringUtils.escapeForXML(roomname.get(i))).append("</roomname>");
			}
		}
		if (roomtype != null) {
			for (int i = 0; i < roomtype.size(); i++) {
				sb.append("<roomtype>").append(StringUtils.escapeForXML(roomtype.get(i))).append("</roomtype>");
			}
		}
		sb.append("</").append(ELEMENT).append(">");
		return sb.toString();
	}

}
