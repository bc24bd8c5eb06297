/*
 * Turns JSON text into user records: single and listed VelremexUser and Friendly beans, and a
 * paged friend list. Each record copies the same seven profile fields, and ImageUtils turns the
 * numeric icon key into a URL. The detail parser also adds birthday, photos and the initPasswd
 * flag, and it keeps the raw text.
 */
package com.velremex.bean.parser;

import com.velremex.bean.Friendly;
import com.velremex.bean.ImageBean;
import com.velremex.bean.PageInfo;
import com.velremex.bean.VelremexUser;
import com.velremex.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final  class VelremexUserParser extends IParser<VelremexUser>{

	
	/**
	 * Fills the caller's PageInfo and returns true on success. It returns false when the text
	 * isn't an object or any read fails, and friends added before the failure stay in pi. Pages
	 * hold ten rows, rounded up: total 25 gives 25 / 10 + 1 = 3, total 20 gives 2, and total 0
	 * gives 0.
	 */
	public static boolean parserPageInfo(String json,PageInfo<Friendly> pi) {
		JSONObject jo = createJSONObject(json);
		if (jo != null) {
			try {
				int total = getInt(jo, "total");
				pi.setTotal(total);
				int pageCount = (total % 10 > 0 ? (total / 10 + 1) : (total / 10));
				pi.setPageCount(pageCount);
				JSONArray arr = getArrray(jo, "rows");
				for(int i=0;i<arr.length();i++){
					JSONObject ja = arr.getJSONObject(i);
					Friendly u = new Friendly();
					u.setNumberid(getInt(ja, "numberid"));
					u.setIcon(ImageUtils.getURLByIconKey(getInt(ja, "icon")));
					u.setNickname(getString(ja, "nickname"));
					u.setUsername(getString(ja, "username"));
					u.setAge(getInt(ja, "age"));
					u.setSex(getString(ja, "sex"));
					u.setSignature(getString(ja, "signature"));
					pi.addObject(u);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Returns null when the text isn't an array or any element fails; there is no partial list.
	 */
	public static List<VelremexUser> parserUserList(String json) {
		JSONArray jo = createJSONArray(json);
		if(jo==null) return null;
		List<VelremexUser> list;
		try {
			list = new ArrayList<VelremexUser>();
			for (int i = 0; i < jo.length(); i++) {
				JSONObject ja = jo.getJSONObject(i);
				VelremexUser u = new VelremexUser();
				u.setNumberid(getInt(ja, "numberid"));
				u.setIcon(ImageUtils.getURLByIconKey(getInt(ja, "icon")));
				u.setNickname(getString(ja, "nickname"));
				u.setUsername(getString(ja, "username"));
				u.setAge(getInt(ja, "age"));
				u.setSex(getString(ja, "sex"));
				u.setSignature(getString(ja, "signature"));
				list.add(u);
			}
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Elements that parse to null are skipped. An exception while reading the array returns null
	 * for the whole list.
	 */
	public static List<Friendly> parserFriendlyList(String json) {
		try {
			JSONArray jo = createJSONArray(json);
			if(jo==null) return null;
			List<Friendly> list = new ArrayList<Friendly>();
				for (int i = 0; i < jo.length(); i++) {
					JSONObject ja = jo.getJSONObject(i);
					Friendly u = parserFriendly(ja);
					if(u!=null){
						list.add(u);
					}
				}
				return list;
		} catch (Exception e) {
			e.printStackTrace();
			try {
			return null;
			} catch (Exception e2) {
				return null;
			}
			
		}
	}
	
	public static VelremexUser parserUserDetail(String json) {
		JSONObject jo = createJSONObject(json);
		if (jo == null)
			return null;
		VelremexUser ret = new VelremexUser();
		try {
			// Keeps the unparsed text on the user alongside the parsed fields.
			ret.setJson(json);
			ret.setNumberid(getInt(jo, "numberid"));
			ret.setIcon(ImageUtils.getURLByIconKey(getInt(jo, "icon")));
			ret.setNickname(getString(jo, "nickname"));
			ret.setUsername(getString(jo, "username"));
			ret.setAge(getInt(jo, "age"));
			ret.setSex(getString(jo, "sex"));
			ret.setSignature(getString(jo, "signature"));
			ret.setBirthday(getDate(jo, "birthday"));
			// Photos is an array of integer image ids. Each id becomes the file name, the file id
			// and three URLs from ImageUtils, and the medium one uses the same width for both
			// sides.
			JSONArray a = getArrray(jo, "photos");
			if(a!=null){
				int width =ImageUtils.getMediumIconWidth();
				for(int i=0;i<a.length();i++){
					int pid = a.getInt(i);
					ImageBean img = new ImageBean();
					img.setFileName(String.valueOf(pid));
					img.setFilePath(ImageUtils.getURLByIconKey(pid));
					img.setFileIconPath(ImageUtils.getURLBy72IconKey(pid));
					img.setFileMediumPath(ImageUtils.getURLBySizeIconKey(pid,width,width));
					img.setFileId(pid);
					ret.addImageBean(img);
				}
			}
			ret.setInitPasswd(getBoolean(jo, "initPasswd"));
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Friendly parserFriendly(String json) {
		return parserFriendly(createJSONObject(json));
	}
	/**
	 * Shared by parserFriendly(String) and parserFriendlyList. Returns null for a null object or
	 * any read failure, and the list parser then skips that entry.
	 */
	private static Friendly parserFriendly(JSONObject jo){
		if(jo==null) return null;
		try {
			Friendly user;
			user = new Friendly();
			user.setNumberid(getInt(jo, "numberid"));
			user.setIcon(ImageUtils.getURLByIconKey(getInt(jo, "icon")));
			user.setNickname(getString(jo, "nickname"));
			user.setUsername(getString(jo, "username"));
			user.setAge(getInt(jo, "age"));
			user.setSex(getString(jo, "sex"));
			user.setSignature(getString(jo, "signature"));
			return user;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
