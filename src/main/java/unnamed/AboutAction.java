/*
 * Shows a fixed multi-line text as a message on the shared canvas when its screen opens; commands
 * and screen building use inherited empty defaults.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

public final class AboutAction extends ActionHandler {
   public final void onShow(PageState state) {
      HBMain.instance.canvas.showMessage("畅联通4.9.5\n电脑访问 : http://www.portal.example\n手机访问: http://wap.portal.example\n客服电话: 0123-4567890\n投诉热线: 0123-4567891\n客服QQ: 100000000\n客服论坛：http://space.bizapp.qq.com/100000000\n畅联通将竭诚为您服务,一起“让中国老百姓享受合理的通信价格”!");
   }
}
