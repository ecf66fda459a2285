/*
 * Runs a two-step server form. The first request fetches a set of options into a static field
 * shared by every instance, and buildScreen turns them into a dialog of input items. Confirming
 * checks and collects the inputs, and a second request sends them with the fetched key. onShow
 * fetches only while that static field is unset. The submitted flag, which onCommand sets before
 * the worker runs execute again, picks which request execute makes. Static string helpers sit
 * alongside.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

public class FormScreen implements ScreenHandler, Callback {

	private static CallParams params;
	private boolean submitted;
	/**
	 * When the constructor sets this true, both requests use status 1 instead of 0.
	 */
	private boolean retry = false;
	private Vector labels;
	private Vector values;
	public FormScreen(boolean flag) {
		labels = null;
		values = null;
	    retry = false;

		retry = flag;
	}

	public void buildScreen() {
		MenuItem menu = new MenuItem();
		menu.title = params.title;
		int size = params.options.length;
		String note = "";
		for (int i = 0; i < size; i++) {
			// Only kind-2 options become input items, typed 2 when selected is 1 and 0 otherwise;
			// labels of other kinds are joined without a separator into the dialog label.
			if (params.options[i].kind == 2) {
				int type = 0;
				if (params.options[i].selected == 1)
					type = 2;
				menu.addItem(type, params.options[i].id,
						params.options[i].label, "", params.options[i].value);
			} else {
				note = new StringBuffer(String.valueOf(note))
				.append(params.options[i].label).toString();
			}
		}
		menu.label = note;
		CommandList command = new CommandList();
		command.addItem(100028, "", "确定", -1);
		command.addItem(-201, "", "返回", 1);
		HBMain.instance.canvas
		.presentDialog(menu, command, this);
	}

	public void onShow(PageState state) {
		if (params != null) {
			buildScreen();
		} else {
			submitted = false;
			if (Settings.getStatus() != 0)
				HBMain.instance.canvas.checkAccount();
			else
				HBMain.instance.worker.execute(this);
		}
	}

	public void execute() {
		// This is a fresh output object, not the static field; it is stored there only after a
		// successful first fetch.
		CallParams params = new CallParams();
		DecodeTables table = new DecodeTables();
		OutputHolder msg = new OutputHolder();
		int status = 0;
		if (retry) {
			status = 1;
		}
		if (!submitted) {
			int result;
			if ((result = ServerRequest.fetchItemGroup(status, params, table,
					msg)) == 0) {
				FormScreen.params = params;
				buildScreen();
			} else
				CallLogPanel.showErrorWithCallback(result,
						msg.text, this);
		} else {
			int result;
			if ((result = ServerRequest.fetchItemGroupWithSelection(status,
					FormScreen.params.key, labels, values, params, table,
					msg)) == 0) {
				HBMain.instance.canvas.showMessage(msg.text);
			} else
				CallLogPanel.showError(result, msg.text);
		}
	}

	public void onCommand(MenuItem form, int commandId) {
		switch (commandId) {
		case 100028:
			labels = new Vector();
			values = new Vector();
			int count;
			if ((count = form.getItems().length) > 0) {
				for (int i = 0; i < count; i++) {
					String str;
					if ((str = form.getItem(i).getFooter()).equals("")) {
						HBMain.instance.canvas.showMessageWithListener("您输入的条件不能为空，请重新输入！", this);
						return;
					}
					// getCount serves as the length limit here; longer input is rejected with the
					// item's detail text in the message.
					if (str.length() > form.getItem(i).getCount()) {
						HBMain.instance.canvas.showMessageWithListener((new StringBuffer("您输入的"))
								.append(form.getItem(i).getDetail()).append(
										"不对，请重新输入！").toString(), this);
						return;
					}
					// Both vectors grow in step, so index i refers to item i in each; a form with
					// no items submits them empty.
					labels.addElement(form.getItem(i).getHint());
					values.addElement(form.getItem(i).getFooter());
				}

			}
			submitted = true;
			HBMain.instance.worker.execute(this);
			break;
		}
	}

	public FormScreen() {

	}
	
	 /**
	  * For example split("a,,b", ",") gives "a", "", "b". A trailing separator adds a final empty
	  * piece, and without any separator the whole string is the only element.
	  */
	 public static String[] split(String original, String separator) {
		    Vector nodes = new Vector();
		    int index = original.indexOf(separator);
		    int lastIndex = 0;
		    while (index < original.length() && index >= 0) {
		      nodes.addElement(original.substring(lastIndex, index));
		      lastIndex = index + separator.length();
		      index = original.indexOf(separator, lastIndex);
		    }
		    nodes.addElement(original.substring(lastIndex));

		    String[] result = new String[nodes.size()];
		    for (int loop = 0; loop < nodes.size(); loop++) {
		      result[loop] = (String) nodes.elementAt(loop);
		    }

		    return result;
		  }
	 
	 // Letters and digits stay as they are; other chars become %XX, or %uXXXX above 0xFF
	 public static String urlEncode(String url) {
		    // Hex digits come out lowercase: a space gives %20 and a newline gives %0a. The letter
		    // tests also accept non-ASCII letters, which are kept as they are.
		    StringBuffer builder = new StringBuffer();
		    builder.ensureCapacity(url.length() * 6);
		    for (int i = 0; i < url.length(); i++) {
		      char mychar = url.charAt(i);
		      if (Character.isDigit(mychar) || Character.isLowerCase(mychar) ||  Character.isUpperCase(mychar)) {
		        builder.append(mychar);
		      }
		      else if (mychar < 256) {
		        builder.append("%");

		        if (mychar < 16) {
		          builder.append("0");
		        }
		        builder.append(Integer.toString((int) mychar, 16));
		      }
		      else {
		        builder.append("%u");
		        builder.append(Integer.toString((int) mychar, 16));
		      }
		    }
		    return builder.toString();
		  }

		public static boolean isDigits(String sourceString) {
			    // An empty string has nothing to fail and returns true.
			    for(int i = sourceString.length() - 1; i >= 0; i--){
			        if(!Character.isDigit(sourceString.charAt(i)))
			        	return false;
			    }
			   
			    return true;
		}

}
