/*
 * Full-screen canvas that draws every frame into an off-screen image and copies it to the screen
 * once. initImages and then layoutComponents must run before paint, because paint uses
 * backGraphics, dialogPage, mainPanel and marquee. Keys and taps go to the wait-notice cancel when
 * a notice shows, to dialogPage when dialogShown is set and no popup is open, and to mainPanel
 * otherwise. The dialog helpers all build a MenuItem and end in presentDialog, which switches to
 * dialog mode. showNotice starts a NoticeTimer thread and draws a 12-dot spinner whose colours
 * rotate with spinPhase.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主画面画布。
 *
 * 管理主菜单、对话页面和等待通知等前台界面，
 * 通过 dialogShown 标志在对话页面和主菜单之间切换。
 */
public final class DialCanvas extends Canvas {

    // 双缓冲图像及其绘图上下文
    private Image backBuffer;
    /**
     * Created from backBuffer in initImages; paint draws everything through it.
     */
    private Graphics backGraphics;
    // 界面共用的字体
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // 最后一次输入是否来自触屏
    public boolean touched = false;
    // 顶部标题区高度
    public int headerHeight = 29;
    // 顶部分割条高度
    private int stripHeight;
    // 底部软键按钮栏高度
    public int footerHeight;
    // 子组件是否已就绪，可以绘制
    private boolean ready;
    // 图片缩放加载工具
    private ImageTools imageLoader = new ImageTools();
    // 是否正在显示等待动画通知
    private boolean showingNotice;
    // 当前通知消息文本
    private String message;
    // 通知文字绘制坐标
    private int messageX;
    private int messageY;
    // 旋转动画当前帧
    private int spinPhase;
    // "取消"按钮的屏幕位置
    private int cancelX;
    private int cancelY;
    // 底部按钮栏的屏幕Y坐标
    private int footerY;
    // 屏幕宽度和高度
    public int width;
    public int height;
    public PageResult handler;
    public int state;
    public Vector pendingItems = new Vector();
    public boolean reloadPending;

    // ---- 图片资源 ----
    private Image background;
    private Image topBar;
    private Image bottomBar;
    // 数字精灵图（0-9 与冒号共 11 帧的水平拼接图）
    private Image digitSprites;
    // 6 帧水平拼接的状态图
    private Image statusStrip;
    public Image titleBar;

    // ---- UI 子组件 ----
    // 底部滚动文字组件，同时提供顶部显示的计时文本
    public Marquee marquee;
    // 等待已被取消
    public boolean waitCancelled;
    // 为 true 时显示对话页面，否则显示主菜单
    public boolean dialogShown;
    // 对话页面子画面
    public TextPage dialogPage;
    // 主菜单子画面
    public MenuScreen mainPanel;
    public CallLogPanel listPanel;

    /**
     * Full-screen mode is set again in each show method as well as here.
     */
    public DialCanvas() {
        super.setFullScreenMode(true);
    }

    /**
     * 加载背景图、分割线、底栏、按钮图等所有静态资源图片。
     * 图片已存在时跳过重新加载。
     */
    public final void initImages() {
        // A height of 0 means the size was never read; later calls keep the first recorded size.
        if (height == 0) {
            height = super.getHeight();
            width = super.getWidth();
        }
        // The back buffer is rebuilt on every call, but the images below load only once, guarded
        // by digitSprites being null.
        backBuffer = Image.createImage(width, height);
        backGraphics = backBuffer.getGraphics();

        if (digitSprites == null) {
            digitSprites = MenuManager.getGiftImage();
            statusStrip = MenuManager.getBadgeImage();

            Image bg = MenuManager.getSignalImage();
            // The background is used as-is only when it matches the screen exactly; otherwise it
            // is scaled to the screen and the 6-frame status strip is scaled by the same ratio
            // against a 240x320 design. Example: screen width 480, strip 120 wide gives sw =
            // 20*480/240 = 40, so the strip becomes 240 wide.
            if (bg.getWidth() == super.getWidth()
                    && bg.getHeight() == super.getHeight()) {
                background = bg;
            } else {
                background = imageLoader.scaleImage(bg,
                        super.getWidth(), super.getHeight(), 1);
                int sw = statusStrip.getWidth() / 6
                        * background.getWidth() / 240;
                int sh = statusStrip.getHeight()
                        * background.getHeight() / 320;
                // When 71/240 of the width cannot hold 8 digits plus 10 px, the frame width
                // becomes the space left after 76/240 of the width and those digits. Example:
                // width 176, digit 12 gives 52 < 106, so sw = 176 - (55 + 106) = 15.
                if (71 * background.getWidth() / 240
                        < 8 * (digitSprites.getWidth() / 11) + 10) {
                    sw = background.getWidth()
                            - (76 * background.getWidth() / 240
                                + 8 * (digitSprites.getWidth() / 11) + 10);
                }
                statusStrip = imageLoader.scaleImage(
                        MenuManager.getBadgeImage(), sw * 6, sh, 1);
            }
            // Scales the 29 px design header to the background height, plus 1: 320 gives 30, 640
            // gives 59.
            headerHeight = background.getHeight() * 29 / 320 + 1;

            Image hdr = MenuManager.getBackgroundImage();
            // Bars are scaled to screen width only and keep their own height, which becomes
            // stripHeight and footerHeight.
            if (hdr.getWidth() != super.getWidth()) {
                topBar = imageLoader.scaleImage(hdr,
                        super.getWidth(), hdr.getHeight(), 0);
            } else if (topBar == null) {
                topBar = new ImageTools().loadResourceImage(57242);
            } else {
                topBar = hdr;
            }
            stripHeight = topBar.getHeight();

            Image btn = MenuManager.getButtonImage();
            if (btn.getWidth() != super.getWidth()) {
                bottomBar = imageLoader.scaleImage(btn,
                        super.getWidth(), btn.getHeight(), 0);
            } else {
                bottomBar = btn;
            }
            footerHeight = bottomBar.getHeight();

            Image card = MenuManager.getCardImage();
            if (card.getWidth() != super.getWidth()) {
                titleBar = imageLoader.scaleImage(card,
                        super.getWidth(), card.getHeight(), 0);
            } else {
                titleBar = card;
            }
        }
    }

    /**
     * 按实际尺寸初始化所有 UI 子组件。
     * 创建对话页面、主菜单、列表面板和滚动文字等对象。
     */
    public final void layoutComponents() {
        // Reads the heights again from whatever images exist, so layout works even if initImages
        // set only some of them.
        if (topBar != null)
            stripHeight = topBar.getHeight();
        if (bottomBar != null)
            footerHeight = bottomBar.getHeight();
        if (titleBar == null)
            titleBar = MenuManager.getCardImage();

        // The cancel label sits two CJK glyph widths plus 5 px from the right edge, centred
        // vertically in the footer. The message sits two font lines above the footer.
        footerY = height - footerHeight;
        cancelX = width - 5 - (font.stringWidth("\u4e00") << 1);
        cancelY = height - footerHeight + (footerHeight - font.getHeight()) / 2;
        messageY = height - (font.getHeight() << 1) - footerHeight;
        messageX = 5;

        // The list panel is inset 4 px on every side inside the area between header plus strip and
        // footer.
        listPanel = new CallLogPanel(4, headerHeight + stripHeight + 4,
                width - 8,
                height - headerHeight - stripHeight - footerHeight - 8,
                font);
        mainPanel = new MenuScreen(2, headerHeight, width,
                height - headerHeight, stripHeight, footerHeight, font);
        dialogPage = new TextPage(4, headerHeight, width,
                height - headerHeight, stripHeight, footerHeight, font);
        // The marquee leaves three glyph widths on each side and shares the cancel label's
        // baseline row.
        marquee = new Marquee(
                font.stringWidth("\u4e00") * 3,
                cancelY - 1,
                width - font.stringWidth("\u4e00") * 6,
                font.getHeight() + 2,
                width, height, 0xFFFFFF, font);
        marquee.start(2);

        // With no current page yet, the main panel starts at the menu found from the root item's
        // wheelSlot token.
        if (mainPanel.getCurrentItem() == null) {
            PageState root = HBMain.instance.menus.findMenu(
                    mainPanel.getRootItem().tokens[PageState.wheelSlot]);
            mainPanel.setCurrentItem(root);
        }
        // Set last, so paint draws no child component before all of them exist.
        ready = true;
    }

    /**
     * Only a width change is reported; layout is not rebuilt for the new size.
     */
    protected final void sizeChanged(int newW, int newH) {
        if (super.getWidth() != newW)
            HBMain.instance.canvas.showMessage("不支持横屏！");
    }

    /** 切换到对话页面 */
    public final void showDialogPage() {
        dialogShown = true;
        ready = true;
        Display.getDisplay(HBMain.instance).setCurrent(this);
        super.setFullScreenMode(true);
        dialogPage.rebuildHitRegions();
        super.repaint();
    }

    /** 切换到主菜单模式 */
    public final void showPanel(PageState state) {
        dialogShown = false;
        mainPanel.enterPage(state);
        ready = true;
        Display.getDisplay(HBMain.instance).setCurrent(this);
        super.setFullScreenMode(true);
        super.repaint();
    }

    /** 显示主画面 */
    public final void showParent() {
        dialogShown = false;
        ready = true;
        Display.getDisplay(HBMain.instance).setCurrent(HBMain.instance.canvas);
        super.setFullScreenMode(true);
        mainPanel.rebuildRegions();
        super.repaint();
    }

    /**
     * 键盘事件分发。
     * 通知显示时：只响应右软键（-7）取消等待。
     * 对话页面模式且主菜单不在子菜单中时交给对话页面，否则交给主菜单。
     */
    public final void keyPressed(int key) {
        // Any key press clears the touch flag, so touched always reflects the latest input source.
        if (touched) {
            touched = false;
        }
        // While the main panel is disabled, all input is dropped, even the notice cancel.
        if (!mainPanel.enabled)
            return;

        if (showingNotice) {
            if (key == -7) {
                cancelWait();
            }
            return;
        }
        // An open popup menu on the main panel takes input even in dialog mode.
        if (dialogShown && !mainPanel.isPopupMenuOpen()) {
            dialogPage.keyPressed(key);
        } else {
            mainPanel.keyPressed(key);
        }
        super.repaint();
    }

    /** 屏幕触屏事件 — 取消按钮、主菜单点击、对话页面点击 */
    public final void pointerPressed(int x, int y) {
        touched = true;
        if (!mainPanel.enabled)
            return;

        if (showingNotice) {
            // Hit test: the tap must be within the cancel label's width from the right edge and at
            // or below its top row.
            if (x >= width - font.stringWidth("\u53d6\u6d88")
                    && y >= cancelY) {
                cancelWait();
            }
            return;
        }
        if (dialogShown && !mainPanel.isPopupMenuOpen()) {
            dialogPage.pointerPressed(x, y);
        } else {
            mainPanel.pointerPressed(x, y);
        }
        super.repaint();
    }

    /**
     * Once waitCancelled is set, drawSpinner stops drawing the cancel label; nothing here resets
     * it.
     */
    private void cancelWait() {
        // The waitCancelled flag makes cancellation one-shot, so repeated taps call cancel() only once.
        if (!waitCancelled) {
            waitCancelled = true;
            AppContext.instance.cancel();
            hideNotice();
        }
    }

    public final void keyRepeated(int key) {
    }

    /** 双缓冲渲染入口 */
    protected final void paint(Graphics outGraphics) {
        // Clears to white, then draws the background; before ready only the background and counter
        // appear.
        backGraphics.setColor(0xFFFFFF);
        backGraphics.fillRect(0, 0, width, height);

        if (background != null) {
            backGraphics.drawImage(this.background, 0, 0, 0);
            this.drawCounter(backGraphics);
        } else {
            // If initImages left no background, it is loaded on the first paint and cached for
            // later frames.
            Image bg = new ImageTools().loadResourceImage(62850);
            this.background = bg;
            backGraphics.drawImage(bg, 0, 0, 0);
            this.drawCounter(backGraphics);
        }
        drawCounter(backGraphics);

        if (!ready)
            return;

        // Dialog mode stops the marquee. Menu mode restarts it and scrolls it 2 per frame unless
        // the page's loadState is -10.
        if (dialogShown) {
            dialogPage.paint(backGraphics);
            if (showingNotice)
                drawSpinner(backGraphics);
            marquee.stop();
        } else {
            outGraphics.setFont(font);
            backGraphics.setFont(font);
            drawBottomBar(backGraphics);
            mainPanel.paint(backGraphics);
            if (showingNotice)
                drawSpinner(backGraphics);

            if (mainPanel.getCurrentItem().loadState != -10) {
                if (!marquee.isRunning()) {
                    marquee.start(2);
                }
                marquee.paint(backGraphics);
                marquee.scroll(2);
            }
        }

        // The popup is drawn last so it covers both the dialog and the menu.
        if (HBMain.instance.canvas.mainPanel.isPopupMenuOpen()) {
            mainPanel.paintPopup(backGraphics);
        }
        outGraphics.drawImage(backBuffer, 0, 0, 0);
        System.gc();
    }

    public final void setReady(boolean flag) {
        ready = flag;
    }

    /**
     * 绘制顶部状态图和计时数字。
     */
    private void drawCounter(Graphics g) {
        if (this.statusStrip != null) {
            // signalLevel must parse as an int, clamped to 0..6. The frame is chosen by shifting
            // the strip left frame*fw under a one-frame clip at the header's right end.
            int frame = Integer.parseInt(HBMain.instance.signalLevel);
            if (frame > 6) {
                frame = 6;
            } else if (frame < 0) {
                frame = 0;
            }
            int fw = this.statusStrip.getWidth() / 6;
            int ox = this.width - fw;
            int oy = this.headerHeight - this.statusStrip.getHeight();
            g.setClip(ox, oy, fw, this.statusStrip.getHeight());
            g.drawImage(this.statusStrip, ox - frame * fw, oy, 0);
            g.setClip(0, 0, this.width, this.height);
        }

        if (marquee == null)
            return;
        if (marquee == null)
            return;
        if (this.digitSprites == null)
            return;

        String text = this.marquee.getTimeText();
        int len = text.length();
        // The sprite holds 11 equal frames, so the frame width is the sprite width / 11. Each
        // character must be a digit or ':', since parseInt throws on anything else.
        int dw = this.digitSprites.getWidth() / 11;
        int dh = this.digitSprites.getHeight();
        int ody = (this.headerHeight - this.digitSprites.getHeight()) / 2;
        // Centred by default. Example: width 240, 5 chars, dw 10 gives odx = 95.
        int odx = (this.width - len * dw) / 2;

        // If the centred text would run into the status area, it is shifted left to end one fifth
        // of the strip width before the edge.
        if (76 * this.background.getWidth() / 240 + len * dw
                > this.background.getWidth()
                    - this.statusStrip.getWidth() / 5) {
            odx = this.background.getWidth()
                    - this.statusStrip.getWidth() / 5 - len * dw;
        }

        if (text.indexOf(":") != -1) {
            int colonIndex = text.indexOf(":");
            int cx = odx;
            // cx moves forward before each draw. For "12:34" with odx 95 and dw 10: digits at 107
            // and 119, colon at 129, cx reset to 127, then 139 and 151.
            for (int i = 0; i < colonIndex; i++) {
                cx = cx + dw + 2;
                int digit = Integer.parseInt(text.substring(i, i + 1));
                g.setClip(cx, ody, dw, dh);
                g.drawImage(this.digitSprites, cx - digit * dw, ody, 0);
                g.setClip(0, 0, this.width, this.height);
            }
            // 第 10 帧是冒号
            int qx = cx + dw;
            g.setClip(qx, ody, dw, dh);
            g.drawImage(this.digitSprites, qx - dw * 10, ody, 0);
            g.setClip(0, 0, this.width, this.height);

            cx = odx + (colonIndex + 1) * dw + 2;
            for (int i = colonIndex + 1; i < len; i++) {
                cx = cx + dw + 2;
                int digit = Integer.parseInt(text.substring(i, i + 1));
                g.setClip(cx, ody, dw, dh);
                g.drawImage(this.digitSprites, cx - digit * dw, ody, 0);
                g.setClip(0, 0, this.width, this.height);
            }
        } else {
            // Text without a colon starts 10 px in and steps dw+1 per digit.
            for (int i = 0; i < len; i++) {
                int cx = odx + 10 + i * (dw + 1);
                int digit = Integer.parseInt(text.substring(i, i + 1));
                g.setClip(cx, ody, dw, dh);
                g.drawImage(this.digitSprites, cx - digit * dw, ody, 0);
                g.setClip(0, 0, this.width, this.height);
            }
        }
    }

    /** 绘制顶部分割条 */
    public final void drawTopBar(Graphics g) {
        if (topBar != null) {
            g.drawImage(topBar, 0, headerHeight, 0);
        }
    }

    /** 绘制底部按钮栏 */
    public final void drawBottomBar(Graphics g) {
        if (bottomBar != null) {
            g.setClip(0, footerY, bottomBar.getWidth(), bottomBar.getHeight());
            g.drawImage(bottomBar, 0, footerY, 0);
            g.setClip(0, 0, width, height);
        }
    }

    /** 绘制等待动画 — 旋转圆点 + 通知文字 + 取消按钮 */
    private void drawSpinner(Graphics g) {
        // The spinner area starts under the strip, or right under the header when loadState is
        // -10.
        int top = headerHeight + stripHeight;
        if (mainPanel.getCurrentItem().loadState == -10) {
            top = headerHeight;
        }
        int ah = height - top - footerHeight;
        int centerX = this.width / 2 - ah / 6;
        int centerY = ah / 2 + top - ah / 4;
        int arcW = ah / 3;
        int arcH = ah / 3;

        int minDim = Math.min(arcW, arcH);
        int dotCount = 12;
        int dotSize = minDim / 6;
        int halfDot = dotSize / 2;

        int cx = centerX + minDim / 2 - halfDot + (arcW - minDim) / 2;
        int cy = centerY + minDim / 2 - halfDot;
        int radius = minDim / 3;

        // 12 dots at 30-degree steps: i=3 is angle 0 (right) and i=12 is 90 (top, since dotY is
        // negated).
        for (int i = 1; i <= dotCount; i++) {
            double angle = Math.toRadians(
                    (-30 * (i - 3) + 360) % 360);
            int dotX = (int) Math.floor(
                    Math.cos(angle) * radius + 0.5);
            int dotY = -(int) Math.floor(
                    Math.sin(angle) * radius + 0.5);
            // k = (i - spinPhase + 12) % 12 picks a gradient step. k=0 is (34,160,205) and k=11 is
            // (232,237,249), so changing spinPhase rotates the bright dot.
            g.setColor(34 + (i - spinPhase + 12) % 12 * 18,
                    160 + (i - spinPhase + 12) % 12 * 7,
                    205 + ((i - spinPhase + 12) % 12 << 2));
            g.fillRoundRect(cx + dotX, cy + dotY, dotSize, dotSize,
                    dotSize, dotSize);
        }
        if (message != null) {
            // Re-centred on every frame because setMessage can change the text while the notice
            // shows.
            messageX = (super.getWidth() - font.stringWidth(message)) / 2;
            g.setColor(0xFFFFFF);
            g.drawString(message, messageX, messageY, 0);
        }
        if (!waitCancelled) {
            drawBottomBar(g);
            g.drawString("\u53d6\u6d88", cancelX, cancelY, 0);
        }
    }

    public final void setMessage(String text) {
        message = text;
        super.repaint();
    }

    /**
     * Ignored while a notice already shows, so a second call changes neither the text nor the
     * thread; use setMessage instead.
     */
    public final void showNotice(String msg) {
        if (!showingNotice) {
            message = msg;
            messageX = (super.getWidth() - font.stringWidth(message)) / 2;
            showingNotice = true;
            new Thread(new NoticeTimer(this)).start();
            showParent();
        }
    }

    /**
     * Does not reset waitCancelled.
     */
    public final void hideNotice() {
        showingNotice = false;
        super.repaint();
    }

    public final boolean isNoticeShown() {
        return showingNotice;
    }

    public final void confirmExit() {
        MenuItem item = new MenuItem();
        item.addText("您确定要退出吗？");
        CommandList cmds = new CommandList();
        // A null handler leaves -200 and -201 to dialogPage's own handling.
        cmds.addItem(-200, "", "确定", -1);
        cmds.addItem(-201, "", "取消", 1);
        presentDialog(item, cmds, null);
    }

    public final void showMessage(String msg) {
        MenuItem item = new MenuItem();
        item.addText(msg);
        CommandList cmds = new CommandList();
        cmds.addItem(-201, "", "返回", 1);
        presentDialog(item, cmds, null);
    }

    public final void showMessageWithListener(String msg, ScreenHandler handler) {
        MenuItem item = new MenuItem();
        item.addText(msg);
        CommandList cmds = new CommandList();
        cmds.addItem(400, "", "返回", 1);
        presentDialog(item, cmds, handler);
    }

    public final void showDialog(String msg, CommandList cmds, ScreenHandler handler) {
        if (cmds == null) {
            showMessage(msg);
            return;
        }
        MenuItem item = new MenuItem();
        item.addText(msg);
        presentDialog(item, cmds, handler);
    }

    public final void showImageDialog(Image img, CommandList cmds, ScreenHandler handler) {
        MenuItem item = new MenuItem();
        item.addImage(img);
        presentDialog(item, cmds, handler);
    }

    public final void showDialogWithTitle(String title, CommandList cmds, ScreenHandler handler) {
        MenuItem item = new MenuItem();
        item.addLink(title);
        presentDialog(item, cmds, handler);
    }

    public final void showListDialog(String[] titles, String[] values,
            CommandList cmds, ScreenHandler handler) {
        MenuItem item = new MenuItem();
        item.addList(titles, values);
        presentDialog(item, cmds, handler);
    }

    /**
     * Supplies a single -201 "返回" button when none is given. It also clears the notice so the
     * dialog replaces the spinner.
     */
    public final void presentDialog(MenuItem form, CommandList cmds, ScreenHandler handler) {
        if (cmds == null) {
            cmds = new CommandList();
            cmds.addItem(-201, "", "返回", 1);
        }
        dialogPage.showPage(form, cmds, handler);
        showingNotice = false;
        showDialogPage();
    }

    /**
     * Greedy wrap by single characters: a newline forces a break and is dropped, and a character
     * that overflows starts the next line. Example: maxW 20, 6 px glyphs, "abcd" gives "abc" and
     * "d". Null text returns null, and empty text returns an empty array.
     */
    public static String[] wrapText(Font f, String text, int maxW) {
        if (text == null)
            return null;
        char[] chars = text.toCharArray();
        Vector lines = new Vector();
        lines.removeAllElements();
        int lineW = 0;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            lineW += f.charWidth(chars[i]);
            if (lineW <= maxW && chars[i] != '\n') {
                buf.append(chars[i]);
            } else {
                lines.addElement(buf.toString());
                buf = new StringBuffer();
                lineW = f.charWidth(chars[i]);
                if (chars[i] != '\n') {
                    buf.append(chars[i]);
                }
            }
        }
        if (buf.length() > 0) {
            lines.addElement(buf.toString());
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = lines.elementAt(i).toString();
        }
        return result;
    }

    public final void checkAccount() {
        // A non-empty code goes straight to the shorter account-setup tip; otherwise a longer
        // guide with command 100058 is shown.
        if (!"".equals(Settings.getCode())) {
            showNewUserTip();
            return;
        }
        String msg = "温馨提示:\n如果您是我们期待的新用户,请先免费领取话费大礼包后再使用此功能;\n"
                + "如果您是我们尊敬的老用户,请先设置好您的帐号信息再使用此功能,如果您忘记密码,请使用“找回密码功能.";
        CommandList cmds = new CommandList();
        cmds.addItem(100058, "0", "确定", 1);
        HBMain.instance.canvas.showDialog(msg, cmds, null);
    }

    /**
     * Static, so it goes through HBMain.instance.canvas rather than this instance.
     */
    public static void showNewUserTip() {
        String msg = "温馨提示:\n尊敬的用户,请先设置好您的帐号信息再使用此功能,如果您忘记密码,请使用“找回密码”功能.";
        CommandList cmds = new CommandList();
        cmds.addItem(100091, "0", "确定", 1);
        HBMain.instance.canvas.showDialog(msg, cmds, null);
    }

    /**
     * 更新主菜单子页面状态。
     */
    public final void updatePanel(PageState state) {
        mainPanel.displayPage(state);
        super.repaint();
    }

    /**
     * Package-level static access to spinPhase, the value drawSpinner uses to rotate the dot
     * colours.
     */
    static int getSpinPhaseOf(DialCanvas c) {
        return c.spinPhase;
    }

    static void setSpinPhaseOf(DialCanvas c, int phase) {
        c.spinPhase = phase;
    }
}
