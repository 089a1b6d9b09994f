/*
 * Holds the fields of one item: its amount, type and type name, the ids tying it to a book and a
 * user, its images, its creation timestamps and its delete and sync flags. Each constructor fills
 * a different subset of fields. Each one ends by copying itemCreate and itemCreateYMD into
 * serverCreate and serverCreateYMD, so the two pairs start equal, and parse does the same when
 * building an item from a ResponseItem. Some constructors take the day string from the caller,
 * while others derive it with DateUtils.formatDay. Instances are compared and hashed by globalId
 * alone.
 */
package com.aldator.timiclient.domain;

import android.text.TextUtils;

import com.aldator.timiclient.network.model.ResponseItem;
import com.aldator.timiclient.utils.DateUtils;

import java.io.Serializable;

public class Item implements Serializable, Cloneable {

	/**
	 * Fixed serial version; changing it makes previously serialized Item instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5706461961364215164L;
	private long ID;
	private long itemId;
	private long globalId;
	private double itemMoney = 0d;
	private String itemPic;
	private int itemType;
	private long bookId;
	private long bookLocalId;
	private String localImage;
	private long itemCreate;
	private long serverCreate;
	private String serverCreateYMD;
	private String itemCreateYMD;
	private String remark;
	private int status;
	private long userId;
	private long serverUpdateTime;
	private boolean customDate;
	private String itemTypeName;
	private long oldClientCreateTime;
	private boolean isDel;
	private boolean isSync;
	/**
	 * Set only through setPosition, never by a constructor or parse, so it stays 0 until a caller
	 * assigns it.
	 */
	private int position;

	public int getPosition() {
		return position;
	}

	/**
	 * Unlike the other setters, this returns the same instance so calls can be chained.
	 */
	public Item setPosition(int position) {
		this.position = position;
		return this;
	}

	public long getOldClientCreateTime() {
		return oldClientCreateTime;
	}

	public void setOldClientCreateTime(long oldClientCreateTime) {
		this.oldClientCreateTime = oldClientCreateTime;
	}
    @Override
    public Item clone() {
        Item item = null;
        try {
            item = (Item)super.clone();
        } catch (Exception e) {
			e.printStackTrace();
		}
        return item;
    }

	/**
	 * Derives the day string from itemCreate; the ids, type, user and book fields stay at 0 or
	 * null.
	 */
	public Item(double itemMoney, String localImage, long itemCreate,
				String remark) {
		this.itemMoney = itemMoney;
		this.localImage = localImage;
		this.itemCreate = itemCreate;
		this.remark = remark;
		this.itemCreateYMD = DateUtils.formatDay(itemCreate);
		// Every constructor starts the server pair as a copy of the local creation pair, so both
		// agree until a setter changes one of them.
		this.serverCreateYMD = itemCreateYMD;
		this.serverCreate = this.itemCreate;
	}
	/**
	 * Leaves every field at its default (0, false or null); parse starts from this and then sets
	 * fields one by one.
	 */
	public Item(){

	}
	/**
	 * Takes itemCreateYMD from the caller without checking it against itemCreate, so the two
	 * disagree if a caller passes values for different days.
	 */
	public Item(double itemMoney, int itemType, long userId, long bookLocalId,
				String localImage, long itemCreate, String itemCreateYMD,
				String remark, boolean customDate, String itemTypeName) {
		this.itemMoney = itemMoney;
		this.itemType = itemType;
		this.userId = userId;
		this.bookLocalId = bookLocalId;
		this.localImage = localImage;
		this.itemCreate = itemCreate;
		this.itemCreateYMD = itemCreateYMD;
		this.remark = remark;
		this.customDate = customDate;
		this.itemTypeName = itemTypeName;
		this.serverCreateYMD = itemCreateYMD;
		this.serverCreate = this.itemCreate;
	}

	/**
	 * Sets both local and server ids and both book ids; status and serverUpdateTime stay 0 and
	 * customDate stays false.
	 */
	public Item(long id,long itemId,double itemMoney,String icon,int itemType,long userId,long bookId,long bookLocalId,
				String localImage,long itemCreate,String itemCreateYMD, long oldClientCreateTime,String remark,String itemTypeName){
		ID = id;
		this.itemId = itemId;
		this.itemMoney = itemMoney;
		this.itemPic = icon;
		this.itemType = itemType;
		this.userId = userId;
		this.bookId = bookId;
		this.bookLocalId = bookLocalId;
		this.localImage = localImage;
		this.itemCreate = itemCreate;
		this.itemCreateYMD = itemCreateYMD;
		this.oldClientCreateTime = oldClientCreateTime;
		this.remark = remark;
		this.itemTypeName = itemTypeName;
		this.serverCreateYMD = this.itemCreateYMD;
		this.serverCreate = this.itemCreate;
	}

	/**
	 * Like the previous constructor, but it also sets status, serverUpdateTime and customDate;
	 * note that oldClientCreateTime comes after serverUpdateTime in this parameter order.
	 */
	public Item(long id,long itemId,double itemMoney,String icon,int itemType,long userId,long bookId,long bookLocalId,
				String localImage,long itemCreate,String itemCreateYMD,String remark, int status, long serverUpdateTime,
				long oldClientCreateTime, boolean customDate,String itemTypeName){
		ID = id;
		this.itemId = itemId;
		this.itemMoney = itemMoney;
		this.itemPic = icon;
		this.itemType = itemType;
		this.userId = userId;
		this.bookId = bookId;
		this.bookLocalId = bookLocalId;
		this.localImage = localImage;
		this.itemCreate = itemCreate;
		this.itemCreateYMD = itemCreateYMD;
		this.remark = remark;
		this.status = status;
		this.userId = userId;
		this.serverUpdateTime = serverUpdateTime;
		this.oldClientCreateTime = oldClientCreateTime;
		this.customDate = customDate;
		this.itemTypeName = itemTypeName;
		this.serverCreateYMD = this.itemCreateYMD;
		this.serverCreate = this.itemCreate;
	}


	/**
	 * Derives itemCreateYMD from itemCreate instead of accepting it; oldClientCreateTime, status
	 * and serverUpdateTime stay 0.
	 */
	public Item(long id, long itemId, long bookId, long bookLocalId,
            double itemMoney, int itemType, String itemPic, String localImage,
            String remark, boolean customDate,
            long itemCreate,  String itemTypeName,long userId) {
		super();
		ID = id;
		this.itemId = itemId;
		this.bookId = bookId;
		this.bookLocalId = bookLocalId;
		this.itemMoney = itemMoney;
		this.itemType = itemType;
		this.itemPic = itemPic;
		this.localImage = localImage;
		this.remark = remark;
		this.customDate = customDate;
		this.itemCreate = itemCreate;
		this.itemCreateYMD = DateUtils.formatDay(itemCreate);
		this.itemTypeName = itemTypeName;
		this.userId = userId;
		this.serverCreateYMD = this.itemCreateYMD;
		this.serverCreate = this.itemCreate;
	}

	/**
	 * Has no ID or bookLocalId parameter, so both stay 0; the next constructor is the same apart
	 * from also taking bookLocalId.
	 */
	public Item(long itemId, long bookId, double itemMoney, int itemType,
            String itemPic, String remark, boolean customDate, int status,
            long itemCreate, String itemTypeName,long userId) {
		this.itemId = itemId;
		this.bookId = bookId;
		this.itemMoney = itemMoney;
		this.itemType = itemType;
		this.itemPic = itemPic;
		this.remark = remark;
		this.customDate = customDate;
		this.status = status;
		this.itemCreate = itemCreate;
		this.itemCreateYMD = DateUtils.formatDay(itemCreate);
		this.itemTypeName = itemTypeName;
		this.userId = userId;
		this.serverCreateYMD = this.itemCreateYMD;
		this.serverCreate = this.itemCreate;
	}

	public Item(long itemId, long bookId, double itemMoney, int itemType,
            String itemPic, String remark, boolean customDate, int status,
            long itemCreate, String itemTypeName,long userId, long bookLocalId) {
		this.itemId = itemId;
		this.bookId = bookId;
		this.itemMoney = itemMoney;
		this.itemType = itemType;
		this.itemPic = itemPic;
		this.remark = remark;
		this.customDate = customDate;
		this.status = status;
		this.itemCreate = itemCreate;
		this.itemCreateYMD = DateUtils.formatDay(itemCreate);
		this.itemTypeName = itemTypeName;
		this.userId = userId;
		this.bookLocalId = bookLocalId;
		this.serverCreateYMD = this.itemCreateYMD;
		this.serverCreate = this.itemCreate;
	}

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public long getGlobalId() {
		return globalId;
	}

	public void setGlobalId(long globalId) {
		this.globalId = globalId;
	}

	public double getItemMoney() {
		return itemMoney;
	}

	public void setItemMoney(double itemMoney) {
		this.itemMoney = itemMoney;
	}

	public String getItemPic() {
		return itemPic;
	}

	public void setItemPic(String itemPic) {
		this.itemPic = itemPic;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public long getBookLocalId() {
		return bookLocalId;
	}

	public void setBookLocalId(long bookLocalId) {
		this.bookLocalId = bookLocalId;
	}

	public String getLocalImage() {
		return localImage;
	}

	public void setLocalImage(String localImage) {
		this.localImage = localImage;
	}

	public long getItemCreate() {
		return itemCreate;
	}

	public void setItemCreate(long itemCreate) {
		this.itemCreate = itemCreate;
	}

	public String getItemCreateYMD() {
		return itemCreateYMD;
	}

	public void setItemCreateYMD(String itemCreateYMD) {
		this.itemCreateYMD = itemCreateYMD;
	}

	public long getServerCreate() {
		return serverCreate;
	}

	public void setServerCreate(long serverCreate) {
		this.serverCreate = serverCreate;
	}

	public String getServerCreateYMD() {
		return serverCreateYMD;
	}

	public void setServerCreateYMD(String serverCreateYMD) {
		this.serverCreateYMD = serverCreateYMD;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isCustomDate() {
		return customDate;
	}

	public void setCustomDate(boolean customDate) {
		this.customDate = customDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getServerUpdateTime() {
		return serverUpdateTime;
	}

	public void setServerUpdateTime(long serverUpdateTime) {
		this.serverUpdateTime = serverUpdateTime;
	}


	/**
	 * Only 1 maps to true, so 2 or -1 give false; parse instead treats any nonzero flag as true.
	 */
	public static boolean convertInt2Boolean(int b)
	{
		return (b==1);
	}

	public static int convertBoolean2Int(boolean b)
	{
		return (b?1:0);
	}

	/**
	 * Returns null for null input. Turns the isCustom and isDelete ints into booleans by a nonzero
	 * test, so 2 becomes true. Takes userId from requestUserId and serverUpdateTime from
	 * updateTime. ID, bookLocalId, localImage, status, oldClientCreateTime and isSync are never
	 * set here and keep their defaults.
	 */
	public static Item parse(ResponseItem responseItem) {
		if(null == responseItem) {
			return null;
		}
		Item item = new Item();
		item.setItemId(responseItem.itemId);
		item.setGlobalId(responseItem.globalId);
		item.setItemMoney(responseItem.itemMoney);
		item.setItemPic(responseItem.itemPic);
		item.setItemType(responseItem.itemType);
		item.setItemTypeName(responseItem.itemTypeName);
		item.setItemCreate(responseItem.itemCreate);
		item.setRemark(responseItem.remark);
		item.setCustomDate(responseItem.isCustom == 0 ? false : true);
		item.setBookId(responseItem.bookId);
		item.setUserId(responseItem.requestUserId);
		// The day string is recomputed from the timestamp rather than read from the response.
		item.setItemCreateYMD(DateUtils.formatDay(responseItem.itemCreate));
		item.setServerUpdateTime(responseItem.updateTime);
		item.setDel(responseItem.isDelete == 0 ? false : true);
		// Assigned directly after itemCreateYMD is set, so the server pair mirrors the local pair,
		// as in the constructors.
		item.serverCreateYMD = item.itemCreateYMD;
		item.serverCreate = item.itemCreate;
		return item;
	}

    public String getItemTypeName() {
		return itemTypeName;
	}

	public void setItemTypeName(String itemTypeName) {
		this.itemTypeName = itemTypeName;
	}

	/**
	 * 用于判断图片展示，优先展示本地图片。
	 */
	public String getImgOfHighestPriority() {
		// An empty or null local path falls back to itemPic, which may itself be null.
		return !TextUtils.isEmpty(getLocalImage()) ? getLocalImage() : getItemPic();
	}
		public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean del) {
		isDel = del;
	}

	public boolean isSync() {
		return isSync;
	}

	public void setSync(boolean sync) {
		isSync = sync;
	}

	/**
	 * Equality rests on globalId alone. Items with different amounts or remarks but the same
	 * globalId are equal, and items whose globalId was never set all share 0 and so equal each
	 * other.
	 */
	@Override
	public boolean equals(Object o) {
		long globalId = ((Item)o).getGlobalId();
		return globalId == this.getGlobalId();
	}

	@Override
	public int hashCode() {
		// The cast keeps the low 32 bits of globalId; for example, 4294967297 hashes to 1. Equal
		// globalIds still give equal hashes, which keeps this consistent with equals.
		return (int) this.getGlobalId();
	}
}
