/*
 * Drives a recharge-card top-up screen. onShow picks the screen command from the page state and
 * either builds an input form or shows a fixed help text. The form is presented with this object
 * as listener, so its commands reach onCommand. onCommand checks the account, card number,
 * password, face value and, for guest keys, the target account, stores them in fields and hands
 * this object to the worker. execute, the Callback entry, reads those fields and action to send a
 * single or batch order and shows the result. onShow must run first, because request is only set
 * there.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

/**
  *充值卡充值处理
  */
public final class RechargeHandler implements ScreenHandler, Callback {
    /**
     * Set by onShow; every other method reads titles, index, key and pageKeys from it, so it must
     * be non-null before they run.
     */
    private PageState request = null;
    private String cardNo;                 //充值卡卡号
    private String cardPassword;      //充值卡密码
    private String faceValue;         //充值卡面额
    private int command;             //当前屏幕命令
    /**
     * Command id last passed to onCommand; execute uses it to choose a single (100018) or batch
     * (100019) order, and any other value leaves status at -1.
     */
    private int action; //选择的命令
    /**
     * Options for the current list entry, taken from the local or guest fill list by
     * request.index.
     */
    private FillOption[] items;
    /**
     * Parallel to inputValues: position i holds the hint of a form item and inputValues position i
     * holds its text. Both are created on the first batch submit and cleared on later ones.
     */
    private Vector fieldValues;
    private Vector inputValues;
    private String guestAccount;      //替人缴费的账号或手机号码
    private String confirmAccount;   //确认替人缴费的账号或手机号码

    /**
     * Set in execute from the page key: 0 for local keys, 1 for guest keys; a key in neither list
     * keeps the previous value, initially 0.
     */
    private int fillType;        //缴费类型
    /**
     * Decides the guest flag and input count sent by execute, independently of the page key.
     */
    private boolean guest = false; //默认为非替人缴费

    public RechargeHandler(boolean guest) {
      this.guest = guest;
    }

    public final void onShow(PageState page) {
      this.request = page;

      // With codes present the page is a list and index selects the entry's command; otherwise the
      // page id is the command.
      if (this.request.codes == null) {
        command = this.request.id;
      } else {
        command = this.request.codes[this.request.index];
      }
      // Seven values build a form and three show fixed help; any other value leaves the screen
      // unchanged.
      switch (command) {
        case 24640:
        case 24770:
        case 24771:
        case 210303:
        case 210304:
        case 210305:
        case 210306:
          buildScreen();
          break;

        case 24642:
          HBMain.instance.canvas.showMessage("****充值卡充值方式****\n"
              + "一、我要充值\n"
              + "1.充值卡号：序列号\n"
              + "例如神州行面值100元充值示范:07325192294592005\n"
              + "2.充值密码：神州行充值卡密码\n"
              + "3.充值面额：神州行充值卡上面的金额，例如30,50,100等\n"
              + "二、替人充值\n"
              + "1.替人充值的卡号或手机号码：您要替他人充值的掌上宝账号或手机号码\n"
              + "2.充值卡号、充值密码、充值面额（同上）\n"
              + "注:充值成功后,请等待3—5分钟后查询余额");
          break;
        case 80104:
          HBMain.instance.canvas.showMessage("1、国内不分长短途,统一资费, 每分钟0.15元，相比其它通讯费更便宜；"
              + "掌上宝更好的是，它可以多方群聊，最多可10人同时进行通话，计费标准是按人数倍率计算，且仅对发起方收取通话费用，其它参与方不进行收费。\n"
              + "2、使用本功能前，请先确认你的SIM卡是否已开通GPRS（无线上网功能）；"
              + "呼叫发起时会产生少量的GPRS流量费（约1KB，1-3分钱左右，省份有差异），"
              + "呼叫成功后就不再使用GPRS流量，建议使用当地的GPRS包月套餐，"
              + "关于如何开通GPRS包月，请拨打当地的免费电话：移动—10086、联通—10010咨询。\n"
              + "3、使用本功能前，需要先取得掌上宝账号："
              + "你可以在初次安装的【掌上宝】主菜单里操作："
              + "获取免费体验账号（仅限一次）,进行呼叫体验（1-10分钟）或者购买掌上宝开户卡；"
              + "如果需要继续使用本业务，请购买中国移动神州行充值卡或【掌上宝】充值卡充值。\n"
              + "4、进入掌上宝主菜单，在【账户】→【账号设置】里设置本机号码"
              + "（为初次打开掌上宝填入的本手机号码，不需要填入）、账户、密码，"
              + "以便进行拨打电话和查询账户余额等功能的操作；"
              + "【系统】→【网络设置】：可以在cmwap和cmnet代理连接间选择，默认cmnet。\n"
              + "5、此时可以操作【查询余额】核对开户卡里的话费余额。\n"
              + "6、使用【掌上宝】拨打电话的操作方法：\n"
              + "1）用户正确设置好账户和密码后，可以通过选择【双方通话】或【多方群聊】来操作发起电话呼叫。\n"
              + "2）在进行多方群聊过程中，呼叫发起人可以操作＊对方电话号码＃来增加或减少参与通话方。\n"
              + "3）注意：使用【掌上宝】拨打固定电话，号码前需要加区号。\n"
              + "7、充值说明：\n"
              + "1）【掌上宝】支持使用全国通用的中国移动充值卡充值。\n"
              + "2）打开【掌上宝】，在主菜单【充值】里选择对应的充值卡，然后在对应栏里填入充值卡卡号、密码、面额，操作完成后请等待2—5分钟后查询余额，核对【掌上宝】账户卡里的话费余额即充值成功。\n"
              + "最新优惠消息、本业务详细信息或有疑难问题，请访问业务主页：http://www.service.example/，客服电话: 0000-0000001，投诉热线: 0000-0000002，QQ:100000001。");
          break;
        case 210302:
          HBMain.instance.canvas.showMessage("常见问题：\n"
              + "1.如何付款？\n"
              + "掌上宝购物功能暂只支持“购物钱包”余额支付，"
              + "“购物钱包”和原有的掌上宝话费完全独立，不支持互转，"
              + "原有掌上宝话费仅用于通话、短信等业务。"
              + "客户购物，需在购物频道的购物钱包中，进行相应付款充值。\n"
              + "2.如何购物？\n"
              + "客户充值“购物钱包”后，进入相应商品详情中购买，"
              + "如果您的购物钱包里有余额，可在订购时使用余额支付："
              + "当购物钱包余额低于订单应收金额时，"
              + "系统会优先使用余额部分对订单进行支付，"
              + "差额部分您可以通过充值方式进行再次支付，来完成最终订单。\n"
              + "3.配送费如何收取？\n"
              + "非特别说明，购物频道中的商品价格均不包含配送费。"
              + "客户无特殊要求时，由掌上宝快递部选择最合适快递公司投递，"
              + "部分偏远地区默认采用EMS。"
              + "相应配送费按照对应物流公司资费执行,从购物钱包中扣除。"
              + "暂时不支持货到付款功能和快递费到付功能。\n"
              + "4.如何查询我的订单状态？\n"
              + "进入“交易查询”，可以看到自己的所有订单，订单信息中可查看相应状态。"
              + "也可以拨打购物专线 0000-0000003查询。\n\n"
              + "【服务热线】\n"
              + "客服订购热线：0000-0000003\n"
              + "订购咨询QQ：100000002");
          break;
      }
    }

    /**
      * 新建表单
      */
    public final void buildScreen() {
      MenuItem form;
      CommandList cmdList;

      // Manual-entry forms default to a single order (100018); 210304 and 210306 replace the
      // notice and switch to a batch order (100019).
      if ((command == 24640) || (command == 210303) || (command == 210305) || (command == 210304) || (command == 210306) ) {
        int cmd = 100018;

        form = new MenuItem();
        form.title = request.titles[request.index];
        form.label = "所填写充值金额必须与卡面金额一致,否则若由此带来的损失,本公司概不负责";
        if ((command == 210304) || (command == 210306) ) {
    	    form.label = "支持卡号19位，密码18位，卡号第4位为1，面额为50、100的全国卡。";
            cmd = 100019;
        }

        // Guest account fields go first, so onCommand reads the card fields from item 2 instead of
        // item 0; here only these two keys count as guest.
        if (request.key.equals("HBGuestFill")|| request.key.equals("202")) {
          form.addItem(2,"3","请输入充值账号或手机号码","",16);
          form.addItem(2,"4","确认充值账号或手机号码","",16);
        }

        form.addItem(2,"0","充值卡号(序列号)","",30);
        form.addItem(2,"1","充值卡密码","",30);
        form.addItem(2,"2","充值卡面额","",4);

        cmdList = new CommandList();
        // The recharge button carries cmd into onCommand; back (-201) matches no case there and
        // falls to its default branch.
        cmdList.addItem(cmd,"","充值",-1);

        cmdList.addItem(-201,"","返回",1);
        HBMain.instance.canvas.presentDialog(form, cmdList, this);

      } else if ((command == 24770) || (command == 24771) ) {
        if (command == 24770) {
         items = (FillOption[]) FillListTask.localFills.elementAt(request.index);
        } else if (command == 24771) {
         items = (FillOption[]) FillListTask.guestFills.elementAt(request.index);
        }

        int count = items.length;

        form = new MenuItem();
        form.title = request.titles[request.index];

        // Each item is named by its option's position. Kind-2 options become inputs, flagged 2
        // when preselected, else 0; other kinds overwrite the form label, so the last one wins.
        // Example: kinds [1,2,2,1] give items "1" and "2" and the label of option 3.
        for (int index = 0; index < count; index++) {
          // 种类2为选择项，其余项作为表单说明
          if (items[index].kind == 2) {
            int flag = 0;
            if (items[index].selected == 1) {
              flag = 2;
            }
            form.addItem(flag, index + "",items[index].label, "", items[index].value);
          } else {
            form.label = items[index].label;
          }
        }

        cmdList = new CommandList();
        cmdList.addItem(100019,"","充值",-1);
        cmdList.addItem(-201,"","返回",1);

        HBMain.instance.canvas.presentDialog(form,cmdList,this);

      } else {
        // buildScreen is public, so a command outside both groups returns to the parent screen
        // instead of showing an empty form.
        HBMain.instance.canvas.showParent();
      }
    }

    /**
      * 提交充值请求
      */
    public final void execute() {

      ServerRequest recordSender = new ServerRequest();
      ServerRequest batchSender = new ServerRequest();

      DecodeTables tables = new DecodeTables();
      OutputHolder output = new OutputHolder();
      int status = -1;

      // Both key checks run in turn; a key in neither list leaves fillType as it was.
      if( (request.key.equals("HBLocalOtherFillApp"))
        || (request.key.equals("HBLocalFill"))
        || (request.key.equals("201"))){
        fillType = 0;
      }

      if( (request.key.equals("HBGuestOtherFillApp"))
        || (request.key.equals("HBGuestFill"))
        || (request.key.equals("202"))){
        fillType = 1;
      }

      /**
        * guest:0,缺省为非替人缴费
        * inputCount:0,缺省为无输入
        */
      int guest = 0;
      int inputCount = 0;

      // Guest mode always sends 3 as the input count; a non-guest batch parses it from
      // pageKeys[index], which throws NumberFormatException on non-digit text. Single orders leave
      // it 0.
      if (this.guest)
      {
            guest = 1;
            inputCount = 3;  //有输入项
      }
      else
      {
            if (action == 100019)
            {
                inputCount = Integer.parseInt(request.pageKeys[request.index]);
            }
      }

      // 点击某项命令后执行的动作
      switch (action) {
      	case 100018:
          // Passes request.index + 1, the one-based position of the selected page entry, together
          // with the card fields stored by onCommand.
          status = recordSender.submitOrder(fillType, guest, guestAccount, request.index + 1, cardNo, cardPassword, faceValue, tables, output);
          break;

        case 100019:
          status = batchSender.submitBatchOrder(fillType, guest, inputCount, fieldValues, inputValues, tables, output);
          break;

        default: break;
    	}

    	// Status 0 shows the server text. Any other value goes to showError, including -1 when
    	// action matched neither case.
    	if (status == 0) {
        HBMain.instance.canvas.showMessage(output.text);
    	} else {
        CallLogPanel.showError(status, output.text);
    	}
    }

    public final void onCommand(MenuItem data, int command) {

    	//判断账户状态--不是正常状态时不继续
      if(Settings.getStatus() != 0){
        HBMain.instance.canvas.checkAccount();
        return;
      }

      /**
       * 替人缴费类型时处理替人缴费的账户
       * guestAccount:替人缴费账户
       * confirmAccount:确认替人缴费账户
       */
      int startInputIndex = 0;
      // Guest keys put two account fields ahead of the card fields, so card inputs start at index
      // 2; the key lists here, in buildScreen and in execute differ ("HBGuestOtherFillApp" is
      // absent from buildScreen), so a key must be added to each list that should treat it as
      // guest.
      if( (request.key.equals("HBGuestFill")) || (request.key.equals("HBGuestOtherFillApp"))  || (request.key.equals("202"))) {

          guestAccount = data.getItem(0).getFooter();
          startInputIndex++;

          confirmAccount = data.getItem(1).getFooter();
          startInputIndex++;

          // Checked in order: empty, length 8 to 16, match with the confirmation. Each failure
          // shows a message with this as listener and returns before the card fields are read.
          if(guestAccount.equals("")){
            HBMain.instance.canvas.showMessageWithListener("请输入您要替人充值的账号或手机号码！", this);
            return;
          }
          //账号长度限制在8到16位
          if(guestAccount.length() < 8 || guestAccount.length() > 16){
            HBMain.instance.canvas.showMessageWithListener("请输入正确的充值账号或手机号码！", this);
            return;
          }
          if(!guestAccount.equals((confirmAccount))){
            HBMain.instance.canvas.showMessageWithListener("您两次输入的替人充值的账号或手机号码不一致，请重新输入！", this);
            return;
          }

      }

      // Read before the command switch, so every command, back included, reads three items
      // starting at startInputIndex.
      cardNo = data.getItem(startInputIndex).getFooter();
      cardPassword = data.getItem(startInputIndex+1).getFooter();
      faceValue = data.getItem(startInputIndex+2).getFooter();

      // Unknown commands restore the screen command; known ones keep it while action records what
      // execute() must do.
      int oldCmd = this.command;
      // Set before validation: a failed check leaves action updated, but the worker is not called,
      // so execute does not run.
      action = command;

    	switch (command) {
        case 100018:
          // Single order: card number and password 8 to 30 characters, and the face value an exact
          // whitelisted string, so "50" passes while "050" or "60" fail.
          if(cardNo.length() < 8 || cardNo.length() > 30){
            HBMain.instance.canvas.showMessageWithListener("请输入正确的充值卡号！", this);
            return;
          }
          if(cardPassword.length() < 8 || cardPassword.length() > 30){
            HBMain.instance.canvas.showMessageWithListener("请输入正确的充值卡密码！", this);
            return;
          }
          if(!"10".equals(faceValue) &&
              !"20".equals(faceValue) &&
              !"30".equals(faceValue) &&
              !"50".equals(faceValue) &&
              !"100".equals(faceValue) &&
              !"200".equals(faceValue) &&
              !"300".equals(faceValue) &&
              !"500".equals(faceValue) &&
              !"1000".equals(faceValue)){
            HBMain.instance.canvas.showMessageWithListener("充值面额只能为:10、20、30、50、100、200、300、500、1000", this);
            return;
          }
          // Validation passed; the worker later calls back into execute() with the fields stored
          // above.
          HBMain.instance.worker.execute(this);
          break;

        case 100019:

          // Batch order: card number 1 to 19 and password 1 to 18 characters, face value 1 to 3
          // characters, so "100" passes but "1000", allowed for 100018, fails here.
          if(cardNo.length() > 19 || cardNo.length() <= 0){
            HBMain.instance.canvas.showMessageWithListener("请输入正确的充值卡号！", this);
            return;
          }
          if(cardPassword.length() > 18 || cardPassword.length() <= 0){
            HBMain.instance.canvas.showMessageWithListener("请输入正确的充值卡密码！", this);
            return;
          }
          if( faceValue.length() > 3 || faceValue.length() <= 0){
            HBMain.instance.canvas.showMessageWithListener("请输入正确的金额！", this);
            return;
          }

          // Fields and inputs are always created and cleared together, so checking one vector
          // covers both.
          if (fieldValues != null) {
            fieldValues.removeAllElements();
            inputValues.removeAllElements();
          } else {
            fieldValues = new Vector();
            inputValues = new Vector();
          }

          // Reset because the guest block below adds its own offset of 2 after recording the
          // account.
          startInputIndex = 0;

          // Field values and input values are added in step so the same position pairs a field
          // with its text: guest account first, then card number, password, face value. The
          // confirmation field after the account is not sent, so the card fields start at item 2.
          if ((request.key.equals("HBGuestFill")) || (request.key.equals("HBGuestOtherFillApp")) || (request.key.equals("202"))) {
            fieldValues.addElement(data.getItem(startInputIndex).getHint());
            inputValues.addElement(guestAccount);
            startInputIndex += 2;
          }

          fieldValues.addElement(data.getItem(startInputIndex).getHint());
          fieldValues.addElement(data.getItem(startInputIndex+1).getHint());
          fieldValues.addElement(data.getItem(startInputIndex+2).getHint());
          inputValues.addElement(cardNo);
          inputValues.addElement(cardPassword);
          inputValues.addElement(faceValue);

          HBMain.instance.worker.execute(this);
          break;

        // Back (-201) and any other command land here without calling the worker.
        default: this.command = oldCmd;
    	}
    }
}
