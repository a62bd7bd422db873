/*
 * Lists five bundled example web pages and opens the tapped one in WebViewDemoActivity, with a
 * banner ad below the list. It also carries Bluetooth printing. print shows a progress dialog,
 * reads the saved printer address and starts a worker thread. That thread opens an RFCOMM socket
 * and hands it to Imprimiendo, which writes on a second thread after a delay. Worker threads
 * report back only through handlerFinish and handlerError, which run on the main thread, and they
 * store error text in mensaje before signalling.
 */
package co.com.calneLor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class FormImages extends Activity {
	
	public static final String TAG = "co.com.calneLor.FormImages";
	public static final String LABEL_IMPRESORA = "LABEL";
	public static final String MAC_IMPRESORA = "MAC";
	public static final String TIPO_PAPEL = "PAPEL";
	/**
	 * Name of the SharedPreferences file holding printer settings; print reads the address under
	 * MAC_IMPRESORA.
	 */
	public static final String CONFIG_IMPRESORA = "PRINTER";
	private ListViewImagesAdapter adapter;
	private BluetoothAdapter bluetoothAdapter;
	private String message = null;
	private ArrayList<ItemListView> listPages = null;
	/**
	 * Index of the last tapped row in listPages; set on the main thread, read by openFile and by
	 * the imprimirLogo worker.
	 */
	int selectedPosition = 0;
	int selectedPosition2 = 0;
	/**
	 * Set by a worker thread just before it sends to handlerError, and read when the alert is
	 * built.
	 */
	String mensaje = "";
	ProgressDialog progressDialog;
	public String printerMac = "";
	Thread splashTread;
	/**
	 * Milliseconds Imprimiendo waits before writing to the socket.
	 */
	protected int _splashTime = 4000;
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there,
	 * letting worker threads close the progress dialog.
	 */
	private Handler handlerFinish = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null)
				progressDialog.cancel();
			
				}
	};
	
	/**
	 * Also runs on the main thread: closes any progress dialog, then shows a non-cancelable alert
	 * with the current mensaje.
	 */
	private Handler handlerError = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(FormImages.this);		
			alert.setCancelable(false).setPositiveButton("Aceptar",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					});
				
				final AlertDialog dlg = alert.create();
				dlg.setMessage(mensaje);
				if (progressDialog != null)
					progressDialog.cancel();
							dlg.show();
	}
	};
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);	  
		setContentView(R.layout.form_images);
		cargarImagenes();	  
	  
		setListenerListView();
		addView();
	}
	 
	public void setListenerListView() {
	     
		final ListView listViewImagesResources = findViewById(R.id.listViewImagesResources);
		listViewImagesResources.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
				selectedPosition = position;
				// Open File
				openFile();
			}
	      }); 
	  }  
	  
	  AdView adView;
		/**
		 * Builds the banner in code and adds it to the lypropaganda container before the ad
		 * request is made.
		 */
		public void addView(){
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.BANNER);
			LinearLayout layout = findViewById(R.id.lypropaganda);
			layout.addView(adView);
	  		
			  AdRequest adRequest = new AdRequest.Builder().build();
			  adView.loadAd(adRequest);	
		}
		
	 
	  public void cargarImagenes(){    	
		    ListView listView = findViewById(R.id.listViewImagesResources);
			   listPages = new ArrayList<ItemListView>();
				adapter = new ListViewImagesAdapter(this, listPages,R.drawable.bluetooth, 0x2e65ad);
				listView.setAdapter(adapter);
				Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.texthtml));
				bitmap = scaleBitmap(bitmap);
			   
				   //IMAGE 1 
				   ItemListView i = new ItemListView(); 
				   i.titulo = "Web Page Example 1";  
				   i.subTitulo = "Web Page Example 1";
				   i.imagen = bitmap;
				   i.icono = R.raw.texthtml;
				   i.referencia = "";
				   i.file = "file:///android_res/raw/webpage1.html";
				   listPages.add(i);
				   adapter.notifyDataSetChanged();
				   //IMAGE 2  
				   i = new ItemListView(); 
				   i.titulo = "Web Page Example 2";  
				   i.subTitulo = "Web Page Example 2";		      
				   i.imagen = bitmap;
				   i.icono = R.raw.texthtml;
				   i.referencia = "";  
				   i.file = "file:///android_res/raw/webpage2.html";   
				   listPages.add(i);   
				   adapter.notifyDataSetChanged();
				   //IMAGE 3 
				   i = new ItemListView();
				   i.titulo = "Web Page Example 3";   
				   i.subTitulo = "Web Page Example 3";
				   i.imagen = bitmap;
				   i.icono = R.raw.texthtml;
				   i.referencia = "";   
				   i.file = "file:///android_res/raw/webpage3.html";
				   listPages.add(i);
				   adapter.notifyDataSetChanged();
				   //IMAGE 4 	   
				   i = new ItemListView();
				   i.titulo = "Web Page Example 4";    
				   i.subTitulo = "Web Page Example 4";
				   i.imagen = bitmap;
				   i.icono = R.raw.texthtml;
				   i.referencia = "";    
				   i.file = "file:///android_res/raw/webpage4.html";
				   listPages.add(i);
				   adapter.notifyDataSetChanged();
				   //IMAGE 5 
				   i = new ItemListView();
				   i.titulo = "Web Page Example 5";    
				   i.subTitulo = "Web Page Example 5";
				   i.imagen = bitmap;
				   i.icono = R.raw.texthtml;
				   i.referencia = "";    
				   i.file = "file:///android_res/raw/webpage5.html";
				   listPages.add(i);
				   adapter.notifyDataSetChanged();
				   
	  }
	  
	    /**
	     * Scales the longer side to 64 pixels, keeping the aspect ratio with integer math: 200 x
	     * 100 gives 200 * 64 / 200 = 64 by 100 * 64 / 200 = 32. A side under 1/64 of the longer
	     * one rounds to 0, which createScaledBitmap rejects.
	     */
	    private static Bitmap scaleBitmap(Bitmap bitmap) {
	        int max = 64;
	        int width = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth()
	                : bitmap.getHeight();
	        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * max / width,
	                bitmap.getHeight() * max / width, true);
	    }
	    
 
		public void printImagee() {
		    print();
		}

		/**
		 * Shows the dialog on the main thread and leaves the connection to imprimirPrueba's
		 * worker. With no saved address, the placeholder default makes getRemoteDevice throw,
		 * which ends in the error alert.
		 */
		public void print() {
		  
			progressDialog = new ProgressDialog(FormImages.this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage("connecting...preparing......");
			progressDialog.show();
			
			SharedPreferences prefs = getSharedPreferences(CONFIG_IMPRESORA,
					Context.MODE_PRIVATE);
			printerMac = prefs.getString(MAC_IMPRESORA, "----------");
			imprimirPrueba(printerMac);	  

		}

		/**
		 * Sends four line feeds as a test print. No adapter or a disabled one throws
		 * IllegalStateException. Any exception passes the socket to Util.cerrar and reports
		 * through handlerError, with the exception message appended when there is one.
		 */
		private void imprimirPrueba(final String printerMac) {
		  
			this.printerMac = printerMac;
			new Thread(new Runnable() {
		   public void run() {
				BluetoothSocket btSocket = null;
				try {
					 Looper.prepare();					 
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					
					if (mBluetoothAdapter == null)							
						throw new IllegalStateException("Bluetooth is off");

					if(!mBluetoothAdapter.isEnabled())
						throw new IllegalStateException("Bluetooth is off");
					
					
					BluetoothDevice	btDevice = mBluetoothAdapter.getRemoteDevice(printerMac);

					if (btDevice == null)
						return;

					// Uses the standard Serial Port Profile UUID; the insecure variant does not
					// require an authenticated link key.
					btSocket = btDevice
					.createInsecureRfcommSocketToServiceRecord(UUID
							.fromString("00001101-0000-1000-8000-00805F9B34FB"));
										
					if (btSocket != null) {

						btSocket.connect();
						Thread.sleep(1500);	
						Imprimiendo(btSocket, "\n\n\n\n");
					}else{
					 handlerError.sendEmptyMessage(0);
					}					
					

	              // Imprimiendo writes on its own thread, so this thread ends while the write is
	              // still pending; Imprimiendo reports the outcome later.
	              Thread.sleep(500);
		          Looper.myLooper().quit();
					
				} catch (Exception ex) {
						Util.cerrar(btSocket);
						String msg = ex.getMessage();
						mensaje = "No se pudo Imprimir.";
						if (msg != null)
							 mensaje += "\n\nMotivo: " + msg;
						handlerError.sendEmptyMessage(0);
				}
			}
			}).start();
		  
		 }

		
		
		/**
		 * Takes over the socket: writes textoImprimir after _splashTime ms on its own thread, then
		 * closes stream and socket and dismisses the progress dialog. A write error closes the socket
		 * and shows why instead.
		 */
		public void Imprimiendo(final BluetoothSocket socket, final String textoImprimir) {
	    	
			splashTread = new Thread() {
	    	
			@Override
			public void run() {
	    	    try {
	    	        // wait must hold this thread object's monitor, hence the synchronized block;
	    	        // an interrupt ends the wait early, and the write in finally still runs.
	    	        synchronized (this) {
	    	            wait(_splashTime);
	    	        }
	            } 
	    	catch (InterruptedException ex) {
	    	    } finally {
	    	    	try {
	    	    			OutputStream out = socket.getOutputStream();			
					        out.write(textoImprimir.getBytes());
					        sleep(1500);	
					        out.flush();
				            out.close();
				            	if (socket != null){
				            		 socket.close();	
				            	}			
				    		        handlerFinish.sendEmptyMessage(0);				
				    	} catch (Exception e) {
				    		Util.cerrar(socket);
				    		mensaje = "No se pudo Imprimir.";
				    		if (e.getMessage() != null)
				    			mensaje += "\n\nMotivo: " + e.getMessage();
				    		handlerError.sendEmptyMessage(0);
				    	}
	    	    }
	    	}
		};
		splashTread.start();
		}
		
		
	 /**
	  * Like imprimirPrueba, but it uses the secure RFCOMM socket and prints the image readLogo
	  * builds from the item at selectedPosition. It sends handlerFinish 500 ms after the hand-off,
	  * so the progress dialog closes while Imprimiendo is still inside its 4000 ms wait.
	  */
	 private void imprimirLogo(final String printerMac) {
	    	   new Thread(new Runnable() {
				   public void run() {
						BluetoothSocket btSocket = null;
						try {
							 Looper.prepare();
							BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
							if (mBluetoothAdapter == null)
								throw new IllegalStateException("Bluetooth is off");
							if(!mBluetoothAdapter.isEnabled())
								throw new IllegalStateException("Bluetooth is off");
							BluetoothDevice	btDevice = mBluetoothAdapter.getRemoteDevice(printerMac);
							if (btDevice == null)
								return ;
							 btSocket = btDevice.createRfcommSocketToServiceRecord(
							          UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
							          
							if (btSocket != null){
								btSocket.connect();
								Thread.sleep(1500);
								ItemListView i = listPages.get(selectedPosition);    
								Imprimiendo(btSocket, readLogo(i.referencia, i.icono));
							}else{
							 handlerError.sendEmptyMessage(0);
							}
					
							Thread.sleep(500);
							handlerFinish.sendEmptyMessage(0);
							Looper.myLooper().quit();
					
						} catch (Exception ex) {
								Util.cerrar(btSocket);
								String msg = ex.getMessage();
								mensaje = "Failed Print.";
								if (msg != null)
									 mensaje += "\n\nMotivo: " + msg;
								handlerError.sendEmptyMessage(0);
						}
					}
					}).start();
	    	  
	    	 }
		
	    
	   
		/**
		 * Loads the bitmap from path under Util.DirApp() when that file exists, otherwise from raw
		 * resource icono, as RGB_565. It then round-trips the bitmap through PNG bytes before
		 * ParseBitmap converts it. The result is a header line, the graphics data and a PRINT
		 * line. A load failure, including a null bitmap reaching compress, is printed and yields
		 * an empty string.
		 */
		public String readLogo(String path,int icono){
			   byte[] readBytes = null;
			   BitmapFactory.Options opts = new BitmapFactory.Options();
			   opts.inPreferredConfig = Bitmap.Config.RGB_565;
			   try {
				   File imgFile  = new File(Util.DirApp(),path);
				     Bitmap logo = null;
					if(imgFile.exists()){
						BufferedInputStream inputStreamLogo = new BufferedInputStream(
							new FileInputStream(imgFile));	
						logo = BitmapFactory.decodeStream(inputStreamLogo,
								new Rect(), opts);
						inputStreamLogo.close();
					}else{
						InputStream is = getResources().openRawResource(icono);
						logo = BitmapFactory.decodeStream(is,
								new Rect(), opts);
						is.close();
					}
					
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
				     logo.compress(Bitmap.CompressFormat.PNG, 100, stream);
				     readBytes = stream.toByteArray();
			   } catch (Exception e) {
				     e.printStackTrace();
		       }
			   if(readBytes == null)
				   return "";
			   Bitmap bitmap =  BitmapFactory.decodeByteArray(readBytes, 0, readBytes.length);
			   return "! 0 0 400 230 1\r\n" + new ParseBitmap(bitmap).ExtractGraphicsDataForCPCL(0,0)
				 		+ "PRINT\r\n\n";
	  }
	     
     public static String enter(){
		 	return "\r\n";
	 }

    public void openFile(){

        // selectedPosition indexes listPages, which backs the adapter, so rows and items share
        // the same order.
        ItemListView i = listPages.get(selectedPosition);

        // Passes the item's URL under the extra key url.
        Intent intent = new Intent(FormImages.this, WebViewDemoActivity.class);
        intent.putExtra("url", i.file);
        startActivity(intent);
    }

	 /**
	  * Looks up a MIME type from the text after the last dot, lower-cased so PAGE.HTML and
	  * page.html match. A null URL or one without a dot throws inside the try, and the empty
	  * suffix is looked up instead. Returns null when MimeTypeMap knows no type for the extension.
	  */
	 public static String getMimeType(String url) {
		    String type = null;     
		    String suffix = "";
		    try{	       
		        suffix = url.substring(url.lastIndexOf('.'));
		        suffix = suffix.toLowerCase();
		   }catch(Exception e){ }
		   
		    String extension = MimeTypeMap.getFileExtensionFromUrl(suffix);
		    if (extension != null) {
		        MimeTypeMap mime = MimeTypeMap.getSingleton();
		        type = mime.getMimeTypeFromExtension(extension);
		    }
		    return type;
		}
	 
	
}
