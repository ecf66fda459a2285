/*
 * Keeps the app's menu in two forms and moves both between memory and persistent storage. The
 * first is a flat item list held in five parallel vectors; each item's codes value names the
 * titles value of its parent, as removeByCode shows. That list comes from the "newmenufiles"
 * record store, a text file on a file root, or built-in defaults, and rewriteStore or saveFile
 * write it back. The second is a list of menu groups, each a vector led by a header ListEntry,
 * kept in the "business" record store together with the storage mode and the item count.
 * buildDefaults or loadBusinessStore must set the mode before load runs, and changes are reported
 * through HBMain.instance.menuUpdateState.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Every method that opens one of the two record stores closes it again in its own finally block.
 */
public final class MenuStore {
   /**
    * Handle of the "newmenufiles" store, opened by load and rewriteStore and closed in their
    * finally blocks.
    */
   private RecordStore recordStore;
   private static String menuStoreName = "newmenufiles";
   /**
    * Handle of the "business" store; each method that uses it opens it and closes it again.
    */
   private RecordStore businessStore;
   private static String businessStoreName = "business";
   /**
    * titles, codes, kinds, counts and notes are parallel: index i in each belongs to the same
    * item, so every add or remove must touch all five. In the built-in defaults titles hold item
    * ids, codes the parent's id, kinds the display name and counts the number getItemsFor sorts
    * by.
    */
   private Vector titles;
   private Vector codes;
   private Vector kinds;
   private Vector counts;
   private Vector notes;
   /**
    * Set by getFileUrl; writeFile and readFile open whatever it holds at the time.
    */
   private String fileUrl = null;
   /**
    * Scratch record reused by writeRecords and loadRecords; its fields are copied into the vectors
    * before the next item overwrites them.
    */
   private ItemRecord entry;
   /**
    * Set false when load runs in file or phone mode and when writeRecords finds the record store
    * full.
    */
   public boolean rmsMode = true;
   /**
    * True after parseFile or loadRecords refill the list, false after clearAll.
    */
   public boolean loaded;
   /**
    * Titles whose descendants removeByCode still has to remove.
    */
   private Vector pending = new Vector();
   /**
    * While true, the next removeByCode call removes the items with the given code, and that call
    * sets it false.
    */
   public boolean fresh = true;
   /**
    * Each element is a Vector of ListEntry: element 0 is the group header and the rest are its
    * sub-entries.
    */
   private Vector menuGroups;
   /**
    * Headers whose visible flag is "1", rebuilt by refreshTopItems.
    */
   public Vector topItems = new Vector();
   /**
    * Storage mode of the item list: "RMS", "FILES" or "PHONE". It stays null until buildDefaults
    * or loadBusinessStore sets it.
    */
   private String mode;
   /**
    * Expected item count; a value of 0 turns off the mismatch check in loadRecords.
    */
   private int count;
   /**
    * itemCodes, itemNames and itemValues are parallel, with 18 entries each, one per default group
    * header built by buildDefaults.
    */
   private String[] itemCodes = new String[] { "HBAddBook", "HBCustomer", "21", "HBComFunction", "HBPhoneCall", "HBMsgRubik", "HBCharge", "HBAccount", "HBSysAdmin", "1", "2", "3", "7", "8", "9", "11", "10", "4" };
   private String[] itemNames = new String[] { "通讯录", "客服", "购物", "常用", "通话", "短信", "充值", "账户", "系统", "百宝箱", "新闻", "休闲", "生活", "书院", "图片", "游戏", "软件", "下载" };
   private String[] itemValues = new String[] { "1000", "1000", "1092", "1000", "1000", "1000", "1000", "1000", "1000", "1074", "1082", "1091", "1088", "1061", "1088", "1048", "1068", "1067" };
   /**
    * Groups after this index (9 to 17 of 18) get sub-items in buildDefaults and supply the rows of
    * getFooterItems.
    */
   private int groupOffset = 8;

   /**
    * Only creates empty containers; mode is left null, so load cannot run until buildDefaults or
    * loadBusinessStore has set it.
    */
   public MenuStore() {
      this.entry = new ItemRecord();
      this.titles = new Vector();
      this.codes = new Vector();
      this.kinds = new Vector();
      this.counts = new Vector();
      this.notes = new Vector();
      this.menuGroups = new Vector();
      this.loaded = true;
   }

   /**
    * Replaces the groups with the 18 built-in ones and deletes both record stores, so the groups
    * exist only in memory until saveStores writes them again.
    */
   public final void buildDefaults() {
      // Of what loadBusinessStore reads, only count outlives the next steps: the groups are
      // cleared and the mode is reset below.
      if(this.menuGroups.size() == 0) {
         this.loadBusinessStore();
      }

      this.menuGroups.removeAllElements();
      // With the menu store gone, a later load opens an empty store and falls back to the built-in
      // default items.
      deleteStores();
      this.mode = "RMS";

      Vector subItems = new Vector();
      // 18 groups, taken from the length of itemNames.
      int groupCount = this.itemNames.length;
      this.menuGroups.removeAllElements();
      // Sub-item names and codes, consumed pairwise by the groups that carry sub-items
      String[] names = new String[]{"商城浏览", "团购秒杀", "新品上架", "人气排行", "定制商品", "购物反馈", "交易查询"};
      String[] codes = new String[]{"17328", "17324", "17325", "17326", "17327", "17417", "17329"};
      subItems.addElement(names);
      subItems.addElement(codes);
      names = new String[]{"彩票开奖", "常用号码", "号码归属", "区号邮编", "身份证查询", "IP地址查询"};
      codes = new String[]{"183", "184", "167", "168", "165", "166"};
      subItems.addElement(names);
      subItems.addElement(codes);
      names = new String[]{"今日头条", "国内焦点", "社会民生", "军事新闻", "国际焦点", "娱乐八卦", "奇闻趣事", "历史秘闻", "篮球NBA", "国际足球"};
      codes = new String[]{"1137", "112", "17108", "117", "113", "114", "1018", "1064", "116", "812"};
      subItems.addElement(names);
      subItems.addElement(codes);
      names = new String[]{"浪漫七夕", "未解之谜", "开心笑话", "故事世界", "星座占卜", "经典语录", "心理测试"};
      codes = new String[]{"17420", "17301", "109", "1385", "199", "1268", "1016"};
      subItems.addElement(names);
      subItems.addElement(codes);
      names = new String[]{"两性私语 ", "情感驿站", "恋爱秘籍", "健康生活", "地方美食", "心理职场", "美容瘦身"};
      codes = new String[]{"17230", "818", "17229", "1153", "17244", "1183", "1276"};
      subItems.addElement(names);
      subItems.addElement(codes);
      names = new String[]{"青春校园", "悬疑恐怖", "都市言情", "玄幻武侠", "军事历史"};
      codes = new String[]{"829", "833", "828", "826", "832"};
      subItems.addElement(names);
      subItems.addElement(codes);
      names = new String[]{"搞笑雷图", "美女写真 ", "个性其它", "时尚街拍", "动漫游戏", "艺术风景", "名车酷图", "宽屏壁纸", "大屏壁纸"};
      codes = new String[]{"1376", "1021", "1028", "1175", "1023", "1022", "1187", "17296", "17297"};
      subItems.addElement(names);
      subItems.addElement(codes);
      names = new String[]{"热门推荐", "网游专区", "角色扮演", "动作格斗", "体育竞技", "模拟飞行", "策略回合", "冒险射击", "棋牌益智"};
      codes = new String[]{"1231", "1240", "1232", "1233", "1234", "1235", "1236", "1237", "1239"};
      subItems.addElement(names);
      subItems.addElement(codes);
      names = new String[]{"精品推荐", "装机必备", "网络浏览", "影音图像", "聊天输入", "系统安全", "通讯辅助", "实用查询"};
      codes = new String[]{"1216", "1215", "1401", "1402", "1403", "1404", "1405", "1406"};
      subItems.addElement(names);
      subItems.addElement(codes);
      names = new String[]{"手机铃声", "手机主题"};
      codes = new String[]{"1213", "1307"};
      subItems.addElement(names);
      subItems.addElement(codes);
      int groupIndex = 0;

      for(; groupIndex < groupCount; ++groupIndex) {
         ListEntry header = new ListEntry();
         Vector group = new Vector();
         header.name = this.itemNames[groupIndex];
         header.code = this.itemCodes[groupIndex];
         header.visible = "1";
         header.index = String.valueOf(groupIndex);
         header.value = this.itemValues[groupIndex];
         header.status = "0";
         group.addElement(header);
         // Ten groups take sub-items: the one with code "21" (index 2) and indexes 9 to 17. They
         // take the pairs in order, so index 2 gets the first pair and index 17 the tenth, which
         // uses up all ten pairs.
         if(header.code.equals("21") || groupIndex > this.groupOffset) {
            // Element 0 is always the next name array and element 1 its code array, because each
            // used pair is removed below.
            int subCount = ((String[])subItems.elementAt(0)).length;

            for(int subIndex = 0; subIndex < subCount; ++subIndex) {
               // Sub-entries get only name, code and visible. Index, value and status stay null,
               // and saveStores writes them as empty fields.
               ListEntry subEntry = new ListEntry();
               subEntry.name = ((String[])subItems.elementAt(0))[subIndex];
               subEntry.code = ((String[])subItems.elementAt(1))[subIndex];
               subEntry.visible = "1";
               group.addElement(subEntry);
            }

            // Removing at 0 twice drops the names array and then the codes array that moved into
            // slot 0.
            subItems.removeElementAt(0);
            subItems.removeElementAt(0);
         }

         this.menuGroups.addElement(group);
      }

      // Marks the groups as changed in menuUpdateState.
      updateHbState();
      this.refreshTopItems();
   }

   /**
    * Fills the item list according to mode. "RMS" reads the menu store, "FILES" reads the file,
    * and any other mode just empties the list. A null mode throws NullPointerException on the
    * first comparison.
    */
   public final void load() {
      if(this.mode.equals("RMS")) {
         this.rmsMode = true;

         try {
            // With create set to true, a missing store is created empty, which sends loadRecords
            // to the built-in defaults.
            this.recordStore = RecordStore.openRecordStore(menuStoreName, true);
            // False means the record count disagreed with count; loadRecords has already deleted
            // both stores, and the list is emptied here.
            boolean recordsOk = this.loadRecords();
            if(!recordsOk) {
               this.clearAll();
            }
         } catch (RecordStoreFullException e) {
            e.printStackTrace();
         } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
         } catch (RecordStoreException e) {
            e.printStackTrace();
         } finally {
            try {
               // If loadRecords already closed the store, this close throws
               // RecordStoreNotOpenException, which is caught.
               this.recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
               e.printStackTrace();
            } catch (RecordStoreException e) {
               e.printStackTrace();
            }
         }

      } else if(this.mode.equals("FILES")) {
         this.rmsMode = false;
         if(this.getFileUrl() != null) {
            // Null means the file is missing or unreadable; one retry follows before the list is
            // emptied.
            String content = this.readFile();
            if(content != null) {
               this.parseFile(content);
               return;
            }

            String retryContent = this.readFile();
            if(retryContent != null) {
               this.parseFile(retryContent);
               return;
            }

            this.clearAll();
         } else {
            try {
               // Without file support or roots, record 1 is set to "PHONE" so that
               // loadBusinessStore reads that mode later. Both mode strings encode to 7 bytes (2
               // length bytes plus 5), so the length of "FILES" covers all of "PHONE".
               this.businessStore = RecordStore.openRecordStore(businessStoreName, true);
               byte[] phoneMode = encodeUtf("PHONE");
               this.businessStore.setRecord(1, phoneMode, 0, encodeUtf("FILES").length);
               this.mode = "PHONE";
               this.clearAll();
            } catch (Exception e) {
               // Any failure, such as a missing record 1, leaves mode unchanged. The store is
               // closed here and again in finally, with both errors ignored.
               try {
                  this.businessStore.closeRecordStore();
               } catch (Exception closeError) {
               }
            } finally {
               try {
                  this.businessStore.closeRecordStore();
               } catch (Exception closeError) {
               }
            }
         }

      } else {
         // Other modes, "PHONE" among them, keep no item list.
         this.clearAll();
      }
   }

   /**
    * Fills the item lists from file content in the saveFile format: "#title,code,kind,count,note"
    * for each item, with "#:" after the last one.
    */
   private void parseFile(String content) {
      this.loaded = true;
      this.titles.removeAllElements();
      this.codes.removeAllElements();
      this.kinds.removeAllElements();
      this.counts.removeAllElements();
      this.notes.removeAllElements();
      int end = 0;
      // The loop stops once position reaches the index just before the last ':'. Example:
      // "#a,b,c,d,e#:" has ':' at 11, so the first pass reads characters 1 to 9 and sets position
      // to 10, which ends the loop.
      int endMark = content.lastIndexOf(":");

      for(int position = 0; position < endMark - 1; position = end) {
         int start = content.indexOf("#", end) + 1;
         end = content.indexOf("#", start);
         // A field holding '#' or ',' shifts the split, and each item needs at least five fields,
         // or the array access fails.
         String[] fields = FormScreen.split(content.substring(start, end), ",");
         this.titles.addElement(fields[0]);
         this.codes.addElement(fields[1]);
         this.kinds.addElement(fields[2]);
         this.counts.addElement(fields[3]);
         this.notes.addElement(fields[4]);
      }
   }

   /**
    * Empties the item list and the pending queue and marks the list as not loaded; the stores and
    * the file are left as they are.
    */
   public final void clearAll() {
      this.loaded = false;
      if(this.titles != null && this.titles.size() > 0) {
         this.titles.removeAllElements();
         this.codes.removeAllElements();
         this.kinds.removeAllElements();
         this.counts.removeAllElements();
         this.notes.removeAllElements();
      }

      if(this.pending != null && this.pending.size() > 0) {
         this.pending.removeAllElements();
      }

   }

   /**
    * Returns the items whose codes entry equals code as a table indexed [field][item]: fields 0
    * title, 1 code, 2 kind, 3 count, 4 note. Items are ordered by count, ascending. Returns null
    * only when the list is empty; when nothing matches the table is 5 by 0.
    */
   public final String[][] getItemsFor(String code) {
      if(this.codes == null || this.codes.size() == 0) {
         return null;
      }

      Vector matches = new Vector();
      if(this.codes.size() > 0) {
         int size = this.codes.size();
         for(int index = 0; index < size; ++index) {
            String itemCode = this.codes.elementAt(index).toString();
            if(itemCode.equals(code)) {
               ItemRecord match = new ItemRecord();
               match.kind = this.kinds.elementAt(index).toString();
               match.title = this.titles.elementAt(index).toString();
               match.code = this.codes.elementAt(index).toString();
               match.count = this.counts.elementAt(index).toString();
               match.note = this.notes.elementAt(index).toString();
               matches.addElement(match);
            }
         }
      }

      // sortByCount parses each count with Integer.parseInt, so a non-numeric count throws
      // NumberFormatException.
      matches = sortByCount(matches);
      int matchCount = matches.size();
      String[][] table = new String[5][matchCount];
      if(matches != null && matchCount > 0) {
         matchCount = matches.size();

         for(int row = 0; row < matchCount; ++row) {
            table[0][row] = ((ItemRecord)matches.elementAt(row)).title;
            table[1][row] = ((ItemRecord)matches.elementAt(row)).code;
            table[2][row] = ((ItemRecord)matches.elementAt(row)).kind;
            table[3][row] = ((ItemRecord)matches.elementAt(row)).count;
            table[4][row] = ((ItemRecord)matches.elementAt(row)).note;
         }

         // matches is local, so clearing it leaves the stored lists untouched.
         matches.removeAllElements();
      }

      return table;
   }

   /**
    * Bubble sort in place by numeric count, ascending. It swaps only when the left count is
    * strictly greater, so equal counts keep their order. Example: counts 2, 1, 3 become 1, 2, 3
    * once the first pass swaps 2 and 1.
    */
   private static Vector sortByCount(Vector items) {
      int size = items.size();

      for(int pass = 0; pass < size; ++pass) {
         for(int index = 0; index < size - pass - 1; ++index) {
            String current = ((ItemRecord)items.elementAt(index)).count;
            String next = ((ItemRecord)items.elementAt(index + 1)).count;
            int currentValue = Integer.parseInt(current);
            if(currentValue > Integer.parseInt(next)) {
               ItemRecord swap = (ItemRecord)items.elementAt(index);
               items.setElementAt(items.elementAt(index + 1), index);
               items.setElementAt(swap, index + 1);
            }
         }
      }

      return items;
   }

   /**
    * Removes the items whose codes entry equals code. It then removes, level by level, every item
    * whose codes entry is the title of an item already removed.
    */
   public final void removeByCode(String code) {
      Vector nextPending;
      int inner;
      Vector removedIndexes;
      int outer;
      // The items change (removed here, added by addItem after it): 0 becomes 1 and 2 becomes 3,
      // so that destroyApp rewrites the menu store.
      if(HBMain.instance.menuUpdateState == 0) {
         HBMain.instance.menuUpdateState = 1;
      } else if(HBMain.instance.menuUpdateState == 2) {
         HBMain.instance.menuUpdateState = 3;
      }

      // Only this block looks at code. Once fresh is false, later calls find pending empty and
      // leave the lists unchanged until fresh is set true again.
      if(this.fresh) {
         if(this.pending != null && this.pending.size() > 0) {
            this.pending.removeAllElements();
         }

         removedIndexes = new Vector();

         for(outer = 0; outer < this.titles.size(); ++outer) {
            String itemCode = this.codes.elementAt(outer).toString();
            if(itemCode.equals(code)) {
               this.pending.addElement(this.titles.elementAt(outer).toString());
               removedIndexes.addElement(String.valueOf(outer));
            }
         }

         if(removedIndexes.size() > 0) {
            for(outer = 0; outer < removedIndexes.size(); ++outer) {
               // removedIndexes is ascending, and each earlier removal shifts the later items left
               // by one, so the k-th index is reduced by k. Example: matches at 2 and 5 remove
               // index 2, then index 5 - 1 = 4.
               this.titles.removeElementAt(Integer.parseInt(removedIndexes.elementAt(outer).toString()) - outer);
               this.codes.removeElementAt(Integer.parseInt(removedIndexes.elementAt(outer).toString()) - outer);
               this.kinds.removeElementAt(Integer.parseInt(removedIndexes.elementAt(outer).toString()) - outer);
               this.counts.removeElementAt(Integer.parseInt(removedIndexes.elementAt(outer).toString()) - outer);
               this.notes.removeElementAt(Integer.parseInt(removedIndexes.elementAt(outer).toString()) - outer);
            }
         }

         this.fresh = false;
      }

      // Remove the descendants of the removed items level by level
      while(this.pending.size() > 0) {
         nextPending = new Vector();
         removedIndexes = new Vector();

         // Example with the default data: removing code "1" queues "183". This pass removes the
         // items with code "183", such as "17035", and the next pass removes its children "17036"
         // to "17042".
         for(outer = 0; outer < this.pending.size(); ++outer) {
            for(inner = 0; inner < this.codes.size(); ++inner) {
               String parentCode = this.codes.elementAt(inner).toString();
               String pendingTitle = this.pending.elementAt(outer).toString();
               if(pendingTitle.equals(parentCode)) {
                  nextPending.addElement(this.titles.elementAt(inner).toString());
                  removedIndexes.addElement(String.valueOf(inner));
                  this.titles.removeElementAt(inner);
                  this.codes.removeElementAt(inner);
                  this.kinds.removeElementAt(inner);
                  this.counts.removeElementAt(inner);
                  this.notes.removeElementAt(inner);
                  // Stepping back keeps the item that shifted into this index from being skipped.
                  --inner;
               }
            }
         }

         // The loop ends only after a pass removes nothing, so pending is empty when the method
         // returns.
         this.pending.removeAllElements();
         this.pending = nextPending;
      }

   }

   /**
    * Appends one item to the end of all five lists. It does not check for duplicates and does not
    * touch menuUpdateState.
    */
   public final void addItem(String title, String code, String kind, String count, String note) {
      if(this.titles == null) {
         this.titles = new Vector();
         this.codes = new Vector();
         this.kinds = new Vector();
         this.counts = new Vector();
         this.notes = new Vector();
      }

      this.titles.addElement(title);
      this.codes.addElement(code);
      this.kinds.addElement(kind);
      this.counts.addElement(count);
      this.notes.addElement(note);
   }

   /**
    * Replaces the menu store with one record per item of the current list.
    */
   public final void rewriteStore() {
      try {
         // Deleting first makes the new records start again at ID 1, in list order; a missing
         // store is ignored.
         RecordStore.deleteRecordStore(menuStoreName);
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreException e) {
      }

      try {
         this.recordStore = RecordStore.openRecordStore(menuStoreName, true);
         // The result is not checked. When the store filled up, writeRecords has already switched
         // the mode and closed and deleted this store, so the close in finally throws and is
         // caught.
         this.writeRecords();
         // saveStores writes this count, which loadRecords checks against the records
         this.count = this.titles.size();
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } finally {
         try {
            this.recordStore.closeRecordStore();
         } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
         } catch (RecordStoreException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Adds one record per item, in list order; loadRecords reads each back as five UTF strings:
    * title, code, kind, count, note. Returns true when all were added, and false for an empty list
    * or any failure.
    */
   private boolean writeRecords() {
      if(this.titles != null && this.titles.size() > 0) {
         try {
            int size = this.titles.size();

            for(int index = 0; index < size; ++index) {
               this.entry.title = this.titles.elementAt(index).toString();
               this.entry.code = this.codes.elementAt(index).toString();
               this.entry.kind = this.kinds.elementAt(index).toString();
               this.entry.count = this.counts.elementAt(index).toString();
               this.entry.note = this.notes.elementAt(index).toString();
               byte[] data = this.entry.toBytes();
               int length = data.length;
               this.recordStore.addRecord(data, 0, length);
            }

            return true;
         } catch (RecordStoreFullException e) {
            // Record store is full: drop it and switch to file storage when available
            try {
               this.rmsMode = false;
               this.recordStore.closeRecordStore();
               RecordStore.deleteRecordStore(menuStoreName);

               try {
                  this.businessStore = RecordStore.openRecordStore(businessStoreName, true);
                  if(hasFileConnection()) {
                     // Record 1 of the business store holds the mode, so loadBusinessStore reads
                     // "FILES" back later.
                     this.businessStore.setRecord(1, encodeUtf("FILES"), 0, encodeUtf("FILES").length);
                     this.mode = "FILES";
                     // saveFile writes the whole current list, including the items that did not
                     // fit in the record store.
                     this.saveFile();
                  } else {
                     this.businessStore.setRecord(1, encodeUtf("PHONE"), 0, encodeUtf("FILES").length);
                     this.mode = "PHONE";
                     // In phone mode the item list is not kept, so it is emptied here.
                     this.clearAll();
                  }
               } catch (Exception switchError) {
                  try {
                     this.businessStore.closeRecordStore();
                  } catch (Exception closeError) {
                  }
               } finally {
                  try {
                     this.businessStore.closeRecordStore();
                  } catch (Exception closeError) {
                  }
               }
            } catch (RecordStoreException storeError) {
               storeError.printStackTrace();
            }

            return false;
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Writes the whole item list to the file in the format parseFile reads, retrying once, and
    * empties the list if both writes fail. Does nothing when no file URL can be built.
    */
   public final void saveFile() {
      if(this.getFileUrl() != null) {
         String content = null;
         if(this.titles.size() > 0) {
            // Format: #title,code,kind,count,note repeated, terminated by "#:"
            for(int index = 0; index < this.titles.size(); ++index) {
               if(content == null) {
                  content = (new StringBuffer("#")).append(this.titles.elementAt(index).toString()).append(",").append(this.codes.elementAt(index).toString()).append(",").append(this.kinds.elementAt(index).toString()).append(",").append(this.counts.elementAt(index).toString()).append(",").append(this.notes.elementAt(index).toString()).toString();
               } else {
                  content = (new StringBuffer(String.valueOf(content))).append("#").append(this.titles.elementAt(index).toString()).append(",").append(this.codes.elementAt(index).toString()).append(",").append(this.kinds.elementAt(index).toString()).append(",").append(this.counts.elementAt(index).toString()).append(",").append(this.notes.elementAt(index).toString()).toString();
               }

               if(index == this.titles.size() - 1) {
                  content = (new StringBuffer(String.valueOf(content))).append("#:").toString();
               }
            }
         }

         // encodeUtf adds writeUTF's two-byte length prefix, which readFile strips again through
         // decodeUtf. Text over 65535 encoded bytes, or an empty list (content stays null), makes
         // data null, so both writes fail.
         byte[] data = encodeUtf(content);
         if(!this.writeFile(data)) {
            boolean retried = this.writeFile(data);
            if(!retried) {
               this.clearAll();
            }
         }

      }
   }

   /**
    * Replaces the file at fileUrl with data. An existing file is deleted and recreated, so none of
    * the old content remains. Returns true only when the write and close succeed; any exception,
    * including a SecurityException when access is refused, gives false.
    */
   private boolean writeFile(byte[] data) {
      FileConnection connection = null;
      OutputStream output = null;
      try {
         connection = (FileConnection)Connector.open(this.fileUrl);
         if(!connection.exists()) {
            connection.create();
         } else {
            connection.delete();
            connection.create();
         }

         connection.setWritable(true);
         output = connection.openOutputStream();
         output.write(data);
         output.close();
         // Nulling output keeps the finally block from closing the stream a second time.
         output = null;
         connection.close();
         return true;
      } catch (SecurityException e) {
      } catch (Exception e) {
      } finally {
         // On a failure the stream and the connection are closed here; closing a closed
         // connection has no effect.
         try {
            if(output != null) {
               output.close();
            }

            if(connection != null) {
               connection.close();
            }
         } catch (Exception e) {
         }
      }

      return false;
   }

   /**
    * Reads the whole file and decodes it with decodeUtf. Returns null if the file is missing or
    * any step fails.
    */
   private String readFile() {
      FileConnection connection = null;
      InputStream input = null;
      try {
         connection = (FileConnection)Connector.open(this.fileUrl);
         if(!connection.exists()) {
            return null;
         } else {
            input = connection.openInputStream();
            byte[] data = new byte[(int)connection.fileSize()];
            input.read(data);
            String content = decodeUtf(data);
            input.close();
            input = null;
            return content;
         }
      } catch (Exception e) {
         return null;
      } finally {
         // The connection is closed on every path, and the stream too if reading failed.
         try {
            if(input != null) {
               input.close();
            }

            if(connection != null) {
               connection.close();
            }
         } catch (Exception e) {
         }
      }
   }

   private String getFileUrl() {
      if(hasFileConnection()) {
         this.fileUrl = "file:///";
         String[] roots = getFileRoots();
         if(roots != null) {
            if(roots.length > 1) {
               this.fileUrl = (new StringBuffer(String.valueOf(this.fileUrl))).append(roots[1]).toString();
            } else {
               this.fileUrl = (new StringBuffer(String.valueOf(this.fileUrl))).append(roots[0]).toString();
            }

            this.fileUrl = (new StringBuffer(String.valueOf(this.fileUrl))).append("handbb.txt").toString();
         } else {
            this.fileUrl = null;
         }
      }

      return this.fileUrl;
   }

   /**
    * Detects FileConnection (JSR-75) support by checking that the platform sets its version
    * property.
    */
   public static boolean hasFileConnection() {
      String version = System.getProperty("microedition.io.file.FileConnection.version");
      return version != null;
   }

   /**
    * Copies the roots from FileSystemRegistry.listRoots into an array, in listing order. Returns
    * null when a SecurityException denies the listing.
    */
   private static String[] getFileRoots() {
      String[] roots = null;

      try {
         Enumeration rootEnumeration = FileSystemRegistry.listRoots();
         Vector rootList = new Vector();

         while(rootEnumeration.hasMoreElements()) {
            rootList.addElement(rootEnumeration.nextElement());
         }

         roots = new String[rootList.size()];

         for(int index = 0; index < roots.length; ++index) {
            roots[index] = (String)rootList.elementAt(index);
         }
      } catch (SecurityException e) {
         roots = null;
         e.printStackTrace();
      }

      return roots;
   }

   /**
    * Refills the item list from the open menu store, or from the built-in defaults when the store
    * has no records. Returns false, after deleting both stores, when a nonzero count differs from
    * the number of items read; otherwise returns true. recordStore must already be open.
    */
   private boolean loadRecords() {

      try {
         this.loaded = true;
         if(this.titles != null && this.titles.size() > 0) {
            this.titles.removeAllElements();
            this.codes.removeAllElements();
            this.kinds.removeAllElements();
            this.counts.removeAllElements();
            this.notes.removeAllElements();
         }

         int numRecords = this.recordStore.getNumRecords();
         if(numRecords != 0) {
            int nextRecordId = this.recordStore.getNextRecordID();

            // IDs run from 1 to just below getNextRecordID. IDs of deleted records throw
            // InvalidRecordIDException and are skipped.
            for(int recordId = 1; recordId < nextRecordId; ++recordId) {
               try {
                  byte[] record;
                  if((record = this.recordStore.getRecord(recordId)) == null) {
                     this.recordStore.deleteRecord(recordId);
                  } else {
                     // Each record is decoded into the shared entry and then copied into the
                     // lists.
                     ItemRecord target = this.entry;

                     try {
                        ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
                        DataInputStream dataInput = new DataInputStream(byteInput);
                        target.title = dataInput.readUTF();
                        target.code = dataInput.readUTF();
                        target.kind = dataInput.readUTF();
                        target.count = dataInput.readUTF();
                        target.note = dataInput.readUTF();
                        dataInput.close();
                        byteInput.close();
                     } catch (IOException e) {
                        e.printStackTrace();
                     }

                     this.titles.addElement(this.entry.title);
                     this.codes.addElement(this.entry.code);
                     this.kinds.addElement(this.entry.kind);
                     this.counts.addElement(this.entry.count);
                     this.notes.addElement(this.entry.note);
                  }
               } catch (InvalidRecordIDException e) {
               }
            }
         } else {
            // Built-in default menu: #title,code,kind,count,note entries terminated by "#:"
            String defaults = "#183,1,彩票开奖,1,0#1352,183,玩法介绍,1,0#17035,183,彩票预测,2,0#17036,17035,双色球,1,0#17037,17035,福彩3D,2,0#17038,17035,七乐彩,3,0#17039,17035,超级大乐透,4,0#17040,17035,七星彩,5,0#17041,17035,数字排列,6,0#17042,17035,足球胜负彩,7,0#185,183,福利彩票,3,0#189,185,七乐彩,1,0#187,185,双色球,2,0#188,185,福彩3D,3,0#186,183,体育彩票,4,0#190,186,超级大乐透,1,0#191,186,七星彩,2,0#192,186,数字排列,3,0#194,186,22选5,4,0#432,183,足球彩票,5,0#436,432,胜负彩,1,0#437,432,进球彩,2,0#438,432,半全场,3,0#184,1,常用号码,2,0#230,184,航空公司,1,0#1072,184,铁路订票,2,0#1073,184,汽车运输,3,0#222,184,警务医疗,4,0#223,184,电信移动,5,0#224,184,政府机构,6,0#225,184,银行金融,7,0#227,184,企业热线,8,0#228,184,教育部门,9,0#229,184,保险服务,10,0#231,184,爱车热线,11,0#167,1,号码归属,3,0#168,1,区号邮编,4,0#165,1,身份证查询,5,0#166,1,IP地址查询,6,0#1137,2,今日头条,1,0#112,2,国内焦点,2,0#17108,2,社会民生,3,0#117,2,军事新闻,4,0#113,2,国际焦点,5,0#114,2,娱乐八卦,6,0#1018,2,奇闻趣事,7,0#1064,2,历史秘闻,8,0#116,2,篮球NBA,9,0#812,2,国际足球,10,0#17420,3,浪漫七夕,1,0#17301,3,未解之谜,2,0#109,3,开心笑话,3,2#17303,109,微小说,1,0#17231,109,冷笑话,2,0#1142,109,爆笑网文,3,0#196,109,两性笑话,4,0#148,109,极品精选,5,0#814,109,经典笑话,6,0#1385,3,故事世界,4,0#1386,1385,恐怖故事,1,0#1387,1385,爱情故事,2,0#1390,1385,百姓故事,3,0#1389,1385,感人故事,4,0#1388,1385,哲理故事,5,0#199,3,星座占卜,5,0#200,199,每月运程,1,0#1375,199,每周运程,2,0#204,199,星座解析,3,0#1141,199,命理解析,4,0#1268,3,经典语录,6,0#1016,3,心理测试,7,0#1213,4,手机铃声,3,0#1282,1213,热门铃声,1,0#1281,1213,短信铃音,2,0#1283,1213,搞怪铃声,3,0#1284,1213,经典怀旧,4,0#1307,4,手机主题,4,0#1309,1307,S40专区,1,0#1311,1307,S60V3专区,2,0#1312,1307,S60V5专区,3,0#1337,1307,索爱K750系,4,0#1338,1307,索爱K790系,5,0#17230,7,两性私语,1,2#818,7,情感驿站,2,2#17229,7,恋爱秘籍,3,0#1153,7,健康生活,4,0#17244,7,地方美食,5,0#1183,7,心理职场,6,0#1276,7,美容瘦身,7,0#829,8,青春校园,1,2#833,8,悬疑恐怖,2,0#828,8,都市言情,3,0#826,8,玄幻武侠,4,0#832,8,军事历史,5,0#1376,9,搞笑雷图,1,0#1021,9,美女写真,2,2#1028,9,个性其它,3,0#1175,9,时尚街拍,4,0#1023,9,动漫游戏,5,0#1022,9,艺术风景,6,0#1187,9,名车酷图,7,0#17296,9,宽屏壁纸,8,0#17297,9,大屏壁纸,9,0#1216,10,精品推荐,1,2#1215,10,装机必备,2,0#1401,10,网络浏览,3,0#1402,10,影音图像,4,0#1403,10,聊天输入,5,0#1404,10,系统安全,6,0#1405,10,通讯辅助,7,0#1406,10,实用查询,8,0#1231,11,热门推荐,1,0#1240,11,网游专区,2,0#1232,11,角色扮演,3,0#1233,11,动作格斗,4,0#1234,11,体育竞技,5,0#1235,11,模拟飞行,6,0#1236,11,策略回合,7,0#1237,11,冒险射击,8,0#1239,11,棋牌益智,10,0#17328,21,商城浏览,1,0#17324,21,团购秒杀,2,0#17325,21,新品上架,3,0#17326,21,人气排行,4,0#17327,21,定制商品,5,0#17421,21,购物反馈,6,0#17422,17421,电话反馈,1,0#17423,17421,留言反馈,2,0#17329,21,交易查询,7,0#:";
            int end = 0;
            if(defaults != null) {
               this.titles.removeAllElements();
               this.codes.removeAllElements();
               this.kinds.removeAllElements();
               this.counts.removeAllElements();
               this.notes.removeAllElements();
               // The ':' of the final "#:" is the only one in this string.
               int endMark = defaults.indexOf(":");

               // Same loop as parseFile. Example: the entry "183,1,彩票开奖,1,0" adds title "183" with
               // code "1", kind "彩票开奖", count "1" and note "0".
               for(int position = 0; position < endMark - 1; position = end) {
                  int start = defaults.indexOf("#", end) + 1;
                  end = defaults.indexOf("#", start);
                  String line = defaults.substring(start, end);
                  String[] fields = FormScreen.split(line, ",");
                  this.titles.addElement(fields[0]);
                  this.codes.addElement(fields[1]);
                  this.kinds.addElement(fields[2]);
                  this.counts.addElement(fields[3]);
                  this.notes.addElement(fields[4]);
               }
            } else {
               this.titles.removeAllElements();
               this.codes.removeAllElements();
               this.kinds.removeAllElements();
               this.counts.removeAllElements();
               this.notes.removeAllElements();
            }

            // Matching count to the defaults lets the mismatch check below pass.
            this.count = this.titles.size();
            // Marks the items as changed: after these two steps the state is 3 if it was 2, and 1
            // in every other case, including 3.
            if(HBMain.instance.menuUpdateState == 0) {
               HBMain.instance.menuUpdateState = 1;
            }

            if(HBMain.instance.menuUpdateState == 2) {
               HBMain.instance.menuUpdateState = 3;
            } else {
               HBMain.instance.menuUpdateState = 1;
            }
         }

         if(this.titles.size() != this.count && this.count != 0) {
            // An open record store cannot be deleted, so the menu store is closed first.
            this.recordStore.closeRecordStore();
            deleteStores();
            return false;
         } else {
            this.count = this.titles.size();
            return true;
         }
      } catch (NullPointerException e) {
         e.printStackTrace();
         return false;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Deletes both record stores and ignores every error. RMS refuses to delete an open store,
    * which is why loadRecords and loadBusinessStore close theirs first.
    */
   private static void deleteStores() {
      try {
         RecordStore.deleteRecordStore(businessStoreName);
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreNotOpenException e) {
      } catch (RecordStoreException e) {
      }

      try {
         RecordStore.deleteRecordStore(menuStoreName);
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreNotOpenException e) {
      } catch (RecordStoreException e) {
      }

   }

   /**
    * Appends the saved groups to menuGroups and reads the mode and count from the business store.
    * It does not clear menuGroups, and each caller calls it only when menuGroups is empty.
    */
   private void loadBusinessStore() {
      try {
         this.businessStore = RecordStore.openRecordStore(businessStoreName, true);
         int numRecords = this.businessStore.getNumRecords();
         if(numRecords > 0) {
            int nextRecordId = this.businessStore.getNextRecordID();

            // Record 1 holds the storage mode, record 2 the item count, the rest one menu group each
            for(int recordId = 1; recordId < nextRecordId; ++recordId) {
               try {
                  byte[] record;
                  if((record = this.businessStore.getRecord(recordId)) == null) {
                     this.businessStore.deleteRecord(recordId);
                  } else {
                     if(recordId == 1) {
                        this.mode = decodeUtf(record);
                        continue;
                     }

                     if(recordId != 2) {
                        String line = decodeUtf(record);
                        String[] fields = FormScreen.split(line, ",");
                        int length = fields.length;
                        Vector group = new Vector();
                        int fieldIndex = 0;

                        // Each entry takes six fields: name, code, visible, index, value, status.
                        // Example: "通讯录,HBAddBook,1,0,1000,0" becomes one header. A field count
                        // that is not a multiple of six throws past the inner catch into the outer
                        // one.
                        while(fieldIndex < length) {
                           ListEntry item = new ListEntry();
                           item.name = fields[fieldIndex];
                           ++fieldIndex;
                           item.code = fields[fieldIndex];
                           ++fieldIndex;
                           item.visible = fields[fieldIndex];
                           ++fieldIndex;
                           item.index = fields[fieldIndex];
                           ++fieldIndex;
                           item.value = fields[fieldIndex];
                           ++fieldIndex;
                           item.status = fields[fieldIndex];
                           group.addElement(item);
                           ++fieldIndex;
                        }

                        this.menuGroups.addElement(group);
                        continue;
                     }

                     // Record 2: the item count that loadRecords later checks.
                     this.count = Integer.parseInt(decodeUtf(record));
                  }
               } catch (InvalidRecordIDException e) {
               }
            }
         }
      } catch (Exception e) {
         // Any failure, including a malformed record or a non-numeric count, resets the region
         // through SettingsStore and deletes both stores. This store is closed first so the delete
         // can succeed.
         try {
            this.businessStore.closeRecordStore();
            SettingsStore.setRegion("0");
            deleteStores();
         } catch (RecordStoreNotOpenException closeError) {
            closeError.printStackTrace();
         } catch (RecordStoreException closeError) {
            closeError.printStackTrace();
         }
      } finally {
         try {
            this.businessStore.closeRecordStore();
         } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
         } catch (RecordStoreException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Rebuilds topItems from the header of every group whose visible flag is "1", in group order.
    */
   private void refreshTopItems() {
      if(this.topItems.size() > 0) {
         this.topItems.removeAllElements();
      }

      int size = this.menuGroups.size();

      for(int index = 0; index < size; ++index) {
         if(((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0)).visible.equals("1")) {
            this.topItems.addElement((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0));
         }
      }

   }

   /**
    * Rewrites the business store from the current groups, mode and count. A freshly created store
    * numbers its first record 1, so the write order below gives the layout loadBusinessStore
    * reads.
    */
   public final void saveStores() {
      try {
         RecordStore.deleteRecordStore(businessStoreName);
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreException e) {
      }

      try {
         // Each group becomes one line: six comma-separated fields per entry, with entries joined
         // by commas, so names and codes must not contain commas.
         int groupCount = this.menuGroups.size();
         String[] lines = new String[groupCount];

         int groupIndex;
         for(groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
            int itemCount = ((Vector)this.menuGroups.elementAt(groupIndex)).size();
            StringBuffer buffer = new StringBuffer();

            for(int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
               if(itemIndex != 0) {
                  buffer.append(",");
               }

               buffer.append(((ListEntry)((Vector)this.menuGroups.elementAt(groupIndex)).elementAt(itemIndex)).name).append(",");
               buffer.append(((ListEntry)((Vector)this.menuGroups.elementAt(groupIndex)).elementAt(itemIndex)).code).append(",");
               buffer.append(((ListEntry)((Vector)this.menuGroups.elementAt(groupIndex)).elementAt(itemIndex)).visible).append(",");
               String index = "";
               String value = "";
               String status = "";
               // Entries with no index, such as the sub-entries from buildDefaults, get empty
               // index, value and status fields.
               if(((ListEntry)((Vector)this.menuGroups.elementAt(groupIndex)).elementAt(itemIndex)).index != null && !((ListEntry)((Vector)this.menuGroups.elementAt(groupIndex)).elementAt(itemIndex)).index.equals("")) {
                  index = ((ListEntry)((Vector)this.menuGroups.elementAt(groupIndex)).elementAt(itemIndex)).index;
                  value = ((ListEntry)((Vector)this.menuGroups.elementAt(groupIndex)).elementAt(itemIndex)).value;
                  status = ((ListEntry)((Vector)this.menuGroups.elementAt(groupIndex)).elementAt(itemIndex)).status;
               }

               buffer.append(index).append(",");
               buffer.append(value).append(",");
               buffer.append(status);
            }

            lines[groupIndex] = buffer.toString();
         }

         // The store was deleted above, so these records are the only ones it holds.
         this.businessStore = RecordStore.openRecordStore(businessStoreName, true);
         int lineCount = lines.length;
         byte[] data = encodeUtf(this.mode);
         this.businessStore.addRecord(data, 0, data.length);
         data = encodeUtf(String.valueOf(this.count));
         this.businessStore.addRecord(data, 0, data.length);

         for(int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            String line = lines[lineIndex];
            byte[] lineData = encodeUtf(line);
            this.businessStore.addRecord(lineData, 0, lineData.length);
         }

         this.refreshTopItems();
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } finally {
         try {
            this.businessStore.closeRecordStore();
         } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
         } catch (RecordStoreException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Records a change to the groups: 0 becomes 2 and 1 becomes 3. Since removeByCode marks item
    * changes with 1, a state of 3 means both kinds changed.
    */
   private static void updateHbState() {
      if(HBMain.instance.menuUpdateState == 0) {
         HBMain.instance.menuUpdateState = 2;
      } else if(HBMain.instance.menuUpdateState == 1) {
         HBMain.instance.menuUpdateState = 3;
      }

   }

   /**
    * Replaces the sub-entries of the first group whose header code equals groupCode, resets its
    * status to "0", and adds entries from the parallel arrays, skipping null codes. itemNames and
    * itemVisibility must be at least as long as itemCodes. The state is marked even when no group
    * matches.
    */
   public final void updateGroup(String groupCode, String[] itemCodes, String[] itemNames, String[] itemVisibility) {
      int size = this.menuGroups.size();

      for(int groupIndex = 0; groupIndex < size; ++groupIndex) {
         ListEntry header = (ListEntry)((Vector)this.menuGroups.elementAt(groupIndex)).elementAt(0);
         if(groupCode.equals(header.code)) {
            header.status = "0";

            // Removes element 1 until only the header is left.
            for(int groupSize = ((Vector)this.menuGroups.elementAt(groupIndex)).size(); 1 < groupSize; groupSize = ((Vector)this.menuGroups.elementAt(groupIndex)).size()) {
               ((Vector)this.menuGroups.elementAt(groupIndex)).removeElementAt(1);
            }

            size = itemCodes.length;

            for(int itemIndex = 0; itemIndex < size; ++itemIndex) {
               if(itemCodes[itemIndex] != null) {
                  ListEntry item = new ListEntry();
                  item.code = itemCodes[itemIndex];
                  item.name = itemNames[itemIndex];
                  item.visible = itemVisibility[itemIndex];
                  ((Vector)this.menuGroups.elementAt(groupIndex)).addElement(item);
               }
            }
            break;
         }
      }

      updateHbState();
      this.refreshTopItems();
   }

   /**
    * Returns code and value pairs: one row for each group after index groupOffset, then a last row
    * from group 2. With 18 groups that gives 10 rows: rows 0 to 8 from groups 9 to 17 and row 9
    * from group 2. Needs more than groupOffset + 1 groups.
    */
   public final String[][] getFooterItems() {
      int size = this.menuGroups.size();
      String[][] footer = new String[size - this.groupOffset][2];

      for(int index = 0; index < size - this.groupOffset - 1; ++index) {
         Vector group = (Vector)this.menuGroups.elementAt(index + this.groupOffset + 1);
         footer[index][0] = ((ListEntry)group.elementAt(0)).code;
         footer[index][1] = ((ListEntry)group.elementAt(0)).value;
      }

      // The loop never fills the last row, so this branch always supplies it from group 2 (code
      // "21" in the defaults).
      if(footer[size - this.groupOffset - 1][0] == null || footer[size - this.groupOffset - 1][1] == null) {
         Vector fallbackGroup = (Vector)this.menuGroups.elementAt(2);
         footer[size - this.groupOffset - 1][0] = ((ListEntry)fallbackGroup.elementAt(0)).code;
         footer[size - this.groupOffset - 1][1] = ((ListEntry)fallbackGroup.elementAt(0)).value;
      }

      return footer;
   }

   /**
    * Status "0" stores both value and status when the status changes. Any other status is stored
    * only when the header's value is numerically lower than value, and the value itself is not
    * stored. Example: with value "1074" and status "0", a call with "1080" and "1" sets status
    * "1"; a later call with "1080" and "0" sets value "1080" and status "0".
    */
   public final void updateItemStatus(String value, String code, String status) {
      int size = this.menuGroups.size();

      for(int index = 0; index < size; ++index) {
         if(((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0)).code.equals(code)) {
            String currentStatus = ((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0)).status;
            if(status.equals("0")) {
               if(!currentStatus.equals(status)) {
                  ((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0)).value = value;
                  ((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0)).status = status;
                  updateHbState();
                  return;
               }
            } else if(Integer.parseInt(((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0)).value) < Integer.parseInt(value) && !currentStatus.equals(status)) {
               ((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0)).status = status;
               updateHbState();
               return;
            }
            // Only the first header with a matching code is considered.
            break;
         }
      }

   }

   /**
    * Encodes with DataOutputStream.writeUTF: a two-byte length followed by modified UTF-8. Returns
    * null if encoding fails, for example for null text.
    */
   private static byte[] encodeUtf(String text) {
      byte[] data = null;

      try {
         ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
         DataOutputStream dataOutput = new DataOutputStream(byteOutput);
         dataOutput.writeUTF(text);
         data = byteOutput.toByteArray();
         byteOutput.close();
         dataOutput.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return data;
   }

   /**
    * Reverses encodeUtf. Returns null when the bytes are not a valid writeUTF encoding.
    */
   private static String decodeUtf(byte[] data) {
      ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
      DataInputStream dataInput = new DataInputStream(byteInput);
      String text = null;

      try {
         text = dataInput.readUTF();
         byteInput.close();
         dataInput.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return text;
   }

   /**
    * Returns the headers whose visible flag is "1" in a new Vector, loading the saved groups first
    * when none are in memory.
    */
   public final Vector getVisibleItems() {
      if(this.menuGroups.size() == 0) {
         this.loadBusinessStore();
      }

      Vector items = new Vector();
      int size = this.menuGroups.size();

      for(int index = 0; index < size; ++index) {
         String visible = ((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0)).visible;
         if(visible.equals("1")) {
            items.addElement((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0));
         }
      }

      return items;
   }

   /**
    * Returns, for each header whose status is "1", an array of code, visible, name and value. The
    * saved groups are loaded first when none are in memory.
    */
   public final Vector getHighlightedItems() {
      Vector items = new Vector();
      int size;
      if((size = this.menuGroups.size()) == 0) {
         this.loadBusinessStore();
      }

      size = this.menuGroups.size();

      for(int index = 0; index < size; ++index) {
         // A header gets status "1" from updateItemStatus when a higher value arrives.
         if(((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0)).status.equals("1")) {
            String[] item = new String[]{((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0)).code, ((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0)).visible, ((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0)).name, ((ListEntry)((Vector)this.menuGroups.elementAt(index)).elementAt(0)).value};
            items.addElement(item);
         }
      }

      return items;
   }
}
