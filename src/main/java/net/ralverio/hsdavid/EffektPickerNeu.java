/*
 * Draws a square effect wheel with eight outer segments and two centre halves, and turns touches
 * into a wheel index. A highlight follows the finger while it is down, and a second bitmap marks
 * the committed selection. The index is kept in the static EffektNummer, which the activity's seek
 * bar listener also reads. segmentEffekt converts each index to the effect code that is sent to
 * the controller and that sets the seek bar range. Lifting the finger on any segment except the
 * lower centre half stores the index and sends that code.
 */
package net.ralverio.hsdavid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EffektPickerNeu extends View {

	private Drawable effektWheelDrawable;

	private Bitmap AktEffekt;
	private Bitmap AktEffektMitte;
	private Matrix AktEffektMatrix;
	private Matrix AktEffektMatrixMitte;
	private Bitmap AktMarkierung;
	private Matrix AktMarkierungMatrix;
	private Bitmap AktMarkierungMitte;
	private Matrix AktMarkierungMatrixMitte;
	int ButtonNummer;

	int ControllerNr;

	public static int EffektNummer;
	int breite;
	
	int centerRadius;
	/**
	 * Each outer segment spans 1/8 of a turn (45 degrees).
	 */
	public static final double AnzahlSegmente= 8;
	int TastenStatus=0;
	// maps wheel segment index to effect code
	byte[] segmentEffekt =new byte[]{0,1,5,2,3,6,7,4,9,8};
	int segment=0;
	int segmentHoover=-1;
	public EffektPickerNeu(Context context) {
		super(context);
		init();
	}

	public EffektPickerNeu (Context context,AttributeSet attrs)
	{
		super(context,attrs);
		init();
	}

	public EffektPickerNeu (Context context,AttributeSet attrs,int defStyle) 
	{
		super(context,attrs,defStyle);

		init();
	}

	private void init() 
	{
		// Both values come from the activity's statics, which must already hold the intent's
		// effect code and controller number.
		EffektNummer=EffektPickerActivity.EffektNummer;
		ControllerNr=EffektPickerActivity.ControllerNr;
		AktMarkierungMatrix=new Matrix();
		AktEffektMatrix=new Matrix();	
		AktMarkierungMatrixMitte=new Matrix();
		AktEffektMatrixMitte=new Matrix();	
		


		
		segment=EffektNummer;
		// The incoming value is an effect code, so a reverse lookup turns it into a wheel index.
		// For example, code 5 is found at index 2. If no code matches, the raw value stays as the
		// index.
		for(int x=0;x<10;x++)
		{
			if(segmentEffekt[x]==EffektNummer)
			{
				
				EffektNummer=x;
				break;
			}
		}
		// the activity finds its seek bar only after this view is inflated
		post(new Runnable() {
			public void run() {
				SetSeekbar1Max(segmentEffekt[EffektNummer]);
			}
		});
	}

	@Override
	protected void onMeasure(int mWidthMeasureSpec, int mHeightMeasureSpec) 
	{
		int width = MeasureSpec.getSize(mWidthMeasureSpec); 
		int height = MeasureSpec.getSize(mHeightMeasureSpec);
		
		// The view is forced square, using the smaller side, so the width can stand in for the
		// height in the touch and bounds maths.
		int newSize=Math.min(width, height);
		setMeasuredDimension(newSize, newSize);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerX=getWidth()/2;
		int centerY=getHeight()/2;

		if((segmentHoover>=0)&&(segmentHoover<8))
		{
			AktMarkierungMatrix.setRotate(0);
			// The wedge bitmap is half the view tall and its half-width is centerX*0.3096. This
			// translation puts its bottom-centre at the origin, so the rotation of index*45
			// degrees pivots the wedge around the wheel centre. Index 0 points up, and larger
			// indexes turn clockwise.
			AktMarkierungMatrix.setTranslate(-(centerX*0.30961537f),-centerY);
			AktMarkierungMatrix.postRotate(segmentHoover*45);
			AktMarkierungMatrix.postTranslate(centerX,centerY);
			canvas.drawBitmap(AktMarkierung, AktMarkierungMatrix, null);
		}
		else if((segmentHoover>7)&&(segmentHoover<10))
		{
			// Index 9 is the lower centre half. The same top-half bitmap is moved below the centre
			// and mirrored vertically.
			if(segmentHoover==9) //Beenden
			{
				AktMarkierungMatrixMitte.setScale(1, 1);
				AktMarkierungMatrixMitte.setTranslate(centerX-AktMarkierungMitte.getWidth()/2, AktMarkierungMitte.getWidth()/2+centerY);
				AktMarkierungMatrixMitte.preScale(1,-1);
			}
			else 
			{
				AktMarkierungMatrixMitte.setScale(1, 1);
				AktMarkierungMatrixMitte.setTranslate(centerX-AktMarkierungMitte.getWidth()/2, centerY-AktMarkierungMitte.getWidth()/2);
			}

			canvas.drawBitmap(AktMarkierungMitte, AktMarkierungMatrixMitte, null);
		}
        
		//Am Ende als Ergebnis der Effektauswahl
		
		if(EffektNummer<8)
		{
			AktEffektMatrix.setRotate(0);
			AktEffektMatrix.setTranslate(-(centerX*0.30961537f),-centerY);
			AktEffektMatrix.postRotate(EffektNummer*45);
			AktEffektMatrix.postTranslate(centerX,centerY);
			canvas.drawBitmap(AktEffekt, AktEffektMatrix, null);
		}
		else if(EffektNummer<10)
		{
			if(EffektNummer==9) //Beenden
			{
				AktEffektMatrixMitte.setScale(1, 1);
				AktEffektMatrixMitte.setTranslate(centerX-AktMarkierungMitte.getWidth()/2, AktMarkierungMitte.getWidth()/2+centerY);
				AktEffektMatrixMitte.preScale(1,-1);
			}
			else
			{
				AktEffektMatrixMitte.setScale(1, 1);
				AktEffektMatrixMitte.setTranslate(centerX-AktMarkierungMitte.getWidth()/2, centerY-AktMarkierungMitte.getWidth()/2);
			}

			canvas.drawBitmap(AktEffektMitte, AktEffektMatrixMitte, null);
		}



		// The wheel artwork is drawn last, so it lies over the highlight bitmaps.
		effektWheelDrawable.draw(canvas);

	}

	protected void onSizeChanged(int neuw, int neuh, int alterw, int alterh) {
		breite=neuw;
		// The centre circle's radius scales from a 520-pixel design with a 120-pixel radius. A
		// 1040-pixel view gives 240.
		centerRadius=(int)(breite/520f*120);
		effektWheelDrawable=getResources().getDrawable(R.drawable.menue_effekte);
		effektWheelDrawable.setBounds(0, 0, neuw, neuw);
		
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.menue_effekte_blau);
		// These bitmaps are rebuilt from resources on each size change, so their sizes always
		// follow the current view size.
		AktMarkierung = Bitmap.createScaledBitmap(bm, (int)(neuw*0.30961537f), (int)(neuh*0.5f), true);

		Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.drawable.menue_effekte_gelb);
		AktEffekt = Bitmap.createScaledBitmap(bm2, (int)(neuw*0.30961537f), (int)(neuh*0.5f), true);
		
		Bitmap bm3 = BitmapFactory.decodeResource(getResources(), R.drawable.menue_effekte_blau_89);
		AktMarkierungMitte = Bitmap.createScaledBitmap(bm3, (int)(neuw*0.3673077f), (int)(neuh*0.16730769f), true);
		
		Bitmap bm4 = BitmapFactory.decodeResource(getResources(), R.drawable.menue_effekte_gelb_89);
		AktEffektMitte = Bitmap.createScaledBitmap(bm4, (int)(neuw*0.3673077f), (int)(neuh*0.16730769f), true);

	}
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {

		boolean innen;
		float mx=event.getX()-breite/2;
		float my=event.getY()-breite/2;
		innen=Math.sqrt(mx*mx+my*my)<=centerRadius;
		// The segment is found from the angle. atan2 divided by 2*pi gives a fraction from -0.5 to
		// 0.5, and 2.5 segment widths (0.3125) are added so that segment 0 is centred straight up.
		// Straight up gives 0.3125-0.25=0.0625, which is segment 0. Right gives 0.3125, segment 2.
		// Down gives 0.5625, segment 4. Negative sums wrap by adding 1, which keeps the result in
		// 0..7.
		double segmente=1/(AnzahlSegmente);  
		double seg2=2*segmente+(segmente/2);
		float ueberschuss;
		float winkel=(float)Math.atan2(my, mx);
		ueberschuss=(float)(winkel/(2*Math.PI));
		float abgleich=(float) (seg2+ueberschuss);
		if(abgleich<0) abgleich+=1;
		if(ueberschuss<0) ueberschuss+=1;
		segment=(int)(abgleich/segmente);
		// Inside the centre circle, the wrapped angle fraction below 0.5 means a point below the
		// centre (positive y), giving 9. A point above the centre gives 8.
		if(innen)segment=(ueberschuss<0.5)?9:8;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			segmentHoover=segment;
			break;

		case MotionEvent.ACTION_MOVE:
			segmentHoover=segment;
			break;

		case MotionEvent.ACTION_UP:
			// Releasing on index 9 leaves the selection unchanged and only clears the highlight.
			if(segment==9) //Beenden
			{
				
			}
			else
			{	
				EffektNummer=segment;
				// The model update and the UDP message are skipped when the controller is not
				// reported present, but the seek bar range still follows the new choice.
				if(Main.my_controller.getControllerDa(ControllerNr))
				{
					Main.my_controller.setModulEffekt(ControllerNr,EffektNummer);
					Main.my_controller.setModulIstAus(ControllerNr,false);
					Main.sendUDPmessage(Main.my_controller.getIp(ControllerNr),Main.my_controller.getPort(ControllerNr),new byte[]{0x53,0x42,segmentEffekt[EffektNummer]});
				}
				SetSeekbar1Max(segmentEffekt[EffektNummer]);

			}
			segmentHoover=-1;
			break;
		}
		invalidate();
		return true;
	}
	public int getEffekt()
	{
		// Returns the effect code of the selected index, not the index itself.
		return segmentEffekt[EffektNummer];
	}
	@Override
	protected Parcelable onSaveInstanceState() {
	    Bundle bundle = new Bundle();
	    bundle.putInt("EffektNummer", EffektNummer);
	    bundle.putInt("ButtonNummer", ButtonNummer);
	    bundle.putInt("ControllerNr", ControllerNr);

	    // The parent's state is nested under "super" so onRestoreInstanceState can hand it back
	    // unchanged.
	    bundle.putParcelable("super", super.onSaveInstanceState());
	    return bundle;
	}
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
	    if (state instanceof Bundle) {
	        Bundle bundle = (Bundle) state;
	        EffektNummer = bundle.getInt("EffektNummer");
	        ButtonNummer=bundle.getInt("ButtonNummer");
	        ControllerNr=bundle.getInt("ControllerNr");
	        super.onRestoreInstanceState(bundle.getParcelable("super"));
	    }
	    else super.onRestoreInstanceState(state);
	}
	private void SetSeekbar1Max(int x)
	{
		if (EffektPickerActivity.mybar2 != null)
		{
			switch (x)
			{
			case 1:
				EffektPickerActivity.mybar2.setMax(100);
				break;
			case 2:
				EffektPickerActivity.mybar2.setMax(50);
				break;
			case 3:
				EffektPickerActivity.mybar2.setMax(50);
				break;
			case 4:
				EffektPickerActivity.mybar2.setMax(50);
				break;
			case 5:
				EffektPickerActivity.mybar2.setMax(100);
				break;
			case 6:
				EffektPickerActivity.mybar2.setMax(50);
				break;
			case 7:
				EffektPickerActivity.mybar2.setMax(50);
				break;
			case 9:
				EffektPickerActivity.mybar2.setMax(10);
				break;

			case 8: //Zufall
			case 0: //Aus
			// Codes 0 and 8, and any code not listed, also reset the progress to 0.
			default:
				EffektPickerActivity.mybar2.setMax(100);
				EffektPickerActivity.mybar2.setProgress(0);
			}
		}
	}
}
