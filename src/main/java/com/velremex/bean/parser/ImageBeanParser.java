/*
 * Builds a logo ImageBean from a JSON object, copying picid into the file path along with width
 * and height; a null object gives null.
 */
package com.velremex.bean.parser;

import com.velremex.bean.ImageBean;

import org.json.JSONObject;

public class ImageBeanParser extends IParser<ImageBean> {
	
	@Override
	public ImageBean parserObject(String data) {
		return null;
	}

	public static ImageBean parserLogo(JSONObject object) {
		if(object == null)
			return null;
		ImageBean logo = new ImageBean();
		logo.setFilePath(getString(object, "picid"));
		logo.setWidth(getInt(object, "width"));
		logo.setHeight(getInt(object, "height"));
		return logo;
	}
	
}
