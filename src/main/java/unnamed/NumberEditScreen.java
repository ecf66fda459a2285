package unnamed;

import com.dft.hb.frame.HBMain;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Native editor for CallLogPanel's callee number: OK stores the typed number in the panel's
 * input, and both commands return to the canvas.
 */
public final class NumberEditScreen extends TextBox implements CommandListener {

    private CallLogPanel panel;
    private Command okCommand;
    private Command backCommand;

    public NumberEditScreen(CallLogPanel panel, TextHolder input) {
        // At most 16 characters, phone-number input. The TextBox rejects an initial text that is
        // longer or does not fit the constraint.
        super("请输入被呼叫号码", input.text, 16, TextField.PHONENUMBER);
        this.panel = panel;
        okCommand = new Command("确定", Command.OK, 1);
        backCommand = new Command("返回", Command.BACK, 2);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable d) {
        if (command == okCommand) {
            // Only OK writes the number. 返回 discards the typed text.
            CallLogPanel.getInput(panel).text = getString();
        }
        HBMain.instance.canvas.showParent();
    }
}
