/*
 * Copies one Book's fields into a flat, public, mutable request object through parse. The list
 * overload sends each book, in order, through the single-book overload. Deletion leaves as an int
 * flag, not a boolean.
 */
package com.aldator.timiclient.network.model;

import com.aldator.timiclient.domain.Book;

import java.util.ArrayList;
import java.util.List;

public class RequestBook {
    public long bookId;

    public long globalId;

    public String bookName;

    public int bookType;

    public long bookCreate;

    public double budget;

    public int isBudgetAlert;

    public int budgetTimeDay;

    public String bookCover;

    public String bookImage;

    public String currency;

    public String exchange_rate;

    public int isDelete;


    public static RequestBook parse(Book book) {
        RequestBook requestBook = new RequestBook();
        requestBook.bookId = book.getBookId();
        requestBook.globalId = book.getGlobalId();
        requestBook.bookName = book.getBookName();
        requestBook.bookType = book.getBookType();
        requestBook.bookCreate = book.getBookCreate();
        requestBook.budget = book.getBudget();
        requestBook.isBudgetAlert = book.getIsBudgetAlert();
        requestBook.budgetTimeDay = book.getBudgetTimeDay();
        requestBook.bookCover = book.getBookCover();
        requestBook.bookImage = book.getBookImage();
        requestBook.currency = book.getCurrency();
        requestBook.exchange_rate = book.getExchangeRate();
        // A deleted book becomes 1 and any other book becomes 0, so every flag in the request is
        // an int.
        requestBook.isDelete = book.isDel() ? 1 : 0;
        return requestBook;
    }

    /**
     * Returns a new list with the same size and order as the input. An empty input gives an empty
     * list, and a null input makes the for-each loop throw NullPointerException.
     */
    public static List<RequestBook> parse(List<Book> books) {
        List<RequestBook> requestBooks = new ArrayList<>();
        for (Book book : books) {
            requestBooks.add(parse(book));
        }
        return requestBooks;
    }

}
