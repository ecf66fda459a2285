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

	/**
	 * Fallback text used when the server gives no message or the request throws.
	 */
	private static String FREE_CALL_NOTICE = "现在申请免费话费的人数过多，不妨先看看精彩的新闻、小说，和欣赏一下美图，稍后再试一试申请免费话费。";

	/**
	 * 构造函数.
	 */
	public FreeCallPage() {
		phone = Settings.getPhone();

		buildScreen();
	}

	/**
	 * 显示界面.
	 */
	public final void buildScreen() {
		final MenuItem m = new MenuItem();
		m.title = "获取免费话费";
		m.label = "郑重声明：填写的手机号码将用来获取赠送话费，不会产生其他任何费用。如果您已经是掌上宝用户，请选择“已有账号”填写账号。";
		m.addItem(3, "0", "您的手机号码", phone, 16);

		final CommandList l = new CommandList();
		l.addItem(200, "", "确认", -1);
		l.addItem(100053, "", "已有账号", 1);

		HBMain.instance.canvas.presentDialog(m, l, this);
	}

	public final void onShow(final PageState pb) {
	}

	/**
	 * 申请免费话费方法
	 */
	public final void execute() {
		try {
			final ServerRequest cc = new ServerRequest();
			final DecodeTables dt = new DecodeTables();
			final ItemInfo v = new ItemInfo();

			final OutputHolder s = new OutputHolder();
			final OutputHolder s2 = new OutputHolder();
			final OutputHolder s3 = new OutputHolder();
			final OutputHolder s4 = new OutputHolder();

			final String phone = this.phone;
			// Sent as an empty string; the alias from Settings goes in the password position.
			final String wanuid = "";
			final String pw = Settings.getAlias();

			final int m = cc.loginWithToken(phone, wanuid, pw, dt, v, s2,
					s, s3, s4);
			final CommandList l = new CommandList();

			if (m == 0) {
				// On success the extra-info flag is stored as "1", and s4 is kept for the number
				// dialog opened by command 100027.
				SettingsStore.setExtraInfo("1");
				serverData = s4.text;

				// 显示获赠页面
				l.addItem(100027, "", "确定", 1);
				HBMain.instance.canvas.showDialog(s3.text, l, this);

			}
			else if (m == -1) {
				final String st = "####";

				final String s5 = s3.text;
				// Error text that starts with "####" is shown, without that prefix, in a dialog
				// with a return command. Other error text is shown as an alert.
				final boolean b = s5.startsWith(st);

				if (!b) {
					// 若返回的错误信息无需特殊处理，直接显示错误信息
					HBMain.instance.canvas.showMessageWithListener(s5, this);
				}
				else {
					// 需要特殊处理的错误信息
					final String adstr = s5.substring(st.length());
					l.addItem(100053, "", "返回", 1);

					HBMain.instance.canvas.showDialog(adstr, l, this);
				}
			} else {
				String s5 = s3.text;
				// An empty or null error message falls back to the notice, shown as a plain
				// message with no callback.
				if (s5 == null || "".equals(s5)) {
					s5 = FREE_CALL_NOTICE;
					HBMain.instance.canvas.showMessage(s5);
					return;
				}
				// 显示错误信息
				HBMain.instance.canvas.showMessageWithListener(s5, this);
			}
		}
		catch (Exception e) {
			String s5 = FREE_CALL_NOTICE;
			HBMain.instance.canvas.showMessage(s5);
		}
	}

	/**
	 * 菜单列表被选择时的处理方法
	 */
	public final void onCommand(MenuItem m, int i) {
		switch (i) {
		case 200:
			// 获取用户输入数据
			phone = m.getItem(0).getFooter();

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
