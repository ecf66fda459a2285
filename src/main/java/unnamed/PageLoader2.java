/*
 * Loads the entry list for a page from the server into its shared PageState and then shows it.
 * onShow hands key "100" to the PageController singleton, creating it when none exists. It skips
 * loading once when loadState is negative, and skips when the menus already have a target for the
 * key. Otherwise it clears the lists and queues execute on the worker. execute fetches records for
 * the key parsed as an integer id and fills parallel arrays indexed by entry. It registers each
 * token as a menu under the key, sets loadState to -1 and shows the panel.
 */
package unnamed;

import com.dft.hb.frame.HBMain;

import java.util.Vector;

public final class PageLoader2 extends ActionHandler implements Callback {
	private PageState state;

	public final void onShow(PageState ps) {
		if( ps.key.equals( "100" ) ) {
			if( PageController.instance == null ) {
				new PageController();
			}
			PageController.instance.onShow( ps );
			return;
		}
		state = ps;
		// execute leaves loadState at -1 after showing the panel, so the next onShow for the same
		// state only resets it to 0 and does not fetch again.
		if( state.loadState < 0 ) {
			state.loadState = 0;
			return;
		}

		if( HBMain.instance.menus.hasMenuTarget( state.key ) )
			return;

		state = ps;
		state.total = 0;
		state.titles = null;
		state.codes = null;
		state.pageKeys = null;

		HBMain.instance.worker.execute( this );
	}

	public final void execute() {
		try {
			int total, status;
			OutputHolder title      = new OutputHolder();
			OutputHolder name       = new OutputHolder();
			OutputHolder statusText = new OutputHolder();
			OutputHolder count      = new OutputHolder();
			Vector records          = new Vector();
			DecodeTables tables     = new DecodeTables();
			OutputHolder error      = new OutputHolder();
			
			// A non-numeric key throws here and ends in the generic message in the catch below.
			int spid = Integer.parseInt( state.key );
			if( ( status = ServerRequest.fetchOrderRecords( spid, "", 1, title, name, statusText, count, records, tables, error ) ) != 0 ) {
				CallLogPanel.showError( status, error.text );
				return;
			}
			total = records.size();

			String key = state.key;
			// For key "5" a fixed weather entry takes slot 0 and the records shift up by one. For
			// example, 3 records give total 4, with slots 1 to 3 taken from records 0 to 2. Slot 0
			// gets no page key and no menu registration.
			if( "5".equals( key ) ) {
				state.total = total+1;
				state.titles = new String[ total+1 ];
				state.pageKeys = new String[ total+1 ];
				state.codes = new int[ total+1 ];
				state.tokens = new String[ total+1 ];
				state.options = new String[ total+1 ];

				state.titles[ 0 ] = "天气预报";
				state.tokens[ 0 ] = "HBWeather";
				state.options[ 0 ] = "0";
				for(int i = 1;i < total+1;i ++ ) {
					state.pageKeys[ i ] = ((StringRecord)records.elementAt( i-1 )).id;
					state.titles[ i ] = ((StringRecord)records.elementAt( i-1 )).title;
					state.tokens[ i ] = ((StringRecord)records.elementAt( i-1 )).id;
					state.options[ i ] = ((StringRecord)records.elementAt( i-1 )).option;
					// the comparison result is ignored; every entry is added
					((StringRecord)records.elementAt( i-1 )).flag.equals( "1" );
					HBMain.instance.menus.addMenu( state.key, state.tokens[ i ], 90201 );
				}
			} else {
				int pos = 0;
			// For key "8" a fixed bookshelf entry takes slot 0 with page key "100", which onShow
			// routes to PageController. pos makes the loop below start at slot 1.
			if( "8".equals( key ) ) {
				pos = 1;
				total ++;

				state.total = total;
				state.titles = new String[ total ];
				state.pageKeys = new String[ total ];
				state.codes = new int[ total ];
				state.tokens = new String[ total ];
				state.options = new String[ total ];

				state.pageKeys[ 0 ] = "100";
				state.titles[ 0 ] = "我的书架";
				state.tokens[ 0 ] = "100";
				state.options[ 0 ] = "0";
				HBMain.instance.menus.addMenu( state.key, state.tokens[ 0 ], 90100 );
			}else {
				state.total = total;
				state.titles = new String[ total ];
				state.pageKeys = new String[ total ];
				state.codes = new int[ total ];
				state.tokens = new String[ total ];
				state.options = new String[ total ];
			}
			
				// Slot i takes record i-pos, so with pos 1 and 2 records, slots 1 and 2 take
				// records 0 and 1.
				for(int i = pos;i < total;i ++ ) {
					state.pageKeys[ i ] = ((StringRecord)records.elementAt( i-pos )).id;
					state.titles[ i ] = ((StringRecord)records.elementAt( i-pos )).title;
					state.tokens[ i ] = ((StringRecord)records.elementAt( i-pos )).id;
					state.options[ i ] = ((StringRecord)records.elementAt( i-pos )).option;
					// the comparison result is ignored; every entry is added
					((StringRecord)records.elementAt( i-pos )).flag.equals( "1" );
					HBMain.instance.menus.addMenu( state.key, state.tokens[ i ], 90201 );
				}
			}
			
			state.loadState = -1;
			HBMain.instance.canvas.showPanel( state );
			HBMain.instance.canvas.repaint();
		} catch ( Exception e) {
			String err = "好像出错了哦，请稍后重试一下，或者不妨先浏览其它的精彩内容！";
			HBMain.instance.canvas.showMessage( err);
		}
	}
	
}
