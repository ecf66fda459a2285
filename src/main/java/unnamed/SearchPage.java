/*
 * Builds a search form listing six categories with example topics, plus a single choice (first
 * preselected) and a keyword field. On search (100047) with a keyword, it passes the chosen
 * category's index and value, and the keyword, to PageController together with the PageState saved
 * by onShow. It then forwards the command to the controller; several other command ids are
 * forwarded unchanged. The controller singleton is created on demand before any command is
 * handled.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

/**
 * 各种查询信息页面.
 */
public final class SearchPage implements ScreenHandler {

	// 查询类型名称
	private String[] categoryNames = { "新闻", "生活", "休闲", "查询", "书院", "图片" };

	// 查询类型名称提示语
	private String[] categoryHints = { "如：头条，娱乐，体育", "如：情感，美容，健康", "如：笑话，星座，测试",
			"如：彩票，身份证，区号", " 如：书名，作者", "如：美女，风景，汽车" };
	
	//是否被选择
	private boolean[] selected = new boolean[] { true, false, false, false,
			false, false };
	
	//索引
	private String[] optionIndexes = { "0", "1", "2", "3", "4", "5", "6" };

	//显示时传入的页面状态
	private PageState host;

	/**
	 * 显示页面.
	 */
	public final void onShow(PageState p) {
		// Saved so that the search condition can carry the page the search started from.
		host = p;
		buildScreen();
	}

	/**
	 * 创建界面.
	 */
	public final void buildScreen() {
		final MenuItem menuItem = new MenuItem();
		final CommandList commandList = new CommandList();
		menuItem.title = "帮我找找";

		final StringBuffer text = new StringBuffer();
		text.append(categoryNames[0]).append(" ")
				.append(categoryHints[0]).append("\n")
				.append(categoryNames[1]).append(" ")
				.append(categoryHints[1]).append("\n")
				.append(categoryNames[2]).append(" ")
				.append(categoryHints[2]).append("\n")
				.append(categoryNames[3]).append(" ")
				.append(categoryHints[3]).append("\n")
				.append(categoryNames[4]).append(" ")
				.append(categoryHints[4]).append("\n")
				.append(categoryNames[5]).append(" ")
				.append(categoryHints[5]);
		menuItem.label = text.toString();

		menuItem.addChoice(1,
				"0", "请选择搜索的内容", optionIndexes, categoryNames, selected);
		menuItem.addItem(0, "0", "请输入搜索的内容", "", 20);

		commandList.addItem(100047, "", "搜索", -1);
		commandList.addItem(-201, "", "返回", 1);
		HBMain.instance.canvas.presentDialog(menuItem, commandList, this);
	}

	/**
	 * 当菜单被选择时的处理方法
	 */
	public final void onCommand(MenuItem menuItem, int command) {
		int category = 0;
		// Falls back to category 0 when no menu or no items are given.
		if (menuItem != null && menuItem.items.size() > 0) {
			category = MenuItem.firstCheckedIndex(menuItem.getItem(0));
		}

		// 确保控制器实例存在
		if (PageController.instance == null) {
			// The next line reads instance, so this construction must set it.
			new PageController();
		}

		final ScreenHandler controller = PageController.instance;

		switch (command) {
		case 100047:
			// 确认提交
			if (menuItem.getItem(1).getFooter().equals("")) {
				// 返回查询页
				HBMain.instance.canvas.showMessageWithListener("请输入搜索内容", this);
			}
			else {
				// 初始化查询信息
				final String[] keys = new String[2];
				final String[] labels = new String[2];

				keys[0] = String.valueOf(category);
				// The key is the chosen index as text; the label is the value at that index in the
				// choice item.
				labels[0] = menuItem.getItem(0).getValues()[category];

				// 查询关键词
				keys[1] = String.valueOf(1);
				labels[1] = menuItem.getItem(1).getFooter();

				PageController.instance.setSearchCondition(keys, labels, host);

				controller.onCommand(menuItem, command);
			}
			break;
		case 100000:
		case 100001:
		case 100015:
		case 100070:
		case 100072:
		case 100073:
			controller.onCommand(menuItem, command);
		}
	}
}
