/*
 * Keeps local account records in the BillsUserInfo table and turns their login types into a
 * display string. saveUser writes one user with REPLACE keyed on the unique uid index, getAllUsers
 * reads back only type, email and mobile ordered by type, and getAccountTypesText builds a
 * comma-joined list of distinct login kinds from that result.
 */
package com.aldator.timiclient.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.db.BillsBookDbHelper;
import com.aldator.timiclient.domain.User;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDao{

	/**
	 * 建表语句
	 */
	public static void createTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS BillsUserInfo (" +
				"ID integer  PRIMARY KEY AUTOINCREMENT DEFAULT 0," +
				"uid integer DEFAULT 0 ," +//用户的uid
				"name Varchar DEFAULT NULL," +//用户名
				"remark Varchar DEFAULT NULL," +//用户备注
				"sex INTEGER DEFAULT 0," +//性别
				"birthday Varchar DEFAULT NULL," +//生日
				"imgUrl Varchar DEFAULT NULL," +//用户头像链接URI Path
				"provinceId integer DEFAULT 0," +//省份id
				"province Varchar DEFAULT NULL," +//省份文字
				"cityId integer DEFAULT 0," +//城市id
				"city Varchar DEFAULT NULL," +//城市文字
				"userType integer DEFAULT 0," +//用户登录的类型 0：手机号，1：微博，2：微信，3：qq
				"emailVerify integer DEFAULT 0," +//邮箱是否验证过 0: 没有验证过 , 1 ：验证过
				"email Varchar DEFAULT NULL," +//email
				"mobile Varchar DEFAULT NULL," +//手机
				"mobileVerify integer DEFAULT 0," +//手机是否验证过 0: 没有验证过 , 1 ：验证过
				"nickname Varchar DEFAULT NULL," +//昵称
				"isNameChange Boolean DEFAULT 0," +//是否修改过用户名
				"hasPassword integer DEFAULT 0, " + //是否有密码:0 无，1 有
				"bindGuihua integer, " + //是否绑定规划：0 无， 1 有
                "credits integer" + //用户积分数额
				");");

        // The unique index on uid is what lets saveUser's REPLACE INTO overwrite the existing
        // record for the same uid instead of adding a duplicate.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS unique_idx_uid ON BillsUserInfo (uid)");
	}

	/**
	 * 保存用户到本地数据库
	 */
	public static synchronized void saveUser(User user){
        SQLiteDatabase db = BillsBookDbHelper.getInstance(TimiApplication.appContext).getWritableDatabase();
		// user.getId() fills uid; provinceId and cityId are always written as 0, and ID is not
		// listed, so a replaced row receives a new ID.
		db.execSQL("REPLACE INTO BillsUserInfo(uid,name,remark,sex,birthday,imgUrl,provinceId,province,cityId,city,userType,emailVerify,email,mobile,mobileVerify,nickname,isNameChange,hasPassword,bindGuihua,credits) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{user.getId(), user.getName(), user.getRemark(), user.getSex(), user.getBirthday()
                        , user.getImgUrl(), 0, user.getProvince(), 0, user.getCity(), user.getUserType(), user.getEmailVerify()
                        , user.getEmail(), user.getMobile(), user.getMobileVerify(), user.getNickname(), user.getIsNameChange(),user.getHasPassword(),user.isBindGuihua(), user.getCredits()});

	}

	/**
	 *获取所有用户
	 */
	public static synchronized List<User> getAllUsers(){

		List<User> userList = new ArrayList<User>();

        SQLiteDatabase sqDb = BillsBookDbHelper.getInstance(TimiApplication.appContext).getReadableDatabase();

        // Only three columns are read, so the returned User objects carry nothing else; ascending
        // userType places type 0 records first.
        Cursor cursor = sqDb.rawQuery("select userType ,email, mobile from BillsUserInfo Order By userType ASC",null);

        if(cursor.moveToFirst()){

            do{

                User user = new User();

                user.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                user.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));

                userList.add(user);

            }while (cursor.moveToNext());

        }
        cursor.close();

		return userList;
	}

	/**
	 *获取所有用户登录类型的文字，以"，"分隔
	 */
	public static String getAccountTypesText() {
		// The user list comes from getAllUsers, so labels appear in ascending userType order, e.g.
		// types 0 and 1 give the phone label before Weibo.
		List<User> userList = getAllUsers();

		List<String> SyncAccountTypes = new ArrayList<String>();

		int sumType = 0;
		for (User user : userList) {

			String syncedType = "手机号";

			if( user.getUserType() == 0){
				// A type 0 account counts as email only when mobile is non-null but empty and
				// email is non-empty; a null mobile still gives the phone label.
				if(null != user.getMobile() && 0 == user.getMobile().length() && null != user.getEmail() && 0 < user.getEmail().length()){
					syncedType = "邮箱";
				}else{
					syncedType = "手机号";
				}
			}else if(user.getUserType() == 1){
				syncedType = "微博";
			}else if(user.getUserType() == 2){
				syncedType = "微信";
			}else if(user.getUserType() == 3){
				syncedType = "QQ";
			}

			// Keeps each label once, in first-seen order.
			if(!SyncAccountTypes.contains(syncedType)){
				SyncAccountTypes.add(syncedType);
			}

			sumType += user.getUserType();
		}
		
		String syncTypesText = "";

		// A sum of 0 means no users or only type 0 accounts, which yields the empty string; e.g.
		// one type 0 and one type 2 record sum to 2 and produce both labels.
		if(0 == sumType){
			syncTypesText = "";
		}else{
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < SyncAccountTypes.size(); i++) {
				String s = SyncAccountTypes.get(i);
				if(i > 0){
					// The separator is a full-width comma.
					buffer.append("，");
				}
				buffer.append(s);
			}
			
			syncTypesText =buffer.toString();
		}
		
		return syncTypesText;
	}
}
