package unnamed;

import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each test registers a new account, so the server's phone book starts empty, and points the
 * phone's contacts at its own temp file.
 */
public class ContactSyncTest {

    private static Path book;

    /** A new account (so an empty phone book on the server) and the phone's contact file with these lines. */
    private static void start(String... lines) throws IOException {
        App.start();
        // The name is "139" plus up to eight digits of nanoTime, so each run registers a different
        // account; 0 is the success result.
        assertEquals(0, ServerRequest.register("139" + (System.nanoTime() % 100000000), new String[0],
                new OutputHolder()));
        book = Files.createTempFile("contacts", ".txt");
        // The file is deleted only when the JVM exits, not after the test; each start() makes a
        // new one.
        book.toFile().deleteOnExit();
        // Must be set before any sync, since the app reads and writes the phone's contacts through
        // this file.
        System.setProperty("stub.pim.file", book.toString());
        write(lines);
    }

    private static void write(String... lines) throws IOException {
        Files.write(book, Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    private static List<String> read() throws IOException {
        return Files.readAllLines(book, StandardCharsets.UTF_8);
    }

    /** Chooses a 通讯录 row (上传通讯录 / 下载通讯录), keeps the list the chooser offers, and returns the result text. */
    private static String sync(String row) {
        App.open("HBAddBook", row);
        // Waits for the chooser titled 通讯录 so the soft key below reaches it and not the page still
        // shown.
        App.waitFor(() -> App.page() != null && "通讯录".equals(App.page().getItem(0).getDetail()));
        App.keys(App.SOFT_LEFT);
        String message = App.message();
        App.back();
        return message;
    }

    @Test
    public void uploadThenDownloadBringsTheContactsBack() throws IOException {
        start("张三,,,13800000001", ",Li,Si,13900000002", "王五,,,13700000003,01012345678");
        // one record per number; a contact with only name parts is sent as given name then family name
        assertEquals("上传电话簿成功 ,上传 4条记录。", sync("上传通讯录"));
        // Empties the phone's file so every line after the download comes from the server.
        write();
        assertEquals("下载电话簿成功  ,更新 4条记录。", sync("下载通讯录"));
        // Three contacts with four numbers give four lines; the name is repeated in the third
        // field, and "Li"/"Si" come back as "Si Li".
        assertEquals(Arrays.asList("张三,,张三,13800000001", "Si Li,,Si Li,13900000002", "王五,,王五,13700000003",
                "王五,,王五,01012345678"), read());
    }

    @Test
    public void settingsChooseHowUploadAndDownloadMeetStoredContacts() throws IOException {
        start("张三,,,13800000001");
        App.open("HBAddBook", "帮 助 中 心");
        assertTrue(App.message().contains("以服务器数据为准"));
        App.back();
        try {
            // 功能设置: upload 以服务器数据为准 (second option of the first choice), then 保存
            App.open("HBAddBook", "功 能 设 置");
            App.form("电话薄设置");
            // Picks the second option of the first choice, which is stored as "1"; the first
            // option is "0".
            App.keys(App.FIRE, App.DOWN, App.FIRE, App.SOFT_LEFT, App.SOFT_LEFT);
            assertEquals("设置成功", App.message());
            App.back();
            assertEquals("1", SettingsStore.getUploadMode());
            assertEquals("0", SettingsStore.getDownloadMode());
            // shown again, the stored mode comes first and is kept by 保存
            App.open("HBAddBook", "功 能 设 置");
            App.form("电话薄设置");
            assertEquals("以服务器数据为准", App.page().getItem(0).getValues()[0]);
            App.keys(App.SOFT_LEFT);
            // The 设置成功 message is taken before leaving the page.
            App.message();
            App.back();
            assertEquals("1", SettingsStore.getUploadMode());

            sync("上传通讯录");
            // With upload mode "1" the server keeps 张三's 13800000001 and adds 李四.
            write("张三,,,13900000009", "李四,,,13600000006");
            sync("上传通讯录");
            // the server kept 张三's first number; download (覆盖方式) writes it over the phone's,
            // and gives 李四, whose number was deleted on the phone, his number back
            write("张三,,,13900000009", "李四,,,");
            assertEquals("下载电话簿成功  ,更新 2条记录。", sync("下载通讯录"));
            assertEquals(Arrays.asList("张三,,,13800000001", "李四,,,13600000006"), read());
        } finally {
            // Restores the default upload mode so later tests do not inherit mode "1".
            SettingsStore.setUploadMode("0");
        }
    }

    @Test
    public void appendingDownloadOfSeveralPagesAddsEveryRecord() throws IOException {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            // Numbers run 13800000100 to 13800000159.
            lines.add("张" + i + ",,," + (13800000100L + i));
        }
        start(lines.toArray(new String[0]));
        // Download mode "1" adds the downloaded records after the phone's own lines instead of
        // replacing them.
        SettingsStore.setDownloadMode("1");
        try {
            assertEquals("上传电话簿成功 ,上传 60条记录。", sync("上传通讯录"));
            assertEquals("下载电话簿成功  ,更新 60条记录。", sync("下载通讯录"));
            List<String> file = read();
            // 60 lines already on the phone plus 60 downloaded make 120.
            assertEquals(120, file.size());
            // The last downloaded record is 张59, whose number is 13800000100 + 59 = 13800000159.
            assertEquals("张59,,张59,13800000159", file.get(119));
        } finally {
            SettingsStore.setDownloadMode("0");
        }
    }

    @Test
    public void failuresShowTheirText() throws IOException {
        start();
        assertEquals("您选择的电话簿内容为空 ", sync("上传通讯录"));
        write("张三,,,13800000001");
        String pin = Settings.getPin();
        // An extra digit makes the PIN wrong; it is put back in finally so the other tests can
        // sign in.
        Settings.setPin(pin + "0");
        try {
            assertTrue(sync("下载通讯录").startsWith("账号或密码错误"));
        } finally {
            Settings.setPin(pin);
        }
        // startServer is in finally so a failed assertion does not leave later tests without a
        // server.
        App.stopServer();
        try {
            assertEquals(App.NETWORK_ERROR, sync("上传通讯录"));
        } finally {
            App.startServer();
        }
    }
}
