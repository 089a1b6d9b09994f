/*
 * Part of the stand-in for the app's own backend (see BackendServer): the records the server keeps.
 * Field names follow the app's request/response models in network/model and the customer-service
 * bean com/lanbelio/feedback/CustMessageBean, so Gson writes them in the shape the app reads.
 * Transient fields are the server's own and never sent.
 */
package stubserver;

import java.util.Set;
import java.util.TreeSet;

final class Records {
    private Records() {
    }

    /** ResponseUser's fields; the password and the rest stay on the server. */
    static final class User {
        long id;
        String name;
        String remark;
        boolean bindGuihua;
        boolean mobileVerify;
        String mobile;
        String city;
        String email;
        boolean emailVerify;
        String nickname;
        int sex;
        String birthday;
        String imgUrl;
        int cityId;
        String province;
        int provinceId;
        int userType;
        int isNameChange;
        int hasPassword;
        int credits;
        String kdfLoginToken;

        transient String password;
        transient Set<Integer> doneTasks = new TreeSet<>();
        transient int wechatAmount;
        transient String wechatNickname;
        transient long storeVisitTime;

        /** Sets the password; hasPassword (what the app sees) says whether there is one. */
        void setPassword(String password) {
            this.password = password;
            hasPassword = password == null ? 0 : 1;
        }
    }

    /** A synced record (Book, Item) as kept by the server: the user it belongs to and its client id. */
    abstract static class Synced {
        long globalId;
        transient long userId;
    }

    /** RequestBook / ResponseBook: bookId is the server's id, globalId the client's. */
    static final class Book extends Synced {
        long bookId;
        String bookName;
        int bookType;
        long bookCreate;
        double budget;
        int isBudgetAlert;
        int budgetTimeDay;
        String bookCover;
        String bookImage;
        String currency;
        String exchange_rate;
        int isDelete;
        long updateTime;

        void copyFrom(Book in) {
            globalId = in.globalId;
            bookName = in.bookName;
            bookType = in.bookType;
            bookCreate = in.bookCreate;
            budget = in.budget;
            isBudgetAlert = in.isBudgetAlert;
            budgetTimeDay = in.budgetTimeDay;
            bookCover = in.bookCover;
            bookImage = in.bookImage;
            currency = in.currency;
            exchange_rate = in.exchange_rate;
            isDelete = in.isDelete;
        }
    }

    /** RequestItem / ResponseItem: itemId is the server's id, bookId the server's book id. */
    static final class Item extends Synced {
        long itemId;
        long bookId;
        double itemMoney;
        String itemPic;
        int itemType;
        String itemTypeName;
        long itemCreate;
        String remark;
        int isCustom;
        int isDelete;
        long updateTime;

        void copyFrom(Item in) {
            globalId = in.globalId;
            bookId = in.bookId;
            itemMoney = in.itemMoney;
            itemPic = in.itemPic;
            itemType = in.itemType;
            itemTypeName = in.itemTypeName;
            itemCreate = in.itemCreate;
            remark = in.remark;
            isCustom = in.isCustom;
            isDelete = in.isDelete;
        }
    }

    /** ResponseNews; userId 0 is a notice for everyone. */
    static final class Notice {
        long id;
        int type;
        String category;
        String title;
        String url;
        long publish_time;
        int is_delete;
        String ext;

        transient long userId;
    }

    /** ResponseStoreProducts' catalogue fields; prices in cents. */
    static final class Product {
        int product_id;
        String product_name;
        String product_intro;
        int product_month;
        int product_month_discount;
        int product_month_extension;
        int product_year;
        int product_year_discount;
        int product_year_extension;
        int product_forever;
        int product_forever_discount;
        int product_forever_extension;
        long create_time;
        long update_time;
    }

    /** One user's state for one product (is_purchased, expire_time of ResponseStoreProducts). */
    static final class Purchase {
        int product_id;
        int is_purchased;
        long expire_time;
        long create_time;
        long update_time;
    }

    /** ResponseStoreRecord; order_price in cents, order_status 1 = paid. */
    static final class Order {
        String order_code;
        String order_name;
        int order_price;
        int order_status;
        String pay_channel;
        String pay_peroid;
        int extend_days;
        long create_time;
        long update_time;

        transient long userId;
        transient int productId;
    }

    /** ResponseAd. */
    static final class Ad {
        long id;
        String title;
        String subTitle;
        String image;
        int location;
        String link;
        String linkLabel;
    }

    /** A release the update check can offer. */
    static final class Release {
        String version;
        String url;
        String desc;
    }

    /** CustMessageBean's wire fields. */
    static final class ChatMessage {
        String msgId;
        String msgType;
        String content;
        String fromUserName;
        String fromUserNickName;
        String fromUserHeadImgUrl;
        String toUserName;
        String mediaThumbUrl;
        String mediaUrl;
        String topic;
        long createTime;

        /** The customer the conversation belongs to (fromUserName of the connection). */
        transient String owner;
    }
}
