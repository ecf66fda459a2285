package unnamed;

import com.dft.hb.frame.HBMain;

import org.junit.Test;

import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AccountTest {

    /** Waits for a dialog other than the one with this text and returns its text. */
    private static String next(String before) {
        // Both a confirm dialog and its follow-up are text dialogs, so this waits until the shown
        // text differs from the one already read; message() alone would return the confirm text
        // again.
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 1
                && !before.equals(App.page().getItem(0).getDetail()));
        return App.message();
    }

    @Test
    public void notRegisteredTipLeadsToFreeCreditAndATrialCall() {
        App.start();
        // An empty code and PIN make the account unregistered, so 推荐好友 shows the 温馨提示 tip instead
        // of the referrer form.
        Settings.setCode("");
        Settings.setPin("");
        App.open("HBComFunction", "推荐好友");
        assertTrue(App.message().startsWith("温馨提示"));
        App.keys(App.SOFT_RIGHT);
        // Submits an empty number first to get the format warning before the real number.
        App.form("获取免费话费").getItem(0).setFooter("");
        App.keys(App.SOFT_LEFT);
        assertEquals("您输入的手机号码不规范，请重新输入！", App.message());
        App.keys(App.SOFT_RIGHT);
        // Uses a fresh 11-digit number each run so the server has not seen it. The value is
        // nanoTime mod 10^8, zero-padded to 8 digits (for example ...12345678 gives 13712345678).
        String phone = String.format("137%08d", System.nanoTime() % 100000000);
        App.form("获取免费话费").getItem(0).setFooter(phone);
        App.keys(App.SOFT_LEFT);
        String gift = App.message();
        assertEquals(0, Settings.getStatus());
        assertTrue(gift, gift.contains(Settings.getCode()) && gift.contains(Settings.getPin()));
        App.keys(App.SOFT_RIGHT);
        // The trial page opens after the gift dialog closes, so this waits for a label naming the
        // number just registered.
        App.waitFor(() -> App.page() != null && App.page().label != null && App.page().label.contains(phone));
        MenuItem trial = App.page();
        assertTrue(trial.label, trial.label.contains(phone));
        trial.getItem(0).setFooter("13600000001");
        App.keys(App.SOFT_LEFT);
        assertEquals("正在为您回拨13600000001，请稍候接听来电。", App.message());
        App.back();
    }

    @Test
    public void aPhoneThatHasCreditIsSentToTheLogInForm() {
        App.signIn();
        new FreeCallPage();
        App.form("获取免费话费").getItem(0).setFooter(Settings.getPhone());
        App.keys(App.SOFT_LEFT);
        assertEquals("本机号码" + Settings.getPhone() + "已经领取过免费话费，请用已有账号登录。", App.message());
        App.keys(App.SOFT_RIGHT);
        // The log-in form opens prefilled with the stored code.
        assertEquals(Settings.getCode(), App.form("账号设置").getItem(1).getFooter());
        App.back();
    }

    @Test
    public void logInRefusesAWrongPinAndTakesTheRightOne() {
        App.signIn();
        String pin = Settings.getPin();
        App.open("HBAccount", "账号设置");
        App.form("账号设置");
        App.keys(App.SOFT_LEFT);
        assertEquals("密码不能为空！", App.message());
        App.keys(App.SOFT_RIGHT);
        // Appending a digit always gives a wrong PIN. The next assert checks that a refused log-in
        // leaves the stored PIN unchanged.
        App.form("账号设置").getItem(2).setFooter(pin + "9");
        App.keys(App.SOFT_LEFT);
        assertEquals("账号或密码错误，请到【账户】→【账号设置】里重新设置。", App.message());
        assertEquals(pin, Settings.getPin());
        App.keys(App.SOFT_RIGHT);
        App.form("账号设置").getItem(2).setFooter(pin);
        App.keys(App.SOFT_LEFT);
        String done = App.message();
        assertTrue(done, done.startsWith("账号设置成功！账号" + Settings.getCode() + "已绑定本机号码" + Settings.getPhone()));
        App.back();
    }

    @Test
    public void changedPinLogsInAfterwards() {
        App.signIn();
        String old = Settings.getPin();
        // Picks whichever of two PINs differs from the current one, so the change is a real one on
        // every run.
        String pin = old.equals("2468") ? "1357" : "2468";
        App.open("HBAccount", "修改密码");
        App.form("修改密码");
        App.keys(App.SOFT_LEFT);
        assertEquals("旧密码不能为空！", App.message());
        App.keys(App.SOFT_RIGHT);
        MenuItem page = App.form("修改密码");
        page.getItem(0).setFooter(old);
        page.getItem(1).setFooter(pin);
        page.getItem(2).setFooter(pin);
        App.keys(App.SOFT_LEFT);
        assertEquals("密码修改成功，请牢记您的新密码。", App.message());
        assertEquals(pin, Settings.getPin());
        App.back();
        // After the change, the old PIN must be refused by the server (-1), not just replaced
        // locally.
        assertEquals(-1, ServerRequest.bindAccount(Settings.getPhone(), Settings.getCode(), old, new DecodeTables(),
                new ItemInfo(), new Vector(), new OutputHolder()));
        App.open("HBAccount", "账号设置");
        App.form("账号设置").getItem(2).setFooter(pin);
        App.keys(App.SOFT_LEFT);
        assertTrue(App.message().startsWith("账号设置成功"));
        App.back();
    }

    @Test
    public void retrievePasswordSendsTheAccountToTheStoredPhone() {
        App.signIn();
        App.open("HBAccount", "找回密码");
        App.form("设置号码").getItem(0).setFooter("");
        App.keys(App.SOFT_LEFT);
        assertEquals("您输入的号码不符合规范，请重新输入！", App.message());
        App.keys(App.SOFT_RIGHT);
        App.form("设置号码").getItem(0).setFooter(Settings.getPhone());
        App.keys(App.SOFT_LEFT);
        String confirm = App.message();
        assertEquals("账号和密码将以短信发送到" + Settings.getPhone() + "，确认发送吗？", confirm);
        App.keys(App.SOFT_LEFT);
        assertEquals("已发送到" + Settings.getPhone() + "。短信内容：您的账号" + Settings.getCode() + "，密码"
                + Settings.getPin() + "。", next(confirm));
        App.back();
    }

    @Test
    public void callerNumberChangesWithTheCodeTheServerSent() {
        App.signIn();
        // Clears the stored number and pending code so the visit starts from the 获取验证码 prompt.
        SettingsStore.setMainNumber("");
        ChangePhone.setPendingCode("");
        App.open("HBAccount", "更改主叫");
        MenuItem prompt = App.form("获取验证码");
        assertTrue(prompt.label, prompt.label.contains(Settings.getPhone()));
        App.keys(App.SOFT_LEFT);
        // An empty number is refused without a dialog, so the same form stays shown.
        assertSame(prompt, App.page());
        String number = String.format("135%08d", System.nanoTime() % 100000000);
        prompt.getItem(0).setFooter(number);
        App.keys(App.SOFT_LEFT);
        String sent = App.message();
        // Keeps the digits after 验证码 at the end of the message, so "...验证码1234。" gives "1234". If
        // the text does not match, replaceAll leaves it whole.
        String code = sent.replaceAll(".*验证码(\\d+)。$", "$1");
        App.keys(App.SOFT_RIGHT);
        // Appending a digit always makes the code wrong.
        App.form("更改主叫").getItem(1).setFooter(code + "0");
        App.keys(App.SOFT_LEFT);
        assertEquals("验证码错误，请重新输入。", App.message());
        // A later visit (the code form has no 返回) goes straight to the code form with the stored number.
        App.open("HBAccount", "更改主叫");
        MenuItem change = App.form("更改主叫");
        assertEquals(number, change.getItem(0).getFooter());
        change.getItem(1).setFooter(code);
        App.keys(App.SOFT_LEFT);
        // No dialog text is checked here. Success shows as the stored phone becoming the new
        // number once the dialog closes.
        App.waitFor(() -> number.equals(Settings.getPhone()) && !HBMain.instance.canvas.dialogShown);
        OutputHolder held = new OutputHolder();
        // Checks that the server also holds the new number, not only the local settings.
        assertEquals(0, ServerRequest.requestUserCheck(new DecodeTables(), held));
        assertTrue(held.text, held.text.contains(number));
    }

    @Test
    public void referrerIsStoredForTheAccount() throws Exception {
        App.signIn();
        String referrer = App.otherAccount();
        App.open("HBComFunction", "推荐好友");
        App.form("设推荐人").getItem(0).setFooter("");
        App.keys(App.SOFT_LEFT);
        assertEquals("请输入推荐人", App.message());
        App.back();
        App.open("HBComFunction", "推荐好友");
        App.form("设推荐人").getItem(0).setFooter(referrer);
        // The submit waits on the worker, under the notice, while the server has not answered.
        App.submitUnanswered();
        // After the network error, 返回 rebuilds the form, so the referrer is typed again.
        App.keys(App.SOFT_RIGHT);
        App.form("设推荐人").getItem(0).setFooter(referrer);
        App.keys(App.SOFT_LEFT);
        assertEquals("推荐人设置成功，您的推荐人是" + referrer + "。", App.message());
        App.back();
        App.open("HBComFunction", "推荐好友");
        assertEquals(referrer, App.form("设推荐人").getItem(0).getFooter());
        App.back();
    }

    @Test
    public void latestOffersShowTheServersText() {
        App.signIn();
        App.open("HBComFunction", "最新优惠");
        assertTrue(App.message().startsWith("最新优惠：\n1. "));
        App.back();
    }

    @Test
    public void balanceShownIsTheAccountsAfterACall() {
        App.signIn();
        Vector marquee = new Vector();
        assertEquals(0, ServerRequest.sendAccountCommand(0, new String[] {"13600000002"}, "0", new DecodeTables(),
                new ItemInfo(), marquee, new OutputHolder()));
        // The balance comes back in the first marquee entry behind the 您的余额： prefix, which is
        // stripped to compare with the shown balance.
        String left = ((UserInfo) marquee.elementAt(0)).getPhoneNumber().replace("您的余额：", "");
        App.open("HBAccount", "查询余额");
        assertEquals("您的账号" + Settings.getCode() + "当前余额为" + left + "。", App.message());
        App.back();
    }
}
