/*
 * Wraps the group endpoints of the API in a lazily created singleton. It covers creating and
 * editing groups, search and listing, join requests and invitations, admin rights, and membership.
 * Each method builds a parameter map, turns it into a URL and sends it through the shared
 * mHttpExecutor. Reads go through doGet and GroupParser. Writes use doPost, doPut or doDelete, and
 * all three reach the server as POSTs, with doPut and doDelete marked by a _method field. Failed
 * reads return null, writes return the executor's boolean, and the ResultObject keeps the code and
 * content either way.
 */
package com.velremex.web;

import com.velremex.bean.PageInfo;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VelremexGroup;
import com.velremex.bean.VelremexGroupMember;
import com.velremex.bean.parser.GroupParser;
import com.velremex.utils.NumberUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台群聊api的封装类
 */
public class IMGroupWebApi extends BaseApi{
	
	/**
	 * Set once by defaultApi and reused for every later call.
	 */
	private static IMGroupWebApi _instance;
	
	private IMGroupWebApi(){
		super();
	}
	
	/**
	 * synchronized guards the lazy creation so that two threads cannot each build an instance.
	 */
	public static synchronized IMGroupWebApi defaultApi(){
		if(_instance == null){
			_instance = new IMGroupWebApi();
		}
		return _instance;
	}
	
	
	/**
	 * 创建群组
	 * @param account
	 * @param group
	 * @param icon
	 * @param result
	 * @return
	 */
	public boolean saveGroup(int account, VelremexGroup group, File icon, ResultObject result){
		// group must not be null; nickname and description are sent as given, so a null field goes
		// out as the text null.
		Map<String, Object> map = withEmptyParamterMap();
		map.put("nickname", group.getNickname());
		map.put("description", group.getDescription());
		// A positive groupname means the group already exists and is updated; 0 or less means a
		// new group is created.
		if(group.getGroupname() > 0){
			map.put("id", group.getGroupname());
		}
		// Left empty when icon is null; doPut then sends a form-encoded body, while doPost still
		// sends multipart with no file part.
		Map<String, File> icons = new HashMap<String, File>();
		if(icon != null){
			icons.put("file", icon);
		}
		String url = buildPostURL("/group?debug=true");
		boolean noerror = false;
		if(group.getGroupname() > 0){
			// On the update path no id is read back and group is left unchanged.
			noerror = mHttpExecutor.doPut(url, map, icons, result);
		}else{
			noerror = mHttpExecutor.doPost(url, map, icons, result);
			if(noerror){
				// On creation the unwrapped content is read as the new group's number and written
				// into group, so the caller's object learns its id; for example, content 1024 sets
				// groupname to 1024.
				group.setGroupname(NumberUtils.toInt(result.getContent()));
			}
		}
		return noerror;
	}
	
	/**
	 * 查询群列表
	 * @param account
	 * @param result
	 * @return
	 */
	public List<VelremexGroup> queryGroups(int account, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("queryType", "B");
		// Unlike the friend list query, this one also sends the user whose groups are listed.
		map.put("userid", account);
		map.put("version", -1);
		String url = buildGetURL(ApiModel.GROUP.getModel(), map);
		boolean noerror = mHttpExecutor.doGet(url, result);
		if(noerror){
			return GroupParser.parserGroupList(result.getContent());
		}
		return null;
	}
	
	
	/**
	 * 搜索群信息
	 * @param key
	 * @param pageIndex
	 * @param result
	 * @return
	 */
	public PageInfo<VelremexGroup> searchGroups(String key, int pageIndex, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("queryType", "A");
		map.put("keyword", key);
		map.put("page", pageIndex);
		// Results come 10 per page, and pageIndex is copied into the PageInfo before parsing.
		map.put("rows", 10);
		String url = buildGetURL(ApiModel.GROUP.getModel(), map);
		boolean noerror = mHttpExecutor.doGet(url, result);
		if(noerror){
			PageInfo<VelremexGroup> page = new PageInfo<VelremexGroup>();
			page.setPageIndex(pageIndex);
			if(GroupParser.parserPageInfo(result.getContent(), page)){
				return page;
			}
		}
		// null covers both a failed request and content that the parser rejects.
		return null;
	}
	
	
	/**
	 * 申请加入群
	 * @param groupname
	 * @param result
	 * @return
	 */
	public boolean applyJoinGroup(int groupname, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("groupid", groupname);
		String path = "/group/apply";
		String url = buildPostURL(path);
		// Sent as a multipart POST, because the short doPost always builds a multipart body.
		return mHttpExecutor.doPost(url, map, result);
	}
	
	
	/**
	 * 同意别人的申请
	 * @param applicant
	 * @param groupname
	 * @param result
	 * @return
	 */
	public boolean agreeApplyJoinGroup(int applicant, int groupname, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("applicant", applicant);
		map.put("groupid", groupname);
		String path = "/group/agreeApply";
		String url = buildPostURL(path);
		// Goes out as a form-encoded POST with _method=put; applicant names the user whose request
		// is being answered.
		return mHttpExecutor.doPut(url, map, result);
	}
	
	/**
	 * 拒绝别人的申请
	 * @param applicant
	 * @param groupname
	 * @param result
	 * @return
	 */
	public boolean refuseApplyJoinGroup(int applicant, int groupname, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("applicant", applicant);
		map.put("groupid", groupname);
		String path = "/group/refuseApply";
		String url = buildPostURL(path);
		return mHttpExecutor.doPut(url, map, result);
	}
	
	/**
	 * 邀请好友加入群
	 * @param groupname 群组id
	 * @param list  		好友的ID
	 * @param result
	 * @return
	 */
	public boolean inviteFriendlyJoinGroup(int groupname, List<Integer> list, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("groupid", groupname);
		// list must not be null; each id becomes an indexed key, so [7, 9] is sent as
		// invitees[0]=7 and invitees[1]=9, and an empty list sends only groupid.
		for (int i = 0; i < list.size(); i++) {
			map.put("invitees["+i+"]", list.get(i));
		}
		String path = "/group/invite";
		String url = buildPostURL(path+"?debug=true");
		return mHttpExecutor.doPost(url, map, result);
	}
	
	
	/**
	 * 邀请群加入群
	 * @param groupname 群组id
	 * @param list  		群组id
	 * @param result
	 * @return
	 */
	public boolean inviteGroupJoinGroup(int groupname, List<Integer> list, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("groupid", groupname);
		for (int i = 0; i < list.size(); i++) {
			// Uses the same indexed invitees encoding as inviteFriendlyJoinGroup, but the ids here
			// are group numbers.
			map.put("invitees["+i+"]", list.get(i));
		}
		String path = "/group/inviteGroup";
		String url = buildPostURL(path+"?debug=true");
		return mHttpExecutor.doPost(url, map, result);
	}
	
	
	
	/**
	 * 同意别人的群组邀请
	 * @param groupname  群组ID
	 * @param id					群组详情的id
	 * @param result
	 * @return
	 */
	public boolean agreeInviteGroup(int groupname, int id, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("groupid", groupname);
		// The invitation is sent under invitationId, separate from the group number.
		map.put("invitationId", id);
		String path = "/group/agreeInvite";
		String url = buildPostURL(path+"?debug=true");
		return mHttpExecutor.doPut(url, map, result);
	}
	
	/**
	 * 拒绝别人的群组邀请
	 * @param groupname   群组ID
	 * @param id					群组详情的id
	 * @param result
	 * @return
	 */
	public boolean refuseInviteGroup(int groupname, int id, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("groupid", groupname);
		map.put("invitationId", id);
		String path = "/group/refuseInvite";
		String url = buildPostURL(path+"?debug=true");
		return mHttpExecutor.doPut(url, map, result);
	}
	
	
	/**
	 * 分配管理员权限
	 * 
	 * @param groupname   群组ID
	 * @param username    群成员
	 * @param result
	 * @return
	 */
	public boolean grantAdminPermission(int groupname, int username, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("groupid", groupname);
		map.put("admin", username);
		String path = "/group/grantAdmin";
		String url = buildPostURL(path);
		// Granting goes out as a multipart POST, while revoking below goes out as a form POST with
		// _method=delete.
		return mHttpExecutor.doPost(url, map, result);
	}
	
	/**
	 * 收回管理员权限
	 * 
	 * @param groupname   群组ID
	 * @param username    群成员
	 * @param result
	 * @return
	 */
	public boolean regainAdminPermission(int groupname, int username, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("groupid", groupname);
		map.put("admin", username);
		String path = "/group/revokeAdmin";
		String url = buildPostURL(path);
		return mHttpExecutor.doDelete(url, map, result);
	}
	
	
	/**
	 * 退出群
	 * @param groupname
	 * @param result
	 * @return
	 */
	public boolean quitGroup(int groupname, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("groupid", groupname);
		String path = "/group/quit";
		String url = buildPostURL(path);
		// Only the group number is sent; no member id is included.
		return mHttpExecutor.doDelete(url, map, result);
	}
	
	/**
	 * 解散群
	 * @param groupname
	 * @param result
	 * @return
	 */
	public boolean dissolveGroup(int groupname, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("groupid", groupname);
		String path = "/group/destory";
		String url = buildPostURL(path+"?debug=true");
		return mHttpExecutor.doDelete(url, map, result);
	}
	
	
	/**
	 * 查询群组详情
	 * @param groupname
	 * @param result
	 * @return
	 */
	public VelremexGroup queryGroupDetail(int groupname, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("groupid", groupname);
		// This path and the members path below are written out directly rather than taken from
		// ApiModel.
		String url = buildGetURL("/group/info", map);
		boolean noerror = mHttpExecutor.doGet(url, result);
		if(noerror){
			return GroupParser.paserGroupDetail(result.getContent());
		}
		return null;
	}
	
	/**
	 * 查询群组成员列表
	 * @param groupid
	 * @param result
	 * @return
	 */
	public List<VelremexGroupMember> queryGroupMembers(int groupid,ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		// The group number is sent under the key gid here, unlike the groupid key used elsewhere.
		map.put("gid", groupid);
		String url = buildGetURL("/group/members", map);
		boolean noerror = mHttpExecutor.doGet(url, result);
		if(noerror){
			return GroupParser.parserMembers(result.getContent());
		}
		return null;
	}
	
	/**
	 * 查询群组成员信息
	 * @param groupid
	 * @param usern
	 * @param result
	 * @return
	 */
	public VelremexGroupMember queryGroupMember(String groupid, String usern, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("groupid", groupid);
		// Both ids are strings here; usern goes into the path and groupid into the query.
		String url = buildGetURL("/user/simple/"+usern, map);
		boolean noerror = mHttpExecutor.doGet(url, result);
		if(noerror){
			return GroupParser.paserMember(result.getContent());
		}
		return null;
	}

	/**
	 * 修改群成员昵称
	 * @param groupid 群组的ID
	 * @param account 自己的转易号
	 * @param nickname 昵称
	 * @param result
	 * @return
	 */
	public boolean modifyNicknameInGroup(int groupid, int account, String nickname, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("groupid", groupid);
		// A non-positive account leaves out memberid, so 0 sends only groupid and nickname.
		if(account >0){
			map.put("memberid", account);
		}
		map.put("nickname", nickname);
		String path = "/group/nickname";
		String url = buildPostURL(path);
		return mHttpExecutor.doPut(url, map, result);
	}
	
	
	/**
	 * 删除群成员
	 * @param groupid
	 * @param account
	 * @param result
	 * @return
	 */
	public boolean deleteMember(int groupid, int account, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("groupid", groupid);
		// Removal is a form POST with _method=delete that names both the group and the member.
		map.put("memberid", account);
		String path = "/group/deleteMember";
		String url = buildPostURL(path+"?debug=true");
		return mHttpExecutor.doDelete(url, map, result);
	}
	
	
	/**
	 * 推荐群
	 * @param result
	 * @return
	 */
	public List<VelremexGroup> recommandGroups(ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("queryType", "D");
		String url = buildGetURL(ApiModel.GROUP.getModel(), map);
		boolean noerror = mHttpExecutor.doGet(url, result);
		if(noerror){
			// Returns the parsed list, or null when the request or the parsing fails.
			List<VelremexGroup> list = GroupParser.parserGroupList(result.getContent());
			if(list!= null){
				return list;
			}
		}
		return null;
	}
	
	
	
}
