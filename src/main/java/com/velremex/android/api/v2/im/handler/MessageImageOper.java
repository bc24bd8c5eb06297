/*
 * Implements ImageFileOper for chat images. upload sends a file through
 * ResourceApi.uploadChatImage and returns the result content only when the code is
 * BaseApi.STATUS_OK. The two zoom methods delegate scaling to ImageOperUtils. The HD variant then
 * writes the scaled bytes to a temporary bitmap file through genTmpFile.
 */
package com.velremex.android.api.v2.im.handler;

import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.ResourceApi;
import com.velremex.android.api.xmpp.user.ImageFileOper;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.utils.ImageOperUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MessageImageOper implements ImageFileOper {

	private ResourceApi mResourceApi;
	
	public MessageImageOper(ResourceApi webApi) {
		mResourceApi = webApi;
	}
	
	@Override
	public String upload(File file) {
		// The result stays null when the file is null or the upload result code is not STATUS_OK.
		String url = null;
		if(file != null) {
			// The ResultObject is passed in empty and read afterwards for its code and content.
			ResultObject result = new ResultObject();
			mResourceApi.uploadChatImage(file, result);
			if (result.getCode() == BaseApi.STATUS_OK) {
				url = result.getContent();
			}
		}
		return url;
	}

	@Override
	public byte[] zoomMiniature(final File source) {
		return ImageOperUtils.zoomMiniature(source);
	}

	@Override
	public File zoomHDPhoto(final File source) {
		return genTmpFile(ImageOperUtils.zoomHD(source));
	}
	
	/**
	 * Returns null when the data exceeds ImageOperUtils.MAX_HD_SIZE, when no temp path can be
	 * created, or when writing fails. data must be non-null because its length is read first.
	 */
	public static File genTmpFile(byte[] data) {
		// data larger than MAX_HD_SIZE (512 KB) is not written
		if (data.length > ImageOperUtils.MAX_HD_SIZE) {
			return null;
		}
		BufferedOutputStream bout = null;
		FileOutputStream out = null;

		try {
			String path = VelremexUtils.createBitmapTempFile();
			if (path == null) {
				return null;
			}
			File file = new File(path);  
			out = new FileOutputStream(file);
			bout = new BufferedOutputStream(out);
			bout.write(data);
			// The file is returned from inside the try, but the finally block still closes the
			// BufferedOutputStream first. That close flushes the buffered bytes to disk before the
			// caller can read the file.
			return file;
		}
		catch (IOException e) {
			return null;
		}
		finally {
			if (bout != null) {
				try {
					bout.close();
				}
				catch (IOException ex) {
				}
			}
			if (out != null) {
				try {
					out.close();
				}
				catch (IOException ex) {
				}
			}
		}
	}
}
