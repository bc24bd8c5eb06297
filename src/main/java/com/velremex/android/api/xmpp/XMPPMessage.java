/*
 * Message record stored in the Message table, with column annotations on the stored fields and
 * plain fields for the sender member, multi-message data and send-finished flag. Identity is the
 * id primary key alone: equals and hashCode use only it, so a message with no id matches no other
 * message.
 */
package com.velremex.android.api.xmpp;

import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息的类 1.M_ID：消息的ID
 * 2.M_OWNER：消息的所有者（接收消息，发送消息）：ID号 3.M_FROM_ID：消息的发人ID号：ID号
 * 4.M_SUB_FROM_ID：消息的发人ID号：ID号 5.M_TYPE：消息的类型 6.M_SENTTIME：消息的发送时间
 * 7.M_RECEIVEDTIME：消息的接收时间 8.M_BODY：消息的内容 9.M_STATE：消息的状态
 */
@Table(name = "Message")
public class XMPPMessage implements Serializable {

	/**
	 * Changing this value makes messages serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 3708355953351993324L;

	// message - 发送成功
	public static final String SEND_SUCCESS = "1";
	// message - 未读
	public static final String UNREAD = "0";
	// message - 已读
	public static final String READ = "1";

	/**
	 * Boxed, so it can be null; equals and hashCode both treat a null id as having no identity.
	 */
	@PrimaryKey(type = "integer")
	private Long id;
	// 发人的ID
	@Column(type = "varchar")
	private String fromid;
	// 发人的缩写ID地址
	@Column(type = "varchar")
	private String subfromid;
	// 所有人的ID
	@Column(type = "varchar")
	private String owner;
	// 消息的类型（具体内容在GlobalConstants）
	@Column(type = "varchar")
	private String type;
	// 消息的内容
	@Column(type = "varchar")
	private String body;
	// 消息状态
	@Column(type = "varchar")
	private String state;
	/**
	 * Received and sent times are separate columns, and toString prints only receivedtime.
	 */
	@Column(type = "timestamp")
	private Date receivedtime;
	@Column(type = "timestamp")
	private Date sendtime;
	@Column(type = "integer")
	private Long version;
	@Column(type = "varchar")
	private String sendstate;

	// 对于服务端的Member（群成员）
	private VelremexGroupMember fromMember;

	private XMPPMultiMessage multiMessage;
	// 发送完成标识，默认为true
	private boolean sendFinish;

	/**
	 * Starts true, where a plain boolean field would start false, so a new message counts as
	 * finished until set otherwise.
	 */
	public XMPPMessage() {
		this.sendFinish = true;
	}

	/**
	 * @return 发送状态，为空时返回空字符串
	 */
	public String getSendstate() {
		// Never returns null, because a null field reads as the empty string, so callers can call
		// equals on the result; the setter still stores null as given.
		return sendstate != null ? sendstate : "";
	}

	public void setSendstate(String sendstate) {
		this.sendstate = sendstate;
	}

	public boolean isSendFinish() {
		return sendFinish;
	}

	public void setSendFinish(boolean sendFinish) {
		this.sendFinish = sendFinish;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public Date getSendtime() {
		return this.sendtime;
	}

	public VelremexGroupMember getFromMember() {
		return this.fromMember;
	}

	public void setFromMember(VelremexGroupMember fromMember) {
		this.fromMember = fromMember;
	}

	public void setSendtime(Date sendtime) {
		this.sendtime = sendtime;
	}

	public XMPPMultiMessage getMultiMessage() {
		return this.multiMessage;
	}

	public void setMultiMessage(XMPPMultiMessage multiMessage) {
		this.multiMessage = multiMessage;
	}

	/**
	 * 设置消息的所有者
	 * 
	 * @param owner
	 *            消息的所有者
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * 取得消息的所有者
	 * 
	 * @return 消息的所有者
	 */
	public String getOwner() {
		return this.owner;
	}

	/**
	 * 设置消息类型
	 * 
	 * @param type
	 *            消息类型
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 取得消息类型
	 * 
	 * @return 消息类型
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * 设置消息内容
	 * 
	 * @param body
	 *            消息内容
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * 取得消息内容
	 * 
	 * @return 消息内容
	 */
	public String getBody() {
		return this.body;
	}

	/**
	 * 设置消息状态
	 * 
	 * @param state
	 *            消息状态
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * 取得消息状态
	 * 
	 * @return 消息状态
	 */
	public String getState() {
		return this.state;
	}

	public void setReceivedtime(Date receivedtime) {
		this.receivedtime = receivedtime;
	}

	public Date getReceivedtime() {
		return this.receivedtime;
	}

	/**
	 * 设置消息版本号
	 * 
	 * @param version
	 *            消息版本号
	 */
	public void setVersion(Long version) {
		this.version = version;
	}

	/**
	 * 取得消息版本号
	 * 
	 * @return 消息版本号
	 */
	public Long getVersion() {
		return this.version;
	}

	/**
	 * 取得消息来源ID
	 * 
	 * @return 消息来源ID
	 */
	public String getFromid() {
		return this.fromid;
	}

	/**
	 * 设置消息来源ID
	 * 
	 * @param fromid
	 *            消息来源ID
	 */
	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	/**
	 * 取得消息来源ID
	 * 
	 * @return 消息来源ID
	 */
	public String getSubfromid() {
		return this.subfromid;
	}

	/**
	 * 设置消息来源ID
	 * 
	 * @param subfromid
	 *            消息来源ID
	 */
	public void setSubfromid(String subfromid) {
		this.subfromid = subfromid;
	}

	@Override
	public boolean equals(Object object) {
		// Also returns false for null, since instanceof fails on null.
		if (!(object instanceof XMPPMessage)) {
			return false;
		}
		XMPPMessage message = (XMPPMessage) object;
		Long oldId = message.getId();
		Long newId = this.getId();
		// Ids are compared by value through longValue, so two distinct Long objects holding the
		// same number are equal; if either side has no id the result is false.
		if (oldId != null && newId != null) {
			return oldId.longValue() == newId.longValue();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the id as equals compares it, returning 0 for no id, so messages with equal ids
		// always share a hash.
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public String toString() {
		// Leaves out sendtime, sendstate, fromMember, multiMessage and sendFinish.
		final StringBuilder sb = new StringBuilder("Message [");
		sb.append("id=").append(id);
		sb.append(", owner=").append(owner);
		sb.append(", fromid=").append(fromid);
		sb.append(", subfromid=").append(subfromid);
		sb.append(", type=").append(type);
		sb.append(", body=").append(body);
		sb.append(", state=").append(state);
		sb.append(", receivedtime=").append(receivedtime);
		sb.append(", version=").append(version);
		sb.append("]");
		return sb.toString();
	}
}
