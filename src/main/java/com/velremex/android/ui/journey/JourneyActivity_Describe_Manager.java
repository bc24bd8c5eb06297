/*
 * Shows one journey's detail screen and lets the user act on it according to their role: the
 * header photo, organizer data, praise count, trip facts and the schedule list. onCreate takes the
 * journey from the intent extras, or else from CommonObject, and setView binds the views and asks
 * ScheduleComponent for the schedule list. Every server call is given mHandler, and getHandler's
 * doMessage switch reacts to each result code, mostly by redrawing through displayJourney or by
 * showing a toast. Journey and schedule objects pass to and from the child screens through
 * CommonObject keys, and a child's result code 1 makes this screen reload. A new background goes
 * through pick or capture, then crop, then upload, then a broadcast.
 */
package com.velremex.android.ui.journey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.ApplicationContext;
import com.velremex.android.adapter.ScheduleExpandableListAdapter;
import com.velremex.android.api.ActivityItem;
import com.velremex.android.api.Journey;
import com.velremex.android.api.Position;
import com.velremex.android.api.Schedule;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.RoleType;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyComponent;
import com.velremex.android.api.v2.web.service.ScheduleComponent;
import com.velremex.android.api.v2.web.service.VelremexGroupComponent;
import com.velremex.android.api.v2.web.service.UploadComponent;
import com.velremex.android.common.CommonObject;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_Guide;
import com.velremex.android.ui.friends.Friends_Travel_Group_Main;
import com.velremex.android.widget.CirclePhotos;
import com.velremex.android.widget.MyDialog;
import com.velremex.android.widget.MyDialogMenu;
import com.velremex.android.widget.MyDialogSelectImg;
import com.velremex.android.widget.MyExpandableListView;
import com.velremex.android.widget.OnMenuMyClickListener;
import com.velremex.android.widget.OnMyClickListener;
import com.velremex.android.widget.OnMyItemClickListener;

import java.io.File;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * The three RESULT_CODE constants are the request codes given to startActivityForResult.
 * onActivityResult reloads the journey for any of them when the child returns result code 1.
 */
final public class JourneyActivity_Describe_Manager extends FlowActivity {
    /**
     * Extra key for the journey id. onCreate reads it, and the invite and menu screens receive the
     * same id.
     */
    public static final String KEY_JOURNEY_ID = "_id_for_Journey";
    /**
     * Extra key read into flagIcon. A value of 1 blocks opening the organizer's profile.
     */
    public static final String KEY_ON_CLICKE_ICON = "_key_on_clicke_icon";
    public static final int RESULT_CODE_CREATE_SCHEDULE = 4;
    public static final int RESULT_CODE_EDIT_JOURNEY = 5;
    public static final int RESULT_CODE_EDIT_ACTIVITY_ITEM = 6;
    private RelativeLayout bgLayout;
    private RecyclingImageView photo;
    private TextView nameTxt, contentTxt, placeTxt, dateTxt, routeTxt,
            cycleTxt, mileageTxt, costTxt;
    private TextView describeTxt, praiseTxt, ageTxt;
    private Button bntInvite, bntDissolve, bntPlay;
    private Button journeyMenu;
    private ImageView editImg;
    private CirclePhotos gravatar;
    private MyExpandableListView myExpandableListView;
    private ScheduleExpandableListAdapter adapter;
    private LinearLayout addschedule;
    /**
     * pictureFile is the source image, from the camera or the gallery. cutPictureFile is the crop
     * output that gets uploaded and is deleted in onDestroy.
     */
    private File cutPictureFile, pictureFile;
    /**
     * Source image URI handed to the cropper. The camera branch of onClick sets it, and so does
     * the gallery result.
     */
    private Uri origUri;
    private Uri cutUri;
    private DisplayMetrics dm;
    /**
     * Computed once in setView. They size the header and are also the crop output size, so a
     * cropped image fits the header exactly.
     */
    private int width, height;
    /**
     * editMode is passed on unchanged to the schedule-create screen. flagIcon comes from
     * KEY_ON_CLICKE_ICON.
     */
    private int editMode, flagIcon;
    /**
     * Praise count as last loaded. A successful praise displays praise + 1 but does not store it
     * back here.
     */
    private int praise;
    /**
     * 1 means the current user has already praised. It is loaded from the journey and set again on
     * MSG_JOURNEY_PRAISE_SUCCEED.
     */
    private int isPraised = 0;
    /**
     * True while a praise request is pending. Only MSG_JOURNEY_PRAISE_FAILED clears it.
     */
    private boolean praising = false;
    private RelativeLayout sexBg;
    private LinearLayout PraiseLayout;
    private Journey journeyData;
    /**
     * Stays UNKOWN until displayJourney parses the journey's role. The onClick branches and the
     * context menu read it.
     */
    private RoleType myRole = RoleType.UNKOWN;
    private LinearLayout dissolveLayout;
    private long journeyId;
    private String fileName, imgPath;
    private ScheduleComponent mComponent;
    /**
     * Schedule picked from the context menu for deletion. It is kept until
     * MSG_SCHEDULE_DELETE_SUCCEED removes it from the adapter.
     */
    private Schedule mSchedule;
    private Dialog_Guide mGuide;
    private BroadcastReceiver mReceiver;
    /**
     * On-screen bounds of the journey menu view. onLayoutFinish captures them, and they place the
     * guide in MSG_OPEN_GUIDE.
     */
    private Rect mPosition;
    /**
     * Alias of the activity for use inside anonymous listeners, where this refers to the listener.
     */
    private final Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_describe);

        mComponent = ScheduleComponent.defaultComponent();
        // The id, the mode, the object and the icon flag all come from the launching intent's
        // extras.
        journeyId = findLong(KEY_JOURNEY_ID);
        editMode = findInteger("_key_activity_mode");
        journeyData = (Journey) findObject("_key_obj");
        flagIcon = findInteger(KEY_ON_CLICKE_ICON);
        // Falls back to the journey stored under _key_object_journey. displayJourney and the
        // add-schedule click write that same key.
        if(journeyData == null)  journeyData= (Journey) CommonObject.findObject("_key_object_journey");
        mReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("action_reload_permanent_group")) {
					
				}else if (action.equals("action_accept_join_journey")) {
				}
            }
        };
        // The filter must list the same two action strings that onReceive compares against.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_reload_permanent_group");
        filter.addAction("action_accept_join_journey");
        VelremexUtils.registerAppReceiver(this, mReceiver, filter);
        // Runs last because setView queries the schedule list with journeyData, which must be
        // resolved by then.
        setView();
    }

    /**
     * Sizes the header from the screen metrics, binds every view field and starts the schedule
     * query. It must run before displayJourney, which writes into these views.
     */
    private void setView() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        // About 13/40 of the screen height plus 6 pixels. For example, 1920 px gives 1920 * 13 /
        // 40 = 624, then + 6 = 630.
        height = (int) (1.0 * dm.heightPixels * 13 / 40d) + 6;
        bgLayout = (RelativeLayout) findViewById(R.id.activity_journey_describe_bg_layout);
        bgLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        photo = (RecyclingImageView) findViewById(R.id.activity_journey_describe_bg_view);
        addschedule = (LinearLayout) findViewById(R.id.activity_journey_describe_addschudle);
        nameTxt = (TextView) findViewById(R.id.activity_journey_describe_creator);
        contentTxt = (TextView) findViewById(R.id.activity_journey_describe_content);
        placeTxt = (TextView) findViewById(R.id.activity_journey_describe_start_place);
        dateTxt = (TextView) findViewById(R.id.activity_journey_describe_start_time);
        routeTxt = (TextView) findViewById(R.id.activity_journey_describe_route);
        cycleTxt = (TextView) findViewById(R.id.activity_journey_describe_cycle);
        describeTxt = (TextView) findViewById(R.id.activity_journey_describe_describe);
        praiseTxt = (TextView) findViewById(R.id.activity_journey_describe_parise);
        bntInvite = (Button) findViewById(R.id.activity_journey_describe_invite);
        journeyMenu = (Button) findViewById(R.id.activity_journey_describe_menu);
        editImg = (ImageView) findViewById(R.id.activity_journey_describe_edit_img);
        ageTxt = (TextView) findViewById(R.id.activity_journey_describe_age);
        sexBg = (RelativeLayout) findViewById(R.id.activity_journey_describe_sex_bg);
        PraiseLayout = (LinearLayout) findViewById(R.id.activity_journey_describe_parise_layout);
        myExpandableListView = (MyExpandableListView) findViewById(R.id.activity_journey_describe_exlist);
        gravatar = (CirclePhotos) findViewById(R.id.activity_journey_describe_gravatar);
        dissolveLayout = (LinearLayout) findViewById(R.id.activity_journey_dissolve_layout);
        bntDissolve = (Button) findViewById(R.id.activity_journey_bnt_dissolve);
        mileageTxt = (TextView) findViewById(R.id.activity_journey_describe_mileage);
        costTxt = (TextView) findViewById(R.id.activity_journey_describe_cost);
        bntPlay = (Button) findViewById(R.id.bnt_journey_describe_play);

        bntPlay.setOnClickListener(this);
        // The menu and invite buttons stay hidden until displayJourney knows the role and shows
        // the ones that apply.
        journeyMenu.setVisibility(View.INVISIBLE);
        bntInvite.setVisibility(View.INVISIBLE);
        // Results go to mHandler. The fields are filled by displayJourney, which doMessage calls
        // on MSG_JOURNEY_INFO_SUCCEED.
        mComponent.queryScheduleList(journeyData,mHandler);
    }

    /**
     * Dispatches taps by view id. Most actions depend on myRole, which is UNKOWN until the journey
     * has been displayed.
     */
    @Override
    public void onClick(View v) {
        boolean bol = false;
        MyDialog dialog = null;
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.activity_journey_describe_back:
            this.finish();
            break;
        case R.id.activity_journey_describe_menu:
            // A user with no role gets a join request sent. Members, finance and captain open the
            // journey menu. Any other role does nothing.
            if(myRole==RoleType.UNKOWN) {
                mHandler.showProgressDialog(true);
                // Outcome arrives as MSG_APPLY_JOIN_JOURNEY_SUCCEED, which shows a toast, or
                // MSG_APPLY_JOIN_JOURNEY_FAILED, which shows the error.
                JourneyComponent.defaultComponent().applyJoinJourney(journeyData.getGroupname(), journeyData.getId(), mHandler);
            }else if (myRole == RoleType.MEMBER
                    || myRole == RoleType.FINANCE||myRole==RoleType.CAPTAIN) {
                showJourneyMenu();
            }
            break;
        case R.id.activity_journey_describe_bg_layout:
            // Only the captain may change the background. For everyone else the tap does nothing.
            if (myRole == RoleType.CAPTAIN) {
                // The timestamp name is chosen now, so the camera file and the later "cut-" crop
                // file in onActivityResult share it.
                fileName = StringUtils.getTimeName();
                new MyDialogSelectImg(JourneyActivity_Describe_Manager.this,
                        getString(R.string.change_bg),
                        new String[] { getString(R.string.photos),
                                getString(R.string.take_picture) },
                        new OnMyItemClickListener() {

                            @Override
                            public void onMyItemClick(int postion) {
                                switch (postion) {
                                case 0:// 取相册的数据
                                    ImageManager
                                            .selectImg(JourneyActivity_Describe_Manager.this);
                                    break;
                                case 1:// 拍摄照片
                                    // A null file means no external storage, so a toast is shown
                                    // and the camera is not launched.
                                    pictureFile = VelremexUtils.getImgFilePath(
                                            JourneyActivity_Describe_Manager.this, fileName);
                                    if (pictureFile == null) {
                                        showText(R.string.no_sdcard);
                                    } else {
                                        // Kept in a field because the camera returns to
                                        // onActivityResult, which crops from origUri.
                                        origUri = Uri.fromFile(pictureFile);
                                        ImageManager.takePicture(JourneyActivity_Describe_Manager.this,
                                                origUri);
                                    }
                                    break;
                                }
                            }
                        }).show();
            }
            break;
        case R.id.activity_journey_describe_parise_layout:
            // Praise is only sent when login_type is USER_TYPE_NORMAL. The checks stop a second
            // request while one is pending (until a MSG_JOURNEY_PRAISE_FAILED failure) or after the
            // server or a local success marked it praised.
            if(ApplicationContext.login_type==VelremexConfig.USER_TYPE_NORMAL){
                if(isPraised==0 && !praising){
                    praising = true;
                    mHandler.showProgressDialog(false);
                    JourneyComponent.defaultComponent().praiseJourney(journeyData.getId(), mHandler);
                }else{
                    showText("你已经赞过");
                }
            }
            break;
        case R.id.activity_journey_describe_query_person_info:
            // A profile opens only for a normal login with a known organizer, and only when
            // flagIcon is not 1.
            if(ApplicationContext.login_type==VelremexConfig.USER_TYPE_NORMAL && journeyData!=null && journeyData.getOrganizer()!=null && flagIcon!=1){
            	String uname = journeyData.getOrganizer();
            	String lname = IMAuthorizationData.getLoginInfo().getUsername();
            	// Tapping your own organizer entry does nothing. Only another user's profile
            	// opens.
            	if(!uname.equals(lname)) {
            		intent.putExtra("_key_account", uname);
            		intent.setClass(this, JourneyActivity_Person_Info.class);
            		startActivityWithAnim(intent); 
            	}
            }
            break;
        case R.id.activity_journey_describe_invite:
            // A user with no role gets an attention request sent by journeyId. The result codes
            // are MSG_APPLY_ATTENTION_JOURNEY_SUCCEED and MSG_APPLY_ATTENTION_JOURNEY_FAILED.
            if(myRole==RoleType.UNKOWN){
                mHandler.showProgressDialog(true);
                JourneyComponent.defaultComponent().applyAttentionJourney(journeyId, mHandler);
            }else  if (myRole == RoleType.MEMBER
                    || myRole == RoleType.CAPTAIN||myRole==RoleType.FINANCE) {
                intent.putExtra(KEY_JOURNEY_ID, journeyId);
                // The invite screen receives a prefilled message that includes the journey title.
                intent.putExtra("key_is_invite_from",
                        "请搜索行程: " + journeyData.getTitle());
                intent.setClass(this, JourneyActivity_Invite.class);
                startActivity(intent);
            }
            break;
        case R.id.activity_journey_describe_edit:
            // Edit opens the create screen in edit mode. A result code of 1 reloads the journey
            // from CommonObject.
            if (myRole == RoleType.CAPTAIN) {// 为队长
                intent.putExtra("_key_journey_mode", ACTIVITY_STATUS_EDIT);
                intent.setClass(this, JourneyActivity_Create.class);
                startActivityForResult(intent, RESULT_CODE_EDIT_JOURNEY);
            }
            break;
        case R.id.bnt_journey_describe_play:
            // Null check, because the voice and duration come from the journey object.
            if (journeyData != null)
                showPlayerDialog(journeyData.getVoice(), journeyData.getDuration());
            break;
        case R.id.activity_journey_describe_addschudle:
            // The create screen reads the journey from CommonObject rather than from the intent.
            CommonObject.putObject("_key_object_journey", journeyData);
            intent.putExtra("_key_activity_mode", editMode);
            intent.setClass(this, JourneyActivity_Schedule_Create.class);
            startActivityForResult(intent, RESULT_CODE_CREATE_SCHEDULE);
            break;
        case R.id.activity_journey_bnt_dissolve:
            // bol is false at this point, so the dialog is always built before dialog.show() runs.
            if (!bol) {
                dialog = new MyDialog(this, 5,
                        new OnMyClickListener() {

                            @Override
                            public void onButtonClick(int id) {
                                // Button id BUTTON_OK confirms. The same deleteJourney call serves
                                // both dissolving (captain) and quitting (member); only the dialog
                                // text differs.
                                if (id == MyDialog.BUTTON_OK)
                                    IMServiceFactory.defaultSevice().deleteJourney(
                                            journeyData.getId(), mHandler);
                            }
                        });
                // The message depends on the role. Captains are asked to dissolve the journey, and
                // everyone else to quit it.
                if (myRole == RoleType.CAPTAIN)
                    dialog.setMessage("你确定要解散该行程 ?");
                else
                    dialog.setMessage("你确定要退出该行程 ?");
            }
            dialog.show();
            break;
        }
    }

    /**
     * Fills every view from journeyData and sets the role-dependent controls. It runs on
     * MSG_JOURNEY_INFO_SUCCEED, after an attention request succeeds, and after a child screen
     * returns 1. If journeyData is null it does nothing.
     */
    private void displayJourney() {
        if (journeyData != null) {
            setPlayVoice(bntPlay, journeyData.getDuration());
            // Republishes the current journey so that child screens reading _key_object_journey
            // see this object.
            CommonObject.putObject("_key_object_journey", journeyData);
            // A null flag keeps the previous isPraised value instead of resetting it to 0.
            if (journeyData.getIspraise() != null) {
                isPraised = journeyData.getIspraise().intValue();
            }
            if (isPraised == 1) {
                PraiseLayout.setBackgroundResource(R.drawable.praise_pressed);
            } else {
                PraiseLayout.setBackgroundResource(R.drawable.praise_normal);
            }
            // 判断角色
            if(ApplicationContext.login_type==VelremexConfig.USER_TYPE_ANONYMITY){
                journeyMenu.setVisibility(View.INVISIBLE);
                editImg.setVisibility(View.INVISIBLE);
                addschedule.setVisibility(View.INVISIBLE);
                bntInvite.setVisibility(View.INVISIBLE);
            }else{
                // Reset before parsing, so a journey with no role shows the visitor layout.
                myRole = RoleType.UNKOWN;
                if (journeyData.getRole() != null)
                    myRole = RoleType.parser(journeyData.getRole());
                if (myRole == RoleType.CAPTAIN) {// 为队长
                    dissolveLayout.setVisibility(View.VISIBLE);
                    editImg.setVisibility(View.VISIBLE);
                    addschedule.setVisibility(View.VISIBLE);
                    journeyMenu.setVisibility(View.VISIBLE);
                    journeyMenu.setText("行程菜单");
                    bntInvite.setVisibility(View.VISIBLE);
                    bntInvite.setText("邀请队员");
                } else if (myRole == RoleType.MEMBER || myRole == RoleType.FINANCE) {// 为队员
                    dissolveLayout.setVisibility(View.VISIBLE);
                    bntDissolve.setText("退出行程");
                    journeyMenu.setVisibility(View.VISIBLE);
                    journeyMenu.setText("行程菜单");
                    bntInvite.setVisibility(View.VISIBLE);
                    bntInvite.setText("邀请队员");
                } else {// 游客
                    journeyMenu.setVisibility(View.VISIBLE);
                    journeyMenu.setText("申请加入");
                    bntInvite.setVisibility(View.INVISIBLE);
                }
                // Stores the numeric role code globally. displaySchedule and its listeners compare
                // it with 15. Anonymous logins skip this step and leave the old value in place.
                ApplicationContext.role = (int) myRole.getCode();
            }
            getPhoto();// 加载背景
            // A missing praise count shows as 0.
            praise = journeyData.getPraise() != null ? journeyData.getPraise().intValue() : 0;
            praiseTxt.setText(String.valueOf(praise));
            if (journeyData.getOrganizerData() != null) {
                Long number = journeyData.getOrganizerData().getAge();
                // A null or non-positive age shows as 0. For example, an age of -3 displays "0".
                String age = String.valueOf(number != null && number > 0 ? number : 0);
                ageTxt.setText(age);
                String name = String.valueOf((journeyData.getOrganizerData().getNickname() == null ? ""
                        : journeyData.getOrganizerData().getNickname()));
                nameTxt.setText(name);
                // Sex "0" selects the girl background. Any other value, including null, selects
                // the boy background.
                if ("0".equals(journeyData.getOrganizerData().getSex())) {
                    sexBg.setBackgroundResource(R.drawable.girl_bg);
                } else {
                    sexBg.setBackgroundResource(R.drawable.boy_bg);
                }
            }
            Position departure = journeyData.getDeparturePosition();
            if (departure != null) {
                placeTxt.setText(departure.getName());
            }
            contentTxt.setText(journeyData.getTitle());
            String date = DateUtils.toDateString(journeyData.getGooff(), "yyyy-MM-dd");
            dateTxt.setText(date);
            routeTxt.setText(journeyData.getItinerary());
            String cycle = "0";
            // A null day count shows as "0". For example, getDays() of 3 displays "3 " followed by
            // the day unit.
            if (journeyData.getDays() != null)
                cycle = StringUtils.toNotNullString(String.valueOf(journeyData.getDays()));
            cycleTxt.setText(cycle + " " + getString(R.string.unit_day));
            Long mi = journeyData.getMileage();
            // Mileage and cost get unit suffixes and show blank when null. For example, a mileage
            // of 120 displays "120 公里".
            mileageTxt.setText(mi != null ? mi + " 公里" : "");
            Long cost = journeyData.getCost();
            costTxt.setText(cost != null ? cost + " 元/人" : "");
            describeTxt.setText(journeyData.getRemark());
            
            // The avatar and the schedule list come last because both read the same journeyData.
            getGravatar();
            displaySchedule();
        }
    }

    /**
     * Turns the background key into a URL and loads it into the header, using journey_bg as the
     * fallback drawable.
     */
    private void getPhoto() {
        String key = journeyData.getBgimage();
        String url = ImageManager.getURLByIconKey(key);
        mDownloader.downloadBitmap(url, photo, R.drawable.journey_bg);
    }

    /**
     * Loads the organizer's icon into the circular avatar. If there is no organizer data, nothing
     * is loaded.
     */
    private void getGravatar() {
        if (journeyData.getOrganizerData() != null) {
            String faceKey = journeyData.getOrganizerData().getIcon();
            String url = ImageManager.getURLByIconKey(faceKey);
            mDownloader.downloadBitmap(url, gravatar, R.drawable.gravatar_bg, true);
        }
    }

    /**
     * Builds the schedule adapter and its listeners. If the schedule list is null, the list view
     * keeps its previous adapter. Adapter mode 0 is used when the stored role code is 15, and mode
     * 1 otherwise.
     */
    private void displaySchedule() {
        final List<Schedule> schedules = journeyData.getScheduleList();
        if (schedules != null) {
            if (ApplicationContext.role == 15) {
                addschedule.setVisibility(View.VISIBLE);
                adapter = new ScheduleExpandableListAdapter(this, schedules,
                        0,journeyData.getGooff());
            } else {
                adapter = new ScheduleExpandableListAdapter(this, schedules,
                        1,journeyData.getGooff());
            }
            myExpandableListView.setAdapter(adapter);
            // Expands every group, so all activities are visible without tapping.
            if (schedules.size() != 0)
                for (int i = 0; i < schedules.size(); i++) {
                    myExpandableListView.expandGroup(i);
                }
            myExpandableListView.setGroupIndicator(null);
            myExpandableListView
                    .setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v,
                                ContextMenu.ContextMenuInfo menuInfo) {
                            // Only the captain gets the delete menu, and only on group rows; child
                            // rows are ignored. The chosen schedule is remembered so message MSG_SCHEDULE_DELETE_SUCCEED
                            // can remove it from the adapter.
                            if (myRole == RoleType.CAPTAIN) {// 为队长
                                // Decodes the packed position into a row type and a group index.
                                // Only group rows go on to the delete dialog.
                                long packedPosition = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition;
                                int type = ExpandableListView
                                        .getPackedPositionType(packedPosition);
                                int groupPos = ExpandableListView
                                        .getPackedPositionGroup(packedPosition);
                                if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                                    mSchedule = adapter.getGroup(groupPos);
                                    new MyDialogSelectImg(mContext,
                                            "删除日程",
                                            new String[] { "删除该日程", "取消" },
                                            new OnMyItemClickListener() {
                                                
                                                @Override
                                                public void onMyItemClick(int position) {
                                                    if(position==0){
                                                        ScheduleComponent.defaultComponent().deleteSchedule(mSchedule.getId(), mHandler);
                                                    }
                                                }
                                            }).show();
                                }
                            }
                        }
                    });
            // Returning true marks the tap as handled, so groups never collapse. With role code 15
            // the tap also opens that schedule for editing.
            myExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                        int groupPosition, long id) {
                    if (ApplicationContext.role == 15) {
                        // The edit screen reads the schedule from CommonObject.
                        CommonObject.putObject("_key_object_schedule", schedules.get(groupPosition));
                        Intent intent = new Intent();
                        intent.putExtra("_key_activity_mode", ACTIVITY_STATUS_EDIT);
                        intent.setClass(JourneyActivity_Describe_Manager.this,
                                JourneyActivity_Schedule_Create.class);
                        startActivityForResult(intent, RESULT_CODE_CREATE_SCHEDULE);
                    }
                    return true;
                }
            });
            myExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                        int groupPosition, int childPosition, long id) {
                    // Indexes the list captured when the adapter was built. Both the schedule and
                    // the tapped activity are handed over through CommonObject.
                    Schedule schedule = schedules.get(groupPosition);
                    ActivityItem sa = schedule.getActivities().get(childPosition);
                    CommonObject.putObject("_key_object_schedule", schedule);
                    CommonObject.putObject("_key_object_schedule_activity", sa);
                    Intent intent = new Intent();

                    // Role code 15 opens the activity for editing and expects a result. Any other
                    // role opens a read-only view.
                    if (ApplicationContext.role == 15) {
                        intent.putExtra("_key_schedule_item_mode",
                                JourneyActivity_Activity_Create.SCHEDULE_ITEM_MODE_EDIT);
                        intent.setClass(JourneyActivity_Describe_Manager.this,
                                JourneyActivity_Activity_Create.class);
                        startActivityForResult(intent, RESULT_CODE_EDIT_ACTIVITY_ITEM);
                    } else {
                        intent.setClass(JourneyActivity_Describe_Manager.this,
                                JourneyActivity_Activity_Look.class);
                        startActivity(intent);
                    }
                    // Returning false leaves the child click to the list view's default handling.
                    return false;
                }
            });
        }
    }

    /**
     * Keys on requestCode. The image cases run as a chain of select or capture, then crop, then
     * upload. The three screen codes reload the journey.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case ImageManager.RESULT_CODE_SELECT_IMAGE:// 相册选图
            if (data != null) {
                Uri uri = data.getData();
                // Tries a direct path from the URI first and falls back to getAbsoluteImagePath
                // when that path is empty.
                String filepath = VelremexUtils.getAbsolutePathFromNoStandardUri(uri);
                if (StringUtils.isEmpty(filepath))
                    imgPath = VelremexUtils.getAbsoluteImagePath(this, uri);
                else
                    imgPath = filepath;
                pictureFile = new File(imgPath);
                origUri = Uri.fromFile(pictureFile);
                // A fresh timestamp name is used for the crop output of a gallery pick, prefixed
                // with "cut-".
                fileName = StringUtils.getTimeName();
                String cutFile = "cut-" + fileName;
                cutPictureFile = VelremexUtils.getImgFilePath(this, cutFile);
                // A null crop file means no storage, so a toast is shown and cropping is skipped.
                if (cutPictureFile == null) {
                    showText(R.string.no_sdcard);
                    break;
                }
                cutUri = Uri.fromFile(cutPictureFile);
                // Crops to the header's width and height, so the uploaded image matches the header
                // size.
                ImageManager.PictureCrop(origUri, cutUri, this, width, height);
            }
            break;
        case ImageManager.RESULT_CODE_TAKE_PICTURE:// 拍照
            // Crops only if the camera returned RESULT_OK. It reuses fileName and origUri set when
            // the capture started.
            if (resultCode == RESULT_OK) {
                String cutFile = "cut-" + fileName;
                cutPictureFile = VelremexUtils.getImgFilePath(this, cutFile);
                cutUri = Uri.fromFile(cutPictureFile);
                ImageManager.PictureCrop(origUri, cutUri, this, width, height);
            }// 拍摄失败
            break;
        case ImageManager.RESULT_CODE_CROP_IMAGE:// 裁剪完成
            // Uploads only when the cropper returned data and a crop file exists. The result is
            // MSG_JOURNEY_UPLOAD_BG_SUCCEED or MSG_JOURNEY_UPLOAD_BG_FAILED.
            if (data != null && cutPictureFile != null)
                UploadComponent.defaultComponent().uploadJourneyBackground(journeyData,
                        cutPictureFile, mHandler);
            break;
        case RESULT_CODE_CREATE_SCHEDULE:
        case RESULT_CODE_EDIT_JOURNEY:
        case RESULT_CODE_EDIT_ACTIVITY_ITEM:
            // Child screens signal a change with result code 1. The updated journey is read back
            // from CommonObject and redrawn.
            if (resultCode == 1) {
                journeyData = (Journey) CommonObject
                        .findObject("_key_object_journey");
                displayJourney();
            }
            break;

        }
    }

    /**
     * Opens the role menu. Each entry starts a screen for journeyId, except the group entry, which
     * first queries the group and opens the screen on MSG_GROUP_QUERY_DETAIL_SUCCEED.
     */
    private void showJourneyMenu() {
        ApplicationContext.role = (int) myRole.getCode();// 保证角色一致
        MyDialogMenu menu = new MyDialogMenu(JourneyActivity_Describe_Manager.this,
                new OnMenuMyClickListener() {

                    @Override
                    public void onMyTeamClick() {
                        Intent intent = new Intent();
                        // Each target screen uses its own extra key for the journey id:
                        // _journey_id, _key_journey_id and _journey_id_cost.
                        intent.putExtra("_journey_id", journeyId);
                        intent.setClass(JourneyActivity_Describe_Manager.this,
                                JourneyActivity_Team.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onMyInfoClick() {
                        Intent intent = new Intent();
                        intent.putExtra("_key_account", IMAuthorizationData.getLoginInfo().getUsername());
                        intent.putExtra("_key_activity_mode", ACTIVITY_STATUS_EDIT);
                        intent.putExtra("_key_journey_id", journeyId);
                        intent.setClass(JourneyActivity_Describe_Manager.this,
                                JourneyActivity_Team_UserInfo.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onMyGroupClick() {
                        VelremexGroupComponent.defaultCompnent().queryGroupDetail(journeyData.getGroupname(), mHandler);
                    }

                    @Override
                    public void onMyCostClick() {
                        Intent intent = new Intent();
                        intent.putExtra("_journey_id_cost", journeyId);
                        intent.setClass(JourneyActivity_Describe_Manager.this,
                                JourneyActivity_Cost.class);
                        startActivity(intent);
                    }
                    
                    @Override
                    public void onLayoutFinish(View view) {
                        // The guide is shown only if showGuide allows it. The menu's on-screen
                        // rect is captured after layout, and showing is deferred through message MSG_OPEN_GUIDE
                        // so it runs once the menu is drawn.
                        boolean show = Dialog_Guide.showGuide(JourneyActivity_Describe_Manager.this, "_guide_journey_menu");
                        if(show) {
                            mPosition = new Rect();
                            view.getGlobalVisibleRect(mPosition);
                            mHandler.sendMessage(IMessageDefine.MSG_OPEN_GUIDE);
                        }
                    }
                });
        menu.show();
    }

    /**
     * Builds the handler that reacts to the result codes of every request this screen makes.
     */
    @Override
    protected VelremexHandler getHandler() {
        return new VelremexHandler(this) {

            @Override
            public void doMessage(Message msg) {
                switch (msg.what) {
                case IMessageDefine.MSG_JOURNEY_INFO_SUCCEED:// 行程详情查询完成
                    journeyData = (Journey) msg.obj;
                    displayJourney();
                    break;
                case IMessageDefine.MSG_JOURNEY_PRAISE_FAILED:
                    // Clears the pending flag so the user can praise again, then falls through to
                    // show the error like the other failures.
                    praising = false;
                case IMessageDefine.MSG_APPLY_JOIN_JOURNEY_FAILED:
                case IMessageDefine.MSG_APPLY_ATTENTION_JOURNEY_FAILED:
                case IMessageDefine.MSG_GROUP_QUERY_DETAIL_FAILED:
                    showErrorMessage(msg);
                    break;
                case IMessageDefine.MSG_JOURNEY_INFO_FAILED:
                    showText(R.string.journey_error_query_info);
                    break;
                case IMessageDefine.MSG_APPLY_JOIN_JOURNEY_SUCCEED:
                    showText("申请已发送");
                    break;
                case IMessageDefine.MSG_APPLY_ATTENTION_JOURNEY_SUCCEED:
                    showText("申请已发送");
                    // Redraws from the current journeyData. No new journey data arrives with this
                    // message.
                    displayJourney();
                    break;
                case IMessageDefine.MSG_JOURNEY_UPLOAD_BG_SUCCEED:// 背景上传成功
                    // Shows the local cropped file at once instead of downloading the new
                    // background.
                    if (cutPictureFile != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(cutPictureFile.getPath());
                        photo.setImageBitmap(bitmap);
                    }
                    showText(R.string.upload_bgphoto_success);
                    // Tells other screens that this journey's background changed, passing the
                    // journey id, icon and group name.
                    Intent broadcast = new Intent("action_journey_background_change");
                    broadcast.putExtra("key_journey_id", journeyId);
                    broadcast.putExtra("key_journey_background_id", journeyData.getIcon());
                    broadcast.putExtra("key_journey_group_background_id", journeyData.getGroupname());
                    sendBroadcast(broadcast);
                    break;
                case IMessageDefine.MSG_JOURNEY_PRAISE_SUCCEED:// 点赞成功
                    PraiseLayout.setBackgroundResource(R.drawable.praise_pressed);
                    isPraised = 1;
                    // Shows the loaded count + 1. Because praise is not updated, the next redraw
                    // shows the server's count again.
                    praiseTxt.setText(String.valueOf(praise + 1));
                    showText(R.string.praise_success);
                    break;
                case IMessageDefine.MSG_JOURNEY_UPLOAD_BG_FAILED:
                    showText(R.string.journey_error_upload_bg);
                    break;
                case IMessageDefine.MSG_GROUP_QUERY_DETAIL_SUCCEED:// 群组详情查询完成
                    VelremexGroup tg = (VelremexGroup) msg.obj;
                    Intent intent = new Intent();
                    intent.putExtra("_key_group_obj", tg);
                    intent.putExtra("_key_data_from", 1);
                    intent.setClass(JourneyActivity_Describe_Manager.this, Friends_Travel_Group_Main.class);
                    startActivity(intent);
                    break;
                case IMessageDefine.MSG_SCHEDULE_DELETE_SUCCEED:// 日程删除完成
                    // Cleared after use so a repeated message MSG_SCHEDULE_DELETE_SUCCEED cannot remove the same schedule
                    // twice.
                    if(mSchedule!=null)
                        adapter.removeSchedule(mSchedule);
                    mSchedule = null;
                    break;
                case IMessageDefine.MSG_OPEN_GUIDE:// 显示行程菜单引导
                    // The guide is built once, at the rect captured in onLayoutFinish. Later
                    // messages only re-show it if it is hidden.
                    if(mGuide==null) {
                        mGuide = new Dialog_Guide(JourneyActivity_Describe_Manager.this);
                        mGuide.setPosition(Dialog_Guide.GUIDE_TYPE_JOURNEY_MENU, mPosition);
                        Dialog_Guide.hideGuide(JourneyActivity_Describe_Manager.this, "_guide_journey_menu");
                    }
                    if(!mGuide.isShowing())
                        mGuide.show();
                    break;
                case IMDefine.IM_MSG_DELETE_GROUP_SEND_SUCCEED:
                    showText("申请已发送");
                    // After a successful delete request the screen closes.
                    finish();
                    break;
                case IMDefine.IM_MSG_DELETE_GROUP_SEND_FAILED:
                    showText("申请发送失败");
                    break;
                }
            }

        };
    }

    /**
     * Deletes the crop output file, if any, when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (cutPictureFile != null) {
            if (cutPictureFile.exists())
                cutPictureFile.delete();
            cutPictureFile = null;
        }
    }

}
