package com.velremex.android.api.v2.im;

import com.velremex.android.api.Friendly;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.sync.task.VelremexHandler;

import java.util.List;

/**
 * Friend operations are keyed by user name. Search results arrive only through the handler, as the
 * IMDefine search-friend codes.
 */
public interface IMFriendlyApi {

    /**
     * The implementation reloads everything through ImManager.initBaseData.
     */
    void refreshRosterAndGroups();
    
    /**
    * @Description: 拒绝好友请求
    * @param userid 用户名称
    */   
    void refuse(String userid);

    /**
    * @Description: 同意好友请求。
    * @param userid 用户名称
    */   
    
    void agree(String userid);
    
    /**
    * @Description: 同意好友请求并添加对方为好友。
    * @param userid 用户名称
    */   
    void agreeAndAdd(String userid);
    
    /**
    * @return 好友列表，获取失败时返回null
    */  
    public List<Friendly> refreshFriendsList();
    
  /**
  * @Description: 添加好友。
  * @param userid 用户名称
  * @param nickName 昵称
  * @return boolean true:表示已经发送。false:表示已经是好友了或添加失败。
  */ 
    boolean add(String userid, String nickName);

    /**
    * @Description: 删除好友
    * @param userid 用户名称
    * @return boolean true:删除成功。false：删除失败。
    */   
    boolean delete(String userid);
    
    /**
    * @Description: 查找好友根据关键字。
    * @param keyword 关键字
    * @param handler 获取搜索结果的回调handler。
    */   
    void searchFriendlieList(String keyword,VelremexHandler handler);
    
    
    /**
    * @Description: 获取好友资料
    * @param userid 用户名称
    * @return VelremexUser
    */   
    VelremexUser getFriendly(String userid);
    
    
    /**
    * @Description: 更新好友备注
    * @param jabberId
    * @param remark 新备注
    * @return true 更新成功
    */   
    public boolean updateFriendRemark(String jabberId, String remark);
    
}
