/*
 * Draws a paged list menu for a PageState on a J2ME canvas and turns key presses and taps into
 * changes of the page's index, offset and cursor or into handler calls. open() resets all per-page
 * state, picks one of five layout modes from which item data the page carries, sizes the soft-key
 * labels and the option pop-up, computes rows per page and an optional scroll bar, and then builds
 * the touch regions. paint() draws the rows in the chosen mode, then the header, scroll bar,
 * bottom bar and soft-key labels. The layout mode is static, so every instance shares it. open()
 * must run before paint or any input handler.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedMenu {
	private int left;
	private int top;
	private int footerHeight;
	private int yOffset;
	private int width;
	private int height;
	private Font font;
	private int viewHeight;
	private PageState model;
	private ScrollBar scrollBar;
	private int scrollBarWidth;
	private int lineHeight;
	private int itemsPerPage;
	private int visibleCount;
	private int buttonY;
	private int leftButtonX;
	private int rightButtonX;
	/**
	 * Default soft-key labels; initLabels and every paint replace them from the page's extras and
	 * hints when those are present.
	 */
	private String leftLabel = "\u9009\u62e9";
	private String rightLabel = "\u8fd4\u56de";
	private String[] itemTexts;
	/**
	 * Rectangles paired index by index with region ids in rebuildRegions and handed to touchMapper
	 * for pointer lookup.
	 */
	private Vector hitAreas;
	private RegionMap touchMapper;
	/**
	 * Static, so the mode picked by the menu opened most recently applies to all instances.
	 */
	private static int layoutMode = 0;
	/**
	 * Row height from computeLayout; rebuildRegions uses it as the height of each touch row
	 * outside mode 5 and the pop-up.
	 */
	private int itemHeight;
	private int initialTop = 0;
	/**
	 * Option pop-up state: popupIndex is the highlighted entry, and initLabels sets the geometry
	 * only when the page has two or more extras.
	 */
	private boolean popupOpen;
	private int popupIndex;
	private int popupX;
	private int popupY;
	private int popupItemHeight;
	private int popupWidth;
	private int popupHeight;
	private int popupTextWidth;
	private Image radioImage;
	private Image highlightImage;
	/**
	 * Highlight image geometry for mode 5: highlightX centres the image horizontally, and
	 * highlightRowHeight is its height plus a gap above and below.
	 */
	private int highlightX;
	private int highlightGap;
	private int highlightRowHeight;
	private Image placeholderImage;

	/**
	 * Keeps one font line above the list for the header text. For example, with font height 14,
	 * top 0, height 320 and footer 30: lineHeight is 16, this.top is 16, and buttonY is
	 * 320+16-16-30+(30-14)/2 = 298, which centres the labels in the footer.
	 */
	public PagedMenu(int left, int top, int width, int height, int yOffset, int footerHeight, Font font) {
		this.left = left;
		this.width = width;
		this.height = height;
		this.yOffset = yOffset;
		this.footerHeight = footerHeight;
		this.font = font;
		this.scrollBarWidth = 6;
		this.lineHeight = this.font.getHeight() + 2;
		this.top = top + this.lineHeight;
		this.initialTop = top + this.lineHeight;
		this.buttonY = this.height + this.top - this.lineHeight - this.footerHeight + (this.footerHeight - this.font.getHeight()) / 2;
		this.leftButtonX = this.left + 2;
		// The right label is placed using the width of the default right label, measured once
		// here.
		this.rightButtonX = this.width - this.font.stringWidth("\u8fd4\u56de") - 5;
		this.radioImage = MenuManager.getSearchImage();
		this.highlightImage = MenuManager.getHeartImage();
		this.highlightX = (this.width - this.highlightImage.getWidth()) / 2;
		this.highlightGap = 1;
		// For example, a 30-pixel highlight image with a 1-pixel gap gives rows 32 pixels apart.
		this.highlightRowHeight = this.highlightImage.getHeight() + (this.highlightGap << 1);
		this.placeholderImage = MenuManager.getFlagImage();
	}

	/**
	 * The order of calls matters. chooseLayout sets the mode that computeLayout reads. initLabels
	 * fixes the label texts whose widths rebuildRegions measures. computeLayout sets visibleCount,
	 * itemHeight and scrollBar, which rebuildRegions needs.
	 */
	public final void open(PageState page) {
		this.model = null;
		this.scrollBar = null;
		this.itemsPerPage = 0;
		this.visibleCount = 0;
		this.hitAreas = null;
		this.touchMapper = null;
		this.top = this.initialTop;
		this.itemTexts = null;
		// Reset needed because chooseLayout only raises the mode from 0 in its branches.
		layoutMode = 0;
		this.popupIndex = 0;
		this.popupOpen = false;
		this.model = page;
		this.hitAreas = new Vector();
		this.touchMapper = new RegionMap();
		this.chooseLayout(page);
		this.initLabels();
		this.computeLayout();
		this.rebuildRegions();
	}

	// Picks the layout mode (1..5) from which kinds of item data the page carries.
	private void chooseLayout(PageState page) {
		int imageCount;
		// Mode 1 when at least one image slot is non-null.
		if (page.images != null && (imageCount = page.images.length) > 0) {
			int found = 0;
			for (int j = 0; j < imageCount; j++) {
				Image image;
				if ((image = page.images[j]) != null) {
					found = 1;
					break;
				}
			}
			if (found != 0) {
				layoutMode = 1;
			}
		}

		int tokenCount;
		// Without a usable image, mode 4 if any token is non-empty; mode 3 when tokens exist but
		// all are null or empty.
		if (page.tokens != null && (tokenCount = page.tokens.length) > 0 && layoutMode == 0) {
			int found = 0;
			for (int j = 0; j < tokenCount; j++) {
				String token;
				if ((token = page.tokens[j]) != null && !token.equals("")) {
					found = 1;
					break;
				}
			}
			if (found != 0) {
				layoutMode = 4;
			} else {
				layoutMode = 3;
			}
		}

		int titleCount;
		// In mode 1, titles are copied into itemTexts up to the first empty one. An empty title
		// switches to mode 2, and itemTexts stays filled only up to that point.
		if (layoutMode == 1 && page.titles != null && (titleCount = page.titles.length) > 0) {
			int found = 0;
			this.itemTexts = new String[titleCount];
			for (int j = 0; j < titleCount; j++) {
				if (page.titles[j].equals("")) {
					found = 1;
					break;
				}
				this.itemTexts[j] = page.titles[j];
			}
			if (found != 0) {
				layoutMode = 2;
			}
		}

		// Token pages that have titles but no images array are drawn as the centred mode 5 list.
		if (layoutMode == 4 && page.images == null && page.titles != null) {
			layoutMode = 5;
		}

		// Fallback when nothing matched, such as no images and no tokens; itemTexts then stays
		// null.
		if (layoutMode == 0) {
			layoutMode = 2;
		}
	}

	/**
	 * With two or more extras, the left key gets a fixed label and opens a pop-up sized to the
	 * widest extra. For example, 3 extras, font height 14 and widest text 60 give entry height 18,
	 * pop-up height 54 and width 76. A single extra becomes the left label directly.
	 */
	private void initLabels() {
		if (this.model.extras != null && this.model.extras.length > 0) {
			int length;
			if ((length = this.model.extras.length) > 1) {
				this.popupTextWidth = this.font.stringWidth(this.model.extras[0]);
				for (int idx = 0; idx < length; idx++) {
					if (this.font.stringWidth(this.model.extras[idx]) > this.popupTextWidth) {
						this.popupTextWidth = this.font.stringWidth(this.model.extras[idx]);
					}
				}

				this.popupItemHeight = this.font.getHeight() + 4;
				this.popupHeight = this.popupItemHeight * length;
				this.popupWidth = this.popupTextWidth + 16;
				this.popupX = this.left;
				// buttonY minus its centring offset is the top of the footer, so the pop-up's
				// bottom edge sits on the footer.
				this.popupY = this.buttonY - (this.footerHeight - this.font.getHeight()) / 2 - this.popupHeight;
				this.leftLabel = "\u9009\u9879";
			} else {
				this.leftLabel = this.model.extras[0];
			}
		}

		// Only the first hint is used as the right label.
		if (this.model.hints != null && this.model.hints.length > 0) {
			this.rightLabel = this.model.hints[0];
		}
	}

	private void computeLayout() {
		// The list area excludes the footer and the header line.
		this.viewHeight = this.height - this.footerHeight - this.lineHeight;
		int rowH = 0;
		// Mode 2 row height comes from the summed image heights, counting a null image as two
		// lines. For example, with lineHeight 16 and a sum under 48, rowH is 48+16+3 = 67, so a
		// viewHeight of 274 holds 4 rows. Otherwise rowH is the average image height plus one line
		// plus 3.
		if (layoutMode == 2) {
			int sum = 0;
			// When images is null or its first slot is null, the sum stays 0 and the fixed height
			// branch is taken.
			if (this.model.images != null && this.model.images[0] != null) {

				for (int i = 0; i < this.model.images.length; i++) {
					if (this.model.images[i] != null) {
						sum += this.model.images[i].getHeight();
					} else {
						sum += this.lineHeight << 1;
					}
				}
			}
			if (this.lineHeight * 3 > sum) {
				rowH = this.lineHeight * 3 + this.lineHeight + 3;
			} else {
				rowH = sum / this.model.images.length + this.lineHeight + 3;
			}

			this.itemsPerPage = this.viewHeight / rowH;
		} else if (layoutMode == 1) {
			int sum = 0;
			if (this.model.images != null && this.model.images[0] != null) {

				// Here a null image counts as three lines.
				for (int i = 0; i < this.model.images.length; i++) {
					if (this.model.images[i] != null) {
						sum += this.model.images[i].getHeight();
					} else {
						sum += this.lineHeight * 3;
					}
				}
			}
			// The test divides the sum by 3, not by the image count. The fixed height is five
			// lines plus 9, which is 89 for lineHeight 16.
			if (sum / 3 < this.lineHeight * 3) {
				rowH = this.lineHeight + this.lineHeight * 3 + this.lineHeight + 7 + 2;
			} else {
				rowH = sum / this.model.images.length + (this.lineHeight << 1);
			}

			this.itemsPerPage = this.viewHeight / rowH;
		} else if (layoutMode == 3) {
			// Fixed two-line row plus 18 pixels; paint's mode 3 selection fill uses the same
			// height.
			rowH = (this.lineHeight << 1) + 24 - 6;
			this.itemsPerPage = this.viewHeight / rowH;
		} else if (layoutMode == 4) {
			rowH = this.lineHeight;
			this.itemsPerPage = this.viewHeight / rowH;
		} else if (layoutMode == 5) {
			// Mode 5 has no header text, so it regains that line but loses the yOffset band drawn
			// above the list.
			this.viewHeight = this.viewHeight + this.lineHeight - this.yOffset;
			rowH = this.highlightImage.getHeight() + 2;
			this.itemsPerPage = this.viewHeight / rowH;
		}

		this.itemHeight = rowH;
		// visibleCount is capped at the item count. For example, total 3 with room for 4 shows 3
		// rows and creates no scroll bar.
		this.visibleCount = this.itemsPerPage;
		if (this.visibleCount > this.model.total) {
			this.visibleCount = this.model.total;
		}

		// A scroll bar exists only when the items do not fit on one page. Its presence narrows
		// text and touch rows elsewhere.
		if (this.model.total > this.visibleCount) {
			this.scrollBar = new ScrollBar(this.left - this.scrollBarWidth, this.top, this.width, this.viewHeight, rowH, 2, true);
			this.scrollBar.setPageRange(this.visibleCount, this.model.total);
		}

	}

	public final void paint(Graphics graphics) {
		// Nothing is drawn while the canvas shows a notice.
		if (HBMain.instance.canvas.isNoticeShown()) {
			return;
		}

		graphics.setFont(this.font);
		int rowY = top + 2;
		// Text width available to rows, reduced by the scroll bar when one is present.
		int maxWidth = this.width - this.left;
		if (this.scrollBar != null) {
			maxWidth = this.width - this.left - this.scrollBarWidth;
		}

		graphics.setFont(this.font);
		// The header text with page number and page count is drawn one line above the first row,
		// except in mode 5, which draws the canvas top bar instead.
		if (layoutMode != 5) {
			graphics.setColor(16777215);
			graphics.drawString("\u6570\u5b574/6" + "   " + "\u4e0a\u4e0b\u7ffb\u9875" + " " + "[" + "\u9875\u7801" + this.model.pageNo + "/" + this.model.pageMax + "]", this.left + 2, rowY - this.lineHeight, 0);
		}

		int idx;
		if (layoutMode == 3) {
			graphics.setColor(43, 50, 93);
			graphics.drawLine(0, rowY, this.width, rowY);
		}

		// Each row in modes 1 and 2 is made of an optional centred title band, an image at the
		// left, subtitle lines beside it, and a grey url caption below it.
		if (layoutMode == 1 || layoutMode == 2) {
			for (idx = this.model.offset; idx < this.model.offset + this.visibleCount; idx++) {

				// itemTexts is indexed by absolute item index, not by visible slot.
				if (this.itemTexts != null && this.itemTexts[idx] != null && !this.itemTexts[idx].equals("")) {

					if (idx == this.model.index) {
						this.drawCenteredText(graphics, this.itemTexts[idx], rowY - 2, 15314738, 0);
						rowY += this.lineHeight;
					} else {
						this.drawCenteredText(graphics, this.itemTexts[idx], rowY - 2, 2968431, 16777215);
						rowY += this.lineHeight;
					}
				}

				String[] parts = null;
				// Subtitles hold several lines separated by ";".
				if (this.model.subtitles != null && this.model.subtitles[idx] != null && !this.model.subtitles[idx].equals("")) {
					parts = FormScreen.split(this.model.subtitles[idx], ";");
				}

				// A row without a subtitle has no subtitle lines.
				int extraLines = parts != null ? parts.length - 1 : 0;
				// A missing image is replaced by the placeholder inside the model's own array, so
				// it stays replaced on later paints.
				if (this.model.images[idx] == null) {
					this.model.images[idx] = this.placeholderImage;
				}

				int imageWidth = this.model.images[idx].getWidth();
				int imageHeight;
				// Default row: image height plus one line plus 10 pixels.
				int rowH = (imageHeight = this.model.images[idx].getHeight()) + this.lineHeight + 10;
				// The text block is centred against the image. For example, a 40-pixel image with
				// 2 lines of 16 gives textY = rowY+5+(40-32)/2 = rowY+9.
				int textY = rowY + 5 + (imageHeight - extraLines * this.lineHeight) / 2;
				int iconY = rowY + 2;
				int highlightTop;
				int captionY;
				// When the text is taller than the image, the text starts at the row top and the
				// image is centred against it. For example, 3 lines (48) beside a 40-pixel image
				// put iconY at rowY-1+4 and make rowH 48+16+5 = 69.
				if (extraLines * this.lineHeight > imageHeight) {
					textY = rowY - 1;
					highlightTop = rowY - 3;
					iconY = textY + (extraLines * this.lineHeight - imageHeight) / 2;
					rowH = this.lineHeight * extraLines + this.lineHeight + 5;
					captionY = rowY + (extraLines * this.lineHeight + 2);
				} else {
					highlightTop = iconY - 6;
					captionY = rowY + (imageHeight + 6);
				}

				// The selected row gets a light fill across the full width and dark text.
				int textColor = 16777215;
				if (layoutMode != 2 || idx == 0) {
					if (idx == this.model.index) {
						graphics.setColor(168, 215, 255);
						graphics.fillRect(0, highlightTop, this.width, rowH);
						textColor = 1389665;
					}
				} else if (idx == this.model.index) {
					graphics.setColor(168, 215, 255);
					graphics.fillRect(0, highlightTop, this.width, rowH);
					textColor = 1389665;
				}

				if (this.model.images[idx] != null) {
					graphics.drawImage(this.model.images[idx], this.left + 3, iconY, 0);
				}

				int textX = this.left + 3 + imageWidth + 10;
				graphics.setColor(textColor);
				// Without subtitle lines, the caption moves down one line.
				if (extraLines > 0) {
					graphics.drawString(this.truncateText(parts[0], maxWidth - imageWidth), textX, textY, 0);
					int lineY = textY + this.lineHeight;
					for (int li = 1; li < extraLines; li++) {
						graphics.drawString(this.truncateText(parts[li], maxWidth - imageWidth), textX, lineY, 0);
						lineY += this.lineHeight;
					}
				} else {
					captionY += this.lineHeight;
				}

				graphics.setColor(139, 139, 141);
				graphics.drawString(this.truncateText(this.model.urls[idx], maxWidth), this.left + 3, captionY, 0);
				rowY = captionY + this.lineHeight;
				// A separator is drawn under every visible row except the last.
				if (idx < this.model.offset + this.visibleCount - 1) {
					graphics.setColor(43, 50, 93);
					graphics.drawLine(0, rowY, this.width - 1, rowY);
				}

				if (layoutMode == 2) {
					rowY += 5;
				} else {
					rowY += 2;
				}
			}
		} else if (layoutMode == 3) {
			// Mode 3 row: the title, then only the first ";" part of the subtitle in a dimmer
			// colour, then a separator.
			for (idx = this.model.offset; idx < this.model.offset + this.visibleCount; idx++) {
				int labelColor = 13354439;
				// Keeps the selection fill and separator clear of the scroll bar.
				int lineRight = this.width - 4;
				if (this.scrollBar != null) {
					lineRight = this.width - this.scrollBarWidth - 1;
				}
				int subColor = 7913956;
				if (idx == this.model.index) {
					graphics.setColor(7913956);
					graphics.fillRect(0, rowY, lineRight, (this.lineHeight << 1) + 24 - 6);
					labelColor = 0;
					subColor = 5986648;
				}

				int labelX = this.left + 2;
				graphics.setColor(labelColor);
				graphics.drawString(this.model.titles[idx], labelX, rowY + 8, 0);
				rowY += this.lineHeight + 8;
				if (this.model.subtitles[idx] != null && !this.model.subtitles[idx].equals("")) {
					String[] parts = FormScreen.split(this.model.subtitles[idx], ";");
					graphics.setColor(subColor);
					graphics.drawString(parts[0], labelX, rowY, 0);
					rowY += this.lineHeight + 8;
				}

				graphics.setColor(43, 50, 93);
				graphics.drawLine(0, rowY + 1, lineRight + 2, rowY + 1);
				rowY++;
			}
		} else if (layoutMode == 4) {
			// Mode 4 row: one line with the icon image and the title; the selected row gets a
			// rounded outline and fill.
			for (idx = this.model.offset; idx < this.model.offset + this.visibleCount; idx++) {
				int textColor = 16777215;
				int itemW = this.width - 4;
				if (this.scrollBar != null) {
					itemW = this.width - this.scrollBarWidth - 2;
				}

				if (idx == this.model.index) {
					graphics.setColor(222, 105, 10);
					graphics.drawRoundRect(1, rowY, itemW, this.lineHeight, 10, 10);
					graphics.setColor(168, 215, 255);
					graphics.fillRoundRect(2, rowY + 1, itemW - 1, this.lineHeight - 1, 10, 10);
					textColor = 1389665;
				}

				graphics.drawImage(this.radioImage, this.left, rowY + 2, 0);
				graphics.setColor(textColor);
				graphics.drawString(this.model.titles[idx], this.left + this.radioImage.getWidth() + 2, rowY + 2, 0);
				rowY += this.lineHeight;
			}
		} else if (layoutMode == 5) {
			// Mode 5 draws the canvas top bar and wheel, then titles centred on slots spaced
			// highlightRowHeight apart.
			HBMain.instance.canvas.drawTopBar(graphics);
			HBMain.instance.canvas.mainPanel.paintWheel(graphics);
			int startOffset;
			// startOffset centres the font inside the highlight image. For example, a 30-pixel
			// image and font height 14 give 9.
			int listY = (startOffset = (this.highlightImage.getHeight() - this.font.getHeight()) / 2 + 1) + this.yOffset
					+ this.top - this.lineHeight;
			for (idx = this.model.offset; idx < this.model.offset + this.visibleCount; idx++) {
				if (idx == this.model.index) {
					if (this.highlightImage != null) {
						// The highlight is drawn at its slot position, computed from the slot
						// number rather than from listY.
						graphics.drawImage(this.highlightImage, this.highlightX, (idx - this.model.offset) * this.highlightRowHeight + startOffset / 2
								+ this.yOffset + this.top - this.lineHeight, 0);
					}
					graphics.setColor(21, 52, 97);
				} else {
					graphics.setColor(40, 201, 227);
				}

				String label;
				// listY advances only for non-empty titles.
				if ((label = this.model.titles[idx]) != null && !label.equals("")) {
					graphics.drawString(label, (this.width - this.font.stringWidth(label)) / 2, listY, 0);
					listY += this.highlightRowHeight;
				}

				Image divider;
				// A divider image sits at the start of each following slot, so none is drawn after
				// the last visible row.
				if (idx != this.model.offset + this.visibleCount - 1 && (divider = MenuManager.getBellImage()) != null) {
					graphics.drawImage(divider, (this.width - divider.getWidth()) / 2, (idx - this.model.offset + 1) * this.highlightRowHeight + this.yOffset + this.top
							- this.lineHeight, 0);
				}
			}
		}

		if (scrollBar != null) {
			scrollBar.paint(graphics);
		}
		HBMain.instance.canvas.drawBottomBar(graphics);

		// Labels are worked out again on every paint. The pop-up is drawn last so it covers the
		// list and the bottom bar.
		if (this.model.extras != null) {
			if (this.model.extras.length > 1) {
				if (this.popupOpen) {
					this.drawPopup(graphics);
				}
				this.leftLabel = "\u9009\u9879";
			} else {
				this.leftLabel = this.model.extras[0];
			}

			graphics.setColor(16777215);
			graphics.drawString(this.leftLabel, this.leftButtonX, this.buttonY, 0);
		}

		// While the pop-up is open, the right label shows a fixed alternative text instead of the
		// first hint.
		if (this.model.hints != null) {
			if (this.popupOpen) {
				this.rightLabel = "\u53d6\u6d88";
			} else {
				this.rightLabel = this.model.hints[0];
			}
			graphics.setColor(16777215);
			graphics.drawString(this.rightLabel, this.rightButtonX, this.buttonY, 0);
		}
	}

	/**
	 * Fills a full-width band one line tall starting 2 pixels above y, then centres s on it; a
	 * null string draws nothing.
	 */
	private void drawCenteredText(Graphics gc, String s, int y, int bgColor, int fgColor) {
		if (s == null) {
			return;
		}

		gc.setFont(this.font);
		gc.setColor(bgColor);
		gc.fillRect(0, y - 2, this.width, this.lineHeight);
		gc.setColor(fgColor);
		gc.drawString(s, (this.width - this.font.stringWidth(s)) / 2, y, 0);
	}

	// Keeps only the first wrapped line, adding "..." when the text did not fit.
	private String truncateText(String text, int maxWidth) {
		String[] lines;
		// The wrap width leaves room for "..." plus 5 pixels. For example, maxWidth 200 with "..."
		// 9 wide wraps at 186.
		String shown = (lines = DialCanvas.wrapText(this.font, text, maxWidth - 5
				- this.font.stringWidth("...")))[0];
		if (lines.length > 1) {
			shown = shown + "...";
		}
		return shown;
	}

	/**
	 * White border, filled body, and a highlighted band for popupIndex. Entries are
	 * popupItemHeight apart, with text indented 8 pixels and placed 2 pixels below each entry top.
	 */
	private void drawPopup(Graphics graphics) {
		graphics.setColor(16777215);
		graphics.drawRect(this.popupX, this.popupY, this.popupWidth, this.popupHeight);
		graphics.setColor(22, 85, 131);
		graphics.fillRect(this.popupX + 1, this.popupY + 1, this.popupWidth - 2, this.popupHeight - 2);
		for (int i = 0; i < this.model.extras.length; i++) {
			if (i == this.popupIndex) {
				graphics.setColor(34, 160, 205);
				graphics.fillRect(this.popupX + 1, this.popupY + i * this.popupItemHeight + 1, this.popupWidth - 1, this.popupItemHeight - 1);
				graphics.setColor(7, 48, 92);
			} else {
				graphics.setColor(16777215);
			}
			graphics.setFont(this.font);
			int textX = this.popupX + 8;
			int textY = this.popupY + i * this.popupItemHeight + 2;
			graphics.drawString(this.model.extras[i], textX, textY, 0);
		}

	}

	/**
	 * While the pop-up is open, every key goes to the pop-up handler and the scroll bar is not
	 * synced. Raw code -6 acts like the left label and -7 like the right label, and both are
	 * checked before game actions.
	 */
	public final void onKeyPressed(int keyCode, int gameAction) {
		if (this.popupOpen) {
			this.handleGameAction(keyCode);
			return;
		}
		if (-6 == keyCode) {
			this.onOkPressed();
		} else if (-7 == keyCode) {
			this.onCancel();
		} else if (Canvas.UP == gameAction) {
			this.moveUp();
		} else if (Canvas.DOWN == gameAction) {
			this.moveDown();
		} else if (Canvas.KEY_NUM4 == keyCode) {
			this.sendNavEvent(100001);
		} else if (Canvas.KEY_NUM6 == keyCode) {
			this.sendNavEvent(100000);
		} else if (Canvas.FIRE == gameAction) {
			this.activateItem();
		}

		// Moves the scroll bar to the page offset after any list key.
		if (this.scrollBar != null) {
			this.scrollBar.scrollTo(this.model.offset);
		}

	}

	private void handleGameAction(int keyCode) {
		int gameAction = HBMain.instance.canvas.getGameAction(keyCode);
		int length = this.model.extras.length;
		// Up and down wrap around. For example, with 3 extras, pressing up at entry 0 selects
		// entry 2.
		if (gameAction == Canvas.UP) {
			this.popupIndex--;
			if (this.popupIndex < 0) {
				this.popupIndex = length - 1;
				return;
			}
		} else {
			if (gameAction == Canvas.DOWN) {
				this.popupIndex++;
				if (this.popupIndex > length - 1) {
					this.popupIndex = 0;
				}
				return;
			}

			// Command id 200 activates the current list item; other ids go to the page's handler.
			// The pop-up then closes and the regions return to list rows.
			if (gameAction == Canvas.FIRE || keyCode == -6) {
				if (this.model.commandIds[this.popupIndex] == 200) {
					this.activateItem();
				} else {
					(HBMain.instance.handlers.getHandler(this.model.id)).onCommand(null, this.model.commandIds[this.popupIndex]);
				}

				this.popupOpen = false;
				this.popupIndex = 0;
				this.rebuildRegions();
				return;
			}

			// The right soft key closes the pop-up without running a command.
			if (keyCode == -7) {
				this.popupOpen = false;
				this.popupIndex = 0;
				this.rebuildRegions();
			}
		}

	}

	private void sendNavEvent(int code) {
		int id;
		// Sent only when the page has codes and an id other than -1.
		if (this.model.codes != null && (id = this.model.id) != -1) {
			(HBMain.instance.handlers.getHandler(id)).onCommand(null, code);
		}
	}

	public final void onPointer(int x, int y) {
		int scrollResult;
		// Scroll-bar arrows move the selection. This runs before region lookup, so a single tap
		// can also hit a region below.
		if (!this.popupOpen && this.scrollBar != null && (scrollResult = this.scrollBar.hitTest(x, y)) != 0) {
			if (scrollResult == -1) {
				this.moveUp();
			} else if (scrollResult == -2) {
				this.moveDown();
			}
		}

		if (this.popupOpen) {
			if (this.touchMapper == null) {
				return;
			}

			int region;
			// In the pop-up, a tap on the left soft-key label or on the selected entry confirms
			// that entry, and a tap on another entry only selects it.
			if ((region = this.touchMapper.findRegion(x, y)) == 200) {
				this.handleGameAction(-6);
				return;
			}

			if (region == 201) {
				this.popupOpen = false;
				this.popupIndex = 0;
				this.rebuildRegions();
				return;
			}

			// Ids outside the entry range are ignored.
			if (region < 0 || region > this.model.extras.length) {
				return;
			}

			if (region == this.popupIndex) {
				this.handleGameAction(-6);
				return;
			}

			this.popupIndex = region;
			return;
		}

		if (this.touchMapper == null) {
			return;
		}

		int region;
		// Negative results and region 100 are ignored.
		if ((region = this.touchMapper.findRegion(x, y)) < 0 || region == 100) {
			return;
		}

		if (region == 200) {
			this.onOkPressed();
			return;
		}

		if (region == 201) {
			this.onCancel();
			return;
		}

		// Region ids are visible slot numbers, and the cursor is the selected slot, so tapping the
		// selected row activates it.
		if (region == this.model.cursor) {
			this.activateItem();
			return;
		} else if (region > this.visibleCount) {
			return;
		}

		int target;
		int steps;
		int step;
		// Other rows are reached by repeated single steps so that offset and cursor stay
		// consistent. For example, offset 4, index 5 and a tap on slot 3 give target 7, which
		// means two moveDown calls.
		if ((target = region + this.model.offset) > this.model.index) {
			steps = target - this.model.index;
			for (step = 0; step < steps; step++) {
				this.moveDown();
			}
		} else {
			steps = this.model.index - target;
			for (step = 0; step < steps; step++) {
				this.moveUp();
			}
		}

	}

	// Region ids 200 and 201 stand for the left and right soft-key labels.
	public final void rebuildRegions() {
		if (this.hitAreas != null) {
			this.hitAreas.removeAllElements();
		}

		int count;
		// One id per visible row plus two for the labels. Rectangles are added in the same order,
		// so ids[i] describes hitAreas element i.
		int[] ids = new int[(count = this.visibleCount) + 2];
		HitRect rect;
		int idx;
		if (this.popupOpen) {
			// With the pop-up open, its entries replace the list rows, and the soft-key ids follow
			// the last entry.
			ids = new int[(count = this.model.extras.length) + 2];
			for (idx = 0; idx < count; idx++) {
				(rect = new HitRect()).left = this.popupX;
				rect.top = this.popupY + idx * this.popupItemHeight + 2;
				rect.right = rect.left + this.popupWidth;
				rect.bottom = rect.top + this.popupItemHeight;
				ids[idx] = idx;
				this.hitAreas.addElement(rect);
			}
		} else if (layoutMode == 5) {
			for (idx = 0; idx < count; idx++) {
				(rect = new HitRect()).left = this.highlightX;
				rect.top = idx * this.highlightRowHeight + this.highlightGap + this.yOffset + this.top - this.lineHeight;
				rect.right = rect.left + this.highlightImage.getWidth();
				rect.bottom = rect.top + this.highlightImage.getHeight();
				ids[idx] = idx;
				this.hitAreas.addElement(rect);
			}
		} else {
			// List rows span the full width less any scroll bar and are stacked itemHeight apart
			// from top.
			for (idx = 0; idx < count; idx++) {
				(rect = new HitRect()).left = 0;
				if (this.scrollBar == null) {
					rect.right = this.width;
				} else {
					rect.right = this.width - this.scrollBarWidth;
				}

				rect.top = this.top + idx * this.itemHeight;
				rect.bottom = rect.top + this.itemHeight;
				ids[idx] = idx;
				this.hitAreas.addElement(rect);
			}
		}

		(rect = new HitRect()).left = this.leftButtonX;
		rect.top = this.buttonY;
		rect.right = rect.left + this.font.stringWidth(this.leftLabel);
		rect.bottom = rect.top + this.font.getHeight();
		ids[count] = 200;
		this.hitAreas.addElement(rect);
		(rect = new HitRect()).left = this.rightButtonX;
		rect.top = this.buttonY;
		rect.right = rect.left + this.font.stringWidth(this.rightLabel);
		rect.bottom = rect.top + this.font.getHeight();
		ids[count + 1] = 201;
		this.hitAreas.addElement(rect);
		this.touchMapper.setRegions(ids, this.hitAreas);
	}

	private void moveUp() {
		// Mode 5 wraps from the first item to the last. For example, total 10 and 4 visible give
		// index 9, offset 6 and cursor 3.
		if (layoutMode == 5) {
			this.model.index--;
			if (this.model.index < 0) {
				if (this.model.total > 0) {
					this.model.index = this.model.total - 1;
					this.model.offset = this.model.total - this.visibleCount;
				} else {
					this.model.index = 0;
				}

				this.model.cursor = this.visibleCount - 1;
				return;
			}

			if (this.model.cursor == 0) {
				this.model.offset--;
			}

			if (this.model.cursor > 0) {
				this.model.cursor--;
			}

		} else {
			this.model.index--;
			// Outside mode 5, moving above the first item restores the index and asks the handler
			// for the previous page.
			if (this.model.index < 0) {
				if (this.model.total > 0) {
					this.model.index++;
					this.sendNavEvent(100001);
				} else {
					this.model.index = 0;
				}
			} else {
				// Scrolls up one row when the index goes above the visible window.
				if (this.model.index < this.model.offset) {
					this.model.offset--;
				}

				if (this.model.index == this.model.total - 1) {
					this.model.offset = this.model.index - this.visibleCount + 1;
				}

				// The cursor is always recomputed as the visible slot of the index.
				this.model.cursor = this.model.index - this.model.offset;
			}
		}
	}

	private void moveDown() {
		// Moving past the last item in mode 5 calls resetCursor on the page and changes nothing
		// else here.
		if (layoutMode == 5) {
			this.model.index++;
			if (this.model.total > 0) {
				if (this.model.index >= this.model.total) {
					MenuScreen.resetCursor(this.model);
					return;
				}

				// Scrolls down one row when the cursor is already on the bottom visible slot;
				// otherwise only the cursor moves.
				if (this.model.cursor == this.visibleCount - 1) {
					this.model.offset++;
				}

				if (this.model.cursor < this.visibleCount - 1) {
					this.model.cursor++;
				}

			}
		} else {
			// Outside mode 5, moving past the last item restores the index and asks the handler
			// for the next page.
			this.model.index++;
			if (this.model.total > 0) {
				if (this.model.index >= this.model.total) {
					this.model.index--;
					this.sendNavEvent(100000);
				} else {
					if (this.model.cursor == this.visibleCount - 1) {
						this.model.offset++;
					}

					if (this.model.cursor < this.visibleCount - 1) {
						this.model.cursor++;
					}

				}
			}
		}
	}

	private void activateItem() {
		int code;
		// Items with a non-empty token open the page that token names; otherwise the item's code
		// selects a handler that receives this page.
		if (this.model.tokens != null && this.model.index < this.model.tokens.length && this.model.tokens[this.model.index] != null
				&& !this.model.tokens[this.model.index].equals("")) {
			// The page found for the token is shown by the handler registered under that page's
			// id.
			PageState page = HBMain.instance.menus.findMenu(this.model.tokens[this.model.index]);

			try {
				(HBMain.instance.handlers.getHandler(page.id)).onShow(page);
			} catch (Exception ex) {
				MenuScreen.resetCursor(page);
				ex.printStackTrace();
			}
		} else if (this.model.codes != null && (code = this.model.codes[this.model.index]) != -1) {
			try {
				(HBMain.instance.handlers.getHandler(code)).onShow(this.model);
			} catch (Exception ex) {
				MenuScreen.resetCursor(this.model);
			}
		}
	}

	/**
	 * Without extras, the left soft key does nothing. With several extras it opens the pop-up and
	 * rebuilds regions for its entries, and with one extra it activates the current item.
	 */
	private void onOkPressed() {
		if (this.model.extras == null) {
			return;
		}

		if (this.model.extras.length > 1) {
			this.popupOpen = true;
			this.rebuildRegions();
		} else {
			this.activateItem();
		}
	}

	/**
	 * Without hints, the right soft key does nothing. If the page has sizes, its first value is
	 * sent as a command; otherwise the panel for parentKey is shown.
	 */
	private void onCancel() {
		if (this.model.hints == null) {
			return;
		}

		if (this.model.sizes != null) {
			this.sendNavEvent(this.model.sizes[0]);
		} else {
			PageState parent = HBMain.instance.menus.findMenu(this.model.parentKey);
			HBMain.instance.canvas.showPanel(parent);
		}
	}
}
