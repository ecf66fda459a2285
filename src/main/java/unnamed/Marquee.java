package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Marquee {
   private String currentText;
   private Vector messages;
   private int bgColor;
   private int textX;
   private Font font;
   private int x;
   private int y;
   private int textY;
   private int width;
   private int height;
   private int textWidth;
   private int startX;
   private int clipWidth;
   private int clipHeight;
   private int index;
   private boolean running;
   private String timeText;
   private int tick;
   private int lastIndex;

   public Marquee(int x, int y, int startX, int height, int clipWidth, int clipHeight, int width, Font font) {
      this.timeText = "";
      this.messages = new Vector();
      this.currentText = "";
      this.bgColor = 16777215;
      this.font = font;
      this.startX = startX;
      this.textX = startX;
      this.clipWidth = clipWidth;
      this.clipHeight = clipHeight;
      this.x = x;
      this.y = y;
      this.width = startX;
      this.height = height;
      this.textY = (height - this.font.getHeight()) / 2 + y;
      this.textWidth = this.font.stringWidth(this.currentText);
      this.index = 0;
      this.timeText = currentTime();
      this.lastIndex = Integer.parseInt(HBMain.instance.menus.wheelOrder[PageState.wheelSlot]);
      this.loadMessages();
   }

   private void loadMessages() {
      String[] defaults = new String[]{"上传了通讯录，卡丢了也不用担心，随时可找回。而且还能直接调用，很方便", "开通随身小秘书功能，可以享受专人全天候支持，更多个性化服务", "快到个人设置里设置您的个人资料吧，这样别人才容易找到你哦", "将喜欢的，经常使用的菜单放在这里，使用起来更方便了", "畅联通尊贵会员级别体系全新上线，尊贵会员独享会员语音通道，接通迅速，音质更佳，积分也可换取贵宾身份，详情请垂询畅联通客服人员", "群发短信，群发留言，形式多样，畅通无阻。还有精彩短信内容任你挑", "提供多种充值方式，充值话费更加方便", "可在账户信息下面更改主叫号码哦", "最新充值优惠，最新公告，最新消息，尽在系统信息", "即时彩票开奖信息查询，身份证查询，区号邮编查询，号码归属查询", "聚焦新闻热点，涵盖国际，社会，军事，奇闻，娱乐，体育，科技等资讯，让信息时代的你能够与时俱进", "开心笑话，星座占卜，影评乐评，经典语录，爱娱乐，爱休闲", "情感故事，恋爱秘籍，健康资讯，时尚女人，职场人生，更多内容尽在生活频道", "青春言情，玄幻武侠，悬疑恐怖，军事历史····当下最热门小说，应有尽有，快进来泡小说吧", "美女、动漫、风景、汽车，非主流等各类手机壁纸，任你收藏", "多种单机和网游精品，各种类型任你挑选，赶快来找到属于你的游戏", "各种软件一应俱全，让你的手机变成iphone，花样天天变", "最酷炫的手机主题，最新最热门的手机铃声，快来下载吧"};

      for(int i = 0; i < defaults.length; ++i) {
         this.messages.addElement(defaults[i]);
      }

   }

   public final void addMessage(String message) {
      if (message == null) {
         message = "";
      }

      this.messages.addElement(message);
   }

   public final String getTimeText() {
      return this.timeText;
   }

   private static String currentTime() {
      Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = calendar.get(Calendar.MINUTE);
      String hourText = String.valueOf(hour);
      String minuteText = String.valueOf(minute);
      if (hourText.length() < 2) {
         hourText = "0" + hourText;
      }

      if (minuteText.length() < 2) {
         minuteText = "0" + minuteText;
      }

      return hourText + ":" + minuteText;
   }

   public final void clearMessages() {
      if (this.messages.size() > 0) {
         this.messages.removeAllElements();
      }

   }

   public final void start(int unused) {
      this.running = true;
      this.tick = 0;
      (new RepaintTicker(this, 2)).start();
   }

   public final void stop() {
      if (this.running) {
         this.running = false;
         HBMain.instance.canvas.repaint(0, this.y, this.width, this.height);
      }

   }

   public final boolean isRunning() {
      return this.running;
   }

   public final void scroll(int step) {
      this.textX -= step;
      if (this.textX < this.x - this.textWidth) {
         this.textX = this.startX;
      }

      this.index = Integer.parseInt(HBMain.instance.menus.wheelOrder[PageState.wheelSlot]);
      if (this.lastIndex != this.index) {
         this.textX = this.startX;
         this.lastIndex = this.index;
      }

   }

   public final void paint(Graphics graphics) {
      graphics.setColor(this.bgColor);
      graphics.setClip(this.x, this.y, this.width, this.height);
      graphics.setColor(0);
      graphics.drawRoundRect(this.x, this.y, this.width, this.height, 5, 5);
      graphics.setColor(16777215);
      graphics.fillRoundRect(this.x + 1, this.y + 1, this.width - 3, this.height - 3, 5, 5);
      if (this.messages != null) {
         if (this.messages.size() > 0 && this.messages.size() >= this.index + 1) {
            this.currentText = (String)this.messages.elementAt(this.index);
            if (this.currentText != null) {
               this.textWidth = this.font.stringWidth(this.currentText);
               graphics.setColor(21, 52, 97);
               graphics.drawString(this.currentText, this.textX, this.textY, 20);
            }
         }

         graphics.setClip(0, 0, this.clipWidth, this.clipHeight);
      }

   }

   static boolean isRunningOf(Marquee marquee) {
      return marquee.running;
   }

   static int getTickOf(Marquee marquee) {
      return marquee.tick;
   }

   static void setTickOf(Marquee marquee, int tick) {
      marquee.tick = tick;
   }

   static int getXOf(Marquee marquee) {
      return marquee.x;
   }

   static int getYOf(Marquee marquee) {
      return marquee.y;
   }

   static int getWidthOf(Marquee marquee) {
      return marquee.width;
   }

   static int getHeightOf(Marquee marquee) {
      return marquee.height;
   }

   static String getTimeTextOf(Marquee marquee) {
      return marquee.timeText;
   }

   static String currentTimeOf(Marquee marquee) {
      return currentTime();
   }

   static void setTimeTextOf(Marquee marquee, String timeText) {
      marquee.timeText = timeText;
   }

   static int getClipWidthOf(Marquee marquee) {
      return marquee.clipWidth;
   }

   public Marquee() {
   }

   // Interleaves a zero char before each char, then hex-encodes every char of the result in two
   // digits, so each original char below 256 becomes four hex digits.
   public static String toHex(String text) {
      String padded = "";

      for(int i = 0; i < text.length(); ++i) {
         padded = padded + '\u0000' + text.charAt(i);
      }

      String result = "";

      for(int i = 0; i < padded.length(); ++i) {
         char ch = padded.charAt(i);
         String hex;
         if (ch <= 15) {
            hex = "0" + Integer.toHexString(ch);
         } else {
            hex = Integer.toHexString(ch);
         }

         result = result + hex;
      }

      return result;
   }
}
