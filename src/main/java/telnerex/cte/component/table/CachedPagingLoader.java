/*
 * Pages incoming binary messages of encoded rows into a temporary cache file and decodes them back
 * into row objects on demand. addPagedData records each message as a page with its byte offset and
 * row range, decodes only the first page at once, and appends the bytes to the file. load later
 * reads a page's block back and decodes it through createRowObject, which subclasses supply.
 * sortBy decodes every row for its sort key, sorts small offset records and gives each page its
 * share, so load then fetches rows one by one in sorted order. File work runs inside doPrivileged.
 */
package telnerex.cte.component.table;

import telnerex.cte.CteStringBank;
import telnerex.cte.component.Utilities;
import telnerex.cte.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;

import javax.swing.SwingUtilities;

public abstract class CachedPagingLoader<T> extends AbstractPagedDataLoader<T> {
    protected FileOutputStream cacheStream     = null;
    protected FileOutputStream cacheColStream     = null;
    protected File             findCacheFile   = null;
    protected File             colCacheFile   = null;

    /**
     * Does nothing for a page that already holds rows. After a sort, each stub is read by its
     * absolute offset and size; otherwise the whole block at fileOffset is read and decoded in
     * message order. The page must be an OldPageData.
     */
    public synchronized void load(final PageData<T> data) throws Exception {
        AccessController.doPrivileged(new PrivilegedExceptionAction() {
            @Override
            public Object run() throws Exception {
                OldPageData pageInfo = (OldPageData) data;
                if (pageInfo == null) {
                    return null;
                }
                if (pageInfo.getDatas() == null) {
                    if (pageInfo.stubbedData != null) {
                        pageInfo.setDatas(new ArrayList<>());
                        RandomAccessFile raf = new RandomAccessFile(findCacheFile, "r");
                        try {
                            for (Item item : pageInfo.stubbedData) {
                                raf.seek(item.offset);
                                byte bytes[] = new byte[item.size];
                                raf.readFully(bytes);
                                pageInfo.getDatas().add(createRowObject(bytes, item.size, item.type));
                            }
                        } finally {
                            raf.close();
                        }
                    } else {
                        RandomAccessFile raf = new RandomAccessFile(findCacheFile, "r");
                        byte[] message = new byte[pageInfo.byteSize];
                        try {
                            raf.seek(pageInfo.fileOffset);
                            raf.readFully(message);
                        } finally {
                            raf.close();
                        }
                        processData(createItemIterator(message), pageInfo);
                    }
                }
                return null;
            }
        });
    }
    
    /**
     * Appends every decoded item, creating the list at the first item, so a message with no items
     * leaves the page's rows null. The result is always true.
     */
    protected boolean processData(ItemIterator<T> iter, PageData<T> pageData) throws Exception {
        while(iter.next()) {
            if (pageData.getDatas() == null) {
                pageData.setDatas(new ArrayList<T>());
            }
            pageData.getDatas().add(iter.getItem());
        }
        return true;
    }

    protected ItemIterator<T> createItemIterator(byte[] message) {
        return new DeafultItemIterator(message);
    }
    
    
    protected abstract T createRowObject(byte[] bytes, int size, int type) throws Exception;
    
    /**
     * The first call creates a temp file that is removed when the JVM exits, and keeps its stream
     * open. Pages are appended in arrival order and flushed, so the RandomAccessFile reads in load
     * and sortBy1 see them.
     */
    protected void saveData(byte[] data) throws Exception {
        if (findCacheFile == null) {
            findCacheFile = File.createTempFile("pattern", ".suffix");
            findCacheFile.deleteOnExit();
            cacheStream = new FileOutputStream(findCacheFile);
        }
        cacheStream.write(data);
        cacheStream.flush();
    }

    /**
     * Uses the same lazy temp-file scheme as saveData, for a separate column cache file.
     */
    public void saveCols(byte[] data) throws Exception {
        if (colCacheFile == null) {
            colCacheFile = File.createTempFile("colpattern", ".suffix");
            colCacheFile.deleteOnExit();
            cacheColStream = new FileOutputStream(colCacheFile);
        }
        cacheColStream.write(data);
        cacheColStream.flush();
    }

    public void sortBy(final int column, final IColumnValue<T> columnValue, final boolean ascending) {
        AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                sortBy1(column, columnValue, ascending);
                return null;
            }
        });
    }
    
    /**
     * Decodes every row of every page only to read its column value, and keeps just that value
     * with the row's absolute offset, size and type. If pages are added while this runs
     * (ConcurrentModificationException), or an Error such as running out of memory occurs, a
     * message is shown and the pages are left unchanged.
     */
    public void sortBy1(int column, IColumnValue<T> aColumnValue, final boolean aOrder) {
        try {
            List<Item> itemList = new ArrayList<Item>();
            try {
                for (PageData<T> data : pagedDatas) {
                    OldPageData pageData = (OldPageData) data;
                    RandomAccessFile raf = new RandomAccessFile(findCacheFile, "r");
                    byte[] message = new byte[pageData.byteSize];
                    try {
                        raf.seek(pageData.fileOffset);
                        raf.readFully(message);
                    } finally {
                        raf.close();
                    }
                    ItemIterator<T> itemIterator = createItemIterator(message);
                    while (itemIterator.next()) {
                        Item item = new Item();
                        item.offset = pageData.fileOffset + itemIterator.getItemOffset();
                        item.size = itemIterator.getItemSize();
                        item.type = itemIterator.getItemType();
                        item.value = aColumnValue.getColumnValue(itemIterator.getItem(), column);
                        itemList.add(item);
                    }
                }
            } catch (ConcurrentModificationException e) {
                Utilities.showErrorMessage(CteStringBank.Data_is_being_loaded6_Please_wait666.getI18n());
                return;
            } catch (java.lang.Error le) {
                Utilities.showErrorMessage(MessageFormat.format(CteStringBank.Failed_to_sort710012.getI18n(), le.getMessage()));
                return;
            }
            // Sorts ascending when aOrder is true and descending otherwise. Null keys rank after
            // all others when ascending and before them when descending. Keys that are not
            // Comparable compare by their toString text.
            Collections.sort(itemList, new Comparator<Item>() {
                public int compare(Item v1, Item v2) {
                    int ret;
                    final int order = aOrder == true ? 1 : -1;
                    if (v1.value == v2.value) {
                        ret = 0;
                    } else if (v1.value == null) {
                        ret = order;
                    } else if (v2.value == null) {
                        ret = -order;
                    } else if (v1.value instanceof Comparable) {
                        ret = order * ((Comparable) v1.value).compareTo(v2.value);
                    } else {
                        ret = order * (v1.value.toString().compareTo(v2.value.toString()));
                    }
                    return ret;
                }
            });

            // Each page keeps its row count, drops its decoded rows and receives the next rowCount
            // items in sorted order. With pages of 100 and 50 rows, the first 100 sorted items go
            // to the first page, and load decodes them later.
            for (PageData<T> data : pagedDatas) {
                data.setDatas(null);
                List<Item> pageStubbedList = new ArrayList<Item>();
                (( OldPageData)data).stubbedData = pageStubbedList;
                for (int i = 0; i < data.getRowCount(); i ++) {
                    pageStubbedList.add(itemList.remove(0));
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    protected void addPagedData(final byte[] data) {
        try {
            boolean isFirstPage = pagedDatas.size() == 0 ? true : false;
            OldPageData pageInfo = new OldPageData();
            ItemIterator<T> items = createItemIterator(data);
            final int noOfItems = items.getItemCount();
            Logger.instance().println("noOfElements=", noOfItems);
            pageInfo.byteSize = data.length;
            pageInfo.rowCount = items.getItemCount();
            // Offsets chain from the previous page, so fileOffset equals the bytes already written
            // to the cache file. Pages of 500 and 300 bytes put a third page at 800, and rowStart
            // chains the same way.
            if (!isFirstPage) {
                OldPageData lastPageInfo = (OldPageData) pagedDatas.get(pagedDatas.size() - 1);
                pageInfo.fileOffset = lastPageInfo.fileOffset + lastPageInfo.byteSize;
                pageInfo.rowStart = lastPageInfo.rowStart + lastPageInfo.rowCount;
            }
            // The short-circuit means only the first page is decoded now, by processData. The
            // table is notified on the event dispatch thread.
            if (pagedDatas.size() != 0 || processData(items, pageInfo)) {
                pagedDatas.add(pageInfo);
                rowCount += pageInfo.rowCount;
                if (model != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            model.fireTableDataChanged();
                        }
                    });
                }
                saveData(data);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Describes a page stored as a byte range of the cache file. stubbedData is set only by a sort
     * and replaces that range with per-row records. copy carries position and size only, not
     * loaded rows or stubs.
     */
    public class OldPageData extends PageData<T> {
        public int fileOffset;
        public int byteSize;
        public List<Item> stubbedData;

        @Override
        public PageData<T> copy() {
            OldPageData pd = new OldPageData();
            pd.rowCount = rowCount;
            pd.rowStart = rowStart;
            pd.fileOffset = fileOffset;
            pd.byteSize = byteSize;
            return pd;
        }
    }

    public class NewPageData extends OldPageData {
        public List<RowColOffset> rowColOffsets;

        @Override
        public PageData<T> copy() {
            NewPageData pd = new NewPageData();
            pd.rowCount = rowCount;
            pd.rowStart = rowStart;
            pd.fileOffset = fileOffset;
            pd.byteSize = byteSize;
            return pd;
        }
    }

    public class RowColOffset {
        public int rowOffset;
        public int rowSize;
        public int[] colOffset;
        public int offsetInOriginalFile;
        public int sizeInOriginalFile;
    }

    /**
     * Holds one row's sort record: offset is the absolute position of its payload in the cache
     * file, and value is its sort key.
     */
    public class Item {
        public int    offset;
        public int    size;
        public int    type;
        public Object value;
        public T      item;
    }
    
    /**
     * Reads a message made of an int item count and four skipped bytes, then for each item an int
     * type, an int size and that many bytes. If the header cannot be read, the count stays 0 and
     * no items are produced.
     */
    public class DeafultItemIterator implements ItemIterator<T> {
        private DataInputStream messageData;
        private int noOfItemsInMessage;
        private int currentIteratorIndex;
        private int itemSize;
        private byte[] item;
        int offset = -1;
        private int itemType;

        public DeafultItemIterator(byte[] bytes) {
            messageData = new DataInputStream(new ByteArrayInputStream(bytes));
            try {
                noOfItemsInMessage = messageData.readInt();
                messageData.skipBytes(4);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        @Override
        public int getItemOffset() {
            return offset;
        }

        /**
         * Decodes the current payload again on every call.
         */
        @Override
        public T getItem() throws Exception {
            return createRowObject(item, itemSize, itemType);
        }

        @Override
        public int getItemSize() {
            return itemSize;
        }
        
        public final boolean hasNext() {
            if (noOfItemsInMessage == currentIteratorIndex) {
                return false;
            }
            return true;
        }
        
        public boolean next() throws IOException {
            if (!hasNext())
                return false;
            // The value 16 is the 8-byte message header plus the first item's 8 bytes of type and
            // size, so offset marks where the payload starts. Each later payload starts 8 plus the
            // previous size further on: sizes 10 then 4 put payloads at 16 and 34.
            if (offset == -1) {
                // offset of the first item within the message
                offset = 16;
            } else {
                offset += 8 + itemSize;
            }
            itemType = messageData.readInt();
            itemSize = messageData.readInt();
            item = new byte[itemSize];
            messageData.readFully(item, 0, itemSize);
            currentIteratorIndex++;
            return true;
        }

        public int getItemCount() {
            return noOfItemsInMessage;
        }

        public int getItemType() {
            return itemType;
        }
    }
}
