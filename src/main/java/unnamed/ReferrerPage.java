/*
 * Lets a user view and set a referrer account in two server round trips that share one execute
 * method. onShow clears submitting and, when the Settings status is 0, queues execute, which
 * fetches the current referrer and builds the form; otherwise it defers to the canvas account
 * check. Confirming (100029) with non-empty input sets submitting and queues execute again. This
 * time execute posts the input and shows the result, or an error with this object as callback.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

/*
 * 显示UI，接收用户指令，连接服务器.
 */
public final class ReferrerPage implements ScreenHandler, Callback {

	// 提交推荐人时保存临时数据
	private String referrer = "00000000";
	
	/**
	 * Selects which request execute makes; onShow resets it to false each time.
	 */
	private boolean submitting;
	
	private String referrerInput;

	public final void buildScreen() {
		final MenuItem m = new MenuItem();
		m.title = "设推荐人";

		// 设置列表项
		String s = this.referrer;
		// The shown value is cut to 8 characters to match the 8 passed to addItem.
		if (s.length() > 8) {
			s = this.referrer.substring(0, 8);
		}

		m.addItem(2, "0", "推荐人账号", s, 8);

		// 设置命令列表
		final CommandList cl = new CommandList();
		cl.addItem(100029, "", "确认", -1);
		cl.addItem(-201, "", "返回", 1);

		// 显示菜单
		HBMain.instance.canvas.presentDialog(m, cl, this);
	}

	public final void onShow(PageState pb) {
		submitting = false;
		
		final int status = Settings.getStatus();
		if (status != 0) {
			HBMain.instance.canvas.checkAccount();
		}
		else {
			HBMain.instance.worker.execute(this);
		}
	}

	public final void execute() {

		final ServerRequest request = new ServerRequest();
		final DecodeTables tables = new DecodeTables();
		final OutputHolder output = new OutputHolder();

		if (!submitting) {
			// 申请显示推荐人页面
			int status;
			if ((status = request.requestClientInfo(tables, output)) == 0) {
				// 保存临时数据
				referrer = output.text;

				// 退出Wait界面
				HBMain.instance.canvas.hideNotice();

				// 建立操作界面
				buildScreen();
			}
			else {
				CallLogPanel.showError(status, output.text);
			}
		}
		else {
			// 向服务器发送提交推荐人信息请求
			int status;
			if ((status = request.requestClientAction(referrerInput, tables, output)) == 0) {
				// 添加推荐成功

				// 显示成功页面
				HBMain.instance.canvas.showMessage(output.text);
			}
			else {
				CallLogPanel.showErrorWithCallback(status, output.text, this);
			}
		}
	}

	public final void onCommand(MenuItem m, int commandId) {
		switch (commandId) {
		case 100029:
			// 提交修改
			referrerInput = m.getItem(0).getFooter();
			if ("".equals(referrerInput)) {
				HBMain.instance.canvas.showMessage("请输入推荐人");
			}
			else {
				submitting = true;
				HBMain.instance.worker.execute(this);
			}
			break;
		}
	}
}
