/*
 * Tracks scroll positions for a list and draws thumb images whose length is proportional to the
 * visible share of the content. The vertical position runs 0 to maxPosition and maps linearly onto
 * verticalTrack pixels; the horizontal stepPosition runs 0 to maxStepPosition onto
 * horizontalTrack. In paged mode, pageIndex follows the position in steps of pageSize. Touches
 * beside a thumb move the bar and return a direction code so callers can move their own selection.
 * The static syncItems refills the canvas marquee from a user list.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Visual scrollbar at list container's bottom or right.
// Orientation bits: 1 horizontal, 2 vertical, 3 both.
public class ScrollBar {
	private boolean active;
	private int originX;
	private int originY;
	private int areaWidth;
	private int areaHeight;

	private int thumbWidth;
	private int thumbHeight;
	private int thumbX;
	private int thumbY;
	private int horizontalTrack;
	private int verticalTrack;
	private int maxStepPosition;
	private int maxPosition;

	private int stepPosition;
	private int position;
	private int unitSize;
	private int pageSize;

	private int totalItems;
	private int pageCount;
	private int pageIndex;
	private int orientation;
	private boolean paged;

	private Image thumbImage;
	private Image horizontalThumbImage;
	private ImageTools imageScaler;

	public ScrollBar() {
	}

	/**
	 * An empty vector returns early and leaves the marquee as it is. With saveToStore set, each
	 * user whose password is not null and not "0" has its stored entry set to status "1".
	 */
	public static void syncItems(Vector users, boolean saveToStore) {
		int len = 0;
		if(!((len = users.size()) > 0)) {
			return;
		}

		HBMain.instance.canvas.marquee.clearMessages();
		for(int i = 0; i < len; i++) {
			UserInfo item;
			HBMain.instance.canvas.marquee.addMessage((item = ((UserInfo)users.elementAt(i))).getPhoneNumber());
			if(saveToStore && (item.getPassword() != null && (!item.getPassword().equals("0")))) {
				HBMain.instance.menuStore.updateItemStatus(item.getToken(), item.getPassword(), "1");
			}
		}
	}

	/**
	 * Thumbs default to 20 by 20, and no images exist until setPageRange or setScrollRange runs;
	 * until then, drawing skips both thumbs.
	 */
	public ScrollBar(int x, int y, int width, int height, int unitSize, int orientation, boolean paged) {
		thumbWidth = 20;
		thumbHeight = 20;
		this.paged = false;
		thumbImage = null;
		horizontalThumbImage = null;
		this.unitSize = unitSize;
		this.orientation = orientation;
		this.paged = paged;
		setBounds(x, y, width, height);
	}

	// Returns -1/-2 for hits above/below the vertical thumb, -3/-4 for hits left/right of the horizontal thumb, else 0.
	public int hitTest(int pointerX, int pointerY) {
		int result = 0;
		if ((orientation & 3) == 1) {
			result = hitTestHorizontal(pointerX, pointerY);
		} else if ((orientation & 3) == 2) {
			result = hitTestVertical(pointerX, pointerY);
		} else if ((orientation & 3) == 3) {
			// In both-axes mode, the horizontal test runs only for its scrolling effect, and only
			// the vertical result is returned.
			hitTestHorizontal(pointerX, pointerY);
			result = hitTestVertical(pointerX, pointerY);
		}
		return result;
	}
	
	private int hitTestHorizontal(int pointerX, int pointerY) {
		// The horizontal hit band lies within 5 pixels of the bottom edge, with x compared against
		// areaWidth and not offset by originX.
		if (pointerX < areaWidth && (pointerY > (originY + areaHeight - 5) && pointerY < (originY + areaHeight + 5))) {
			if (pointerX > (thumbX + horizontalThumbImage.getWidth())) {
				// When the thumb is already within 5 pixels of the right end, it jumps to the last
				// step instead of stepping.
				if (thumbX > (areaWidth - 5)) {
					setStepPosition(maxStepPosition);
				} else {
					pageForward();
				}
				return -4;
			}

			if (pointerX < thumbX) {
				if (thumbX < 10) {
					setStepPosition(0);
				} else {
					pageBack();
				}
				return -3;
			}
		}
		return 0;
	}

	private int hitTestVertical(int pointerX, int pointerY) {
		// Vertical hits must fall within the area's height and in the rightmost 15 pixels of the
		// canvas.
		if (pointerY > originY && pointerY < (originY + areaHeight) && pointerX > HBMain.instance.canvas.width - 15) {
			if (pointerY > (thumbY + thumbImage.getHeight())) {
				// A thumb already within 10 pixels of the bottom jumps to maxPosition; otherwise
				// the bar moves forward by one position.
				if (thumbY > (originY + areaHeight - 10)) {
					scrollTo(maxPosition);
				} else {
					scrollForward();
				}
				return -2;
			}

			if (pointerY > originY && pointerY < thumbY) {
				if (thumbY < originY + 10) {
					scrollTo(0);
				} else {
					scrollBack();
				}
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Sizes the vertical thumb and counts pages for a list of totalItems showing pageSize items at
	 * a time.
	 */
	public void setPageRange(int pageSize, int totalItems) {
		this.maxPosition = totalItems - pageSize;
		this.pageSize = pageSize;
		this.totalItems = totalItems;

		// For example, areaHeight 80 with 10 items of unit 20 gives 6400 / 200 = 32; the cap is
		// areaHeight - unitSize = 60, and the track is 48.
		thumbHeight = (areaHeight * areaHeight) / (totalItems * unitSize);
		if (thumbHeight > areaHeight - unitSize) {
			thumbHeight = areaHeight - unitSize;
		}
		verticalTrack = areaHeight - thumbHeight;

		// Rounds the page count up; 10 items with 4 per page give 3 pages.
		if ((totalItems % this.pageSize) != 0) {
			pageCount = totalItems / this.pageSize + 1;
		} else {
			pageCount = totalItems / this.pageSize;
		}

		updateImages();
	}

	
	/**
	 * Sizes both thumbs from the content extents maxWidth and maxHeight, then places them from the
	 * current positions.
	 */
	public void setScrollRange(int stepCount, int maxPosition, int maxWidth, int maxHeight) {
		this.maxStepPosition = stepCount;
		thumbWidth = (areaWidth * areaWidth) / maxWidth;
		if (thumbWidth > areaWidth - unitSize) {
			thumbWidth = areaWidth - unitSize;
		}
		horizontalTrack = areaWidth - thumbWidth;
		
		this.maxPosition = maxPosition;
		thumbHeight = (areaHeight * areaHeight) / maxHeight;
		if (thumbHeight > areaHeight - unitSize) {
			thumbHeight = areaHeight - unitSize;
		}
		verticalTrack = areaHeight - thumbHeight;

		int offsetX = 0;
		int offsetY = 0;
		// Offsets are computed only for a positive maximum, so an empty range keeps the thumb at
		// the origin.
		if (maxStepPosition > 0) {
			offsetX = (stepPosition * horizontalTrack) / maxStepPosition;
		}
		if (this.maxPosition > 0) {
			offsetY = (position * verticalTrack) / this.maxPosition;
		}

		thumbX = originX + offsetX;
		thumbY = originY + offsetY;
		updateImages();
	}

	private void updateImages() {
		// 调整 thumbImage 的尺寸以适应 thumbHeight
		if (MenuManager.getCloseImage().getHeight() != thumbHeight) {
			// A thumb image is rescaled only when the source size differs from the wanted thumb
			// size; otherwise the source image is used as it is.
			thumbImage = imageScaler.scaleImage(MenuManager.getCloseImage(), MenuManager.getCloseImage().getWidth(), thumbHeight, 0);
		} else {
			thumbImage = MenuManager.getCloseImage();
		}
		
		// 调整 horizontalThumbImage 的尺寸以适应 thumbWidth
		if (MenuManager.getMailImage().getWidth() != thumbWidth) {
			horizontalThumbImage = imageScaler.scaleImage(MenuManager.getMailImage(), thumbWidth, MenuManager.getMailImage().getHeight(), 0);
		} else {
		    horizontalThumbImage = MenuManager.getMailImage();
		}
	}


	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Clamps the position to the range 0 to maxPosition; for example, position 3 with track 48 and
	 * max 6 puts the thumb 24 pixels below originY.
	 */
	public void scrollTo(int pos) {
		if (pos < 0) {
			pos = 0;
		}
		if (pos > maxPosition) {
			pos = maxPosition;
		}
		position = pos;
		// 更新Thumb位置到新的position
		thumbY = originY + (position * verticalTrack) / maxPosition;
	}
	
	/**
	 * Unlike scrollTo, this does not clamp the step.
	 */
	public void setStepPosition(int pos) {
		this.stepPosition = pos;
		thumbX = originX + (stepPosition * horizontalTrack) / maxStepPosition;
	}
	
	public int getPosition() {
		return position;
	}
	
	public int getStepPosition() {
		return stepPosition;
	}

	
	/**
	 * Resets the position to 0 on each axis that orientation enables, reactivates the bar after a
	 * release, and resets the page index.
	 */
	public void setBounds(int x, int y, int width, int height) {
	    areaWidth = width;
	    areaHeight = height;
	    if ((orientation & 3) == 1) {
	        thumbX = x;
	        horizontalTrack = areaWidth - thumbWidth;
	        stepPosition = 0;
	    } else if ((orientation & 3) == 2) {
	        thumbY = y;
	        verticalTrack = areaHeight - thumbHeight;
	        position = 0;
	    } else if ((orientation & 3) == 3) {
	        thumbX = x;
	        horizontalTrack = areaWidth - thumbWidth;
	        stepPosition = 0;
	        thumbY = y;
	        verticalTrack = areaHeight - thumbHeight;
	        position = 0;
	    }

	    imageScaler = new ImageTools();
	    
	    this.originX = x;
	    this.originY = y;
	    pageIndex = 0;
	    active = true;
	}
	
	
	/**
	 * Advances one position; at the last position, the thumb is pinned to the bottom so integer
	 * division cannot leave a gap.
	 */
	public void scrollForward() {
		if (position < maxPosition) {
			position++;
			// 检查是否滚动到了最底部
			if (position == maxPosition) {
				if ((orientation & 3) == 1
						|| (orientation & 3) == 3) {
					thumbY = areaHeight - thumbHeight + originY; // 确保滚动条在底部
				} else {
					thumbY = areaHeight - thumbHeight + originY; // 确保滚动条在底部
				}
			} else {
				// 更新 thumbY 位置
				thumbY = originY + (position * verticalTrack) / maxPosition;
			}
	
			// 检查滚动条是否超出了最大位置
			if (thumbY + thumbHeight > originY + areaHeight) {
				// Keeps the thumb inside the area after rounding.
				thumbY = originY + areaHeight - thumbHeight;
			}
	
			// 如果是分页的，更新页索引
			if (paged) {
				// Exact multiples count as the previous page: with pageSize 4, position 8 gives
				// pageIndex 1 and position 9 gives 2.
				if ((position % pageSize) != 0) {
					pageIndex = (position / pageSize);
				} else {
					pageIndex = ((position / pageSize) - 1);
				}
			}
		}
	}
	
	public void scrollBack() {
		if (position > 0) {
			// Moves back one position; for example, going from 5 to 4 with pageSize 4 gives
			// pageIndex 0, while position 0 also gives 0.
			position--;
			// 更新滚动条位置
			thumbY = originY + (position * verticalTrack) / maxPosition;
			if (thumbY < originY) {
				thumbY = originY;
			}
			// 如果是分页的，更新页索引
			if (paged) {
				if ((position % pageSize) != 0 || position == 0) {
					pageIndex = (position / pageSize);
				} else {
					pageIndex = ((position / pageSize) - 1);
				}
			}
		}
	}
	
	public void pageBack() {
		if (paged) {
			if (position > 0) {
				// 计算新的position，确保不小于0
				position -= pageSize;
				if (position < 0) {
					position = 0;
				}
	
				// 更新页索引
				pageIndex = position / pageSize;
				// Snaps to the start of a page; for example, position 6 with pageSize 4 becomes 2,
				// then pageIndex 0 and position 0.
				position = pageIndex * pageSize;
	
				// 更新滚动条位置
				thumbY = originY + (position * verticalTrack) / maxPosition;
			}
		} else {
			if (stepPosition > 0) {
				stepPosition--;
				thumbX = originX + (stepPosition * horizontalTrack) / maxStepPosition;
			}
		}
	}
	
	/**
	 * Paged mode moves to the next page; non-paged mode takes one horizontal step.
	 */
	public void pageForward() {
		if (paged) {
			if (pageIndex < (pageCount - 1)) {
				// 计算新的position，确保不超过最大值
				pageIndex++;
				if (pageIndex == (pageCount - 1)) {
					// 处理最后一页的position
					if (pageCount < 3) {
						// The last page is positioned so it ends at totalItems; for example, 6
						// items with pageSize 4 give position 2.
						position = totalItems - pageSize;
					} else {
						// With 10 items, pageSize 4 and 3 pages, the last page gives (1 * 4) + (10
						// - 8) = 6, which equals maxPosition.
						position = ((pageIndex - 1) * pageSize) + (totalItems - pageIndex * pageSize);
					}
				} else {
					position = pageIndex * pageSize;
				}
	
				// 更新滚动条位置
				thumbY = originY + (position * verticalTrack) / maxPosition;
			}
		} else {
			if (stepPosition < maxStepPosition) {
				stepPosition++;
				if (stepPosition == maxStepPosition) {
					if ((orientation & 3) == 2
							|| (orientation & 3) == 3) {
						// At the last step, the thumb is placed at areaWidth - thumbWidth, without
						// originX.
						thumbX = areaWidth - thumbWidth;
					} else {
						thumbX = areaWidth - thumbWidth;
					}
				} else {
					thumbX = originX + (stepPosition * horizontalTrack) / maxStepPosition;
				}
			}
		}
	}
	
	/**
	 * After release, nothing is drawn until setBounds runs again; both-axes mode draws the
	 * vertical thumb first.
	 */
	public void paint(Graphics g) {
		if (!active) {
			return;
		}
	
		if ((orientation & 3) == 1) {
			drawHorizontal(g);
		} else if ((orientation & 3) == 2) {
			drawVertical(g);
		} else if ((orientation & 3) == 3) {
			drawVertical(g);
			drawHorizontal(g);
		}
	}
	
	private void drawVertical(Graphics g) {
		if (thumbImage != null) {
            // Non-paged bars first repaint the column with the background color so the old thumb
            // disappears.
            if(!paged) {
            	g.setColor(22,67,113); //clear old background
                g.fillRect(areaWidth - thumbImage.getWidth(), originY, thumbImage.getWidth(), areaHeight);
            }
			// The thumb's x is measured from 0 at areaWidth, not from originX.
			g.drawImage(thumbImage, areaWidth - thumbImage.getWidth(), thumbY, 0);
		}
	}
	
	private void drawHorizontal(Graphics g) {
		if (horizontalThumbImage != null) {
            if(!paged) {
                g.setColor(22,67,113); //clear old background
                g.fillRect(0, originY + areaHeight, areaWidth, horizontalThumbImage.getHeight() + 2);
            }
            g.drawImage(horizontalThumbImage, thumbX, originY + areaHeight, 0);
		}
	}
	
	/**
	 * Only stops drawing; positions and images are kept.
	 */
	public void release() {
		active = false; //tag off;
		System.gc(); //clean memory;
	}
}
