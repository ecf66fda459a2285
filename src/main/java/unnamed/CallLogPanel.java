/*
 * Shows a row holding a number to dial above a scrollable list of call-log entries, and turns keys
 * and taps into selection changes, a number editor or a dial. The constructor derives every size
 * from the font, then loadItems fills MenuData and builds the tap regions. paint reads the
 * MenuData list state. onKeyPressed and onPointerPressed change that state, copy the selected
 * entry's title into the shared TextHolder, and move the scroll bar to match. The static showError
 * helpers are separate: they map error codes to a message or dialog on the main canvas.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Panel with an editable callee-number row above a scrollable call-log list; list state lives in
 * MenuData: the entry count, the selected index, the highlighted visible row and the first visible
 * entry.
 */
public class CallLogPanel {
    private int panelWidth = 0;
    private int padding = 0;
    private int top = 0;
    private int listY = 0;
    private int itemWidth = 0;
    private int rowHeight = 0;
    private int height = 0;
    private int listHeight = 0;
    private int charWidth = 0;
    private int margin = 0;
    /**
     * Count of list rows drawn: the entry count when every entry fits, otherwise the rows that fit
     * below the list's title row.
     */
    private int visibleRows = 0;
    private Font font;
    private TextHolder input;
    private MenuData state;
    private Vector regions;
    private RegionMap layout;
    /**
     * Created only when there are more entries than visible rows; paint and every scroll step skip
     * it while it is null.
     */
    private ScrollBar scrollBar = null;
    /**
     * True while a list entry is selected; while false, highlightedRow is -1 and the input row
     * keeps whatever text it was given.
     */
    private boolean inListMode = false;
    
    /**
     * Static accessor for the TextHolder shared with the number editor and the dial path.
     */
    static TextHolder getInput(CallLogPanel panel) {
        return panel.input;
    }
    
    /**
     * Layout is derived from the font: with padding 4 and a 16px font, rowHeight = 16 + 8 = 24 and
     * the list starts 2 * 24 + 2 = 50px below ypos. width is also used as the item width.
     */
    public CallLogPanel(int itemH, int ypos, int width, int h, Font fnt) {
    	padding = 4;
    	top = ypos;
    	panelWidth = width;
    	height = h;
    	font = fnt;
    	margin = padding;
    	itemWidth = panelWidth;
    	rowHeight = font.getHeight() + 2 * margin;
    	// Width of one sample character, used as the unit for insets, corner radii and text
    	// cutting.
    	charWidth = font.stringWidth("\u4e00");
    	listY = top + 2 * rowHeight + margin / 2;
    	// With rowHeight 24 and margin 4, listHeight = h - 50, the space from listY to the panel's
    	// bottom.
    	listHeight = h - (2 * rowHeight + margin / 2);
        loadItems();
    }
    
    /**
     * Resets the input row to empty and leaves list mode. When ContactList2.loadEntries returns
     * true, it also rebuilds MenuData from the two vectors, which must be the same length, and
     * sizes the window. When it returns false, state keeps its previous value, which is null on
     * the first load. The tap regions are rebuilt either way.
     */
    public final void loadItems() {
        input = new TextHolder();
        input.text = "";
        regions = new Vector();
        layout = new RegionMap();
        inListMode = false;
        Vector numbers = new Vector();
        Vector storedNumbers = new Vector();
        if (ContactList2.loadEntries(numbers, storedNumbers)) {
            int count = numbers.size();
            state = new MenuData(this);
            state.entryCount = count;
            state.selectedIndex = -1;
            state.firstVisible = 0;
            state.highlightedRow = -1;
            state.titles = new String[count];
            state.values = new String[count];
            for (int index = 0; index < count; index++) {
                state.titles[index] = (String)numbers.elementAt(index);
                state.values[index] = (String)storedNumbers.elementAt(index);
            }
            // One row of listHeight holds the list title, so with listHeight 200 and rowHeight 24,
            // (200 - 24) / 24 = 7 rows show; 8 or more entries need a scroll bar.
            if ((listHeight - rowHeight) / rowHeight < count) {
                visibleRows = (listHeight - rowHeight) / rowHeight;
                scrollBar = new ScrollBar(panelWidth - 5, listY + rowHeight - margin,
                        panelWidth + margin + 1 , listHeight - rowHeight, rowHeight, 2, true);
                scrollBar.setPageRange(visibleRows, count);
            } else {
            	visibleRows = count;
            }
        }
        rebuildLayout();
    }
    
    /**
     * Dials the typed number as a one-element vector, or an empty vector when the input is empty.
     */
    public final void dialInput() {
        Vector items = new Vector();
        if (!"".equals(input.text)) {
            items.addElement(input.text);
        }
        new CallScreen().dial(items);
    }
    
    /**
     * Draws the label and the input box, then the list frame with its centered title, then one row
     * per visible entry. The scroll bar comes last so it lies on top.
     */
    public final void paint(Graphics graphics) {
        Graphics gfx = graphics;
        CallLogPanel panel = this;
        gfx.setFont(panel.font);
        int textX = panel.padding + panel.charWidth / 2;
        // The box starts 2 * margin above the first row's bottom, so it overlaps the label row
        // slightly.
        int inputY = panel.top + panel.rowHeight  - 2 * panel.margin;
        int inputWidth = panel.itemWidth - panel.charWidth;
  	    gfx.setColor(40, 201, 227);
        gfx.drawString("\u88AB\u53EB\u53F7\u7801\uFF1A", textX, panel.top, 0);
  	  	gfx.setColor(16777215);
  	  	gfx.fillRect(textX, inputY, inputWidth, panel.rowHeight);

        // Dark top and left edges and a lighter bottom and right edge give the white box its
        // framed look.
        gfx.setColor(21, 52, 97);
        gfx.fillRect(textX, inputY, inputWidth, 2);
        gfx.fillRect(textX, inputY, 2, panel.rowHeight);
        gfx.setColor(24,167,192);
        gfx.drawLine(textX, inputY + panel.rowHeight, textX + inputWidth, inputY + panel.rowHeight);
        gfx.setColor(24,167,192);
        gfx.drawLine(textX + panel.itemWidth - panel.charWidth, inputY, textX + inputWidth, inputY + panel.rowHeight);

        String inputText = panel.input.text;
        // When the text is wider than the box it is cut to fit characters, where fit is the
        // smallest count whose fit * charWidth reaches inputWidth.
        if (panel.font.stringWidth(inputText) > inputWidth) {
            int fit = 0;
            // With charWidth 16 and inputWidth 224 the loop stops at fit 14, so the text is cut by
            // character count rather than by measured width.
            while (panel.charWidth * fit < inputWidth) {
                fit++;
            }
            inputText = inputText.substring(0, fit);
        }
        gfx.setColor(21, 52, 97);
        gfx.drawString(inputText, textX + 6, inputY + panel.margin, 0);
        
  	  	gfx.setColor(22, 84, 131);
  	  	gfx.fillRoundRect(panel.padding, panel.listY, panel.itemWidth, panel.listHeight, panel.charWidth / 2, panel.charWidth / 2);
  	  	gfx.setColor(21, 52, 97);
  	  	gfx.fillRoundRect(panel.padding, panel.listY, panel.itemWidth, panel.rowHeight - panel.margin, panel.charWidth / 2, panel.charWidth / 2);
  	  	gfx.setColor(24,167,192);
  	  	gfx.drawRoundRect(panel.padding, panel.listY, panel.itemWidth, panel.listHeight, panel.charWidth / 2, panel.charWidth / 2);
  	  	gfx.setColor(40,201,227);
  	  	String title = "\u901A\u8BDD\u8BB0\u5F55";
  	  	// Centered within itemWidth from x 0, not from padding.
  	  	gfx.drawString(title, (panel.itemWidth - panel.font.stringWidth(title)) / 2,
  	  			panel.listY + panel.margin / 2, 0);
  	  	
  	  	// Row index plus firstVisible gives the entry index; rows past the entry count are left blank.
  	  	if (panel.state != null) {
            int itemX = panel.padding + panel.charWidth / 2;
            // The first entry row sits one rowHeight below listY, under the list's title strip.
            int itemY = panel.listY + panel.rowHeight;
            for (int row = 0; row < panel.visibleRows; row++) {
                gfx.setFont(panel.font);
                // highlightedRow is -1 outside list mode, so no row is highlighted.
                if (row == panel.state.highlightedRow) {
                    gfx.setColor(16777215);
                    // The highlight rectangle begins margin above itemY, matching the tap
                    // rectangle that rebuildLayout makes for the same row.
                    gfx.fillRoundRect(panel.padding + panel.charWidth / 2, itemY - panel.margin,
                    		panel.itemWidth - panel.charWidth, panel.rowHeight, panel.charWidth / 2, panel.charWidth / 2);
                    gfx.setColor(230,193,1);
                    gfx.drawRoundRect(panel.padding + panel.charWidth / 2, itemY - panel.margin,
                    		panel.itemWidth - panel.charWidth, panel.rowHeight, panel.charWidth / 2, panel.charWidth / 2);
                }
                if (row + panel.state.firstVisible < panel.state.entryCount) {
                    String name = panel.state.titles[row + panel.state.firstVisible];
                    String numberField = panel.state.values[row + panel.state.firstVisible];
                    if (name != null) {
                        if (row == panel.state.highlightedRow) {
                       	    gfx.setColor(21, 52, 97);
                        } else {
                        	gfx.setColor(40, 201, 227);
                        }
                        if (numberField != null) {
                            // the stored number carries a two-character prefix
                            String numberText = numberField.substring(2);
                            int numberX = itemX + panel.charWidth / 2;
                            int nameWidth = panel.font.stringWidth(name);
                            int numberWidth = panel.font.stringWidth(numberText);
                            int numberStartX;
                            // If name, number and three character units of spacing fit in
                            // itemWidth, the number is right-aligned. Otherwise it follows the
                            // name after one character unit and is shortened.
                            if (panel.itemWidth >= nameWidth + numberWidth + 3 * panel.charWidth) {
                                numberStartX = itemX + panel.itemWidth - panel.charWidth - numberWidth - panel.charWidth / 2;
                            } else {
                                numberStartX = numberX + nameWidth + panel.charWidth;
                                int avail = panel.itemWidth - 2 * panel.charWidth - panel.font.stringWidth("...") - nameWidth;
                                // A name that leaves no room keeps only the "..." after it.
                                int cutLen = Math.max(avail, 0) * numberText.length() / numberWidth;
                                numberText = new StringBuffer(String.valueOf(numberText.substring(0, cutLen))).append("...").toString();
                            }
                            gfx.drawString(name, numberX, itemY, 0);
                            gfx.setColor(22,147,169);
                            gfx.drawString(numberText, numberStartX, itemY, 0);
                            // Moves to the next row only after an entry has been drawn.
                            itemY += panel.rowHeight;
                        }
                    }
                }
            }
        }
        // Drawn only when there is list data and the entries overflow the window.
        if (state != null && scrollBar != null) {
            scrollBar.paint(graphics);
        }
    }
    
    /**
     * DOWN enters list mode at the first entry; in list mode UP moves up and DOWN moves down,
     * and any other key goes to the digit handler, which may open the number editor.
     */
    public final void onKeyPressed(int gameAction, int keyCode) {
        if (!inListMode) {
            if (gameAction != Canvas.DOWN) {
                handleDigitKey(gameAction, keyCode);
                return;
            }
            // With no list data, DOWN does nothing and the panel stays outside list mode.
            if (state != null) {
                inListMode = true;
                state.selectedIndex = 0;
                state.highlightedRow = 0;
                state.firstVisible = 0;
                input.text = state.titles[state.selectedIndex];
            }
        } else {
            int code = keyCode;
            int key = gameAction;
            CallLogPanel panel = this;
            if (Canvas.UP == key) {
                panel.state.selectedIndex--;
                if (panel.state.selectedIndex < 0) {
                    // Moving above the first entry leaves list mode. The check at the end of the
                    // branch then skips the title copy, so the input keeps the last title.
                    panel.resetSelection();
                } else {
                    // At the top visible row, the window scrolls up instead of the highlight
                    // moving.
                    if (panel.state.highlightedRow == 0) {
                        panel.state.firstVisible--;
                    }
                    if (panel.state.highlightedRow > 0) {
                        panel.state.highlightedRow--;
                    }
                }
            } else if (key == Canvas.DOWN) {
                panel.state.selectedIndex++;
                // Past the last entry the selection clamps to it and the window is pinned to the
                // bottom, e.g. 10 entries and 6 rows give firstVisible 4, highlightedRow 5.
                if (panel.state.selectedIndex >= panel.state.entryCount) {
                    panel.state.selectedIndex = panel.state.entryCount - 1;
                    // When every entry fits, entryCount equals visibleRows, so firstVisible
                    // becomes 0.
                    panel.state.firstVisible = panel.state.entryCount - panel.visibleRows;
                    panel.state.highlightedRow = panel.visibleRows - 1;
                } else {
                    // At the bottom visible row, the window scrolls down instead of the highlight
                    // moving.
                    if (panel.state.highlightedRow == panel.visibleRows - 1) {
                        panel.state.firstVisible++;
                    }
                    if (panel.state.highlightedRow < panel.visibleRows - 1) {
                        panel.state.highlightedRow++;
                    }
                }
            } else {
                panel.handleDigitKey(key, code);
            }
            // Checked after the key is handled because handleDigitKey may have reset the
            // selection, and the input must not then be overwritten.
            if (panel.inListMode) {
                panel.input.text = panel.state.titles[panel.state.selectedIndex];
            }
            if (panel.scrollBar != null) {
                panel.scrollBar.scrollTo(panel.state.firstVisible);
            }
            panel.rebuildLayout();
        }
    }
    
    private void handleDigitKey(int gameAction, int keyCode) {
        // FIRE or keys '0' to '9' (KEY_NUM0 to KEY_NUM9) open the number editor; other keys are
        // ignored.
        if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM0 || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM9) {
            // Leaves list mode first, so the panel is unselected when the editor returns.
            resetSelection();
            Display.getDisplay(HBMain.instance).setCurrent(new NumberEditScreen(this, input));
        }
    }
    
    /**
     * Clears the selection and scroll position only when list data exists; otherwise inListMode is
     * left as it is.
     */
    public final void resetSelection() {
        if (state != null) {
            state.selectedIndex = -1;
            state.firstVisible = 0;
            state.highlightedRow = -1;
            inListMode = false;
        }
    }
    
    /**
     * Region 0, the input box, resets the list and opens the number editor. Regions 1 to
     * visibleRows select the tapped row. The scroll bar is then tested, and it can move the window
     * one step in either direction.
     */
    public final void onPointerPressed(int x, int y) {
        int region;
        if ((region = layout.findRegion(x, y)) == 0) {
            resetSelection();
            if (scrollBar != null) {
                scrollBar.scrollTo(0);
            }
            Display.getDisplay(HBMain.instance).setCurrent(new NumberEditScreen(this, input));
            return;
        }
        if (state != null) {
            // Regions 1..visibleRows map to visible rows, so the entry index is firstVisible + region -
            // 1.
            if (region > 0 && region <= visibleRows) {
                inListMode = true;
                state.highlightedRow = region - 1;
                state.selectedIndex = state.firstVisible + region - 1;
                input.text = state.titles[state.selectedIndex];
            }
            if (scrollBar != null) {
                int scrollResult;
                // A scroll-bar result of -1 shifts the window up by one, not below 0. The
                // highlighted row keeps its position, so the selected entry is recomputed from it.
                if ((scrollResult = scrollBar.hitTest(x, y)) == -1) {
                    state.firstVisible--;
                    if (state.firstVisible < 0) {
                        state.firstVisible = 0;
                    }
                    state.selectedIndex = state.highlightedRow + state.firstVisible;
                    input.text = state.titles[state.selectedIndex];
                } else if (scrollResult == -2) {
                    // Scrolling down from outside list mode first selects entry 0, so a
                    // highlighted row exists to recompute from.
                    if (!inListMode) {
                        inListMode = true;
                        state.selectedIndex = 0;
                        state.highlightedRow = 0;
                        state.firstVisible = 0;
                    }
                    // firstVisible stops where the window shows the last entry, as with DOWN.
                    state.firstVisible++;
                    // With 10 entries and 6 rows, firstVisible stops at 4.
                    if (state.firstVisible > state.entryCount - visibleRows) {
                        state.firstVisible = state.entryCount - visibleRows;
                    }
                    state.selectedIndex = state.highlightedRow + state.firstVisible;
                    input.text = state.titles[state.selectedIndex];
                }
            }
        }
        // Repaints after any tap, including taps outside every region.
        HBMain.instance.canvas.repaint();
    }
    
    /**
     * Rebuilds the tap regions, whose ids match their positions. Id 0 is the input box, one
     * rowHeight tall at top + rowHeight. Ids 1 to visibleRows are the list rows, each starting at
     * listY + id * rowHeight - margin. Each row rectangle stops 20px short of the item's right
     * end.
     */
    private void rebuildLayout() {
        regions.removeAllElements();
        int[] indices;
        if (state != null) {
            indices = new int[visibleRows + 1];
            HitRect headRect;
            (headRect = new HitRect()).left = padding;
            headRect.right = headRect.left + itemWidth;
            headRect.top = top + rowHeight;
            headRect.bottom = headRect.top + rowHeight;
            indices[0] = 0;
            regions.addElement(headRect);
            // Loops from 1 because slot 0 is taken by the input-box region added above.
            for (int index = 1; index < visibleRows + 1; index++) {
                HitRect rowRect;
                (rowRect = new HitRect()).left = padding + 2;
                rowRect.top = listY + index * rowHeight - margin;
                rowRect.right = rowRect.left + itemWidth - 20;
                rowRect.bottom = rowRect.top + rowHeight;
                indices[index] = index;
                regions.addElement(rowRect);
            }
        } else {
            // Without list data only the input box can be tapped.
            indices = new int[1];
            HitRect headRect;
            (headRect = new HitRect()).left = padding;
            headRect.right = headRect.left + itemWidth;
            headRect.top = top + rowHeight;
            headRect.bottom = headRect.top + rowHeight;
            indices[0] = 0;
            regions.addElement(headRect);
            layout.setRegions(indices, regions);
        }
        layout.setRegions(indices, regions);
    }

	/**
	 * Creates a panel with no font, layout or state; paint, loadItems and the input handlers rely
	 * on the fields the other constructor sets.
	 */
	public CallLogPanel() {
		
	}
	
   	/**
   	 * After the user cancelled the wait, every error is handled as 501, which clears that flag and
   	 * shows the generic message only when msg is null or empty.
   	 */
   	public static void showError(int errorType, String msg) {
		int _errorType = errorType;
		if (HBMain.instance.canvas.waitCancelled) {
			_errorType = 501;
		}
		// Codes -200 and -201 show the same generic message as any unlisted code; -202 and -100
		// have their own messages.
		switch (_errorType) {
		case -202:
			HBMain.instance.canvas.showMessage("由于安全设置无法访问网络！");
			break;
		case -201:
			HBMain.instance.canvas.showMessage("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！");
			break;
		case -200:
			HBMain.instance.canvas.showMessage("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！");
			break;
		case -100:
			HBMain.instance.canvas.showMessage("输入参数错误！");
			break;
		case -1:
			// A -1 message starting with this marker is shown, with the marker removed, as a
			// dialog with a single command. Any other -1 message is shown as it is.
			String prefix = "@#@#";
			if (msg.startsWith(prefix)) {
				String dialogText = msg.substring(prefix.length());
				CommandList commands = new CommandList();
				commands.addItem(100089, "", "返回", 1);
				HBMain.instance.canvas.showDialog(dialogText, commands, null);
			} else {
				HBMain.instance.canvas.showMessage(msg);
			}
			break;
		case 501:
			HBMain.instance.canvas.waitCancelled = false;
			if (msg == null || "".equals(msg)) {
				HBMain.instance.canvas.showMessage("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！");
			}
			// A 501 with a non-empty message shows nothing and only repaints.
			HBMain.instance.canvas.repaint();
			break;
		default:
			HBMain.instance.canvas.showMessage("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！");
			break;
		}
	}
   	
	/**
	 * Uses the same code mapping and wait-cancel override as showError. Each message is shown with
	 * originPage as its listener, and originPage is passed to the marker dialog.
	 */
	public static void showErrorWithCallback(int errorType, String msg,
			ScreenHandler originPage) {
		int _errorType = errorType;
		if (HBMain.instance.canvas.waitCancelled) {
			_errorType = 501;
		}
		switch (_errorType) {
		case -202:
			HBMain.instance.canvas.showMessageWithListener("由于安全设置无法访问网络！", originPage);
			break;
		case -201:
			HBMain.instance.canvas.showMessageWithListener("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！", originPage);
			break;
		case -200:
			HBMain.instance.canvas.showMessageWithListener("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！", originPage);
			break;
		case -100:
			HBMain.instance.canvas.showMessageWithListener("输入参数错误！", originPage);
			break;
		case -1:
            String prefix = "@#@#";
            if (msg.startsWith(prefix)) {
                String dialogText = msg.substring(prefix.length());
                CommandList commands = new CommandList();
                commands.addItem(100089, "", "返回", 1);
                HBMain.instance.canvas.showDialog(dialogText, commands, originPage);
            } else {
                HBMain.instance.canvas.showMessageWithListener(msg, originPage);
            }
            break;
		case 501:
			// Clearing waitCancelled here means only the first error after a cancel is redirected
			// to 501.
			HBMain.instance.canvas.waitCancelled = false;
			if (msg == null || "".equals(msg)) {
				HBMain.instance.canvas.showMessageWithListener("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！", originPage);
			}
			HBMain.instance.canvas.repaint();
			break;
		default:
			HBMain.instance.canvas.showMessageWithListener("好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！", originPage);
			break;
		}
	}
}
