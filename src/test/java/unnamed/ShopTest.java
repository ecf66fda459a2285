package unnamed;

import com.dft.hb.frame.HBMain;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShopTest {

    /** Waits until the menu shows a page with these rows. */
    private static void showsRows(String... rows) {
        List<String> expected = Arrays.asList(rows);
        // titles can be null while a page loads, so it is checked first.
        App.waitFor(() -> App.onMenu() && App.current().titles != null
                && expected.equals(Arrays.asList(App.current().titles)));
    }

    private static MenuItem form() {
        // A type 3 item is the order form.
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 3);
        return App.page();
    }

    /** 商城浏览 → 手机数码 → its second page → 索爱K790's order form. */
    private static MenuItem openOrderForm() {
        App.signIn();
        App.open("21", "商城浏览");
        showsRows("手机数码", "家用电器", "服装鞋帽");
        App.keys(App.FIRE);
        showsRows("诺基亚N73", "摩托罗拉E6", "三星D908");
        // Key 6 goes to the next page, so pageNo becomes 2.
        App.keys('6');
        showsRows("索爱K790", "商品图片");
        assertEquals(2, App.current().pageNo);
        App.keys(App.FIRE);
        return form();
    }

    /** Back, page by page, to the shop's wheel page, then to the call page. */
    private static void leaveShop() {
        App.keys(App.SOFT_RIGHT);
        showsRows("手机数码", "家用电器", "服装鞋帽");
        App.keys(App.SOFT_RIGHT);
        App.waitFor(() -> "21".equals(App.current().key));
        // Returns to the call page so the next test starts from the same place.
        HBMain.instance.canvas.showPanel(HBMain.instance.menus.findMenu("HBPhoneCall"));
    }

    @Test
    public void shopListsPagingOrderFormAndPictures() {
        MenuItem form = openOrderForm();
        assertTrue(form.label, form.label.startsWith("索爱K790\n单价：1680.00元"));
        // Submitting with the quantity empty must warn.
        App.keys(App.SOFT_LEFT);
        assertEquals("您输入的内容为空，请重新输入！", App.message());
        App.keys(App.SOFT_RIGHT);
        // the note after the quantity may stay empty
        assertEquals("备注", form().getItem(1).getDetail());
        form().getItem(0).setFooter("2");
        App.keys(App.SOFT_LEFT);
        String answer = App.message();
        // 2 items at 1680.00 yuan come to 3360.00 yuan.
        assertTrue(answer, answer.contains("数量2件，共计3360.00元"));
        App.keys(App.SOFT_RIGHT);
        form();
        App.keys(App.SOFT_RIGHT);
        showsRows("索爱K790", "商品图片");

        App.keys(App.DOWN, App.FIRE);
        // A type 8 item is the picture page, 第1/2页 on the first of its two pages.
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 8);
        assertTrue(App.page().getItem(0).getDetail().startsWith("手机数码商品图片（第1/2页）"));
        App.keys(App.RIGHT);
        App.waitFor(() -> App.page() != null && App.page().getItem(0).getImages() != null);
        Image[] pictures = App.page().getItem(0).getImages();
        assertEquals(3, pictures.length);
        int[] pixel = new int[1];
        pictures[0].getRGB(pixel, 0, 1, 20, 20, 1, 1);
        // Opaque blue at (20, 20) shows the picture was decoded, and its width is 120.
        assertEquals(0xFF0000FF, pixel[0]);
        assertEquals(120, pictures[0].getWidth());
        App.keys(App.SOFT_RIGHT);
        showsRows("索爱K790", "商品图片");
        leaveShop();
    }

    @Test
    public void aTapOnTheLeftLabelRunsThePopupEntryChosen() {
        App.signIn();
        App.open("21", "商城浏览");
        showsRows("手机数码", "家用电器", "服装鞋帽");
        App.keys(App.FIRE);
        showsRows("诺基亚N73", "摩托罗拉E6", "三星D908");
        // 选项, then 下一页 (the entry under 点击查看), confirmed by a tap on the 选项 label
        App.keys(App.SOFT_LEFT, App.DOWN);
        // the list view (MenuScreen.optionPanel) puts the label at leftButtonX, buttonY
        Object list = App.field(HBMain.instance.canvas.mainPanel, "optionPanel");
        // The 2-pixel offset puts the tap inside the label rather than on its edge.
        App.tap((Integer) App.field(list, "leftButtonX") + 2, (Integer) App.field(list, "buttonY") + 2);
        showsRows("索爱K790", "商品图片");
        assertEquals(2, App.current().pageNo);
        leaveShop();
    }

    @Test
    public void orderFormTakesOnlyAShortNumberAboveZero() {
        openOrderForm();
        // The quantity must be digits only and above zero, and 1000 is refused as too long.
        String[][] cases = {{"ab", "您的输入信息中存在非法字符，输入内容只能为数字，请重新输入！"},
                {"0", "您输入的信息不正确，请重新输入！"}, {"1000", "您的输入信息不规范，请重新输入！"}};
        for (String[] c : cases) {
            form().getItem(0).setFooter(c[0]);
            App.keys(App.SOFT_LEFT);
            assertEquals(c[0], c[1], App.message());
            App.keys(App.SOFT_RIGHT);
        }
        form();
        App.keys(App.SOFT_RIGHT);
        showsRows("索爱K790", "商品图片");
        leaveShop();
    }

    @Test
    public void walletCardRowRechargesTheShoppingWallet() {
        App.signIn();
        App.open("21", "购物钱包");
        showsRows("查询余额", "购物充值", "替人充值", "购物说明");
        App.keys(App.DOWN, App.FIRE);
        showsRows("移动充值卡", "联通充值卡", "电信充值卡", "更多充值卡", "银 行 转 账");
        // The third row is 电信充值卡.
        App.keys(App.DOWN, App.DOWN, App.FIRE);
        MenuItem form = form();
        // Card 29 is odd, so it is worth 50 yuan.
        form.getItem(0).setFooter("130000029");
        form.getItem(1).setFooter("20000029");
        form.getItem(2).setFooter("50");
        App.keys(App.SOFT_LEFT);
        String answer = App.message();
        assertTrue(answer, answer.startsWith("购物钱包充值成功") && answer.contains("已充入50.00元"));
        App.keys(App.SOFT_RIGHT);
        HBMain.instance.canvas.showPanel(HBMain.instance.menus.findMenu("HBPhoneCall"));
    }
}
