package net.ralverio.hsdavid;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Each instance inflates R.layout.child into itself, so the view holds the four label TextViews
 * looked up below.
 */
@SuppressWarnings("deprecation")
public class ChildView extends LinearLayout {

	private TextView tv, tvklein, tvZusatz, tvZusatz2;

	public ChildView(Context context) {
		super(context);
		// Attaches the inflated layout to this LinearLayout
		View.inflate(context, R.layout.child, this);
		// Now we can get a handle to the TextViews
		tv = (TextView)findViewById(R.id.tvKopf);
		tvklein = (TextView)findViewById(R.id.tvKopfKlein);
		tvZusatz = (TextView)findViewById(R.id.tvZusatzinfo);
		tvZusatz2 = (TextView)findViewById(R.id.tvZusatzinfo2);
	}
	// Set the label texts
	public final void mySetText(String Text, String Bez, String Zusatz, String Zusatz2) {
		tv.setText(Text);
		tvklein.setText(Bez);
		tvZusatz.setText(Zusatz);
		tvZusatz2.setText(Zusatz2);
	}
	public void mySetTextColor(int co) {
		tv.setTextColor(co);
	}
	/**
	 * The tag is what identifies this row; the string passed in is stored as the view's tag as
	 * given.
	 */
	public void mySetTag(String mac) {
		this.setTag(mac);
	}

}
