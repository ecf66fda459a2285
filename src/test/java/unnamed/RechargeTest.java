package unnamed;

import com.dft.hb.frame.HBMain;

import org.junit.Test;

import java.util.Vector;

import stub.Forms;
import stub.Recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RechargeTest {

    /**
     * Card n of the stand-in's table: 9-digit number 130000001..130000030, 8-digit password 200000 + the same last
     * two digits; odd n 50 yuan, even 100.
     */
    private static String card(int n) {
        // For n below 10 a zero is padded: card(1) is "130000001" and password(1) is "20000001"; n
        // must stay below 100 to keep the lengths.
        return "1300000" + (n < 10 ? "0" : "") + n;
    }

    private static String password(int n) {
        return "200000" + (n < 10 ? "0" : "") + n;
    }

    /** Waits for the form with this title and types the texts into its first fields. */
    private static MenuItem fill(String title, String... texts) {
        MenuItem form = App.form(title);
        for (int i = 0; i < texts.length; i++) {
            // Texts fill the fields in order from the first; later fields are left as they are.
            form.getItem(i).setFooter(texts[i]);
        }
        return form;
    }

    /** Opens 更多充值卡 under this page and waits for the server's card list. */
    private static void openCardList(String page, boolean guest) {
        App.open(page, "更多充值卡");
        App.waitFor(() -> {
            // Local and guest recharge keep separate lists, and the wait also lets the loading
            // notice close.
            Vector fills = guest ? FillListTask.guestFills : FillListTask.localFills;
            return fills != null && fills.size() > 0 && !HBMain.instance.canvas.isNoticeShown();
        });
    }

    @Test
    public void cardRechargeRaisesTheBalanceByTheCardsValue() {
        App.signIn();
        String code = Settings.getCode();
        int before = Recharge.balance(code);
        App.open("HBLocalFill", "移动充值卡");
        fill("移动充值卡", card(1), password(1), "50");
        App.keys(App.SOFT_LEFT);
        String message = App.message();
        // Balances count hundredths of a yuan: card 1 is worth 50 yuan, so the balance rises by
        // 5000.
        assertEquals(before + 5000, Recharge.balance(code));
        assertTrue(message, message.startsWith("充值成功！账号" + code + "已充入50.00元"));
        App.keys(App.SOFT_RIGHT);
    }

    @Test
    public void missingCardNumberGivesTheScreensWarning() {
        App.signIn();
        App.open("HBLocalFill", "联通充值卡");
        fill("联通充值卡", "", password(2), "100");
        App.keys(App.SOFT_LEFT);
        assertEquals("请输入正确的充值卡号！", App.message());
        App.keys(App.SOFT_RIGHT);
        // Waits for the form to come back after the warning before leaving it.
        fill("联通充值卡");
        App.keys(App.SOFT_RIGHT);
    }

    @Test
    public void rechargeForAnotherAccountChecksTheConfirmationAndCreditsThatAccount() {
        App.signIn();
        String code = Settings.getCode();
        String other = App.otherAccount();
        int mine = Recharge.balance(code);
        int theirs = Recharge.balance(other);
        App.open("HBGuestFill", "移动充值卡");
        // The confirmation has an extra digit, so it must be refused before anything is credited.
        fill("移动充值卡", other, other + "1", card(4), password(4), "100");
        App.keys(App.SOFT_LEFT);
        assertEquals("您两次输入的替人充值的账号或手机号码不一致，请重新输入！", App.message());
        App.keys(App.SOFT_RIGHT);
        fill("移动充值卡", other, other, card(4), password(4), "100");
        App.keys(App.SOFT_LEFT);
        assertTrue(App.message().startsWith("充值成功！账号" + other));
        // Card 4 is even, so it is worth 100 yuan: 10000 to the other account, and nothing to the
        // signed-in one.
        assertEquals(theirs + 10000, Recharge.balance(other));
        assertEquals(mine, Recharge.balance(code));
        App.keys(App.SOFT_RIGHT);
    }

    @Test
    public void aCardFromTheServersListSubmitsItsFields() {
        App.signIn();
        String code = Settings.getCode();
        int before = Recharge.balance(code);
        // The server's list must be loaded first, or the HBLocalOtherFillApp rows do not exist.
        openCardList("HBLocalFill", false);
        App.open("HBLocalOtherFillApp", "电信充值卡");
        MenuItem form = fill("电信充值卡", card(6), password(6), "100");
        assertEquals("支持面额50、100元的全国电信充值卡。", form.label);
        App.keys(App.SOFT_LEFT);
        assertTrue(App.message().startsWith("充值成功！账号" + code + "已充入100.00元"));
        assertEquals(before + 10000, Recharge.balance(code));
        App.keys(App.SOFT_RIGHT);
    }

    /**
     * The server flags the group's account field, so the app adds the confirmation field after it; the group has
     * no note, so it holds fewer options than the second.
     */
    @Test
    public void aGuestCardFromTheServersListGetsTheConfirmationFieldAndCreditsTheOtherAccount() {
        App.signIn();
        String other = App.otherAccount();
        int theirs = Recharge.balance(other);
        openCardList("HBGuestFill", true);
        App.open("HBGuestOtherFillApp", "电信充值卡");
        MenuItem form = fill("电信充值卡", other, other, card(8), password(8), "100");
        // Five fields: account, its confirmation, card number, password and amount.
        assertEquals(5, form.getItems().length);
        assertEquals("确认充值账号或手机号码", form.getItem(1).getDetail());
        App.keys(App.SOFT_LEFT);
        assertTrue(App.message().startsWith("充值成功！账号" + other));
        assertEquals(theirs + 10000, Recharge.balance(other));
        App.keys(App.SOFT_RIGHT);
    }

    @Test
    public void rechargeHelpRowsShowTheirTexts() {
        App.start();
        App.open("HBCharge", "充值说明");
        assertTrue(App.message().startsWith("****充值卡充值方式****"));
        App.keys(App.SOFT_RIGHT);
        App.open("HBSysAdmin", "帮助中心");
        assertTrue(App.message().startsWith("1、国内不分长短途"));
        App.keys(App.SOFT_RIGHT);
    }

    @Test
    public void cardDeliveryShowsTheServersText() {
        App.signIn();
        App.open("HBLocalFill", "送 卡 上 门");
        String message = App.message();
        assertTrue(message, message.startsWith("送卡上门：电信充值卡、神州行全国卡") && message.contains(Settings.getCode()));
        App.keys(App.SOFT_RIGHT);
    }

    @Test
    public void transferNoticeReachesTheServerWithTheChosenBank() {
        App.signIn();
        String code = Settings.getCode();
        App.open("HBLocalFill", "银 行 转 账");
        MenuItem form = fill("转账通知");
        assertEquals(code, form.getItem(0).getFooter());
        form.getItem(1).setFooter("200");
        // The third bank of four is checked.
        form.getItem(2).setCheckedArray(new boolean[] {false, false, true, false});
        App.keys(App.SOFT_LEFT);
        String message = App.message();
        assertTrue(message, message.contains("中国建设银行转入200元"));
        // The server records the notice as bank, account, amount and 话费.
        assertEquals("中国建设银行," + code + ",200,话费", Recharge.lastNotice(code));
        App.keys(App.SOFT_RIGHT);
    }

    @Test
    public void serverFormSendsTheTypedFields() throws Exception {
        App.signIn();
        App.open("HBCustomer", "投诉建议");
        // The submit waits on the worker, under the notice, while the server has not answered.
        fill("投诉建议", "13812345678", "希望增加夜间客服");
        // The first submit waits under the notice because the server does not answer; the right
        // soft key leaves it, and the second submit is answered.
        App.submitUnanswered();
        App.keys(App.SOFT_RIGHT);
        App.open("HBCustomer", "投诉建议");
        fill("投诉建议", "13812345678", "希望增加夜间客服");
        App.keys(App.SOFT_LEFT);
        assertTrue(App.message().startsWith("感谢您的投诉建议"));
        assertEquals("{联系电话=13812345678, 投诉或建议内容=希望增加夜间客服}", Forms.lastSent(Settings.getCode()).toString());
        App.keys(App.SOFT_RIGHT);
    }
}
