/*
 * Opens, creates and migrates the local SQLite database "BillsBook.db" through one shared helper
 * instance. The helper sits at schema version 16. onCreate builds a new database directly in the
 * latest layout. onUpgrade moves an existing file forward through blocks guarded by "oldVersion <
 * N". The private helpers hasColumn, assignUserId and assignGlobalId exist only to support those
 * migration steps. assignUserId relies on the stored Context to read per-account
 * SharedPreferences, and assignGlobalId draws on the current UserSession and the system clock.
 */
package com.aldator.timiclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.aldator.timiclient.common.idgen.IdGenerator;
import com.aldator.timiclient.db.dao.NewsDao;
import com.aldator.timiclient.db.dao.UserInfoDao;
import com.aldator.timiclient.db.dao2.CategoryLevel1Dao;
import com.aldator.timiclient.domain.User;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.validation.CodeValidator;

public class BillsBookDbHelper extends SQLiteOpenHelper {
    /**
     * Kept so assignUserId can open SharedPreferences while an upgrade runs.
     */
    private Context context;
    private static BillsBookDbHelper instance = null;

    /**
     * Synchronized so that two first calls racing each other still build a single helper. Only the
     * context passed on the very first call is stored, and contexts passed on later calls are
     * ignored.
     */
    public static synchronized BillsBookDbHelper getInstance(Context context) {
        if (instance == null)
            instance = new BillsBookDbHelper(context);
        return instance;
    }

    private BillsBookDbHelper(Context context) {
        // The version 16 here must equal the highest "oldVersion < N" threshold in onUpgrade.
        // Raising it needs a new upgrade block and a matching change to onCreate, or new installs
        // and upgraded installs end up with different schemas.
        super(context, "BillsBook.db", null, 16);
        this.context = context;
    }

    /**
     * Runs only when the database file does not exist yet, so the tables it builds must match what
     * a full run of the upgrade chain leaves behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建账本表 BillsBook
        db.execSQL("CREATE TABLE BillsBook (ID integer  PRIMARY KEY AUTOINCREMENT DEFAULT NULL,bookId integer DEFAULT 0,globalId integer DEFAULT 0,bookName Varchar DEFAULT NULL,bookType integer DEFAULT NULL,bookCreate Long DEFAULT NULL,server_update_time Long DEFAULT 0,isSync"
                + " Integer DEFAULT 0,isDel Integer DEFAULT 0,budget Float DEFAULT NULL,bookImage Varchar DEFAULT NULL,localImage Varchar DEFAULT NULL,bookCover Varchar DEFAULT NULL,budgetTimeDay integer DEFAULT 10,"
                + "isBudgetAlert integer DEFAULT 0,hasNoti integer DEFAULT 0,isAlert integer DEFAULT 0,itemCount integer DEFAULT 0,"
                + "notiedTime Varchar DEFAULT '',"
                + "currency Varchar DEFAULT 'CNY',"
                + "exchange_rate Varchar DEFAULT '1.0000', "
                + "user_id Long DEFAULT 0)");
        //创建账目表 BillsBookItem
        db.execSQL("CREATE TABLE BillsBookItem (ID INTEGER  PRIMARY KEY AUTOINCREMENT DEFAULT NULL,"
                + "itemId INTEGER DEFAULT 0,itemMoney Float DEFAULT NULL,"
                + "globalId integer DEFAULT 0,"
                + "itemPic Varchar DEFAULT NULL,itemType integer,"
                + "user_id Long DEFAULT 0,"
                + "bookId integer,"
                + "bookLocalId integer,"
                + "isSync Integer DEFAULT 0,"
                + "isDel Integer DEFAULT 0,localImage Varchar DEFAULT NULL,itemCreate Long DEFAULT NULL,itemCreateYMD Varchar DEFAULT NULL,server_update_time Long DEFAULT 0,"
                + "remark Varchar DEFAULT NULL,unnecessary Boolean DEFAULT 0,"
                + "itemTypeName Varchar DEFAULT NULL,"
                + "customDate Boolean DEFAULT 0)");
        //创建自定义分类 BillsBookItemUserType
        db.execSQL("CREATE TABLE BillsBookItemUserType (ID integer  PRIMARY KEY AUTOINCREMENT DEFAULT NULL,typeName Varchar,typeValue integer,isUpload Boolean DEFAULT 0,"
                + "user_id Long DEFAULT 0)");

        //创建自定义二级分类
        db.execSQL("CREATE TABLE user_category_level_2 (_ID integer  PRIMARY KEY AUTOINCREMENT DEFAULT 1,"
                + "id integer,typeName Varchar ,foreign_typeValue integer,createTime Long,"
                + "user_id Long DEFAULT 0,"
                + "isUpload Boolean DEFAULT 0,isDelete Boolean DEFAULT 0,"
                + "sequence Varchar)");
        //创建索引
        db.execSQL("CREATE UNIQUE INDEX weiyi ON user_category_level_2 (typeName, foreign_typeValue, user_id)");

        //按本分类预算 v9
        db.execSQL("CREATE TABLE IF NOT EXISTS book_category_budget (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 1,book_local_id"
                + " INTEGER, category_type_value"
                + " INTEGER, value REAL)");

        //做大分类新表
        CategoryLevel1Dao.createTable(db);

        // The same table is also created by the "oldVersion < 10" upgrade step.
        NewsDao.createTable(db);

        //创建user表
        UserInfoDao.createTable(db);

        // These columns are added with ALTER TABLE, as the version 16 step does, so the final
        // column layout matches that of upgraded databases.
        db.execSQL("ALTER TABLE BillsBookItem ADD COLUMN serverCreateYMD Varchar(10) DEFAULT ''");
        db.execSQL("ALTER TABLE BillsBookItem ADD COLUMN serverCreate Long DEFAULT NULL");

        // The tables were just created and hold no rows, so these copies change nothing here; they
        // repeat the version 16 step.
        db.execSQL("UPDATE BillsBookItem SET serverCreateYMD=itemCreateYMD");
        db.execSQL("UPDATE BillsBookItem SET serverCreate=itemCreate");

    }

    /**
     * SQLiteOpenHelper calls this when the stored version is below 16. The blocks are cumulative
     * and run in file order. For example, a version 5 database runs the blocks for 7, 8, 9, 10,
     * 13, 14, 15 and 16, and skips those for 3 and 4.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs on every upgrade whatever the old version, with IF NOT EXISTS. This makes sure
        // Flash and the level-2 table exist before later steps alter them.
        db.execSQL("CREATE TABLE IF NOT EXISTS Flash (_ID integer  PRIMARY KEY AUTOINCREMENT DEFAULT 1,"
                + "id integer,title Varchar ,content Varchar ,contentUrl Varchar ,"
                + "yearMonthTime Varchar,dayTime Varchar ,type Varchar,"
                + "bookId integer DEFAULT 0,"
                + "isRead integer DEFAULT 0)");
        //创建自定义二级分类
        db.execSQL("CREATE TABLE IF NOT EXISTS user_category_level_2 (_ID integer  PRIMARY KEY AUTOINCREMENT DEFAULT 1,"
                + "id integer  DEFAULT 0,typeName Varchar ,foreign_typeValue integer,createTime Long,"
                + "user_id Long DEFAULT 0,"
                + "isUpload Boolean DEFAULT 0,isDelete Boolean DEFAULT 0,"
                + "sequence Varchar DEFAULT NULL)");
        //创建索引
        if (!hasColumn(db, "user_category_level_2", "user_id")) {
            // An older level-2 table may lack user_id. The unique index on the next statement
            // names that column, so it must be added first or creating the index would fail.
            db.execSQL("ALTER TABLE user_category_level_2 ADD COLUMN user_id Long DEFAULT 0");
        }
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS weiyi ON user_category_level_2 (typeName, foreign_typeValue, user_id)");
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN bookImage Varchar DEFAULT NULL");
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN localImage Varchar DEFAULT NULL");
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN bookCover Varchar DEFAULT NULL");
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN budgetTimeDay integer DEFAULT 10");
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN isBudgetAlert integer DEFAULT 0");
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN hasNoti integer DEFAULT 0");
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN isAlert integer DEFAULT 0");
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN itemCount integer DEFAULT 0");
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN notiedTime Varchar DEFAULT ''");
            db.execSQL("ALTER TABLE BillsBookItem ADD COLUMN itemTypeName Varchar DEFAULT NULL");
            //Flash 表
            try {
                // A probe query that throws if Flash has no bookId column. A Flash table newly
                // created above already has both columns, so only an older table is altered here.
                db.rawQuery("select bookId from Flash", null).close();
            } catch (Exception e) {
                //如果会抛异常 就执行添加
                db.execSQL("ALTER TABLE Flash ADD COLUMN bookId integer DEFAULT 0");
                db.execSQL("ALTER TABLE Flash ADD COLUMN isRead integer DEFAULT 0");
            }
            // Deletes items whose bookLocalId no longer matches the ID of any book.
            db.execSQL("DELETE FROM BillsBookItem WHERE bookLocalId NOT IN (SELECT ID FROM BillsBook)");
        }
        if (oldVersion < 4) {
            //创建自定义大分类
            db.execSQL("CREATE TABLE IF NOT EXISTS category_level_1 (_ID integer  PRIMARY KEY AUTOINCREMENT DEFAULT 1,"
                    + "id integer  DEFAULT 0,typeName Varchar ,typeAlias Varchar ,typeIcon Varchar,typeColor Varchar,"
                    + "typeValue INTEGER DEFAULT 0,"
                    + "selected Boolean DEFAULT 0,"
                    + "other Boolean DEFAULT 0," +
                    "user_id Long DEFAULT 0)");
        }
        // Assumes category_level_1 already exists, either from the "oldVersion < 4" block or from
        // an earlier install.
        if(oldVersion < 7){
            db.execSQL("ALTER TABLE category_level_1 ADD COLUMN isDefault Boolean DEFAULT 0");
            db.execSQL("ALTER TABLE category_level_1 ADD COLUMN hasRenamed Boolean DEFAULT 0");
        }
        if(oldVersion < 8){
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN globalId integer DEFAULT 0");
            db.execSQL("ALTER TABLE BillsBookItem ADD COLUMN globalId integer DEFAULT 0");
        }
        // Same statement as in onCreate. IF NOT EXISTS keeps it harmless if the table is already
        // there.
        if(oldVersion < 9){//按本分类预算 v9
            db.execSQL("CREATE TABLE IF NOT EXISTS book_category_budget (_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 1,book_local_id"
                    + " INTEGER, category_type_value"
                    + " INTEGER, value REAL)");
        }
        if(oldVersion < 10){
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN currency Varchar DEFAULT 'CNY'");
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN exchange_rate Varchar DEFAULT '1.0000'");
            NewsDao.createTable(db);
        }
        // The category tables are checked with hasColumn because the version 4 CREATE and the
        // ALTER near the top of onUpgrade may already have given them user_id. The three BillsBook
        // tables are altered without that check.
        if(oldVersion < 13){
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN user_id Long DEFAULT 0");
            db.execSQL("ALTER TABLE BillsBookItem ADD COLUMN user_id Long DEFAULT 0");
            db.execSQL("ALTER TABLE BillsBookItemUserType ADD COLUMN user_id Long DEFAULT 0");
            if (!hasColumn(db, "category_level_1", "user_id")) {
                db.execSQL("ALTER TABLE category_level_1 ADD COLUMN user_id Long DEFAULT 0");
            }
            if (!hasColumn(db, "user_category_level_2", "user_id")) {
                db.execSQL("ALTER TABLE user_category_level_2 ADD COLUMN user_id Long DEFAULT 0");
            }
            assignUserId(db,"BillsBook");
            assignUserId(db,"BillsBookItem");
            assignUserId(db,"BillsBookItemUserType");
            assignUserId(db,"user_category_level_2");
            assignUserId(db,"category_level_1");
        }
        // Moves the older status flags (isUpload, isEdit, isDelete) into the newer isSync and
        // isDel columns. A row that was uploaded, not edited and not deleted becomes isSync=1, and
        // any row with isDelete=1 becomes isDel=1.
        if(oldVersion < 14){
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN server_update_time Long DEFAULT 0");
            db.execSQL("ALTER TABLE BillsBookItem ADD COLUMN server_update_time Long DEFAULT 0");
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN isSync Long DEFAULT 0");
            db.execSQL("ALTER TABLE BillsBookItem ADD COLUMN isSync Long DEFAULT 0");
            db.execSQL("ALTER TABLE BillsBook ADD COLUMN isDel Long DEFAULT 0");
            db.execSQL("ALTER TABLE BillsBookItem ADD COLUMN isDel Long DEFAULT 0");
            //按照条件查询结果，更改isSync
            ContentValues cv = new ContentValues();
            cv.put("isSync", 1);
            db.update("BillsBook", cv, "isUpload=1 AND isEdit=0 AND isDelete=0", null);
            db.update("BillsBookItem", cv, "isUpload=1 AND isEdit=0 AND isDelete=0", null);
            ContentValues d = new ContentValues();
            d.put("isDel", 1);
            db.update("BillsBook", d, "isDelete=1", null);
            db.update("BillsBookItem", d, "isDelete=1", null);
            // Relies on the globalId columns added in the "oldVersion < 8" step; rows still at the
            // default 0 get an id here.
            assignGlobalId(db,"BillsBook");
            assignGlobalId(db,"BillsBookItem");
            //当bookImage为空，localImage不为空，更新为locaImage路径
            String WHERE_CLAUSE_BOOKS = "(bookImage IS NULL OR bookImage='')" +" AND (localImage IS NOT NULL AND localImage!='')";
            String WHERE_CLAUSE_ITEMS = "(itemPic IS NULL OR itemPic='')" +" AND (localImage IS NOT NULL AND localImage!='')";
            db.execSQL("UPDATE BillsBook SET bookImage=localImage WHERE "+WHERE_CLAUSE_BOOKS);
            db.execSQL("UPDATE BillsBookItem SET itemPic=localImage WHERE "+WHERE_CLAUSE_ITEMS);
        }
        // Creates the user table, which onCreate also builds for new installs.
        if(oldVersion < 15){
            UserInfoDao.createTable(db);
        }
        // Adds the server-side creation date columns and fills them from the item's own creation
        // values, so existing rows start with serverCreate equal to itemCreate.
        if (oldVersion < 16) {
            db.execSQL("ALTER TABLE BillsBookItem ADD COLUMN serverCreateYMD Varchar(10) DEFAULT ''");
            db.execSQL("ALTER TABLE BillsBookItem ADD COLUMN serverCreate Long DEFAULT NULL");

            db.execSQL("UPDATE BillsBookItem SET serverCreateYMD=itemCreateYMD");
            db.execSQL("UPDATE BillsBookItem SET serverCreate=itemCreate");
        }
    }

    /**
     * Fills user_id from each row's legacy foreignKey. It returns early when the table has no
     * foreignKey column. For every key that passes CodeValidator, it reads the SharedPreferences
     * file named after that key, parses the stored user JSON, and writes that user's id into every
     * row with the same key.
     */
    private void assignUserId(SQLiteDatabase db,String tableName){
        if (!hasColumn(db, tableName, "foreignKey")) {
            return;
        }
        // Grouping by foreignKey gives one cursor row per distinct key, so each preferences file
        // is read once.
        Cursor cursor = db.query(tableName, new String[]{"foreignKey"}, null, null, "foreignKey", null, null);
        if(cursor.moveToFirst()){
            do {
                String foreignKey = cursor.getString(0);
                if(CodeValidator.isValidCode(foreignKey)){
                    SharedPreferences sharedPreferences = context.getSharedPreferences(foreignKey, Context.MODE_PRIVATE);
                    // Falls back to an empty JSON object when the preference is missing, so Gson
                    // still returns a User instead of failing on absent data.
                    String str_userinfo = sharedPreferences.getString("PREFS_USER_INFO", "{}");
                    User userFromDb = new Gson().fromJson(str_userinfo, User.class);
                    ContentValues cv = new ContentValues();
                    cv.put("user_id", Long.valueOf(userFromDb.getId()));
                    db.update(tableName, cv, "foreignKey=?", new String[]{foreignKey});
                }
            }while (cursor.moveToNext());
        }
        // The cursor is closed only after the loop finishes normally, because there is no finally
        // block here.
        cursor.close();
    }

    private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            while (cursor.moveToNext()) {
                if (columnName.equalsIgnoreCase(cursor.getString(1))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Gives every row still holding globalId 0 a new id built from the current session user id and
     * the current time in milliseconds. Each row is updated by its local ID.
     */
    private void assignGlobalId(SQLiteDatabase db,String tableName){
        Cursor cursor = db.query(tableName, null, "globalId=0", null, null, null, null);
        if(cursor.moveToFirst()){
            do {
                long id = cursor.getLong(cursor.getColumnIndex("ID"));
                ContentValues cv = new ContentValues();
                // A new id is generated for each row as the loop reaches it, so rows in the same
                // table are stamped one after another.
                cv.put("globalId", Long.valueOf(IdGenerator.create(UserSession.getInstance().getUserId(),System.currentTimeMillis())));
                // The id is a long and %d formats it directly, which gives a clause such as
                // "ID=42".
                db.update(tableName, cv, String.format("ID=%d", id),null);
            }while (cursor.moveToNext());
        }
        cursor.close();
    }
}
