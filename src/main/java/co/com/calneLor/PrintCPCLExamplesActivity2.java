/*
 * Lists four image examples and, when one is tapped, sends its print text to the Bluetooth printer
 * whose MAC is saved in the "PRINTER" preferences. A tap records selectedPosition, opens a
 * progress dialog and calls imprimirPrueba. That method loads the text on the interface thread,
 * then connects an RFCOMM socket on a worker thread, and Imprimiendo writes the text from a second
 * thread after a delay. Both threads report back through handlerFinish and handlerError, which run
 * on the interface thread and share the mensaje and progressDialog fields. The storage helpers
 * collect .txt and .csv files, and refrescarInformacion swaps the list for the ones it finds.
 */
package co.com.calneLor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class PrintCPCLExamplesActivity2 extends Activity {
	
	/**
	 * Name of the SharedPreferences file that holds the saved printer; MAC_IMPRESORA is the key
	 * read from it on each tap.
	 */
	public static final String CONFIG_IMPRESORA = "PRINTER";
	public static final String LABEL_IMPRESORA = "LABEL";
	public static final String MAC_IMPRESORA = "MAC";
	public static final String TIPO_PAPEL = "PAPEL";

	/**
	 * File name and raw resource of each image example, in list order. A file of that name in
	 * Util.DirApp() is read instead of the raw resource.
	 */
	public static final String[] ARCHIVOS_IMAGENES = {"image_soccer.txt", "image_dog.txt", "image_horse.txt", "image_land.txt"};
	/**
	 * Both arrays are indexed by the tapped row, so adding an example means one entry in each
	 * array here and one row in onCreate, all at the same index.
	 */
	public static final int[] RECURSOS_IMAGENES = {R.raw.image_soccer, R.raw.image_dog, R.raw.image_horse, R.raw.image_land};


	
	// Lista de archivos Asignados a una lista
    private ArrayList<File> fileList = new ArrayList<File>();
		
    // uso de la libreria para listar archivos
    public ArrayList<ItemListView> listFiles = null;
    ItemListView currentItem;     
    private File root;
    private ListViewPrinterAdapter adapter;
    
    /**
     * Row index of the last tap; imprimirPrueba reads it to pick the example, so it must be set
     * before that call.
     */
    int selectedPosition;
    /**
     * Text of the error alert; a worker thread writes it just before messaging handlerError, which
     * reads it on the interface thread.
     */
    String mensaje;
    
    AdView adView;
    private LinearLayout view;
    /**
     * Replaced on each tap; handlerFinish, handlerError and the send thread all close whichever
     * dialog is stored here at that moment.
     */
    ProgressDialog progressDialog;
    ProgressDialog progressDialogLoadInfo;
    

	/**
	 * Created while the activity is constructed, so it is bound to the main looper and its
	 * messages run on the interface thread even when sent from the print threads. A successful job
	 * sends it two messages, one from each thread.
	 */
	private Handler handlerFinish = new Handler(){
		public void handleMessage(Message msg) {
			if(progressDialog!=null){
				progressDialog.cancel();
			}
		}
	};
	
	private Handler handlerError = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Not cancelable, so only the Aceptar button closes the alert; the progress dialog is
			// cancelled before the alert is shown.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PrintCPCLExamplesActivity2.this);
			builder.setCancelable(false).setPositiveButton("Aceptar",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.setMessage(mensaje);
			
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			alert.show();
			
		};
	};
	
    /** The thread used to send the print job */
	Thread splashTread;
	/** Delay in milliseconds before sending the print job */
	protected int _splashTime = 4000; 
	 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.examples);
        
        
    	listFiles=new ArrayList<ItemListView>();
    	
		ItemListView obj1 = new ItemListView();
		obj1.titulo = "Image 1";
		obj1.subTitulo = "Soccer";
		listFiles.add(obj1);
		
		ItemListView obj2 = new ItemListView();
		obj2.titulo = "Image 2";
		obj2.subTitulo = "Dog";
		listFiles.add(obj2);
		
		ItemListView obj3 = new ItemListView();
		obj3.titulo = "Image 3";
		obj3.subTitulo = "Horse";
		listFiles.add(obj3);
		
		ItemListView obj4 = new ItemListView();
		obj4.titulo = "Image 4";
		obj4.subTitulo = "Land";
		listFiles.add(obj4);
		
	
		adapter = new ListViewPrinterAdapter(PrintCPCLExamplesActivity2.this, listFiles, R.drawable.text, 0x2e65ad);
		
		ListView listaView = findViewById(R.id.listViewDevices);
		listaView.setAdapter(adapter);
		
		
		// The listener is set before the banner is added; both look up views that exist only after
		// setContentView.
		setListenerListView();
		addView();
				
    }
  

	

	/**
	 * Adds each subdirectory and then recurses into it, and adds files whose names end in
	 * lower-case .txt or .csv. Results accumulate in the fileList field, so a second call adds
	 * every entry again, and the returned list is that same field. A directory whose listFiles
	 * returns null adds nothing.
	 */
	public ArrayList<File> getfile(File dir) {
           
            File listFile[] = dir.listFiles();
                    if (listFile != null && listFile.length > 0) {
                            for (int i = 0; i < listFile.length; i++) {         
                                // Los directorios se agregan y se recorren; los archivos txt o csv se agregan
                                if (listFile[i].isDirectory()) {
                                                    fileList.add(listFile[i]);
                                                    getfile(listFile[i]);
                                            }
                       

                            else if (listFile[i].getName().endsWith(".txt") || listFile[i].getName().endsWith(".csv")){
                                                    fileList.add(listFile[i]);                                                                                 
                                            }
                            }
                    }
                    return fileList;
            }
	
	/**
	 * Deletes children before their parent, since File.delete removes a directory only when it is
	 * empty. The results of delete are not checked, so a failure simply leaves that entry in
	 * place.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	 
	/**
	 * Looks only at the direct children of f, without descending. The extension is the text after
	 * the last dot, compared ignoring case: "a.b.TXT" gives "TXT", and a name with no dot such as
	 * "txt" gives the whole name, because lastIndexOf returns -1. Rows get the name and path but
	 * no extension.
	 */
	public void getFilesRecursive(File f)
	    {
	        if(f.isDirectory())
	        {
	            File[] files = f.listFiles();
	            for(File inFile : files) {
	            	String extension = inFile.getName().substring(inFile.getName().lastIndexOf(".")+1, inFile.getName().length());
					if (extension.toUpperCase().equals("TXT")) {
						ItemListView obj = new ItemListView();
						obj.titulo = inFile.getName();
						obj.subTitulo =  inFile.getAbsolutePath();
						listFiles.add(obj);
					}
	            	
	            }
	        }
	    }
	  
    
     /**
      * Depth-first scan that appends one row per .txt or .csv file, in any case, to listFiles.
      * Each row gets the name as title, the absolute path as subtitle and the lower-case extension
      * with its dot. Directories add no row, and a directory that lists as null is skipped.
      */
     public void walk(File root) {
            
            File[] list = root.listFiles();
            
            if (list == null) return;
     
            for (File f : list) {
                if (f.isDirectory()) {
                    walk(f);

                }
                else {

                	String extension = f.getName().substring(f.getName().lastIndexOf(".")+1, f.getName().length());
					if (extension.toUpperCase().equals("TXT")) {
						ItemListView obj = new ItemListView();
						obj.titulo = f.getName();
						obj.subTitulo = f.getAbsolutePath();
						obj.extension = ".txt";
						listFiles.add(obj);
					}
					
					if (extension.toUpperCase().equals("CSV")) {
						ItemListView obj = new ItemListView();
						obj.titulo = f.getName();
						obj.subTitulo = f.getAbsolutePath();
						obj.extension = ".csv";
						listFiles.add(obj);
					}
                }
            }
     }



	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	/**
	 * Shows a loading dialog and rebuilds the list from every .txt and .csv file under external
	 * storage. The scanned rows replace the four image rows, and the click listener is set again
	 * on the list.
	 */
	public void refrescarInformacion() {

		// Dismisses a dialog left by an earlier call before creating a new one, so loading dialogs
		// do not stack.
		if (progressDialogLoadInfo != null) {
			progressDialogLoadInfo.dismiss();
		}
		progressDialogLoadInfo = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		progressDialogLoadInfo.setMessage("Listing files please wait a moment...");
		progressDialogLoadInfo.show();

		/** Thread that lists the files after a short delay */
		Thread thread = new Thread() {

			public void run() {
				try {
					// wait needs the monitor held. The scan runs on this thread, so the
					// interface stays free while external storage is walked.
					synchronized (this) {
						// Wait given period of time

						wait(700);
						root = new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath());
						// The fresh list is filled here, off the interface thread; the adapter
						// keeps the old list until the runnable below swaps it in.
						listFiles=new ArrayList<ItemListView>();
						walk(root);
						// Views may only be touched on the interface thread, so the adapter swap
						// and the dialog dismissal are posted there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								adapter = new ListViewPrinterAdapter(PrintCPCLExamplesActivity2.this, listFiles, R.drawable.text, 0x2e65ad);
								ListView listaView = findViewById(R.id.listViewDevices);
								listaView.setAdapter(adapter);
								setListenerListView();
								

								if (progressDialogLoadInfo != null) {
									progressDialogLoadInfo.dismiss();
								}
								
							}
						});
					}
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		};
		thread.start();

	}
	
	public void setListenerListView() {
		
		ListView lista = findViewById(R.id.listViewDevices);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			
			
			@Override
			public void onItemClick(AdapterView<?> listView, final View view, int position,
					long id) {
				
				selectedPosition = position;
				 
				// "-" is returned when no printer was ever saved.
				SharedPreferences settings = getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);  
				
				String mac = settings.getString(MAC_IMPRESORA, "-");
				
				// Shown before imprimirPrueba, so the handlers and the send thread have a dialog
				// to close.
				progressDialog = new ProgressDialog(PrintCPCLExamplesActivity2.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("connecting.....");			
				progressDialog.show();
				
				// With the "-" default, getRemoteDevice on the worker thread throws, and the error
				// alert shows that reason.
				imprimirPrueba(mac);	
				
			}

			

			
		});
	}
	
	
	/**
	 * Builds a banner ad view in code, places it in the lypropaganda layout, then requests an ad
	 * for it.
	 */
	public void addView() {
		
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.BANNER);
		
		LinearLayout layout = findViewById(R.id.lypropaganda);
		layout.addView(adView);
	    
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		

	}
	
	/**
	 * After connect, the worker thread pauses 1500 ms and starts the send thread through
	 * Imprimiendo. 500 ms later it sends handlerFinish. The send thread waits 4000 ms before
	 * writing, so the dialog closes about 3500 ms before the bytes go out.
	 */
	private void imprimirPrueba(final String mac) {
		final String texto = obtenerRecursoComoCadena(ARCHIVOS_IMAGENES[selectedPosition], RECURSOS_IMAGENES[selectedPosition]);
		new Thread(new Runnable() {
			public void run() {
				BluetoothSocket socket = null;
				try {
					Looper.prepare();
					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					// A missing or disabled adapter is routed to the catch, so the alert gives
					// "Bluetooth is off" as the reason.
					if (btAdapter == null || !btAdapter.isEnabled()) throw new IllegalStateException("Bluetooth is off");
					// The socket targets the saved MAC and a fixed service UUID; connect blocks
					// this worker thread, not the interface.
					socket = btAdapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					socket.connect();
					Thread.sleep(1500);
					Imprimiendo(socket, texto);
					Thread.sleep(500);
					handlerFinish.sendEmptyMessage(0);
					Looper.myLooper().quit();
				} catch (Exception e) {
					// socket is still null if the failure came before it was created. The reason
					// is appended only when the exception has a message.
					Util.cerrar(socket);
					mensaje = "No se pudo Imprimir.";
					if (e.getMessage() != null) mensaje += "\n\nMotivo: " + e.getMessage();
					handlerError.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	


	/**
	 * A file with this name in Util.DirApp() takes priority over the packaged raw resource. Lines
	 * are read with the default charset and each gets "\n", so "A\r\nB" becomes "A\nB\n". Any
	 * exception, even midway, returns "", because strCadena is set only after the whole read.
	 */
	private String obtenerRecursoComoCadena(String nombreArchivo, int idRecurso) {
		String strCadena = "";
		String texto = "";
		try {
			
			InputStream is;
			File tempFile = new File(Util.DirApp(), nombreArchivo);

			if (tempFile.exists()) {
				is = new BufferedInputStream(new FileInputStream(tempFile));

			} else {
				is = this.getResources().openRawResource(idRecurso);
			}
			
			String acumulado = "";
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			while ((texto = br.readLine()) != null) {
				acumulado += texto + "\n";
			}
			br.close();
			strCadena = acumulado;
			
		} catch (Exception e) {
		}

		return strCadena;
	}

	
	/**
	 * Returns as soon as the thread starts, so the caller cannot tell when or whether the write
	 * succeeded. On success the socket is closed here; on failure Util.cerrar closes it and the
	 * alert shows why.
	 */
	public void  Imprimiendo(final BluetoothSocket btsocket, final String strCadena) {
		// thread that sends the text to the printer after a delay
		
		
		splashTread = new Thread() {
			@Override
			public void run() {
				try {
					// An interrupt ends the wait early and is ignored, so the write in finally
					// still runs; only the delay is shortened.
					synchronized (this) {
						// Wait given period of time
						wait(_splashTime);
					}

				} catch (InterruptedException ex) {
				} finally {
					
					try {
						
					

						// getBytes uses the platform default charset. The stream stays open 1500
						// ms after the write, so the socket closes about 5.5 s after the thread
						// starts. Any exception here closes the socket and shows why instead of
						// the finish message.
						OutputStream opstream = btsocket.getOutputStream();					
						opstream.write(strCadena.getBytes());						
						sleep(1500);
						opstream.flush();						
						opstream.close();
						
						// Second finish message of the job; the worker thread sent the first one
						// about 3.5 s earlier.
						handlerFinish.sendEmptyMessage(0);
						
						if(progressDialog!=null){
							progressDialog.dismiss();
						}

						if(btsocket != null)
					    	{
					    		try 
					    		{
					    			btsocket.close();
					    		} 
					    		catch (Exception e) 
					    		{
					    		}
					    	}
					    
						

					} catch (Exception ex) {
						Util.cerrar(btsocket);
						mensaje = "No se pudo Imprimir.";
						if (ex.getMessage() != null) mensaje += "\n\nMotivo: " + ex.getMessage();
						handlerError.sendEmptyMessage(0);
					}
				}
			}
		};

		splashTread.start();
	}
}
