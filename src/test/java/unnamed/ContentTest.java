package unnamed;

import com.dft.hb.frame.HBMain;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ContentTest {

    /** A channel on the wheel, then one of its categories, whose list comes from the server. */
    private static PageState openList(String channel, String category, String key) {
        App.signIn();
        App.open(channel, category);
        // The dialog check matters: the list can be filled while the loading dialog is still up
        // and taking keys.
        App.waitFor(() -> key.equals(App.current().key) && App.current().total > 0 && !HBMain.instance.canvas.dialogShown);
        return App.current();
    }

    /** Moves to the row and opens it. */
    private static void openRow(String title) {
        PageState list = App.current();
        // Selects the row directly instead of with key presses; a missing title gives -1, which
        // the assertion catches.
        list.index = Arrays.asList(list.titles).indexOf(title);
        assertTrue(title, list.index >= 0);
        App.keys(App.FIRE);
    }

    /** The text of the article shown (a text page with the 正文/评论 tabs). */
    private static String article() {
        // A type 6 item is the article text page.
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 6);
        return App.page().getItem(0).getDetail();
    }

    /** Chooses a left soft-key command of the dialog shown by its label, as a user does. */
    private static void command(String label) throws ReflectiveOperationException {
        // leftButtons is private in TextPage, so it is read by reflection from the dialog shown.
        Field f = TextPage.class.getDeclaredField("leftButtons");
        f.setAccessible(true);
        CommandList[] left = (CommandList[]) f.get(HBMain.instance.canvas.dialogPage);
        int index = 0;
        // The label must be among the commands, or the loop runs past the end of the array.
        while (!left[index].getLabel().equals(label)) {
            index++;
        }
        // With one command the soft key runs it at once; with more it opens a popup that needs
        // DOWN moves and FIRE.
        App.keys(App.SOFT_LEFT);
        for (int i = 0; i < index && left.length > 1; i++) {
            App.keys(App.DOWN);
        }
        if (left.length > 1) {
            App.keys(App.FIRE);
        }
    }

    @Test
    public void newsListsTheServersArticlesAndOneOpensAndPagesToTheNext() throws Exception {
        PageState list = openList("2", "今日头条", "1137");
        assertEquals(Arrays.asList("全国铁路迎来春运高峰", "南方多地迎来降雨", "足球联赛新赛季开幕"), Arrays.asList(list.titles));
        openRow("全国铁路迎来春运高峰");
        String text = article();
        assertTrue(text, text.startsWith("全国铁路迎来春运高峰（1/2）\n今天是春运第十天"));
        // The article has two pages, and the right soft key shows the next one.
        App.keys(App.SOFT_RIGHT);
        App.waitFor(() -> article().startsWith("全国铁路迎来春运高峰（2/2）\n部分车站还开设了爱心通道。"));
        command("下一条");
        App.waitFor(() -> article().startsWith("南方多地迎来降雨"));
        // 下一条 moves the selection in the list's own PageState, so list.index follows the article
        // shown.
        assertEquals(1, list.index);
        command("上一条");
        App.waitFor(() -> article().startsWith("全国铁路迎来春运高峰（1/2）"));
        assertEquals(0, list.index);
        command("返回");
        App.waitFor(App::onMenu);
    }

    @Test
    public void searchListsTheMatchingArticlesAndAnEmptyWordIsWarned() throws Exception {
        App.signIn();
        App.open("HBComFunction", "帮我找找");
        App.form("帮我找找");
        // Submitting with the search field empty must warn instead of searching.
        App.keys(App.SOFT_LEFT);
        assertEquals("请输入搜索内容", App.message());
        App.keys(App.SOFT_RIGHT);
        App.form("帮我找找");
        App.page().getItem(1).setFooter("火星");
        App.keys(App.SOFT_LEFT);
        assertEquals("在新闻里没有找到“火星”。", App.message());
        App.keys(App.SOFT_RIGHT);
        App.waitFor(App::onMenu);
        App.open("HBComFunction", "帮我找找");
        App.form("帮我找找");
        App.page().getItem(1).setFooter("春运");
        App.keys(App.SOFT_LEFT);
        App.waitFor(() -> "search".equals(App.current().key) && !HBMain.instance.canvas.dialogShown);
        assertEquals(Arrays.asList("全国铁路迎来春运高峰"), Arrays.asList(App.current().titles));
        openRow("全国铁路迎来春运高峰");
        assertTrue(article().startsWith("全国铁路迎来春运高峰（1/2）"));
        command("返回");
        App.waitFor(App::onMenu);
    }

    @Test
    public void aPostedCommentAppearsInTheCommentList() throws Exception {
        openList("2", "今日头条", "1137");
        openRow("足球联赛新赛季开幕");
        article();
        command("发表评论");
        App.form("发表评论");
        // The suffix makes the comment differ between runs, so the check cannot match an older
        // comment.
        String comment = "揭幕战一定精彩" + System.nanoTime() % 1000;
        App.page().getItem(0).setFooter(comment);
        App.keys(App.SOFT_LEFT);
        // A type 7 item is the comment list.
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 7);
        assertEquals(comment, App.page().getItem(0).getValues()[0]);
        // The author shown is 网友 followed by the signed-in account code.
        assertEquals("网友" + Settings.getCode(), App.page().getItem(0).getOptions()[0]);
        // LEFT and RIGHT switch between the 正文 and 评论 tabs.
        App.keys(App.LEFT);
        assertTrue(article().startsWith("足球联赛新赛季开幕"));
        App.keys(App.RIGHT);
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 7);
        assertEquals(comment, App.page().getItem(0).getValues()[0]);
        App.keys(App.SOFT_RIGHT);
        App.waitFor(App::onMenu);
    }

    @Test
    public void theListPagesThroughItsOptionMenu() {
        PageState list = openList("2", "今日头条", "1137");
        // The second entry of the option menu loads page 2, which has a single row.
        App.keys(App.SOFT_LEFT, App.DOWN, App.FIRE);
        App.waitFor(() -> list.total == 1 && !HBMain.instance.canvas.isNoticeShown());
        assertEquals(2, list.pageNo);
        assertEquals(Arrays.asList("城市公交开通夜班线路"), Arrays.asList(list.titles));
        assertEquals("返回首页", list.extras[2]);
        // The third entry (返回首页) goes back to page 1 with its three rows.
        App.keys(App.SOFT_LEFT, App.DOWN, App.DOWN, App.FIRE);
        App.waitFor(() -> list.total == 3 && !HBMain.instance.canvas.isNoticeShown());
        assertEquals(1, list.pageNo);
    }

    @Test
    public void aWrongPinIsRefusedWithTheServersMessage() {
        openList("2", "今日头条", "1137");
        String pin = Settings.getPin();
        // An extra digit makes the PIN wrong; it is restored in finally.
        Settings.setPin(pin + "9");
        try {
            openRow("南方多地迎来降雨");
            assertEquals("账号或密码错误，请到【账户】→【账号设置】里重新设置。", App.message());
        } finally {
            Settings.setPin(pin);
        }
        App.keys(App.SOFT_RIGHT);
        App.waitFor(App::onMenu);
    }

    @Test
    public void aPictureOpensAndWhatIsKeptIsOnTheBookshelf() throws Exception {
        openList("9", "搞笑雷图", "1376");
        openRow("蓝色的海");
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 2);
        assertNotNull(App.page().getItem(0).getImage());
        command("收藏图片");
        assertTrue(App.message().endsWith("我的书架。"));
        App.keys(App.SOFT_RIGHT);
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 2);
        App.keys(App.SOFT_RIGHT);
        App.waitFor(App::onMenu);
        App.open("8", "我的书架");
        App.waitFor(() -> "100".equals(App.current().key) && App.current().total > 0);
        assertTrue(Arrays.asList(App.current().titles).contains("蓝色的海"));
    }

    @Test
    public void withTheMenusNotLoadedAChannelsCategoriesComeFromTheServer() {
        App.signIn();
        // With loaded false the channel's categories are requested from the server; the flag is
        // reset in finally.
        HBMain.instance.menuStore.loaded = false;
        try {
            HBMain.instance.canvas.showPanel(HBMain.instance.menus.findMenu("7"));
            App.waitFor(() -> "7".equals(App.current().key) && App.current().total > 0);
            assertEquals(Arrays.asList("情感驿站"), Arrays.asList(App.current().titles));
            // After that load, menu "818" has id 90201.
            assertEquals(90201, HBMain.instance.menus.findMenu("818").id);
        } finally {
            HBMain.instance.menuStore.loaded = true;
        }
    }

    @Test
    public void aPictureThatFitsTakesUpAndDownAndAfterAZoomTheNextPictureFitsAgain() {
        openList("9", "搞笑雷图", "1376");
        openRow("蓝色的海");
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 2);
        // up and down on a picture with no scroll bar, then zoom in (GAME_A, key 1) to 240 wide
        App.keys(App.DOWN, App.UP, '1');
        // The same TextPage object shows the next picture, so its fields are read again below.
        TextPage page = HBMain.instance.canvas.dialogPage;
        // running must be false, so the zoom has finished before the page is closed.
        App.waitFor(() -> ((Image) App.field(page, "image")).getWidth() == 240 && !(Boolean) App.field(page, "running"));
        App.keys(App.SOFT_RIGHT);
        App.waitFor(App::onMenu);
        openRow("红色的花");
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 2);
        // The second picture fits the screen again, so it has no scroll bar.
        assertNull(App.field(page, "scrollBar"));
        App.keys(App.SOFT_RIGHT);
        App.waitFor(App::onMenu);
    }

    @Test
    public void theCommentsPageNumberFormTakesAnEmptyEntry() throws Exception {
        openList("2", "今日头条", "1137");
        // Posts six comments, 出门带伞0 to 出门带伞5, directly through the server request before the
        // article is opened.
        for (int i = 0; i < 6; i++) {
            Vector keys = new Vector(), values = new Vector();
            keys.addElement("30002");
            values.addElement("出门带伞" + i);
            assertEquals(0, App.request(() -> ServerRequest.fetchGameData(1, "30002", keys, values, "2",
                    new ResultInfo(), new Vector(), new PageResult(), new DecodeTables(), new OutputHolder())));
        }
        openRow("南方多地迎来降雨");
        article();
        App.keys(App.RIGHT);
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 7);
        command("页面跳转");
        App.form("请输入页码：");
        // Confirms the page number form with its field left empty.
        App.keys(App.SOFT_LEFT);
        App.waitFor(() -> App.page() != null && App.page().getItem(0).type == 7);
        // After the empty entry, the last comment posted is shown first.
        assertEquals("出门带伞5", App.page().getItem(0).getValues()[0]);
        command("返回");
        App.waitFor(App::onMenu);
    }

    @Test
    public void boxScalingStaysInItsRowAndAveragesAlpha() {
        App.start();
        int white = 0xFFFFFFFF, black = 0xFF000000;
        int[] pixel = new int[1];
        // halving a 4x2 picture: the top row's right box is its own two white pixels
        Image image = Image.createRGBImage(new int[] {white, white, white, white, black, white, white, white}, 4, 2, true);
        new ImageTools().scaleImage(image, 2, 2, 1).getRGB(pixel, 0, 1, 1, 0, 1, 1);
        assertEquals(white, pixel[0]);
        // an opaque and a transparent pixel make one half-transparent one
        image = Image.createRGBImage(new int[] {white, 0x00FFFFFF}, 2, 1, true);
        new ImageTools().scaleImage(image, 1, 1, 1).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // Alphas 0xFF and 0x00 average to 255 / 2 = 127, which is 0x7F.
        assertEquals(0x7F, pixel[0] >>> 24);
    }
}
