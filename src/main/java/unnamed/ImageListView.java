/*
 * Draws a two-tab detail view for the first child of a MenuItem. The text tab (mode 0) shows the
 * child's detail wrapped to contentWidth and scrolls by whole lines. The image tab stacks the
 * child's images and scrolls them in 10-pixel steps. load resets state and picks the layout, and
 * paint draws the tabs, the content and the ScrollBar. handleKey and onPointer move the ScrollBar
 * or switch tabs by sending command 100087 or 210200 to the listener. Each change ends in
 * buildHitAreas, which refreshes the touch regions that onPointer looks up. load must run before
 * handleKey or onPointer, because it creates hitAreas and selector.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageListView {
    private Font font;
    private int paddingX;
    /**
     * Current top edge of the view; load resets it from topY, which keeps the constructor value.
     */
    private int top;
    private int width;
    private int height;
    private int bottomMargin;
    private int contentWidth;
    private int viewHeight;
    /**
     * Font height plus 4 pixels, used both as the text row pitch and as the ScrollBar's unit.
     */
    private int lineHeight;
    private ScrollBar scrollBar;
    private int gap;
    /**
     * Static, and rewritten by each layoutImages call: 0 means no scrolling, 1 horizontal, 2
     * vertical and 3 both.
     */
    private static int layoutMode = 0;
    private MenuItem pageData;
    private ScreenHandler listener;
    private Image[] images;
    private String[] lines;
    /**
     * 0 is the text tab and 1 the image tab. handleKey can also set 2, which paint draws as images
     * and in which LEFT and RIGHT page the ScrollBar.
     */
    private int mode = 0;
    private int lineCount;
    /**
     * Rows that fit in viewHeight, or the row count when everything fits.
     */
    private int visibleLines;
    private int topY;
    private CommandList[] leftButtons;
    private CommandList[] rightButtons;
    private int scrollIndex = 0;
    private Vector hitAreas;
    private RegionMap selector;
    private int buttonY;
    private int titleHeight;
    /**
     * Index of the first wrapped line drawn, read from the ScrollBar after each move.
     */
    private int scrollOffset = 0;

    public ImageListView(int paddingX, int top, int width, int height, int bottomMargin, Font font) {
        this.paddingX = paddingX;
        this.top = top;
        topY = top;
        this.width = width;
        this.height = height;
        this.bottomMargin = bottomMargin;
        this.font = font;
        lineHeight = this.font.getHeight() + 4;
        gap = 6;
        // Example: width 240 and paddingX 5 give 240 - 10 - 6 = 224 pixels for wrapped text.
        contentWidth = this.width - (this.paddingX << 1) - gap;
        // Centres one text row in the bottom margin. With height 320, top 0, bottomMargin 30 and
        // font height 16, this gives 290 + 7 = 297.
        buttonY = this.height + this.top - this.bottomMargin + (this.bottomMargin - this.font.getHeight()) / 2;
    }

    public final void load(MenuItem menuItem, ScreenHandler listener) {
        // Releasing the old ScrollBar first keeps a reused view from holding the previous page's
        // bar.
        if (scrollBar != null) {
            scrollBar.release();
        }
        scrollBar = null;
        this.hitAreas = null;
        this.selector = null;
        this.top = this.topY;
        this.mode = 0;
        this.images = null;
        this.lines = null;
        this.pageData = null;
        this.pageData = menuItem;
        this.listener = listener;
        lines = null;
        hitAreas = new Vector();
        selector = new RegionMap();
        Image image;
        // The title height comes from the canvas title bar image, or from the card image when
        // there is none, and is subtracted from the usable height.
        if ((image = HBMain.instance.canvas.titleBar) != null) {
            titleHeight = image.getHeight();
        } else {
            titleHeight = MenuManager.getCardImage().getHeight();
        }
        viewHeight = height - bottomMargin - titleHeight;
        // Button lists are taken from the dialog page once and kept across later loads.
        if (leftButtons == null) {
            this.leftButtons = HBMain.instance.canvas.dialogPage.leftButtons;
        }
        if (this.rightButtons == null) {
            this.rightButtons = HBMain.instance.canvas.dialogPage.rightButtons;
        }
        MenuItem item;
        Image[] images = (item = this.pageData.getItem(0)).getImages();
        String detail = item.getDetail();
        // The image tab is used only when images exist and the detail text is null or empty;
        // otherwise the detail is wrapped as text.
        if (images != null && (detail == null || detail.equals(""))) {
            layoutImages(item);
            return;
        }
        mode = 0;
        this.lines = DialCanvas.wrapText(this.font, item.getDetail(), this.contentWidth);
        // Example: viewHeight 250 and lineHeight 20 give 12 rows. With 30 wrapped lines a vertical
        // bar with range 12 of 30 is created; with 10 lines all 10 are shown without a bar.
        this.visibleLines = this.viewHeight / this.lineHeight;
        this.lineCount = this.lines.length;
        if (this.visibleLines < this.lineCount) {
            if (this.scrollBar != null) {
                this.scrollBar.release();
                this.scrollBar = null;
            }
            this.scrollBar = new ScrollBar(this.width - 4, this.top + this.titleHeight + 1, this.width, this.viewHeight, this.lineHeight, 2, true);
            this.scrollBar.setPageRange(this.visibleLines, this.lineCount);
        } else {
            this.visibleLines = this.lineCount;
        }
        this.buildHitAreas();
    }

    private void layoutImages(MenuItem menuItem) {
        mode = 1;
        images = menuItem.getImages();
        // If there are no images or the first is null, no ScrollBar is made and only the touch
        // regions are rebuilt.
        if (images != null && images[0] != null) {
            int xSteps = 0;
            int ySteps = 0;
            layoutMode = 0;
            int totalHeight = 0;
            // maxWidth starts from the first image and grows to the widest non-null one;
            // totalHeight sums every non-null image.
            int maxWidth = images[0].getWidth();
            for (int index = 0; index < images.length; index++) {
                if (images[index] != null) {
                    totalHeight += images[index].getHeight();
                    if (images[index].getWidth() > maxWidth) {
                        maxWidth = images[index].getWidth();
                    }
                }
            }
            int contentW = this.contentWidth;
            int viewH = viewHeight;
            // scroll steps are 10 pixels each; 1 = horizontal, 2 = vertical, 3 = both
            if (maxWidth > contentW) {
                layoutMode = 1;
                // The step count rounds up. For example, maxWidth 300 with contentW 224 leaves 76
                // pixels, which is 7 steps with remainder 6, so 8 steps.
                xSteps = (maxWidth - contentW) / 10;
                if ((maxWidth - contentW) % 10 != 0) {
                    xSteps++;
                }
            }
            if (layoutMode == 1) {
                // With horizontal scrolling the vertical space shrinks by gap (6 pixels) before
                // the height check.
                viewH -= gap;
            }
            if (totalHeight > viewH) {
                if (layoutMode == 0) {
                    layoutMode = 2;
                } else if (layoutMode == 1) {
                    layoutMode = 3;
                }
                ySteps = (totalHeight - viewH) / 10;
                if ((totalHeight - viewH) % 10 != 0) {
                    ySteps++;
                }
            }
            if (layoutMode != 0) {
                if (scrollBar != null) {
                    scrollBar.release();
                    scrollBar = null;
                }
                // Step counts and full image extents go to the bar, and paintImages multiplies bar
                // positions by 10 to turn steps back into pixels.
                scrollBar = new ScrollBar(0, top + titleHeight + 1, width, viewH, this.lineHeight, layoutMode, false);
                scrollBar.setScrollRange(xSteps, ySteps, maxWidth, totalHeight);
            }
        }
        buildHitAreas();
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(font);
        int titleY = top + titleHeight;
        if (scrollBar != null) {
            scrollOffset = scrollBar.getPosition();
        }
        // The active tab label is picked by mode.
        HBMain.instance.canvas.dialogPage.drawTabs(graphics, titleY, "简介", "图片展示", mode);
        int y = titleY;
        if (mode == 0) {
            if (this.lines != null) {
                int lineY = y;
                int count = 0;
                graphics.setColor(16777215);
                // Drawing starts at scrollOffset and stops after visibleLines rows or at the last
                // line.
                for (int index = this.scrollOffset; index < this.lines.length; index++) {
                    graphics.drawString(this.lines[index], this.paddingX, lineY + 2, 0);
                    lineY += this.lineHeight;
                    count++;
                    if (count >= this.visibleLines) {
                        break;
                    }
                }
            }
        } else {
            if (this.images != null) {
                if (this.scrollBar != null) {
                    // The bar's step position is used as the horizontal step offset and its
                    // position as the vertical one.
                    this.paintImages(graphics, y, this.scrollBar.getStepPosition(), this.scrollBar.getPosition());
                } else {
                    this.paintImages(graphics, y, 0, 0);
                }
            }
        }
        if (scrollBar != null) {
            scrollBar.paint(graphics);
        }
    }

    private void paintImages(Graphics graphics, int y, int offsetX, int offsetY) {
        int x = paddingX;
        int drawY = y + 2;
        // Clipping to the view area keeps scrolled images from covering the tabs and buttons.
        graphics.setClip(x, drawY, width, viewHeight);
        for (int index = 0; index < images.length; index++) {
            if (images[index] != null) {
                // Each image is centred across the full width; drawn offsets are steps × 10
                // pixels, and images are spaced 2 pixels apart.
                int imgX = (width - images[index].getWidth()) / 2;
                graphics.drawImage(images[index], imgX - offsetX * 10, drawY - offsetY * 10, 0);
                drawY += images[index].getHeight() + 2;
            }
        }
        // The clip is widened again to the whole screen plus 7 pixels so later drawing is not cut
        // off.
        graphics.setClip(0, 0, width, height + 7);
    }

    public final void handleKey(int keyCode, int action) {
        // Key codes -6 and -7 send the first left or right button's id to the listener.
        if (-6 == keyCode) {
            onLeftButton();
        } else if (-7 == keyCode) {
            onRightButton();
        } else if (Canvas.UP == action) {
            // When images exist and the bar is at the top, UP selects mode 1 and DOWN selects mode
            // 2 before scrolling.
            if (images != null && scrollBar != null && scrollBar.getPosition() == 0) {
                mode = 1;
            }
            if (scrollBar != null) {
                this.scrollBar.scrollBack();
            }
            this.scrollIndex--;
            if (this.scrollIndex < 0) {
                this.scrollIndex = 0;
            }
        } else if (Canvas.DOWN == action) {
            if (images != null && scrollBar != null && scrollBar.getPosition() == 0) {
                mode = 2;
            }
            if (scrollBar != null) {
                this.scrollBar.scrollForward();
            }
            this.scrollIndex++;
        } else if (Canvas.LEFT == action || Canvas.RIGHT == action) {
            // From mode 0 or 1, LEFT or RIGHT switches tabs and tells the listener (100087 for
            // images, 210200 for text). Only in mode 2 do they page the bar.
            if (mode == 0) {
                mode = 1;
                listener.onCommand(pageData, 100087);
            } else if (mode == 1) {
                mode = 0;
                listener.onCommand(pageData, 210200);
            } else if (Canvas.LEFT == action && scrollBar != null) {
                scrollBar.pageBack();
            } else if (Canvas.RIGHT == action && scrollBar != null) {
                scrollBar.pageForward();
            }
        }
        // Every key ends by re-reading the scroll position and rebuilding the touch regions.
        if (scrollBar != null) {
            scrollOffset = scrollBar.getPosition();
        }
        buildHitAreas();
    }

    private void onLeftButton() {
        listener.onCommand(pageData, leftButtons[0].getId());
    }

    private void onRightButton() {
        listener.onCommand(pageData, rightButtons[0].getId());
    }

    public final void onPointer(int x, int y) {
        int hit;
        // Negative hitTest results are scroll-bar areas: -1 and -3 page back, and -2 and -4 page
        // forward. Other results fall through to the region lookup.
        if (scrollBar != null && (hit = scrollBar.hitTest(x, y)) < 0) {
            if (hit == -1) {
                scrollBar.pageBack();
            } else if (hit == -2) {
                scrollBar.pageForward();
            } else if (hit == -3) {
                scrollBar.pageBack();
            } else if (hit == -4) {
                scrollBar.pageForward();
            }
            scrollOffset = scrollBar.getPosition();
            buildHitAreas();
            return;
        }
        if (selector != null) {
            int region;
            // Region ids come from buildHitAreas: 0 is the text tab, 1 the image tab, 200 the left
            // button and 201 the right button.
            if ((region = selector.findRegion(x, y)) == 0) {
                mode = 0;
                listener.onCommand(pageData, 210200);
                return;
            }
            if (region == 1) {
                mode = 1;
                listener.onCommand(pageData, 100087);
                return;
            }
            if (region == 200) {
                onLeftButton();
                return;
            }
            if (region == 201) {
                onRightButton();
            }
        }
    }

    private void buildHitAreas() {
        if (hitAreas != null) {
            hitAreas.removeAllElements();
        }
        // ids is aligned by position with the rectangles added to hitAreas for
        // RegionMap.setRegions.
        int[] ids = new int[4];
        for (int index = 0; index < 2; index++) {
            int stringWidth = font.stringWidth("一");
            // Tab width is half of what remains after six CJK character widths. Example: width
            // 240, paddingX 5 and a 12-pixel glyph give (235 - 72) / 2 = 81, so the tabs span 5 to
            // 86 and 86 to 167.
            int pad = (width - paddingX - stringWidth * 6) / 2;
            HitRect rect;
            (rect = new HitRect()).left = paddingX + pad * index;
            rect.top = top + 2;
            rect.right = rect.left + pad;
            rect.bottom = rect.top + (lineHeight << 1) - 2;
            ids[index] = index;
            hitAreas.addElement(rect);
        }
        if (leftButtons != null) {
            HitRect rect;
            (rect = new HitRect()).left = paddingX;
            rect.top = buttonY;
            // The left button area is as wide as the text "确定" and as tall as one font row at
            // buttonY.
            rect.right = rect.left + font.stringWidth("确定");
            rect.bottom = rect.top + font.getHeight();
            ids[2] = 200;
            hitAreas.addElement(rect);
        }
        if (rightButtons != null) {
            HitRect rect;
            (rect = new HitRect()).left = width - font.stringWidth("返回") - paddingX;
            rect.top = buttonY;
            rect.right = width;
            rect.bottom = rect.top + font.getHeight();
            ids[3] = 201;
            hitAreas.addElement(rect);
        }
        selector.setRegions(ids, hitAreas);
    }
}
