/*
 * Runs one BillsBookDao query off the main thread and hands the result to a listener. params[0]
 * picks the query by action code, params[1] is the book id, and for the monthly queries params[2]
 * and params[3] are year and month. doInBackground makes a new dao for each run using the context
 * field, and onPostExecute passes the untyped result, null for an unknown code, to the listener on
 * the main thread.
 */
package com.aldator.timiclient.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.aldator.timiclient.db.dao.BillsBookDao;

public class DaoTask extends AsyncTask<Object, Integer, Object> {

    private Context context;
    private OnResultListener listener;

    @Override
    protected Object doInBackground(Object... params) {
        Object result = null;
        // These casts unbox the varargs: params[0] must be an Integer, params[1] a Long, and year
        // and month Integers; an Integer book id would throw ClassCastException.
        int action = (int) params[0];
        // Codes 1, 2, 10, 11, 20 and 41 read book, year and month; 30 and 31 read only the book
        // id; any other code matches no case and returns null.
        switch (action) {
            case 1: {
                long bookId = (long) params[1];
                int year = (int) params[2];
                int month = (int) params[3];
                BillsBookDao dao = new BillsBookDao(context);
                result = dao.getMonthlyExpenses(bookId, year, month);
                break;
            }
            case 2: {
                long bookId = (long) params[1];
                int year = (int) params[2];
                int month = (int) params[3];
                BillsBookDao dao = new BillsBookDao(context);
                result = dao.getMonthlyIncomes(bookId, year, month);
                break;
            }
            case 10: {
                long bookId = (long) params[1];
                int year = (int) params[2];
                int month = (int) params[3];
                BillsBookDao dao = new BillsBookDao(context);
                result = dao.getExpenseCategories(bookId, year, month);
                break;
            }
            case 11: {
                long bookId = (long) params[1];
                int year = (int) params[2];
                int month = (int) params[3];
                BillsBookDao dao = new BillsBookDao(context);
                result = dao.getIncomeCategories(bookId, year, month);
                break;
            }
            case 20: {
                long bookId = (long) params[1];
                int year = (int) params[2];
                int month = (int) params[3];
                BillsBookDao dao = new BillsBookDao(context);
                result = dao.getMonthlyTotals(bookId, year, month);
                break;
            }
            case 41: {
                long bookId = (long) params[1];
                int year = (int) params[2];
                int month = (int) params[3];
                BillsBookDao dao = new BillsBookDao(context);
                result = dao.getMonthlyTotalsWithBalance(bookId, year, month);
                break;
            }
            case 30: {
                long bookId = (long) params[1];
                BillsBookDao dao = new BillsBookDao(context);
                result = dao.getEarliestDate(bookId);
                break;
            }
            case 31: {
                long bookId = (long) params[1];
                BillsBookDao dao = new BillsBookDao(context);
                result = dao.getDateRange(bookId);
                break;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (listener != null) {
            listener.onResult(o);
        }
    }

    public interface OnResultListener {
        void onResult(Object data);
    }
}
