/*
 * Lists budgets per book. Each entry holds a book id and budget amounts tagged by int type, the
 * same shape as RequestBookBudget.
 */
package com.aldator.timiclient.network.model;

import java.util.List;

public class ResponseBookBudget extends ResponseBase {

    public List<BookBudget> book_budget_list;

    public static class BookBudget {

        public long book_id;

        public List<Budget> budget;

        public static class Budget {

            public int type;

            public double budget;
        }
    }
}
