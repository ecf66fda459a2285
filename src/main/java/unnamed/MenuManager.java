/*
 * Builds and holds the menu tree as PageState records: a fixed table of 35 menus filled by
 * initMenus, plus a Vector of menus added at run time, linked to each other through key, parentKey
 * and the per-row tokens. start must run after the singleton exists: it loads
 * HBMain.instance.menuStore, builds the table (which also loads the shared images and wheelOrder)
 * and only then sets ready. Lookups scan the fixed table in index order, then the run-time list,
 * and return a fresh empty PageState on a miss. The image getters are static and read one ImageSet
 * created by the private constructor, so they depend on getInstance having run.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * <pre>
 * <b>功能说明：</b>
 * 主菜单数据管理类
 * 
 * <b>使用说明：</b>
 * 只提供单例化接口
 * 提供按菜单名获取菜单详细的方法
 * 提供添加，删除菜单操作接口
 * 动态菜单清空接口
 * 
 * </pre>
 */
public final class MenuManager
{
	
	/** 菜单实例化单例化私有变量 */
	private static MenuManager instance = null;
	
	/** 预置静态菜单 */
	private PageState[] menus;
	
	/** 添加动态菜单 */
	private Vector dynamicMenus = new Vector();
	
	/** 预置静态菜单容量 */
	private int menuCapacity = 35;
  
  
    /** 图像资源集合 */
	private static ImageSet imageCache;
	
	/** 弹出菜单key标识 */
	private static String POP_MENU_NAME = "HBPopMenu";

    
    /** 是否初始化完毕标识 */
    private boolean ready;
    
    /** 主菜单条目个数 */
	private int itemCount;
	
	/** 主菜单列表项 */
    public Vector items = new Vector();
	
    /**
     * One class-wide value of 5; being public, static and non-final, any code can change it at run
     * time for every reader.
     */
    public static int maxVisibleItems = 5;
    
    /** The wheel icon frame number of each main-menu entry, as decimal strings, in wheel order */
    public String[] wheelOrder;

    /** 多媒体列表左侧图标 */
    public Image icon;

	/**
	 * 构造
	 */
	private MenuManager()
	{
		//静态菜单集合初始化
		menus = new PageState[menuCapacity];
		// imageCache is static but is created here, so every static image getter below reads null
		// fields until loadImages fills them, and throws NullPointerException if getInstance has
		// never been called.
		imageCache = new ImageSet();
	}
	
	/**
	 * 初始化菜单静态数据
	 */
	public final void initMenus()
	{
		int len = 0;
		PageState menu = null;
		

		// 获取主菜单列表项
		items = HBMain.instance.menuStore.getVisibleItems();
		// items is replaced by the entries from menuStore, so HBMain.instance.menuStore must already
		// be loaded; start() calls menuStore.load() before initMenus for this reason. itemCount is
		// taken once here and is not updated if the entry list changes later.
		itemCount = items.size();
		
		// 加载图片资源
		loadImages();
		
		// 主菜单初始化
		menu = new PageState();
		menu.key = "main";			// 菜单key标识
		menu.loadState = 0;			// 菜单加载状态标识
		menu.flags = itemCount;			// 主菜单行数
		// titles and pageKeys are sized to itemCount but left with null slots here; only tokens is
		// filled below.
		menu.titles = new String[itemCount];// 菜单标题集合分配空间
		menu.tokens = new String[itemCount];
		menu.pageKeys = new String[itemCount];
		// 通过列表项赋值菜单key
		len = items.size();
		// With an empty entry list the loop is skipped and the main menu keeps zero-length titles,
		// tokens and pageKeys, and flags is 0.
		if (len > 0)
		{
			for (int i = 0; i < len; i++)
			{
				// Each main row's token is the code of the list entry at the same index, so
				// the row order follows the entry order from menuStore.
				menu.tokens[i] = ((ListEntry)items.elementAt(i)).code;
			}
		}
		// Slot 0 is fixed: getMainMenu and the "main" shortcut in both find methods read menus[0]
		// directly instead of matching keys, so the main menu must stay at this index.
		menus[0] = menu;
		
        // 通讯录
		menu = new PageState();
		menu.key = "HBAddBook";         			// 菜单key标识
		menu.dirty = true;              			// 是否显示默认脏数据标识
		menu.loadState = 0;             			// 菜单加载状态标识
		menu.total = 4;                 			// 菜单总个数
		menu.titles = new String[4];    			// 菜单标题集合分配空间
		// No tokens array is allocated for this menu, so all four rows are driven by codes alone,
		// 64 to 67 in row order.
		menu.codes = new int[4];		  			// 业务指令或菜单标识初始化
		menu.titles[0] = "上传通讯录";     // 上传通讯录
		menu.titles[1] = "下载通讯录";     // 下载通讯录
		menu.titles[2] = "功 能 设 置";     // 功能设置
		menu.titles[3] = "帮 助 中 心";     // 帮助中心
        menu.codes[0] = 64;
        menu.codes[1] = 65;
        menu.codes[2] = 66;
        menu.codes[3] = 67;
		menus[1] = menu;
       
		// 呼叫
		menu = new PageState();
        menu.key = "HBPhoneCall";        		// 菜单key标识
        menu.dirty = true;              		// 是否显示默认脏数据标识
        // This menu has total 0 and no titles; it carries only an id, a load state and one hint,
        // the same shape as the numeric-key menus further down.
        menu.loadState = -11;              		// 菜单加载状态标识
        menu.hints = new String[1];       		// 提示信息
        menu.hints[0] = "呼叫";	// 提示信息
        menu.total = 0;                 		// 菜单总个数
        menu.id = 16448;		              	// 菜单标识初始化
        menus[2] = menu;
        
        //充值管理		
		menu = new PageState();
		menu.key = "HBCharge";			// 菜单key标识
		menu.dirty = true;				// 是否显示默认脏数据标识
		menu.loadState = 0;				// 菜单加载状态标识
		menu.total = 3;					// 菜单总个数
		menu.titles = new String[3];	// 菜单标题集合分配空间
		menu.tokens = new String[3];	// 菜单key值集合分配空间 
		menu.codes = new int[3];		// 业务指令或菜单标识初始化
		menu.titles[0] = "我要充值";		// 我要充值
		menu.titles[1] = "替人充值";		// 替人充值
		menu.titles[2] = "充值说明";		// 充值说明 
		// Rows 0 and 1 get tokens naming menus[11] and menus[28] and leave their codes at 0, while
		// row 2 gets no token but a code; each row fills one of the two arrays.
		menu.tokens[0] = "HBLocalFill";	// 我要充值
		menu.tokens[1] = "HBGuestFill";	// 替人充值
		menu.codes[2] = 24642;	// 充值说明
        menus[3] = menu;
	
		 // 账户管理		
		menu = new PageState();
		menu.key = "HBAccount";            								// 菜单key标识
		menu.dirty = true;                 								// 是否显示默认脏数据标识
		menu.loadState = 0;                								// 菜单加载状态标识
		// tokens is allocated below but no row sets one, so all six rows here are code-driven.
		menu.total = 6;                    								// 菜单总个数
		menu.titles = new String[6];       								// 菜单标题集合分配空间
		menu.tokens = new String[6];       								// 菜单key值集合分配空间
		menu.codes = new int[6];       									// 二级业务处理的指令
		menu.codes = new int[6];       									// 业务处理的指令
		menu.titles[0] = "查询余额";       					// 查询余额
		menu.titles[1] = "查询积分 ";       					// 查询积分
		menu.titles[2] = "账号设置";       					// 账号设置
		menu.titles[3] = "修改密码";       					// 修改密码
		menu.titles[4] = "找回密码";       					// 找回密码
        menu.titles[5] = "更改主叫";       					// 更改主叫 
        menu.codes[0] = 28736;	// 查询余额
        menu.codes[1] = 28737;	// 查询积分
        menu.codes[2] = 28738;				// 账号设置 
        menu.codes[3] = 28739;			// 修改密码
        menu.codes[4] = 28740;			// 找回密码
        menu.codes[5] = 28742;      	// 更改主叫
		menus[4] = menu;
		
		// 系统管理
	    menu = new PageState();
		menu.key = "HBSysAdmin";					// 菜单key标识
		menu.loadState = 0;							// 菜单加载状态标识
        menu.hints = new String[1];       			// 提示信息
        menu.hints[0] = "退出";		// 提示信息
		menu.total = 5;								// 菜单总个数
		menu.titles = new String[5];				// 菜单标题集合分配空间
		menu.codes = new int[5];					// 业务指令或菜单标识初始化
		menu.tokens = new String[5];				// 菜单key值集合分配空间 
		// pageKeys is allocated for five rows but none is set; rows are driven by codes.
		menu.pageKeys = new String[5];				// 菜单页面指令处理
		menu.dirty = true;
		
		menu.titles[0] = "频道更新";									// 频道更新
		menu.titles[1] = "软件更新";									// 软件更新
		menu.titles[2] = "网络设置";									// 网络设置
		menu.titles[3] = "手机型号";	  		// 手机型号
		menu.titles[4] = "帮助中心";	  								// 帮助中心
        menu.codes[0] = 80106;		// 频道更新
        menu.codes[1] = 80101; 		// 软件更新 
        menu.codes[2] = 80103;   		// 网络设置
        menu.codes[3] = 80105;  		// 手机型号
        menu.codes[4] = 80104;  			// 帮助中心
        menus[5] = menu;
		
		// 90100子菜单，退出或空页面处理菜单
        menu = new PageState();
        // Keys "1", "2", "3", "7", "8", "9", "21", "4", "10" and "11" all get this shape: no rows,
        // one exit hint and an id. Keys are compared with String.equals, so "1" and "01" would be
        // different menus.
        menu.key = "1";
        menu.dirty = true;
        menu.loadState = 0;
        menu.total = 0;
        menu.hints = new String[1];       			// 提示信息
		menu.hints[0] = "退出";		// 提示信息
        menu.id = 90100;
        menus[6] = menu;
		
	    menu = new PageState();
        menu.key = "2";
        menu.dirty = true;
        menu.loadState = 0;
        menu.total = 0;
        menu.hints = new String[1];       			// 提示信息
		menu.hints[0] = "退出";		// 提示信息
        menu.id = 90100;
        menus[7] = menu;
        
        menu = new PageState();
        menu.key = "3";
        menu.dirty = true;
        menu.loadState = 0;
        menu.hints = new String[1];       			// 提示信息
		menu.hints[0] = "退出";		// 提示信息
        menu.total = 0;
        menu.id = 90100;
        menus[8] = menu;
          
        menu = new PageState();
        menu.key = "7";
        menu.dirty = true;
        menu.loadState = 0;
        menu.hints = new String[1];       			// 提示信息
		menu.hints[0] = "退出";		// 提示信息
        menu.total = 0;
        menu.id = 90100;
        menus[9] = menu;
        
        menu = new PageState();
        menu.key = "8";
        menu.dirty = true;
        menu.loadState = 0;
        menu.hints = new String[1];       			// 提示信息
		menu.hints[0] = "退出";		// 提示信息
        menu.total = 0;
        // The only numeric-key menu whose id is 130100 instead of 90100.
        menu.id = 130100;
        menus[10] = menu;
		
        //充值管理-我要充值
		menu = new PageState();
		menu.key = "HBLocalFill";        	// 菜单key标识
		menu.parentKey = "HBCharge";        // 父菜单
		menu.loadState = 1;             	// 菜单加载状态标识
		menu.total = 5;                 	// 菜单总个数
		menu.extras = new String[1];      	// 页面内容标题
        menu.hints = new String[1];       	// 菜单提示页面页面键信息内容
        menu.titles = new String[5];    	// 菜单标题集合分配空间
        menu.tokens = new String[5];       // 菜单key值集合分配空间
        menu.codes = new int[5];			// 业务代码指令,预留内容
        menu.extras[0] = "选择";                     // 页面内容	选择
        menu.hints[0] = "返回";                   	// 页面提示信息	返回
        menu.titles[0] = "移动充值卡";          	// 移动充值卡
        menu.titles[1] = "联通充值卡";          	// 联通充值卡
        menu.titles[2] = "更多充值卡";          	// 更多充值卡
        menu.codes[0] = 24640;	// 移动充值卡
        menu.codes[1] = 24640;	// 联通充值卡
        // Row 2 opens menus[29] by key and row 3 opens menus[13]; rows 0 and 1 share code 24640
        // and differ only by title, row 4 uses code 24641, and the codes of rows 2 and 3 stay 0.
        menu.tokens[2] = "HBLocalOtherFillApp";		// 更多充值卡
        menu.tokens[3] = "HBBankTrans";    			// 银行转账 
        menu.titles[3] = "银 行 转 账";       	// 银行转账
		menu.titles[4] = "送 卡 上 门";			// 送卡上门
        menu.codes[4] = 24641;	// 送卡上门
		menus[11] = menu;
	    
	    menu = new PageState();
        menu.key = "9";
        menu.dirty = true;
        menu.loadState = 0;
        menu.hints = new String[1];       // 提示信息
		menu.hints[0] = "退出";
        menu.total = 0;
        menu.id =90100;
        menus[12] = menu;
        
	    // 银行转账
		menu = new PageState();
        menu.key = "HBBankTrans"; 		// 银行转账
		// This menu names HBCharge as its parent even though both fill menus reach it through
		// their row 3 token.
		menu.parentKey = "HBCharge";
		menu.loadState = 1;             // 菜单加载状态标识
		menu.total = 0;
		menu.extras = new String[1];      	// 页面内容标题
        menu.hints = new String[1]; // 菜单提示页面页面键信息内容
        menu.id = 24705;
        menu.extras[0] = "选择";                      // 页面内容
        menu.hints[0] = "返回";                  // 页面提示信息
      	menus[13] = menu;
        
        // 流行短信分类
        menu = new PageState();
        menu.key  = "HBRainbowMsg";              
        // The parent key is that of menus[19], which opens this menu from its rows 0 and 1.
        menu.parentKey = "HBSendRainBowMsg";        
        menu.loadState = 0;             
        menu.total = 7;                 
        menu.titles = new String[7];   
        menu.tokens = new String[7];   
        menu.pageKeys = new String[7]; 
        menu.extras = new String[1];   
        menu.hints = new String[1];  
        menu.titles[0] = "经典短信";             
        menu.titles[1] = "爱情短信";
        menu.titles[2] = "节日短信";
        menu.titles[3] = "搞笑短信";
        menu.titles[4] = "整人短信";
        menu.titles[5] = "结婚短信";
        menu.titles[6] = "祝福短信";
        menu.extras[0] = "继续";
        menu.hints[0] = "返回";
        // All seven rows open the same menu key, SendRainBowMsgApp; only the pageKeys set below
        // tell the rows apart.
        menu.tokens[0] = "SendRainBowMsgApp";
        menu.tokens[1] = "SendRainBowMsgApp";
        menu.tokens[2] = "SendRainBowMsgApp";
        menu.tokens[3] = "SendRainBowMsgApp";
        menu.tokens[4] = "SendRainBowMsgApp";
        menu.tokens[5] = "SendRainBowMsgApp";
        menu.tokens[6] = "SendRainBowMsgApp";
        menu.pageKeys[0] = "TYPE_CLASSIC";
        menu.pageKeys[1] = "TYPE_LOVE";
        menu.pageKeys[2] = "TYPE_HOLIDAY";
        menu.pageKeys[3] = "TYPE_FUNNY";
        menu.pageKeys[4] = "TYPE_TRICKY";
        menu.pageKeys[5] = "TYPE_MARRY";
        menu.pageKeys[6] = "TYPE_BLESS";
        menus[14] = menu;
        
        // 发送消息
        menu = new PageState();
        menu.key    = "HBSendMsg";            
        menu.parentKey = "HBMsgRubik";         
        menu.loadState = 1;               
        menu.total = 3;                 
        menu.titles = new String[3];    
        menu.codes = new int[3];		
        menu.extras = new String[1];    
        menu.hints = new String[1];   
        menu.titles[0] = "发送到手机";     
        menu.titles[1] = "群发到手机";
        menu.titles[2] = "帮 助 中 心";
        menu.extras[0] = "选择";
        menu.hints[0] = "返回";
        // Rows 0 and 1 share code 20608 and differ only by title; no tokens array is allocated, so
        // every row here is code-driven.
        menu.codes[0] = 20608;		
        menu.codes[1] = 20608;	      	
        menu.codes[2] = 20609;         	
        menus[15] = menu;
              
	    //多媒体ID进入APP
		menu = new PageState();
		menu.key = "SendRainBowMsgApp";
		menu.parentKey = "HBRainbowMsg";
		// Ten title slots are allocated but none is filled here, and loadState is not set for this
		// menu; the loop below gives all ten rows code 20672.
		menu.titles = new String[10]; // 菜单标题集合分配空间
		menu.codes = new int[10];
		menu.total =10;
		menu.extras = new String[1];
		menu.hints = new String[1];
		menu.id = 20737;
		for (int i = 0; i<10;i++){
		menu.codes[i] = 20672;
		}
		menu.extras[0] = "选择";
		menu.hints[0] = "返回";
		menus[16] = menu;

	    // 短信更新
		menu = new PageState();
		// The key is HBRainBowMsgUpdate with a capital B, while menus[18] uses HBRainbowMsgUpdate.
		// String.equals is case-sensitive, so these are two distinct menus: row 1 here points at
		// the lowercase one, which names this one as its parent.
		menu.key = "HBRainBowMsgUpdate";          
		menu.parentKey = "HBSendRainBowMsg"; 
		menu.loadState = 0;
		menu.total = 2; 
		menu.titles = new String[2];
	    menu.tokens = new String[2];// 菜单key值集合分配空间
	    menu.codes = new int[2];
	    menu.extras = new String[1];
	    menu.hints = new String[1];
	    menu.titles[0] = "全部更新";
	    menu.titles[1] = "分类更新";
	    menu.extras[0] = "更新";
	    menu.hints[0] = "返回";
	    // Row 0 is code-driven (20673) and row 1 is token-driven; codes[1] and tokens[0] stay
	    // unset.
	    menu.codes[0] = 20673;
	    menu.tokens[1] = "HBRainbowMsgUpdate";
	    menus[17] = menu;
	    
		// 分类更新
	    menu = new PageState();
		menu.key = "HBRainbowMsgUpdate";
		menu.parentKey = "HBRainBowMsgUpdate";        
		menu.loadState = 0;             
		menu.total = 7;                 
		menu.titles = new String[7];         
	    menu.tokens = new String[7];
	    menu.codes = new int[7]; // 二级业务处理的指令 
	    menu.pageKeys = new String[7];
	    menu.extras = new String[1];
	    menu.hints = new String[1];
	    menu.titles[0] = "经典短信";             
        menu.titles[1] = "爱情短信";
        menu.titles[2] = "节日短信";
        menu.titles[3] = "搞笑短信";
        menu.titles[4] = "整人短信";
        menu.titles[5] = "结婚短信";
        menu.titles[6] = "祝福短信";
	    menu.extras[0] = "更新";
	    menu.hints[0] = "返回";
	    // The loop runs to total, which is 7 and matches the length of codes; raising total
	    // without growing the arrays would throw ArrayIndexOutOfBoundsException.
	    for(int i=0; i<menu.total;i++){
	    	menu.codes[i] = 20736;
	    }
	    menu.pageKeys[0] = "TYPE_CLASSIC";
	    menu.pageKeys[1] = "TYPE_LOVE";
	    menu.pageKeys[2] = "TYPE_HOLIDAY";
	    menu.pageKeys[3] = "TYPE_FUNNY";
	    menu.pageKeys[4] = "TYPE_TRICKY";
	    menu.pageKeys[5] = "TYPE_MARRY";
	    menu.pageKeys[6] = "TYPE_BLESS";
	    menus[18] = menu;
	    
	    
	    // 二级目录页
	    menu = new PageState();
        menu.key    = "HBSendRainBowMsg";          
        menu.parentKey = "HBMsgRubik";        
        menu.loadState = 1;              
        menu.total = 4;                 
        menu.titles = new String[4];    
        menu.tokens = new String[4];   
        menu.codes = new int[4];    
        menu.extras = new String[1];
        menu.hints = new String[1];
        menu.titles[0] = "发送短信";     
        menu.titles[1] = "群发短信";
        menu.titles[2] = "更新短信";
        menu.titles[3] = "帮助中心";
        menu.extras[0] = "选择";
        menu.hints[0] = "返回";
        // Rows 0 and 1 both open menus[14]; row 2 opens the capital-B update menu at menus[17];
        // only row 3 uses a code, the same 20609 as the last row of HBSendMsg.
        menu.tokens[0] = "HBRainbowMsg";//发送短信
        menu.tokens[1] = "HBRainbowMsg";//群发短信
        menu.tokens[2] = "HBRainBowMsgUpdate";//更新短信              
        menu.codes[3] = 20609;		
        menus[19] = menu;
        
        // 二级弹出菜单
	    menu = new PageState();
        // Rows 0 and 8 keep code 0 and, with no tokens array allocated, carry no target in this
        // table; rows 4, 5 and 7 share code 500101.
        menu.key = POP_MENU_NAME;          
        menu.total = 9;                 
        menu.loadState = -1;            
        menu.titles = new String[9];    
        menu.codes = new int[9];
        menu.titles[0] = "快速跳转";     
        menu.titles[1] = "最新优惠";     
        menu.titles[2] = "自动更新";     
        menu.titles[3] = "推荐好友"; 
        menu.titles[4] = "客服热线";     
        menu.titles[5] = "投诉热线";     
        menu.titles[6] = "关于软件";     
        menu.titles[7] = "手闲软件";     
        menu.titles[8] = "退出软件";  
        menu.codes[1] = 12354;
        menu.codes[2] = 500100;
        menu.codes[3] = 12355;
        menu.codes[4] = 500101;
        menu.codes[5] = 500101;
        menu.codes[6] = 500102;
        menu.codes[7] = 500101;
        menus[20] = menu;
        
        // 天气预报弹出菜单
	    menu = new PageState();
        menu.key = "WeaPopMenu";          
        menu.parentKey = "HBWeather";
        menu.total = 2;                
        menu.titles = new String[2];   
        menu.pageKeys = new String[2]; 
        menu.codes = new int[2];
        // Both rows use code 510100 and are told apart only by pageKeys "1" and "2"; the parent
        // key is the key of menus[22].
        menu.titles[0] = "查询天气";       
        menu.titles[1] = "取消定制";
        menu.codes[0] = 510100;
        menu.codes[1] = 510100;
        menu.pageKeys[0] = "1";
        menu.pageKeys[1] = "2";
        menus[21] = menu;
        
        // 天气预报页面
	    menu = new PageState();
        menu.key = "HBWeather";         
        // The parent key "1" is the key of the numeric-key menu at menus[6].
        menu.parentKey = "1";        
        menu.total = 4;      
        // This is the only menu that allocates subtitles, images and iconFrames; each has 4 slots,
        // matching total.
        menu.loadState = -10; 
        menu.id = 510200;
        menu.titles = new String[4];    
        menu.subtitles = new String[4];    
        menu.images = new Image[4];    
        menu.iconFrames = new int[4];  
        menu.tokens = new String[4];     
        menu.pageKeys = new String[4]; 
        menu.codes = new int[4];
        menu.extras = new String[1];    
        menu.hints = new String[1];  
        menu.extras[0] = "选项";                     // 页面内容	选项
        menu.hints[0] = "返回";                   	// 页面提示信息	返回
        menu.titles[0] = "未定制";       
        menu.titles[1] = "未定制";       
        menu.titles[2] = "未定制";       
        menu.titles[3] = "未定制";       
        // All four rows share code 510100 and pageKey "1", so before any titles are replaced the
        // rows differ only by position.
        menu.codes[0] = 510100;
        menu.codes[1] = 510100;
        menu.codes[2] = 510100;
        menu.codes[3] = 510100;
        menu.pageKeys[0] = "1";
        menu.pageKeys[1] = "1";
        menu.pageKeys[2] = "1";
        menu.pageKeys[3] = "1";                             
        menus[22] = menu;
        
        
        // 常用功能
	    menu = new PageState();
        menu.key    = "HBComFunction";          
        menu.dirty  = true;
        menu.loadState = 0;
        menu.hints = new String[1];    
        menu.hints[0] = "退出";  // 退出
        menu.total = 6;                
        menu.titles = new String[6];   
        menu.codes = new int[6];       
        menu.tokens = new String[6];   
        menu.pageKeys = new String[6]; 
        menu.titles[0] = "帮我找找";       
        menu.titles[1] = "最新优惠";
        menu.titles[2] = "推荐好友";
        menu.titles[3] = "多方群聊";
        menu.titles[4] = "亲情呼叫";
        menu.titles[5] = "亲情设置";
        // Row 0 opens the search menu at menus[24] by token; rows 1 to 5 use codes, and rows 3 to
        // 5 also carry a pageKey. Rows 1 and 2 reuse codes 12354 and 12355, which the pop menu
        // gives to its rows 1 and 3.
        menu.tokens[0] = "search";
     
        menu.codes[1] = 12354;
        menu.codes[2] = 12355;
        menu.codes[3] = 12356;
        menu.codes[4] = 12357;     
        menu.codes[5] = 12358;      
        menu.pageKeys[3] = "HBManyCall";
        menu.pageKeys[4] = "HBFamilyCall";
        menu.pageKeys[5] = "HBFamilySet";
        menus[23] = menu;
        
        menu = new PageState();
        menu.key    = "search";            
        menu.parentKey = "HBComFunction";     
        menu.loadState = 0;
        menu.total = 0;                
        menu.extras = new String[1];   
        menu.hints = new String[1];  
        // With total 0 this menu has no rows; the id is all it carries besides the select and back
        // labels.
        menu.id = 12417;					// 直接跳转至search页面
        menu.extras[0] = "选择";                         // 页面内容	选择
        menu.hints[0] = "返回";                       // 页面提示信息	返回
        menus[24] = menu;
        
        
        // 消息百宝箱
	    menu = new PageState();
        menu.key    = "HBMsgRubik";          
        menu.dirty  = true;
        menu.loadState = 0;
        menu.hints = new String[1];    // 提示信息
        menu.hints[0] = "退出";  // 退出
        menu.total = 3;                 
        menu.titles = new String[3];   
        menu.tokens = new String[3];    
        menu.codes = new int[3];       
        menu.pageKeys = new String[3];     
        menu.titles[0] = "普通短信";       
        menu.titles[1] = "流行短信";       
        menu.titles[2] = "个性设置";
        // Rows 0 and 1 open menus[15] and menus[19] by key; row 2 uses code 20544 and keeps a null
        // token.
        menu.tokens[0] = "HBSendMsg";
        menu.tokens[1] = "HBSendRainBowMsg";
        menu.codes[2] = 20544;   
        menus[25] = menu;
        
        // 客服热线
	    menu = new PageState();
        menu.key    = "HBCustomer";           
        menu.dirty  = true;
        menu.loadState = 0;
        menu.hints = new String[1];    
        menu.hints[0] = "退出";  // 退出
        menu.total = 5;                 
        menu.titles = new String[5];   
        menu.tokens = new String[5];    
        menu.codes = new int[5];       
        menu.titles[0] = "客服热线";       
        menu.titles[1] = "奖励客服";   
        menu.titles[2] = "投诉客服";   
        menu.titles[3] = "随身秘书";   
        menu.titles[4] = "投诉建议";   
        // Row 0 opens menus[27] by key; rows 1 and 2 share code 4161, and rows 3 and 4 use 4162
        // and 4163.
        menu.tokens[0] = "HBSerPhone"; 
        menu.codes[1] = 4161;      
        menu.codes[2] = 4161;      
        menu.codes[3] = 4162;
        menu.codes[4] = 4163;
        menus[26] = menu;
	    
	    menu = new PageState();
        menu.key = "HBSerPhone";            
        menu.parentKey = "HBCustomer";          
        menu.loadState = 0;             
        menu.hints = new String[1];  
        menu.hints[0] = "返回";                       // 页面提示信息	返回
        menu.extras = new String[1];
        menu.extras[0] = "呼叫";
        menu.total = 0;                 
        menu.id = 4224;
        menus[27] = menu;
        
        //充值管理-替人充值
		menu = new PageState();
		menu.key = "HBGuestFill";        	// 菜单key标识
		menu.parentKey = "HBCharge";        // 父菜单
		menu.loadState = 1;             	// 菜单加载状态标识
		menu.total = 5;                 	// 菜单总个数
		menu.extras = new String[1];      	// 页面内容标题
        menu.hints = new String[1];       // 菜单提示页面页面键信息内容
        menu.extras[0] = "选择";                     // 页面内容	选择
        menu.hints[0] = "返回";                   	// 页面提示信息	返回
        menu.titles = new String[5];    	// 菜单标题集合分配空间
        menu.tokens = new String[5];       // 菜单key值集合分配空间
        menu.codes = new int[5];			// 业务代码指令,预留内容
        menu.titles[0] = "移动充值卡";          	// 移动充值卡
        menu.titles[1] = "联通充值卡";       	// 联通充值卡
        menu.titles[2] = "更多充值卡";          	// 更多充值卡
        menu.titles[3] = "银 行 转 账";       	// 银行转账
		menu.titles[4] = "送 卡 上 门";			// 送卡上门
		menu.codes[0] = 24640;	// 移动充值卡
        menu.codes[1] = 24640;	// 联通充值卡
        // Same layout as HBLocalFill at menus[11], except that row 2 opens HBGuestOtherFillApp at
        // menus[30].
        menu.tokens[2] = "HBGuestOtherFillApp";		// 更多充值卡
        menu.tokens[3] = "HBBankTrans";    			// 银行转账 
        menu.codes[4] = 24641;	// 送卡上门
        menus[28] = menu;
        
        // 我要充值-更多充值卡
		menu = new PageState();
		menu.key = "HBLocalOtherFillApp";              	// 菜单key标识
		// Parent key points back at menus[11], whose row 2 token opens this menu.
		menu.parentKey = "HBLocalFill";     			// 父菜单
		menu.loadState = 1;           					// 菜单加载状态标识
		menu.total = 0;               					// 菜单总个数
		menu.extras = new String[1];     				// 页面内容标题
		menu.hints = new String[1];  					// 菜单提示页面页面键信息内容	
		menu.id = 24706;								// 支付--快捷接口标志	
        menu.extras[0] = "选择";       // 页面内容	选择
        menu.hints[0] = "返回";        // 页面提示信息	返回
        menus[29] = menu;
        
        // 替人充值-更多充值卡
		menu = new PageState();
		menu.key = "HBGuestOtherFillApp";              	// 菜单key标识
		// Parent key points back at menus[28], whose row 2 token opens this menu.
		menu.parentKey = "HBGuestFill";     			// 父菜单
		menu.loadState = 1;           					// 菜单加载状态标识
		menu.total = 0;               					// 菜单总个数
		menu.extras = new String[1];     				// 页面内容标题
		menu.hints = new String[1];  					// 菜单提示页面页面键信息内容	
		menu.id = 24707;								// 支付--快捷接口标志	
        menu.extras[0] = "选择";       // 页面内容	选择
        menu.hints[0] = "返回";        // 页面提示信息	返回
        menus[30] = menu;
                        
        menu = new PageState();
        menu.key = "21";
        menu.dirty = true;
        menu.loadState = 0;
        menu.hints = new String[1];       // 提示信息
		menu.hints[0] = "退出";
        menu.total = 0;
        menu.id = 90100;
        menus[31] = menu;
       
        menu = new PageState();
        menu.key = "4";
        menu.dirty = true;
        menu.loadState = 0;
        menu.hints = new String[1];       // 提示信息
		menu.hints[0] = "退出";
        menu.total = 0;
        menu.id = 90100;
        menus[32] = menu;

        menu = new PageState();
        menu.key = "10";
        menu.dirty = true;
        menu.loadState = 0;
        menu.hints = new String[1];       // 提示信息
		menu.hints[0] = "退出";
        menu.total = 0;
        menu.id = 90100;
        menus[33] = menu;
        
        menu = new PageState();
        menu.key = "11";
        menu.dirty = true;
        menu.loadState = 0;
        menu.hints = new String[1];       // 提示信息
		menu.hints[0] = "退出";
        menu.total = 0;
        menu.id =90100;
        // After this line every one of the 35 slots from menuCapacity is assigned, so the null
        // checks in the lookup methods only matter before initMenus has run.
        menus[34] = menu;
	}
	
	/**
	 * 菜单管理类是否初始化完毕判定标识
	 * 
	 * @return boolean 是否初始化完毕
	 */
	public final boolean isReady()
	{
		// True only after start has run all of its steps; it is never reset in this class.
		return ready;
	}
	
	/**
	 * 菜单启动更新静态菜单
	 */
	public final void start()
	{
		// The order is required: initMenus reads the visible entries from menuStore, so the store
		// is loaded first, and the canvas images are set up only after the table and cached images
		// exist.
		HBMain.instance.menuStore.load();
		initMenus();
		HBMain.instance.canvas.initImages();
		// When Settings.getStatus() is non-zero, phone, code and pin are each written back through
		// their own setter with the value their getter returns; with status 0 nothing is
		// rewritten.
		if(Settings.getStatus() != 0){
			Settings.setPhone(Settings.getPhone());
			Settings.setCode(Settings.getCode());
			Settings.setPin(Settings.getPin());
		}
		// Set last, so isReady stays false if any earlier step throws.
		ready = true;
	}
	
	/**
	 * 加载主菜单中图片
	 * 
	 * @return 是否加载成功
	 */
	private boolean loadImages()
	{
		try
		{
			// One ImageTools instance serves every load; each call takes a numeric resource id and
			// its result goes into a field of the shared imageCache.
			ImageTools it = new ImageTools();
			
			imageCache.logo = it.loadResourceImage(23858);		  // logo
			imageCache.signal = it.loadResourceImage(62850);	  // 信号灯
			imageCache.heart = it.loadResourceImage(61993);		  // 爱情
			imageCache.coin = it.loadResourceImage(61376);	      // 金币
			imageCache.callIcon = it.loadResourceImage(60298);    // call
			imageCache.button = it.loadResourceImage(60056);      // 背景按钮
			imageCache.background = it.loadResourceImage(57242);  // 背景图
			imageCache.mail = it.loadResourceImage(57062);        // 信封
			imageCache.star = it.loadResourceImage(52839);        // 星星
			// The list icon goes to the instance field icon rather than to imageCache, so no
			// static getter below returns it.
			this.icon = it.loadResourceImage(34059);              // 左侧小图标
			imageCache.menuIcon = it.loadResourceImage(30954);    // 五向键图标
			imageCache.gift = it.loadResourceImage(28022);        // 礼物盒
			imageCache.phone = it.loadResourceImage(26993);       // 话机
			imageCache.bell = it.loadResourceImage(26826);        // 铃铛
			imageCache.badge = it.loadResourceImage(12699);       // 勋章
			imageCache.search = it.loadResourceImage(23351);      // 搜索
			imageCache.close = it.loadResourceImage(12533);       // 关闭
			imageCache.card = it.loadResourceImage(56087);        // 通讯录 
			imageCache.person = it.loadResourceImage(54536);      // 人物
			imageCache.chat = it.loadResourceImage(53000);        // 聊天
			imageCache.flag = it.loadResourceImage(28339);        // 旗帜
			
			// wheelOrder is assigned only after every image call has returned. If any load throws,
			// the method returns false, wheelOrder keeps its previous value, and images after the
			// failing one stay as they were.
			wheelOrder = new String[itemCount];
			// Each entry's index is its frame number
			for (int i = 0; i < itemCount; i++)
			{
				wheelOrder[i] = ((ListEntry)items.elementAt(i)).index;
			}
			
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// initMenus does not check this result, so after a failed load the menus are still
			// built, and the images after the failing call keep whatever they held before.
			return false;
		}
	}
	
	/**
	 * 背景图
	 * 
	 * @return Image
	 */
	public static Image getBackgroundImage()
	{
		// Like every static getter below, this reads the shared imageCache and returns null for an
		// image that loadImages has not set.
		return imageCache.background;
	}

	/**
	 * 按钮
	 * 
	 * @return Image
	 */
	public static Image getButtonImage()
	{
		return imageCache.button;
	}
	/**
	 * 信号灯
	 * 
	 * @return Image
	 */
	public static Image getSignalImage()
	{
		return imageCache.signal;
	}
	
	/**
	 * 主页图片
	 * 
	 * @return Image
	 */
	public static Image getLogoImage()
	{
		return imageCache.logo;
	}
	
	/**
	 * 呼叫图标
	 * 
	 * @return Image
	 */
	public static Image getCallIcon()
	{
		return imageCache.callIcon;
	}
	
	/**
	 * 五向键图标
	 * 
	 * @return Image
	 */
	public static Image getMenuIcon()
	{
		// Gives null when loadImages has not set menuIcon, for example when an earlier load in the
		// list threw.
		if (imageCache.menuIcon != null)
		{
			return imageCache.menuIcon;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * 勋章
	 * 
	 * @return Image
	 */
	public static Image getBadgeImage()
	{
		return imageCache.badge;
	}
	
	/**
	 * 话机图
	 * 
	 * @return Image
	 */
	public static Image getPhoneImage()
	{
		return imageCache.phone;
	}
	
	/**
	 * 爱心
	 * 
	 * @return Image
	 */
	public static Image getHeartImage()
	{
		return imageCache.heart;
	}
	
	/**
	 * 星星
	 * 
	 * @return Image
	 */
	public static Image getStarImage()
	{
		return imageCache.star;
	}
	
	/**
	 * 铃铛
	 * 
	 * @return Image
	 */
	public static Image getBellImage()
	{
		return imageCache.bell;
	}
	
	/**
	 * 关闭按钮
	 * 
	 * @return Image
	 */
	public static Image getCloseImage()
	{
		return imageCache.close;
	}
	
	/**
	 * 搜索图标
	 * 
	 * @return Image
	 */
	public static Image getSearchImage()
	{
		return imageCache.search;
	}
	
	/**
	 * 金币图标
	 * 
	 * @return Image
	 */
	public static Image getCoinImage()
	{
		return imageCache.coin;
	}
	
	/**
	 * 礼物盒子
	 * 
	 * @return Image
	 */
	public static Image getGiftImage()
	{
		return imageCache.gift;
	}
	
	/**
	 * 信封
	 * 
	 * @return Image
	 */
	public static Image getMailImage()
	{
		return imageCache.mail;
	}
	
	/**
	 * 通讯录 (卡图片)
	 * 
	 * @return Image
	 */
	public static Image getCardImage()
	{
		return imageCache.card;
	}
	
	/**
	 * 人物
	 * 
	 * @return Image
	 */
	public static Image getPersonImage()
	{
		return imageCache.person;
	}
	
	/**
	 * 聊天
	 * 
	 * @return Image
	 */
	public static Image getChatImage()
	{
		return imageCache.chat;
	}
	
	/**
	 * 旗帜
	 * 
	 * @return Image
	 */
	public static Image getFlagImage()
	{
		return imageCache.flag;
	}
	
	/**
	 * 用于构建菜单管理类单例
	 * 
	 * @return MenuManager 单实例
	 */
	public static MenuManager getInstance()
	{
		// Created on the first call and returned unchanged afterwards. Construction only allocates
		// the table and image cache, so start still has to run before the menus hold anything.
		if (instance != null)
		{
			return instance;
		}
		else
		{
			instance = new MenuManager();
			return instance;
		}
	}
	
	/**
	 * 获取主菜单
	 * 
	 * @return PageState
	 */
	public final PageState getMainMenu()
	{
		PageState menu = null;
		// menus is allocated in the constructor, so this check passes once the instance exists;
		// menus[0] is null until initMenus has run.
		if (menus != null)
		{
			menu = menus[0];
		}
		
		return menu;
	}
	
	/**
	 * 获取弹出菜单
	 * 
	 * @return PageState
	 */
	public final PageState getPopMenu()
	{
		
		String key = null;
		PageState menu = null;
		if (menus != null)
		{
			for (int i = 0, len = menus.length; i < len; i++)
			{
				menu = menus[i];
				if (menu != null)
				{
					key = menus[i].key;
					
					// Scanning in index order, HBPopMenu at index 20 is reached before WeaPopMenu
					// at index 21, so once initMenus has run this method returns the index 20
					// menu.
					if (key.equals(POP_MENU_NAME) || key.equals("WeaPopMenu"))
					{
						return menu;
					}
				}
			}
		}

		// When nothing is found, a new empty PageState is returned instead of null, so callers do
		// not get null here.
		return new PageState();
	}
	
	/**
	 * 通过key标识在静态菜单和动态菜单中查找菜单，找不到时返回空菜单
	 * 
	 * @param key
	 *            标识
	 * @return PageState
	 */
	public final PageState findMenu(String key)
	{
		String mkey = null;
		PageState menu = null;
		
		if (menus != null)
		{
			// key.equals is called on the argument, so a null key throws NullPointerException;
			// "main" returns slot 0 without scanning.
			if (key.equals("main"))
			{
				return menus[0];
			}
			int len = menus.length;

			// 子菜单处理
			for (int i = 0; i < len; i++)
			{
				menu = menus[i];
				if (menu != null)
				{
					mkey = menu.key;
					// The first static match in index order wins, so a dynamic menu whose key
					// equals a static key is never returned here. For example,
					// findMenu("HBSerPhone") returns menus[27], while "hbserphone" falls through
					// to the empty result.
					if (mkey.equals(key))
					{
                        return menu;
					}
				}
			}
		}
		int len = 0;
		if ((len = dynamicMenus.size()) != 0)
		{
			for (int i = 0; i < len; i++)
			{
				// Dynamic menus are scanned in the order addMenu appended them, so with duplicate
				// keys the earliest one added is returned.
				menu = (PageState)dynamicMenus.elementAt(i);
				if (menu != null)
				{
					mkey = menu.key;
					if (mkey.equals(key))
					{
						return menu;
					}
				}
			}
		}
		// A miss returns a new, unstored PageState rather than null. Changes to it are not seen by
		// later lookups.
		return new PageState();
	}
	
	/**
	 * 通过key标识在静态菜单中查找菜单，找不到时返回空菜单
	 * 
	 * @param key
	 *            标识
	 * @return PageState
	 */
	public final PageState findStaticMenu(String key)
	{
		String mkey = null;
		PageState menu = null;
		
		if (menus != null)
		{
			// Same lookup as findMenu but over the fixed table only; menus added with addMenu are
			// never returned.
			if (key.equals("main"))
			{
				return menus[0];
			}
			int len = menus.length;

			// 子菜单处理
			for (int i = 0; i < len; i++)
			{
				menu = menus[i];
				if (menu != null)
				{
					mkey = menu.key;
					if (mkey.equals(key))
					{
                        return menu;
					}
				}
			}
		}
		return new PageState();
	}
	
	/**
	 * 添加动态（子）菜单
	 * 
	 * @param parentKey
	 *            父菜单key
	 * @param key
	 *            菜单key
	 * @param id
	 *            提交ID
	 */
	public final void addMenu(String parentKey, String key, int id)
	{
		// Every dynamic menu gets no rows, loadState 1, the select and back labels, and the id
		// passed in. No check is made for an existing key, so repeated calls with one key store
		// duplicates.
		PageState menu = new PageState();
		menu.parentKey = parentKey;
		menu.key = key;
		menu.total = 0;
		menu.loadState = 1;
		menu.extras = new String[1];
		menu.hints = new String[1];
		menu.extras[0] = "选择";	// 页面内容	选择
        menu.hints[0] = "返回";	// 页面提示信息	返回
        menu.id = id;
        dynamicMenus.addElement(menu);
	}
	
	/**
	 * 删除动态（子）菜单
	 * 
	 * @param key
	 *            菜单key
	 */
	public final void removeMenu(String key)
	{
		
		// A null or empty key returns at once without touching the list.
		if (key == null)
		{
			return;
		}
		if (key.equals(""))
		{
			return;
		}
		PageState menu = null;
		int size = 0;
		if ((size = dynamicMenus.size()) != 0)
		{
			// Only the first dynamic menu with a matching key is removed, then the loop stops, so
			// duplicates added earlier stay. Static menus are never removed here.
			for (int i = 0; i < dynamicMenus.size(); i++)
			{
				menu = (PageState)dynamicMenus.elementAt(i);
				
				if (menu != null && menu.key != null && menu.key.equals(key))
				{
					dynamicMenus.removeElement(menu);
					break;
				}
			}
		}
	}
	
	/**
	 * 清除Vector类型的动态菜单
	 */
	public final void clearMenus()
	{
		// Only the dynamic list is emptied; the 35 static menus stay as initMenus built them.
		if (dynamicMenus == null)
		{
			dynamicMenus = new Vector();
		}
		else
		{
			if (dynamicMenus.size() > 0)
			{
				dynamicMenus.removeAllElements();
			}
		}
	}
	
	/**
	 * 判断子菜单是否存在
	 * 
	 * @param parentKey
	 *            父菜单key
	 * @return boolean
	 */
	public final boolean hasMenuTarget(String parentKey)
	{
		PageState menu = null;
		boolean exist = false;
		int size = 0;
		if ((size = dynamicMenus.size()) != 0)
		{
			for (int i = 0; i < size; i++)
			{
				menu = (PageState)dynamicMenus.elementAt(i);
				if (menu != null)
				{
					// Only dynamic menus are checked, by parentKey. After addMenu("HBCharge", "X",
					// 5), hasMenuTarget("HBCharge") is true and hasMenuTarget("HBLocalFill") is
					// false. A dynamic menu stored with a null parentKey makes this call throw
					// NullPointerException when the loop reaches it.
					if (menu.parentKey.equals(parentKey))
					{
                        exist = true;
						break;
					}
				}
			}
		}
		return exist;
	}
	
}
