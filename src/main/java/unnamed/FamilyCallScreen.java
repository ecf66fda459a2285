/*
 * Keeps five family phone numbers and offers a picker to call some of them and a form to edit
 * them. The static numbers array holds the five slots, and a value of eleven zeros marks an empty
 * slot. When mode is 0, onShow routes by page key to the picker or the form; otherwise it loads
 * the numbers with a FamilyLoadTask on the worker. Saving edited numbers or confirming picked ones
 * runs a FamilySubmitTask on the worker. Loading and submitting both need an account status of 0,
 * or the account check is shown. Static helpers expose the state to other classes in the package.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

public final class FamilyCallScreen
    implements ScreenHandler
{

    private PageState state;
    /**
     * Stays empty until setLoadedCode is called; onShow takes the empty value to mean the numbers
     * have not been loaded.
     */
    private static String loadedCode = "";
    private boolean editing;
    /**
     * SAVE_ACTION 1, CALL_ACTION 2 and SET_ACTION 3 are the command codes that onCommand compares
     * against.
     */
    private static int SET_ACTION = 3;
    /**
     * Receives the values of the checked entries each time a call is confirmed.
     */
    private Vector selected;
    /**
     * Copy of the slots used by the edit form, with empty slots as empty strings; a save writes
     * the validated input here before submitting.
     */
    private String familyNumbers[];
    /**
     * Five slots, each holding a number or the eleven-zero value that marks it as empty.
     */
    private static String numbers[] = {
        "00000000000", "00000000000", "00000000000", "00000000000", "00000000000"
    };
    /**
     * Set when the settings form was asked for before the numbers were loaded; other classes read
     * it through isSettingsRequested.
     */
    private boolean settingsRequested;
    /**
     * Stays -1 until resetMode sets it to 0, which turns on key routing in onShow.
     */
    private static int mode = -1;
    private String phone1;
    private String phone2;
    private String phone3;
    private String phone4;
    private String phone5;
    private static int SAVE_ACTION = 1;
    private static int CALL_ACTION = 2;

    public FamilyCallScreen()
    {
        selected = new Vector();
        settingsRequested = false;
    }

    public final void buildScreen()
    {
        // editing picks the form: the edit form when true, the call picker when false.
        if (editing)
        {
            MenuItem menuitem = new MenuItem();
            menuitem.title = "\u4EB2\u60C5\u8BBE\u7F6E";
            familyNumbers = new String[5];
            for (int i = 0; i < 5; i++)
            {
                // Empty slots are shown as blank fields rather than as the eleven-zero value.
                familyNumbers[i] = numbers[i];
                if ("00000000000".equals(numbers[i]))
                    familyNumbers[i] = "";
            }

            for (int j = 0; j < 5; j++)
                menuitem.addItem(3, (new StringBuffer()).append(j).toString(), (new StringBuffer("\u4EB2\u60C5\u53F7\u7801")).append(j + 1).toString(), familyNumbers[j], 16);

            CommandList commandlist = new CommandList();
            commandlist.addItem(SAVE_ACTION, "", "\u4FDD\u5B58", -1);
            HBMain.instance.canvas.presentDialog(menuitem, commandlist, this);
        } else
        {
            MenuItem menuitem = new MenuItem();
            menuitem.title = "\u4EB2\u60C5\u53F7\u7801\u547C\u53EB";
            // Empty slots are neither listed nor called.
            Vector listed = new Vector();
            for (int k = 0; k < 5; k++)
                if (!"00000000000".equals(numbers[k]) && !"".equals(numbers[k]))
                    listed.addElement(numbers[k]);

            // Labels are positional indexes and values are the numbers; with two filled slots the
            // labels are "0" and "1" and only the first is checked.
            String labels[] = new String[listed.size()];
            String values[] = new String[listed.size()];
            listed.copyInto(values);
            boolean checked[] = new boolean[values.length];
            for (int k = 0; k < values.length; k++)
            {
                labels[k] = String.valueOf(k);
                checked[k] = k == 0;
            }
            menuitem.addChoice(2, "", "\u4EB2\u60C5\u53F7\u7801", labels, values, checked);
            CommandList commandlist = new CommandList();
            commandlist.addItem(CALL_ACTION, "", "\u4EB2\u60C5\u547C\u53EB", -1);
            commandlist.addItem(-201, "", "\u8FD4\u56DE", 1);
            HBMain.instance.canvas.presentDialog(menuitem, commandlist, this);
        }
    }

    public final void onShow(PageState page)
    {
        state = page;
        // Only in mode 0 does the page key decide between calling and settings; any other mode
        // loads the numbers first.
        if (mode == 0)
        {
            if ("HBFamilyCall".equals(state.pageKeys[state.index]))
            {
                startCall();
                return;
            }
            if ("HBFamilySet".equals(state.pageKeys[state.index]))
            {
                // With nothing loaded yet, the numbers are loaded and settingsRequested is set before
                // settings open.
                if ("".equals(loadedCode))
                {
                    settingsRequested = true;
                    openCallPicker();
                    return;
                }
                openSettings();
            }
        } else
        {
            // A plain entry clears any earlier settings request before loading.
            settingsRequested = false;
            openCallPicker();
        }
    }

    private void openCallPicker()
    {
        if (Settings.getStatus() != 0)
        {
            HBMain.instance.canvas.checkAccount();
        } else
        {
            HBMain.instance.worker.execute(new FamilyLoadTask(this));
        }
    }

    private void openSettings()
    {
        editing = true;
        buildScreen();
    }

    private void openConfirm()
    {
        if (Settings.getStatus() != 0)
        {
            HBMain.instance.canvas.checkAccount();
        } else
        {
            HBMain.instance.worker.execute(new FamilySubmitTask(this));
        }
    }

    private void startCall()
    {
        editing = false;
        boolean hasNumber = false;
        // A slot counts as filled unless it is empty or holds the eleven-zero value.
        for (int i = 0; i < 5; i++)
            if (!"00000000000".equals(numbers[i]) && !"".equals(numbers[i]))
                hasNumber = true;

        if (hasNumber)
        {
            buildScreen();
        } else
        {
            HBMain.instance.canvas.showMessageWithListener("\u5BF9\u4E0D\u8D77\uFF01\u60A8\u8FD8\u6CA1\u8BBE\u7F6E\u4EB2\u60C5\u53F7\u7801\uFF0C\u8BF7\u5230\u4EB2\u60C5\u8BBE\u7F6E\u4E2D\u8BBE\u7F6E\u60A8\u7684\u4EB2\u60C5\u53F7\u7801\uFF01", this);
        }
    }

    public final void onCommand(MenuItem menuitem, int command)
    {
        if (command == CALL_ACTION)
        {
            // The checked indexes point into the choice's values, so the actual numbers are copied
            // into selected.
            int indexes[] = MenuItem.checkedIndexes(menuitem.getItem(0));
            int count = indexes.length;
            if (count == 0)
            {
                HBMain.instance.canvas.showMessageWithListener("\u8BF7\u9009\u62E9\u4EB2\u60C5\u547C\u53EB\u53F7\u7801\uFF01", this);
                return;
            }
            for (int index = 0; index < count; index++)
                selected.addElement(menuitem.getItem(0).getValues()[indexes[index]]);

            openConfirm();
        } else
        if (command == SAVE_ACTION)
        {
            phone1 = menuitem.getItem(0).getFooter();
            phone2 = menuitem.getItem(1).getFooter();
            phone3 = menuitem.getItem(2).getFooter();
            phone4 = menuitem.getItem(3).getFooter();
            phone5 = menuitem.getItem(4).getFooter();
            // Each non-empty entry must start with "1" and be at least 11 characters; "12345"
            // fails on length, and an empty entry clears that slot.
            if (!"".equals(phone1) && (!phone1.startsWith("1") || phone1.length() < 11))
            {
                HBMain.instance.canvas.showMessage("\u7535\u8BDD\u53F7\u7801\u8F93\u5165\u4E0D\u89C4\u8303,\u8BF7\u91CD\u65B0\u8F93\u5165\uFF01");
                return;
            }
            if (!"".equals(phone2) && (!phone2.startsWith("1") || phone2.length() < 11))
            {
                HBMain.instance.canvas.showMessage("\u7535\u8BDD\u53F7\u7801\u8F93\u5165\u4E0D\u89C4\u8303,\u8BF7\u91CD\u65B0\u8F93\u5165\uFF01");
                return;
            }
            if (!"".equals(phone3) && (!phone3.startsWith("1") || phone3.length() < 11))
            {
                HBMain.instance.canvas.showMessage("\u7535\u8BDD\u53F7\u7801\u8F93\u5165\u4E0D\u89C4\u8303,\u8BF7\u91CD\u65B0\u8F93\u5165\uFF01");
                return;
            }
            if (!"".equals(phone4) && (!phone4.startsWith("1") || phone4.length() < 11))
            {
                HBMain.instance.canvas.showMessage("\u7535\u8BDD\u53F7\u7801\u8F93\u5165\u4E0D\u89C4\u8303,\u8BF7\u91CD\u65B0\u8F93\u5165\uFF01");
                return;
            }
            if (!"".equals(phone5) && (!phone5.startsWith("1") || phone5.length() < 11))
            {
                HBMain.instance.canvas.showMessage("\u7535\u8BDD\u53F7\u7801\u8F93\u5165\u4E0D\u89C4\u8303,\u8BF7\u91CD\u65B0\u8F93\u5165\uFF01");
                return;
            }
            // The copy is written only after all five entries pass, so a rejected save changes
            // nothing.
            familyNumbers[0] = phone1;
            familyNumbers[1] = phone2;
            familyNumbers[2] = phone3;
            familyNumbers[3] = phone4;
            familyNumbers[4] = phone5;
            openConfirm();
        } else
        if (command == -201)
        {
            // Back hides any notice before returning to the parent screen.
            HBMain.instance.canvas.hideNotice();
            HBMain.instance.canvas.showParent();
        } else
        if (command == SET_ACTION)
            openSettings();
    }

    static boolean isSettingsRequested(FamilyCallScreen screen)
    {
        return screen.settingsRequested;
    }

    /**
     * Sets mode to 0 whatever the argument is.
     */
    static void resetMode(int i)
    {
        mode = 0;
    }

    static String[] getNumbers()
    {
        return numbers;
    }

    static PageState getState(FamilyCallScreen screen)
    {
        return screen.state;
    }

    static void triggerCall(FamilyCallScreen screen)
    {
        screen.startCall();
    }

    /**
     * Same path as a settings request made before loading: the flag is set, then the numbers are
     * loaded.
     */
    static void enterFamilyMode(FamilyCallScreen screen)
    {
        screen.settingsRequested = true;
        screen.openCallPicker();
    }

    static void setLoadedCode(String s)
    {
        loadedCode = s;
    }

    static int getSetAction()
    {
        return SET_ACTION;
    }

    static boolean isEditing(FamilyCallScreen screen)
    {
        return screen.editing;
    }

    static String[] getNumberArray(FamilyCallScreen screen)
    {
        return screen.familyNumbers;
    }

    /**
     * Replaces the shared array itself; buildScreen and startCall read indexes 0 to 4 from it, so
     * it must have five entries.
     */
    static void setNumbers(String newNumbers[])
    {
        numbers = newNumbers;
    }

    static Vector getSelected(FamilyCallScreen screen)
    {
        return screen.selected;
    }
}
