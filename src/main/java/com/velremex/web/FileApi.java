/*
 * Uploads images and voice files to the image server as multipart POSTs through the shared
 * HttpExecutor, then turns the server's reply text into the caller's return value or bean. Image
 * paths on the device are first compressed with FileUtils.createCompressBitmap, using the
 * application Context from FrameworkFacade. Each method fills the caller's ResultObject. On
 * success, the reply content is returned as text, converted to an int, or handed to a parser. On
 * failure the methods return null, -1 or false.
 */
package com.velremex.web;

import android.content.Context;

import com.velremex.bean.ImageBean;
import com.velremex.bean.ResultObject;
import com.velremex.bean.Timestamp;
import com.velremex.bean.VelremexGroup;
import com.velremex.bean.parser.FileUpdateParser;
import com.velremex.utils.FileUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.Logger;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zw.android.framework.impl.FrameworkFacade;

public class FileApi extends BaseApi {
    private static FileApi _instance;
    /**
     * Timeout for image and form uploads, also used by ForumApi; voice uploads use the shorter
     * TIMEOUT_2.
     */
    static final int TIMEOUT = 50000;
    static final int TIMEOUT_2 = 12*1000;

    private FileApi() {

    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls share one
     * object.
     */
    public static synchronized FileApi defaultApi() {
        if (_instance == null) {
            _instance = new FileApi();
        }
        return _instance;
    }

    /**
     * Compresses the image and posts it as the part "file" together with userid. If compression
     * yields no file, it sets ERROR_PARAMTER and a message and makes no request.
     */
    public String updateChatImage(int userid, String filePath, ResultObject result) {
        Map<String, Object> paramter = withEmptyParamterMap();
        paramter.put("userid", userid);
        Map<String, File> files = new HashMap<String, File>();
        
        Context context = FrameworkFacade.getFrameworkFacade().getContext();
        File file = FileUtils.createCompressBitmap(context, filePath);
        if (file != null) {
            // Prints the size in KiB using integer division, so 1536 bytes prints 1.
            System.out.println("devuser >> 上传图片: size="+(file.length()/1024L));
        }
        
        String returnResult = null;
        if (file != null && file.exists()) {
            files.put("file", file);
            String url = this.buildImageURL("/image/upload?debug=true");
            boolean noerror = mHttpExecutor.doPost(url, paramter, files, TIMEOUT, result);
            returnResult = noerror ? result.getContent() : null;
        } else {
        	returnResult = null;
            Logger.e("FileApi", "ERROR 图片压缩失败 ");
            result.setCode(ERROR_PARAMTER);
            result.setContent("文件不存在");
        }
        return returnResult;
    }

    /**
     * The voice file is sent as given, without compression or an existence check, using the
     * shorter TIMEOUT_2.
     */
    public String updateChatVoice(int userid, File file, ResultObject result) {
        Map<String, Object> paramter = withEmptyParamterMap();
        paramter.put("userid", userid);
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", file);
        String url = this.buildImageURL("/upload?debug=true");

        boolean noerror = mHttpExecutor.doPost(url, paramter, files, TIMEOUT_2, result);
        return noerror ? result.getContent() : null;
    }

    /**
     * 返回系统中图片表主键
     * 
     * @param file
     * @param result
     * 
     * @return
     */
    public int updateUserAvatar(File file, ResultObject result) {
        // Sends only the file part and no form fields; on success the reply is read as the image's
        // numeric key.
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", file);
        String url = this.buildImageURL("/user/face?debug=true");

        boolean noerror = mHttpExecutor.doPost(url, null, files, TIMEOUT, result);
        return noerror ? NumberUtils.toInt(result.getContent()) : -1;
    }

    /**
     * @param type
     *            目标模块</br> 1:用户 2:行程 3:旅伴
     * @param id
     * @param list
     * @param newList
     * @param stamp
     * @param result
     * @return
     */
    public boolean updateUserPhotosWall(int type, int id, List<ImageBean> list, List<ImageBean> newList, Timestamp stamp,
            ResultObject result) {
        // Only types 1, 2 and 3 assign an endpoint and the id parameter; for any other type, url
        // stays null.
        String url = null;
        Map<String, Object> paramter = withEmptyParamterMap();

        if (type == 1) {
            url = this.buildImageURL("/user/photo/uploads?debug=true");
            paramter.put("id", id);
        } else if (type == 2) {
            url = this.buildImageURL("/journey/photo/uploads?debug=true");
            paramter.put("id", id);
        } else if (type == 3) {
            url = this.buildImageURL("/group/photo/uploads?debug=true");
            paramter.put("id", id);
        }
        if (!StringUtils.isEmpty(url)) {
            // The timestamp goes in as "flag" alongside the image fields.
            paramter.put("flag", stamp.getStamp());
            int index = 0;
            Map<String, File> files = new HashMap<String, File>();
            List<File> tempFiles = new ArrayList<File>();
            ImageBean item = null;
            String itemPath = null;
            File bitmapFile = null;

            Context context = FrameworkFacade.getFrameworkFacade().getContext();

            // Entries are keyed by their list position. A server image (fileId > 0) sends its id
            // and either delete=true or its new index. A local path is compressed and sent as a
            // file part with its index. For example, [id 12 kept, local photo, id 9 deleted] gives
            // images[0].index=0 and images[0].id=12, then images[1].index=1 and images[1].file,
            // then images[2].id=9 and images[2].delete=true.
            for (index = 0; index < list.size(); index++) {
                item = list.get(index);
                itemPath = item.getFilePath();
                if (item.getFileId() > 0) {
                    if (item.isDelete()) {
                        paramter.put("images[" + index + "].id", item.getFileId());
                        paramter.put("images[" + index + "].delete", true);
                    } else {
                        paramter.put("images[" + index + "].index", index);
                        paramter.put("images[" + index + "].id", item.getFileId());
                    }
                } else if (itemPath.indexOf("http://") < 0) {
                    bitmapFile = FileUtils.createCompressBitmap(context, itemPath);
                    if (bitmapFile != null && bitmapFile.exists()) {
                        paramter.put("images[" + index + "].index", index);
                        files.put("images[" + index + "].file", bitmapFile);
                        tempFiles.add(bitmapFile);
                    } else {
                        // A failed compression only logs; that slot is left out and the upload
                        // goes on.
                        Logger.e("FileApi", "ERROR 图片压缩失败 ");
                    }
                }
            }
            // Posts even when no files were added, e.g. for deletions or reordering only.
            boolean noerror = mHttpExecutor.doPost(url, paramter, files, TIMEOUT, result);
            if (noerror) {
                // The parser fills newList from the reply, but the return value reflects only the
                // request result.
                FileUpdateParser.parserImageBeanId(result.getContent(), newList);
            }
            return noerror;
        }

        return false;
    }

    public boolean uploadGroupIcon(VelremexGroup group, File file, ResultObject result) {
        Map<String, Object> map = withEmptyParamterMap();
        // The group name is sent as "groupid". On success, the reply is read as an icon key, and
        // ImageUtils turns it into the group's icon.
        map.put("groupid", group.getGroupname());

        Map<String, File> files = new HashMap<String, File>();
        files.put("file", file);
        String url = buildImageURL("/group/face");
        boolean noerror = mHttpExecutor.doPost(url, map, files, TIMEOUT, result);
        if (noerror) {
            group.setIcon(ImageUtils.getURLByIconKey(NumberUtils.toInt(result.getContent())));
        }
        return noerror;
    }
}
