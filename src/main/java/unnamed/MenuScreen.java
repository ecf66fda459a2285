/*
 * Draws and drives a menu screen on a J2ME Canvas: a horizontal wheel of top-level icons across
 * the top and, below it, a centred list, a wrapped list with subtitles, or a four-cell grid with
 * the date, chosen from the current PageState's loadState and subtitles. Pages with loadState -11
 * and 21 hand their drawing and input to listPanel and optionPanel. displayPage lays out a page
 * (row counts, wrapped rows, scrollbar) and paint draws it. keyPressed and pointerPressed change
 * the page's index, cursor and offset and then call rebuildRegions, so that touchRegions can map
 * the next tap back to a region key. The static PageState.wheelSlot picks the wheel's top-level
 * page, and the flags inPopupMenu, popupSubOpen and inOptionMenu decide which handler gets input.
 * A wheel turn sets a scrolling flag and starts a ScrollTask thread with enabled set to false, so
 * input is dropped while it runs.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	private Font font;

	/**
	 * Y origin of the whole menu area; every vertical position below is offset from it.
	 */
	private int topY;

	private int headerHeight;

	private int footerHeight;

	private int width;

	private int height;
	
	private int wheelHomeX;// 转轮居中时的X轴点

	private int wheelX;// 转轮当前X轴点

	private int wheelY;// 转轮当前Y轴点
	
	/**
	 * Width of one icon frame in wheelIconStrip and of one wheel slot; a frame is shown by
	 * shifting the strip left by frame * 35 under a clip of this width.
	 */
	private static int wheelSlotWidth = 35;

	/**
	 * Height of the clip used for each wheel slot.
	 */
	private static int wheelSlotHeight = 30;
	
	/**
	 * Icons drawn to the right of the selected one; with wheelLeftCount it sums to the wheel total
	 * minus one, e.g. 7 entries give 3 and 3, 6 entries give 3 left and 2 right.
	 */
	public int wheelRightCount;
	
	/**
	 * 转轮左边图标个数
	 */
	public int wheelLeftCount;
	
	/** 转轮左右宽带间隔 */
	public int wheelSpacing;
	

	// 转轮移动方向或点
	private boolean scrollingLeft = false;

	/**
	 * Set by a right turn in handleListKey and cleared through setScrollingRight; while set,
	 * paintWheel draws the icon leaving at scrollTargetLeft.
	 */
	private boolean scrollingRight = false;

	/**
	 * X of the leftmost slot during a right turn, wheelHomeX - wheelRightCount * wheelSpacing.
	 */
	private int scrollTargetLeft;

	/**
	 * X of the rightmost slot during a left turn, wheelHomeX + wheelRightCount * wheelSpacing.
	 */
	private int scrollTargetRight;

	/**
	 * Frame index, into wheelIconStrip, of the icon drawn at the scroll target while the wheel
	 * animates.
	 */
	private int wheelOffset;

	/**
	 * Rows actually shown on the current page; capped at the item count and, in wrapped mode,
	 * reduced by the extra lines of the selected item.
	 */
	private int visibleRows;

	/**
	 * Most rows that fit on one page before visibleRows is reduced; in wrapped mode these are text
	 * lines.
	 */
	private int pageRows;

	/**
	 * Top of the plain list and of the scrollbar, two pixels under the header.
	 */
	private int listTop;

	/**
	 * Top of the first wrapped row, one text line below listTop plus two pixels, leaving space for
	 * the page hint.
	 */
	private int wrappedListTop;

	private int lineHeight;

	/**
	 * Selection image height plus rowPad above and below; the step between plain list rows.
	 */
	private int rowHeight;

	/**
	 * Recomputed on every drawList call from the widest title.
	 */
	private int labelX;

	private int labelY;

	/**
	 * Left edge of the selection image; the constructor centres it, and drawList recomputes it
	 * around the widest title.
	 */
	private int iconX;

	private int rowPad;

	/**
	 * Y of the cell titles in the upper grid row when the cells have icons.
	 */
	private int rowTopY;

	private Image iconImage;

	private String dateText;

	private Image wheelIconStrip;

	/**
	 * Exists only while the page has more items than visibleRows; displayPage and updateScroller
	 * create and release it.
	 */
	private ScrollBar scroller;

	private int scrollerWidth;

	private int dateY;

	private int dateX;

	private Image selectionImage;

	private int halfWidth;

	private int doublePad;

	private int pad;

	/**
	 * Set once in the constructor; also the height of each grid touch region.
	 */
	private int gridRowHeight;

	/**
	 * A third of gridRowHeight; the icon band sits one cellPad below the top of a cell.
	 */
	private int cellPad;

	/**
	 * Y that vertically centres one text line in an upper grid cell; the lower row adds
	 * gridRowHeight.
	 */
	private int textBaseY;

	/**
	 * Set to 0 in the constructor and not changed here; the grid's left edge.
	 */
	private int zeroOffset;

	private int bodyHeight;

	private int bodyTopCopy;

	/**
	 * Top of the lower grid row, one gridRowHeight below bodyTop.
	 */
	private int lowerTop;

	private int bodyTop;

	private int fullWidth;

	private int centerX;

	private Image iconImageAlt;

	/**
	 * Scratch slot index for a right turn: the slot wheelRightCount places before the selected
	 * one, whose icon leaves at the left end.
	 */
	private int wheelCursor = 0;

	/**
	 * Scratch slot index for a left turn: the slot wheelRightCount places after the selected one,
	 * whose icon leaves at the right end.
	 */
	private int wheelCursorOther = 0;

	// 菜单数据
	private PageState rootItem;

	/**
	 * Page being shown; nearly every method reads it, and paint and keyPressed return at once
	 * while it is null.
	 */
	private PageState currentItem;

	// 天气图标帧宽和高
	private static int weatherIconWidth = 35;

	private static int weatherIconHeight = 33;
	
	/**
	 * Width of one frame in the badge strip; a count of n selects frame n - 1.
	 */
	private static int badgeWidth = 53;
	
	private static int badgeHeight = 24;

	private int leftMargin;

	/**
	 * Replaced on every drawPopupMenu call, with a grid-specific menu when the current page has
	 * loadState -10.
	 */
	private PageState popupMenu;

	private int popupPad = 4;

	/**
	 * Widest popup title seen so far; drawPopupMenu only widens it.
	 */
	private int popupTextWidth;

	private int popupX;

	private int popupY;

	private int popupWidth;

	private int popupTotalHeight;

	private int popupRowHeight;

	/**
	 * True while the second-level list of menus.items is shown beside the popup; it can only open
	 * from popup row 0.
	 */
	private boolean popupSubOpen;

	/**
	 * Absolute index into menus.items, not a screen row.
	 */
	private int subCursor;

	/**
	 * Rows of the sub list that fit on screen, capped at subItemCount.
	 */
	private int subVisibleRows;

	private int subWidth;

	private int subHeight;

	private int subX;

	private int subY;

	private int subItemCount;

	/**
	 * 是否正处于菜单模式
	 */
	private boolean inPopupMenu;

	/**
	 * Changes with the mode and the page's extras; rebuildRegions also uses its width for the left
	 * soft-key touch area.
	 */
	private String leftLabel = "菜单";

	private String rightLabel = "退出";

	private int leftLabelX;

	private int rightLabelX;

	/**
	 * Baseline Y shared by all soft-key labels, centred in the footer.
	 */
	private int softKeyY;

	private int centerLabelX;

	private int optionCursor; // 选项菜单游标

	private int optionTextWidth; // 选项菜单文本宽度

	private int optionHeight; // 选项菜单宽度高度

	private int optionY; // 选项菜单Y位置

	private boolean inOptionMenu; // 是否正处于选项菜单

	/**
	 * One String[] per item in wrapped mode: up to two title lines, then the subtitle as the last
	 * element ("" when the item has none).
	 */
	private Vector wrappedRows;

	/**
	 * Maps a tap to the key stored for the HitRect that contains it; refilled by every
	 * rebuildRegions call.
	 */
	private RegionMap touchRegions;

	/**
	 * HitRects in the same order as the keys array passed to touchRegions.
	 */
	private Vector hitRegions;
	
	/**
	 * With touch input, a run of handleListKey calls starts the wheel animation only on the call
	 * made while this is true, which is the last one.
	 */
	private boolean pendingRefresh;
	
	/**
	 * Takes over drawing, keys and touch for pages whose loadState is 21.
	 */
	private PagedMenu optionPanel;
	
	private boolean wrapMode; // 是否为折行显示的列表
	
	/**
	 * 转轮动画期间为false，此时忽略按键和触屏
	 */
	public boolean enabled=true;
	
	/**
	 * 转轮动画线程
	 */
	private ScrollTask wheelAnimator;


	/**
	 * 初始化四宫格或列表形式的菜单。
	 * 
	 * @param top
	 *            起始Y轴坐标
	 * @param viewWidth
	 *            区域宽度
	 * @param viewHeight
	 *            区域高度
	 * @param topBar
	 *            头部高度
	 * @param bottomBar
	 *            底部高度
	 * @param font
	 *            菜单使用的字体
	 */
	public MenuScreen(int layoutMode,int top, int viewWidth, int viewHeight, int topBar,
			int bottomBar, Font font) {
		// Callers must construct this after HBMain.instance.menus is loaded, since the wheel
		// order, icons and menus are read from it below.
		topY = top;
		width = viewWidth;
		height = viewHeight;
		headerHeight = topBar;
		footerHeight = bottomBar;
		this.font = font;
		leftMargin = 2;
		// Right-hand width reserved for the scrollbar; wrapped rows narrow their highlight box by
		// it.
		scrollerWidth = Resources.getScrollArrow().getWidth() + 2;
		// 转轮设定
		PageState.wheelSlot = 4;// 初始菜单游标
		// The wheel splits evenly around the selected icon, e.g. 9 entries give 4 left and 4
		// right, 8 give 4 left and 3 right.
		int totalWheel=HBMain.instance.menus.wheelOrder.length;
		wheelLeftCount = totalWheel/2;
		wheelRightCount = totalWheel-wheelLeftCount-1;
		// Icon slot plus a 6-pixel gap, 41 pixels between slot origins.
		wheelSpacing=wheelSlotWidth+6;

		wheelIconStrip = HBMain.instance.menus.icon;
		iconImage = Resources.getListIcon();
		iconImageAlt = Resources.getListIconAlt();
		selectionImage = Resources.getSelectionImage();
		// Centres one slot, e.g. width 240 gives (240 - 35) / 2 = 102.
		wheelHomeX = wheelX = (width-wheelSlotWidth)/2;
		wheelY = topY + 4;

		touchRegions = new RegionMap();
		wrappedRows = new Vector();
		hitRegions = new Vector();
		// Centres the selection image; drawList later moves it to the widest title.
		iconX=(width-selectionImage.getWidth())/2;
		// 区域大小同时可视行数
		rowPad = 1;
		// rowPad << 1 adds one pixel above and below, e.g. a 38-pixel image gives 40-pixel rows.
		rowHeight = selectionImage.getHeight() + (rowPad << 1);
		// Subtracts the header and the footer twice from the bottom edge, e.g. height 320, top 0,
		// header 40, footer 30 and rows of 40 give 220 / 40 = 5; displayPage recomputes it for
		// every page.
		visibleRows = (height + topY - footerHeight - headerHeight - footerHeight)
				/ rowHeight;
		listTop = topY + headerHeight + 2;
		lineHeight = this.font.getHeight() + 2;
		wrappedListTop = topY + headerHeight + lineHeight + 2;
		// Built once from the default time zone; Calendar months start at 0, hence the + 1. The
		// text is not refreshed while this object lives.
		Calendar cal=Calendar.getInstance(TimeZone.getDefault());
		dateText=(new StringBuffer(String.valueOf(cal.get(Calendar.YEAR)))).append("年").append((cal.get(Calendar.MONTH)+1)).append("月").append(cal.get(Calendar.DATE)).append("日").toString();
		pad = 2;
		dateY = topY + pad;
		// Centres the date text horizontally.
		dateX = (width - this.font.stringWidth(dateText)) / 2;
		halfWidth = width / 2;
		// gridRowHeight is the height of one row in the four-cell grid, which is half of the space left
		// below the date line.
		gridRowHeight = (height - footerHeight - lineHeight - (pad << 1)) / 2;
		doublePad = (pad << 1);
		// One text line and two pads under the date line.
		rowTopY = dateY + lineHeight + (pad << 1);
		fullWidth = width;
		// Grid area from bodyTop to above the footer, with one pixel left for the bottom line.
		bodyHeight = height - footerHeight - (pad << 1) - lineHeight - 1;
		bodyTop = 0;
		bodyTopCopy = 0;
		zeroOffset = 0;
		// Below the date line: topY plus two pads plus one text line.
		bodyTop = topY + (pad << 1) + lineHeight;
		lowerTop = gridRowHeight + bodyTop;
		centerX = width / 2;
		bodyTopCopy = bodyTop;
		cellPad = gridRowHeight / 3;
		// Centres a text line in an upper cell, e.g. gridRowHeight 90 and lineHeight 18 give
		// bodyTop + 36.
		textBaseY = bodyTop + ((gridRowHeight - lineHeight)/2);
		leftLabelX = 5;
		// Centres the font in the footer, e.g. top 0, height 320, footer 30, font 16 give 290 + 7
		// = 297.
		softKeyY = (topY + height - footerHeight)
				+ ((footerHeight - this.font.getHeight()) / 2);
		rightLabelX = width - this.font.stringWidth(rightLabel) - 5;
		// Centres a label two glyphs wide.
		centerLabelX = (width - (this.font.stringWidth("一") << 1)) / 2;

		// 生成弹出菜单
		popupMenu = HBMain.instance.menus.getPopMenu();
		// Without a popup menu the popup geometry keeps its default values.
		if (popupMenu == null || popupMenu.total <= 0) {

		} else {

			// Leaves the width of the last title; drawPopupMenu widens it to the widest before
			// drawing.
			for (int i = 0; i < popupMenu.total; i++) {
				popupTextWidth = this.font.stringWidth(popupMenu.titles[i]);
			}
			popupRowHeight = this.font.getHeight() + popupPad;
			popupTotalHeight = popupRowHeight * popupMenu.total;
			popupWidth = popupTextWidth + popupPad * 5 + 10;
			popupX = 3;
			// Anchors the popup's bottom one pixel above the footer.
			popupY = height + topY - footerHeight - popupTotalHeight - 1;
			// Runs after popupRowHeight and popupWidth are set, since the sub list's row count and
			// X come from them.
			layoutPopup();
		}
		rootItem = HBMain.instance.menus.getMainMenu();
		// The page shown at start is the root token at wheel slot PageState.wheelSlot.
		currentItem = HBMain.instance.menus.findMenu(rootItem.tokens[PageState.wheelSlot]);
		// The same ScrollTask is reused for every wheel turn; each turn starts a new Thread on it.
		if(wheelAnimator==null){
			wheelAnimator=new ScrollTask(this);
		}
		optionPanel = new PagedMenu(2,topY,width,height,headerHeight,footerHeight,font);
	}
	private void layoutPopup(){
		
		// Rows of the sub list that fit, leaving 10 pixels spare.
		subVisibleRows = (height - headerHeight - footerHeight - 10)
		/ popupRowHeight;
		subItemCount = HBMain.instance.menus.items.size();
		// When every item fits, the list shrinks to them and needs no 10-pixel arrow strip;
		// otherwise the strip is added for the scroll arrow that drawPopupMenu draws.
		if (subVisibleRows > subItemCount) {
			subVisibleRows = subItemCount;
			subHeight = subVisibleRows * popupRowHeight;
		} else {
			subHeight = subVisibleRows * popupRowHeight + 10;
		}
		// Wide enough for three glyphs plus padding.
		subWidth = font.stringWidth("一") * 3 + popupPad * 5;
		// Overlaps the popup, starting two thirds of the way across it.
		subX = popupX + ((popupWidth << 1) / 3);
		subY = height + topY - footerHeight - subHeight - 1;
	}
	
	/**
	 * 显示下一菜单
	 * 
	 * @param nextLevel
	 *            下一级菜单
	 */
	public final void enterPage(PageState nextLevel) {
		// A null page is ignored and the current page stays on screen.
		if (nextLevel == null) {
			return;
		}
		// An id of -1 means no handler is involved.
		if (nextLevel.id != -1) {			
			if (nextLevel.loadState == -10) {
				Feedback.playSelect();
			}
			// The returned handler is not kept.
			HBMain.instance.handlers.getHandler(nextLevel.id);
			// Pages with loadState -11 are shown without binding to a handler.
			if(nextLevel.loadState != -11){
				HBMain.instance.handlers.bindPage(nextLevel.id,nextLevel);
			}
		}
		displayPage(nextLevel);
	}

	/**
	 * 显示菜单
	 * 
	 * @param pageContainer
	 *            菜单
	 */
	public final void displayPage(PageState pageContainer) {
		currentItem = pageContainer;
		// Pages with loadState -11 are drawn entirely by listPanel, so no list layout is built for
		// them.
		if(currentItem.loadState == -11){
			HBMain.instance.canvas.listPanel.loadItems();
			return;
		}else if(currentItem.total <= 0 && currentItem.loadState!=-11){
			currentItem = HBMain.instance.menus.findMenu(currentItem.parentKey);
			
		}else{
			// loadState 21 pages are drawn by optionPanel, so the rest of the layout is skipped.
			if(currentItem.loadState == 21){
				optionPanel.open(currentItem);
				return;
			}
			int rowSize;
			// Subtitles switch the page to wrapped mode. Rows are measured in text lines, and each
			// item's title is wrapped ahead of time into wrappedRows.
			if(currentItem.subtitles != null && currentItem.subtitles.length > 0){
				wrapMode = true;
				rowSize = lineHeight;
				// Wrapped rows start below wrappedListTop, which leaves one text line for the page hint
				// drawn above them.
				int maxPageRows = (height+topY-footerHeight-wrappedListTop)/lineHeight;
				pageRows = maxPageRows;
				visibleRows = pageRows;
			wrappedRows.removeAllElements();
			// Each title is wrapped to the row width left after the icon and 12 pixels of margin.
			for(int i=0; i<currentItem.total ; i++){
				String[] title = null;
				int rowTextWidth = 0;
				// The first row of page "8" with exactly two items uses the alt icon, so its text
				// width follows that icon.
				if(currentItem.key.equals("8")&&currentItem.itemCount==2 && i==0){
					rowTextWidth = width-iconImageAlt.getWidth()-12;
				}else{
					rowTextWidth = width-iconImage.getWidth()-12;
				}
				title = DialCanvas.wrapText(font, currentItem.titles[i], rowTextWidth);
				int length = title.length;
				// The first item starts selected, so its full line count (before the cap) is taken
				// from the rows left for the others, e.g. 10 page rows and a 3-line title give 7.
				if(i == 0){
					visibleRows -= length;
				}
				//最多只显示标题的2行及一行副标题
				if (title.length>2){
					length = 2;
				}
				// The extra slot holds the subtitle, so paint can tell title lines from the
				// subtitle by position.
				String[] row = new String[length+1];
				for(int j=0;j<length;j++){
					row[j] = title[j];
				}
				String subTitle = "";
				if(currentItem.subtitles[i] != null
						&& !"".equals(currentItem.subtitles[i])){
					subTitle = currentItem.subtitles[i];
				}
				row[length] = subTitle;
				wrappedRows.addElement(row);
			}
		}else{
			wrapMode = false;
			rowSize = rowHeight;
			// Plain rows measured in rowHeight from listTop, e.g. (320 - 30 - 42) / 40 = 6.
			int maxPageRows = (height+topY-footerHeight-listTop)/rowHeight;
			pageRows = maxPageRows;
			visibleRows = pageRows;
		}
			//如果条目少于可视行数，那么可视行数等于条目数
			if(visibleRows>currentItem.total){
				visibleRows = currentItem.total;
			}
			// Grid pages (loadState -10) never get a scrollbar; other pages get one only when
			// items overflow the visible rows.
			if(currentItem.total>visibleRows && currentItem.loadState != -10){
				scroller = new ScrollBar(width-scrollerWidth-2,listTop,width,height-headerHeight-footerHeight,rowSize,2,true);
				scroller.setPageRange(visibleRows,currentItem.total);
			}else if(scroller!=null){
				scroller.release();
				scroller=null;
			}
		}
		//如果有子标题代表折行显示则焦点显示在第一个			
		if(currentItem.subtitles != null){
				// Pages with itemCount 1 keep their cursor; all other pages with subtitles start
				// at the top.
				if(currentItem.itemCount!=1){
					resetCursor(currentItem);
				}
			//折行内容选项
			if(!wrapMode){
				wrapMode = true;
			}
		}
		// Restores the scrollbar to the page's saved offset, so a revisited page opens where it
		// was left.
		if(scroller!=null && currentItem.offset>0){
			scroller.scrollTo(currentItem.offset);
		}
		// Must run after the row counts above, since the touch areas are sized from visibleRows.
		rebuildRegions();
	}

	/**
	 * 绘制主区域和底部栏
	 * 
	 * @param canvas
	 *            画布引用
	 */
	public final void paint(Graphics canvas) {
		canvas.setFont(font);
		if(currentItem == null){
			return;
		}
		// loadState 21 pages are drawn only by optionPanel; no wheel or bars.
		if(currentItem.loadState == 21){
			optionPanel.paint(canvas);
			return;
		}
		// The top bar and wheel are skipped on grid pages unless a notice is shown.
		if(HBMain.instance.canvas.isNoticeShown() || currentItem.loadState != -10){
			HBMain.instance.canvas.drawTopBar(canvas);
			paintWheel(canvas);
		}
		// While a notice is shown only the top bar and the wheel are drawn.
		if(!HBMain.instance.canvas.isNoticeShown()){
			if(currentItem.loadState == -11){
				HBMain.instance.canvas.listPanel.paint(canvas);
			}else if(!currentItem.key.equals("HBPhoneCall")){
			if (currentItem.titles != null && currentItem.titles.length > 0) {	
				if(currentItem.loadState == -10){
					drawWeather(canvas);
				}else{
					// Without subtitles the page is a centred list; with them it is drawn from
					// wrappedRows.
					if(currentItem.subtitles == null || currentItem.loadState == -10){
						drawList(canvas);

					}else{
						int y = this.wrappedListTop;
						if(wrapMode && wrappedRows!=null && wrappedRows.size()>0){							
							canvas.setColor(0xffffff);
							// The hint line sits one line above wrappedListTop and shows the current
							// page number out of the maximum.
							canvas.drawString("数字4/6   上下翻页"+" [页码"+currentItem.pageNo+"/"+currentItem.pageMax+"]", this.leftMargin, y-lineHeight, 0);
							// Text is drawn at leftMargin + rowTextX, so it starts two margins
							// plus the icon width from the edge.
							int rowTextX = leftMargin + iconImage.getWidth() ;
							Image img = this.iconImage;
							int maxRows = 0;
							maxRows = wrappedRows.size() ;
							
							// Walks from offset for at most pageRows items, stopping at the last
							// prepared row.
							for (int i = currentItem.offset;i<currentItem.offset+pageRows && i<=maxRows-1;i++) {
								String[] rowText = (String[])wrappedRows.elementAt(i);
								int length = rowText.length;
								// rows counts the lines the selected row will take: title lines
								// plus the subtitle when it is not empty.
								int rows = length;
								if(rowText[length-1] == null || "".equals(rowText[length-1])){
									rows--;
								}
								// The selected item gets a rounded box rows * lineHeight tall with
								// all its lines, e.g. two title lines and a subtitle give a box 3
								// * lineHeight high.
								if(currentItem.index == i){
									
									for(int j=0;j<length-1;j++){
										if(j==0){
											int rWidth = width-4;
											if(scroller != null){
												rWidth = width-scrollerWidth-2;
											}
											canvas.setColor(222,105,10);
											canvas.drawRoundRect(1, y, rWidth, rows*lineHeight , 10, 10);	
											canvas.setColor(168,215,255);
											canvas.fillRoundRect(2, y+1, rWidth-1, rows*lineHeight-1,10,10);
											// img and rowTextX carry over between iterations; only
											// row 0 of page "8" with two items switches to the alt
											// icon.
											if(i==0){
												if(getCurrentCode().equals("8") && currentItem.itemCount==2){
													rowTextX = leftMargin + iconImageAlt.getWidth();
													img = iconImageAlt;
												}
											}else{
												rowTextX = leftMargin + iconImage.getWidth();
												img = iconImage;
											}											
											canvas.drawImage(img,leftMargin, y + 2, 0);
										}
										canvas.setColor(21,52,97);
										canvas.drawString(rowText[j], leftMargin + rowTextX, y+1, 0);
										y += lineHeight;
									}
									if(rowText[length-1] != null && !"".equals(rowText[length-1])){
										canvas.drawString(rowText[length-1], leftMargin + rowTextX, y+1, 0);
										y += lineHeight;
									}
								}else{
									if(i==0){
										if(getCurrentCode().equals("8")&& currentItem.itemCount==2){
											rowTextX = leftMargin + iconImageAlt.getWidth();
											img = iconImageAlt;
										}
									}else{
										rowTextX = leftMargin + iconImage.getWidth();
										img = iconImage;
									}
									canvas.drawImage(img,leftMargin, y + 2, 0);
									canvas.setColor(0xffffff);
									canvas.drawString(rowText[0], leftMargin + rowTextX, y+1, 0);
									y += lineHeight;
								}
							}
						}
					}
				}
			}
			}
			if(currentItem.loadState == -10){
				drawWeather(canvas);
			}

			// Drawn after the rows so the scrollbar sits above them.
			if (scroller != null) {
				scroller.paint(canvas);
			}
			// Order matters: bottom bar, then the popup over it, then the soft-key labels on top.
			HBMain.instance.canvas.drawBottomBar(canvas);
			if (inPopupMenu) {
				drawPopupMenu(canvas);
	
			}
			drawSoftKeys(canvas);
		}
	}

	/**
	 * 绘制转轮
	 * 
	 * @param canvas
	 *            画布引用
	 */
	public final void paintWheel(Graphics canvas) {
		// During a left turn the icon leaving on the right is drawn once at scrollTargetRight,
		// clipped to one slot, before the wheel is drawn at the animated wheelX.
		if (scrollingLeft) {
			if (wheelIconStrip != null) {
				canvas.setClip(scrollTargetRight,wheelY,wheelSlotWidth,wheelSlotHeight);
				canvas.drawImage(wheelIconStrip, scrollTargetRight - wheelOffset * wheelSlotWidth,wheelY, 0);
				canvas.setClip(0, 0, width,height+topY);
			}
			drawWheel(canvas);
			return;
		} else if (scrollingRight) {
			if (wheelIconStrip != null) {
				canvas.setClip(scrollTargetLeft,wheelY,wheelSlotWidth,wheelSlotHeight);
				canvas.drawImage(wheelIconStrip, scrollTargetLeft - wheelOffset * wheelSlotWidth,wheelY, 0);
				canvas.setClip(0, 0, width,height+topY);
			}
			drawWheel(canvas);
			return;
		}
		// When no turn is running, the wheel snaps back to its centred position.
		if(wheelX!=wheelHomeX){
			wheelX = wheelHomeX;
		}
		drawWheel(canvas);
		
		Image img;
		// The focus frame is drawn only when the wheel is at rest.
		if ((img = Resources.getWheelFocus()) != null) {
			canvas.drawImage(img, wheelX-2, topY+1, 0);
		}
	}

	/**
	 * 真正绘制转轮
	 * 
	 * @param canvas
	 * 
	 */
	private final void drawWheel(Graphics canvas) {
		int total = HBMain.instance.menus.wheelOrder.length;
		// wheelOrder holds numeric strings; each is the frame index of that slot's icon in
		// wheelIconStrip.
		int currentFrame = Integer.parseInt(HBMain.instance.menus.wheelOrder[PageState.wheelSlot]);
		if (wheelIconStrip != null) {
			canvas.setClip(wheelX,wheelY,wheelSlotWidth,wheelSlotHeight);
			// Shifting the strip left by frame * slot width puts the wanted frame under the clip,
			// e.g. frame 3 at X 102 draws the image at 102 - 105 = -3.
			canvas.drawImage(wheelIconStrip, wheelX - currentFrame * wheelSlotWidth,wheelY, 0);
			canvas.setClip(0, 0, width,height+topY);
		}
		//箭头背景
		Image divider = Resources.getWheelDivider();
		
		// Starts at the slot to the left of the selected one, wrapping from slot 0 to the last.
		int startIndex = PageState.wheelSlot - 1;
		if (startIndex < 0) {
			startIndex = total - 1;
		}
		int frame = Integer.parseInt(HBMain.instance.menus.wheelOrder[startIndex]);
		//左边转轮个数的循环
		for (int j = 0; j < wheelLeftCount; j++) {
			if (startIndex < 0) {
				startIndex = total - 1;
			}
			frame = Integer.parseInt(HBMain.instance.menus.wheelOrder[startIndex]);
			// With wheelX 102 and spacing 41 the left icons land at 61, 20 and -21; the last one
			// is partly off screen.
			int scrollX = wheelX - (j+1) * wheelSpacing;
			if (wheelIconStrip != null) {
				canvas.setClip(scrollX,wheelY,wheelSlotWidth,wheelSlotHeight);
				canvas.drawImage(wheelIconStrip, scrollX - frame * wheelSlotWidth,wheelY, 0);
				canvas.setClip(0, 0, width, height+topY);
				// Every left icon gets a divider just left of it.
				canvas.drawImage(divider,scrollX-3,topY, 0);
				
			}
			startIndex--;
		}
		//重新得到起点处
		startIndex = PageState.wheelSlot + 1;
		if (startIndex > total - 1) {
			startIndex = 0;
		}
		frame = Integer.parseInt(HBMain.instance.menus.wheelOrder[startIndex]);
		//右边转轮个数的循环
		for (int k = 0; k < wheelRightCount; k++) {
			// 右循环移动
			if (startIndex > total - 1) {
				startIndex = 0;
			}
			frame = Integer.parseInt(HBMain.instance.menus.wheelOrder[startIndex]);
			int scrollX = wheelX + (k+1) * wheelSpacing;
			if (HBMain.instance.menus.icon != null) {
				canvas.setClip(scrollX,wheelY,wheelSlotWidth,wheelSlotHeight);
				canvas.drawImage(wheelIconStrip, scrollX - frame * wheelSlotWidth,wheelY, 0);
				canvas.setClip(0, 0, width,height+topY);
				// The first right icon has no divider of its own.
				if(k!=0){
					canvas.drawImage(divider,scrollX-3,topY, 0);
				}
			}
			startIndex++;
		}
	}

	/**
	 * 绘制菜单区域
	 * 
	 * @param canvas
	 *            画布引用
	 */
	private final void drawList(Graphics canvas) {
		Image goImg = Resources.getSelectionImage();
		int count;
		
		// Uses the widest title on the whole page, not just the visible rows, so the column does
		// not shift while scrolling.
		int subjectWidth = 0;
		if(currentItem.titles != null && currentItem.titles.length > 0){
			for(int i=0;i<currentItem.titles.length;i++){
				String title = currentItem.titles[i];
				int tempWidth = 0;
				if(title!=null && (tempWidth = font.stringWidth(title)) > subjectWidth){
					subjectWidth = tempWidth;
				}
			}
			
			labelX = (width - subjectWidth)/2;
			labelY = ((goImg.getHeight() - font.getHeight()) / 2)+1;
			// Centres the image on the title column, e.g. width 240, widest title 80 and image 200
			// give labelX 80 and iconX 80 - 60 = 20.
			iconX = labelX - (goImg.getWidth() - subjectWidth)/2;
		}
		// rowY moves down only when a title is drawn, so empty titles do not leave gaps in the
		// text.
		int rowY = labelY + headerHeight+topY;
		for (int row = 0; row < visibleRows; row++) {
			// cursor is the screen row; the item shown on it is row + offset.
			if (row == currentItem.cursor) {
				if (goImg != null) {
					canvas.drawImage(goImg, iconX, row * rowHeight + labelY/2
							+ headerHeight + topY, 0);
				}
				canvas.setColor(21, 52, 97);
			} else {
				canvas.setColor(40, 201, 227);
			}
			// 菜单标题
			String title;
			if (currentItem.titles.length > currentItem.offset + row
					&& (title = currentItem.titles[row + currentItem.offset]) != null
					&& !"".equals(title)) {
				// Each title is centred on its own width; labelX only positions the image.
				int stringAlignCenterX = (width - font.stringWidth(title))/2; 
				// options holds counts as numeric strings; a positive count draws badge frame
				// count - 1 left of the selection image.
				if (currentItem.options != null
						&& currentItem.options[row + currentItem.offset] != null
						&& (count = Integer
								.parseInt(currentItem.options[row
										+ currentItem.offset])) > 0) {
					int badgeX = iconX-badgeWidth;
					// Subtracting the badge height centres the badge
					// vertically in the row.
					int badgeY = row * rowHeight + topY + headerHeight
							+ ((rowHeight-badgeHeight) / 2);

					// A badge that would start off screen is pinned at X 2, e.g. iconX 20 minus 53
					// gives -33, so it is moved to 2.
					if(badgeX<0){
						badgeX = 2;
					}
					canvas.setClip(badgeX, badgeY, badgeWidth, badgeHeight);
					canvas.drawImage(Resources.getBadgeStrip(), badgeX
							- (count - 1) * badgeWidth, badgeY, 0);
					canvas.setClip(0, 0, width, height);
				}
				canvas.drawString(title, stringAlignCenterX,rowY, 0);

				rowY += rowHeight;
			}

			Image divider;
			// Dividers go between rows, not below the last one.
			if (row != visibleRows - 1 && (divider = Resources.getRowDivider()) != null) {
				canvas.drawImage(divider, (width - divider.getWidth()) / 2,
						(row + 1) * rowHeight + headerHeight + topY, 0);
			}
		}
	}

	public final String getCurrentCode() {
		// Returns the key of the wheel's current top-level page, not of currentItem.
		PageState currentWheelItem = HBMain.instance.menus.findMenu(rootItem.tokens[PageState.wheelSlot]);
		return currentWheelItem.key;
	}

	/**
	 * 绘制天气四宫格及日期
	 * 
	 * @param canvas
	 *            画布引用
	 */
	private final void drawWeather(Graphics canvas) {

		// Fills the body, then draws the top line, the middle line, the centre vertical line and
		// the bottom line.
		canvas.setColor(255, 237, 255);
		canvas.fillRect(zeroOffset, bodyTop, fullWidth, bodyHeight);
		canvas.setColor(0, 64, 128);
		canvas.drawLine(zeroOffset, bodyTop, zeroOffset + fullWidth, bodyTop);
		canvas.drawLine(zeroOffset, lowerTop, zeroOffset + fullWidth, lowerTop);
		canvas.drawLine(centerX, bodyTopCopy, centerX, bodyTopCopy + bodyHeight);
		canvas.drawLine(zeroOffset, bodyTopCopy + bodyHeight, zeroOffset
				+ fullWidth, bodyTopCopy + bodyHeight);
		
		// 文本
		canvas.setColor(40, 201, 227);
		// The date is drawn above the grid at the centred position computed in the constructor.
		canvas.drawString(dateText, dateX, dateY, 0);

		int h;
		int cw = weatherIconWidth;
		int x;
		int y;

		// 上部选项
		int upperCellCount = 2;
		for (int j = 0; j < upperCellCount; j++) {
			if (j == currentItem.index) {
				canvas.setColor(0xffffff);
				canvas.fillRect(j * halfWidth + 1, bodyTop + 1, halfWidth - 2,gridRowHeight - 2);
			}
			canvas.setColor(0, 0, 0);
			// Without images or subtitles each cell shows only its title, centred.
			if (currentItem.images == null || currentItem.subtitles == null) {
				canvas.drawString(currentItem.titles[j], (halfWidth- font.stringWidth(currentItem.titles[j])) / 2+ j * halfWidth, textBaseY, 0);
			} else {
				if(currentItem.images[j]!=null){
					// With an icon, the title goes to the cell's top left and the icon is centred
					// in the band below it.
					canvas.drawString(currentItem.titles[j],doublePad+ j * halfWidth, rowTopY, 0);
					h = bodyTop + cellPad;
					x = (halfWidth - weatherIconWidth) / 2 + halfWidth * j;
					// Centres the 33-pixel icon in a cellPad-high band, e.g. cellPad 30 gives (30
					// - 33) / 2 = -1.
					y = ((cellPad - weatherIconHeight) / 2);
					canvas.setClip(x, h + y, cw, weatherIconHeight);
					// iconFrames[j] is the frame index into the icon strip. Each frame
					// is weatherIconWidth (35 px) wide.
					canvas.drawImage(currentItem.images[j], x - currentItem.iconFrames[j]
							* cw, h + y, 0);
					canvas.setClip(0, 0, width, height);
					if(currentItem.subtitles[j] != null){
						// The subtitle sits one line and a pad above the lower row's top edge.
						canvas.drawString(currentItem.subtitles[j], (halfWidth - font.stringWidth(currentItem.subtitles[j]))/2+j*halfWidth,lowerTop-lineHeight-pad,0);
					}
				}else{
					canvas.drawString(currentItem.titles[j], (halfWidth- font.stringWidth(currentItem.titles[j])) / 2+ j * halfWidth, textBaseY, 0);
				}
			}
		}

		// 下部选项
		for (int j = 2; j < 4; j++) {
			if (j == currentItem.index) {
				canvas.setColor(0xffffff);
				canvas.fillRect((j - 2) * halfWidth + 1, lowerTop + 1,
						halfWidth - 2, gridRowHeight - 2);
			}
			canvas.setColor(0, 0, 0);
			if (currentItem.images == null || currentItem.subtitles == null) {
				canvas.drawString(currentItem.titles[j], (halfWidth- font.stringWidth(currentItem.titles[j])) / 2+ (j - 2) * halfWidth, textBaseY + gridRowHeight, 0);
			} else {
				if(currentItem.images[j]!=null){
					canvas.drawString(currentItem.titles[j], doublePad+ (j - 2) * halfWidth, rowTopY + gridRowHeight, 0);
					h = lowerTop + cellPad;
					x = (halfWidth - weatherIconWidth) / 2 + (j - 2) * halfWidth;
					y = ((cellPad - weatherIconHeight) / 2);
					canvas.setClip(x, h + y, cw, weatherIconHeight);
					canvas.drawImage(currentItem.images[j], x
							- currentItem.iconFrames[j] * cw, h + y, 0);
					canvas.setClip(0, 0, width, height + topY);
					if(currentItem.subtitles[j] != null){
						// 3 * cellPad is close to gridRowHeight, so the subtitle sits near the
						// bottom of the lower cell.
						canvas.drawString(currentItem.subtitles[j], (halfWidth - font.stringWidth(currentItem.subtitles[j]))/2+(j-2)*halfWidth,lowerTop+(cellPad*3-lineHeight-pad),0);
					}
				}else{
					canvas.drawString(currentItem.titles[j], (halfWidth- font
							.stringWidth(currentItem.titles[j])) / 2
							+ (j - 2) * halfWidth, textBaseY + gridRowHeight, 0);
				}
			}
		}
	}

	/**
	 * 绘制软按键
	 * 
	 * @param canvas
	 *            画布引用
	 */
	private final void drawSoftKeys(Graphics canvas) {

		// Labels are recomputed only while the popup is closed; inside it the labels from
		// setSoftKeyLabels stay.
		if (!inPopupMenu) {
			if(currentItem.loadState == -10){
				// The centre label switches when the selected cell has an image.
				centerLabelX = (width - font.stringWidth("定制城市")) / 2;
				canvas.setColor(255, 255, 255);
				String centerLabel = "定制城市";
				if(currentItem.images!=null && currentItem.images[currentItem.index]!=null){
					centerLabel="天气详情";
				}

				canvas.drawString(centerLabel, centerLabelX, softKeyY, 0);
			}
			if (currentItem.extras != null) {
				// More than one extra turns the left key into the options key, and when the option
				// menu is open the extras are drawn as a list; exactly one extra becomes the left
				// label itself.
				if (currentItem.extras.length > 1) {
					if (!inOptionMenu) {
						leftLabel = "选项 ";
					} else {
						int rows = currentItem.extras.length;
						optionHeight = popupRowHeight * rows + 2;
						// The box is as wide as the widest extra plus five pads.
						optionTextWidth = font
								.stringWidth(currentItem.extras[0]);
						// Bottom-aligned on the footer.
						optionY = height + topY - footerHeight - optionHeight;
						for (int i = 0; i < rows; i++) {
							int textWidth = font
									.stringWidth(currentItem.extras[i]);
							if (textWidth > optionTextWidth) {
								optionTextWidth = textWidth;
							}
						}
						optionTextWidth = optionTextWidth + popupPad * 5;
						// optionY and optionTextWidth are only known here, so the option touch
						// areas are rebuilt during paint to match what is drawn.
						rebuildRegions();
						canvas.setColor(0xffffff);
						canvas.drawRect(popupX, optionY, optionTextWidth,optionHeight);
						canvas.setColor(22, 85, 131);
						canvas.fillRect(popupX + 1, optionY + 1, optionTextWidth
								- 2, optionHeight - 2);

						for (int i = 0; i < rows; i++) {
							if (optionCursor == i) {								
								canvas.setColor(34, 160, 205);
								canvas.fillRect(popupX + 2, optionY + popupRowHeight
										* i + 2, optionTextWidth - 3,popupRowHeight - 2);								
								canvas.setColor(7, 48, 92);
							} else {
								canvas.setColor(0xffffff);
							}
							String title = currentItem.extras[i];
							// Text from the first "*" onwards is not shown.
							if(title.indexOf("*")!=-1){
								title = title.substring(0, title.indexOf("*"));
							}
							canvas.drawString(title, popupX

							+ (optionTextWidth - font.stringWidth(title)) / 2,
									optionY + popupRowHeight * i + 2, 0);
						}
					}
				} else {
					leftLabel = currentItem.extras[0];
				}
			} else {
				leftLabel = "菜单";
			}

			// The right label follows the selected index; past the end of hints it falls back to
			// hints[0], or to the default when that is empty.
			if (currentItem.hints != null) {
				if (currentItem.hints.length > currentItem.index) {
					rightLabel = currentItem.hints[currentItem.index];
				}else if(currentItem.hints[0] != null
						&& !"".equals(currentItem.hints[0])){
					rightLabel = currentItem.hints[0];
				}else {
					rightLabel = "退出";
				}
			} else {
				rightLabel = "退出";
			}
		}
		// Any open popup or option menu overrides the right label.
		if (inPopupMenu||inOptionMenu) {
			rightLabel = "取消";
		}
		canvas.setColor(255, 255, 255);
		canvas.drawString(leftLabel, leftLabelX, softKeyY, 0);
		canvas.drawString(rightLabel, rightLabelX, softKeyY, 0);
	}

	public final void paintPopup(Graphics canvas) {
		drawPopupMenu(canvas);
		drawSoftKeys(canvas);
	}

	/**
	 * 绘制弹出菜单及转轮子菜单
	 * 
	 * @param canvas
	 */
	private final void drawPopupMenu(Graphics canvas) {
		// Grid pages use the popup found under "WeaPopMenu"; other pages use the general popup.
		if(currentItem.loadState == -10){
			popupMenu = HBMain.instance.menus.findMenu("WeaPopMenu");
		}else{
			popupMenu = HBMain.instance.menus.getPopMenu();
		}
		if (popupMenu == null || popupMenu.total <= 0) {

		} else {

			// Grows popupTextWidth to the widest title; it never shrinks between calls.
			for (int i = 0; i < popupMenu.total; i++) {
				int textWidth = font.stringWidth(popupMenu.titles[i]);
				if (textWidth > popupTextWidth) {
					popupTextWidth = textWidth;
				}
			}
			popupRowHeight = this.font.getHeight() + popupPad;
			popupTotalHeight = popupRowHeight * popupMenu.total;
			popupWidth = popupTextWidth + popupPad * 5 + 10;
			// Two pixels higher than the constructor places it, leaving room for the outer border.
			popupY = height + topY - footerHeight - popupTotalHeight - 2;

			// Rebuilt from the geometry just computed, so taps line up with the popup as drawn.
			rebuildRegions();
			canvas.setColor(0xffffff);
			canvas.drawRect(popupX - 1, popupY - 2, popupWidth, popupTotalHeight
					+ 3);
			canvas.setColor(22, 85, 131);
			canvas.fillRect(popupX, popupY, popupWidth - 2, popupTotalHeight);

			for (int i = 0; i < popupMenu.total; i++) {
				if (i == popupMenu.cursor) {
					canvas.setColor(34, 160, 205);
					canvas.fillRect(popupX + 1, popupY + i * popupRowHeight,
							popupWidth - 3, popupRowHeight);
					canvas.setColor(7, 48, 92);
				} else {
					canvas.setColor(0xffffff);
				}
				canvas.setFont(font);
				String title = popupMenu.titles[popupMenu.offset + i];
				int titleX = popupX
						+ (popupWidth - 10 - font.stringWidth(title)) / 2;
				canvas.drawString(title, titleX, popupY + popupPad / 2 + i
						* popupRowHeight, 0);
				// On non-grid pages row 0 gets a right-pointing triangle, the entry that opens the
				// sub list.
				if (i == 0) {
					if (currentItem.loadState != -10) {
						canvas.setColor(0, 0, 0);
						// Places the arrow after the text, as far from it as the text is from the
						// popup's left edge.
						int x1 = titleX + font.stringWidth(title)
								+ (titleX - popupX);
						int y1 = popupY
								+ (popupPad + popupRowHeight - 8) / 2;
						canvas.fillTriangle(x1,y1, x1,y1 + 6, x1 + 4,
								y1 + 3);
					}
				}
			}
		}
		// The sub list is never drawn on grid pages.
		if (popupSubOpen && currentItem.loadState!=-10) {
			canvas.setColor(0xffffff);
			canvas.drawRect(subX, subY, subWidth, subHeight);
			canvas.setColor(22, 85, 131);
			canvas.fillRect(subX + 1, subY + 1, subWidth - 2, subHeight - 2);
			int y = subY;
			int start = 0;
			// When entries overflow, the list scrolls so that subCursor is the last visible row,
			// e.g. 5 rows and subCursor 7 show entries 3 to 7; rows then shift 10 pixels down for
			// an up arrow, else a down arrow marks more entries below.
			if (subVisibleRows < subItemCount) {
				if (subCursor >= subVisibleRows) {
					start = subCursor - subVisibleRows + 1;
					y = subY + 10;
					canvas.setColor(0, 0, 0);
					int x1 = subX + (subWidth - 8) / 2;
					int y1 = subY + 4;
					canvas.fillTriangle(x1,y1 + 4, x1+ 6,y1 + 4, x1 + 3,y1);
				} else {
					canvas.setColor(0, 0, 0);
					int x1 = subX + (subWidth - 8) / 2;
					int y1 = subY + subHeight - 3;
					canvas.fillTriangle(x1,y1 - 4, x1+6,y1 - 4, x1+ 3,y1);
				}
			}
			for (int i = 0; i < subVisibleRows; i++) {
				int h = y+popupPad+ (popupRowHeight * i)-2;
				if (i+start == subCursor) {
					canvas.setColor(34, 160, 205);
					canvas.fillRect(subX + 2, h, subWidth - 3, popupRowHeight - 2);
					canvas.setColor(7, 48, 92);
				} else {
					canvas.setColor(0xffffff);
				}
				// Skips rows past the last entry.
				if (i+start < subItemCount) {
					ListEntry info = (ListEntry) HBMain.instance.menus.items.elementAt(i+start);
					String title = info.name;
					canvas.drawString(title, subX
							+ (subWidth - font.stringWidth(title)) / 2, h, 0);
				}
			}
		}
	}

	/**
	 * 处理按键事件
	 * 
	 * @param keyCode
	 *            按键
	 */
	public final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (currentItem == null) {
			return;
		}
		// Keys are ignored while a wheel turn is animating.
		if(!enabled){
			return;
		}
		// An open popup takes every key first, then the option menu, then the page type picks the
		// handler.
		if (inPopupMenu) {
			handlePopupKey(keyCode, action);
		} else if (inOptionMenu) {
			handleOptionKey(keyCode);
		} else {
			if(currentItem.loadState == -10){
				handleWeatherKey(keyCode);
			}else if(currentItem.loadState == 21){
				optionPanel.onKeyPressed(keyCode,action);
			}else{				
				// -7 goes to handleBack and -6 to onLeftSoftKey; any other non-fire key goes to
				// handleListKey.
				if (keyCode == -7) {
					handleBack();
				} else if (keyCode == -6) {
					onLeftSoftKey();
				} else if (Canvas.FIRE == action) {
					openSelected();
				} else {
					handleListKey(keyCode);
				}
			}
		}
	}

	/**
	 * 按键处理
	 * 
	 * @param keyCode
	 */
	private void handleListKey(int keyCode) {
		int action = getGameAction(keyCode);
		if (Canvas.RIGHT == action || Canvas.LEFT == action) {
			// The wheel turns only on pages without subtitles whose dirty flag is set, or on the
			// page with key "".
			if ((currentItem.subtitles == null && currentItem.dirty)
					|| "".equals(currentItem.key)) {

				int total = HBMain.instance.menus.wheelOrder.length;
				if (Canvas.RIGHT == action) {
					// Finds the slot wheelRightCount places before the selected one, wrapping,
					// e.g. 7 slots, slot 1 and 3 right icons step to 0, 6, 5 and give 5.
					this.wheelCursor = PageState.wheelSlot;
					if (this.wheelCursor - this.wheelRightCount < 0) {
						for (int i = 0; i < this.wheelRightCount; i++) {
							this.wheelCursor = this.wheelCursor - 1;
							if (this.wheelCursor < 0) {
								this.wheelCursor = total - 1;
							}
						}
					} else {
						this.wheelCursor -= this.wheelRightCount;
					}
					if (this.wheelCursor < 0) {
						this.wheelCursor = total - 1;
					}
					if (this.wheelCursor > total - 1) {
						this.wheelCursor = 0;
					}
					// That slot's frame is drawn at scrollTargetLeft while the wheel slides.
					this.wheelOffset = Integer.parseInt(HBMain.instance.menus.wheelOrder[this.wheelCursor]);
					// Starts the animation one slot to the right of home. The wheel slot is then
					// moved forward right away, so drawing happens against the new selection.
					this.wheelX = this.wheelHomeX + this.wheelSpacing;
					this.scrollTargetLeft = this.wheelHomeX
							- this.wheelRightCount * this.wheelSpacing;
					PageState.wheelSlot = PageState.wheelSlot + 1;

					if (PageState.wheelSlot > total - 1)
						PageState.wheelSlot = 0;
					
					// paintWheel reads this flag; it stays set until cleared through
					// setScrollingRight.
					this.scrollingRight = true;

				} else if (Canvas.LEFT == action) {
					// 标记转轮
					this.wheelCursorOther = PageState.wheelSlot;
					// Mirrors the right turn. The wheel slot moves back by one, and the entering slot
					// is drawn at scrollTargetRight.
					if (PageState.wheelSlot + this.wheelRightCount >= total) {
						for (int i = 0; i < this.wheelRightCount; i++) {
							this.wheelCursorOther = this.wheelCursorOther + 1;
							if (this.wheelCursorOther > total - 1) {
								this.wheelCursorOther = 0;
							}
						}
					} else {
						this.wheelCursorOther += this.wheelRightCount;
					}
					if (this.wheelCursorOther < 0) {
						this.wheelCursorOther = total - 1;
					}
					if (this.wheelCursorOther > total - 1) {
						this.wheelCursorOther = 0;
					}
					// The frame of the slot leaving at the right end, drawn at scrollTargetRight.
					this.wheelOffset = Integer.parseInt(HBMain.instance.menus.wheelOrder[this.wheelCursorOther]);
					// Starts one slot left of home, mirroring the right turn.
					this.wheelX = this.wheelHomeX - this.wheelSpacing;
					this.scrollTargetRight = this.wheelHomeX
							+ this.wheelRightCount * this.wheelSpacing;
					PageState.wheelSlot = PageState.wheelSlot - 1;

					if (PageState.wheelSlot < 0)
						PageState.wheelSlot = total - 1;
					
					this.scrollingLeft = true;
				}
				
				// With touch input only the call flagged by pendingRefresh starts the animation,
				// so a run of turns animates once; a key press starts it every time, which also
				// sets enabled to false.
				if(this.enabled){
					//如果是触屏则走这个分支来调动其相关特效
					if(HBMain.instance.canvas.touched){
						if(this.pendingRefresh){
							this.startWheelAnimation();
							this.pendingRefresh=false;
						}
					}else{
						//如果是焦点，那么直接转轮
						this.startWheelAnimation();
					}
				}
			}
		}

		// 检测游标
		if(currentItem.loadState == -11){		
			HBMain.instance.canvas.listPanel.onKeyPressed(action,keyCode);
			return;
		}
		if (Canvas.UP == action || Canvas.DOWN == action||Canvas.KEY_NUM4==keyCode||Canvas.KEY_NUM6==keyCode) {
			
				// Wrapped pages: UP at the top item stays there and sends 100001, DOWN past the
				// last item stays there and sends 100000; KEY_NUM4 and KEY_NUM6 send the same
				// commands directly.
				if(this.currentItem.subtitles != null){
					if (Canvas.UP == action) {
						this.currentItem.index -= 1;
						if (this.currentItem.index < 0) {
							// index is back at 0 here, since it went from 0 to -1 and is raised by
							// one.
							if(this.currentItem.total>0){
								//第一页
								this.currentItem.index+=1;
								this.sendPageCommand(this.currentItem,100001);
							}else{							
								this.currentItem.index = 0;
							}
						}
						this.adjustWrappedOffset(action);
					} else if (Canvas.DOWN == action) {
						this.currentItem.index += 1;

						if(this.currentItem.total > 0 && this.currentItem.index>=this.currentItem.total){
							this.currentItem.index-=1;
							this.sendPageCommand(this.currentItem,100000);
						}
						this.adjustWrappedOffset(action);
					}else if(Canvas.KEY_NUM4 == keyCode){
						this.sendPageCommand(this.currentItem,100001);
					}else if(Canvas.KEY_NUM6 == keyCode){
						this.sendPageCommand(this.currentItem,100000);
					}
					// visibleRows may have changed in adjustWrappedOffset, so the scrollbar range
					// is checked again.
					this.updateScroller();
					// The selected row's height changes with the selection, so the touch areas are
					// laid out again, as for the other lists below.
					this.rebuildRegions();
					return;
				}else if (Canvas.UP == action) {
					this.currentItem.index -= 1;
					if (this.currentItem.index < 0) {

						if (this.currentItem.flags > 0) {
							this.currentItem.index = this.currentItem.flags - 1;
							this.currentItem.offset = this.currentItem.flags
									- this.visibleRows;
						} else if (this.currentItem.total > 0) {
							this.currentItem.index = this.currentItem.total - 1;
							this.currentItem.offset = this.currentItem.total
									- this.visibleRows;
						} else {
							this.currentItem.index = 0;
						}
						this.currentItem.cursor = this.visibleRows - 1;
					} else {
						// At the top screen row the page scrolls back one item and the cursor
						// stays on row 0.
						if (this.currentItem.cursor == 0) {
							this.currentItem.offset -= 1;
						}
						if (this.currentItem.cursor > 0) {
							this.currentItem.cursor -= 1;
						}
					}
				} else if (Canvas.DOWN == action) {
					// DOWN counts against flags when positive, otherwise against total.
					this.currentItem.index += 1;
					if (this.currentItem.flags > 0) {
						this.stepDown(this.currentItem.flags);
					} else if (this.currentItem.total > 0) {
						this.stepDown(this.currentItem.total);
					}
				}
				this.rebuildRegions();
				// Touch input syncs the scrollbar elsewhere, so only key input moves it here.
				if(!HBMain.instance.canvas.touched){
					if (this.scroller != null) {
						this.scroller.scrollTo(this.currentItem.offset);
					}
				}
		}
	}

	/**
	 * 天气界面按键处理
	 * 
	 * @param keyCode
	 *            按键
	 */
	private void handleWeatherKey(int keyCode) {
		int action = getGameAction(keyCode);
		// 软件按键
		if (keyCode == -6) {
			if (!inPopupMenu) {
				inPopupMenu = true;
				setSoftKeyLabels(true);
				Feedback.playSelect();
			} else {
				selectPopupItem();
			}

		} else if (keyCode == -7) {
			if (!inPopupMenu) {
				handleBack();
			}
		} else if (!inPopupMenu) {

			// UP and DOWN move by a row of two cells, LEFT and RIGHT by one, wrapping over 4
			// cells, e.g. index 1 UP gives -1 + 4 = 3, and index 3 RIGHT gives 4 - 4 = 0.
			if (Canvas.UP == action) {
				currentItem.index -= 2;
				if (currentItem.index < 0) {
					currentItem.index += 4;
					return;
				}
			} else if (Canvas.DOWN == action) {
				currentItem.index += 2;
				if (currentItem.index >= 4) {
					currentItem.index -= 4;
					return;
				}
			} else if (Canvas.LEFT == action) {
				currentItem.index -= 1;
				if (currentItem.index < 0) {
					currentItem.index += 4;
					return;
				}
			} else if (Canvas.RIGHT == action) {
				currentItem.index += 1;
				if (currentItem.index >= 4) {
					currentItem.index -= 4;
					return;
				}
			}else if(Canvas.FIRE == action){
				openSelected();
				return;
			}
		} else {
			handlePopupKey(keyCode, action);
		}
	}

	/**
	 * 返回上级菜单并释放子页面
	 */
	public final void goBack() {
		// Drops every child page named in tokens, then clears this page and shows its parent.
		if (currentItem.tokens != null) {			
			int count = currentItem.tokens.length;
			for (int i = 0; i < count; i++) {
				if(currentItem.tokens[i]!=null&&!"".equals(currentItem.tokens[i]))
					HBMain.instance.menus.removeMenu(currentItem.tokens[i]);
			}
		}
		// clearPage keeps key and parentKey, so the parent lookup on the next line still works.
		clearPage(currentItem);
		currentItem = HBMain.instance.menus.findMenu(currentItem.parentKey);
		displayPage(currentItem);
	}

	/**
	 * 返回键处理
	 */
	private void handleBack() {
		// List panel pages use the back key for dial input instead of leaving.
		if(currentItem.loadState == -11){		
			HBMain.instance.canvas.listPanel.dialInput();
			return;
		}	
		// These special pages drop their children and are rebuilt from their parent by findStaticMenu,
		// instead of reusing a cached parent.
		if(currentItem.key.equals("HBParkContact")
				|| currentItem.key.equals("HBParkAdd") || currentItem.key.equals("100")){

			for (int i=0;i<currentItem.tokens.length;i++){
				HBMain.instance.menus.removeMenu(currentItem.tokens[i]);
			}

			PageState parentPage;
			
			// Only the two park pages are cleared; page "100" keeps its data.
			if(currentItem.key.equals("HBParkContact")||currentItem.key.equals("HBParkAdd")){
				clearPage(currentItem);
			}
			parentPage = HBMain.instance.menus.findStaticMenu(currentItem.parentKey);
			HBMain.instance.canvas.showPanel(parentPage);
			return;
		}
		// 没有上级菜单时回到首页
		if (currentItem.parentKey.equals("")) {
			HBMain.instance.canvas.showParent();
			return;
		}
		// The parent is looked up before clearPage, which would null the tokens read below.
		PageState pageState = HBMain.instance.menus.findMenu(currentItem.parentKey);
		if(currentItem.itemCount >= 2){
			clearPage(currentItem);
		}
		// Runs after clearPage, so pages cleared above have null tokens and skip this; otherwise a
		// selected token starting with "^~~^" drops all child pages.
		if(currentItem.tokens != null && currentItem.tokens[currentItem.index] != null){
			if(currentItem.tokens[currentItem.index].startsWith("^~~^")){
				int count = currentItem.tokens.length;
				for (int i = 0; i < count; i++) {
					HBMain.instance.menus.removeMenu(currentItem.tokens[i]);
				}
			}
		}
		HBMain.instance.canvas.showPanel(pageState);
	}

	/**
	 * 列表向下移动一行
	 * 
	 * @param ending
	 *            条目总数
	 */
	private void stepDown(int ending) {
		// Past the end the selection wraps to the top through resetCursor.
		if (currentItem.index >= ending) {
			resetCursor(currentItem);
			return;
		}
		// On the bottom screen row the list scrolls instead of moving the cursor, e.g. 5 rows,
		// cursor 4, index 5 gives offset + 1 and cursor 4.
		if (currentItem.cursor == visibleRows - 1) {
			currentItem.offset += 1;
		}
		if (currentItem.cursor < visibleRows - 1) {
			currentItem.cursor += 1;
		}
	}

	private void sendPageCommand(PageState pageState,int command) {
		int id;
		// Sent only when the page has codes and a handler id other than -1.
		if (pageState.codes != null && (id = pageState.id) != -1) {
			try {
				// wrapMode stays false after a command that succeeds, until displayPage or
				// setWrapMode sets it again; it is set back to true only if the handler throws.
				wrapMode = false;
				ScreenHandler handler = HBMain.instance.handlers.getHandler(id);
				handler.onCommand(null, command);
			} catch (Exception e) {
				wrapMode = true;
				e.printStackTrace();
			}
		}
	}

	public final void adjustWrappedOffset(int action) {
		// rows keeps the previous visibleRows, so a change in the selected row's height can be
		// measured.
		int rows = visibleRows;
		String[] rowText = (String[])wrappedRows.elementAt(currentItem.index);
		if(rowText[rowText.length-1] == null){
			visibleRows = pageRows;
		}else{
			// The selected row takes its extra lines from the page, e.g. 10 page rows and a row of
			// two title lines plus a subtitle slot give 10 - 3 + 1 = 8.
			visibleRows = pageRows-rowText.length+1;
		}
		if (Canvas.UP == action) {

			// UP above the first shown item scrolls back one.
			if (currentItem.index < currentItem.offset) {
				currentItem.offset -= 1;
			}
			if (currentItem.index == currentItem.total - 1) {
				currentItem.offset = currentItem.index - visibleRows + 1;
			}
			// cursor is always derived as index - offset after the offset is adjusted.
			currentItem.cursor = (currentItem.index - currentItem.offset);

		} else if (Canvas.DOWN == action) {
			// While the selected item fits on the first page the offset stays 0.
			if (currentItem.index < visibleRows) {
				currentItem.offset = 0;
			} else if (rows > visibleRows) {
				if(currentItem.offset<currentItem.index-visibleRows+(rows-visibleRows+1))
					currentItem.offset = currentItem.offset+(rows-visibleRows+1);
				else
					currentItem.offset = currentItem.index-visibleRows+1;
			} else if (currentItem.offset < currentItem.index - visibleRows
					+ 1) {

				currentItem.offset += 1;
			}
			currentItem.cursor = (currentItem.index - currentItem.offset);

		}
	}

	/**
	 * 更新滚动条
	 */
	public final void updateScroller() {
		// With key input the existing scrollbar is synced, and re-ranged or dropped when
		// visibleRows no longer matches its page size.
		if (!HBMain.instance.canvas.touched && scroller != null) {
			scroller.scrollTo(currentItem.offset);
			
			if(scroller.getPageSize()!=visibleRows){
				if(currentItem.total>visibleRows){
					scroller.setPageRange(visibleRows,currentItem.total);
					scroller.scrollTo(currentItem.offset);
				}else{
					scroller.release();
					scroller=null;
				}
			}
			
		} else if (currentItem.total > visibleRows){
			scroller = new ScrollBar(width-scrollerWidth-2,listTop,width,height-headerHeight-footerHeight-2,lineHeight,2,true);
			scroller.setPageRange(visibleRows,currentItem.total);
			scroller.scrollTo(currentItem.offset);
		}
	}

	/**
	 * 弹出菜单向上移动
	 */
	private void popupUp() {
		// The main popup wraps from its first row to its last; it is drawn in full, so the offset
		// resets to 0 and the cursor goes to the last row.
		if (!popupSubOpen) {
			popupMenu.index -= 1;
			if (popupMenu.index < 0) {
				if (popupMenu.total > 0) {
					popupMenu.index = popupMenu.total - 1;
					popupMenu.offset = 0;
				} else {
					popupMenu.index = 0;
				}
				popupMenu.cursor = popupMenu.total - 1;
			} else {
				if (popupMenu.cursor == 0) {
					popupMenu.offset -= 1;
				}
				if (popupMenu.cursor > 0) {
					popupMenu.cursor -= 1;
				}
			}
		} else if (subCursor > 0) {
			subCursor -= 1;

		}else{
			subCursor = subItemCount-1;
		}
	}

	/**
	 * 弹出菜单向下移动
	 */
	private void popupDown() {
		if (!popupSubOpen) {
			popupMenu.index += 1;

			// Past the last row the popup wraps to the top.
			if (popupMenu.total > 0 && popupMenu.index >= popupMenu.total) {
				resetCursor(popupMenu);
				return;
			} else if (popupMenu.cursor == popupMenu.total - 1) {
				popupMenu.offset += 1;
			}

			if (popupMenu.cursor < popupMenu.total - 1) {
				popupMenu.cursor += 1;
			}
		} else if (popupSubOpen
				&& (subCursor < subItemCount - 1)) {
			subCursor += 1;
			
		}else{
			subCursor = 0;
		}
	}

	/**
	 * 弹出菜单的按键处理
	 * 
	 * @param keyCode
	 *            按键
	 * @param action
	 *            游戏状态
	 */
	private void handlePopupKey(int keyCode, int action) {
		if (Canvas.UP == action) {
			popupUp();
		} else if (Canvas.DOWN == action) {
			popupDown();
		} else if (Canvas.LEFT == action) {
			// 退出子菜单
			if (popupMenu.index == 0) {
				if (popupSubOpen) {
					popupSubOpen = false;
					subCursor = 0;
				} else {
					return;
				}
			}
		} else if (Canvas.RIGHT == action) {
			if (popupMenu.index == 0) {
				if (popupSubOpen) {
					return;
				} else {
					popupSubOpen = true;
					subCursor = 0;
				}
			}
		} else if (Canvas.FIRE == action || keyCode == -6) {
			confirmPopup();
		} else if (-7 == keyCode) {
			cancelPopup();
		}
	}

	/**
	 * 选项菜单的处理
	 * 
	 * @param keyCode
	 *            按键
	 */
	private void handleOptionKey(int keyCode) {
		int action = getGameAction(keyCode);
		// UP and DOWN wrap within the extras list.
		if (Canvas.UP == action) {
			if (optionCursor > 0) {
				optionCursor -= 1;
			} else {
				optionCursor = currentItem.extras.length - 1;
			}

		} else if (Canvas.DOWN == action) {
			if (optionCursor < currentItem.extras.length - 1) {
				optionCursor += 1;
			} else {
				optionCursor = 0;
			}
		} else if (Canvas.FIRE == action || -6 == keyCode) {		
			// Command id 200 opens the selected item instead of sending a command to the page's
			// handler.
			if(currentItem.commandIds[optionCursor]==200){
				openSelected();
			}else{
				ScreenHandler handler = HBMain.instance.handlers.getHandler(currentItem.id);
				handler.onCommand(null, currentItem.commandIds[optionCursor]);
			}
			inOptionMenu = false;
			optionCursor = 0;

		} else if (-7 == keyCode) {

			// Closing restores the option and back labels and refreshes the touch areas.
			optionCursor = 0;
			inOptionMenu = false;
			leftLabel="选项";
			rightLabel = "返回";
			rebuildRegions();
		}

	}

	/**
	 * 开始转轮动画
	 */
	private void startWheelAnimation() {
		// keyPressed and pointerPressed drop input until enabled is true again; each turn runs
		// wheelAnimator on a new thread.
		enabled = false;
		Thread scrollThread = new Thread(wheelAnimator);
		scrollThread.start();
	}

	/**
	 * 打开当前选中项
	 */
	private void openSelected() {
		// List panel pages get a FIRE action with keycode -1.
		if(currentItem.loadState == -11){
			HBMain.instance.canvas.listPanel.onKeyPressed(Canvas.FIRE,-1);
			return;
		}

		// Returns when the page has no items and no flags, or on the park add page or a child of
		// the park contact page.
		if (currentItem.total == 0 && currentItem.flags==0
				|| currentItem.key.equals("HBParkAdd")
				|| currentItem.parentKey.equals("HBParkContact")) {
			return;
		}
		if(currentItem.loadState == -10){	
			Feedback.playSelect();
		}else{
			// Grid pages only play a sound; other pages tell the handlers the current wheel slot
			// first.
			HBMain.instance.handlers.selectWheel(PageState.wheelSlot);
		}
		String key;
		int handlerId;
		// A token at the selected index names a child page, which is opened by key.
		if (currentItem.tokens != null && currentItem.index < currentItem.tokens.length && currentItem.tokens[currentItem.index] != null) {
			key = currentItem.tokens[currentItem.index];
			PageState pageState = HBMain.instance.menus.findMenu(key);
			// 折行列表的子菜单交由对应处理器显示
			if (currentItem.subtitles != null) {
				try {
					ScreenHandler handler = HBMain.instance.handlers.getHandler(pageState.id);
					handler.onShow(pageState);
				} catch (NullPointerException npe) {
					openPage(pageState);
					npe.printStackTrace();
				}
			} else {
				openPage(pageState);
			}
			return;
		} else if (currentItem.codes != null
			&& (handlerId = currentItem.codes[currentItem.index]) != -1) {

			try {
				ScreenHandler handler = HBMain.instance.handlers.getHandler(handlerId);
				handler.onShow(currentItem);
			} catch (NullPointerException npe) {
				openPage(currentItem);
				npe.printStackTrace();
			} catch (Exception e) {
				openPage(currentItem);
				e.printStackTrace();
			}
		}

	}

	private void openPage(PageState ps) {
		// The cursor is reset before the page is shown, so it always opens at its first item.
		resetCursor(ps);
		HBMain.instance.canvas.showPanel(ps);
	}

	/**
	 * 处理弹出菜单的中的选择。
	 */
	private void selectPopupItem() {
		PageState pageState;
		String key;
		int handlerId;
		if(currentItem.loadState != -10){			
			Feedback.playMenu();
			// On non-grid pages, choosing popup row 0 opens the sub list instead of closing the
			// popup.
			if (popupMenu.index == 0 && !popupSubOpen) {
				popupSubOpen = true;
				HBMain.instance.canvas.repaint();
				return;
			}
		}
		
		// The popup is closed and regions rebuilt before dispatching, so the next tap sees the
		// page again.
		inPopupMenu = false;
		popupSubOpen = false;
		setSoftKeyLabels(false);
		
		rebuildRegions();
		// Dispatch order: empty popup, then a page token, then the last row on a dirty non-grid
		// page, which goes to the panel's parent, hides the notice and asks to confirm exit, then
		// a handler id from codes.
		if(popupMenu.flags == 0 && popupMenu.total==0){
			return;
		}else if(popupMenu.tokens != null && popupMenu.tokens[popupMenu.index] != null){
			key = popupMenu.tokens[popupMenu.index];
			pageState = HBMain.instance.menus.findMenu(key);
			resetCursor(pageState);
			HBMain.instance.canvas.showPanel(pageState);
		}else if(popupMenu.index == popupMenu.total -1 && currentItem.loadState != -10 && currentItem.dirty){
				HBMain.instance.canvas.showParent();
				HBMain.instance.canvas.hideNotice();
				HBMain.instance.canvas.confirmExit();
		}else if(popupMenu.codes != null && (handlerId = popupMenu.codes[popupMenu.index]) != -1){
			try {
				ScreenHandler handler = HBMain.instance.handlers.getHandler(handlerId);
				handler.onShow(popupMenu);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The popup always reopens at its first row.
		resetCursor(popupMenu);
	}

	/**
	 * 选中转轮子菜单项并转动转轮
	 */
	private void selectWheelItem() {
		// Picking a wheel entry clears reloadPending on the canvas.
		if(HBMain.instance.canvas.reloadPending){
			HBMain.instance.canvas.reloadPending=false;
		}
		inPopupMenu = false;
		popupSubOpen = false;
		setSoftKeyLabels(false);
		ListEntry entry;
		Vector entries;
		// Finds the first items entry whose index matches the selected one, and uses its
		// position as the target slot.
		int selectedCounter = Integer.parseInt((entry = (ListEntry) (entries = HBMain.instance.menus.items).elementAt(subCursor)).index);
		int foundIndex = 0;
		int entryCount = entries.size();
		for (int count = 0; count < entryCount; count++) {
			entry = (ListEntry) entries.elementAt(count);
			int entryCounter = Integer.parseInt(entry.index);
			if (entryCounter == selectedCounter) {
				foundIndex = count;
				break ;
			}
		}
		int currentWheelIndex;
		// Turns the wheel one slot per step towards foundIndex, with -3 when the target is lower
		// and -4 otherwise, e.g. slot 4 and target 1 give three -3 steps; equal slots give no
		// steps.
		if((currentWheelIndex = PageState.wheelSlot) > foundIndex){
			int steps = currentWheelIndex - foundIndex;
			repeatKey(steps,-3);
		}else{
			int steps = foundIndex - currentWheelIndex;
			repeatKey(steps,-4);
		}
		// The popup reopens at its first row and the sub list at its first entry.
		resetCursor(popupMenu);
		subCursor = 0;
	}

	private void repeatKey(int count,int keycode) {
		// pendingRefresh is set just before the last call, e.g. with a count of 3 it is set when i
		// is 2, so touch input animates only the final step.
		for(int i=0;i<count;i++){
			//最后一次生效，起到了控制的作用
			if(i==count-1){
				pendingRefresh=true;
			}
			handleListKey(keycode);
		}
	}

	public final void pointerPressed(int x, int y) {
		if(!enabled){
			return;
		}
		// loadState 21 pages take all taps through optionPanel.
		if(currentItem.loadState == 21){
			optionPanel.onPointer(x,y);
			return;
		}
		int hit;
		// Scrollbar taps are checked before anything else when no popup is open: -1 pages up and
		// -2 pages down.
		if (!inPopupMenu && scroller != null && (hit = scroller.hitTest(x, y)) != 0) {
			if (hit == -1) {
				if (currentItem.offset > 0) {
					// Page up moves index back by visibleRows, clamped at 0, and shows it as the
					// first row, e.g. index 7 with 5 rows gives index and offset 2.
					this.currentItem.index = this.currentItem.index
							- this.visibleRows;
					if (this.currentItem.index < 0) {
						this.currentItem.index = 0;
					}
					this.currentItem.cursor = 0;
					this.currentItem.offset = this.currentItem.index;
				}
			} else if (hit == -2) {
				if (currentItem.index < this.currentItem.total - 1) {

					// Page down moves forward by visibleRows but keeps a full last page, e.g. 12
					// items, 5 rows, index 5 gives 10, and 10 + 5 > 12 clamps it to 7.
					this.currentItem.index = this.currentItem.index
							+ this.visibleRows;
					if (this.currentItem.index + this.visibleRows > this.currentItem.total) {
						this.currentItem.index = this.currentItem.total
								- this.visibleRows;
					}
					this.currentItem.cursor = 0;
					this.currentItem.offset = this.currentItem.index;
				}
			}
			scroller.scrollTo(currentItem.offset);
			return;
		}
		if (inPopupMenu) {
			int touchPoint;
			if (this.touchRegions != null) {
				// Keys 200 and 201 are the soft-key areas; other keys are popup rows.
				if ((touchPoint = this.touchRegions.findRegion(x, y)) == 200) {
					this.confirmPopup();
					return;
				} else if (touchPoint == 201) {
					this.cancelPopup();
					return;
				}

				int count = 0;
				if (!this.popupSubOpen) {
					if (touchPoint >= 0 && touchPoint < this.popupMenu.total) {
						// Tapping the highlighted row selects it; any other row moves the cursor
						// there one step at a time.
						if (touchPoint == this.popupMenu.cursor) {
							this.selectPopupItem();
							return;
						} else if (touchPoint > this.popupMenu.cursor) {
							count = touchPoint - this.popupMenu.cursor;
							for (int i = 0; i < count; i++) {
								this.popupDown();
							}
						} else {
							count = this.popupMenu.cursor - touchPoint;
							for (int i = 0; i < count; i++) {
								this.popupUp();
							}
						}
					}
				} else {
					if (touchPoint >= 0 && touchPoint < this.subVisibleRows) {
						// Screen rows become entry indices by adding the same scroll start
						// drawPopupMenu uses, e.g. 5 rows and subCursor 7 turn row 2 into entry 5.
						if (this.subCursor >= this.subVisibleRows) {
							touchPoint += this.subCursor - this.subVisibleRows + 1;
						}
						if (touchPoint == this.subCursor) {
							this.selectWheelItem();
							return;
						} else if (touchPoint > this.subCursor) {
							count = touchPoint - this.subCursor;
							for (int i = 0; i < count; i++) {
								this.popupDown();
							}
						} else {
							count = this.subCursor - touchPoint;
							for (int i = 0; i < count; i++) {
								this.popupUp();
							}
						}
					}
				}
			}
			return;
		} else if (inOptionMenu) {
			int touchPoint;
			if (this.touchRegions != null) {
				if ((touchPoint = this.touchRegions.findRegion(x, y)) == 200) {
					this.handleOptionKey(-6);
					return;

				} else if (touchPoint == 201) {
					this.handleOptionKey(-7);
					return;

				}
				if (touchPoint < 0 || touchPoint >= this.currentItem.extras.length) {
					return;
				}

				// Tapping the highlighted option confirms it; any other option becomes
				// highlighted.
				if (touchPoint == this.optionCursor) {
					this.handleOptionKey(-6);
					return;
				} else {
					this.optionCursor = touchPoint;
				}
			}
			return;
		}

		int touchPoint;
		if (touchRegions != null
				&& (touchPoint = touchRegions.findRegion(x, y)) >= 0) {
			if(touchPoint == 100){
				return;
			}else if(touchPoint > wheelLeftCount - 1 && touchPoint < wheelLeftCount + wheelRightCount){
				for (int i = 0; i < touchPoint - wheelLeftCount + 1; i++) {
					if(i ==touchPoint  - wheelLeftCount ){
						pendingRefresh=true;
					}
					handleListKey(-4);
				}
				return;
			}else if(touchPoint < wheelLeftCount){
				for (int i = 0; i < wheelLeftCount -touchPoint; i++) {
					if(i ==wheelLeftCount -touchPoint-1 ){
						pendingRefresh=true;
					}
					handleListKey(-3);
				}
				return;
			}else if (touchPoint == 200) {
				if(this.currentItem.loadState == -10){
					handleWeatherKey(-6);
				}else{
					onLeftSoftKey();
				}
				return;
			} else if (touchPoint == 201) {
				// With the option menu open, the right soft key only closes it.
				if (!inPopupMenu) {
					if(inOptionMenu){
						inOptionMenu = false;
						return;
					}
					handleBack();
				} else {
					inPopupMenu = false;
					setSoftKeyLabels(false);
					resetCursor(popupMenu);
					popupSubOpen = false;
					subCursor = 0;
					rebuildRegions();
				}
				return;
			} else if (touchPoint == 202 && this.currentItem.loadState == -10) {
				openSelected();
				return;
			}
			// Body keys follow the wheel keys, so subtracting the wheel icon count gives the row
			// or cell number.
			touchPoint = touchPoint-(wheelLeftCount+wheelRightCount);
			int tappedIndex = 0;
			if(this.currentItem.loadState == -10){
				
				int index = currentItem.index;
				if(touchPoint != currentItem.index&&touchPoint!= 200-wheelLeftCount+wheelRightCount){
					
					// In the upper row, a tap on an earlier cell steps back once; a later cell is
					// reached with one -4 per cell. In the lower row the directions are mirrored.
					if(index < 2){
						if(touchPoint<index){
							handleWeatherKey(-3);
						}else{
							
							for(int k=0;k<touchPoint-index;k++){
								handleWeatherKey(-4);
							}
						}
					}else{
						if(touchPoint>index){
							handleWeatherKey(-4);
						}else{
							
							for(int k=0;k<index-touchPoint;k++){
								handleWeatherKey(-3);
							}
						}
					}
				}else{
					// Tapping the selected cell opens it.
					if(!inPopupMenu){
						Feedback.playSelect();
						openSelected();
					}
				}
			}else if(currentItem.loadState == -11){
				HBMain.instance.canvas.listPanel.onPointerPressed(x,y);
			}else {
				// Rows past visibleRows are ignored, and a tap on the cursor row opens that item.
				if (touchPoint > visibleRows) {
					return;
				}
				if (touchPoint == currentItem.cursor) {
					openSelected();
					return;
				}

				// Otherwise the tap becomes key presses, -2 per row down or -1 per row up, so
				// scrolling and wrapping follow handleListKey.
				tappedIndex = touchPoint + currentItem.offset;

				if (tappedIndex > currentItem.index) {
					int count = tappedIndex - currentItem.index;
					for (int i = 0; i < count; i++) {
						handleListKey(-2);
					}
				} else {
					int count = currentItem.index - tappedIndex;
					for (int i = 0; i < count; i++) {
						handleListKey(-1);
					}
				}
			}
		}
	}

	/**
	 * 选定菜单项目
	 */
	private void confirmPopup() {
		if (popupSubOpen) {
			selectWheelItem();
		} else {
			// On non-grid pages confirming row 0 opens the sub list rather than closing the popup.
			if(currentItem.loadState != -10){			
				if(popupMenu.index==0){
					popupSubOpen = true;
					return;
				}
			}
			setSoftKeyLabels(false);
			selectPopupItem();
			inPopupMenu = false;
			rebuildRegions();
			resetCursor(popupMenu);

		}
	}

	private void cancelPopup() {
		inPopupMenu = false;
		setSoftKeyLabels(false);
		resetCursor(popupMenu);
		if (popupSubOpen) {
			popupSubOpen = false;
			subCursor = 0;
		}

		// Tells the handlers the current wheel slot again when the popup is cancelled.
		HBMain.instance.handlers.selectWheel(PageState.wheelSlot);
		rebuildRegions();
	}

	private void onLeftSoftKey() {
		// Dirty pages and the page with key "" use the popup; other pages use the option menu when
		// there are several extras, or open the selected item.
		if (currentItem.dirty || "".equals(currentItem.key)) {
			if (!inPopupMenu) {
				inPopupMenu = true;
				setSoftKeyLabels(true);
				Feedback.playMenu();
			} else {
				if (popupSubOpen) {
					selectWheelItem();
				} else {
					selectPopupItem();
				}
			}
		} else {
			if(currentItem.extras != null && currentItem.extras.length >1){
				inOptionMenu = true;
			}else{				
				openSelected();
			}
		}
	}

	/**
	 * 处理触屏，产生各功能区间对应的一系列的点的集合
	 */
	public final void rebuildRegions() {
		// Keys and rects are built in the same order: content areas first, then left soft key 200,
		// right soft key 201, and 202 on grid pages.
		if (hitRegions.size() > 0) {
			hitRegions.removeAllElements();
		}
		if(currentItem.loadState == 21){
			optionPanel.rebuildRegions();
			return;
		}
		int[] keys = null;
		int n = 0;
		if (inPopupMenu && !popupSubOpen && !inOptionMenu) {
			// Two extra slots hold the soft-key keys after the popup rows.
			keys = new int[popupMenu.total + 2];
			n = popupMenu.total;
			for (int i = 0; i < n; i++) {
				HitRect rect = new HitRect();
				rect.left = popupX;
				rect.top = popupY + i * popupRowHeight;
				rect.right = rect.left + popupWidth;
				rect.bottom = rect.top + popupRowHeight;
				keys[i] = i;
				hitRegions.addElement(rect);
			}
		} else if (inPopupMenu && popupSubOpen && !inOptionMenu) {
			keys = new int[subVisibleRows + 2];
			n = subVisibleRows;
			int starterY = subY;
			// When the sub list is scrolled, rows start 10 pixels lower, below the up arrow.
			if (subCursor >= n) {
				starterY = subY + 10;
			}
			for (int i = 0; i < n; i++) {
				HitRect rect = new HitRect();
				rect.left = subX;
				rect.top = starterY + i * popupRowHeight;
				rect.right = rect.left + subWidth;
				rect.bottom = rect.top + popupRowHeight;
				keys[i] = i;
				hitRegions.addElement(rect);
			}
		} else if (inOptionMenu && !inPopupMenu && !popupSubOpen) {
			if (currentItem.extras != null && currentItem.extras.length > 0) {
				n = currentItem.extras.length;
				keys = new int[n + 2];
				for (int i = 0; i < n; i++) {
					HitRect rect = new HitRect();
					rect.left = popupX;
					rect.top = optionY + i * popupRowHeight + 2;
					rect.right = rect.left + optionTextWidth;
					rect.bottom = rect.top + popupRowHeight;
					keys[i] = i;
					hitRegions.addElement(rect);
				}
			}
		} else {
			int size;
			if (currentItem.loadState == -10) {
				// Grid pages reserve one more slot for key 202 at the end of the array.
				size = wheelLeftCount + wheelRightCount + visibleRows+ 2 + 1;
			} else {
				size = wheelLeftCount + wheelRightCount + visibleRows + 2;
			}
			
			keys = new int[size];
			for(int i=0;i<wheelLeftCount;i++){
				HitRect rect = new HitRect();
				// Left wheel rects run from the leftmost slot, key 0, to the one next to the
				// selected icon.
				rect.left = wheelHomeX - (wheelLeftCount-i) *wheelSpacing;
				rect.top = wheelY;
				rect.right = rect.left + wheelSlotWidth;
				rect.bottom = rect.top+wheelSlotHeight;
				keys[i]=i;
				hitRegions.addElement(rect);
			}
			for(int i=0;i<wheelRightCount;i++){
				HitRect rect = new HitRect();
				rect.left = wheelHomeX+wheelSlotWidth+8 + i*wheelSpacing;
				rect.top = wheelY;
				rect.right = rect.left + wheelSlotWidth;
				rect.bottom = rect.top+wheelSlotHeight;
				keys[i+wheelLeftCount]=i+wheelLeftCount;
				hitRegions.addElement(rect);
			}
			// Grid pages and list panel pages get a two-by-two layout, with cell i in row i / 2
			// and column i % 2.
			if(currentItem.loadState == -10 || currentItem.loadState == -11){
				//四宫格的热点
				for(int i=0;i<visibleRows;i++){
					HitRect rect = new HitRect();
					if(i<2){
						rect.left = zeroOffset +i*halfWidth;
						rect.top = bodyTop;
					}else{
						rect.left = zeroOffset +(i-2)*halfWidth;
						rect.top = lowerTop;
					}
					rect.right = rect.left+halfWidth;
					rect.bottom = rect.top+gridRowHeight;
					hitRegions.addElement(rect);
					keys[i+wheelLeftCount+wheelRightCount] = i+wheelLeftCount+wheelRightCount;
				}
			}else {
				if(currentItem.subtitles == null){
					// Plain lists get one rect per screen row, the size of the selection image.
					for (int i = 0; i < visibleRows; i++) {
						HitRect rect = new HitRect();
						rect.left = iconX;
						rect.top = rowPad + topY + headerHeight + i * rowHeight;
						rect.right = rect.left + selectionImage.getWidth();
						rect.bottom = rect.top + selectionImage.getHeight();
						keys[i + wheelLeftCount+wheelRightCount] = i + wheelLeftCount+wheelRightCount;
						hitRegions.addElement(rect);
					}
				}else{										
						for (int j=0,i = currentItem.offset;j<visibleRows;j++,i++) {
							HitRect rect = new HitRect();
							if (j == 0) {
								// The first wrapped rect starts at wrappedListTop with zero
								// height, so the rect built next can use its bottom as its top.
								rect.top = topY + lineHeight + headerHeight+2;
								rect.bottom = rect.top;
							}
								rect.left = leftMargin;
								rect.right = width-font.stringWidth("一")-12;
								// The selected item's rect is as tall as its capped title lines
								// plus one line for a subtitle, e.g. two title lines and a
								// subtitle give 3 * lineHeight; other rects are one line.
								if(i==currentItem.index){
									int rowTextX = iconImage.getWidth()+leftMargin;
									if(getCurrentCode().equals("8")){
										rowTextX = iconImageAlt.getWidth()+leftMargin;
									}
									// Height is measured from the selected item's wrapped title,
									// capped at two lines, plus one line for the subtitle if the
									// selected item has one.
									String[] title = DialCanvas.wrapText(font,currentItem.titles[currentItem.index],width-rowTextX-(leftMargin<<2)-2);
									int len = title.length;
									if(len > 2){
										len = 2;
									}
									if(currentItem.subtitles[currentItem.index] != null && !"".equals(currentItem.subtitles[currentItem.index])){
										len+=1;
									}
									// Rows after the first stack under the previously added rect.
									if(i>currentItem.offset){
											rect.top = ((HitRect)hitRegions.elementAt(hitRegions.size()-1)).bottom;
											rect.bottom = rect.top + len*lineHeight;
										
									}else{
										rect.top = rect.bottom;
										rect.bottom = rect.top + len*lineHeight;
									}									
									keys[j+wheelLeftCount+wheelRightCount] = j+wheelLeftCount+wheelRightCount;
									hitRegions.addElement(rect);
								}else{
									if(i>currentItem.offset){
										rect.top = ((HitRect)hitRegions.elementAt(hitRegions.size()-1)).bottom;
										rect.bottom = rect.top + lineHeight;
									}else{
										rect.top = rect.bottom;
										rect.bottom = rect.top + lineHeight;
									}
	
									keys[j+wheelLeftCount+wheelRightCount] = j+wheelLeftCount+wheelRightCount;
									hitRegions.addElement(rect);
								}
							}
					}
			}
		}

		HitRect rect = new HitRect();
		rect.left = leftLabelX;
		rect.top = softKeyY;
		rect.right = rect.left + font.stringWidth(leftLabel);
		rect.bottom = rect.top + font.getHeight();
		// In popup or option modes the soft-key keys follow the n menu rows; otherwise they follow
		// the wheel and body keys.
		if (inPopupMenu || popupSubOpen || inOptionMenu) {
			keys[n] = 200;
		} else {
			keys[visibleRows+wheelLeftCount+wheelRightCount] = 200;
		}
		hitRegions.addElement(rect);
		rect = new HitRect();
		rect.left = width - font.stringWidth(rightLabel)-leftMargin;
		rect.top = softKeyY;
		rect.right = width;
		rect.bottom = rect.top + font.getHeight();
		if (inPopupMenu || popupSubOpen || inOptionMenu) {
			keys[n + 1] = 201;
		} else {
			keys[visibleRows+wheelLeftCount+wheelRightCount + 1] = 201;
		}
		hitRegions.addElement(rect);
		if(this.currentItem.loadState == -10 && !inPopupMenu){
			rect = new HitRect();
			rect.left = (width - font.stringWidth("定制城市"))/2;
			rect.top = softKeyY;
			rect.right = rect.left  + font.stringWidth("定制城市");
			rect.bottom = rect.top + font.getHeight();
			// The slot reserved for grid pages is the last one in the array.
			keys[keys.length-1] = 202;
			hitRegions.addElement(rect);
		}
		touchRegions.setRegions(keys, hitRegions);
	}

	public static void resetCursor(PageState pageState) {
		// Used for pages and for the popup menu.
		pageState.index = 0;
		pageState.cursor = 0;
		pageState.offset = 0;
	}

	public static void clearPage(PageState pageState) {
		// key, parentKey and id are kept, so the page can still find its parent after being
		// cleared.
		pageState.total = 0;
		pageState.itemCount = 0;
		pageState.titles = null;
		pageState.pageKeys = null;
		pageState.codes = null;
		pageState.tokens = null;
		pageState.subtitles = null;
		pageState.extras = null;
		pageState.commandIds = null;
	}

	private static int getGameAction(int keyCode) {
		return HBMain.instance.canvas.getGameAction(keyCode);
	}

	private void setSoftKeyLabels(boolean sub) {
		// true gives the select and cancel labels, false the menu and exit labels.
		if (sub) {
			rightLabel = "取消";
			leftLabel = "选择";
		} else {
			rightLabel = "退出";
			leftLabel = "菜单";
		}
	}

	public final boolean isPopupMenuOpen() {
		return inPopupMenu;
	}

	public final void setWrapMode(boolean option) {
		wrapMode = option;
	}

	public final PageState getCurrentItem() {
		return currentItem;
	}

	public final void setCurrentItem(PageState pageState) {
		currentItem = pageState;
	}

	public final PageState getRootItem(){
		return rootItem;
	}
	
	public final void reloadWheel() {
		// Re-reads the wheel after its entries change and splits the counts as the constructor
		// does; PageState.wheelSlot is left as it is.
		rootItem = HBMain.instance.menus.getMainMenu();
		int total = HBMain.instance.menus.wheelOrder.length;
		wheelLeftCount = total /2;
		wheelRightCount = total-wheelLeftCount-1;
		// The sub list size follows menus.items, so it is laid out again before the touch areas.
		layoutPopup();
		rebuildRegions();
	}

	/**
	 * Package-level static accessors give other classes in this package read and write access to
	 * the wheel position, scroll flags and scroll targets that paintWheel reads.
	 */
	static int getWheelX(MenuScreen s) {
		return s.wheelX;
	}

	static void setWheelX(MenuScreen s, int v) {
		s.wheelX = v;
	}

	static int getWheelHomeX(MenuScreen s) {
		return s.wheelHomeX;
	}

	static int getHeight(MenuScreen s) {
		return s.height;
	}

	static boolean isScrollingLeft(MenuScreen s) {
		return s.scrollingLeft;
	}

	static boolean isScrollingRight(MenuScreen s) {
		return s.scrollingRight;
	}

	static void setScrollingLeft(MenuScreen s, boolean v) {
		s.scrollingLeft = v;
	}

	static void setScrollingRight(MenuScreen s, boolean v) {
		s.scrollingRight = v;
	}

	static int getScrollTargetLeft(MenuScreen s) {
		return s.scrollTargetLeft;
	}

	static void setScrollTargetLeft(MenuScreen s, int v) {
		s.scrollTargetLeft = v;
	}

	static int getScrollTargetRight(MenuScreen s) {
		return s.scrollTargetRight;
	}

	static void setScrollTargetRight(MenuScreen s, int v) {
		s.scrollTargetRight = v;
	}

	static PageState getRootItemOf(MenuScreen s) {
		return s.rootItem;
	}

	static PageState getCurrentItemOf(MenuScreen s) {
		return s.currentItem;
	}

	static void setCurrentItemOf(MenuScreen s, PageState p) {
		s.currentItem = p;
	}
	
}
