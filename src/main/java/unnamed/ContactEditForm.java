/*
 * Lets the user edit the value of one item of a TextPage in a full-screen LCDUI form, then writes
 * the result back into that page. The constructor picks the input from the item's slot, a date
 * field for slot 4 and a text field otherwise, seeds it from the item's footer and makes the form
 * current at once. On OK, commandAction stores the text both as the item's footer and in the
 * page's value array, then returns to the canvas dialog page; Back returns without storing.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class ContactEditForm implements CommandListener {

    private Form form;
    private TextField textField;
    private DateField dateField;
    private Command okCommand;
    private Command backCommand;
    private MenuItem settingItem;
    /**
     * Used in both directions: it turns the footer into a Date for the date field, and on OK turns
     * the chosen Date back into year, month and day, both in the default time zone.
     */
    private Calendar calendar;
    private TextPage parentPage;

    public ContactEditForm(TextPage parentPage, MenuItem settingItem) {
        this.parentPage = parentPage;
        form = new Form("请输入内容");
        okCommand = new Command("确定", Command.OK, 1);
        backCommand = new Command("返回", Command.BACK, 2);
        calendar = Calendar.getInstance(TimeZone.getDefault());
        this.settingItem = settingItem;
        if (settingItem.getSlot() == 4) {
            dateField = new DateField("生日", DateField.DATE);
            String[] parts;
            // Expects a footer written as yyyy-MM-dd; each part is read by itself, so a footer
            // like 2000-1-5 reads as well.
            if ((parts = FormScreen.split(settingItem.getFooter().trim(), "-")) != null && parts.length == 3) {
                String yearText = parts[0];
                String monthText = parts[1];
                String dayText = parts[2];
                // A part that is not a number makes Integer.parseInt throw NumberFormatException
                // out of the constructor, before the form is made current.
                int year = Integer.parseInt(yearText);
                int month = Integer.parseInt(monthText);
                int day = Integer.parseInt(dayText);
                calendar.set(Calendar.YEAR, year);
                // Calendar months count from zero, so a footer month of 3 is set as 2.
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                Date time = calendar.getTime();
                dateField.setDate(time);
            } else {
                // A footer without three parts shows today's date, so OK always has a date to read.
                dateField.setDate(calendar.getTime());
            }
            form.append(dateField);
        } else {
            int slot;
            int inputType;
            // Slots 1 to 3 choose the email, numeric and phone constraints; any other slot other
            // than 4 accepts any text.
            if ((slot = this.settingItem.getSlot()) == 1) {
                inputType = TextField.EMAILADDR;
            } else if (slot == 2) {
                inputType = TextField.NUMERIC;
            } else if (slot == 3) {
                inputType = TextField.PHONENUMBER;
            } else {
                inputType = TextField.ANY;
            }
            // The trimmed footer seeds the field and getCount bounds its length; the MIDP
            // TextField constructor throws IllegalArgumentException if that text is longer than
            // the bound or breaks the constraint.
            textField = new TextField(this.settingItem.getDetail(), this.settingItem.getFooter().trim(), this.settingItem.getCount(), inputType);
            form.append(textField);
        }
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        Display.getDisplay(HBMain.instance).setCurrent(form);
    }

    public final void commandAction(Command command, Displayable d) {
        if (command == okCommand) {
            // The selected position on the parent page is halved to find the item, so positions 4
            // and 5 both address item 2.
            int itemIndex = TextPage.getSelectedIndex(parentPage) / 2;
            if (settingItem.getSlot() == 4) {
                calendar.setTime(dateField.getDate());
                // Adding 1 undoes the zero-based month, and values below 10 get a leading zero, so
                // month 3 and day 7 are written as 03 and 07 after the year, the same yyyy-MM-dd
                // shape the constructor splits.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String monthText;
                if (month < 10) {
                    monthText = new StringBuffer("0").append(month).toString();
                } else {
                    monthText = new StringBuffer(String.valueOf(month)).toString();
                }
                String dayText;
                if (day < 10) {
                    dayText = new StringBuffer("0").append(day).toString();
                } else {
                    dayText = new StringBuffer(String.valueOf(day)).toString();
                }
                String dateText = new StringBuffer(String.valueOf(calendar.get(Calendar.YEAR))).append("-").append(monthText).append("-").append(dayText).toString();
                TextPage.getItems(parentPage)[itemIndex].setFooter(dateText);
                TextPage.getValues(parentPage)[itemIndex] = dateText;
                HBMain.instance.canvas.showDialogPage();
            } else if (textField.getString() != null) {
                TextPage.getItems(parentPage)[itemIndex].setFooter(textField.getString());
                TextPage.getValues(parentPage)[itemIndex] = textField.getString();
                HBMain.instance.canvas.showDialogPage();
            }
            if (TextPage.isSingleItem(parentPage)) {
                TextPage.activateLeftOf(parentPage);
                return;
            }
        } else if (command == backCommand) {
            // Back leaves the item's footer and value as they were.
            HBMain.instance.canvas.showDialogPage();
            return;
        }
    }
}
