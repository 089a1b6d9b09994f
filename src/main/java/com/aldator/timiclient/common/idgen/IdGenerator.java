/*
 * Builds a 64-bit id from a millisecond timestamp measured from a fixed base, a worker id and a
 * sequence number; create picks a random sequence for a single call.
 */
package com.aldator.timiclient.common.idgen;

public class IdGenerator {

    private long workerId; // 确定这个ID是谁创建的
    private long sequence; // 确定当前创建的sequential number

    public IdGenerator(long workerId, long sequence) {
        this.workerId = workerId % 2048l;
        this.sequence = sequence;
    }

    public long compose(long timestamp) {
        // 以2012-1-1作为一个基准时间
        timestamp -= 1325376000000L;
        timestamp = timestamp >= 0l ? timestamp : 0l;
        // Bit layout: the timestamp occupies bit 23 and up, the worker id bits 12–22 (11 bits,
        // hence % 2048), and the sequence bits 0–11 (% 4096).
        long id = (timestamp << 23) | (this.workerId << 12) | (this.sequence % 4096l);
        System.out.println("id:"+id);
        return id;
    }

    public static long create(long workerId, long timestamp) {
        long tmp = (long) (Math.random() * Math.pow(2, 12));
        return new IdGenerator(workerId, tmp).compose(timestamp);
    }

}
