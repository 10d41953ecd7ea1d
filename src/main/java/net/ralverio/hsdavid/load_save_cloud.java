/*
 * Synchronises the app's saved preferences and controller setup with a web server, as an activity
 * with no layout that finishes itself when done. The intent extra "funktion" picks the direction:
 * 0 starts SavetoUrl, 1 starts LoadfromUrl, and any other value closes the activity at once. Each
 * task handles two files, a preferences file and a controller file, on a background thread through
 * uploadFile or loadURLWerte. The writer and the reader must keep the same line-per-value order.
 * Each task then shows a toast, returns the score in the result intent and finishes.
 */
package net.ralverio.hsdavid;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

public class load_save_cloud extends Activity {

   /**
    * Created in onCreateDialog when a task starts and dismissed by that task's onPostExecute, so
    * it must be set before any task finishes.
    */
   private ProgressDialog pDialog;
	
	/**
	 * Stays -1 until onCreate reads the extra; the dialog text and the result intent both read it
	 * later.
	 */
	int funktion=-1;
	
	
	final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	 @Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);

	    // ---get intent data---
	    Intent i = getIntent();

	    // A missing extra gives -1, which falls to the finish() branch below.
	    funktion = i.getIntExtra("funktion",-1);
	    
	    //------------ 0 = save , 1 = load ---------------
	    
	    if(funktion==0)
	    {
	    	                    
	    	// The save task gets the upload script address, while the load task below gets the
	    	// directory and appends file names itself; only the first execute argument is ever
	    	// read.
	    	new SavetoUrl().execute("http://www.cloud-saves.example/homelight/saves/" +
	    								"_blub.asp"
	    								,null,"");
	    }
	    else if(funktion==1)
	    {
	    	new LoadfromUrl().execute("http://www.cloud-saves.example/homelight/saves/",null,"");
	    	
	    }
	    else
	    {
	    	finish();
	    }
	    
	}

	 @Override

		public void onDestroy()
		{
		 super.onDestroy();	

		}
	 
	 @Override
	 public void onStart()
		{
		    super.onStart();
		    setTitle("Datenabgleich mit der Cloud..."); 
		}
	 
	 	 
	@Override
	public synchronized void onResume()
	{
		super.onResume();
	}
	
	@Override
	public synchronized void onPause()
	{
		super.onPause();
	}

	/**
	 * Builds a single-part multipart POST whose part carries fileName and a line-per-value body
	 * chosen by funktion: 0 for preferences, 2 for the controller list, 1 for an empty part.
	 * Returns 1 only when the server answers 200; any other code or any exception gives 0.
	 */
	public int uploadFile(String upLoadServerUri , String fileName ,int funktion) {
         

        
		  // This same boundary string has to appear in the Content-Type header and in both
		  // delimiter lines written below.
		  String boundary = "*****";
         String lineEnd = "\r\n";
         String twoHyphens = "--";
 
         try
         { 
        	 // open a URL connection to the Servlet
           URL url = new URL(upLoadServerUri);
             
           HttpURLConnection conn = (HttpURLConnection) url.openConnection();
           conn.setDoInput(true);
           conn.setDoOutput(true);
               
           conn.setUseCaches(false);
               
           conn.setRequestMethod("POST");
            
           conn.setRequestProperty("Connection", "Keep-Alive");
               
           conn.setRequestProperty("User-Agent", "HomeLight");
           conn.setRequestProperty("Server", "HomeLight");
            
           conn.setRequestProperty("ENCTYPE", "multipart/form-data");
           conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
           conn.setRequestProperty("uploaded_file", fileName); 
            
              DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                
              // Part layout: opening delimiter, disposition header, blank line, payload, blank
              // line, closing delimiter with trailing hyphens.
              dos.writeBytes(twoHyphens + boundary + lineEnd); 
              dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\""
                                                + fileName + "\"" + lineEnd);
                
              dos.writeBytes(lineEnd);
              
              if(funktion == 0)
              {
            	  Locale.setDefault(Locale.US);
            	  
            	  // Eight lines: page, three fixed zeros that the loader reads and discards, then
            	  // four colours, which loadURLWerte mode 0 reads back in this order.
            	  dos.writeBytes(Main.LastSeite	+ "\r\n");
            	  dos.writeBytes("0"+ "\r\n");
                  dos.writeBytes("0"+ "\r\n");
                  dos.writeBytes("0"+ "\r\n");
                  dos.writeBytes(Main.Lastcolors[0]+ "\r\n");
                  dos.writeBytes(Main.Lastcolors[1]+ "\r\n");
                  dos.writeBytes(Main.Lastcolors[2]+ "\r\n");
                  dos.writeBytes(Main.Lastcolors[3]+ "\r\n");
            	  
              }
              else if (funktion == 1)
              {
            	  //-- nichts machen :-) ----
              }
              else if (funktion == 2)
              {
            	  // A marker line that loadURLWerte mode 2 reads and skips before it parses the
            	  // controller count.
            	  dos.writeBytes(decodeUTF8("eäöü\r\n".getBytes()));
           	  
            	  dos.writeBytes(Main.my_controller.vorController+ "\r\n");
            	  
            	  for(int i=0;i<Main.my_controller.vorController;i++)
            	  {
            		    // Names go out as UTF-8 bytes because writeBytes keeps only the low byte
            		    // of each char; the numeric fields are ASCII, so writeBytes is enough for
            		    // them.
            		    dos.write(encodeUTF8(Main.my_controller.__myController[i].Name+"\r\n"));	
            	  		dos.writeBytes(Main.my_controller.__myController[i].Ip+ "\r\n");
            	  		dos.writeBytes(Main.my_controller.__myController[i].Macaddr+ "\r\n");
            	  		dos.writeBytes(Main.my_controller.__myController[i].Port+ "\r\n");
            	  		dos.writeBytes(Main.my_controller.__myController[i].ModulTyp+ "\r\n");
            	  		dos.writeBytes(Main.my_controller.__myController[i].Zimmernummer+ "\r\n");
            	  		dos.writeBytes(Main.my_controller.__myController[i].BlinkBeiAlarm+ "\r\n");
            	  		
            	  		// 29 lamps per controller
            	  		for(int a=0;a< Main.my_controller.__myController[i].c_MaxLampenInController;a++)
            	  		{
            	  			dos.write(encodeUTF8(Main.my_controller.__myController[i].LampenName[a]+"\r\n"));
            	  			// The number of values per lamp and per Speed array is not written, so
            	  			// the loader only lines up if its arrays have the same lengths.
            	  			for(int b=0;b< Main.my_controller.__myController[i].LampenDaten[a].length;b++)
                	  		{
            	  				dos.writeBytes(Main.my_controller.__myController[i].LampenDaten[a][b]+ "\r\n");
                	  		}
            	  		}
            	  	  
            	  		for(int c=0;c< Main.my_controller.__myController[i].Speed.length; c++)
          	  		{
         	  				dos.writeBytes(Main.my_controller.__myController[i].Speed[c]+ "\r\n");
          	  		}
           	  		 
            	  }
              }
              
              dos.writeBytes(lineEnd);
              dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                
              // Responses from the server (code and message)
              int serverResponseCode = conn.getResponseCode();
                
                
              dos.flush();
              dos.close();
              
                // Any other status, such as a redirect or a server error, falls through and counts
                // as a failed upload.
                if(serverResponseCode == 200){

                    return 1;
                } 
             }
          catch (MalformedURLException e) {
          	
          	e.printStackTrace();
              
          }
          
          catch (Exception e) {
        	  
        	  e.printStackTrace();
              
          }
         
		return 0;

      } 

	private String decodeUTF8(byte[] bytes) {
	    return new String(bytes, UTF8_CHARSET);
	  }

	  private byte[] encodeUTF8(String string) {
	    return string.getBytes(UTF8_CHARSET);
	  }
	
	/**
	 * Streams the text file at url and copies one line per field into Main's static state, in the
	 * same order uploadFile writes it. Returns 1 if the stream was read to the end of the chosen
	 * layout. It returns 0 if opening, reading or number parsing throws, and fields already
	 * assigned by then stay changed.
	 */
	public int loadURLWerte(String url,int funktion) {
     	int farbNr;
 		int cmax = 0;
		  try {
			  
			   URL textUrl = new URL(url);
			   BufferedReader bufferReader = new BufferedReader(new InputStreamReader(
			     textUrl.openStream()));
			   
			   String line ;
			
			   if(funktion==0)
			   {	  
				   line = bufferReader.readLine();
	   			    if (line != null ) Main.LastSeite = Integer.parseInt(line);
	   					
				   // The three zero lines are read and ignored, so the four colours start at the
				   // fifth line.
				   line = bufferReader.readLine();
				   if (line != null ) ;
			   	   
				   line = bufferReader.readLine();
				   if (line != null ) ;
			   
				   line = bufferReader.readLine();
				   farbNr = 0;
				   line = bufferReader.readLine();
				   if (line != null ) Main.Lastcolors[farbNr++] = line;
				   line = bufferReader.readLine();
				   if (line != null ) Main.Lastcolors[farbNr++] = line;
				   line = bufferReader.readLine();
				   if (line != null ) Main.Lastcolors[farbNr++] = line;
				   line = bufferReader.readLine();
				   if (line != null ) Main.Lastcolors[3] = line;
				   
			   }
			   else if (funktion == 1)
			   {
			   }
			   else if (funktion == 2)
			   {
				   // Runs only after the stream opened, so a file the server cannot provide throws
				   // earlier and leaves the current controllers untouched.
				   Main.my_controller.clearAll();
				   
				   int a = 0,b = 0,c = 0;
				   // Skips the marker line; if the file is empty, cmax stays 0 and no controller
				   // is read.
				   line = bufferReader.readLine();
				   if (line != null )
				   {
					   line = bufferReader.readLine();
					   // A count larger than the __myController array would make the loop below
					   // index past its end.
					   cmax = Integer.parseInt(line);
					   Main.my_controller.vorController = cmax;
				   }
				   
				   for(a=0;a<cmax;a++)
				   {
	/// ------------ Controller -------------					   
					   line = bufferReader.readLine();
					   // A missing line keeps the value left by clearAll, so a short file yields
					   // defaults for the rest of its fields instead of failing.
					   if (line != null )
					   {
						   Main.my_controller.__myController[a].Name = line;
					   }
					   
					   line = bufferReader.readLine();
					   if (line != null )
					   {
						   Main.my_controller.__myController[a].Ip = line;
					   }
					   
					   line = bufferReader.readLine();
					   if (line != null )
					   {
						   Main.my_controller.__myController[a].Macaddr = line;
					   }
					   
					   line = bufferReader.readLine();
					   if (line != null )
					   {
						   Main.my_controller.__myController[a].Port = Integer.parseInt(line);
					   }
					   
					   line = bufferReader.readLine();
					   if (line != null )
					   {
						   Main.my_controller.__myController[a].ModulTyp = Integer.parseInt(line);
					   }
					   
					   line = bufferReader.readLine();
					   if (line != null )
					   {
						   Main.my_controller.__myController[a].Zimmernummer = Integer.parseInt(line);
					   }
					   
					   line = bufferReader.readLine();
					   if (line != null )
					   {
						   Main.my_controller.__myController[a].BlinkBeiAlarm = Integer.parseInt(line);
					   }
/// ------------ Lampen -------------					   
					   
					   for(b=0;b< Main.my_controller.__myController[a].c_MaxLampenInController;b++)
	            	   {
						   line = bufferReader.readLine();
						   if (line != null )
						   {
							   Main.my_controller.__myController[a].LampenName[b] = line;
						   }
						   
						   // Reads as many values per lamp as this device's array holds, mirroring
						   // the writer loop.
						   for(c=0;c< Main.my_controller.__myController[a].LampenDaten[b].length;c++)
	   	            	   {	   	            	  		
							   line = bufferReader.readLine();
							   if (line != null )
							   {
								   Main.my_controller.__myController[a].LampenDaten[b][c] = Integer.parseInt(line);
							   }						   
	   	            	   }
	            	   } 
					   
					   // Speed[];
					   for(b=0;b< Main.my_controller.__myController[a].Speed.length; b++)
	            	   {
						   line = bufferReader.readLine();
						   if (line != null )
						   {
							   Main.my_controller.__myController[a].Speed[b] = Integer.parseInt(line);
						   }						   	            	  
	            	   }
					   
				   }
			   }
			   
			   bufferReader.close();
			   return 1;
			   
		
			   
		  } catch (MalformedURLException e) {
			  
			   e.printStackTrace();
			   
		  } catch (IOException | NumberFormatException e) {
			   
			  // A non-numeric line stops parsing here, and controllers filled so far keep their
			  // new values.
			  e.printStackTrace();
		   
		  }
		  
		  return 0;
	}

	 /**
	  * Called directly by both tasks' onPreExecute, not only by the framework. It stores the
	  * dialog in pDialog so that onPostExecute can dismiss it. funktion 0 picks the sending text
	  * and any other value the receiving text.
	  */
	 @Override
	    protected Dialog onCreateDialog(int id) {
	        switch (id) {
	        case progress_bar_type:
	            pDialog = new ProgressDialog(this);
	            if(funktion == 0){
	            	pDialog.setMessage("Sende Daten. Bitte warten...");
	            }
	            else{
	            	pDialog.setMessage("Empfange Daten. Bitte warten...");
	            }
	            pDialog.setIndeterminate(false);
	            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            pDialog.setCancelable(true);
	            pDialog.show();
	            return pDialog;
	        default:
	        	;
	        }
			return null;
	    }

	 
	 
	 public static final int progress_bar_type = 0; 
	
    /**
     * Loads both files in order and sums a score. Each loadURLWerte call adds 1 on success, and
     * one fixed 1 is added between them, so 3 means both loads succeeded.
     */
    private class LoadfromUrl extends AsyncTask<String, Void, String> {

    	
    	public int ergebnis=0;
    	
	        @Override
	     protected String doInBackground(String... params) {
	       
	         String url = params[0];
	      
	    	// The file name joins a prefix, the user name and the password, so it matches the name
	    	// SavetoUrl uploads under.
	    	ergebnis += loadURLWerte(url + "SavedPrefs" + Main.benutzerName + Main.benutzerPw + ".txt",0);
	    	// Fixed increment with no check behind it. Example: preferences load 1, plus 1,
	    	// controller parse fails 0, giving 2 and the error toast.
	    	ergebnis += 1;
	    	ergebnis += loadURLWerte(url + "Controller" + Main.benutzerName + Main.benutzerPw + ".txt",2);
	       
	         return url;
	    
	     }
	    
	        @Override
	     protected void onPostExecute(String result) {
	         super.onPostExecute(result);
	         load_save_cloud.this.pDialog.dismiss();
	         
	         Intent intent = new Intent();
			    
			    
			    intent.putExtra("funktion",funktion);
			    intent.putExtra("ergebnis",ergebnis);
			    
			    // RESULT_OK is set even on failure; the caller has to inspect the "ergebnis" extra
			    // to tell the cases apart.
			    load_save_cloud.this.setResult(RESULT_OK, intent);
	         
	         if(ergebnis >= 3)
	         {
	        	 Toast.makeText(getApplicationContext(), getResources().getString(R.string.cloudloadOK), Toast.LENGTH_LONG).show();
	         }
	         else
	         {
	        	 Toast.makeText(getApplicationContext(), getResources().getString(R.string.cloudloadErr), Toast.LENGTH_LONG).show();	
	         }
	         
	         load_save_cloud.this.finish();
	         
	     }
	    
	        @Override
	     protected void onPreExecute() {
	             
	             super.onPreExecute();
	             // prepare for a progress bar dialog 
	             
	             load_save_cloud.this.onCreateDialog(progress_bar_type).show();
	             
	     }
	    
	     
	 }
 	
    /**
     * Mirrors LoadfromUrl for uploads. Both files go to the same script under different file
     * names, and the score reaches 3 only if both requests got a 200.
     */
    private class SavetoUrl extends AsyncTask<String, Void, String> {

    	public int ergebnis = 0;
    		
	        @Override
	     protected String doInBackground(String... params) {
	       
	         String url = params[0];
	      
	    	// Mode 0 sends the preferences layout and mode 2 sends the controller layout; the load
	    	// side reads them back with loadURLWerte modes 0 and 2.
	    	ergebnis += uploadFile(url,"SavedPrefs" + Main.benutzerName + Main.benutzerPw + ".txt",0);
	       ergebnis += 1;
	         ergebnis += uploadFile(url,"Controller" + Main.benutzerName + Main.benutzerPw + ".txt",2);
	       
	         return url;
	    
	     }
	    
	        @Override
	     protected void onPostExecute(String result) {
	         super.onPostExecute(result);
	         load_save_cloud.this.pDialog.dismiss();
	         
	         Intent intent = new Intent();
		    
		    
		    intent.putExtra("funktion",funktion);
		    intent.putExtra("ergebnis",ergebnis);
		    
		    load_save_cloud.this.setResult(RESULT_OK, intent);
	         
	         // Example: first upload 1, plus 1, second upload 0, giving 2 and the save-error toast
	         // even though the preferences were stored.
	         if(ergebnis>=3)
	         {
	        	 Toast.makeText(getApplicationContext(),getResources().getString(R.string.cloudsaveOK),Toast.LENGTH_LONG).show();
	         }
	         else
	         {
	        	 Toast.makeText(getApplicationContext(), getResources().getString(R.string.cloudsaveErr),Toast.LENGTH_LONG).show();	
	         }
	         
	         load_save_cloud.this.finish();
	         
	     }
	    
	        @Override
	     protected void onPreExecute() {
	             
	             super.onPreExecute();
	             // prepare for a progress bar dialog 
	             
	             load_save_cloud.this.onCreateDialog(progress_bar_type).show();
	             
	     }
	    
	     
	 }
	
}
