package com.aldator.timiclient.domain;

/**
 * A credit task of the credit screen. status: 0 done, 1 not done, 2 not yet claimable,
 * 3 claimable. credit is the server's figure (shown times 10).
 */
public class AccumulatedCreditTask {
    public long id;
    public String name;
    public int credit;
    public int status;

    public AccumulatedCreditTask(long id, String name, int credit, int status) {
        this.id = id;
        this.name = name;
        this.credit = credit;
        this.status = status;
    }
}
