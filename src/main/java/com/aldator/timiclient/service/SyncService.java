package com.aldator.timiclient.service;

import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.network.DataSyncRepository;

public class SyncService {
    /**
     * Volatile is required for double-checked locking, so other threads never see a partly built
     * instance.
     */
    private static volatile SyncService instance;
    public static SyncService getInstance(){
        if (instance == null){
            synchronized (SyncService.class){
                if (instance == null){
                    instance = new SyncService();
                }
            }
        }
        return instance;
    }


    /**
     * Local repairs run before the database is used at start-up: duplicate and orphaned books,
     * budgets of a logged-out user, invalid budget days.
     */
    public void prepare(){
        syncBooksLocally();
        resetBudgetsIfNotLoggedIn();
        fixBudgetDays();
    }

    /**
     * At application start: fetches the ads (the splash ad is kept for the next launch).
     */
    public void startSync(){
        DataSyncRepository.getInstance().syncAd().subscribe(new EmptyResultSubscriber<Void>());
    }

    /**
     * Uploads local changes (and downloads the server's when logged in); results are ignored.
     */
    public void sync(){
        DataSyncRepository.getInstance().syncWithUpload().subscribe(new EmptyResultSubscriber<Void>());
    }

    public void syncBooksLocally(){
        BillManager.getInstance().clearBookData();
        BillManager.getInstance().assignDefaultBook();
        // Runs after the clear and the default assignment but before refresh, so the refresh sees
        // the new current book id.
        UserSession.getInstance().setCurrentBookLocalId((int) DataSyncRepository.getInstance().getValidCurrentBookId());
        BillManager.getInstance().refreshBooks();
    }

    public void resetBudgetsIfNotLoggedIn(){
        // reset user budgets if not logged in
        if(!UserSession.getInstance().isLoggedIn()){
            BillManager.getInstance().resetBudgets();
        }
    }

    public void fixBudgetDays(){
        BillManager.getInstance().fixInvalidBudgetDays();
    }
}
