/*
 * Holds one account's XMPP session and the client calls made on it. connect opens the connection;
 * handlers are installed with setHanlder into fields found by reflection in the constructor;
 * baseinit attaches reconnection, chat, presence, IQ and ping handling to that connection; login
 * then authenticates, loads groups and sends a join IQ. loginOut disconnects, stops the ping and
 * clears the group cache. Methods such as getChat, getEntry, addUser and search use chatting,
 * roster and connection without a null check, so connect and baseinit must run before them. Joined
 * groups are cached in grouplist, keyed by the id that JIDUtils.genGroupId gives.
 */
package com.velremex.android.api.xmpp.user;

import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.XMPPResultObject;
import com.velremex.android.api.xmpp.XMPPSendMessageCallback;
import com.velremex.android.api.xmpp.account.AccountManager;
import com.velremex.android.api.xmpp.account.Connection;
import com.velremex.android.api.xmpp.account.DefaultReconnectionHandler;
import com.velremex.android.api.xmpp.account.LoginPresenceManagerImpl;
import com.velremex.android.api.xmpp.chat.Chatting;
import com.velremex.android.api.xmpp.chat.ImageMessageTask;
import com.velremex.android.api.xmpp.chat.NormalMessageListner;
import com.velremex.android.api.xmpp.chat.room.RoomMessageHandler;
import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.chat.room.bean.MessageListnerManager;
import com.velremex.android.api.xmpp.custom.IQ.GroupJoinIQ;
import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;
import com.velremex.android.api.xmpp.custom.extension.MultipartPacket;
import com.velremex.android.api.xmpp.custom.packethandler.IQHandler;
import com.velremex.android.api.xmpp.custom.packethandler.error.ErrorPacketHandler;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.RoomDiscoveryIQHandler;
import com.velremex.android.api.xmpp.custom.packetlistener.VelremexPacketListener;
import com.velremex.android.api.xmpp.exception.client.VelremexIMException;
import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.init.CommonSettings;
import com.velremex.android.api.xmpp.init.ExceptionManager;
import com.velremex.android.api.xmpp.user.subbean.SearchResult;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.api.xmpp.util.PingUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ClientReconnectionAdapter;
import org.jivesoftware.smack.ClientReconnectionHandler;
import org.jivesoftware.smack.LogAdapter;
import org.jivesoftware.smack.LoginPresenceManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.search.PagedUserSearchManager;

/**
 * <p>
 * User login entity
 * </p>
 * 
 */
public class User{
    static final String TAG = "User";
    
    private final static Logger log = Logger.getLogger(User.class.getName());
    
    static final long LIMIT_MAX_VOICE_SIZE = 1024 * 64; 
    
    // the waiting time of expect packet reply (MILLISECOND)
    private final static int PACKETREPLYTIMEOUT = 6000;
    
    /**
     * 返回搜索结果最大值
     */
    private final static int MAX_SEARCH_RESULT_COUNT = 1000;
    
    /**
     * When this is still null at baseinit, a DefaultReconnectionHandler is put here instead, so a
     * custom handler must be set before baseinit runs.
     */
    private ClientReconnectionHandler clientReconnectionHandler;

    private ErrorPacketHandler errorPacketHandler;
    
    /**
     * Keeps the name given to the constructor, while username is overwritten after login with the
     * name part of the JID the server assigned.
     */
    private String loginName;
    
    private String username;

    /**
     * map用来缓存该用户的所加入的群
     */
    private Map<String,Group> grouplist = new HashMap<String, Group>();

    /**
     * room message handler, it's carried by Group
     */
    private RoomMessageHandler roomMessageHandler;
    
    /**
     * Set by connect and set to null by loginOut; isConnected, baseinit and loginOut check it for
     * null, while many other methods use it directly.
     */
    private XMPPConnection connection;
    /**
     * Taken from the connection in baseinit; getEntry, addUser, removeUser and getAllEntries
     * dereference it.
     */
    private Roster roster;

    /**
     * Built in baseinit; getChat, and so every send that goes through it, needs baseinit to have
     * run.
     */
    private Chatting chatting;

    /**
     * Chatting receives the value this field has when baseinit runs, so setting it later does not
     * reach the chat listener.
     */
    private NormalMessageListner messagelistener;
    
    /**
     * Passed to the VelremexIQ packet listener in baseinit; as with the other handler fields, it
     * must be set before that call.
     */
    private IQHandler iqHandler;
    /**
     * Given to the SubscriptionRequestsListener that baseinit registers for all Presence packets.
     */
    private SubscriptionRequestsHandler requestsHandler;
    /**
     * Fields of this object's class whose type is VelremexHandler or a subtype, collected once in
     * the constructor; setHanlder fills them and check reports those still null.
     */
    private List<Field> handlerList = new ArrayList<Field>();
    /**
     * Keyed by the concrete class of each installed handler, so getHandler finds a handler only by
     * that exact class.
     */
    private Map<Class<? extends VelremexHandler>, VelremexHandler> handlermap = new HashMap<Class<? extends VelremexHandler>, VelremexHandler>();
    /**
     * Created by baseinit or startPing, released and set to null by loginOut.
     */
    private PingUtil pingUtil;
    /**
     * Passed through to GroupAndRosterInit.initGroups on login and on each group refresh.
     */
    private CommonSettings commonSettings;
    private PingFailedListener pingFailedListener;
    
    /**
     * The listener the no-argument refreshGrouplist passes to GroupAndRosterInit.join; it is a
     * VelremexHandler, so setHanlder can fill it.
     */
    private UserDataLoadingListener userDataLoading;

    /**
     * Used by login, together with username, to authenticate.
     */
    private String password;

    /**
     * Stores received and sent messages; handlers and groups built for this user take it from here.
     */
    private XMPPBaseDataProvider dataProvider;

    /**
     * Compresses and uploads the images this user sends.
     */
    private ImageFileOper imageOper;

    /**
     * username and loginName start equal; only username changes after a successful login.
     */
    public User(String username, String password) {
        this.username = username;
        this.password = password;
        this.loginName = username;

        // Collect handler fields
        Class<? extends VelremexHandler> handlerType = VelremexHandler.class;
        // getDeclaredFields returns private fields as well, but none inherited from a superclass.
        Field[] declaredFields = this.getClass().getDeclaredFields();
        for (int i = 0, count = declaredFields.length; i < count; i++) {
            Field field = declaredFields[i];
            // A field qualifies when its declared type accepts a VelremexHandler subtype; for
            // example userDataLoading, typed UserDataLoadingListener, is collected because that
            // interface extends VelremexHandler.
            if (handlerType.isAssignableFrom(field.getType())) {
                handlerList.add(field);
            }
        }
    }

    /**
     * use a customized Logger to collect the log information
     * 
     * @param logger
     */
    public void setLogger(org.jivesoftware.smack.Logger logger) {
     
        // LogAdapter.setLogger is static, so the logger set here is not tied to this User
        // instance.
        LogAdapter.setLogger(logger);
        
    }

    /**
     * 初始化用户登录类，伴随着xmpp连接的初始化
     * 
     * @param serverHost
     * @param port
     * @return
     */
    public boolean connect(String serverHost, int port) {
        // Returns false both when getConnection throws, which is also reported to ExceptionManager
        // with code 9, and when it returns null, which is not reported.
        boolean flag = false;
        try {
            // 设置链接的超时时间time out
            SmackConfiguration.setPacketReplyTimeout(PACKETREPLYTIMEOUT);
            // The reply timeout is set first, so sendSyncPacket later waits 6000 ms for each
            // reply.
            connection = Connection.getConnection(serverHost, port);
            if (connection != null) {
                flag = true;
            }
        } catch (Exception e) {
            log.info("XMPPConnection initial failed!");
            ExceptionManager.doEx(new VelremexIMException(
                    "Connect server failed!",
                    9));
        }
        return flag;
    }
    
    /**
     * Unlike the host and port overload, this one leaves the packet reply timeout as it is.
     */
    public boolean connect(String servername) {
        boolean flag = false;
        try {
            connection = Connection.getConnection(servername);
            if (connection != null) {
                flag = true;
            }
        } catch (Exception e) {
            ExceptionManager.doEx(new VelremexIMException(
                    "Connect server failed!",
                    9));
        }
        return flag;
    }
    
    public boolean isConnected() {
        // Null-safe, so it returns false before connect and after loginOut.
        return this.connection==null?false:this.connection.isConnected();
    }
    
    /**
     * My xmpp connection
     * 
     * @return
     */
    public XMPPConnection getConnection() {
        return connection;
    }

    public String getUsername() {
        return username;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * 校验用户自定义的handler是否都安装了
     */
    public void check() {
        // Logs one warning per collected handler field that is still null; any exception stops the
        // remaining checks with a single warning.
        try {
            Class<? extends VelremexHandler> handlerType = VelremexHandler.class;
            for (Field field : handlerList) {
                if (handlerType.isAssignableFrom(field.getType())) {
                    Object handler = field.get(this);
                    if (handler == null) {
                        log
                                .warning((field.getName() + " has not been set!"));
                    }
                }
            }
        } catch (Exception e) {
            log.warning(("Cannot check the handler this handler"));
        }
    }

    /**
     * init the user base info
     */
    public void baseinit() {
        // Without a connection nothing is wired up, and the later calls that need chatting or
        // roster will fail.
        if (this.connection == null) {
            log.warning(("Connection not initialized"));
            return;
        }
        if(this.clientReconnectionHandler==null){
            log.warning(("ClientReconnectionHandler should init before connecting,system will use default listener"));
            this.clientReconnectionHandler = new DefaultReconnectionHandler(connection);
        }
        // Registered on each call, so calling baseinit twice adds a second reconnection adapter
        // and a second set of the packet listeners below.
        connection.addConnectionListener(new ClientReconnectionAdapter(connection, clientReconnectionHandler));
        // 初始化聊天监听器
        chatting = new Chatting(connection, messagelistener);
        chatting.chatListener(this.connection);
        // 获取用户的成员信息，设置ContactsListener
        this.roster = connection.getRoster();
        
        // Every Presence packet reaches the subscription listener, not only subscription requests;
        // the listener receives requestsHandler as it is at this moment.
        connection.addPacketListener(new SubscriptionRequestsListener(
                requestsHandler), new PacketTypeFilter(Presence.class));
        
        // Custom IQ packets are handed to iqHandler as it is at this moment.
        connection.addPacketListener(new VelremexPacketListener(
                iqHandler), new PacketTypeFilter(VelremexIQ.class));
        
        // 设置需手动确认是否同意添加成员
        this.setSubscriptionMode(Roster.SubscriptionMode.manual);
        // A static default on Group, so it applies to groups in general rather than only to this
        // user's groups.
        Group.setDefaultRoomMessageHandler(roomMessageHandler);
        // !NOTE: login-out releases the ping resources with release() method
        pingUtil = PingUtil.getPingUtil();
        pingUtil.setConnection(connection);
        pingUtil.setPingFailedListener(pingFailedListener);
        // Starts the heartbeat that reports failures to pingFailedListener; loginOut releases it.
        pingUtil.start();
    }
    
    /**
     * 这个是一个方便用户继承的方法
     */
    public void startPing(){
        // Rebuilds the ping when baseinit has not run or loginOut has released it, using whatever
        // connection currently holds.
        if(pingUtil==null){
            pingUtil = PingUtil.getPingUtil();
            pingUtil.setConnection(connection);
            pingUtil.setPingFailedListener(pingFailedListener);
        }
        pingUtil.start();
    }
    
    /*
     * 安装handler
     */
    public void setHanlder(VelremexHandler... handlers) {
        // Each handler goes into the first collected field whose type accepts the handler's class,
        // so one handler object fills at most one field.
        for (VelremexHandler handler : handlers) {
            if (!(handler instanceof VelremexHandler)) {
                log
                        .warning((handler.getClass().getName() + " is a incorrect Hanlder, it must implements ItravelHandler"));
                this.check();
                return;
            }
            loop: for (Field field : handlerList) {
                if (field.getType().isAssignableFrom(handler.getClass())) {
                    try {
                        // When this set throws, a warning is logged and the loop goes on to the
                        // next matching field.
                        field.set(this, handler);
                        // A later handler of the same concrete class replaces the earlier one in
                        // the map.
                        handlermap.put(handler.getClass(), handler);
                        break loop;// 设置成功就和大家说再见
                    } catch (Exception e) {
                        // Cannot set the handler
                        log.warning(("Set the handler failed[handler=" + handler
                                + "]"));
                    }
                }
            }
        }
        // Warns about every handler field still unset after this batch.
        this.check();
    }

    /**
     * Lookup is by the exact class used as a key in setHanlder; passing an interface such as
     * UserDataLoadingListener.class returns null.
     */
    public VelremexHandler getHandler(Class<? extends VelremexHandler> clazz) {
        return this.handlermap.get(clazz);
    }
    
    public RoomMessageHandler getRoomMessageListener() {
        return roomMessageHandler;
    }

    public ClientReconnectionHandler getClientReconnectionHandler() {
        return clientReconnectionHandler;
    }

    public void setClientReconnectionHandler(
            ClientReconnectionHandler clientReconnectionHandler) {
        this.clientReconnectionHandler = clientReconnectionHandler;
    }

    public ErrorPacketHandler getErrorPacketHandler() {
        return errorPacketHandler;
    }

    public void setErrorPacketHandler(ErrorPacketHandler errorPacketHandler) {
        this.errorPacketHandler = errorPacketHandler;
    }

    /**
     * Login
     * 
     * @return the login result
     */
    public LoginResult login() {
        return login(false);
    }

    /**
     * 以隐身方式连接服务器进行登录操作.
     * 
     * @return the login result
     */
    public LoginResult stealthLogin() {
        return this.login(true);
    }
    
    /**
     * AccountManager.stealthLogin is called for both normal and stealth logins; the isStealth flag
     * travels in the LoginPresenceManagerImpl that is passed along.
     */
    private LoginResult login(boolean isStealth) {
        LoginPresenceManager manager = new LoginPresenceManagerImpl(isStealth);
        try {
            AccountManager.stealthLogin(connection, username, password, manager);
            
            // From here on, username is the name part of the full JID, which can differ from
            // loginName.
            username = JIDUtils.getName(connection.getUser());
            
            // A static setter, so RoomDiscoveryIQHandler uses the connection of the user who
            // logged in last.
            RoomDiscoveryIQHandler.setConnetion(connection);
            // 初始化联系人
            GroupAndRosterInit.initGroups(this, grouplist, false,
                    roomMessageHandler, commonSettings);
            // 发送
            this.sendVelremexInfo(new GroupJoinIQ());

            // The GroupJoinIQ above is sent only when the connection is authenticated, and its
            // failure is swallowed, so success here does not prove it went out.
            log.info((username + " login success!"));
            return LoginResult.success;
        } catch (XMPPException e) {
            log.info((username + " login failed!"));
            // Inspecting the error object
            return getResult(e.getXMPPError());
        }
    }

    /**
     * @param error XMPPError对象，发生错误时，获取类型
     * @return 
     */
    private LoginResult getResult(XMPPError error) {
        // Maps a login error to a result: no error, or no condition, gives not_authorized, and any
        // condition other than the one below also gives not_authorized.
        LoginResult result = LoginResult.not_authorized;
        if(error!=null){
            String errorCode = error.getCondition();
            if(errorCode==null){
                return result;
            }
            // "account-binded" is the server's condition for an account bound to another device.
            if(errorCode.equals("account-binded")){
                return LoginResult.account_binded;
            }
        }
        return result;
    }

    /**
     * Login Out
     */
    public void loginOut() {
        // Disconnect errors are printed and ignored so that the rest of the cleanup still runs.
        if (this.connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After this isConnected returns false and baseinit will return early until connect
            // runs again; roster and chatting keep their old values.
            connection = null;
        }
        // 释放ping心跳
        if (pingUtil != null) {
            pingUtil.release();
            pingUtil=null;
        }
        // With the cache empty, the next getGroup call triggers a full group refresh.
        this.grouplist.clear();
        // A static reset, so it acts on message listener state shared beyond this user.
        MessageListnerManager.reset();
    }
    private void setSubscriptionMode(Roster.SubscriptionMode mode) {
        // Does nothing until baseinit has loaded the roster.
        if (roster != null) {
            roster.setSubscriptionMode(mode);
        }
    }

    /**
     * send text message to other user.
     * 
     * @param chatWith
     * @param message
     */
    public boolean sendMessage(String chatWith, String message)
            throws XMPPException {
        // getChat reduces the address to a bare JID before the chat is created.
        Chat chat = getChat(chatWith);
        Message m = new Message();
        m.setBody(message);
        // The packet ID is assigned when the Message is created, so it can be logged before
        // sending.
        log.info(("Message sent ID:" + m.getPacketID()));
        return Chatting.sendMessage(chat, m);
    }
    
    /**
     * 发送iq包
     * 
     * @param velremexIQ
     * @return
     */
    public boolean sendVelremexInfo(VelremexIQ velremexIQ) {
        // Returns false, without throwing, when not authenticated or when sending throws; a null
        // connection ends up here too, as its NullPointerException is caught.
        boolean res = false;
        try {
            if(connection.isAuthenticated()){
                connection.sendPacket(velremexIQ);
                res = true;
            }
        } catch (Exception e) {}
        return res;
    }
    
    public <T extends VelremexIQ> T sendSyncPacket(T packet) throws XMPPException{
        if(packet==null){
            throw new IllegalArgumentException("error param.");
        }
        // The collector is created before sending so that a reply arriving at once is not missed;
        // it matches the reply only by packet ID.
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
        IQ response;
        try {
            connection.sendPacket(packet);
            // Waits up to the configured reply timeout (6000 ms after connect with host and port);
            // a timeout yields null.
            response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        } finally {
            // Cancelled after the wait, or when sending fails, so the collector stops queueing packets.
            collector.cancel();
        }
        if(response==null){
            throw new XMPPException("No response from the server.");
        }
        T t;
        try {
            // T erases to VelremexIQ, so only a reply that is not a VelremexIQ fails here; a reply
            // of another VelremexIQ subclass passes and can fail later in the caller.
            @SuppressWarnings("unchecked")
            T cast = (T)response;
            t = cast;
        } catch (Exception e) {
            throw new XMPPException("Unknow response packet type.");
        }
        // A state of "0" counts as an error reply; a null or any other state is returned as
        // success.
        if(t.getState()!=null&&t.getState().equals("0")){
            throw new XMPPException("An error replied.");
        }
        return t;
    }
    
    /**
     * 发送包
     * 
     * @param packet
     * @return
     */
    public boolean sendPacket(Packet packet) {
        // Same rules as sendVelremexInfo: false when not authenticated or when sending throws.
        boolean res = false;
        try {
            if(connection.isAuthenticated()){
                connection.sendPacket(packet);
                res = true;
            }
        } catch (Exception e) {}
        return res;
    }

    public Chat getChat(String chatWith) {
        // chatting is null until baseinit runs.
        return chatting.createChat(connection, JIDUtils.genBareJID(chatWith));
    }
    
    public void addGroup(String groupid) {
        // A group already cached under the normalised id is kept as it is, so repeated calls add
        // no duplicate.
        String gid = JIDUtils.genGroupId(groupid);
        Group group = grouplist.get(gid);
        if (group == null) {
            // 加入新群
           
            Group group2 = new Group(this.connection, JIDUtils
                    .genGroupId(groupid));
            addGroup(group2);
        }
    }

    public void addGroup(Group group) {
        // Keyed by group.getId(), so a group with the same id replaces the cached one.
        grouplist.put(group.getId(), group);
    }

    /**
     * 移除群信息
     * 
     * @param groupid
     */
    public void removeGroup(String groupid) {
        
        // The id is normalised with genGroupId so it matches the key stored by addGroup.
        String gid = JIDUtils.genGroupId(groupid);
        Group group = grouplist.get(gid);
        if (group != null) {
            this.grouplist.remove(gid);
        }
    }

    /**
     * 刷新群列表&联系人列表
     * @param callback 完成之后的回调函数.
     */
    public void refreshGrouplist(UserDataLoadingListener callback){
        // join runs even when initGroups reports an error, unlike the no-argument version.
        GroupAndRosterInit.initGroups(this, grouplist,
                true, roomMessageHandler, commonSettings);
        GroupAndRosterInit.join(this.connection, callback);
    }
    
    /**
     * 刷新群列表&联系人列表
     */
    public boolean refreshGrouplist(){
        // Returns false without joining when initGroups reports an error; otherwise join receives
        // the userDataLoading handler installed through setHanlder, which may still be null.
        boolean noerror = GroupAndRosterInit.initGroups(this,
                grouplist, true, roomMessageHandler, commonSettings);
        return  noerror?GroupAndRosterInit.join(this.connection, this.userDataLoading):false;
    }
    
    /**
     * 根据群ID获得群对象
     * 
     * @param jid
     * @return
     */
    public Group getGroup(String jid) {
        // While the cache stays empty, for example when the user is in no groups, each call
        // refreshes again.
        if(this.grouplist.isEmpty()){
            refreshGrouplist();
        }
        return grouplist.get(JIDUtils.genGroupId(jid));
    }

    /**
     * The group list used to cache
     * @return the grouplist which had cached
     */
    public Map<String, Group> getGrouplist() {
        // Returns the cache itself, so changes made by the caller change this user's group list.
        return grouplist;
    }

    /**
     * 获得该用户的联系人
     * 
     * @param jid
     * @return
     */
    public RosterEntry getEntry(String jid) {
        // Fails if baseinit has not loaded the roster.
        return roster.getEntry(jid);
    }
    
    /**
     * 发送图片消息
     * 
     * @param chatWith
     * @param filekey
     * @throws Exception
     */
    public boolean sendImgMessage(String chatWith, String filekey) throws Exception {
        // The body carries only the message type; the file key travels in the extension, with
        // length 0 for an image.
        MultipartPacket multipartPackt = new MultipartPacket();
        multipartPackt.setParam("key", filekey);
        multipartPackt.setParam("length", 0);

        Message message = new Message();
        message.setBody(VelremexMessageType.image.toString());
        message.addExtension(multipartPackt);

        return Chatting.sendMessage(getChat(chatWith), message);
    }
    
    /**
     * 发送语音消息
     * 
     * @param chatWith 接收者ID
     * @param filekey 语音文件key
     * @param duration 语音长度
     * @throws Exception
     */
    public boolean sendVoiceMessage(String chatWith, String filekey, long duration)
            throws Exception {
        // For voice, the extension's length parameter carries the duration instead of 0.
        MultipartPacket multipartPackt = new MultipartPacket();
        multipartPackt.setParam("key", filekey);
        multipartPackt.setParam("length", duration);

        Message message = new Message();
        message.setBody(VelremexMessageType.voice.toString());
        message.addExtension(multipartPackt);

        return Chatting.sendMessage(getChat(chatWith), message);
    }
    
    /**
     * Search by user id.
     * 
     * @param userid
     * @return
     */
    public SearchResult searchById(String userid){
        // Searches usernames only and asks for one row from index 0; a search error or an empty
        // result both give null.
        SearchResult result = null;
        try{
            List<SearchResult> searchResults = this.search(userid, true, false, false, 0, 1);
            if(!searchResults.isEmpty()){
                result = searchResults.get(0);
            }
        }catch (XMPPException e) {
        }
        return result;
    }
    
    /**
     * KeyWord search.
     * @param keyword
     * @return
     */
    public List<SearchResult> search(String keyword) throws XMPPException{
        // itemCount Integer.MAX_VALUE makes the private search use the unpaged request, so the
        // MIN_VALUE start index is never sent.
        return search(keyword, true, true, false, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * KeyWord search.
     * @param keyword
     * @param startIndex
     * @param itemCount
     * @return
     */
    public List<SearchResult> search(String keyword, int startIndex, int itemCount) throws XMPPException{
        return search(keyword, true, true, false, startIndex, itemCount);
    }
    
    private List<SearchResult> search(String keyword, boolean usernameCheck, boolean nameCheck, boolean emailCheck, int startIndex, int itemCount) throws XMPPException{
        PagedUserSearchManager search = new PagedUserSearchManager(connection);
        // The search service is addressed as "search." plus the server's domain, e.g. domain
        // example.org gives search.example.org.
        String searchService = "search." + connection.getServiceName();
        Form searchForm = search.getSearchForm(searchService);
        Form answerForm = searchForm.createAnswerForm();
        answerForm.setAnswer("Username", usernameCheck);
        answerForm.setAnswer("Name", nameCheck);
        answerForm.setAnswer("search", keyword);
        ReportedData data;
        // Only itemCount Integer.MAX_VALUE selects the unpaged request; any other value sends
        // startIndex and itemCount to the server.
        if(Integer.MAX_VALUE==itemCount){
            data = search.getSearchResults(answerForm, "search." + connection.getServiceName());
        }else{
            data = search.getSearchResults(answerForm, "search." + connection.getServiceName(), startIndex, itemCount);
        }
        List<SearchResult> result = new ArrayList<SearchResult>();
        int count = 0;
        for(Iterator<ReportedData.Row> it = data.getRows(); it.hasNext();){
            // Checked before taking a row, so at most 1000 results are returned whatever the
            // server sends.
            if(count >= MAX_SEARCH_RESULT_COUNT){
                break;
            }
            ReportedData.Row row = it.next();
            SearchResult sr = new SearchResult();
            // Each column's first value is used; Username, Name and Email fill account, nickname
            // and email.
            sr.setAccount((String) row.getValues("Username").next());
            sr.setNickname((String) row.getValues("Name").next());
            sr.setEmail((String) row.getValues("Email").next());
            result.add(sr);
            count ++;
        }
        return result;
    }

    public XMPPBaseDataProvider getDataProvider() {
        return dataProvider;
    }

    public void setDataProvider(XMPPBaseDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public ImageFileOper getImageOper() {
        return imageOper;
    }

    public void setImageOper(ImageFileOper imageOper) {
        this.imageOper = imageOper;
    }

    /**
     * The roster entries of this user.
     * 
     * @param refresh true reloads the roster from the server first (see refreshEntries)
     */
    public List<RosterEntry> getAllEntries(boolean refresh) {
        // Without refresh, a new list is filled from the roster's current entries, so changing it
        // does not touch the roster.
        return refresh ? refreshEntries() : new ArrayList<RosterEntry>(roster.getEntries());
    }

    /**
     * Reloads the roster and returns its friends; null when not connected or on timeout.
     */
    public List<RosterEntry> refreshEntries() {
        // As noted above, this can return null, so callers of getAllEntries(true) must allow for
        // it.
        return ClientRosterManager.getManager(this).refreshEntries();
    }

    /**
     * Adds a friend (or renames one already there); the server then asks the friend to
     * subscribe.
     */
    public void addUser(String jid, String nick) throws XMPPException {
        // Passing null for the groups puts the new entry in no roster group.
        roster.createEntry(jid, nick, null);
    }

    public void removeUser(String jid) throws XMPPException {
        // The entry is looked up first; an unknown jid passes null to removeEntry.
        roster.removeEntry(roster.getEntry(jid));
    }

    public List<RosterGroup> getUserGroups() {
        // A copy, so changing the list does not change the roster's groups.
        return new ArrayList<RosterGroup>(roster.getGroups());
    }

    public boolean sendMessage(Chat chat, Message message) throws XMPPException {
        return Chatting.sendMessage(chat, message);
    }

    public boolean sendMessage(Chat chat, String message) throws XMPPException {
        Message m = new Message();
        m.setBody(message);
        return Chatting.sendMessage(chat, m);
    }

    /**
     * Sends an image to a chat: stored at once as sent ("2001"), uploaded and sent in the
     * background, then reported to the callback (see ImageMessageTask).
     */
    public XMPPResultObject sendImgMessage(final Chat chat, File image, XMPPSendMessageCallback callback) {
        // The task's send step goes through Chatting.sendMessage on the captured chat; sender is
        // this connection's full JID and receiver the chat's participant.
        return new ImageMessageTask() {
            @Override
            protected boolean send(Message message) throws XMPPException {
                return Chatting.sendMessage(chat, message);
            }
        }.start(new Message(), image, connection.getUser(), chat.getParticipant(), "2001", dataProvider, imageOper,
                callback);
    }

    public void sendFile(String to, File file) throws XMPPException {
        // The receiver sees the file under its local file name.
        new FileTransferManager(connection).createOutgoingFileTransfer(JIDUtils.gen(to)).sendFile(file, file.getName());
    }

    public VCard getOwnVCard() throws XMPPException {
        VCard vcard = new VCard();
        // Without a JID, load fetches this account's own vCard.
        vcard.load(connection);
        return vcard;
    }

    public VCard getVCard(String userid) throws XMPPException {
        VCard vcard = new VCard();
        // The vCard is requested for the bare JID, so any resource in userid is dropped.
        vcard.load(connection, JIDUtils.genBareJID(userid));
        return vcard;
    }

    public void saveVCard(VCard vcard) throws XMPPException {
        vcard.save(connection);
    }

    /**
     * The nickname of this account's registration (XEP-0077 "nick").
     */
    public String getNick() {
        return connection.getAccountManager().getAccountAttribute("nick");
    }

    /**
     * The date of this account's registration (XEP-0077 "date").
     */
    public String getCreateDate() {
        return connection.getAccountManager().getAccountAttribute("date");
    }

    /**
     * Shows this user online to one contact only (directed presence).
     */
    public void updateStateToAvailableToSomeone(String jid) {
        Presence presence = new Presence(Presence.Type.available);
        presence.setTo(JIDUtils.genBareJID(jid));
        // sendPacket returns false when not authenticated, and that result is dropped here.
        sendPacket(presence);
    }

    /**
     * Shows this user offline to one contact only (directed presence).
     */
    public void updateStateToUnAvailableToSomeone(String jid) {
        Presence presence = new Presence(Presence.Type.unavailable);
        presence.setTo(JIDUtils.genBareJID(jid));
        sendPacket(presence);
    }

    /**
     * Creates a room with default settings, owned by this user, and adds it to the group list.
     */
    public void createGroup(String groupname, String nickname) throws XMPPException {
        // The room JID comes from genGroupId, the same normalisation the group cache uses.
        MultiUserChat room = new MultiUserChat(connection, JIDUtils.genGroupId(groupname));
        room.create(nickname);
        // Submitting an empty form accepts the room's default configuration, so the room opens
        // without further settings.
        room.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
        // The name is normalised again inside addGroup, and a group already cached under that id
        // is left in place.
        addGroup(groupname);
    }
}
