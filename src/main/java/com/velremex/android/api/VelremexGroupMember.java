package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;

/**
 * A member of a group or journey team (row of GroupUser), keyed by groupname and username.
 */
@Table(name = "GroupUser")
public class VelremexGroupMember implements Serializable {

	private static final long serialVersionUID = 2506721494315201903L;
	@PrimaryKey(type = "varchar")
	private String groupname;
	@PrimaryKey(type = "varchar")
	private String username;
	@Column(type = "varchar")
	private String nickname;
	@Column(type = "integer")
	private Long role;
	@Column(type = "varchar")
	private String remark;
	@Column(type = "integer")
	private Long carcount;
	@Column(type = "integer")
	private Long equcount;
	@Column(type = "integer")
	private Long prtcount;
	private VelremexUser velremexUser; // profile, loaded apart
	private boolean loading; // profile query under way

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Long getRole() {
		return role;
	}

	public void setRole(Long role) {
		this.role = role;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Long getCarcount() {
		return carcount;
	}

	public void setCarcount(Long carcount) {
		this.carcount = carcount;
	}

	public Long getEqucount() {
		return equcount;
	}

	public void setEqucount(Long equcount) {
		this.equcount = equcount;
	}

	public Long getPrtcount() {
		return prtcount;
	}

	public void setPrtcount(Long prtcount) {
		this.prtcount = prtcount;
	}

	public VelremexUser getVelremexUser() {
		return velremexUser;
	}

	public void setVelremexUser(VelremexUser velremexUser) {
		this.velremexUser = velremexUser;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

}
