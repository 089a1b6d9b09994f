/*
 * Reads exported bill CSV streams into ConvertItem records. parse sends TYPE_ALIPAY to parseAlipay
 * and every other type to parseWechat; each reader drops the first line, splits each later line on
 * commas, keeps only lines that pass its own data-row test, and has CheckDataBean turn the columns
 * into a ConvertItem. Errors inside a row are swallowed, so a kept row can carry a zero amount, a
 * zero or -1 time, or a null type name.
 */
package com.aldator.timiclient.utils;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Scanner;

public class CsvUtils {

    public static int TYPE_WECHAT = 1;
    public static int TYPE_ALIPAY = 2;

    public static ArrayList<CheckDataBean> parse(InputStream is, int type) {
        if (type == TYPE_ALIPAY) {
            return parseAlipay(is);
        } else {
            return parseWechat(is);
        }
    }

    public static ArrayList<CheckDataBean> parseAlipay(InputStream is) {
        ArrayList<CheckDataBean> beans = new ArrayList<>();
        if (is != null) {
            // The stream is decoded as GBK; the nextLine call below throws NoSuchElementException
            // on an empty stream, because there is no first line to drop.
            Scanner scan = new Scanner(is, "GBK");
            //丢弃第一行
            scan.nextLine();
            while (scan.hasNextLine()) {
                String line = scan.nextLine();
                // The split has no quote handling, so the fixed indexes in parseAlipayRow assume
                // no field contains a comma.
                String[] columns = line.split(",");
                // Only lines whose first column starts with a double quote are treated as data; a
                // blank line gives a single empty column and is skipped.
                if (columns[0].startsWith("\"")) {
                    CheckDataBean dataBean = new CheckDataBean();
                    dataBean.setColumns(columns);
                    dataBean.parseAlipayRow(columns);
                    beans.add(dataBean);
                }

            }
            scan.close();
        }
        return beans;
    }

    public static ArrayList<CheckDataBean> parseWechat(InputStream is) {
        ArrayList<CheckDataBean> beans = new ArrayList<>();
        if (is != null) {
            Scanner scan = new Scanner(is, "UTF-8");
            //丢弃第一行
            scan.nextLine();
            while (scan.hasNextLine()) {
                String line = scan.nextLine();
                String[] columns = line.split(",");
                int parseInt = 0;
                try {
                    // A data row must begin with three digits, e.g. a first column starting 123
                    // gives 123 and is kept, while a text header throws and leaves 0, as does a
                    // first column shorter than three characters.
                    parseInt = Integer.parseInt(columns[0].substring(0, 3));
                } catch (Exception e) {
                    //忽略解析错误
                }
                if (parseInt > 0) {
                    CheckDataBean dataBean = new CheckDataBean();
                    dataBean.parseWechatRow(columns);
                    beans.add(dataBean);
                }
            }
            scan.close();
        }

        return beans;
    }

    public static class CheckDataBean {
        ConvertItem item;
        String[] columns;

        public void setColumns(String[] columns) {
            this.columns = columns;
        }

        public ConvertItem getItem() {
            return item;
        }

        public void parseWechatRow(String[] columns) {
            ConvertItem bean = new ConvertItem();
            try {
                // The first character of the amount column is cut off before parsing, e.g. X12.50
                // gives 12.5.
                bean.amount = Double.parseDouble(columns[5].substring(1, columns[5].length()));
                bean.createTime = parseTime(columns[0], "yyyy-MM-dd HH:mm:ss");
                // Direction comes from column 4; outgoing rows get the remark column1->column2,
                // incoming rows column2->column1, and rows matching neither keep a null type name
                // and remark.
                if (columns[4].contains("支出")) {
                    bean.typeName = "微信支出";
                    bean.remark = String.format("%s->%s", columns[1], columns[2]);
                } else if (columns[4].contains("收入")) {
                    bean.typeName = "微信收入";
                    bean.remark = String.format("%s->%s", columns[2], columns[1]);
                }
            } catch (Exception e) {
                //忽略格式解析错误
            }
            this.item = bean;
        }

        public void parseAlipayRow(String[] columns) {
            ConvertItem bean = new ConvertItem();
            try {
                // Indexes 9, 2, 7, 8 and 10 are fixed positions in the split line; an error at any
                // step keeps the fields already set and leaves the rest at their defaults.
                bean.amount = Double.parseDouble(columns[9]);
                bean.createTime = parseTime(columns[2], "yyyy/MM/dd HH:mm");
                bean.remark = String.format("%s:%s", columns[7], columns[8]);
                if (columns[10].contains("支出")) {
                    bean.typeName = "支付宝支出";
                } else if (columns[10].contains("收入")) {
                    bean.typeName = "支付宝收入";
                }
            } catch (Exception e) {
                //忽略格式解析错误
            }
            this.item = bean;
        }
    }

    public static class ConvertItem {
        //账目金额
        public double amount;
        //账目类型
        public String typeName;
        //账目创建时间
        public long createTime;
        //账目备注
        public String remark;

        @Override
        public String toString() {
            return "ConvertItem{" +
                    "itemMoney=" + amount +
                    ", itemTypeName='" + typeName + '\'' +
                    ", itemCreate=" + createTime +
                    ", remark=" + remark +
                    '}';
        }
    }

    /**
     * Creates a new SimpleDateFormat on each call, using the default locale and time zone, and
     * returns epoch milliseconds; text that fails to parse gives -1.
     */
    public static long parseTime(String time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        long times = -1;
        try {
            times = simpleDateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }
}
