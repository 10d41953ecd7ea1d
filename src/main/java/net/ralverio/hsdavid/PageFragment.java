/*
 * Builds and updates three pager pages: controller rows filtered by room with a summary row, a
 * text list of all controllers, and a settings form. onCreateView inflates the page given by the
 * number kept in its arguments, stores the root in PageAdapter.myViews and then calls refresh,
 * which outside callers can repeat. refresh reads the controller data and the selected room from
 * static Main fields, creates missing rows, marks stale controllers absent and recomputes the
 * summary. setColorCircle renders the colour dot shown as the left icon of a row's colour button.
 */
package net.ralverio.hsdavid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

public class PageFragment extends Fragment {

	MyHorizontalScrollView ms = null;
	private int fragmentNR;

	public PageFragment() {
	}

	public PageFragment(int nr) {

		fragmentNR = nr;
		// kept in the arguments, so the page is the same when the framework makes it anew
		setArguments(new Bundle());
		getArguments().putInt("fragmentNR", nr);

		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		// Read back from the arguments rather than the field, since a fragment recreated through
		// the empty constructor has only its arguments.
		fragmentNR = getArguments().getInt("fragmentNR");
		// Returned as is, empty, when the number is not 0, 1 or 2.
		View v = new View(getActivity());

		
		
		if (fragmentNR == 0) {

			v = inflater.inflate(R.layout.page_two, container, false);
			
		
			// Must be stored before refresh(fragmentNR) below, which finds this page's views only
			// through this array.
			PageAdapter.myViews[fragmentNR] = v;


			View azGroup = v.findViewById(R.id.alleZimmer);
			
			

			// Labels the room buttons from Main.arrayZimmer in order and tags each with its index
			// as an Integer, so findViewWithTag(Main.AktZimmer) finds the selected room's button
			// by boxed equality.
			for (int i = 0; i < ((ViewGroup) azGroup)
					.getChildCount(); i++) {

				Button btn = (Button) ((ViewGroup) azGroup).getChildAt(i);

				btn.setText(Main.arrayZimmer[i]);

				btn.setTag(i);

			}

			
			
			View zv = PageAdapter.myViews[fragmentNR].findViewById(R.id.alleZimmer);

			final Button zimmerBtn = (Button) zv.findViewWithTag(Main.AktZimmer);

			final LinearLayout.LayoutParams btnLay = (LinearLayout.LayoutParams) zimmerBtn
					.getLayoutParams();

			
			final HorizontalScrollView zs = (HorizontalScrollView) v.findViewById(R.id.zimmerScrollView);

			// scroll the room bar to the selected room once layout is done
			zs.post(new Runnable() {

				@Override
				public void run() {

					// Assumes equal button widths and margins: a width of 100 px, a left margin of
					// 10 px and room 3 give an offset of 330 px.
					zs.scrollTo((zimmerBtn.getWidth() + btnLay.leftMargin)
							* Main.AktZimmer, 0);
				
				}
			});


			LinearLayout ll = (LinearLayout) v.findViewById(R.id.scrollEintrage);

			
			// -------------Alles eintrag---------------
			ChildView child = new ChildView(v.getContext());

			
			
			// Summary row for the room. Its tag is 999999, or 888888 when room 11 is selected, and
			// refresh looks it up under either tag to fill in its count, effect and switch state.
			child.mySetText("Alles","", "", "");

			child.setTag("999999");
			child.setVisibility(View.VISIBLE);
			
			if(Main.AktZimmer == 11)
				child.setTag("888888");
			
			ll.addView(child);

			
			TextView tv = (TextView)child.findViewById(R.id.tvKopf);
			// The summary header shows the selected room's name in Main.color_gruen instead of a
			// controller name.
			tv.setText( Main.arrayZimmer[ Main.AktZimmer] );
			tv.setTextColor( Main.color_gruen);
			
			refresh(fragmentNR);

		} else if (fragmentNR == 1) {
			
			
			v = inflater.inflate(R.layout.page_alle_controller, container, false);

			PageAdapter.myViews[fragmentNR] = v;
			
			

			refresh(fragmentNR);
		} else if  (fragmentNR == 2) {
			
	
			v = inflater.inflate(R.layout.page_einstellungen, container, false);

			
			TextView tvBenutzername = (TextView)v.findViewById(R.id.etBenutzername);
			tvBenutzername.setText(Main.benutzerName);
			
			TextView tvPassword = (TextView)v.findViewById(R.id.etPassword);
			tvPassword.setText(Main.benutzerPw);
			
			TextView tvUploadtime = (TextView)v.findViewById(R.id.etUploadtime);
			tvUploadtime.setText(Main.uploadTime+"");
			
			TextView tvVersion = (TextView)v.findViewById(R.id.tvVersion);
			tvVersion.setText(Main.version);
			
		
			PageAdapter.myViews[fragmentNR] = v;

			refresh(fragmentNR);
		}

		v.setTag(fragmentNR);

		return v;
	}

	
	
	
	public void refresh(int fragmentNr) {


		Main.myListeLastTime = System.currentTimeMillis();

	

		if (fragmentNr == 0 ) {

		

			LinearLayout ll = (LinearLayout) PageAdapter.myViews[fragmentNr]
					.findViewById(R.id.scrollEintrage);

			
			
		
			
			ms = (MyHorizontalScrollView) ll.getParent();
			
			// Leaves every row unchanged while getScrollState() reports true; Main.myListeLastTime
			// has already been updated by then.
			if( ms.getScrollState() )
				return;
			
			
			// Totals over the rows shown for the selected room, used afterwards for the summary
			// row.
			int ModulGefunden = 0;
			boolean einModulIstAn = false;
			boolean effektIstAn = false;
			

			// Each controller's row is found by its MAC address tag. A missing row is created,
			// added, then looked up again, so the updates below apply to new and existing rows
			// alike.
			for (int l = 0; l < Main.my_controller.vorController; l++) {

				LinearLayout ll2 = (LinearLayout) ll.findViewWithTag(Main.my_controller
						.getMacAddr(l));

				if (ll2 == null) {

					ChildView child = new ChildView(PageAdapter.myViews[fragmentNr].getContext());


					child.mySetText( Main.my_controller.getName(l) , Main.my_controller.getModulName(l) + " "
									+ Main.my_controller.getModulVersion(l),
							"", "");

					
					child.setTag(Main.my_controller.getMacAddr(l));
					
					
					ll.addView(child);

					ll2 = (LinearLayout) ll.findViewWithTag(Main.my_controller
							.getMacAddr(l));
					
					// Type 99 rows get the alarm and clear labels on their colour and effect
					// buttons, set only once, when the row is created.
					if( Main.my_controller.getModulTyp(l) == 99 )
					{
						Button btnColor = (Button) ll2.findViewById(R.id.btnColor01);
						btnColor.setText( Main.mPageAdapter.context.getResources().getString(R.string.alarm));
						Button btnEffekte = (Button) ll2.findViewById(R.id.btnEffekte01);
						btnEffekte.setText( Main.mPageAdapter.context.getResources().getString(R.string.clear));
					}


				}

				TextView tvKopf = (TextView) ll2.findViewById(R.id.tvKopf);
				tvKopf.setText(Main.my_controller.getName(l));

				TextView tvKopfKlein = (TextView) ll2.findViewById(R.id.tvKopfKlein);
				tvKopfKlein.setText(Main.my_controller.getModulName(l) + " "
						+ Main.my_controller.getModulVersion(l));

				TextView tvZusatzinfo = (TextView) ll2.findViewById(R.id.tvZusatzinfo);
				if (Main.my_controller.getModulTyp(l) == 9)
				{				
					
					// Battery value divided by 1000, so 3700 shows as 3.70 Volt.
					tvZusatzinfo.setText(String.format("%.2f Volt", Main.my_controller.__myController[l].Batterie / 1000.0));
				
				}
				else
					if (Main.my_controller.getModulTyp(l) == 99) {
						
						tvZusatzinfo.setText(String.format("%.2f V | %.1f°C | %d db", Main.my_controller.__myController[l].Batterie / 1000.0 , Main.my_controller.__myController[l].Temperatur ,Main.my_controller.__myController[l].Empfangsstaerke  ));

						TextView tvZusatzinfo2 = (TextView) ll2.findViewById(R.id.tvZusatzinfo2);
						
						
						
						
						// Seconds since the last update: 12500 ms ago shows as 12.50 sek.
						tvZusatzinfo2.setText(String.format("%.2f sek." , (System.currentTimeMillis() - Main.my_controller.getLastTime(l))/ 1000.0));
						
						
						
					} else
							if (Main.my_controller.getModulTyp(l) == 1)
								tvZusatzinfo
										.setText(Main.my_controller.__myController[l].sensor_licht
												+ " Helligkeit");
							else
								if (Main.my_controller.getModulTyp(l) == 10)
									tvZusatzinfo.setText("");

				// Marks the controller absent when it has not reported for 16 minutes (960000 ms)
				// if it is type 99, or for 25 s otherwise. An absent controller's row is hidden
				// below.
				if (Main.my_controller.getModulTyp(l) == 99) {

					if (Main.my_controller.getLastTime(l) + 1000 * 60 * 16 < System.currentTimeMillis())
						Main.my_controller.__myController[l].ControllerDa = 0;

				} else if (Main.my_controller.getLastTime(l) + 25000 < System
						.currentTimeMillis())
					Main.my_controller.__myController[l].ControllerDa = 0;

			
				// With room 0 selected, controllers from every room are shown.
				if (Main.my_controller.getZimmerNr(l) == Main.AktZimmer || Main.AktZimmer == 0) {

					if (Main.my_controller.getControllerDa(l)) {

						ModulGefunden++;

						if (Main.my_controller.getModulTyp(l) == 99) {

							// For type 99, 15 min 40 s (940000 ms) without an update shows the
							// connection-lost text in red; before that, the values set above stay,
							// in grey.
							if (Main.my_controller.__myController[l].lastTime + 1000 * 60 * 15 + 1000 * 40 < System
									.currentTimeMillis())
							{
								
								String t = Main.mPageAdapter.context.getString( R.string.verbindungLost);
								tvZusatzinfo
										.setText( t);
								
								tvZusatzinfo.setTextColor(0xffff0000);
							}
							else
								tvZusatzinfo.setTextColor(Main.color_grau);
						
							
						}
						else
						{

						// Other types show the lost text after 20 s, which is before the 25 s
						// limit above that hides the row.
						if (Main.my_controller.__myController[l].lastTime + 1000 * 20 < System
								.currentTimeMillis())
						{
							
							String t = Main.mPageAdapter.context.getString( R.string.verbindungLost);
							tvZusatzinfo
									.setText(t);
							tvZusatzinfo.setTextColor(0xffff0000);
						}
						else
						{
							String t = Main.mPageAdapter.context.getString( R.string.verbindungLost);
							
							// Clears the text only if it still holds the lost message, so the info
							// written earlier in this pass for types 9, 1 and 10 is kept.
							if(  t.contentEquals( tvZusatzinfo.getText().toString() ) )
								tvZusatzinfo.setText("");
							
							tvZusatzinfo.setTextColor(Main.color_grau);
						}


						}


						ll2.setVisibility(View.VISIBLE);

						Button btn = (Button) ll2.findViewById(R.id.btnEffekte01);
						// Any shown row with an active effect also selects the summary row's
						// effect button.
						if (Main.my_controller.getModulEffekt(l) > 0) {
							effektIstAn = true;
							btn.setSelected(true);
						} else
							btn.setSelected(false);

						btn = (Button) ll2.findViewById(R.id.btnColor01);
						// With lamp 0, the icon is a dot in the controller's colour 0 and the
						// button is unselected; otherwise a fixed dot drawable is used and the
						// button is selected.
						if (Main.my_controller.getAktuelleLampe(l) == 0) {

							btn.setSelected(false);
							Drawable[] dr = btn.getCompoundDrawables();
							dr[0] = setColorCircle( dr[0] , Main.my_controller.getColor(l, 0));
							
							
							btn.setCompoundDrawables( dr[0] , dr[1], dr[2], dr[3]);
							
							
						} else {
							
							Drawable[] dr = btn.getCompoundDrawables();
							
							// setCompoundDrawables draws with each drawable's own bounds, so the
							// replacement takes the old icon's bounds to keep its size and
							// position.
							Rect b = new Rect(dr[0].getBounds());

					        dr[0]= Main.mPageAdapter.context.getResources().getDrawable( R.drawable.cbutton_farbe_punkt );
					        
					        dr[0].setBounds(b);
					        
					        
					        
							btn.setCompoundDrawables( dr[0] , dr[1], dr[2], dr[3]);

							btn.setSelected(true);
						}

						// The switch is off when getModulIstAus(l) is true and on otherwise, and
						// it is changed only when it differs. Any row that is on turns on the
						// summary switch.
						if (Main.my_controller.getModulIstAus(l)) {
							Switch sw = (Switch) ll2.findViewById(R.id.switch1);
							
							if(sw.isChecked())
								sw.setChecked(false);
						
						} else {

							Switch sw = (Switch) ll2.findViewById(R.id.switch1);

							if(!sw.isChecked())
								sw.setChecked(true);

							
							einModulIstAn = true;
						}

					} else
						ll2.setVisibility(View.GONE);

					
				} else ll2.setVisibility(View.GONE);

				
			

			}

			// The summary row carries one of two tags, depending on the room selected when the
			// page was built, so both are tried.
			LinearLayout ll2 = (LinearLayout) ll.findViewWithTag("999999");
		
			if( ll2 == null)
				ll2 = (LinearLayout) ll.findViewWithTag("888888");
			
			if (ll2 != null) {
				TextView tvKopfKlein = (TextView) ll2.findViewById(R.id.tvKopfKlein);

				Button btnEffekte = (Button) ll2.findViewById(R.id.btnEffekte01);
				btnEffekte.setSelected(false);

				Switch sw = (Switch) ll2.findViewById(R.id.switch1);

				if (ModulGefunden == 0) {
					tvKopfKlein.setText("Keine Module gefunden");
					tvKopfKlein.setTextColor(0xffff0000);
					btnEffekte.setSelected(false);
					sw.setChecked(false);
				} else {
					// For example, 3 shown rows with one switched on give "3 Module" and a checked
					// summary switch.
					tvKopfKlein.setText(ModulGefunden + " Module");
					tvKopfKlein.setTextColor(Main.color_grau);

					if (effektIstAn)
						btnEffekte.setSelected(true);

					if (einModulIstAn)
						sw.setChecked(true);
					else
						sw.setChecked(false);

				}
			}

			View azGroup = PageAdapter.myViews[fragmentNr].findViewById(R.id.alleZimmer);

			// Highlights the selected room's button, found by the Integer tag set in onCreateView.
			Button btn = (Button) azGroup.findViewWithTag(Main.AktZimmer);

			btn.setSelected(true);

			

		} else if (fragmentNr == 1) {

			// Rebuilt on each call with one line per controller: name, room, IP and MAC, prefixed
			// with * when the controller is absent.
			Main.listView = (ListView) PageAdapter.myViews[fragmentNr].findViewById(R.id.lvController);

			String[] values = new String[Main.my_controller.vorController];

			for (int i = 0; i < values.length; ++i) {

				if (Main.my_controller.getControllerDa(i))
					values[i] = Main.my_controller.getName(i) + " :"
							+ Main.arrayZimmer[Main.my_controller.getZimmerNr(i)] + " ("
							+ Main.my_controller.getIp(i) + "/"
							+ Main.my_controller.getMacAddr(i) + ")";
				else
					values[i] = "*" + Main.my_controller.getName(i) + " :"
							+ Main.arrayZimmer[Main.my_controller.getZimmerNr(i)] + " ("
							+ Main.my_controller.getIp(i) + "/"
							+ Main.my_controller.getMacAddr(i) + ")";

			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(PageAdapter.myViews[fragmentNr].getContext(), R.layout.lv_texteintrag, values);

			Main.listView.setAdapter(adapter);
			
			
		}

	}
	
	
	/**
	 * Draws onto a bitmap the size of the given drawable: a dark grey circle of radius 12 dp (24
	 * px at density 2), then the same circle in col, so a translucent col shows over grey.
	 */
	public static Drawable setColorCircle( Drawable drawable , int col  )
	{

		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		

		


		Paint myPaintLampe = new Paint();
		myPaintLampe.setStyle(Paint.Style.FILL);
		myPaintLampe.setAntiAlias(true);
		
		Canvas mycanvas = new Canvas(bitmap);

		
		myPaintLampe.setARGB(255, 60, 60, 60);
	
		mycanvas.drawCircle( drawable.getIntrinsicWidth() / 2.0f , drawable.getIntrinsicHeight() / 2.0f , 12 * Main.mPageAdapter.context.getResources().getDisplayMetrics().density  , myPaintLampe  );
	
		myPaintLampe.setColor(col);
		
		mycanvas.drawCircle( drawable.getIntrinsicWidth() / 2.0f , drawable.getIntrinsicHeight() / 2.0f , 12 * Main.mPageAdapter.context.getResources().getDisplayMetrics().density  , myPaintLampe  );
	
		
		Bitmap bm = BitmapFactory.decodeResource(Main.mPageAdapter.context.getResources(), R.drawable.punkt_leer);
		
		// setColor(col) also took col's alpha, so the alpha is reset to 255 and the overlay bitmap
		// is drawn fully opaque.
		myPaintLampe.setAlpha(255);
		
		mycanvas.drawBitmap( bm, 0, 0, myPaintLampe);

	
		// The result gets the input's bounds so that it can take the old icon's place in
		// setCompoundDrawables.
		Drawable circleDrawable = new BitmapDrawable( Main.mPageAdapter.context.getResources(), bitmap);
		
		circleDrawable.setBounds(drawable.getBounds());
		circleDrawable.draw( mycanvas );
		
		return circleDrawable;
		
	}

}
