/*
 * Holds a list of captions with one checked flag per item, draws them in a bordered box with an
 * icon frame per row, and adds a vertical ScrollBar when not all rows fit. relayout must run
 * before paint or any input: it fixes the origin, the visible row count and the scroll bar, then
 * rebuildRegions maps each visible row and the two bottom button rects to action codes through
 * RegionMap. Keys and touches move selectedIndex and toggle flags. The OK action copies the
 * checked captions into value, and the Cancel action rebuilds the flags from value. Single-select
 * stores one caption and multi-select stores a comma-terminated list, where items whose option is
 * "###" act as exclusive entries.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Scrollable list of checkable items, driven by keys or touch.
//Maps touch points to item indices and to the bottom OK and Cancel buttons; uses ScrollBar when not all items fit.
public final class CheckList {
	private int originX;
	private int originY;
	private int width;
	private int contentWidth;
	private int viewHeight;
	private int visibleCount;
	private int itemCount;
	
	private int rowHeight;
	private int selectedIndex;
	private String[] items; //item captions
	private ScrollBar scrollBar;
	private Font font;
	private int scrollOffset;		//use logic offset on item position

	private String value = "";
	private boolean dirty = true;
	private Vector regions;			//hit regions for visible items and the bottom OK and Cancel buttons
	private RegionMap touchRouter;
	private boolean needsLayout;	//regions need to be renewed
	private int selectMode;			//0->option select:single select /1->option select:multi select
	private boolean[] checked;
	private int buttonY;
	private MenuItem model;
	private int lastExclusiveIndex = 0;

	// 标志：选项中存在选项值为"###"的排他选项
	private boolean hasExclusive;

	public CheckList(int x, int width, int height, int selectMode, int viewHeight, Font font, MenuItem model) {
	    this.originX = x;
	    this.width = width;
	    // The content box is 12 pixels narrower than the full width, and relayout builds the
	    // scroll bar contentWidth + 6 wide.
	    contentWidth = width - 12;
	    rowHeight = height;
	    this.selectMode = selectMode;
	    this.font = font;
	    // The viewHeight argument becomes the y of the OK and Cancel hit rects; the field
	    // viewHeight itself is set later by relayout.
	    buttonY = viewHeight;

	    if (model != null) {
	        this.model = model;
	        // Captions and flags are copied from the model, with sizes taken from getValues, so
	        // getChecked and getOptions must be at least as long.
	        items = new String[model.getValues().length];
	        checked = new boolean[items.length];
	        for (int i = 0; i < items.length; i++) {
	            items[i] = model.getValues()[i];
	            checked[i] = model.getChecked()[i];
	            // 如果某个选项的选项值为"###"，则标记为排他选项
	            if (this.model.getOptions()[i] != null && this.model.getOptions()[i].equals("###")) {
	                // If several options are "###", lastExclusiveIndex ends at the last one.
	                hasExclusive = true;
	                lastExclusiveIndex = i;
	            }
	        }
	    }
	}

	/**
	 * Picks where the box sits and how many rows show, then rebuilds the touch regions; it must
	 * run again whenever the available space changes.
	 */
	public final void relayout(int availableHeight, int partialHeight) {
	    // If insufficient height, place list above partialHeight
	    if (availableHeight < 2 * rowHeight) {
	        // When fewer than two rows fit, the whole list is placed above partialHeight at full
	        // height; with rowHeight 20 and 5 items, originY is partialHeight - 120 and viewHeight
	        // is 100.
	        originY = partialHeight - items.length * rowHeight - rowHeight;
	        viewHeight = items.length * rowHeight;
	    } else {
	        // Otherwise clamp to rowHeight multiple
	        originY = partialHeight - 1;
	        // Rounds the height down to whole rows; for example, 95 with rowHeight 20 gives 80, so
	        // 4 rows are visible.
	        viewHeight = (availableHeight / rowHeight) * rowHeight;
	    }
	    visibleCount = viewHeight / rowHeight;
	    itemCount = items.length;

	    // Full list height plus 4, which leaves room for the 2-pixel border on each side; it is
	    // used as viewHeight only when every item fits.
	    int totalHeight = itemCount * rowHeight + 4;

	    if (visibleCount < itemCount) {
	        if (scrollBar != null) {
	            // A replaced bar starts again at position 0, so the selection is reset to match
	            // the first visible row.
	            selectedIndex = 0;
	            scrollBar.release();
	            scrollBar = null;
	        }
	        scrollBar = new ScrollBar(originX,
	                originY,
	                contentWidth + 6,
	                viewHeight,
	                rowHeight,
	                2,
	                true);
	        // The last scroll position becomes itemCount - visibleCount; for example, 10 items
	        // with 4 visible give positions 0 to 6.
	        scrollBar.setPageRange(visibleCount, itemCount);
	    } else {
	        visibleCount = itemCount;
	        viewHeight = totalHeight;
	    }

	    // paint draws nothing until this flag is set, and nothing here clears it again.
	    needsLayout = true;
	    rebuildRegions();
	}



	public final void paint(Graphics g) {
	    if (needsLayout) {
	        dirty = true;
	        int x = originX + 2;
	        // Centers the text in the row; for example, rowHeight 20 and a font height of 14 give
	        // an offset of 3.
	        int textOffsetY = (rowHeight - font.getHeight()) / 2;

	        // 绘制整体背景
	        g.setColor(0x7A, 0xBC, 0xBC);
	        // Fills the background, then draws four 2-pixel edges: left, top, right and bottom.
	        g.fillRect(originX, originY, contentWidth, viewHeight);
	        g.setColor(0x28, 0xc9, 0xe3);
	        g.fillRect(originX, originY, 2, viewHeight);
	        g.fillRect(originX, originY, contentWidth, 2);
	        g.fillRect(originX + contentWidth, originY, 2, viewHeight + 2);
	        g.fillRect(originX, originY + viewHeight, contentWidth, 2);

	        // 所有项都可见时释放滚动条
	        if (visibleCount >= itemCount && scrollBar != null) {
	            scrollBar.release();
	            scrollBar = null;
	        }

	        if (scrollBar != null) {
	            // The bar position is the index of the first visible item, so drawItems covers
	            // items scrollOffset to scrollOffset + visibleCount - 1.
	            scrollOffset = scrollBar.getPosition();
	            scrollBar.paint(g);
	        } else {
	            scrollOffset = 0;
	        }
	        
	        if (selectMode == 0) {    //radio选项
	        	// The icon image is a strip of five frames: radio rows use frame 4 for checked and
	        	// frame 3 for unchecked, while multi-select rows use frames 0 and 2.
	        	drawItems(g, x, textOffsetY, 4, 3);
	        } else if (selectMode == 1) {		// 复选选项
	        	drawItems(g, x, textOffsetY, 0, 2);
	        }
	    }
	}


	
	/**
	 * Stays inside the array because relayout limits the last scroll position to itemCount -
	 * visibleCount.
	 */
	private void drawItems(Graphics g, int x, int textOffsetY, int checkedFrame, int uncheckedFrame) {
		for (int currentIndex = scrollOffset; currentIndex < visibleCount + scrollOffset; currentIndex++) {
	        if (items[currentIndex] != null) {
	            int itemY = originY + (currentIndex - scrollOffset) * rowHeight + 2;

	            // 设置选中项背景（如被点选项）
	            if (selectedIndex == currentIndex) {
	                g.setColor(0x22, 0xa0, 0xcd);
	                g.fillRoundRect(originX, itemY, contentWidth - 3, rowHeight, 13, 13);
	            }

	            Image checkIcons = MenuManager.getCallIcon(); 
	            if (checked[currentIndex]) {
	            	// 已勾选项的图标帧
		            g.setClip(x, itemY, checkIcons.getWidth() / 5, checkIcons.getHeight());
		            // The clip shows one frame, and the strip is shifted left by frame times frame
		            // width; for example, a 100-pixel strip has 20-pixel frames, so frame 3 is
		            // drawn at x - 60.
		            g.drawImage(checkIcons, x - (checkIcons.getWidth() / 5 * checkedFrame), itemY, 0);
		            // The clip is widened again so the caption text after the icon is not cut off.
		            g.setClip(x, itemY, contentWidth, viewHeight);
	        	} else {
	            	// 未勾选项的图标帧
	            	g.setClip(x, itemY, checkIcons.getWidth() / 5, checkIcons.getHeight());
		            g.drawImage(checkIcons, x - (checkIcons.getWidth() / 5 * uncheckedFrame), itemY, 0);
		            g.setClip(x, itemY, contentWidth, viewHeight);
	        	}
	            g.setColor(0x00, 0x80, 0x80);
	            // Text starts 20 pixels right of the box origin so it clears the icon.
	            g.drawString(items[currentIndex], originX + 20, originY + 1 + (currentIndex - scrollOffset) * rowHeight + textOffsetY, 0);
	        }
	    }
	}

	/**
	 * Scrolls back when the new selection lies just above the first visible row; for example, at
	 * position 3, moving from 3 to 2 makes 2 + 1 == 3 true, so the bar moves to 2.
	 */
	private void moveUp() {
	    if (selectedIndex > 0) {
	        selectedIndex--;
	        if (scrollBar != null && (selectedIndex + 1) == scrollBar.getPosition()) {
	            scrollBar.scrollBack();
	        }
	    }
	    dirty = true;
	}

	private void moveDown() {
	    if (selectedIndex < items.length - 1) {
	        selectedIndex++;
	        // Once the selection passes the first page, each further step scrolls one row, and
	        // scrollForward itself stops at the last position. With 4 visible rows, moving from 3
	        // to 4 scrolls to position 1.
	        if (scrollBar != null && selectedIndex > (visibleCount - 1)) {
	            scrollBar.scrollForward();
	        }
	    }
	    dirty = true;
	}

	/**
	 * In single-select mode, the flags are cleared before the flip, so the selected item always
	 * ends checked and all others unchecked.
	 */
	private void toggleItem() {
	    if (selectMode == 0) {
	            for (int i = 0; i < checked.length; i++) {
	                checked[i] = false;
	            }
	            checked[selectedIndex] = !checked[selectedIndex];
	    } else if (selectMode == 1) {
	        // 多选模式
	        checked[selectedIndex] = !checked[selectedIndex];

	        // 如果存在排他选项
	        if (hasExclusive) {
	            // Checking an exclusive item checks every item, unchecking one clears every item,
	            // and toggling any other item clears only the last exclusive item touched.
	            if (checked[selectedIndex] && model.getOptions()[selectedIndex].equals("###")) {
	                // 若用户选中的是排他选项，则记录并全部选上
	            	lastExclusiveIndex = selectedIndex;
	                for (int i = 0; i < items.length; i++) {
	                    checked[i] = true;
	                }
	            } else if (!checked[selectedIndex] && model.getOptions()[selectedIndex].equals("###")) {
	                // 用户取消排他选项，全部取消
	            	lastExclusiveIndex = selectedIndex;
	                for (int i = 0; i < items.length; i++) {
	                    checked[i] = false;
	                }
	            } else if (!model.getOptions()[selectedIndex].equals("###")) {
	                // 如果点的是其他项，则取消任何曾经被选中的排他项（仅针对上一次选中的排他项）
	                checked[lastExclusiveIndex] = false;
	            }
	        }
	    }
	    dirty = true;
	}





	/**
	 * Each region is paired with the action at the same index, so rows must be added first, then
	 * OK (202), then Cancel (203).
	 */
	private void rebuildRegions() {
		if (regions == null) {
			regions = new Vector();
		}

		if (null == touchRouter) {
			touchRouter = new RegionMap();
		}
		
		// The same vector and router are reused, so clearing drops regions left over from the
		// previous offset.
		regions.removeAllElements();
		int offset = 0;
		if(scrollBar != null) {
			offset = scrollBar.getPosition();
		}
		// Two extra slots hold the OK and Cancel actions after the visible rows.
		int[] actions = new int[visibleCount + 2];
		for (int i = 0; i < visibleCount; i++) {
			HitRect rowRect = new HitRect();
			rowRect.left = originX + 2;
			rowRect.top = originY + i * rowHeight;
			// The right edge is taken from the full width, not from originX.
			rowRect.right = width - 30;
			rowRect.bottom = rowRect.top + rowHeight;
			
			// A row maps to an absolute item index; for example, at offset 3 the second visible
			// row yields action 4.
			actions[i] = i + offset;
			regions.addElement(rowRect);
		}
		
		// Region for OK
		HitRect okRect = new HitRect();
		okRect.left = originX;
		okRect.top = buttonY;
		okRect.right = okRect.left + font.stringWidth("确定");
		okRect.bottom = okRect.top + font.getHeight();
        actions[actions.length - 2] = 202;
        regions.addElement(okRect);

        // Region for Cancel
        HitRect cancelRect = new HitRect();
	    // The Cancel rect reaches from two glyph widths left of the full width to that width, at
	    // the same y as OK.
	    cancelRect.left = width - (font.stringWidth("一") << 1);
	    cancelRect.top = buttonY;
	    cancelRect.right = width;
	    cancelRect.bottom = okRect.top + font.getHeight();
	    actions[actions.length - 1] = 203;
        regions.addElement(cancelRect);
		
		touchRouter.setRegions(actions, regions);
	}

	/**
	 * First checks whether the touch landed on the scroll bar and handles that case on its own.
	 * Otherwise the touch is routed to OK, Cancel or an item row according to the action code its
	 * region returns.
	 */
	public final void onPointer(int pointerX, int pointerY) {
		if (touchRouter != null) {
			int action = touchRouter.findRegion(pointerX, pointerY);
			if (null != scrollBar) {
				// hitTest has already moved the bar; the selection then moves one row with it, and
				// the regions are remapped to the new offset.
				int hit = scrollBar.hitTest(pointerX, pointerY);
				if (hit < 0) {
					if(hit == -1) {
						moveUp();
					} else if(hit == -2) {
						moveDown();
					}
					rebuildRegions();
					return;
				}
			}
			
			// Action 100 leaves the list unchanged.
			if (action == 100) {
				return;
			}

			// 点击确定
			if (action == 202) {
				collectChecked();
				rebuildRegions();
				return;
			}
			
			// 点击取消
			if (action == 203) {
				applyChecked();
				rebuildRegions();
				return;
			}

	        // The first tap on a row only selects it, and a second tap on the same row toggles its
	        // check.
	        if (selectedIndex != action) {
	        	selectedIndex = action;
				dirty = true;
				return;
	        }
	        if (selectedIndex == action) {
	        	toggleItem();
	        }
		}
	}

	/**
	 * Key code -6 commits like OK and -7 reverts like Cancel; any other key only triggers the
	 * region rebuild.
	 */
	public final void onKey(int keyCode, int gameAction) {
	    if (gameAction == Canvas.UP) {
	        moveUp();
	    } else if (gameAction == Canvas.DOWN) {
	        moveDown();
	    } else if (gameAction == Canvas.FIRE) {
	        toggleItem();
	    } else if (keyCode == -6) {
	    	collectChecked();
	    } else if (keyCode == -7) {
	    	applyChecked();
	    }   
	    // Scrolling by key moves the rows under the touch regions, so they are mapped again.
	    rebuildRegions();
	}


	/**
	 * Single-select keeps the first checked caption; multi-select appends each checked caption
	 * with a trailing comma, for example "A,C,". Either way, the list is no longer dirty.
	 */
	private void collectChecked() {
		if (selectMode == 0) {
			value = "";
			for (int i = 0; i < items.length; i++) {
				if (checked[i]) {
					value = items[i];
					break;
				}
			}
		} else if (selectMode == 1) {
			value = "";
			for (int i = 0; i < items.length; i++) {
				if (checked[i]) {
					value += items[i] + ",";
				}
			}
		}
		dirty = false;
	}
	
	
	/**
	 * Clears every flag and checks again from value. In single-select, each caption equal to value
	 * is checked, and selectedIndex ends on the last match.
	 */
	private void applyChecked() {
		for (int i = 0; i < checked.length; i++) {
			checked[i] = false;
		}
		if (selectMode == 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(value)) {
					selectedIndex = i;
					checked[i] = true;
				}
			}
		} else if (selectMode == 1) {
			String current = value;
			String delim = ",";
			
			int idx;
			Vector captionList = new Vector(0, 1);
			// Splits on commas: "A,C," gives A and C, and any text after the last comma is not
			// collected.
			while ((idx = current.indexOf(delim)) != -1) {
				captionList.addElement(current.substring(0, idx));
				current = current.substring(idx + 1);
			}
			String[] captions = new String[captionList.size()];
			for (int i = 0; i < captionList.size(); i++) {
				captions[i] = captionList.elementAt(i).toString();
			}
			if (captions.length != 0) {
				for (int i = 0; i < items.length; i++) {
					for (int j = 0; j < captions.length; j++) {
						if (items[i].equals(captions[j])) {
							checked[i] = true;
						}
					}
				}
			}
		}
		dirty = false;
	}

	
	public final String getValue() {
		return value;
	}
	
	/**
	 * Returns the field itself, so changes made through it change the list's state.
	 */
	public final boolean[] getChecked() {
		return checked;
	}

	public final void setValue(String newValue) {
		value = newValue;
	}
	
	/**
	 * True after layout, navigation or toggling; false after a commit or revert.
	 */
	public final boolean isDirty() {
	    return dirty;
	}
	
}
