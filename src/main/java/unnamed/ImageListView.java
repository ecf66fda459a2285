package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageListView {
    private Font font;
    private int paddingX;
    private int top;
    private int width;
    private int height;
    private int bottomMargin;
    private int contentWidth;
    private int viewHeight;
    private int lineHeight;
    private ScrollBar scrollBar;
    private int gap;
    private static int layoutMode = 0;
    private MenuItem pageData;
    private ScreenHandler listener;
    private Image[] images;
    private String[] lines;
    private int mode = 0;
    private int pageCount;
    private int visibleLines;
    private int topY;
    private CommandList[] leftButtons;
    private CommandList[] rightButtons;
    private int scrollIndex = 0;
    private Vector hitAreas;
    private RegionMap selector;
    private int buttonY;
    private int titleHeight;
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
        contentWidth = this.width - (this.paddingX << 1) - gap;
        // Centres one text line vertically within the bottom margin strip.
        buttonY = this.height + this.top - this.bottomMargin + (this.bottomMargin - this.font.getHeight()) / 2;
    }

    public final void load(MenuItem menuItem, ScreenHandler listener) {
        ImageListView self = this;
        if (scrollBar != null) {
            scrollBar.release();
        }
        scrollBar = null;
        self.hitAreas = null;
        self.selector = null;
        // Resets all per-page state so a reused view starts from the top with no leftover images,
        // lines or scroll bar.
        self.top = self.topY;
        self.mode = 0;
        self.images = null;
        self.lines = null;
        self.pageData = null;
        this.pageData = menuItem;
        this.listener = listener;
        lines = null;
        hitAreas = new Vector();
        selector = new RegionMap();
        Image image;
        if ((image = HBMain.instance.canvas.titleBar) != null) {
            titleHeight = image.getHeight();
        } else {
            titleHeight = MenuManager.getCardImage().getHeight();
        }
        viewHeight = height - bottomMargin - titleHeight;
        ImageListView self2 = this;
        // Soft-key commands are taken from the panel once and kept for later pages.
        if (leftButtons == null) {
            self2.leftButtons = HBMain.instance.canvas.keypad.leftButtons;
        }
        if (self2.rightButtons == null) {
            self2.rightButtons = HBMain.instance.canvas.keypad.rightButtons;
        }
        MenuItem menuItem1;
        Image[] images = (menuItem1 = this.pageData.getItem(0)).getImages();
        String detail = menuItem1.getDetail();
        // The image layout is used only when images exist and there is no detail text; otherwise
        // the text is shown.
        if (images != null && (detail == null || detail.equals(""))) {
            layoutImages(menuItem1);
            return;
        }
        MenuItem menuItem2 = menuItem1;
        ImageListView self3 = this;
        mode = 0;
        self3.lines = DialCanvas.wrapText(self3.font, menuItem2.getDetail(), self3.contentWidth);
        // visibleLines is how many whole lines fit; a scroll bar is built only when the text has
        // more lines than that.
        self3.visibleLines = self3.viewHeight / self3.lineHeight;
        self3.pageCount = self3.lines.length;
        if (self3.visibleLines < self3.pageCount) {
            if (self3.scrollBar != null) {
                self3.scrollBar.release();
                self3.scrollBar = null;
            }
            self3.scrollBar = new ScrollBar(self3.width - 4, self3.top + self3.titleHeight + 1, self3.width, self3.viewHeight, self3.lineHeight, 2, true);
            self3.scrollBar.setPageRange(self3.visibleLines, self3.pageCount);
        } else {
            // With no scrolling, visibleLines drops to the line count so paint stops at the last
            // line.
            self3.visibleLines = self3.pageCount;
        }
        self3.buildHitAreas();
    }

    private void layoutImages(MenuItem menuItem) {
        mode = 1;
        images = menuItem.getImages();
        // Requires the first image to be present; if it is null, no scroll bar is built and only
        // hit areas are rebuilt.
        if (images != null && images[0] != null) {
            int xSteps = 0;
            int ySteps = 0;
            layoutMode = 0;
            int totalHeight = 0;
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
                // Rounds up to whole 10-pixel steps: 125 extra pixels gives 13 steps.
                xSteps = (maxWidth - contentW) / 10;
                int remainder;
                if ((remainder = (maxWidth - contentW) % 10) != 0) {
                    xSteps++;
                }
            }
            if (layoutMode == 1) {
                // Horizontal scrolling takes a gap of height away, which may push the content into
                // vertical scrolling too.
                viewH -= gap;
            }
            if (totalHeight > viewH) {
                if (layoutMode == 0) {
                    layoutMode = 2;
                } else if (layoutMode == 1) {
                    layoutMode = 3;
                }
                ySteps = (totalHeight - viewH) / 10;
                int remainder;
                if ((remainder = (totalHeight - viewH) % 10) != 0) {
                    ySteps++;
                }
            }
            if (layoutMode != 0) {
                if (scrollBar != null) {
                    scrollBar.release();
                    scrollBar = null;
                }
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
        HBMain.instance.canvas.keypad.drawTabs(graphics, titleY, "简介", "图片展示", mode);
        int y = titleY;
        Graphics graphics1 = graphics;
        ImageListView self = this;
        if (mode == 0) {
            int y2 = y;
            Graphics graphics2 = graphics1;
            ImageListView self2 = self;
            if (self.lines != null) {
                int y3 = y2;
                int count = 0;
                graphics2.setColor(16777215);
                // Text drawing starts at the scroll position and stops after visibleLines lines.
                for (int index = self2.scrollOffset; index < self2.lines.length; index++) {
                    graphics2.drawString(self2.lines[index], self2.paddingX, y3 + 2, 0);
                    y3 += self2.lineHeight;
                    count++;
                    if (count >= self2.visibleLines) {
                        break;
                    }
                }
            }
        } else {
            int y2 = y;
            Graphics graphics2 = graphics1;
            ImageListView self2 = self;
            if (self.images != null) {
                if (self2.scrollBar != null) {
                    self2.paintImages(graphics2, y2, self2.scrollBar.getStepPosition(), self2.scrollBar.getPosition());
                } else {
                    self2.paintImages(graphics2, y2, 0, 0);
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
        // Clips to the view so scrolled images do not draw over the tabs or buttons.
        graphics.setClip(x, drawY, width, viewHeight);
        for (int index = 0; index < images.length; index++) {
            if (images[index] != null) {
                int imgX = (width - images[index].getWidth()) / 2;
                // Scroll positions are in 10-pixel steps, matching the step counts computed in
                // layoutImages.
                graphics.drawImage(images[index], imgX - offsetX * 10, drawY - offsetY * 10, 0);
                drawY += images[index].getHeight() + 2;
            }
        }
        graphics.setClip(0, 0, width, height + 7);
    }

    public final void handleKey(int keyCode, int action) {
        // Key codes -6 and -7 are the left and right soft keys.
        if (-6 == keyCode) {
            onLeftButton();
        } else if (-7 == keyCode) {
            onRightButton();
        } else if (1 == action) {
            // Up and down switch mode only while scrolled to the top, and only when images are
            // loaded.
            if (images != null && scrollBar != null && scrollBar.getPosition() == 0) {
                mode = 1;
            }
            ImageListView self = this;
            if (scrollBar != null) {
                self.scrollBar.scrollBack();
            }
            self.scrollIndex--;
            if (self.scrollIndex < 0) {
                self.scrollIndex = 0;
            }
        } else if (6 == action) {
            if (images != null && scrollBar != null && scrollBar.getPosition() == 0) {
                mode = 2;
            }
            ImageListView self = this;
            if (scrollBar != null) {
                self.scrollBar.scrollForward();
            }
            self.scrollIndex++;
        } else if (2 == action || 5 == action) {
            // Left or right first toggles between the two tabs and notifies the listener; paging
            // happens only in other modes.
            if (mode == 0) {
                mode = 1;
                listener.onCommand(pageData, 100087);
            } else if (mode == 1) {
                mode = 0;
                listener.onCommand(pageData, 210200);
            } else if (2 == action && scrollBar != null) {
                scrollBar.pageBack();
            } else if (5 == action && scrollBar != null) {
                scrollBar.pageForward();
            }
        }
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
        // Negative hit codes belong to the scroll bar and are handled before any tab or button
        // region.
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
            // Region 0 is the first tab and 1 the second; 200 and 201 are the soft-key buttons.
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
        // ids is filled in the same order as hitAreas, giving each rectangle its region id.
        int[] ids = new int[4];
        for (int index = 0; index < 2; index++) {
            int stringWidth = font.stringWidth("一");
            // Each tab box is half the width left after six full-width characters.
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
