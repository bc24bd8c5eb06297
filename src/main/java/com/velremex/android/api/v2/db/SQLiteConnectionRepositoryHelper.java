/*
 * Opens the SQLite file named by DATABASE_NAME through SQLiteOpenHelper and acts as the Connection
 * that database executors run SQL against. On first open, onCreate builds the createDatabase
 * tables plus Properties and FileMap. When the stored version is lower than the constructor's,
 * onUpgrade drops and rebuilds only the createDatabase tables, so their rows are lost while
 * properties and file mappings stay. execute and select adapt arguments before passing them to the
 * platform: dates become text and null query arguments become empty strings.
 */
package com.velremex.android.api.v2.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.lib.db.Connection;

import java.util.Date;

/**
 * 数据库初始化对象。
 */
@SuppressWarnings("all")
public class SQLiteConnectionRepositoryHelper extends SQLiteOpenHelper implements Connection {
    
    /** 数据库文件名称 */
    private static final String DATABASE_NAME = "velremex_repository.sqlite";
    
    
    /**
     * SQLiteOpenHelper compares version with the number stored in the file to choose onCreate or
     * onUpgrade, and rejects values below 1. A null factory means default cursors. The file opens
     * lazily, on the first getWritableDatabase or getReadableDatabase call.
     */
    public SQLiteConnectionRepositoryHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    /**
     * Creates the 22 tables that onCreate and onUpgrade share. Plain create table fails if the
     * table already exists, so each table added here needs a matching drop in onUpgrade. Only
     * Message declares a primary key, so the other tables accept duplicate rows.
     */
    public void createDatabase(SQLiteDatabase db) {
        String sqlScript = null;
        sqlScript = "create table Position(id integer,name varchar(64),fullname varchar(255),lot numeric(32,16),lat numeric(32,16))";
        db.execSQL(sqlScript);
        sqlScript = "create table Weather(id integer,weathername varchar(16),minc integer,maxc integer,dayiy integer,icontype integer)";
        db.execSQL(sqlScript);
        sqlScript = "create table Car(id integer,name varchar(32),type integer,carno varchar(16),colour varchar(16),age integer,buydate timestamp,seatnum integer,oil varchar(3)," +
        		"insurance varchar(32),icon varchar(64),photo varchar(64),owner varchar(64),flag integer)";
        db.execSQL(sqlScript);
        sqlScript = "create table Equipment(id integer,name varchar(32),quantity integer,remark varchar(255),icon varchar(64),photot varchar(64),owner varchar(64),voice varchar(64),duration integer,flag integer)";
        db.execSQL(sqlScript);
        sqlScript = "create table Expenses(id integer,jnyid integer,vendorname varchar(64),vendorplace integer,item integer,occurmoney numeric(8,2),occurtime timestamp,finance varchar(64),remark varchar(255),voice varchar(64),duration integer,creator varchar(64),modifier varchar(64),createdtimes timestamp,updatetimes timestamp,flag integer)";
        db.execSQL(sqlScript);
        sqlScript = "create table ExpensesDetail(id integer,money numeric(18,2),consumer varchar(64),consumerName varchar(64),expid integer,flag integer)";
        db.execSQL(sqlScript);
        sqlScript = "create table Contact(username varchar(64),name varchar(100),phone varchar(12))";
        db.execSQL(sqlScript);
        sqlScript = "create table UserPhotos(id integer,indexof integer,isface char(1),icon varchar(64),photo varchar(64),original varchar(64),owner varchar(64))";
        db.execSQL(sqlScript);
        sqlScript = "create table GroupPhotos(id integer,indexof integer,isface char(1),icon varchar(64),photot varchar(64),groupid varchar(64),original varchar(64))";
        db.execSQL(sqlScript);
        sqlScript = "create table Journey(uniqueId varchar(128),id integer,isopen integer,praise integer,ispraise integer,title varchar(30),spell varchar(255),type integer,departure integer,gooff timestamp,days integer,itinerary varchar(255),remark varchar(255),voice varchar(64),duration integer,bgimage varchar(64),icon varchar(64),state integer,heat integer,organizer varchar(64),groupname varchar(50),flag integer,role integer,owner varchar(64),mileage integer,cost integer)";
        db.execSQL(sqlScript);
        sqlScript = "create table JourneyCar(carid integer,jnyid integer,name varchar(32),emptyseats integer,carno varchar(16),owner varchar(64),icon varchar(64))";
        db.execSQL(sqlScript);
        sqlScript = "create table JourneyEquipment(equid integer,name varchar(32),quantity integer,jnyid integer,owner varchar(64),icon varchar(64),duration integer)";
        db.execSQL(sqlScript);
        sqlScript = "create table JourneyParties(jnyid integer,prtid integer,name varchar(32),owner varchar(64),persontype integer,icon varchar(64))";
        db.execSQL(sqlScript);
        sqlScript = "create table Parties(id integer,person integer,name varchar(32),phone varchar(12),sex char(1),persontype integer,icon varchar(64),photo varchar(64),owner varchar(64),flag integer)";
        db.execSQL(sqlScript);
        sqlScript = "create table Schedule(id integer,jnyid integer,departure varchar(64),destination varchar(64),weatherid integer)";
        db.execSQL(sqlScript);
        sqlScript = "create table ScheduleActivity(id integer,shdid integer,activityplace integer,contents varchar(255),activitytype integer," +
        		"begintime timestamp,endtime timestamp,advance integer,remindtime timestamp,regionid integer,vendorname varchar(64)," +
        		"remark varchar(255),voice varchar(64),duration integer)";
        db.execSQL(sqlScript);
        sqlScript = "create table JourneyTeamTotal(jnyid integer,memberCount integer,womanCount integer,manCount integer,passbyCount integer,carCount integer,emptyseatCount integer)";
        db.execSQL(sqlScript);
        // integer primary key makes id an alias of SQLite's rowid, so an insert that leaves id out
        // gets the next rowid.
        sqlScript = "create table Message(id integer primary key,owner varchar(64),fromid varchar(64),subfromid varchar(64),type char(4),body varchar(2048),state varchar(64),sendstate varchar(64),receivedtime timestamp,sendtime timestamp,version integer)";
        db.execSQL(sqlScript);
        sqlScript = "create table GroupInfo(name varchar(50),naturalname varchar(255),description varchar(255),serviceid integer,"
                + "maxusers integer,subject varchar(100),publicroom integer,roomid integer,creationdate timestamp,glevel integer,"
                + "icon varchar(64),spell varchar(255),bgimage varchar(64),voice varchar(64), duration integer , owner varchar(64), groupadmin varchar(64),grouptype varchar(64),version integer,boys integer,girls integer)";
        db.execSQL(sqlScript);
        sqlScript = "create table GroupUser(groupname varchar(50),username varchar(100),nickname varchar(100),role integer,remark varchar(64),carcount integer,equcount integer,prtcount integer)";
        db.execSQL(sqlScript);
        sqlScript = "create table Friendly(username varchar(64),owner varchar(64),remark varchar(100))";
        db.execSQL(sqlScript);
        sqlScript = "create table UserInfo(username varchar(64),voice varchar(64),duration integer,"
                + "praise integer,heat integer,nickname varchar(100),spell varchar(255),sex char(1),"
                + "birthday timestamp,signature varchar(255),skill varchar(255),icon varchar(64),"
                + "ficon varchar(10240),photo varchar(64),original varchar(64),bgimage varchar(64),"
                + "password varchar(32),ulevel integer,isvip char(1),lot numeric(20,16),lat numeric(20,16),"
                + "logintime timestamp,registrationtimestamp timestamp,age integer)";
        db.execSQL(sqlScript);
    }

    /**
     * Runs once, when the file has no schema yet. Properties and FileMap are created here and not
     * in createDatabase, which keeps them out of the drop-and-rebuild in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sqlScript = null;
        createDatabase(db);
        sqlScript = "create table Properties(username varchar(64),prokey varchar(64),provalue varchar(256))";
        db.execSQL(sqlScript);
        sqlScript = "create table FileMap(key varchar(64),filepath varchar(1024))";
        db.execSQL(sqlScript);
    }
    
    /**
     * Apart from the log line, oldVersion and newVersion are ignored: any version rise drops every
     * createDatabase table and recreates it empty. SQLiteOpenHelper runs onUpgrade inside a
     * transaction, so a failing statement rolls back the whole step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("Velremex DB Update", String.format("database update from old=%d to new=%d", oldVersion, newVersion));
        String sqlScript = "drop table Car";
        db.execSQL(sqlScript);
        sqlScript = "drop table Contact";
        db.execSQL(sqlScript);
        sqlScript = "drop table Equipment";
        db.execSQL(sqlScript);
        sqlScript = "drop table Expenses";
        db.execSQL(sqlScript);
        sqlScript = "drop table ExpensesDetail";
        db.execSQL(sqlScript);
        sqlScript = "drop table GroupPhotos";
        db.execSQL(sqlScript);
        sqlScript = "drop table Journey";
        db.execSQL(sqlScript);
        sqlScript = "drop table JourneyCar";
        db.execSQL(sqlScript);
        sqlScript = "drop table JourneyEquipment";
        db.execSQL(sqlScript);
        sqlScript = "drop table JourneyParties";
        db.execSQL(sqlScript);
        sqlScript = "drop table Message";
        db.execSQL(sqlScript);
        sqlScript = "drop table Parties";
        db.execSQL(sqlScript);
        sqlScript = "drop table Position";
        db.execSQL(sqlScript);
        sqlScript = "drop table Schedule";
        db.execSQL(sqlScript);
        sqlScript = "drop table ScheduleActivity";
        db.execSQL(sqlScript);
        sqlScript = "drop table UserPhotos";
        db.execSQL(sqlScript);
        sqlScript = "drop table Weather";
        db.execSQL(sqlScript);
        sqlScript = "drop table Friendly";
        db.execSQL(sqlScript);
        sqlScript = "drop table GroupInfo";
        db.execSQL(sqlScript);
        sqlScript = "drop table GroupUser";
        db.execSQL(sqlScript);
        sqlScript = "drop table UserInfo";
        db.execSQL(sqlScript);
        sqlScript = "drop table JourneyTeamTotal";
        db.execSQL(sqlScript);
        // Must come after every drop, since create table fails on a name that still exists.
        createDatabase(db);
    }

    /**
     * Date arguments are rewritten in the caller's own array as "yyyy-MM-dd HH:mm:ss" text, whose
     * fixed width makes string order match time order. Other types pass to execSQL unchanged. With
     * null bindArgs the statement runs unbound, so it must contain no ? placeholders.
     */
    @Override
    public void execute(String sql, Object[] bindArgs) {
        if (bindArgs != null) {
            for (int i = 0; i < bindArgs.length; i++) {
                if(bindArgs[i] instanceof Date){
                    // Example: a Date at half past two in the afternoon becomes text ending in
                    // "14:30:00", with the hour in 24-hour form.
                    bindArgs[i] = DateUtils.toDateString((java.util.Date) bindArgs[i], "yyyy-MM-dd HH:mm:ss");
                }
            }
            getWritableDatabase().execSQL(sql, bindArgs);
        } else {
            getWritableDatabase().execSQL(sql);
        }
    }

    /**
     * rawQuery rejects null bind arguments, so each null is replaced in the caller's array with
     * the empty string. Such an argument then matches empty text, not SQL NULL. The cursor is
     * returned open, and the caller must close it.
     */
    @Override
    public Cursor select(String sql, String[] selectionArgs) {
        if(selectionArgs != null){
            for(int i = 0;i<selectionArgs.length;i++){
                if(selectionArgs[i] == null){
                    selectionArgs[i] = "";
                }
            }
        }
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * Returns -1 without querying when any argument is null, and also when the cursor is null.
     * selectionArgs itself must not be null, because the loop reads it directly. Otherwise the
     * result is the first column of the last row as an int, or 0 when there are no rows.
     */
    @Override
    public int selectCount(String sql,String[] selectionArgs) {
        int value = 0;
        for(String temp:selectionArgs){
            if(temp == null){
                value = -1;
                return value;
            }
        }
        Cursor result = select(sql, selectionArgs);
        if(result != null){
            // Example: "select count(*) ..." yields one row "7", so value becomes 7. With several
            // rows only the last one's value survives.
            while (result.moveToNext()) {
                value = NumberUtils.toInt(result.getString(0));
            }
            result.close();
        }else{
            value = -1;
        }
        return value;
    }

}
