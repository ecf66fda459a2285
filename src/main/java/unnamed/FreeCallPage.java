/*
 * Collects a phone number for claiming free call credit and submits it to the server. Confirming
 * (command 200) checks the length and the digits, saves the number through Settings and hands this
 * object to the worker, which calls execute. execute sends the number with the stored alias
 * through loginWithToken and branches on the result. Result 0 keeps serverData for the number
 * dialog that command 100027 opens. Result -1 shows the message, as a dialog when it starts with
 * "####". Any other result, or an exception, falls back to FREE_CALL_NOTICE. Command 100053
 * switches to the login screen.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

/**
 * 申请赠送话费页面.
 */
public final class FreeCallPage implements ScreenHandler, Callback {

	// 服务器返回数据
	private String serverData = "";

	// 手机号码
	private String phone;

	private static String FREE_CALL_NOTICE = "现在申请免费话费的人数过多，不妨先看看精彩的新闻、小说，和欣赏一下美图，稍后再试一试申请免费话费。";

	/**
	 * 构造函数.
	 */
	public FreeCallPage() {
		// Read before buildScreen so the input field is prefilled with the saved number.
		phone = Settings.getPhone();

		buildScreen();
	}

	/**
	 * 显示界面.
	 */
	public final void buildScreen() {
		final MenuItem menu = new MenuItem();
		menu.title = "获取免费话费";
		menu.label = "郑重声明：填写的手机号码将用来获取赠送话费，不会产生其他任何费用。如果您已经是掌上宝用户，请选择“已有账号”填写账号。";
		// The 16-character limit matches the upper bound checked in onCommand.
		menu.addItem(3, "0", "您的手机号码", phone, 16);

		final CommandList commands = new CommandList();
		commands.addItem(200, "", "确认", -1);
		commands.addItem(100053, "", "已有账号", 1);

		HBMain.instance.canvas.presentDialog(menu, commands, this);
	}

	public final void onShow(final PageState pb) {
	}

	/**
	 * 申请免费话费方法
	 */
	public final void execute() {
		try {
			final ServerRequest request = new ServerRequest();
			final DecodeTables tables = new DecodeTables();
			final ItemInfo item = new ItemInfo();

			final OutputHolder pin = new OutputHolder();
			final OutputHolder code = new OutputHolder();
			final OutputHolder msg = new OutputHolder();
			final OutputHolder label = new OutputHolder();

			final String phone = this.phone;
			final String wanuid = "";
			final String pw = Settings.getAlias();

			final int result = request.loginWithToken(phone, wanuid, pw, tables, item, code,
					pin, msg, label);
			final CommandList commands = new CommandList();

			if (result == 0) {
				// On success the extra-info flag is stored as "1", and label is kept for the number
				// dialog opened by command 100027.
				SettingsStore.setExtraInfo("1");
				serverData = label.text;

				// 显示获赠页面
				commands.addItem(100027, "", "确定", 1);
				HBMain.instance.canvas.showDialog(msg.text, commands, this);

			}
			else if (result == -1) {
				final String prefix = "####";

				final String text = msg.text;
				// For text "####try later" the dialog shows "try later", with a return command
				// that leads to the login screen.
				final boolean hasPrefix = text.startsWith(prefix);

				if (!hasPrefix) {
					// 若返回的错误信息无需特殊处理，直接显示错误信息
					HBMain.instance.canvas.showMessageWithListener(text, this);
				}
				else {
					// 需要特殊处理的错误信息
					final String dialogText = text.substring(prefix.length());
					commands.addItem(100053, "", "返回", 1);

					HBMain.instance.canvas.showDialog(dialogText, commands, this);
				}
			} else {
				String text = msg.text;
				// Null or empty text shows the fixed notice without this listener and stops here.
				if (text == null || "".equals(text)) {
					text = FREE_CALL_NOTICE;
					HBMain.instance.canvas.showMessage(text);
					return;
				}
				// 显示错误信息
				HBMain.instance.canvas.showMessageWithListener(text, this);
			}
		}
		catch (Exception e) {
			// Any exception in execute ends in the same notice that an empty reply shows.
			String text = FREE_CALL_NOTICE;
			HBMain.instance.canvas.showMessage(text);
		}
	}

	/**
	 * 菜单列表被选择时的处理方法
	 */
	public final void onCommand(MenuItem menu, int commandId) {
		switch (commandId) {
		case 200:
			// 获取用户输入数据
			phone = menu.getItem(0).getFooter();

			// 判断用户输入
			if ("".equals(phone) || phone.length() > 16 || phone.length() < 7) {
				HBMain.instance.canvas.showMessageWithListener("您输入的手机号码不规范，请重新输入！", this);
			}
			else if (FormScreen.isDigits(phone)) {
				// 显示等待画面
				HBMain.instance.canvas.showNotice("申请赠送话费中...");

				// 保存输入手机号码信息
				Settings.setPhone(phone);

				// 执行验证用户过程
				HBMain.instance.worker.execute(this);
			}
			else {
				HBMain.instance.canvas.showMessageWithListener("您的输入信息中存在非法字符，请重新输入！", this);
			}
			break;

		case 100027:

			new NumberDialog(serverData);

			break;

		case 100053:

			final LoginScreen login = new LoginScreen();
			login.onShow(null);

			break;
		}
	}
}
