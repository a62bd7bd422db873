/*
 * Shows thirteen CPCL examples and prints the chosen one over Bluetooth to the printer whose MAC
 * is saved under "MAC" in the "PRINTER" preferences. Each tap stores the row in selectedPosition
 * and calls imprimirPrueba. That method takes the matching file name and raw resource from
 * PrintCPCLExamplesActivity and reads the text, then connects on a worker thread and hands the
 * socket to Imprimiendo, which writes after a delay on a second thread. Results come back to the
 * interface thread through handlerFinish and handlerError, with the alert text passed in the
 * shared mensaje field. The storage helpers collect .txt and .csv files, and refrescarInformacion
 * can replace the example rows with them.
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

public class PrintCPCLExamplesActivity5 extends Activity {
	
	/**
	 * SharedPreferences file name used on every tap; only MAC_IMPRESORA is read from it here.
	 */
	public static final String CONFIG_IMPRESORA = "PRINTER";
	public static final String LABEL_IMPRESORA = "LABEL";
	public static final String MAC_IMPRESORA = "MAC";
	public static final String TIPO_PAPEL = "PAPEL";

	
	// Lista de archivos Asignados a una lista
    private ArrayList<File> fileList = new ArrayList<File>();
		
    // uso de la libreria para listar archivos
    public ArrayList<ItemListView> listFiles = null;
    /**
     * Rows come from onCreate, or from walk when refrescarInformacion runs; the adapter is rebuilt
     * whenever this field is replaced.
     */
    ItemListView currentItem;     
    private File root;
    private ListViewPrinterAdapter adapter;
    
    /**
     * Set by the click listener just before imprimirPrueba, which uses it as the index into both
     * example arrays.
     */
    int selectedPosition;
    /**
     * Written by a background thread right before handlerError is messaged; the handler reads it
     * on the interface thread to fill the alert.
     */
    String mensaje;
    
    AdView adView;
    private LinearLayout view;
    /**
     * Holds the dialog of the latest tap only; a second tap replaces it, and later finish or error
     * messages close the newer dialog.
     */
    ProgressDialog progressDialog;
    ProgressDialog progressDialogLoadInfo;
    

	/**
	 * Built during activity construction, so it runs on the main looper no matter which thread
	 * sends to it. Both the worker thread and the send thread message it for one successful job.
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
			// Each error builds a new alert that only its Aceptar button can close; the progress
			// dialog is cancelled first.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PrintCPCLExamplesActivity5.this);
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
        
        
    	// Thirteen rows in a fixed order; position n prints entry n of
    	// PrintCPCLExamplesActivity.ARCHIVOS_EJEMPLOS and RECURSOS_EJEMPLOS, so reordering rows
    	// here needs the same change there.
    	listFiles=new ArrayList<ItemListView>();
    	
		ItemListView obj1 = new ItemListView();
		obj1.titulo = "Hello World";
		obj1.subTitulo = "CPCL";
		listFiles.add(obj1);
		
		ItemListView obj2 = new ItemListView();
		obj2.titulo = "Font Sizes";
		obj2.subTitulo = "CPCL";
		listFiles.add(obj2);
		
		ItemListView obj3 = new ItemListView();
		obj3.titulo = "Box";
		obj3.subTitulo = "CPCL";
		listFiles.add(obj3);
		
		ItemListView obj4 = new ItemListView();
		obj4.titulo = "Text Orientation";
		obj4.subTitulo = "CPCL";
		listFiles.add(obj4);
		
		ItemListView obj5 = new ItemListView();
		obj5.titulo = "Largest Font";
		obj5.subTitulo = "CPCL";
		listFiles.add(obj5);
		
		ItemListView obj6 = new ItemListView();
		obj6.titulo = "Concatenation";
		obj6.subTitulo = "CPCL";
		listFiles.add(obj6);
		
		ItemListView obj7 = new ItemListView();
		obj7.titulo = "MultiLine Text";
		obj7.subTitulo = "CPCL";
		listFiles.add(obj7);
		
		ItemListView obj8 = new ItemListView();
		obj8.titulo = "Barcode";
		obj8.subTitulo = "CPCL";
		listFiles.add(obj8);
		
		ItemListView obj9 = new ItemListView();
		obj9.titulo = "Rotate Text";
		obj9.subTitulo = "CPCL";
		listFiles.add(obj9);
		
		ItemListView obj10 = new ItemListView();
		obj10.titulo = "Barcode Demo 2";
		obj10.subTitulo = "CPCL";
		listFiles.add(obj10);
		
		ItemListView obj11 = new ItemListView();
		obj11.titulo = "Barcode Demo 3";
		obj11.subTitulo = "CPCL";
		listFiles.add(obj11);
		
		ItemListView obj12 = new ItemListView();
		obj12.titulo = "Portable data File";
		obj12.subTitulo = "CPCL";
		listFiles.add(obj12);
		
		ItemListView obj13 = new ItemListView();
		obj13.titulo = "Code QR";
		obj13.subTitulo = "CPCL";
		listFiles.add(obj13);
		
	
		// The adapter shares this very list instance; refrescarInformacion builds a new adapter
		// instead of mutating this list.
		adapter = new ListViewPrinterAdapter(PrintCPCLExamplesActivity5.this, listFiles, R.drawable.text, 0x2e65ad);
		
		ListView listaView = findViewById(R.id.listViewDevices);
		listaView.setAdapter(adapter);
		
		
		// Needs R.layout.examples already set, since both calls look up views by id.
		setListenerListView();
		addView();
				
    }
  

	/**
	 * Depth-first collection into the fileList field: each subdirectory is added before its
	 * contents, and files are added only when the name ends in lower-case ".txt" or ".csv".
	 * Entries are never cleared, so repeated calls duplicate them, and the method returns that
	 * same field.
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
	 * Recurses into children first, because a directory can be deleted only once it is empty; any
	 * failed delete is passed over silently.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	 
	/**
	 * Scans one level only. The extension is whatever follows the last dot, compared in upper
	 * case: "x.Txt" matches, and a dotless name "txt" matches too, because lastIndexOf gives -1
	 * and the substring starts at 0. No extension is stored on the rows.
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
      * Appends a row to listFiles for every .txt or .csv file, in any letter case, at any depth,
      * storing name, absolute path and the extension with its dot. A null listing, as for an
      * unreadable directory, ends that branch without error.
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
	 * Replaces the thirteen example rows with the files found under external storage, behind a
	 * loading dialog that the posted runnable dismisses.
	 */
	public void refrescarInformacion() {

		// Closes any loading dialog left by a previous call before a new one is created.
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
					// wait only works with the monitor held. The walk runs on this thread, and
					// only the adapter swap is handed to runOnUiThread.
					synchronized (this) {
						// Wait given period of time

						wait(700);
						root = new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath());
						// The new list is created and filled on this thread; the adapter shown on
						// screen keeps the old list until the swap below.
						listFiles=new ArrayList<ItemListView>();
						walk(root);
						// Adapter replacement and dialog dismissal touch views, so they are posted
						// to the interface thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								adapter = new ListViewPrinterAdapter(PrintCPCLExamplesActivity5.this, listFiles, R.drawable.text, 0x2e65ad);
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
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				selectedPosition = position;
				// An unset MAC comes back as "-", which makes getRemoteDevice throw on the worker
				// thread and shows the error alert.
				SharedPreferences settings = getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
				// The dialog must exist before imprimirPrueba runs, because the finish and error
				// paths close it.
				progressDialog = new ProgressDialog(PrintCPCLExamplesActivity5.this, ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("connecting.....");
				progressDialog.show();
				imprimirPrueba(settings.getString(MAC_IMPRESORA, "-"));
			}
		});
	}
	
	
	/**
	 * Adds a banner ad view to the lypropaganda layout and starts loading an ad into it.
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
	 * The text is read here on the interface thread; only connecting and writing run in the
	 * background. Timeline after connect: 1500 ms pause, Imprimiendo starts the send thread, and
	 * 500 ms later handlerFinish closes the dialog, while the write itself comes 4000 ms after the
	 * send thread starts.
	 */
	private void imprimirPrueba(final String mac) {
		// An index outside the range of either array throws here, on the interface thread, before
		// any thread is started.
		final String texto = obtenerRecursoComoCadena(PrintCPCLExamplesActivity.ARCHIVOS_EJEMPLOS[selectedPosition], PrintCPCLExamplesActivity.RECURSOS_EJEMPLOS[selectedPosition]);
		new Thread(new Runnable() {
			public void run() {
				BluetoothSocket socket = null;
				try {
					Looper.prepare();
					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					// An absent or disabled adapter becomes an exception, so the catch shows
					// "Bluetooth is off" as the reason.
					if (btAdapter == null || !btAdapter.isEnabled()) throw new IllegalStateException("Bluetooth is off");
					// RFCOMM socket to the saved MAC for a fixed service UUID; connect blocks
					// until it succeeds or throws.
					socket = btAdapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					socket.connect();
					Thread.sleep(1500);
					Imprimiendo(socket, texto);
					Thread.sleep(500);
					handlerFinish.sendEmptyMessage(0);
					Looper.myLooper().quit();
				} catch (Exception e) {
					// If the exception came before the socket was created, socket is still null
					// when passed here.
					Util.cerrar(socket);
					mensaje = "No se pudo Imprimir.";
					if (e.getMessage() != null) mensaje += "\n\nMotivo: " + e.getMessage();
					handlerError.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	


	/**
	 * A copy named nombreArchivo in Util.DirApp() is read in place of the raw resource. Every
	 * line, the last included, ends with "\n" after reading with the default charset. Any failure
	 * returns "", since strCadena is assigned only once the read completes.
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
	 * Returns immediately after starting the thread; success is reported through handlerFinish and
	 * failure through handlerError, with the socket closed on either path.
	 */
	public void  Imprimiendo(final BluetoothSocket btsocket, final String strCadena) {
		// thread that sends the text to the printer after a delay
		
		
		splashTread = new Thread() {
			@Override
			public void run() {
				try {
					// The wait runs on the thread object's own monitor; an interrupt is swallowed
					// and the finally block writes anyway, just sooner.
					synchronized (this) {
						// Wait given period of time
						wait(_splashTime);
					}

				} catch (InterruptedException ex) {
				} finally {
					
					try {
						
					

						// Bytes come from the default charset. The 1500 ms sleep keeps the stream
						// open after the write, giving about 5.5 s from thread start to socket
						// close. If any step throws, the rest, including the finish message, is
						// skipped, and the socket is closed and the reason shown.
						OutputStream opstream = btsocket.getOutputStream();					
						opstream.write(strCadena.getBytes());						
						sleep(1500);
						opstream.flush();						
						opstream.close();
						
						// The worker thread already sent a finish message about 3.5 s before this
						// one.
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
