/*
 * Keeps the local bill database (books, items, categories, budgets, images) and the splash ad in
 * step with the remote bill API, using RxJava 1 Observables. The public entry points chain private
 * and public stages with concat, so each stage is subscribed only after the one before it
 * completes, and an error stops the rest. syncAll only downloads; syncWithUpload first pushes
 * local changes and then, when logged in, pulls changes since the last sync. Most stages do their
 * database work on the io scheduler and hand their single null result back to the main thread. All
 * stages share one lazily created instance and read the user id from UserSession.
 */
package com.aldator.timiclient.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanbelio.collection.CollectionUtils;
import com.lanbelio.io.IoUtils;
import com.lanbelio.network.NetworkUtils;
import com.lanbelio.rxjava.SimpleSingleObserver;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.model.BookCategoryBudget;
import com.aldator.timiclient.network.model.RequestBookBudget;
import com.aldator.timiclient.network.model.RequestItemType;
import com.aldator.timiclient.network.model.RequestUploadImage;
import com.aldator.timiclient.network.model.ResponseAd;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.network.model.ResponseBook;
import com.aldator.timiclient.network.model.ResponseBookBudget;
import com.aldator.timiclient.network.model.ResponseBookItem;
import com.aldator.timiclient.network.model.ResponseItem;
import com.aldator.timiclient.network.model.ResponseItemTypeCollection;
import com.aldator.timiclient.network.model.ResponseQiniuToken;
import com.aldator.timiclient.service.AdService;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.QiniuUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DataSyncRepository {

    /**
     * Captured once from their own singletons in the private constructor, so each field stays
     * bound to the instance that existed when getInstance first ran.
     */
    private BillApiClient networkApi;
    private UserSession userSession;
    /**
     * Told about book and item changes after syncAll and syncWithUpload, so screens can reload
     * from the database.
     */
    private ChangeNotifier cacheRefresher;

    /**
     * Set on the first getInstance call and reused after that.
     */
    private static DataSyncRepository instance;

    private DataSyncRepository() {
        networkApi = BillApiClient.getInstance();
        userSession = UserSession.getInstance();
        cacheRefresher = ChangeNotifier.getInstance();
    }

    /**
     * The boolean argument is not read; the result is always a full download, because
     * syncBookItems(0) also removes local books and items that are missing from the response.
     */
    public Observable<Void> syncAll(boolean everything) {
        Observable<Void> ob1 = syncBookItems(0);
        Observable<Void> ob2 = syncItemTypes();
        Observable<Void> ob3 = downloadBookBudgets();

        // Budgets come last because saveBookBudgets maps each server book id to a local id and
        // skips ids it cannot find, so books must already be saved. The map runs once for each
        // value that any stage emits, so listeners may be notified more than once per sync, always
        // on the main thread.
        return Observable.concat(ob2, ob1, ob3)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Void, Void>() {
                    @Override
                    public Void call(Void aVoid) {
                        return finishSync(aVoid);
                    }

                    public Void finishSync(Void result) {
                        cacheRefresher.notifyBookChange();
                        cacheRefresher.notifyItemChange();
                        return null;
                    }
                });
    }

    /**
     * Fetches the ads for the current user and handles them on the io scheduler; the returned
     * Observable emits null without waiting for the image download started inside it.
     */
    public Observable<Void> syncAd() {
        return networkApi.getAds(UserSession.getInstance().getUserId())
                .observeOn(Schedulers.io())
                .map(new Func1<List<ResponseAd>, Void>() {
                    @Override
                    public Void call(List<ResponseAd> responseAds) {
                        return handleAds(responseAds);
                    }

                    public Void handleAds(List<ResponseAd> responseAds) {
                        // A null or empty list returns at once and leaves the stored ads and the
                        // saved splash ad as they were.
                        if (responseAds == null || responseAds.size() == 0) {
                            return null;
                        }
                        AdService.getInstance().setAds(responseAds);
                        // Only an ad that getFirstAdAt returns for location 1, and whose location
                        // field is 1, is kept as the splash ad, stored as Gson JSON. Any other
                        // result clears the saved splash ad.
                        ResponseAd splashAd = AdService.getInstance().getFirstAdAt((short) 1);
                        if (splashAd != null && splashAd.location == 1) {
                            String json = new Gson().toJson(splashAd);
                            PrefsManager.getInstance().setSplashAd(json);
                            if (!TextUtils.isEmpty(json)) {
                                // The image download is subscribed separately from the returned
                                // chain, so its result or failure never reaches the caller of
                                // syncAd.
                                NetworkUtils.get(splashAd.image)
                                        .subscribe(new SimpleSingleObserver<byte[]>() {
                                            @Override
                                            public void onSuc(byte[] o) {
                                                saveAdImage(o);
                                            }

                                            public void saveAdImage(byte[] image) {
                                                // Calls the base observer first, then writes the raw
                                                // bytes to ad.png in the app cache directory,
                                                // replacing any earlier file with that name.
                                                super.onSuc(image);
                                                IoUtils.output(new File(TimiApplication.appContext.getCacheDir(), "ad.png"), image);
                                            }
                                        });
                            }
                        } else {
                            PrefsManager.getInstance().setSplashAd(null);
                        }
                        return null;
                    }
                });
    }

    /**
     * The push stage is always built; the three stages that need a server account stay empty
     * Observables unless the user is logged in. Empty stages complete at once inside concat.
     */
    public Observable<Void> syncWithUpload() {
        Observable<Void> ob0 = syncLocalData();

        Observable ob1 = Observable.empty();
        Observable ob2 = Observable.empty();
        Observable ob3 = Observable.empty();
        if (UserSession.getInstance().isLoggedIn()) {
            // Incremental pulls use the stored last sync time for this user, so syncBookItems
            // skips the stale-data removal it does for 0.
            long syncTime = BillManager.getInstance().getLastSyncTime(UserSession.getInstance().getUserId());

            ob1 = syncBookItems(syncTime);
            ob2 = uploadItemTypes();
            ob3 = uploadBookBudgets();
        }

        // A failing image upload becomes a single null value and normal completion, so it cannot
        // fail the whole sync.
        Observable<Void> ob4 = uploadImages().onErrorReturn(new Func1<Throwable, Void>() {
            @Override
            public Void call(Throwable throwable) {
                return handleUploadError(throwable);
            }

            public Void handleUploadError(Throwable throwable) {
                return null;
            }
        });
        // Order: categories are uploaded, local data is pushed, server changes are pulled, then
        // budgets and images are uploaded. An error in any of the first four stages stops the ones
        // after it. doAfterTerminate notifies listeners on both completion and error, on the main
        // thread.
        return Observable.concat(ob2, ob0, ob1, ob3, ob4)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                        cacheRefresher.notifyBookChange();
                        cacheRefresher.notifyItemChange();
                    }
                });
    }

    /**
     * userId is read once here and used by every stage below, even if the session changes while
     * the chain runs.
     */
    public Observable<Void> syncLocalData() {
        long userId = UserSession.getInstance().getUserId();

        // Starting from just(null) and concatMap postpones the database read until subscription,
        // so it sees the data as it is then, not as it was when the chain was built.
        Observable ob1 = Observable.<Void>just(null)
                .concatMap(new Func1<Void, Observable<List<ResponseItem>>>() {
                    @Override
                    public Observable<List<ResponseItem>> call(Void aVoid) {
                        return loadUnsyncedItems(aVoid);
                    }

                    public Observable<List<ResponseItem>> loadUnsyncedItems(Void nothing) {
                        List<Item> items = BillManager.getInstance().getUnsyncedItems(userId);
                        // No unsynced items gives an empty Observable, so the map below never runs
                        // and no results are applied.
                        if (CollectionUtils.isEmpty(items)) {
                            return Observable.empty();
                        } else {
                            for (Item item : items) {
                                String itemPic = item.getItemPic();
                                // Item pictures whose value starts with "/" are cleared on the
                                // in-memory objects before the request is sent; such values are
                                // not sent to the server by this stage.
                                if (!TextUtils.isEmpty(itemPic) && itemPic.startsWith("/")) {
                                    item.setItemPic(null);
                                }
                            }
                            return networkApi.operateItems(userId, items);
                        }
                    }
                })
                .map(new Func1<List<ResponseItem>, Void>() {
                    @Override
                    public Void call(List<ResponseItem> responseItems) {
                        return saveItemsResult(responseItems);
                    }

                    public Void saveItemsResult(List<ResponseItem> results) {
                        // The server's per-item response goes back to BillManager for this user
                        // id.
                        BillManager.getInstance().applyItemSyncResults(userId, results);
                        return null;
                    }
                });

        Observable ob2 = Observable.<Void>just(null)
                .concatMap(new Func1<Void, Observable<List<ResponseBook>>>() {
                    @Override
                    public Observable<List<ResponseBook>> call(Void aVoid) {
                        return loadUnsyncedBooks(aVoid);
                    }

                    public Observable<List<ResponseBook>> loadUnsyncedBooks(Void nothing) {
                        List<Book> books = BillManager.getInstance().getUnsyncedBooks(userId);
                        if (CollectionUtils.isEmpty(books)) {
                            return Observable.empty();
                        } else {
                            for (Book book : books) {
                                String bookImage = book.getBookImage();
                                // Book images get the same treatment as item pictures: values
                                // starting with "/" are not sent.
                                if (!TextUtils.isEmpty(bookImage) && bookImage.startsWith("/")) {
                                    book.setBookImage(null);
                                }
                            }
                            return networkApi.operateBooks(userId, books);
                        }
                    }
                })
                .map(new Func1<List<ResponseBook>, Void>() {
                    @Override
                    public Void call(List<ResponseBook> responseBooks) {
                        return saveBooksResult(responseBooks);
                    }

                    public Void saveBooksResult(List<ResponseBook> results) {
                        // The server's per-book response goes back to BillManager for this user
                        // id.
                        BillManager.getInstance().applyBookSyncResults(userId, results);
                        return null;
                    }
                });

        // Switches to the io scheduler before reassignItems, which runs after both push stages
        // have finished.
        Observable ob3 = Observable.just(null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object object) {
                        BillManager.getInstance().reassignItems(userId);
                        return null;
                    }
                });

        // Second item pass: it queries getUnsyncedItems again after books are pushed and items
        // reassigned, so it sends whatever is still unsynced at that point.
        Observable ob4 = Observable.<Void>just(null)
                .concatMap(new Func1<Void, Observable<List<ResponseItem>>>() {
                    @Override
                    public Observable<List<ResponseItem>> call(Void aVoid) {
                        return loadUnsyncedItemsAgain(aVoid);
                    }

                    public Observable<List<ResponseItem>> loadUnsyncedItemsAgain(Void nothing) {
                        List<Item> items = BillManager.getInstance().getUnsyncedItems(userId);
                        if (CollectionUtils.isEmpty(items)) {
                            return Observable.empty();
                        } else {
                            for (Item item : items) {
                                String itemPic = item.getItemPic();
                                if (!TextUtils.isEmpty(itemPic) && itemPic.startsWith("/")) {
                                    item.setItemPic(null);
                                }
                            }
                            return networkApi.operateItems(userId, items);
                        }
                    }
                })
                .map(new Func1<List<ResponseItem>, Void>() {
                    @Override
                    public Void call(List<ResponseItem> responseItems) {
                        return saveItemsAgainResult(responseItems);
                    }

                    public Void saveItemsAgainResult(List<ResponseItem> results) {
                        BillManager.getInstance().applyItemSyncResults(userId, results);
                        return null;
                    }
                });

        // Runs on the main thread only after all four earlier stages complete. If BillManager does
        // not report a full sync, it throws, which ends the chain with an error and leaves the
        // last sync time unchanged.
        Observable ob5 = Observable.just(null).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object object) {
                if (!BillManager.getInstance().isFullySynced()) {
                    throw new RuntimeException("数据有误");
                }
                // Only reached after the check passes; it stores the current wall-clock time in
                // UserSession.
                UserSession.getInstance().setLastSyncTime(System.currentTimeMillis());
                return null;
            }
        });

        // concatWith puts the check after the four data stages, so it is subscribed only if none
        // of them failed.
        return Observable.concat(ob1, ob2, ob3, ob4).concatWith(ob5);
    }

    /**
     * Emits a single null for each pending upload once its token arrives. The Qiniu put runs
     * asynchronously, so completion means uploads were started, not finished, and their failures
     * never reach this Observable.
     */
    public Observable<Void> uploadImages() {
        return Observable.<Void>just(null)
                .concatMap(new Func1<Void, Observable<RequestUploadImage>>() {
                    @Override
                    public Observable<RequestUploadImage> call(Void aVoid) {
                        return loadPendingUploads(aVoid);
                    }

                    public Observable<RequestUploadImage> loadPendingUploads(Void nothing) {
                        List<RequestUploadImage> images = BillManager.getInstance().getPendingUploads();
                        // The pending list is read at subscription time; an empty or null result
                        // completes without requesting any token.
                        return CollectionUtils.isEmpty(images) ? Observable.empty() : Observable.from(images);
                    }
                })
                .concatMap(new Func1<RequestUploadImage, Observable<? extends Void>>() {
                    @Override
                    public Observable<? extends Void> call(RequestUploadImage requestUploadImage) {
                        return uploadImage(requestUploadImage);
                    }

                    public Observable<? extends Void> uploadImage(final RequestUploadImage requestUploadImage) {
                        // The user id is read per image when its token request is built, and used
                        // later in the upload callback.
                        final long userId = UserSession.getInstance().getUserId();
                        return BillApiClient.getInstance()
                                .getQiniuToken(userId)
                                .map(new Func1<ResponseQiniuToken, Void>() {
                                    @Override
                                    public Void call(ResponseQiniuToken responseQiniuToken) {
                                        return onQiniuToken(responseQiniuToken);
                                    }

                                    public Void onQiniuToken(ResponseQiniuToken result) {
                                        String token = result.token;
                                        // The bucket comes from the upload type; the last null
                                        // argument goes to the uploader as its options.
                                        QiniuUploader.getInstance()
                                                .put(requestUploadImage.fileLocalPath,
                                                        QiniuUploader.getBucketForType(requestUploadImage.type),
                                                        token, new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                // Only a successful upload changes local data.
                                                // Otherwise nothing is recorded here, and the
                                                // entry's state in BillManager is left as it was.
                                                if (info.isOK()) {
                                                    // The stored URL is the system property app.cdn.url,
                                                    // or the built-in default when it is unset, followed
                                                    // by the key. For example, key "a1.jpg" is appended
                                                    // right after that base, so the base must end with a
                                                    // slash.
                                                    String fullUrl = System.getProperty("app.cdn.url", "https://cdn.example/") + key;
                                                    // typeId together with type tells BillManager which
                                                    // local record gets the new URL.
                                                    BillManager.getInstance().updateLocalField(userId, requestUploadImage.type,
                                                            requestUploadImage.typeId, fullUrl);
                                                }
                                            }
                                        }, null);
                                        return null;
                                    }
                                });
                    }
                });
    }

    /**
     * since is a timestamp; 0 means a full download. The user id is read when the Observable is
     * built, while the saving runs on the io scheduler.
     */
    private Observable<Void> syncBookItems(final long since) {
        return networkApi.getBookItems(UserSession.getInstance().getUserId(), since)
                .observeOn(Schedulers.io())
                .map(new Func1<ResponseBookItem, Void>() {
                    @Override
                    public Void call(ResponseBookItem resp) {
                        return saveBookItems(resp);
                    }

                    public Void saveBookItems(ResponseBookItem resp) {
                        // A full download first removes local books and items that are missing
                        // from the response, so deletions on the server reach the device.
                        // Incremental pulls only add or update.
                        if (since == 0) {
                            BillManager.getInstance().removeStaleBooks(resp.requestUserId, resp.book);
                            BillManager.getInstance().removeStaleItems(resp.requestUserId, resp.item);
                        }
                        BillManager.getInstance().saveBooks(resp.requestUserId, resp.book);
                        BillManager.getInstance().saveItems(resp.requestUserId, resp.item);
                        BookService.getInstance().ensureDefaultBook();
                        // Runs after ensureDefaultBook, so the fallback lookup happens once the
                        // default book step is done. The long id is cast to int: a current book
                        // removed above, for example id 7, is replaced by the default book id.
                        userSession.setCurrentBookLocalId((int) getValidCurrentBookId());
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Downloads the saved category lists and stores them as income (true) and expense (false)
     * order for the user id reported in the response.
     */
    private Observable<Void> syncItemTypes() {
        return networkApi.getItemTypeCollection(UserSession.getInstance().getUserId())
                .observeOn(Schedulers.io())
                .map(new Func1<ResponseItemTypeCollection, Void>() {
                    @Override
                    public Void call(ResponseItemTypeCollection resp) {
                        return saveItemTypes(resp);
                    }

                    public Void saveItemTypes(ResponseItemTypeCollection resp) {
                        BillManager.getInstance().saveCategoryOrder(true, resp.requestUserId, resp.income);
                        BillManager.getInstance().saveCategoryOrder(false, resp.requestUserId, resp.expend);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Gathers category requests on the io scheduler and switches back to the main thread after the
     * request.
     */
    private Observable<Void> uploadItemTypes() {
        return Observable.<Void>just(null)
                .observeOn(Schedulers.io())
                .concatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        return loadItemTypes(aVoid);
                    }

                    public Observable<Void> loadItemTypes(Void nothing) {
                        List<RequestItemType> incomeCategories;
                        // A list is built only when logged in and the matching order string in the
                        // session is non-empty; otherwise it stays empty.
                        if (UserSession.getInstance().isLoggedIn() && !TextUtils.isEmpty(userSession.getIncomeCateOrder())) {
                            incomeCategories = BillManager.getInstance().getCategoryRequests(UserSession.getInstance().getUserId(), true);
                        } else {
                            incomeCategories = new ArrayList<>();
                        }
                        List<RequestItemType> expendCategories;
                        if (UserSession.getInstance().isLoggedIn() && !TextUtils.isEmpty(userSession.getOutcomeCateOrder())) {
                            expendCategories = BillManager.getInstance().getCategoryRequests(UserSession.getInstance().getUserId(), false);
                        } else {
                            expendCategories = new ArrayList<>();
                        }
                        // With both lists empty, nothing is sent and the stage completes without a
                        // value. One non-empty list is enough to send both.
                        if (CollectionUtils.isEmpty(incomeCategories) && CollectionUtils.isEmpty(expendCategories)) {
                            return Observable.empty();
                        } else {
                            return networkApi.setItemTypeCollection(UserSession.getInstance().getUserId(), incomeCategories, expendCategories)
                                    .map(new Func1<ResponseBase, Void>() {
                                        @Override
                                        public Void call(ResponseBase responseBase) {
                                            return onItemTypesSaved(responseBase);
                                        }

                                        // The server response is not inspected; a successful
                                        // request just becomes null.
                                        public Void onItemTypesSaved(ResponseBase responseBase) {
                                            return null;
                                        }
                                    });
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends one request for all books that have a positive server id and at least one positive
     * category budget.
     */
    private Observable<Void> uploadBookBudgets() {
        return Observable.<Void>just(null)
                .observeOn(Schedulers.io())
                .concatMap(new Func1<Void, Observable<Void>>() {

                    @Override
                    public Observable<Void> call(Void aVoid) {
                        return loadBookBudgets(aVoid);
                    }

                    public Observable<Void> loadBookBudgets(Void nothing) {
                        List<RequestBookBudget> books = new ArrayList<>();
                        List<Book> localBooks = BillManager.getInstance().getAllBooks();
                        for (Book book : localBooks) {
                            RequestBookBudget budgetRequest = new RequestBookBudget();
                            // The request uses the book's server id, while the budgets below are
                            // looked up by its local id.
                            budgetRequest.book_id = book.getBookId();
                            budgetRequest.budget = new ArrayList<>();

                            List<BookCategoryBudget> budgets = BillManager.getInstance().getCategoryBudgets(book.getId());
                            for (BookCategoryBudget record : budgets) {
                                // Zero or negative budgets are left out. For example, budgets 0
                                // and 300 on book 12 produce one entry with 300 for book 12.
                                if (record.value > 0) {
                                    RequestBookBudget.Budget b = new RequestBookBudget.Budget();
                                    b.type = record.categoryTypeValue;
                                    b.budget = record.value;
                                    budgetRequest.budget.add(b);
                                }
                            }
                            // A book with no server id yet (0 or less), or without any positive
                            // budget, is skipped, so such books never reach the server here.
                            if (budgetRequest.book_id > 0 && !budgetRequest.budget.isEmpty()) {
                                books.add(budgetRequest);
                            }
                        }
                        // With no qualifying books, nothing is sent and the stage completes
                        // without a value.
                        return CollectionUtils.isEmpty(books) ? Observable.empty() :
                                networkApi
                                        .setBookBudget(UserSession.getInstance().getUserId(), books)
                                        .map(new Func1<ResponseBase, Void>() {
                                            @Override
                                            public Void call(ResponseBase responseBase) {
                                                return onBookBudgetsSaved(responseBase);
                                            }

                                            public Void onBookBudgetsSaved(ResponseBase responseBase) {
                                                return null;
                                            }
                                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Downloads budgets and stores them per local book on the io scheduler.
     */
    private Observable<Void> downloadBookBudgets() {
        return networkApi.getBookBudget(UserSession.getInstance().getUserId())
                .observeOn(Schedulers.io())
                .map(new Func1<ResponseBookBudget, Void>() {
                    @Override
                    public Void call(ResponseBookBudget resp) {
                        return saveBookBudgets(resp);
                    }

                    public Void saveBookBudgets(ResponseBookBudget resp) {
                        for (ResponseBookBudget.BookBudget budget : resp.book_budget_list) {
                            // Server book ids are mapped to local ids; a result of 0 or less, or a
                            // null budget list, skips that book and keeps its local budgets.
                            long bookLocalId = BillManager.getInstance().getBookIdByGlobalId(budget.book_id);
                            if (bookLocalId > 0 && budget.budget != null) {
                                List<BookCategoryBudget> budgets = new ArrayList<>();
                                for (ResponseBookBudget.BookBudget.Budget b : budget.budget) {
                                    budgets.add(new BookCategoryBudget(bookLocalId, b.type, b.budget));
                                }
                                // The new list is built from every entry in the server list for
                                // that book, with no positive-value filter.
                                BillManager.getInstance().saveCategoryBudgets(bookLocalId, budgets);
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the current book id if BillManager still has it; otherwise returns the default book
     * id.
     */
    public long getValidCurrentBookId() {
        long bookId = BookService.getInstance().getCurrentBookId();
        if (!BillManager.getInstance().hasBook(bookId)) {
            bookId = BillManager.getInstance().getDefaultBookId();
        }
        return bookId;
    }

    /**
     * Lazily creates the shared instance on the first call; later calls return the same object.
     */
    public static DataSyncRepository getInstance() {
        if (instance == null) {
            instance = new DataSyncRepository();
        }
        return instance;
    }

}
