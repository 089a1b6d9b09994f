package com.aldator.timiclient.service;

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


    public void syncBooksLocally(){
        BillManager.getInstance().clearBookData();
        BillManager.getInstance().assignDefaultBook();
        // Runs after the clear and the default assignment but before refresh, so the refresh sees
        // the new current book id.
        UserSession.getInstance().setGestureTime((int) DataSyncRepository.getInstance().getSyncTime());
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
