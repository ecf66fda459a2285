package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

public final class CallScreen implements ScreenHandler, Callback {
    private MenuItem form;
    private CommandList commands;
    private String keys[];
    private String[] labels;
    private boolean selected[];
    private Vector numbers;
    private Vector storedNumbers;
    private int count;
    public CallScreen() {
        form = null;
        commands = null;
        numbers = new Vector();
        storedNumbers = new Vector();
    }

    public void onCommand(MenuItem form, int commandId) {
        switch (commandId) {
        case 100039:
            String number = form.getItem(0).getFooter();
            // The check is made on the trimmed footer, so input made only of spaces is empty too.
            if ("".equals(number.trim())) {
                HBMain.instance.canvas.showMessageWithListener("请输入被呼叫号码！！！", this);
                return;
            }
            numbers.removeAllElements();
            numbers.addElement(form.getItem(0).getFooter().trim());
            // A call starts only when both the code and the PIN are set; otherwise the user is
            // sent to registration and the entered number is kept for later.
            if (Settings.getStatus() != 0) {
                HBMain.instance.canvas.checkAccount();
            } else {
                HBMain.instance.worker.execute(this);
            }
            break;
        }
    }
	
    public void onShow(PageState state) {
        if (form == null)
            buildScreen();
    }
    
    public void buildScreen() {
        form = new MenuItem();
        commands = new CommandList();
        
        boolean loaded = false;
        if (numbers == null) {
            numbers = new Vector();
            storedNumbers = new Vector();
        } else {
            numbers.removeAllElements();
            storedNumbers.removeAllElements();
        }
        // Each number lines up by index with a stored number, so both vectors are cleared together
        // before they are filled again.
        loaded = ContactList2.loadEntries(numbers, storedNumbers);
        if (loaded) {
            count = numbers.size();
            selected = new boolean[count];
            this.keys = new String[count];
            labels = new String[count];
            for (int i = 0; i < count; i++) {
                labels[i] = new StringBuffer(String.valueOf(
                                                            numbers.elementAt(i).toString()))
                    .append(" - ")
                    .append(storedNumbers.elementAt(i).toString())
                    .toString();
                // A choice key is just the row index as text, which ties a selection back to
                // numbers and storedNumbers.
                this.keys[i] = String.valueOf(i);
            }
        } else {
            this.keys = new String[0];
            labels = new String[0];
            selected = new boolean[0];
        }
        form.title = "我要通话";
        form.addItem(3, "0", "对方号码", "", 16);
        form.addChoice(1, "0", "通话记录", this.keys, labels,
                       selected);
        commands.addItem(100039, "", "呼叫", 1);
        // The form is also where a call's message returns to, so it needs a way back.
        commands.addItem(-201, "", "返回", -1);
        HBMain.instance.canvas.presentDialog(form, commands, this);
    }

    /**
     * Calls the given numbers at once; the dial pad passes an empty vector for an empty callee.
     */
    public final void dial(Vector items) {
        numbers = items;
        if (items.size() == 0) {
            HBMain.instance.canvas.showMessage("请输入被呼叫号码！！！");
            return;
        }
        HBMain.instance.worker.execute(this);
    }
    
    public final void execute() {
        DecodeTables tables = new DecodeTables();
        ItemInfo item = new ItemInfo();
        Vector results = new Vector();
        OutputHolder msg = new OutputHolder();
        
        String calledNumbers[] = new String[numbers.size()];
        int size = numbers.size();
        for(int index = 0; index < size; index++) {
            calledNumbers[index] = ((String)numbers.elementAt(index)).trim();
        }
        String group = "0";
        // The group is "1" only for the first successful call in this run; the flag is cleared
        // after the server accepts the call.
        if(HBMain.instance.firstCall)
            group = "1";
        int result;
        // A result of 0 means success; any other code, with its message, goes to the error dialog.
        if ((result = ServerRequest.sendAccountCommand(0, calledNumbers, group, tables, item, results,
                                    msg)) == 0) {
            HBMain.instance.firstCall = false;
            ScrollBar.syncItems(results, false);
            SettingsStore.setSignalLevel(String.valueOf(item.getCount()));
            HBMain.instance.signalLevel = SettingsStore.getSignalLevel();
            ContactList2.addEntries(calledNumbers);
            HBMain.instance.canvas.showMessageWithListener(msg.text, this);
        } else
            CallLogPanel.showErrorWithCallback(result,
                                             msg.text, this);
    }
}
