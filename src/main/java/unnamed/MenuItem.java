/*
 * Builds a tree of typed entries. A root made with the public constructor collects children in its
 * items vector through the add methods, and each add method picks one of four private constructors
 * and a type code. Readers walk the children with getItems or getItem and switch on type to know
 * which getters carry data. The static helpers read the checked flags of choice entries: the first
 * set index for type 4 and every set index for type 5.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MenuItem {
   /**
    * Set by the adding method: 1 text, 2 image, 3 from addItem, 4 or 5 from addChoice, 6 link, 7
    * list, 8 animation. It stays 0 for a root built with the public constructor.
    */
   public int type;
   public String title;
   public String label;
   private int slot;
   private String footer;
   private int count;
   private String hint;
   private String detail;
   private Image image;
   private String[] options;
   private String[] values;
   private boolean[] checked;
   /**
    * Only a root built with the public constructor gets a vector; children made by the private
    * constructors leave it null.
    */
   public Vector items;
   private Image[] images;

   public final Image[] getImages() {
      return this.images;
   }

   public MenuItem() {
      this.items = new Vector();
   }

   /**
    * Adds a type 3 child that carries slot, hint, detail, footer and count.
    */
   public final void addItem(int slot, String hint, String detail, String footer, int count) {
      this.items.addElement(new MenuItem(slot, hint, detail, footer, count));
   }

   /**
    * Mode 2 makes a type 5 child and any other mode makes a type 4 child. The three arrays are
    * stored as passed, so later changes by the caller show through.
    */
   public final void addChoice(int mode, String hint, String detail, String[] options, String[] values, boolean[] checked) {
      if (mode == 2) {
         this.items.addElement(new MenuItem(5, hint, detail, options, values, checked));
      } else {
         this.items.addElement(new MenuItem(4, hint, detail, options, values, checked));
      }

   }

   public final void addText(String text) {
      // Passes image as null; the text is stored in the detail parameter, so getDetail returns it
      // for type 1.
      this.items.addElement(new MenuItem(1, text, null, null, null));
   }

   public final void addImage(Image image) {
      // The image is kept in the image field, and detail and the arrays stay null.
      this.items.addElement(new MenuItem(2, null, image, null, null));
   }

   public final void addLink(String link) {
      // Stored like addText but with type 6, so the link comes back from getDetail.
      this.items.addElement(new MenuItem(6, link, null, null, null));
   }

   public final void addList(String[] options, String[] values) {
      // A type 7 child whose arrays come back from getOptions and getValues; checked stays null.
      this.items.addElement(new MenuItem(7, null, null, options, values));
   }

   public final void addAnimation(Image[] images, String detail) {
      // The images come back through getImages and the detail text through getDetail.
      this.items.addElement(new MenuItem(8, detail, images));
   }

   public final String getHint() {
      return this.hint;
   }

   public final String getDetail() {
      return this.detail;
   }

   public final Image getImage() {
      return this.image;
   }

   public final int getSlot() {
      return this.slot;
   }

   public final String getFooter() {
      return this.footer;
   }

   public final int getCount() {
      return this.count;
   }

   public final String[] getOptions() {
      return this.options;
   }

   public final String[] getValues() {
      return this.values;
   }

   public final boolean[] getChecked() {
      return this.checked;
   }

   public final void setFooter(String footer) {
      this.footer = footer;
   }

   public final void setCheckedArray(boolean[] checked) {
      this.checked = checked;
   }

   /**
    * Copies the children into a new array in insertion order. Called on a child, it throws
    * NullPointerException because the child's items vector is null.
    */
   public final MenuItem[] getItems() {
      MenuItem[] result = new MenuItem[this.items.size()];

      for(int i = 0; i < this.items.size(); ++i) {
         result[i] = this.getItem(i);
      }

      return result;
   }

   public final MenuItem getItem(int index) {
      return (MenuItem)this.items.elementAt(index);
   }

   /**
    * Used only by addItem, so type is 3 here.
    */
   private MenuItem(int slot, String hint, String detail, String footer, int count) {
      this.type = 3;
      this.slot = slot;
      this.hint = hint;
      this.detail = detail;
      this.footer = footer;
      this.count = count;
   }

   private MenuItem(int type, String hint, String detail, String[] options, String[] values, boolean[] checked) {
      this.type = type;
      this.hint = hint;
      this.detail = detail;
      this.options = options;
      this.values = values;
      this.checked = checked;
   }

   /**
    * Shared by addText, addImage, addLink and addList, which differ only in the type they pass and
    * in which arguments are null.
    */
   private MenuItem(int type, String detail, Image image, String[] options, String[] values) {
      this.type = type;
      this.detail = detail;
      this.image = image;
      this.options = options;
      this.values = values;
   }

   /**
    * Ignores the type argument and sets type 8.
    */
   private MenuItem(int type, String detail, Image[] images) {
      this.type = 8;
      this.detail = detail;
      this.images = images;
   }

   /**
    * Returns the index of the first true flag, or -1 for null, a non-type-4 item or no flag set.
    * For example, flags {false, true, true} give 1.
    */
   public static int firstCheckedIndex(MenuItem item) {
      if (item != null && item.type == 4) {
         boolean[] flags = item.checked;

         for(int i = 0; i < flags.length; ++i) {
            if (flags[i]) {
               return i;
            }
         }
      }

      return -1;
   }

   /**
    * Returns every true flag index in ascending order, so {true, false, true} gives [0, 2]. No
    * flag set gives an empty array, and null or another type gives null.
    */
   public static int[] checkedIndexes(MenuItem item) {
      if (item != null && item.type == 5) {
         boolean[] flags = item.checked;
         int length = flags.length;
         Vector selected = new Vector();

         for(int i = 0; i < length; ++i) {
            if (flags[i]) {
               selected.addElement(String.valueOf(i));
            }
         }

         int size;
         // Indexes are buffered in the Vector as strings and parsed back to ints once the count is
         // known.
         int[] result = new int[size = selected.size()];

         for(int i = 0; i < size; ++i) {
            result[i] = Integer.parseInt(selected.elementAt(i).toString());
         }

         return result;
      } else {
         return null;
      }
   }
}
