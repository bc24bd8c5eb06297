/*
 * Builds the notification sentences shown for friend requests and for group or trip (行程)
 * applications and invitations. Each public method picks a fixed Chinese phrase and joins it to a
 * display subject chosen by combinaSubject, which prefers a non-blank nickname over the raw sender
 * id. Group and trip messages also append the group name or id in parentheses. The class keeps no
 * state, so its methods can be called in any order.
 */
package com.velremex.android.api.xmpp.util;

public class NaturalLangInterface {

	/**
	 * Picks one of eight fixed phrases from three flags: group versus trip, apply versus invite,
	 * and agreement reply versus first request. For example, (true, false, true) yields the
	 * agreement to a group invitation.
	 */
	private static String getDiscription(boolean isStable, boolean isApply,boolean isAgreeReply){
		String discrip = "";
		if(isStable){//群组
			if(isApply){//申请
				if(isAgreeReply){//同意回复
					discrip = "同意了您的群组申请";
				}else{//非同意回复
					discrip = "申请加入您的群组";
				}
			}else{//邀请
				if(isAgreeReply){//同意回复
					discrip = "同意了您的群组邀请";
				}else{//非同意回复
					discrip = "邀请您加入群组";
				}
			}
		}else{//行程
			if(isApply){//申请
				if(isAgreeReply){//同意回复
					discrip = "同意了您的行程申请";
				}else{//非同意回复
					discrip = "申请加入您的行程";
				}
			}else{//邀请
				if(isAgreeReply){//同意回复
					discrip = "同意了您的行程邀请";
				}else{//非同意回复
					discrip = "邀请您加入行程";
				}
			}
		}
		return discrip;
	}
	
	/**
	 * Returns nick when it has any non-whitespace character, otherwise from, otherwise an empty
	 * string. For example, ("100000001", " ") gives "100000001", and (null, "    ") gives "".
	 */
	private static String combinaSubject(String from, String nick){
		String subject = "";
		if(nick != null && nick.trim().length() != 0)
			subject = nick;
		else if(from != null)
			subject = from;
		return subject;
	}
	
	private static String combine(String from, String nick, String prefix,
			String suffix) {
		String s = combinaSubject(from, nick);
		return s + suffix;
	}
	
	private static String combine(String from, String nick, String groupid, String groupname, String discrp) {
		String prefix = combinaSubject(from, nick);
		// Reuses combinaSubject for the bracketed part, so a non-blank groupname wins over
		// groupid. For example, ("123456", " ") gives "(123456)", and null for both gives "()".
		String suffix = "("+combinaSubject(groupid, groupname)+")";
		return prefix + discrp + suffix;
	}
	
	public static String getSubscribe(String from,String nick){
		String prefix = "";
		String suffix = "请求添加您为好友";
		return combine(from,nick, prefix, suffix);
	}
	
	
	public static String getSubscribed(String from,String nick){
		String prefix = "";
		String suffix = "同意了您的好友请求";
		return combine(from,nick, prefix, suffix);
	}
	
	public static String getUnsubscribed(String from, String nick){
		String prefix = "";
		String suffix = "拒绝了您的好友请求";
		return combine(from,nick, prefix, suffix);
	}
	
	public static String getApplyAndInvite(String from, String nick, String groupid, String groupname,boolean isStable,boolean isApply){
		String discrp = getDiscription(isStable,isApply,false);
		return combine(from, nick, groupid, groupname, discrp);
	}
	
	public static String getApplyAndInviteAgree(String from, String nick, String groupid, String groupname,boolean isStable,boolean isApply){
		String discrp = getDiscription(isStable,isApply,true);
		return combine(from, nick, groupid, groupname, discrp);
	}
	
	/**
	 * Prints sample messages that cover blank and null nicknames and group fields, and every
	 * combination of the two flags for both the request and the agreement forms.
	 */
	public static void main(String[] args){
		System.out.println(getSubscribe("100000001"," "));
		System.out.println(getSubscribed("100000001",null));
		System.out.println(getUnsubscribed(null,"    "));
		System.out.println(getApplyAndInvite("100000001","很无语啊","123456"," ", true, true));
		System.out.println(getApplyAndInviteAgree("100000001","很无语啊","  ","娱乐交友",true,true));
		System.out.println("6、群组申请拒绝");
		System.out.println(getApplyAndInvite("100000001","很无语啊","123456","娱乐交友", true, false));
		System.out.println(getApplyAndInviteAgree("100000001","  ",null,"娱乐交友",true,false));
		System.out.println("9、群组邀请拒绝");
		System.out.println(getApplyAndInvite("100000001","很无语啊","123456","娱乐交友", false, true));
		System.out.println(getApplyAndInviteAgree("100000001","很无语啊","123456","娱乐交友",false,true));
		System.out.println("12、行程申请拒绝");
		System.out.println(getApplyAndInvite("100000001","很无语啊","123456","娱乐交友", false, false));
		System.out.println(getApplyAndInviteAgree("100000001","很无语啊","123456","娱乐交友",false,false));
		System.out.println("15、行程邀请拒绝");
		
	}
	
}
