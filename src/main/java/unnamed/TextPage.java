/*
 * Shows one page of a MenuItem on a MIDP canvas and picks its layout from the type of the page's
 * first item: wrapped text, a zoomable image scrolled in tiles, a pair of text and reply tabs, a
 * form of input and choice rows, or a delegated ImageListView. showPage resets all per-page state,
 * splits the command list into left and right soft-key buttons, lays out the content and an
 * optional ScrollBar, then rebuilds the touch regions. paint, keyPressed and pointerPressed then
 * share fields such as selectedIndex, scrollOffset, menuOpen and the two editing flags. Each form
 * item takes two lines, a label line and a value box, so selectedIndex holds odd line numbers and
 * the item index is selectedIndex / 2. Zoom keys start run on a new thread, which replaces the
 * image and scroll bar and asks the canvas to repaint.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPage implements Runnable {
   /**
    * Commands of type -1, filled by setMenu; with two or more of them the left soft key opens a
    * pop-up menu of these entries.
    */
   public CommandList[] leftButtons;
   /**
    * Commands of type 1; only the first entry is drawn or activated.
    */
   public CommandList[] rightButtons;
   private int width;
   private int height;
   /**
    * Content top given to the constructor; reset restores contentTop from it, and selectItem uses
    * it to measure the space under an editor.
    */
   private int baseTop = 0;
   /**
    * Y of the first content line; showPage pushes it down by one line for a title and by
    * headerHeight for the tab header.
    */
   private int contentTop;
   private int margin;
   private int padding;
   private int lineHeight;
   private int textWidth = 0;
   /**
    * Height for content: the screen height minus the bottom bar, then minus the title line and
    * header when those are shown.
    */
   private int availableHeight;
   private int bottomHeight;
   /**
    * Baseline y of the soft-key labels, centred vertically inside the bottom bar.
    */
   private int bottomY;
   /**
    * X of the right soft-key label, recomputed by drawButtons from whichever label it draws.
    */
   private int cancelX;
   /**
    * Row height of the pop-up menu: the width of one CJK character plus 6 pixels.
    */
   private int itemHeight;
   /**
    * Line number of the selected value box; 1 is the first item's box, and navigation moves it by
    * 2 so it stays odd.
    */
   private int selectedIndex = 1;
   /**
    * Line number of the last item's value box, items.length * 2 - 1; a selection past it means the
    * view has reached the trailing text.
    */
   private int lastIndex;
   private int menuWidth;
   private int menuHeight;
   private int maxLabelWidth;
   private Font font;
   private Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   private MenuItem page;
   private String title;
   private String text;
   private String[] wrappedText = null;
   private CommandList menu;
   private ScrollBar scrollBar;
   private int visibleLines;
   private int totalLines;
   /**
    * Copy of the scroll bar position. For forms it counts items, each two lines tall; for text and
    * reply pages it counts lines.
    */
   private int scrollOffset = 0;
   private int menuSelected;
   private int menuX;
   private int menuY;
   /**
    * Rectangles that rebuildHitRegions fills in the same order as the ids it hands to hitMap.
    */
   private Vector hitRegions;
   private RegionMap hitMap;
   private boolean hasHeader;
   private int headerHeight;
   private boolean menuOpen;
   private int leftCount = 0;
   private int rightCount = 0;
   private MenuItem[] items;
   private MenuItem[] inputItems;
   private MenuItem[] choiceItems;
   private MenuItem[] multiChoiceItems;
   private int[] choiceIndices;
   private int[] multiChoiceIndices;
   /**
    * Scroll position at which paint started drawing the trailing text on its own; later positions
    * skip wrapped lines counted from it.
    */
   private int textBase = 0;
   private int inputCount = 0;
   private int choiceCount = 0;
   private int multiChoiceCount = 0;
   /**
    * Text shown in each item's value box, indexed like items; kept in step with the editors by
    * handleEdit.
    */
   private String[] values;
   private int editY;
   private boolean choiceEditing;
   private boolean multiEditing;
   private CheckList[] choiceEditors;
   private CheckList[] multiChoiceEditors;
   private ScreenHandler actionHandler;
   private String[] contentLines;
   private String[] replyLines;
   private String[] nameLines;
   /**
    * Once set, text pages wrap and draw in mediumFont with the logo behind them; reset does not
    * clear it.
    */
   private boolean downloadPrompt;
   private Vector replyItems = null;
   /**
    * Tab state: 0 shows the text tab, 1 the reply list; keyPressed sets 2 on image pages, which
    * leaves both tabs unhighlighted.
    */
   private int headerMode = 0;
   /**
    * Total wrapped lines in replyItems, names and replies together.
    */
   private int replyCount;
   private ImageTools imageScaler = null;
   private Image image;
   private Image originalImage = null;
   private int originalWidth;
   private int originalHeight;
   private int imageX;
   private int imageY;
   /**
    * Set by keyPressed and read by run: 0 zooms in, 1 zooms out, 2 restores the original size.
    */
   private int zoomMode;
   /**
    * Pixels per image scroll step, so scroll positions times tileSize give the pixel offset.
    */
   private static int tileSize = 10;
   private boolean running = false;
   /**
    * Image fit: 0 fits, 1 wider than the screen, 2 taller than the space left, 3 both. Being
    * static, it is shared by all instances.
    */
   private static int scrollMode = 0;
   private boolean textMode = false;
   private boolean singleItem = false;
   private ImageListView innerView;
   /**
    * When true, drawing and most input go to innerView instead of this page's own layout.
    */
   private boolean innerMode;
   private Image leftIcon;
   private Image rightIcon;

   public TextPage(int top, int marginTop, int width, int height, int marginX, int bottomHeight, Font font) {
      this.margin = 4;
      this.baseTop = marginTop;
      this.contentTop = marginTop;
      this.width = width;
      this.height = height;
      this.bottomHeight = bottomHeight;
      this.font = font;
      this.lineHeight = this.font.getHeight() + 4;
      this.padding = 6;
      this.textWidth = this.width - this.margin - this.padding;
      this.bottomY = height - this.bottomHeight + this.contentTop + (this.bottomHeight - this.font.getHeight()) / 2;
      this.imageScaler = new ImageTools();
      this.itemHeight = this.font.stringWidth("\u4e00") + 6;
      this.headerHeight = HBMain.instance.canvas.titleBar.getHeight();
      this.leftIcon = MenuManager.getPersonImage();
      this.rightIcon = MenuManager.getChatImage();
      this.innerView = new ImageListView(this.margin, marginTop, width, this.height, this.bottomHeight, font);
   }

   /**
    * Lays out a new page. It must run before paint or the input handlers, because they read the
    * fields it sets. The page must hold at least one item, since the layout switches on
    * getItem(0).
    */
   public final void showPage(MenuItem page, CommandList menu, ScreenHandler actionHandler) {
      // reset has to come first: it zeroes leftCount and rightCount, which setMenu then counts up,
      // and it restores contentTop before the offsets below are added.
      this.reset();
      this.hitRegions = new Vector();
      this.hitMap = new RegionMap();
      this.page = page;
      this.actionHandler = actionHandler;
      this.title = page.title;
      if (page.title == null) {
         this.title = "";
      }

      this.text = page.label;
      if (page.label == null) {
         this.text = "";
      }

      this.contentLines = null;
      this.availableHeight = this.height - this.bottomHeight;
      // Buttons are set up before the layout because rebuildHitRegions at the end needs the
      // soft-key labels and counts.
      this.setMenu(menu);

      switch(this.page.getItem(0).type) {
      case 1:
         MenuItem textItem = page.getItem(0);
         Font contentFont = this.font;
         // The download prompt dialog reaches here as a text page and is wrapped in the medium
         // font that paint also selects for it.
         if (this.downloadPrompt) {
            contentFont = this.mediumFont;
         }

         this.contentLines = DialCanvas.wrapText(contentFont, textItem.getDetail(), this.textWidth);
         break;
      case 2:
         MenuItem imageItem = page.getItem(0);
         this.hasHeader = true;
         this.textMode = false;
         this.image = imageItem.getImage();
         // Image pages take off the header height here and skip the shared block below, so the
         // header is not subtracted twice.
         this.contentTop += this.headerHeight;
         this.availableHeight -= this.headerHeight;
         int availableImageHeight = this.availableHeight;
         if (this.image != null) {
            this.originalImage = this.image;
            this.originalWidth = this.image.getWidth();
            this.originalHeight = this.image.getHeight();
            // columns and rows count the tileSize steps needed to reveal the hidden part. For
            // example, an image 300 wide on a 240-wide screen with padding 6 hides 66 pixels,
            // which is 6 full steps plus a remainder, so 7 columns.
            int columns = 0;
            int rows = 0;
            // scrollMode is static, so it is reset before this image's mode is worked out.
            scrollMode = 0;
            if (this.image.getWidth() > this.width - this.padding) {
               scrollMode = 1;
               columns = (this.image.getWidth() - (this.width - this.padding)) / tileSize;
               if ((this.image.getWidth() - (this.width - this.padding)) % tileSize != 0) {
                  ++columns;
               }
            }

            if (scrollMode == 1) {
               // When the image scrolls sideways, the height it may use shrinks by padding before
               // the height test.
               availableImageHeight -= this.padding;
            }

            // A too-tall image turns mode 0 into 2, or mode 1 into 3. For example, 400 pixels of
            // height against 250 available leaves 150, which is exactly 15 rows.
            if (this.image.getHeight() > availableImageHeight) {
               if (scrollMode == 0) {
                  scrollMode = 2;
               } else if (scrollMode == 1) {
                  scrollMode = 3;
               }

               int imageBottomRemainder = (this.image.getHeight() - availableImageHeight) % tileSize;
               rows = (this.image.getHeight() - availableImageHeight) / tileSize;
               if (imageBottomRemainder != 0) {
                  ++rows;
               }
            }

            this.layoutImage(scrollMode);
            if (scrollMode != 0) {
               // Any earlier scroll bar is released before a new one is made for this image.
               if (this.scrollBar != null) {
                  this.scrollBar.release();
                  this.scrollBar = null;
               }

               // The image scroll bar spans the full width from x 0. It is given scrollMode as its
               // direction and the step counts and image size as its range.
               this.scrollBar = new ScrollBar(0, this.contentTop + 2, this.width, availableImageHeight, this.lineHeight, scrollMode, false);
               this.scrollBar.setScrollRange(columns, rows, this.image.getWidth(), this.image.getHeight());
            }
         }

         // Hit regions are built here because image pages skip the shared block below.
         this.rebuildHitRegions();
         break;
      case 6:
         MenuItem tabbedTextItem = page.getItem(0);
         this.hasHeader = true;
         this.textMode = true;
         // Tabbed text pages wrap the detail text like plain text pages but also draw the tab
         // header.
         this.contentLines = DialCanvas.wrapText(this.font, tabbedTextItem.getDetail(), this.textWidth);
         break;
      case 7:
         MenuItem replyListItem = page.getItem(0);
         this.hasHeader = true;
         this.headerMode = 1;
         // The item's options are the poster names and its values the reply texts, paired by
         // index; buildReplies flattens them into one line list.
         this.nameLines = replyListItem.getOptions();
         this.replyLines = replyListItem.getValues();
         this.buildReplies();
         break;
      case 8:
         this.innerMode = true;
         // Inner pages hand everything to innerView and skip the shared layout below, so no title
         // line, header offset or scroll bar is set up here.
         this.innerView.load(page, actionHandler);
         break;
      default:
         this.buildItems(page);
         break;
      }

      // Shared layout for text, tabbed text, reply and form pages: reserve the title and header
      // space, count lines, and decide on scrolling.
      if (page.getItem(0).type != 2 && page.getItem(0).type != 8) {
         if (!"".equals(this.title)) {
            this.availableHeight -= this.lineHeight;
            this.contentTop += this.lineHeight;
         }

         if (this.hasHeader) {
            this.availableHeight -= this.headerHeight;
            this.contentTop += this.headerHeight;
         }

         // Forms count two lines per item plus the wrapped page text. For example, 3 items and 4
         // text lines give totalLines 10 and lastIndex 5.
         if (this.items != null) {
            if (!"".equals(this.text)) {
               this.wrappedText = DialCanvas.wrapText(this.font, this.text, this.textWidth);
               this.totalLines = (this.items.length << 1) + this.wrappedText.length;
            } else {
               this.totalLines = this.items.length << 1;
            }

            this.lastIndex = (this.items.length << 1) - 1;
         } else if (this.hasHeader) {
            if (this.replyCount != 0) {
               this.totalLines = this.replyCount;
            } else {
               this.totalLines = this.contentLines.length;
            }
         } else {
            this.totalLines = this.contentLines.length;
         }

         // Whole lines that fit; for example, 240 pixels of available height with 20-pixel lines
         // gives 12.
         this.visibleLines = this.availableHeight / this.lineHeight;
         if (this.visibleLines < this.totalLines) {
            // Forms with trailing text keep visibleLines and totalLines even, so a page shows
            // whole label and box pairs.
            if (this.items != null && !"".equals(this.text)) {
               if (this.visibleLines % 2 != 0) {
                  --this.visibleLines;
               }

               if (this.totalLines % 2 != 0) {
                  ++this.totalLines;
               }
            }

            this.scrollBar = new ScrollBar(this.width - 4, this.contentTop, this.width, this.availableHeight, this.lineHeight, 2, true);
            if (this.items != null) {
               // Form scroll positions count items, so the range folds the hidden lines in half.
               // For example, 20 total lines with 12 visible gives a range of 20 - 4 = 16.
               this.scrollBar.setPageRange(this.visibleLines, this.totalLines - (this.totalLines - this.visibleLines) / 2);
            } else {
               this.scrollBar.setPageRange(this.visibleLines, this.totalLines);
            }
         } else {
            // Everything fits, so no scroll bar is made and the draw loops stop at the real line
            // count.
            this.visibleLines = this.totalLines;
         }

         this.rebuildHitRegions();
      }
   }

   /**
    * Builds replyItems as one flat list of display lines: each poster name's wrapped lines carry
    * the marker string, and the reply's wrapped lines follow unmarked. replyCount ends up as the
    * total line count. replyLines must hold at least as many entries as nameLines.
    */
   private void buildReplies() {
      this.replyItems = new Vector();

      for(int i = 0; i < this.nameLines.length; ++i) {
         String[] nameWraps = DialCanvas.wrapText(this.font, this.nameLines[i], this.textWidth);

         // name lines carry a marker so that paint can highlight them
         for(int j = 0; j < nameWraps.length; ++j) {
            nameWraps[j] = (new StringBuffer(String.valueOf(nameWraps[j]))).append("^^eval~Persion^^").toString();
            this.replyItems.addElement(nameWraps[j]);
         }

         this.replyCount += nameWraps.length;
         String[] replyWraps = DialCanvas.wrapText(this.font, this.replyLines[i], this.textWidth);

         for(int j = 0; j < replyWraps.length; ++j) {
            this.replyItems.addElement(replyWraps[j]);
         }

         this.replyCount += replyWraps.length;
      }

   }

   /**
    * Prepares form state in two passes. The first counts single-choice (type 4), multi-choice
    * (type 5) and input (type 3) items so the per-type arrays can be sized. The second fills those
    * arrays, builds a CheckList editor for each choice item and seeds values; items of other types
    * keep an empty value.
    */
   private void buildItems(MenuItem page) {
      if (page.items.size() == 1) {
         this.singleItem = true;
      }

      this.values = new String[page.items.size()];
      this.items = new MenuItem[page.items.size()];
      this.items = page.getItems();
      int choice = 0;

      int i;
      for(i = 0; i < this.items.length; ++i) {
         this.values[i] = "";
         if (page.getItem(i).type == 4) {
            ++this.choiceCount;
         } else if (page.getItem(i).type == 5) {
            ++this.multiChoiceCount;
         } else if (page.getItem(i).type == 3) {
            ++this.inputCount;
         }
      }

      if (this.inputCount != 0) {
         this.inputItems = new MenuItem[this.inputCount];
      }

      if (this.choiceCount != 0) {
         this.choiceItems = new MenuItem[this.choiceCount];
         this.choiceEditors = new CheckList[this.choiceCount];
         this.choiceIndices = new int[this.choiceCount];
      }

      if (this.multiChoiceCount != 0) {
         this.multiChoiceItems = new MenuItem[this.multiChoiceCount];
         this.multiChoiceEditors = new CheckList[this.multiChoiceCount];
         this.multiChoiceIndices = new int[this.multiChoiceCount];
      }

      int multi = 0;
      int input = 0;

      for(i = 0; i < this.items.length; ++i) {
         if (page.getItem(i).type == 4) {
            this.choiceItems[choice] = page.getItem(i);
            // choiceIndices maps each editor back to its item index, and indexOf uses it to find
            // the editor for the selected row.
            this.choiceIndices[choice] = i;

            // A single choice shows the value of its first checked option, and stays empty when
            // nothing is checked.
            for(int j = 0; j < this.choiceItems[choice].getChecked().length; ++j) {
               if (this.choiceItems[choice].getChecked()[j]) {
                  this.values[i] = this.choiceItems[choice].getValues()[j];
                  break;
               }
            }

            // Each single-choice editor is made in mode 0 and starts from the value found above.
            this.choiceEditors[choice] = new CheckList(this.margin, this.width, this.lineHeight, 0, this.bottomY, this.font, this.choiceItems[choice]);
            this.choiceEditors[choice].setValue(this.values[i]);
            ++choice;
         } else {
            if (page.getItem(i).type == 5) {
               this.multiChoiceItems[multi] = page.getItem(i);
               this.multiChoiceIndices[multi] = i;
               // Multi-choice editors are made in mode 1.
               this.multiChoiceEditors[multi] = new CheckList(this.margin, this.width, this.lineHeight, 1, this.bottomY, this.font, this.multiChoiceItems[multi]);

               for(int j = 0; j < this.multiChoiceItems[multi].getChecked().length; ++j) {
                  if (this.multiChoiceItems[multi].getChecked()[j]) {
                     // Each checked value is appended with a trailing comma, so checked values a
                     // and b give "a,b,".
                     this.values[i] = (new StringBuffer(String.valueOf(this.values[i]))).append(this.multiChoiceItems[multi].getValues()[j]).append(",").toString();
                  }
               }

               this.multiChoiceEditors[multi].setValue(this.values[i]);
               ++multi;
            } else if (page.getItem(i).type == 3) {
               this.inputItems[input] = page.getItem(i);
               // Input items show their footer text as the current value.
               this.values[i] = page.getItem(i).getFooter();
               ++input;
            }
         }
      }

   }

   /**
    * Splits the command list into left (type -1) and right (type 1) buttons with a counting pass
    * and a filling pass, then sizes the pop-up menu from the left labels. Commands of other types
    * are dropped.
    */
   private void setMenu(CommandList menu) {
      this.leftButtons = null;
      this.rightButtons = null;
      if (menu == null) {
         // With no menu given, the page gets a single right-hand back command with id -201, which
         // activateRight handles by returning to the parent screen.
         this.menu = new CommandList();
         this.menu.addItem(-201, "0", "返回", 1);
      } else {
         this.menu = menu;
      }

      CommandList[] commands = this.menu.toArray();

      for(int i = 0; i < commands.length; ++i) {
         if (commands[i].getType() == -1) {
            ++this.leftCount;
         }

         if (commands[i].getType() == 1) {
            ++this.rightCount;
         }
      }

      if (this.leftCount != 0) {
         this.leftButtons = new CommandList[this.leftCount];
      }

      if (this.rightCount != 0) {
         this.rightButtons = new CommandList[this.rightCount];
      }

      int left = 0;
      int right = 0;

      for(int i = 0; i < commands.length; ++i) {
         if (commands[i].getType() == -1) {
            this.leftButtons[left] = commands[i];
            // Only left labels set maxLabelWidth, since only left buttons appear in the pop-up
            // menu.
            if (this.font.stringWidth(this.leftButtons[left].getLabel()) > this.maxLabelWidth) {
               this.maxLabelWidth = this.font.stringWidth(this.leftButtons[left].getLabel());
            }

            ++left;
         } else if (commands[i].getType() == 1) {
            this.rightButtons[right] = commands[i];
            ++right;
         }
      }

      // The menu is 16 pixels wider than its longest label and one itemHeight per left button.
      // menuY works out to height - bottomHeight + contentTop, so the menu's bottom edge sits on
      // the top of the bottom bar.
      this.menuWidth = this.maxLabelWidth + 16;
      this.menuHeight = this.leftCount * this.itemHeight;
      this.menuX = this.margin;
      this.menuY = this.bottomY - (this.bottomHeight - this.font.getHeight()) / 2 - this.menuHeight;
   }

   /**
    * Draws nothing while the canvas shows a notice. Otherwise it draws the title band, the tab
    * header with text, replies or image, the form rows and trailing text, the scroll bar, any open
    * choice editor, and finally the bottom bar and soft keys. It writes back into scrollOffset,
    * editY, textBase and some values entries as it goes.
    */
   public final void paint(Graphics g) {
      if (!HBMain.instance.canvas.isNoticeShown()) {
         if (this.downloadPrompt) {
            if (MenuManager.getLogoImage() != null) {
               // The logo is centred in the space between the canvas header and footer.
               g.drawImage(MenuManager.getLogoImage(), (this.width - MenuManager.getLogoImage().getWidth()) / 2, HBMain.instance.canvas.headerHeight + (this.height - HBMain.instance.canvas.footerHeight - MenuManager.getLogoImage().getHeight()) / 2, 0);
            }

            g.setFont(this.mediumFont);
         } else {
            g.setFont(this.font);
         }

         if (this.innerMode) {
            this.innerView.paint(g);
            HBMain.instance.canvas.drawBottomBar(g);
            g.setFont(this.font);
            this.drawButtons(g);
         } else {
            int top = this.contentTop;
            // scrollOffset is read again from the scroll bar on each paint, so pointer and key
            // scrolling both show up here.
            if (this.scrollBar != null) {
               this.scrollOffset = this.scrollBar.getPosition();
            }

            // The title sits in the line reserved above contentTop, on layered blue bands with a
            // dark rule under it.
            if (this.title != null && !this.title.equals("")) {
               int x = (this.width - this.font.stringWidth(this.title)) / 2;
               int titleY = this.contentTop - this.lineHeight;
               g.setFont(this.font);
               g.setColor(28, 68, 128);
               g.fillRect(0, titleY - 2, this.width, this.lineHeight);
               g.setColor(21, 52, 97);
               g.fillRect(0, titleY - 2, this.width, 4);
               g.setColor(32, 80, 151);
               g.fillRect(0, titleY + (this.font.getHeight() - 2) / 2, this.width, 2);
               g.setColor(21, 52, 97);
               g.fillRect(0, titleY + this.font.getHeight() - 2, this.width, 4);
               g.setColor(16777215);
               g.drawString(this.title, x, titleY, 0);
               g.setColor(0);
               g.drawLine(0, titleY + this.font.getHeight() + 2, this.width, titleY + this.font.getHeight() + 2);
            }

            if (this.hasHeader) {
               int y = top;
               // Tabs are drawn above y, in the header space that showPage added to contentTop.
               this.drawTabs(g, y, " 正文", "评论", this.headerMode);
               y += 2;
               if (this.headerMode != 0 && this.headerMode != 2) {
                  if (this.nameLines != null) {
                     int lineY = y;
                     int j = 0;

                     // Draws reply lines from scrollOffset, at most visibleLines of them. Lines
                     // holding the marker get a highlight band and are drawn with the marker cut
                     // off.
                     for(int i = this.scrollOffset; i < this.totalLines; ++i) {
                        String line = this.replyItems.elementAt(i).toString();
                        if (line.indexOf("^^eval~Persion^^") != -1) {
                           g.setColor(34, 160, 205);
                           g.fillRect(this.margin, lineY, this.margin + this.textWidth - 3, this.lineHeight);
                           g.setColor(16777215);
                           g.drawString(line.substring(0, line.indexOf("^^eval~Persion^^")), this.margin, lineY + 2, 0);
                           lineY += this.lineHeight;
                        } else {
                           g.setColor(16777215);
                           g.drawString(line, this.margin, lineY + 2, 0);
                           lineY += this.lineHeight;
                        }

                        ++j;
                        if (j >= this.visibleLines) {
                           break;
                        }
                     }
                  }
               } else if (this.textMode && this.contentLines != null) {
                  this.drawTextLines(g, y);
               } else if (!this.textMode && this.image != null) {
                  // A scrolled image is clipped to its layout box and shifted by whole tiles. For
                  // example, column 3 and row 2 draw it 30 pixels left and 20 pixels up.
                  if (this.scrollBar != null) {
                     int column = this.scrollBar.getStepPosition();
                     int row = this.scrollBar.getPosition();
                     g.setClip(this.imageX, this.imageY, this.image.getWidth(), this.image.getHeight());
                     g.drawImage(this.image, this.imageX - column * tileSize, this.imageY - row * tileSize, 0);
                     // The clip is opened again for the bottom bar and soft keys drawn next.
                     g.setClip(0, 0, this.width, this.height + 7);
                  } else {
                     g.drawImage(this.image, this.imageX, this.imageY, 0);
                  }
               }
            } else {
               this.drawTextLines(g, top);
            }

            // Each form item draws its detail label on one line and a value box on the next. A box
            // is highlighted when its line number, index * 2 + 1, equals selectedIndex.
            if (this.items != null) {
               int y = top;
               int linesDrawn = 0;

               for(int index = this.scrollOffset; index < this.items.length; ++index) {
                  int row = (index << 1) + 1;
                  g.setColor(40, 201, 227);
                  g.drawString(this.page.getItem(index).getDetail(), this.margin, y, 0);
                  int boxY = y + this.lineHeight;
                  ++linesDrawn;
                  int color;
                  if (this.selectedIndex == row) {
                     g.setColor(122, 188, 188);
                     g.fillRect(this.margin, boxY - 4, this.textWidth, this.lineHeight - 2);
                     g.setColor(21, 52, 97);
                     color = g.getColor();
                     this.drawArrow(g, index, boxY);
                     // editY records the line below the selected box; selectItem opens a choice
                     // editor there.
                     this.editY = boxY + this.lineHeight;
                  } else {
                     g.setColor(0, 128, 128);
                     g.fillRect(this.margin, boxY - 4, this.textWidth, this.lineHeight - 2);
                     g.setColor(40, 201, 227);
                     color = g.getColor();
                     this.drawArrow(g, index, boxY);
                  }

                  g.setColor(21, 52, 97);
                  g.fillRect(this.margin, boxY - 4, 2, this.lineHeight - 2);
                  g.fillRect(this.margin, boxY - 4, this.textWidth, 2);
                  g.setColor(40, 201, 227);
                  g.fillRect(this.margin + this.textWidth - 1, boxY - 2, 1, this.lineHeight - 4);
                  g.fillRect(this.margin, boxY + this.lineHeight - 7, this.textWidth, 1);
                  g.setColor(color);
                  if (this.items[index].type == 4) {
                     // An empty single-choice value is replaced in values itself by a fixed
                     // prompt, so the prompt stays until an editor writes a real value.
                     if (this.values[index].equals("")) {
                        this.values[index] = "请点击查看所选的内容";
                     }

                     // Single-choice values are cut 18 pixels short of the row and input values 10
                     // short. Other types show the fixed prompt instead of their value.
                     this.drawValue(g, index, boxY - 2, 18);
                  } else if (this.items[index].type == 3) {
                     this.drawValue(g, index, boxY - 2, 10);
                  } else {
                     g.drawString("请点击查看所选的内容", this.margin + 4, boxY - 2, 0);
                  }

                  y = boxY + this.lineHeight;
                  ++linesDrawn;
                  // Each item used two lines, so the loop stops once visibleLines lines are drawn.
                  if (linesDrawn >= this.visibleLines) {
                     break;
                  }
               }

               // Trailing text is drawn below the items when lines are left over.
               if (linesDrawn < this.visibleLines && !"".equals(this.text)) {
                  int textY = y;
                  int start = 0;
                  // When the scroll position equals the item count, every item has scrolled off;
                  // that position is stored as the base for skipping text lines.
                  if (this.scrollOffset == this.items.length) {
                     this.textBase = this.scrollOffset;
                  }

                  if (this.scrollOffset >= this.items.length && this.scrollOffset > this.textBase) {
                     start = this.scrollOffset - this.textBase;
                  }

                  this.wrappedText = DialCanvas.wrapText(this.font, this.text, this.textWidth);
                  int count = this.wrappedText.length;

                  for(int i = start << 1; i < count; ++i) {
                     g.setColor(40, 201, 227);
                     g.drawString(this.wrappedText[i], this.margin, textY + 2, 0);
                     textY += this.lineHeight;
                  }
               }
            }

            if (this.scrollBar != null) {
               this.scrollBar.paint(g);
            }

            if (this.choiceEditing || this.multiEditing) {
               if (this.choiceEditing) {
                  // indexOf maps the selected item index to its editor slot, which draws over the
                  // content.
                  this.choiceEditors[indexOf(this.selectedIndex / 2, this.choiceIndices)].paint(g);
               }

               if (this.multiEditing) {
                  this.multiChoiceEditors[indexOf(this.selectedIndex / 2, this.multiChoiceIndices)].paint(g);
               }
            }

            HBMain.instance.canvas.drawBottomBar(g);
            // Soft keys are not drawn while the main panel's pop-up menu is open.
            if (!HBMain.instance.canvas.mainPanel.isPopupMenuOpen()) {
               g.setFont(this.font);
               this.drawButtons(g);
            }

         }
      }
   }

   /**
    * Draws the header image headerHeight above y, with the two labels centred over the widths of
    * the left and right icons. The tab whose position equals mode is then redrawn with its icon
    * and a black label. With mode 2, neither tab is highlighted.
    */
   public final void drawTabs(Graphics g, int y, String left, String right, int mode) {
      int imageY = y - this.headerHeight;
      g.drawImage(HBMain.instance.canvas.titleBar, 0, imageY, 0);
      int leftX = (this.leftIcon.getWidth() - this.font.stringWidth(left)) / 2;
      int rightX = this.leftIcon.getWidth() + (this.rightIcon.getWidth() - this.font.stringWidth(right)) / 2;
      int textY = imageY + (this.headerHeight - this.font.getHeight()) / 2;
      g.setFont(this.font);
      g.setColor(16777215);
      g.drawString(left, leftX, textY, 0);
      g.drawString(right, rightX, textY, 0);

      for(int i = 0; i < 2; ++i) {
         String text = left;
         Image icon = this.leftIcon;
         int offset = 0;
         int textX = leftX;
         if (mode == 1) {
            text = right;
            icon = this.rightIcon;
            textX = rightX;
            offset = this.leftIcon.getWidth();
         }

         if (i == mode) {
            g.drawImage(icon, offset, imageY, 0);
            g.setColor(0);
            g.drawString(text, textX, textY, 0);
         }
      }

   }

   /**
    * Draws contentLines in white from line scrollOffset, at most visibleLines lines, each
    * lineHeight apart and 2 pixels below its slot top.
    */
   private void drawTextLines(Graphics g, int y) {
      if (this.contentLines != null) {
         int j = 0;
         g.setColor(16777215);

         for(int i = this.scrollOffset; i < this.contentLines.length; y += this.lineHeight) {
            g.drawString(this.contentLines[i], this.margin, y + 2, 0);
            ++j;
            ++i;
            if (j >= this.visibleLines) {
               break;
            }
         }

      }
   }

   /**
    * Places the image by fit mode. Mode 1 is at x 2 and centred vertically; mode 2 is centred
    * horizontally at the top; mode 3 is at the top left; mode 0 is centred both ways. Vertical
    * centring uses availableHeight, measured from 2 pixels below contentTop.
    */
   private void layoutImage(int mode) {
      int top = this.contentTop + 2;
      if (mode == 1) {
         this.imageX = 2;
         this.imageY = top + (this.availableHeight - this.image.getHeight()) / 2;
      } else if (mode == 2) {
         this.imageX = (this.width - this.image.getWidth()) / 2;
         this.imageY = top;
      } else if (mode == 3) {
         this.imageX = 2;
         this.imageY = top;
      } else {
         this.imageX = (this.width - this.image.getWidth()) / 2;
         this.imageY = top + (this.availableHeight - this.image.getHeight()) / 2;
      }

   }

   /**
    * Draws an item's value unless it is null or empty. A value wider than textWidth - 10 is cut to
    * the first line of a rewrap at textWidth - dx; for example, with textWidth 230 the cut applies
    * above 220 pixels.
    */
   private void drawValue(Graphics g, int i, int y, int dx) {
      String value;
      if ((value = this.values[i]) != null && !value.equals("")) {
         if (this.font.stringWidth(value) > this.textWidth - 10) {
            String[] wraps = DialCanvas.wrapText(this.font, value, this.textWidth - dx);
            value = wraps[0];
         }

         g.drawString(value, this.margin + 4, y, 0);
      }

   }

   /**
    * Only choice rows get the marker: a downward triangle 8 pixels wide and 8 tall near the right
    * edge. With width 240, its points are (230, y + 1), (222, y + 1) and (226, y + 9).
    */
   private void drawArrow(Graphics g, int i, int y) {
      if (this.items[i].type == 4 || this.items[i].type == 5) {
         g.setColor(21, 52, 97);
         int x = this.width - (this.margin << 1) - 2;
         int baseY = y + 1;
         int topY = baseY;
         int rightX = x;
         int leftX = x - 8;
         g.fillTriangle(rightX, topY, leftX, baseY, x - 4, baseY + 8);
      }

   }

   /**
    * While an editor is open, the soft keys show fixed confirm and cancel labels. Otherwise two or
    * more left commands collapse into one options label that opens the pop-up menu, and one
    * command shows its own label. While the menu is open, the right key shows the fixed cancel
    * label. cancelX is set from the label drawn.
    */
   private void drawButtons(Graphics g) {
      g.setColor(16777215);
      if (this.multiEditing || this.choiceEditing) {
         this.cancelX = this.width - this.font.stringWidth("取消") - this.margin;
         g.drawString("确定", this.margin, this.bottomY, 0);
         g.drawString("取消", this.cancelX, this.bottomY, 0);
      } else {
         g.setColor(16777215);
         if (this.leftCount != 0 && this.leftButtons != null) {
            if (this.leftCount >= 2) {
               g.drawString("选项", this.margin, this.bottomY, 0);
               if (this.menuOpen) {
                  g.setColor(16777215);
                  g.drawRect(this.menuX, this.menuY, this.menuWidth, this.menuHeight);
                  g.setColor(22, 85, 131);
                  g.fillRect(this.menuX + 1, this.menuY + 1, this.menuWidth - 2, this.menuHeight - 2);

                  for(int i = 0; i < this.leftCount; ++i) {
                     if (this.menuSelected == i) {
                        g.setColor(34, 160, 205);
                        g.fillRect(this.menuX + 1, this.menuY + i * this.itemHeight + 1, this.menuWidth - 1, this.itemHeight - 1);
                        g.setColor(7, 48, 92);
                     } else {
                        g.setColor(16777215);
                     }

                     g.setFont(this.font);
                     int textX = this.menuX + 8;
                     int textY = this.menuY + i * this.itemHeight + 2;
                     g.drawString(this.leftButtons[i].getLabel(), textX, textY, 0);
                  }
               }
            } else {
               g.drawString(this.leftButtons[0].getLabel(), this.margin, this.bottomY, 0);
            }
         }

         if (this.rightCount != 0 && this.rightButtons != null) {
            if (this.menuOpen) {
               this.cancelX = this.width - this.font.stringWidth("取消") - this.margin;
               g.setColor(16777215);
               g.drawString("取消", this.cancelX, this.bottomY, 0);
            } else {
               this.cancelX = this.width - this.font.stringWidth(this.rightButtons[0].getLabel()) - this.margin;
               g.drawString(this.rightButtons[0].getLabel(), this.cancelX, this.bottomY, 0);
            }

         }
      }
   }

   /**
    * Linear search for value in indices, returning the slot or -1 when absent. paint and
    * handleEdit use the result directly as an array index.
    */
   private static int indexOf(int value, int[] indices) {
      for(int i = 0; i < indices.length; ++i) {
         if (indices[i] == value) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Routes a key press. With the pop-up menu open, keys drive the menu; while an editor is open,
    * keys go to handleEdit; otherwise keys navigate, zoom or switch tabs. Raw codes -6 and -7 act
    * as the left and right soft keys, as the calls to activateLeft and activateRight show.
    */
   public final void keyPressed(int keyCode) {
      int keyAction = HBMain.instance.canvas.getGameAction(keyCode);
      if (this.menuOpen) {
         // Up and down wrap around the menu; for example, up from entry 0 with three entries moves
         // to entry 2.
         if (keyAction == Canvas.UP) {
            --this.menuSelected;
            if (this.menuSelected < 0) {
               this.menuSelected = this.leftCount - 1;
            }
         } else if (keyAction == Canvas.DOWN) {
            ++this.menuSelected;
            if (this.menuSelected > this.leftCount - 1) {
               this.menuSelected = 0;
            }
         } else if (keyAction == Canvas.FIRE || keyCode == -6) {
            // Id -201 leaves the page; any other id goes to the handler, and the menu stays open.
            if (this.leftButtons[this.menuSelected].getId() == -201) {
               this.exitPage();
            } else {
               this.actionHandler.onCommand(this.page, this.leftButtons[this.menuSelected].getId());
            }
         } else if (keyCode == -7) {
            this.menuOpen = false;
            this.rebuildHitRegions();
         }
      } else if (!this.multiEditing && !this.choiceEditing) {
         // On inner pages every key except -6 goes to innerView. -6 opens the menu when there are
         // two or more left commands and otherwise falls through to activateLeft.
         if (this.innerMode) {
            if (keyCode != -6) {
               this.innerView.handleKey(keyCode, keyAction);
               return;
            }

            if (this.leftCount >= 2) {
               this.menuOpen = true;
               this.rebuildHitRegions();
               return;
            }
         }

         if (keyCode == -6) {
            this.activateLeft();
         } else if (keyCode == -7) {
            this.activateRight();
         } else {
            navigation: {
               if (keyAction == Canvas.UP) {
                  // On an image page, up or down at scroll position 0 (or with no scroll bar, for
                  // an image that fits) only sets the tab state.
                  if (this.image != null && (this.scrollBar == null || this.scrollBar.getPosition() == 0)) {
                     this.headerMode = 0;
                  }

                  // On forms, up moves to the previous box. Once the view has scrolled into the
                  // trailing text, it scrolls back instead and skips the rest of the up handling.
                  if (this.items != null && this.selectedIndex > 1) {
                     if (this.scrollOffset >= this.items.length) {
                        this.scrollBar.scrollBack();
                        break navigation;
                     }

                     this.selectedIndex -= 2;
                  }

                  if (this.items != null && this.scrollBar != null && this.selectedIndex + 1 == this.scrollOffset << 1) {
                     this.scrollBar.scrollBack();
                  } else if (this.items == null && this.scrollBar != null) {
                     this.scrollBar.scrollBack();
                  }
               } else if (keyAction == Canvas.DOWN) {
                  if (this.image != null && (this.scrollBar == null || this.scrollBar.getPosition() == 0)) {
                     this.headerMode = 2;
                  }

                  int lastLine = this.totalLines;
                  int lastIndex = this.lastIndex;
                  if (this.items != null) {
                     if (this.scrollBar != null) {
                        if (this.selectedIndex == lastIndex) {
                           this.scrollBar.scrollForward();
                        } else {
                           if (this.selectedIndex + 1 < lastLine - 1) {
                              this.selectedIndex += 2;
                           }

                           if (this.selectedIndex > this.visibleLines - 1 + (this.scrollOffset << 1)) {
                              this.scrollBar.scrollForward();
                           }
                        }
                     } else if (this.selectedIndex != lastIndex && this.selectedIndex + 1 < lastLine - 1) {
                        this.selectedIndex += 2;
                     }
                  } else if (this.scrollBar != null) {
                     this.scrollBar.scrollForward();
                  }
               } else if (keyAction == Canvas.FIRE) {
                  if (this.page != null) {
                     this.selectItem(this.selectedIndex);
                  }
               } else if (Canvas.GAME_A == keyAction) {
                  // Zoom in is allowed while either side is under 1.5 times the original. Zoom out
                  // is allowed while both sides are over half, and restore only when the size
                  // differs.
                  if (this.image != null && (this.image.getWidth() < this.originalWidth * 3 / 2 || this.image.getHeight() < this.originalHeight * 3 / 2)) {
                     this.zoomMode = 0;
                     this.startImageScaling();
                  }
               } else if (Canvas.GAME_B == keyAction) {
                  if (this.image != null && (this.image.getWidth() > this.originalWidth / 2 && this.image.getHeight() > this.originalHeight / 2)) {
                     this.zoomMode = 1;
                     this.startImageScaling();
                  }
               } else if (Canvas.GAME_C == keyAction && this.image != null && (this.image.getWidth() != this.originalWidth || this.image.getHeight() != this.originalHeight)) {
                  this.zoomMode = 2;
                  this.startImageScaling();
               }
            }

            // On tabbed pages, left or right flips between tab 0 and tab 1 and sends command
            // 100007 for the reply tab or 6 for the text tab. In state 2, the keys page the scroll
            // bar instead.
            if (this.hasHeader && (Canvas.LEFT == keyAction || Canvas.RIGHT == keyAction)) {
               if (this.headerMode == 0) {
                  this.headerMode = 1;
                  this.actionHandler.onCommand(this.page, 100007);
               } else if (this.headerMode == 1) {
                  this.headerMode = 0;
                  this.actionHandler.onCommand(this.page, 6);
               } else if (Canvas.LEFT == keyAction && this.scrollBar != null) {
                  this.scrollBar.pageBack();
               } else if (Canvas.RIGHT == keyAction && this.scrollBar != null) {
                  this.scrollBar.pageForward();
               }
            }

            // After any key, the offset is synced from the scroll bar and the touch regions
            // rebuilt to match.
            if (this.scrollBar != null) {
               this.scrollOffset = this.scrollBar.getPosition();
            }

            this.rebuildHitRegions();
         }
      } else {
         this.handleEdit(keyCode, keyAction, true);
      }
   }

   /**
    * Sends a key (x is the key code, y the game action) or a tap (x and y are coordinates) to the
    * open editor of the selected item. Editing continues while the editor's isDirty returns true.
    * A single choice copies both its value and its checked flags back; a multi-choice copies only
    * the checked flags.
    */
   private void handleEdit(int x, int y, boolean key) {
      int index;
      if (this.multiEditing) {
         index = indexOf(this.selectedIndex / 2, this.multiChoiceIndices);
      } else {
         index = indexOf(this.selectedIndex / 2, this.choiceIndices);
      }

      if (this.multiEditing) {
         if (key) {
            this.multiChoiceEditors[index].onKey(x, y);
         } else {
            this.multiChoiceEditors[index].onPointer(x, y);
         }
      } else if (this.choiceEditing) {
         if (key) {
            this.choiceEditors[index].onKey(x, y);
         } else {
            this.choiceEditors[index].onPointer(x, y);
         }
      }

      if (this.multiEditing) {
         this.multiEditing = this.multiChoiceEditors[index].isDirty();
         this.items[this.selectedIndex / 2].setCheckedArray(this.multiChoiceEditors[index].getChecked());
      } else if (this.choiceEditing) {
         int idx = this.selectedIndex / 2;
         this.choiceEditing = this.choiceEditors[index].isDirty();
         this.values[idx] = this.choiceEditors[index].getValue();
         this.items[idx].setCheckedArray(this.choiceEditors[index].getChecked());
      }

   }

   /**
    * With two or more left commands this opens the pop-up menu. Otherwise the one command is
    * dispatched by id: -200 shows the download prompt, 7 opens a fixed portal page and quits, 8
    * quits, -201 leaves, two ids open login or call screens, and any other id goes to the handler.
    */
   private void activateLeft() {
      if (this.leftButtons != null) {
         if (this.leftCount >= 2) {
            this.menuOpen = true;
            this.rebuildHitRegions();
         } else if (this.leftButtons[0].getId() == -200) {
            this.showDownloadPrompt();
         } else if (this.leftButtons[0].getId() == 7) {
            HBMain.instance.openUrl("http://portal.example/index.asp?j=1225");
            HBMain.instance.quit();
         } else if (this.leftButtons[0].getId() == 8) {
            HBMain.instance.quit();
         } else if (this.leftButtons[0].getId() == -201) {
            this.exitPage();
         } else if (this.leftButtons[0].getId() == 100057) {
            (new LoginScreen()).onShow(null);
         } else if (this.leftButtons[0].getId() == 100090) {
            (new CallScreen()).onShow(null);
         } else {
            this.actionHandler.onCommand(this.page, this.leftButtons[0].getId());
         }
      }
   }

   /**
    * Dispatches the first right command by id, like activateLeft but with its own set of special
    * ids. The back id -201 also reselects the main panel's current item before leaving.
    */
   private void activateRight() {
      if (this.rightButtons != null) {
         if (this.rightButtons[0].getId() == -200) {
            this.showDownloadPrompt();
         } else if (this.rightButtons[0].getId() == 7) {
            HBMain.instance.openUrl("http://portal.example/index.asp?j=1225");
            HBMain.instance.quit();
         } else if (this.rightButtons[0].getId() == 8) {
            HBMain.instance.quit();
         } else if (this.rightButtons[0].getId() == -201) {
            HBMain.instance.canvas.mainPanel.setCurrentItem(HBMain.instance.canvas.mainPanel.getCurrentItem());
            this.exitPage();
         } else if (this.rightButtons[0].getId() == 100058) {
            new FreeCallPage();
         } else if (this.rightButtons[0].getId() == 100089) {
            HBMain.instance.canvas.showParent();
         } else if (this.rightButtons[0].getId() == 400) {
            this.actionHandler.buildScreen();
         } else if (this.rightButtons[0].getId() == 100091) {
            (new LoginScreen()).onShow(null);
         } else {
            this.actionHandler.onCommand(this.page, this.rightButtons[0].getId());
         }
      }
   }

   /**
    * run performs one scaling pass while running is true and then clears it.
    */
   private void startImageScaling() {
      this.running = true;
      (new Thread(this)).start();
   }

   /**
    * Opens the editor for the item whose box is at line index; indexes past lastIndex, in the
    * trailing text, are ignored. offset is the space between editY and the bottom bar; for
    * example, a height of 320, baseTop 20, editY 200 and bottomHeight 30 give 110.
    */
   private void selectItem(int index) {
      int offset = this.height + this.baseTop - this.editY - this.bottomHeight;
      if (index <= this.lastIndex) {
         int idx = index / 2;
         if (this.items[idx].type == 3) {
            new ContactEditForm(this, this.items[idx]);
         } else if (this.items[idx].getChecked().length == 0) {
            this.values[idx] = "记录为空";
         } else if (this.items[idx].type == 4) {
            this.choiceEditing = true;
            int i;
            if ((i = indexOf(idx, this.choiceIndices)) != -1) {
               this.choiceEditors[i].relayout(offset, this.editY);
               this.rebuildHitRegions();
            }
         } else if (this.items[idx].type == 5) {
            this.multiEditing = true;
            int i;
            if ((i = indexOf(idx, this.multiChoiceIndices)) != -1) {
               this.multiChoiceEditors[i].relayout(offset, this.editY);
               this.rebuildHitRegions();
            }
         }
      }

   }

   /**
    * Routes a tap. Scroll bar hits come first; then, while the menu is open, region 200 runs the
    * selected entry, 201 closes the menu, and a row tap selects its entry, with a second tap
    * running it. Otherwise the tap goes to the soft keys, the tabs or the form rows, where the
    * first tap selects an item and a second opens it. Taps during editing go to handleEdit.
    */
   public final void pointerPressed(int x, int y) {
      if (!this.multiEditing && !this.choiceEditing) {
         int hit;
         if (this.scrollBar != null && (hit = this.scrollBar.hitTest(x, y)) < 0) {
            // Negative hit codes page the scroll bar: -1 and -3 back, -2 and -4 forward.
            if (hit == -1) {
               this.scrollBar.pageBack();
            } else if (hit == -2) {
               this.scrollBar.pageForward();
            } else if (hit == -3) {
               this.scrollBar.pageBack();
            } else if (hit == -4) {
               this.scrollBar.pageForward();
            }

            this.scrollOffset = this.scrollBar.getPosition();
            this.rebuildHitRegions();
         } else if (this.menuOpen) {
            if (this.hitMap != null) {
               int region;
               if ((region = this.hitMap.findRegion(x, y)) == 200) {
                  this.actionHandler.onCommand(this.page, this.leftButtons[this.menuSelected].getId());
                  this.rebuildHitRegions();
                  return;
               }

               if (region == 201) {
                  this.menuOpen = false;
                  this.menuSelected = 0;
                  this.rebuildHitRegions();
                  return;
               }

               for(int i = 0; i < this.leftCount; ++i) {
                  if (region == i) {
                     if (this.menuSelected != region) {
                        this.menuSelected = region;
                        return;
                     }

                     if (this.leftButtons[this.menuSelected].getId() == -201) {
                        this.exitPage();
                        return;
                     }

                     this.actionHandler.onCommand(this.page, this.leftButtons[this.menuSelected].getId());
                  }
               }
            }
         } else if (this.hitMap != null) {
            int region = this.hitMap.findRegion(x, y);
            // On inner pages, taps outside the left soft key go to innerView.
            if (this.innerMode) {
               if (region != 200) {
                  this.innerView.onPointer(x, y);
                  return;
               }

               if (this.leftCount >= 2) {
                  this.menuOpen = true;
                  this.rebuildHitRegions();
                  return;
               }
            }

            if (region == 200) {
               this.activateLeft();
            } else if (region == 201) {
               this.activateRight();
            } else {
               if (this.hasHeader) {
                  if (region == 0) {
                     this.headerMode = 0;
                     this.actionHandler.onCommand(this.page, 6);
                  } else if (region == 1) {
                     this.headerMode = 1;
                     this.actionHandler.onCommand(this.page, 100007);
                  }
               }

               if (this.items != null) {
                  int len = this.items.length;
                  // Region ids for form rows are item indices, so the matching box line is region
                  // * 2 + 1.
                  int row = (region << 1) + 1;

                  for(int i = 0; i < len; ++i) {
                     if (region == i) {
                        if (this.selectedIndex == row) {
                           this.selectItem(this.selectedIndex);
                        } else {
                           this.selectedIndex = row;
                        }
                        break;
                     }
                  }
               }
            }
         }
      } else {
         this.handleEdit(x, y, false);
      }
   }

   /**
    * Flags the text page to use the logo style, then presents a one-line dialog. Its left and
    * right commands carry ids 7 and 8, the ids activateLeft and activateRight handle by opening
    * the portal and quitting, or just quitting.
    */
   private void showDownloadPrompt() {
      this.downloadPrompt = true;
      MenuItem form = new MenuItem();
      form.addText(" 万款手机小游戏等你下载, 现在开始？");
      CommandList commands = new CommandList();
      commands.addItem(7, "0", "是", -1);
      commands.addItem(8, "1", "否", 1);
      HBMain.instance.canvas.presentDialog(form, commands, null);
   }

   /**
    * Shows the parent screen first, then clears this page's state.
    */
   private void exitPage() {
      HBMain.instance.canvas.showParent();
      this.reset();
   }

   /**
    * Rebuilds the touch rectangles and a parallel ids array. The content regions come first, then
    * the left soft key as 200 and, when right buttons exist, the right soft key as 201. Content
    * regions are the menu rows (ids 0 onward), the visible form value boxes (ids are item
    * indices), or the two tabs (ids 0 and 1). The soft-key ids go in the two slots after them.
    */
   public final void rebuildHitRegions() {
      if (this.hitRegions != null) {
         this.hitRegions.removeAllElements();
      }

      int len = 0;
      if (this.items != null) {
         len = this.items.length;
      }

      int[] ids;
      int i;
      HitRect region;
      if (this.menuOpen) {
         ids = new int[this.leftCount + 2];

         for(i = 0; i < this.leftCount; ++i) {
            (region = new HitRect()).left = this.menuX;
            region.top = this.menuY + i * this.itemHeight;
            region.right = region.left + this.menuWidth;
            region.bottom = region.top + this.itemHeight;
            ids[i] = i;
            this.hitRegions.addElement(region);
         }
      } else if (this.items != null) {
         // When not all items fit, only visibleLines / 2 items get regions.
         if (this.visibleLines < this.items.length << 1) {
            len = this.visibleLines / 2;
         }

         // Item regions are made only while some item box is still on screen; once the view has
         // scrolled into the text, only the soft keys remain.
         if (this.lastIndex >= this.scrollOffset << 1) {
            ids = new int[len + 2];

            for(i = 0; i < len; ++i) {
               (region = new HitRect()).left = this.margin;
               // Regions cover the value boxes on odd lines; for example, with contentTop 40 and
               // lineHeight 20, item slot 1 starts at 40 + 3 * 20 = 100.
               region.top = this.contentTop + ((i << 1) + 1) * this.lineHeight;
               region.right = region.left + this.textWidth;
               region.bottom = region.top + this.lineHeight;
               // ids are shifted by scrollOffset so a hit gives the real item index.
               ids[i] = i + this.scrollOffset;
               this.hitRegions.addElement(region);
            }
         } else {
            ids = new int[2];
         }
      } else if (this.hasHeader) {
         ids = new int[4];

         for(i = 0; i < 2; ++i) {
            (region = new HitRect()).left = this.margin + i * this.leftIcon.getWidth();
            // The tab rectangles sit in the header space above contentTop, each as wide as the
            // left icon.
            region.top = this.contentTop - this.headerHeight + 2;
            region.right = region.left + this.leftIcon.getWidth();
            region.bottom = region.top + this.headerHeight - 2;
            ids[i] = i;
            this.hitRegions.addElement(region);
         }
      } else {
         ids = new int[2];
      }

      (region = new HitRect()).left = this.margin;
      region.top = this.bottomY;
      // The left soft-key region is as wide as a fixed two-character label at bottomY.
      region.right = region.left + this.font.stringWidth("输入");
      region.bottom = region.top + this.font.getHeight();
      if (this.menuOpen) {
         ids[this.leftCount] = 200;
      } else if (this.items != null && this.lastIndex < this.scrollOffset << 1) {
         ids[0] = 200;
      } else if (this.hasHeader) {
         ids[2] = 200;
      } else {
         ids[len] = 200;
      }

      this.hitRegions.addElement(region);
      if (this.rightButtons != null) {
         (region = new HitRect()).left = this.width - this.font.stringWidth(this.rightButtons[0].getLabel().toString()) - this.margin;
         region.top = this.bottomY;
         region.right = this.width;
         region.bottom = region.top + this.font.getHeight();
         if (this.menuOpen) {
            ids[this.leftCount + 1] = 201;
         } else if (this.items != null && this.lastIndex < this.scrollOffset << 1) {
            ids[1] = 201;
         } else if (this.hasHeader) {
            ids[3] = 201;
         } else {
            ids[len + 1] = 201;
         }

         this.hitRegions.addElement(region);
      }

      this.hitMap.setRegions(ids, this.hitRegions);
   }

   /**
    * Does one zoom pass, since running is cleared at the end. Zoom in or out resamples
    * originalImage to the new size, and restore switches back to originalImage. It then recomputes
    * scrollMode, the layout and the scroll bar exactly as showPage does for images, and asks the
    * canvas to repaint. For example, a 100 by 80 original shown at full size zooms in to 150 by
    * 120.
    */
   public final void run() {
      try {
         while(this.running) {
            int newWidth = 0;
            int newHeight = 0;
            if (this.zoomMode == 0) {
               newWidth = this.image.getWidth() + this.originalWidth / 2;
               newHeight = this.image.getHeight() + this.originalHeight / 2;
            } else if (this.zoomMode == 1) {
               // Zoom out shrinks by half the original size; keyPressed only allows this while both
               // sides are still larger than half the original.
               newWidth = this.image.getWidth() - this.originalWidth / 2;
               newHeight = this.image.getHeight() - this.originalHeight / 2;
            } else if (this.zoomMode == 2) {
               newWidth = this.originalWidth;
               newHeight = this.originalHeight;
            }

            if (this.zoomMode == 0 || this.zoomMode == 1) {
               // Resampling starts from originalImage each time, not from the current image.
               Image source = this.originalImage;
               int sourceWidth = source.getWidth();
               int sourceHeight = source.getHeight();
               // scale columns first, then rows, using 16.16 fixed-point steps
               Image stretched = Image.createImage(newWidth, sourceHeight);
               Graphics g = stretched.getGraphics();
               // Each output column clips to one pixel and shifts the source so source column
               // offset >> 16 lands there. For example, 100 source columns to 150 give dx 43690,
               // so output columns 0, 1 and 2 take source columns 0, 0 and 1. The anchor 20 is TOP
               // | LEFT.
               int dx = (sourceWidth << 16) / newWidth;
               int offset = dx / 2;

               for(int x = 0; x < newWidth; ++x) {
                  g.setClip(x, 0, 1, sourceHeight);
                  g.drawImage(source, x - (offset >> 16), 0, 20);
                  offset += dx;
               }

               Image scaled = Image.createImage(newWidth, newHeight);
               Graphics scaledGraphics = scaled.getGraphics();
               // Rows are then stretched from the intermediate image the same way, with a
               // half-step start for rounding.
               int dy = (sourceHeight << 16) / newHeight;
               offset = dy / 2;

               for(int y = 0; y < newHeight; ++y) {
                  scaledGraphics.setClip(0, y, newWidth, 1);
                  scaledGraphics.drawImage(stretched, 0, y - (offset >> 16), 20);
                  offset += dy;
               }

               this.image = scaled;
            } else {
               this.image = this.originalImage;
            }

            if (this.image != null) {
               int columns = 0;
               int rows = 0;
               // scrollMode is static and is reset here before it is recomputed, as in showPage.
               scrollMode = 0;
               if (this.image.getWidth() > this.width - this.padding) {
                  scrollMode = 1;
                  int remainder = (this.image.getWidth() - (this.width - this.padding)) % tileSize;
                  columns = (this.image.getWidth() - (this.width - this.padding)) / tileSize;
                  if (remainder != 0) {
                     ++columns;
                  }
               }

               // availableHeight already has the header removed, so the same space as in showPage
               // is tested.
               int availableImageHeight = this.availableHeight;
               if (scrollMode == 1) {
                  availableImageHeight = this.availableHeight - this.padding;
               }

               if (this.image.getHeight() > availableImageHeight) {
                  if (scrollMode == 0) {
                     scrollMode = 2;
                  } else if (scrollMode == 1) {
                     scrollMode = 3;
                  }

                  int heightRemainder = (this.image.getHeight() - availableImageHeight) % tileSize;
                  rows = (this.image.getHeight() - availableImageHeight) / tileSize;
                  if (heightRemainder != 0) {
                     ++rows;
                  }
               }

               this.layoutImage(scrollMode);
               // The scroll bar is kept only when the image exceeds the screen width or the height
               // left for it; otherwise it is dropped, so paint draws the image without clipping.
               if (scrollMode != 0 && (this.image.getWidth() > this.width || this.image.getHeight() > availableImageHeight)) {
                  if (this.scrollBar != null) {
                     this.scrollBar.release();
                     this.scrollBar = null;
                  }

                  // As in showPage, contentTop already includes headerHeight.
                  this.scrollBar = new ScrollBar(0, this.contentTop + 1, this.width, availableImageHeight, this.lineHeight, scrollMode, false);
                  this.scrollBar.setScrollRange(columns, rows, this.image.getWidth(), this.image.getHeight());
               } else {
                  this.scrollBar = null;
               }
            }

            // The old scaled images are released to garbage collection before the repaint shows
            // the result.
            System.gc();
            HBMain.instance.canvas.repaint();
            this.running = false;
         }

      } catch (Exception e) {
         // Any failure is rethrown unchecked, carrying only the original message.
         throw new RuntimeException(e.getMessage());
      }
   }

   /**
    * Clears per-page state so the next showPage starts fresh. downloadPrompt, textMode,
    * maxLabelWidth, originalImage and the static scrollMode are left as they were.
    */
   private void reset() {
      this.hitRegions = null;
      this.hitMap = null;
      this.scrollBar = null;
      this.menu = null;
      this.page = null;
      this.items = null;
      this.inputItems = null;
      this.choiceItems = null;
      this.multiChoiceItems = null;
      this.contentLines = null;
      this.values = null;
      this.wrappedText = null;
      this.replyLines = null;
      this.nameLines = null;
      this.choiceEditors = null;
      this.multiChoiceEditors = null;
      this.image = null;
      this.title = "";
      this.text = "";
      this.contentTop = this.baseTop;
      this.hasHeader = false;
      this.menuOpen = false;
      this.choiceEditing = false;
      this.multiEditing = false;
      this.selectedIndex = 1;
      this.lastIndex = 0;
      this.cancelX = 0;
      this.scrollOffset = 0;
      this.replyCount = 0;
      this.menuSelected = 0;
      this.totalLines = 0;
      this.visibleLines = 0;
      this.leftCount = 0;
      this.rightCount = 0;
      this.inputCount = 0;
      this.choiceCount = 0;
      this.multiChoiceCount = 0;
      this.headerMode = 0;
      this.singleItem = false;
      this.innerMode = false;
   }

   /**
    * Package-level static accessors let other classes read the selection, items, values and
    * single-item flag of a page, and trigger its left soft key.
    */
   static int getSelectedIndex(TextPage p) {
      return p.selectedIndex;
   }

   static MenuItem[] getItems(TextPage p) {
      return p.items;
   }

   static String[] getValues(TextPage p) {
      return p.values;
   }

   static boolean isSingleItem(TextPage p) {
      return p.singleItem;
   }

   static void activateLeftOf(TextPage p) {
      p.activateLeft();
   }
}
