/*
 * Tracks which book is current, stored as a local id in UserSession, and forwards book and budget
 * reads and writes for that book to BillManager. Every current-book method goes through
 * getCurrentBookId, so a stored id that BillManager no longer has falls back to the default book.
 * addBook also makes the new book current and broadcasts the change through both the content
 * resolver and ChangeNotifier.
 */
package com.aldator.timiclient.service;

import android.content.Context;

import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.currency.CurrencyRates;
import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.model.BookCategoryBudget;

import java.util.List;

public class BookService {
    private UserSession userSession;
    private Context context;

    private BookService(Context context){
        this.context = context;
        userSession = UserSession.getInstance();
    }

    public long getCurrentBookId(){
        long bookId = userSession.getCurrentBookLocalId();
        // If the stored id names a book BillManager no longer has, the default book id is returned
        // instead; the stored value itself is not rewritten.
        if(!BillManager.getInstance().hasBook(bookId)){
            //reset currentBookId to defaultBook
            bookId = BillManager.getInstance().getDefaultBookId();
        }
        return bookId;
    }

    public void setCurrentBook(long bookId){
        userSession.setCurrentBookLocalId(bookId);
    }

    public Book getCurrentBook(){
        return BillManager.getInstance().getBookById(getCurrentBookId());
    }

    public String getBookName(long bookId){
        Book book = BillManager.getInstance().getBookById(bookId);
        // Returns null for an unknown id.
        return book != null ? book.getBookName() : null;
    }

    /**
     * Synchronized, so two callers of this method cannot both see a count of zero and each create
     * a book; a book is created only when none exist.
     */
    public synchronized void ensureDefaultBook() {
        if (BillManager.getInstance().getBookCount() == 0){
            Book book = new Book();
            book.setBookName("日常账本");
            book.setBookCreate(System.currentTimeMillis());
            book.setBookCover("book_cover_0.png");
            book.setBookImage("background1.png");
            book.setBookType(10000);
            book.setCurrency(CurrencyRates.getInstance().getDefaultCurrency().currency);
            book.setExchangeRate(CurrencyRates.getInstance().getDefaultCurrency().exchangeRate);
            // reset is false, so the default book becomes current but is not recorded as newly
            // created.
            addBook(book,false);
        }
    }

    public long addBook(Book book, boolean reset) {
        long bookId = BillManager.getInstance().addBook(book);
        // The new book always becomes current; the id is narrowed to int before it is stored.
        userSession.setCurrentBookLocalId((int) bookId);
        if(reset) {
            userSession.setNewCreateBookLocalId((int) bookId);
        }
        TimiApplication.appContext.getContentResolver().notifyChange(ChangeNotifier.buildUri("bookListChanged"), null);
        ChangeNotifier.getInstance().notifyBookChange();
        return bookId;
    }

    public void setBookBudget(double budget){
        BillManager.getInstance().setBookBudget(getCurrentBookId(),budget);
    }

    public double getCurrentBookBudget(){
        return BillManager.getInstance().getBookBudget(getCurrentBookId());
    }

    public double getBookBudget(long bookId){
        return BillManager.getInstance().getBookBudget(bookId);
    }

    public void setBudgetTimeDay(int key){
        BillManager.getInstance().setBudgetTimeDay(getCurrentBookId(),key);
    }

    public int getCurrentBudgetTimeDay(){
        return BillManager.getInstance().getBudgetTimeDay(getCurrentBookId());
    }

    public void setCategoryBudgets(List<BookCategoryBudget> budgets) {
        BillManager.getInstance().saveCategoryBudgets(getCurrentBookId(),budgets);
    }

    /**
     * Raises the book budget to cover the category total but never lowers it. With a budget of
     * 1000, categories of 300 and 500 leave it at 1000, while 600 and 700 raise it to 1300. The
     * categories are saved after the total.
     */
    public void setCategoryBudgetsAndTotal(List<BookCategoryBudget> budgets) {
        long bookId = getCurrentBookId();
        double total = 0;
        double currentBudget = 0;
        for (BookCategoryBudget budget : budgets) {
            total += budget.value;
        }
        currentBudget = getBookBudget(bookId);
        BillManager.getInstance().setBookBudget(bookId, Math.max(currentBudget, total));
        BillManager.getInstance().saveCategoryBudgets(bookId, budgets);
    }

    public List<Book> getAllBooks(){
        return BillManager.getInstance().getAllBooks();
    }

    private static BookService instance;
    /**
     * Created on first call with the application context.
     */
    public static BookService getInstance(){
        if (null==instance){
            instance=new BookService(TimiApplication.appContext);
        }
        return instance;
    }
}
