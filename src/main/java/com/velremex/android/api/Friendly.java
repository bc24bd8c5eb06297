package com.velremex.android.api;

import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IChineseComparator;
import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;

/**
 * A friend of the logged-in account (row of Friendly), with its presence and profile.
 */
@Table
public class Friendly implements Serializable, IChineseComparator {

	private static final long serialVersionUID = 1986766535098691073L;
	@PrimaryKey(type = "varchar")
	private String username;
	@Column(type = "varchar")
	private String owner; // the account whose friend this is
	@Column(type = "varchar")
	private String remark; // name the owner gave the friend
	private int state; // presence: 1 online, -1 offline
	private VelremexUser velremexUser; // profile, loaded apart

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public VelremexUser getVelremexUser() {
		return velremexUser;
	}

	public void setVelremexUser(VelremexUser velremexUser) {
		this.velremexUser = velremexUser;
	}

	/**
	 * Friends sort by the remark, or by the username while there is none.
	 */
	@Override
	public String getChineseName() {
		return StringUtils.isEmpty(remark) ? username : remark;
	}
}
