/*
 * Pairs a book id with a list of budget amounts, each tagged by an int type.
 */
package com.aldator.timiclient.network.model;

import java.util.List;

public class RequestBookBudget {

    public long book_id;

    public List<Budget> budget;


    public static class Budget {

        public int type;

        public double budget;
    }

}
