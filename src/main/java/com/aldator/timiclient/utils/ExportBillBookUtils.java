/*
 * Exports every bill book as CSV files packed into two zip archives in external storage, one
 * encoded as GBK and one as UTF-8. exportBooks first builds an in-memory map from CSV file name to
 * text lines, then exportToZip writes each entry into a fresh temporary folder, zips the written
 * files with ZipCompressor and removes the folder. Both archive names come from the session user
 * name and the current day, so a second export on the same day replaces the earlier files.
 * exportBooks is synchronized so two exports cannot interleave on those shared paths.
 */
package com.aldator.timiclient.utils;

import android.os.Environment;
import android.util.Pair;

import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.db.dao2.BillsBookItemDao;
import com.aldator.timiclient.db.dao2.BookDao;
import com.aldator.timiclient.service.UserSession;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportBillBookUtils {


    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Files and empty folders are removed directly; a folder with entries has each child
        // removed recursively first, because File.delete fails on a folder that is not empty.
        if (file.isFile() || file.list().length == 0) {
            file.delete();//如果是文件或是空文件夹
        } else {
            //递归删除文件夹下的所有文件
            for (File listFile : file.listFiles()) {
                deleteRecursively(listFile);
                listFile.delete();
            }
            file.delete();
        }
    }


    public static synchronized Pair<File, File> exportBooks() {
        Map<String, List<String>> fileMap = buildBookCsvMap();
        String format = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File gbkFile = exportToZip(new File(Environment.getExternalStorageDirectory(), String.format("%s_%s_gbk.zip", UserSession.getInstance().getUserName(), format)),
                fileMap, "gbk");
        File utf8File = exportToZip(new File(Environment.getExternalStorageDirectory(), String.format("%s_%s_utf8.zip", UserSession.getInstance().getUserName(), format)),
                fileMap, "utf-8");
        // Either side of the pair is null when building that archive failed.
        return new Pair<File, File>(gbkFile, utf8File);
    }

    private static Map<String, List<String>> buildBookCsvMap() {
        Map<String, List<String>> fileMap = new HashMap<>();
        List<Book> books = BookDao.getInstance().listBooks();
        BillsBookItemDao billsBookItemDao = BillsBookItemDao.getInstance();
        for (Book book : books) {
            String fileName = null;
            List<String> lines = new ArrayList<>();
            long localBookId = book.getId();
            long remoteBookId = book.getBookId();
            String bookName = book.getBookName();

            // A remote id of 0 falls back to the local id in the file name; two books giving the
            // same name share one map key, and the later book's lines replace the earlier ones.
            fileName = String.format("%s_%s.csv", bookName, remoteBookId);
            if (remoteBookId == 0) {
                fileName = String.format("%s_%s.csv", bookName, localBookId);
            }

            //获取账本下所有的账目
            List<Item> itemsByBook = billsBookItemDao.getItemsByBook(localBookId, false);
            for (Item item : itemsByBook) {
                //账目编号,类型,账目名称,金额,时间,备注,相关图片地址
                String lineInfo = String.format("%s,%s,%s,%.2f,%s,%s,%s\n"
                        , item.getItemId() + "\t"
                        , item.getItemType() > 0 ? "支出" : "收入"
                        , StringUtils.escapeCsv(item.getItemTypeName())
                        , item.getItemMoney()
                        , DateUtils.formatDateTime(item.getItemCreate())
                        , item.getRemark() == null ? "" : StringUtils.escapeCsv(item.getRemark())
                        , item.getItemPic() == null ? "" : item.getItemPic());
                lines.add(lineInfo);
            }
            fileMap.put(fileName, lines);
        }

        return fileMap;
    }

    private static File exportToZip(File file, Map<String, List<String>> billBookMap, String encoding) {
        File zipFile = file;
        // Each pass gets its own working folder named from the user and the current millisecond,
        // and it is removed after zipping.
        File parentDir = new File(Environment.getExternalStorageDirectory(),
                String.format("%s_%d", UserSession.getInstance().getUserName(), System.currentTimeMillis()));
        parentDir.mkdirs();
        List<File> files = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : billBookMap.entrySet()) {
            String fileName = entry.getKey();
            File csvFile = new File(parentDir, fileName);
            List<String> lines = entry.getValue();
            // A CSV that fails to write is left out of the archive instead of failing the whole
            // export.
            if (writeCsvFile(csvFile, lines, encoding)) {
                files.add(csvFile);
            }
        }

        // Constructing the compressor deletes any existing file at the target path.
        ZipCompressor zc = new ZipCompressor(file);
        try {
            zc.compress(files);
            deleteRecursively(parentDir);
        } catch (Exception e) {
            e.printStackTrace();
            deleteRecursively(parentDir);
            zipFile = null;
        }

        return zipFile;
    }

    private static boolean writeCsvFile(File file, List<String> lines, String encoding) {
        boolean flag = true;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if ("utf-8".equals(encoding)) {
                // UTF-8 files begin with the standard UTF-8 byte order mark so spreadsheet
                // programs can detect the encoding; GBK files get none.
                fos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            }
            // The header row uses the same encoding as the item lines.
            fos.write("账目编号,类型,账目名称,金额,时间,备注,相关图片\n".getBytes(encoding));
            for (String line : lines) {
                fos.write(line.getBytes(encoding));
            }
            fos.flush();
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return flag;
    }

    public static class ZipCompressor {
        private File targetFile;

        public ZipCompressor(File file) {
            targetFile = file;
            targetFile.delete();
        }

        /**
         * Exceptions, including those rethrown by addFile, are logged here and passed on to the
         * caller.
         */
        public void compress(List<File> files) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                CheckedOutputStream cos = new CheckedOutputStream(fileOutputStream, new CRC32());
                ZipOutputStream out = new ZipOutputStream(cos);

                for (File file : files) {
                    // Top-level entries get an empty prefix, so each CSV sits at the archive root;
                    // a folder would add name/ prefixes through addDirectory.
                    addEntry(file, out, "");
                }
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        private void addEntry(File file, ZipOutputStream out, String prefix) {
            if (file.isDirectory()) {
                addDirectory(file, out, prefix);
            } else {
                addFile(file, out, prefix);
            }
        }

        private void addDirectory(File file, ZipOutputStream out, String prefix) {
            if (!file.exists()) {
                return;
            }
            File[] nextFiles = file.listFiles();
            for (int i = 0; i < nextFiles.length; i++) {
                addEntry(nextFiles[i], out, prefix + file.getName() + "/");
            }
        }

        private void addFile(File file, ZipOutputStream out, String prefix) {
            if (!file.exists()) {
                return;
            }
            try {
                BufferedInputStream bi = new BufferedInputStream(new FileInputStream(file));
                // The entry is named prefix plus file name; a file that no longer exists is
                // skipped above without failing the archive.
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                int count;
                byte data[] = new byte[8192];
                // Copies in 8192-byte chunks until read returns -1 at end of file.
                while ((count = bi.read(data, 0, 8192)) != -1) {
                    out.write(data, 0, count);
                }
                bi.close();
            } catch (Exception e) {
                // Wrapped in RuntimeException so that compress logs it and passes it on to
                // exportToZip.
                throw new RuntimeException(e);
            }
        }
    }

}
