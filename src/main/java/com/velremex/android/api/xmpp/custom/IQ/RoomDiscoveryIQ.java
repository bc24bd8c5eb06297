package com.velremex.android.api.xmpp.custom.IQ;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

/**
 * (This class implements the groupchat interface discovery on both the client and server
 * . The information provided includes the name of all groupchat under support.)
 */
public class RoomDiscoveryIQ extends VelremexIQ{

	public static final String ELEMENT = "totoolegroupinfo";
	public static final String NAMESPACE = "www.velremex.cn/groupinfo";
		
	private ArrayList<String> roomname = new ArrayList<String>();

	/**
	 * get roomname.
	 * @return ArrayList<String> roomname.
	 */
	public ArrayList<String> getRoomname() {
		// Returns the live list, so changes by the caller show up in the next getChildElementXML.
		return roomname;
	}

	/**
	 * set roomname.
	 * @param roomname 
	 * @return void
	 */
	public void setRoomname(ArrayList<String> roomname) {
		this.roomname = roomname;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");

		if (roomname != null) {
			String roomstr = "";
			for (int i = 0; i < roomname.size(); i++) {
				 roomstr="<roomname>"+StringUtils.escapeForXML(roomname.get(i))+"</roomname>";
				 sb.append(roomstr);		
			}
		}
     	sb.append("</").append(ELEMENT).append(">");

		return sb.toString();
	}

	@Override
	public String getElement() {
		return ELEMENT;
	}

}
