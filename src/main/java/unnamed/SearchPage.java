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
		host = p;
		buildScreen();
	}

	/**
	 * 创建界面.
	 */
	public final void buildScreen() {
		final MenuItem m = new MenuItem();
		final CommandList l = new CommandList();
		m.title = "帮我找找";

		final StringBuffer s = new StringBuffer();
		s.append(categoryNames[0]).append(" ")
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
		m.label = s.toString();

		// Item 0 is the category choice and item 1 is the keyword. onCommand reads them by these
		// positions.
		m.addChoice(1,
				"0", "请选择搜索的内容", optionIndexes, categoryNames, selected);
		m.addItem(0, "0", "请输入搜索的内容", "", 20);

		l.addItem(100047, "", "搜索", -1);
		l.addItem(-201, "", "返回", 1);
		HBMain.instance.canvas.presentDialog(m, l, this);
	}

	/**
	 * 当菜单被选择时的处理方法
	 */
	public final void onCommand(MenuItem m, int i) {
		int k = 0;
		// Defaults to category 0 when the menu has no items.
		if (m != null && m.items.size() > 0) {
			k = MenuItem.firstCheckedIndex(m.getItem(0));
		}

		// 确保控制器实例存在
		if (PageController.instance == null) {
			new PageController();
		}

		final ScreenHandler controller = PageController.instance;

		switch (i) {
		case 100047:
			// 确认提交
			if (m.getItem(1).getFooter().equals("")) {
				// 返回查询页
				HBMain.instance.canvas.showMessageWithListener("请输入搜索内容", this);
			}
			else {
				// 初始化查询信息
				final String[] wds = new String[2];
				final String[] itemLabels = new String[2];

				// The first pair is the category index and its label. The second pair uses key "1"
				// with the keyword text.
				wds[0] = String.valueOf(k);
				itemLabels[0] = m.getItem(0).getValues()[k];

				// 查询关键词
				wds[1] = String.valueOf(1);
				itemLabels[1] = m.getItem(1).getFooter();

				PageController.instance.setItems(wds, itemLabels, host);

				controller.onCommand(m, i);
			}
			break;
		// Navigation commands are passed straight to the shared controller.
		case 100000:
		case 100001:
		case 100015:
		case 100070:
		case 100072:
		case 100073:
			controller.onCommand(m, i);
		}
	}
}
