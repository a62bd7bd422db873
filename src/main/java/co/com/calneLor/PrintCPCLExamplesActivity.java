/*
 * Shows a fixed list of thirteen CPCL examples and sends the chosen one to a Bluetooth printer
 * whose MAC address is stored in shared preferences. A click in the list stores the position and
 * calls imprimirPrueba, which reads the example text and opens an RFCOMM socket on a worker
 * thread. That thread passes the socket to Imprimiendo, which writes the text on a second thread.
 * Both threads report back through handlerFinish and handlerError, which run on the thread that
 * created the activity, and they share the mensaje and progressDialog fields. refrescarInformacion
 * can swap the list for the .txt and .csv files found under external storage.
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

/**
 * Lists the CPCL examples; selecting one starts a connection to the
 * configured Bluetooth printer.
 */
public class PrintCPCLExamplesActivity extends Activity {

	Thread splashTread;
	/**
	 * Delay in milliseconds that the writer thread in Imprimiendo waits before writing to the
	 * socket.
	 */
	protected int _splashTime = 4000; //4 segundos
	ProgressDialog progressDialog;
	ProgressDialog progressDialogLoadInfo;
	/**
	 * Error text built on a worker thread and shown later by handlerError; it is overwritten by
	 * each failure.
	 */
	String mensaje ;
	
	
	private File root;
	/**
	 * Accumulator for getfile; it is never cleared, so repeated calls keep appending, including
	 * duplicates.
	 */
	private ArrayList<File> fileList = new ArrayList<File>();
	private ListViewPrinterAdapter adapter;
	public ArrayList<ItemListView> listFiles = null;
	private LinearLayout view;
	/**
	 * Row index of the last click, used by imprimirPrueba to index ARCHIVOS_EJEMPLOS and
	 * RECURSOS_EJEMPLOS.
	 */
	int selectedPosition;
	ItemListView currentItem;
	
	
	
	/**
	 * Name of the SharedPreferences file; MAC_IMPRESORA is the key read for the printer address.
	 */
	public static final String CONFIG_IMPRESORA = "PRINTER";
	public static final String MAC_IMPRESORA = "MAC";
	public static final String LABEL_IMPRESORA = "LABEL";
	public static final String TIPO_PAPEL = "PAPEL";

	/**
	 * File name and raw resource of each CPCL example, in list order. A file of that name in
	 * Util.DirApp() is read instead of the raw resource.
	 */
	public static final String[] ARCHIVOS_EJEMPLOS = {"hello_world.txt", "font_sizes.txt", "box.txt",
			"text_orientation.txt", "largest_font.txt", "concatenation.txt", "multiline_text.txt",
			"barcode.txt", "rotate_text.txt", "barcode_demo2.txt", "barcode_demo3.txt",
			"portable_data_file.txt", "code_qr.txt"};
	/**
	 * Parallel to ARCHIVOS_EJEMPLOS: entry i of each array describes the same example and matches
	 * row i built in onCreate.
	 */
	public static final int[] RECURSOS_EJEMPLOS = {R.raw.hello_world, R.raw.font_sizes, R.raw.box,
			R.raw.text_orientation, R.raw.largest_font, R.raw.concatenation, R.raw.multiline_text,
			R.raw.barcode, R.raw.rotate_text, R.raw.barcode_demo2, R.raw.barcode_demo3,
			R.raw.portable_data_file, R.raw.code_qr};
	
	/** Google ad banner */
	AdView adView;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examples);
		// The thirteen rows are added in the same order as ARCHIVOS_EJEMPLOS, so a clicked
		// position selects the matching file and resource.
		listFiles = new ArrayList<ItemListView>();
		// This local variable hides the currentItem field, which stays null.
		ItemListView currentItem = new ItemListView();
		currentItem.titulo = "Hello World";
		currentItem.subTitulo = "CPCL";
		listFiles.add(currentItem);
		
		ItemListView currentItemFontSizes = new ItemListView();
		currentItemFontSizes.titulo = "Font Sizes";
		currentItemFontSizes.subTitulo = "CPCL";
		listFiles.add(currentItemFontSizes);
		
		ItemListView currentItemBox = new ItemListView();
		currentItemBox.titulo = "Box";
		currentItemBox.subTitulo = "CPCL";
		listFiles.add(currentItemBox);
		
		ItemListView currentItemTextOrientation = new ItemListView();
		currentItemTextOrientation.titulo = "Text Orientation";
		currentItemTextOrientation.subTitulo = "CPCL";
		listFiles.add(currentItemTextOrientation);
		
		ItemListView currentItemLargestFont = new ItemListView();
		currentItemLargestFont.titulo = "Largest Font";
		currentItemLargestFont.subTitulo = "CPCL";
		listFiles.add(currentItemLargestFont);
		
		ItemListView currentItemConcatenation = new ItemListView();
		currentItemConcatenation.titulo = "Concatenation";
		currentItemConcatenation.subTitulo = "CPCL";
		listFiles.add(currentItemConcatenation);
		
		ItemListView currentItemMultiLine = new ItemListView();
		currentItemMultiLine.titulo = "MultiLine Text";
		currentItemMultiLine.subTitulo = "CPCL";
		listFiles.add(currentItemMultiLine);
		
		ItemListView currentItemBarcode = new ItemListView();
		currentItemBarcode.titulo = "Barcode";
		currentItemBarcode.subTitulo = "CPCL";
		listFiles.add(currentItemBarcode);
		
		ItemListView currentItemRotateText = new ItemListView();
		currentItemRotateText.titulo = "Rotate Text";
		currentItemRotateText.subTitulo = "CPCL";
		listFiles.add(currentItemRotateText);
		
		ItemListView currentItemBarcode2 = new ItemListView();
		currentItemBarcode2.titulo = "Barcode Demo 2";
		currentItemBarcode2.subTitulo = "CPCL";
		listFiles.add(currentItemBarcode2);
		
		ItemListView currentItemBarcode3 = new ItemListView();
		currentItemBarcode3.titulo = "Barcode Demo 3";
		currentItemBarcode3.subTitulo = "CPCL";
		listFiles.add(currentItemBarcode3);
		
		ItemListView currentItemPortableData = new ItemListView();
		currentItemPortableData.titulo = "Portable data File";
		currentItemPortableData.subTitulo = "CPCL";
		listFiles.add(currentItemPortableData);
		
		ItemListView currentItemCodeQR = new ItemListView();
		currentItemCodeQR.titulo = "Code QR";
		currentItemCodeQR.subTitulo = "CPCL";
		listFiles.add(currentItemCodeQR);
		
		// The listener is attached only after the adapter is set, so clicks always map to rows of
		// listFiles.
		adapter = new ListViewPrinterAdapter(this, listFiles, R.drawable.text, 0x2e65ad);
	    ListView lista = findViewById(R.id.listViewDevices);
	    lista.setAdapter(adapter);
	    setListenerListView();
	    //REGISTRAMOS AL PUBLICIDAD DEL PROPIETARIO
		addView();
		
	}
	
	
	/**
	 * LISTA DE FICHEROS EN EL DIRECTORIO DE SALIDA
	 */
	public ArrayList<File> getfile(File dir) {
	    // listFiles() returns null for a non-directory or an I/O error; the guard below skips that
	    // case and returns the accumulated list unchanged.
	    File listFile[] = dir.listFiles();
	    if (listFile != null && listFile.length > 0) {
	        for (int i = 0; i < listFile.length; i++) {


	            // Directories are added to the result themselves and also searched, so the list
	            // mixes folders with .txt and .csv files. The extension match is case-sensitive.
	            if (listFile[i].isDirectory()) {
	                fileList.add(listFile[i]);
	                getfile(listFile[i]);

	            } else {
	                if (listFile[i].getName().endsWith(".txt"))
	                {
	                    fileList.add(listFile[i]);
	                }
	                else if (listFile[i].getName().endsWith(".csv"))
	                  {
	                      fileList.add(listFile[i]);
	                  }
	            }

	        }
	    }
	    return fileList;
	} 


	
	public static void DeleteRecursive(File fileOrDirectory) {
	    // Children are deleted before the directory itself, because a non-empty directory cannot
	    // be deleted. The boolean result of delete() is ignored.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	
	 public void getFilesRecursive(File dir) {
         // Looks only at the direct children of dir. A name with no dot gives lastIndexOf = -1, so
         // the whole name is compared; for example, "notes" is compared as "NOTES" and does not
         // match. "a.TxT" gives "TXT" and matches.
         if (dir.isDirectory()) {
             File list[] = dir.listFiles();
             for (File file : list) {
                     String extractNameRaw = file.getName().substring(file.getName().lastIndexOf(".")+1,file.getName().length());
                     if (extractNameRaw.toUpperCase().equals("TXT")){
                     	ItemListView item = new ItemListView();
                     	item.titulo = file.getName();
                     	item.subTitulo = file.getAbsolutePath();
                     	listFiles.add(item);
                     }
                     	
             }
         }
	 }
	
	 
	 public void walk(File root) {

	        // Unlike getFilesRecursive, this method handles a null listing, descends into every
	        // subdirectory and also picks up .csv files. Matching is case-insensitive, and results
	        // are appended to the current listFiles in the order listFiles() returns them.
	        File[] list = root.listFiles();

	        if (list == null) return;

	        for ( File f : list ) {
	            
	        	if ( f.isDirectory() ) {
	                walk( f );
	                
	            }
	            else {
	            	
		             String extractNameRaw = f.getName().substring(f.getName().lastIndexOf(".")+1,f.getName().length());
                     if (extractNameRaw.toUpperCase().equals("TXT")){
                     	ItemListView item = new ItemListView();
                     	item.titulo = f.getName();
                     	item.subTitulo = f.getAbsolutePath();
                     	item.extension = ".txt";
                     	listFiles.add(item);
                     }
                     
                     if (extractNameRaw.toUpperCase().equals("CSV")){
                     	ItemListView item = new ItemListView();
                     	item.titulo = f.getName();
                     	item.subTitulo = f.getAbsolutePath();
                     	item.extension = ".csv";
                     	listFiles.add(item);
                     }
                     	
	            }
	        }
	}
	 
	 
	 
	
	@Override
	public void onResume() {
		super.onResume();				
	}
	
	/**
	 * Vuelve a listar los ficheros .txt y .csv del almacenamiento externo
	 * y los muestra en la lista.
	 */
	public void refrescarInformacion() {		
		
		// A dialog left over from an earlier refresh is dismissed first so that only one loading
		// dialog is on screen.
		if (progressDialogLoadInfo!=null)
			progressDialogLoadInfo.dismiss();
        
        progressDialogLoadInfo = new ProgressDialog(this,AlertDialog.THEME_HOLO_LIGHT);
		progressDialogLoadInfo.setMessage("Listing files please wait a moment...");
		progressDialogLoadInfo.show();
		final Thread refreshInfo = new Thread()
		{
			@Override
			public void run() {
				try {
					// wait() needs the monitor of the object it is called on; here that object is
					// the Thread itself, so the call acts as a 700 ms pause.
					synchronized (this){
						// This pauses 700 ms and lists the storage on this thread, then does the
						// adapter swap and listener setup on the UI thread because they touch views.
						wait(700);
						root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
						// A fresh list is assigned before walk() runs, because walk() appends to
						// listFiles.
						listFiles = new ArrayList<ItemListView>();
						walk(root);
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								
								// A new adapter is built over the new list instead of updating the
								// old adapter.
								adapter = new ListViewPrinterAdapter(PrintCPCLExamplesActivity.this, listFiles, R.drawable.text, 0x2e65ad);
							    ListView lista = findViewById(R.id.listViewDevices);
							    lista.setAdapter(adapter);
							    setListenerListView();
								
								if (progressDialogLoadInfo!=null)
									progressDialogLoadInfo.dismiss();	
								
								
							}
						});
						
					}
				
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		};
		refreshInfo.start();
		
						
	}// refrescarInformacion
	
	
	/**
	 * Sets a listener for the multiple choice list.
	 */
	public void setListenerListView() {
		final ListView lista = findViewById(R.id.listViewDevices);
		// Each click opens a new progress dialog and starts a connection; the dialog is closed
		// later by handlerFinish or handlerError.
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selectedPosition = position;
				SharedPreferences prefImpresoras = getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
				// If no printer has been saved the default "-" is passed on; getRemoteDevice
				// rejects it, and the error dialog is shown.
				String mac = prefImpresoras.getString(MAC_IMPRESORA, "-");
				
				progressDialog = new ProgressDialog(PrintCPCLExamplesActivity.this,AlertDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("connecting.....");
				progressDialog.show();				
				imprimirPrueba(mac);
								
			}
		});
		
		
	}
	
	public void addView()
	{
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		LinearLayout ly= findViewById(R.id.lypropaganda);
		ly.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);		
	}
	
	/**
	 * Prefers a file of the same name in Util.DirApp() over the bundled raw resource. Each line is
	 * joined with "\n", so lines "A" and "B" become "A\nB\n" and CRLF endings become LF. Any
	 * exception makes the method return "", and a blank label is then printed.
	 */
	private String obtenerRecursoComoCadena ( String nombreArchivo, int idRecurso )
	{
	  String texto = "";
	  // solo se devuelve el contenido si se leyo completo
	  String leido = "";
	  
	  try {
		  
	 
		  InputStream is = null;
		  
		  File file = new File ( Util.DirApp(), nombreArchivo );
		  
		  if ( file.exists() )
		  {
			  is = new BufferedInputStream  ( new FileInputStream ( file ) );
		  }
		  else
		  {
			  is = getResources().openRawResource ( idRecurso );
		  }
		  
		  BufferedReader buffer = new BufferedReader( new InputStreamReader (is) );
	    
		  String line;
	    
		  while (( line = buffer.readLine() ) != null )
		  {
			  leido = leido + line + "\n";
		  }
	    
	    buffer.close();
	    texto = leido;
	  }
	  catch (Exception ex) { }
	
	  return texto;
	}
	
	
	
	
	private void imprimirPrueba(final String mac )
	{
		// The example text is read on the calling thread, before the Bluetooth work starts.
		final String texto = obtenerRecursoComoCadena(ARCHIVOS_EJEMPLOS[selectedPosition], RECURSOS_EJEMPLOS[selectedPosition]);
		new Thread(new Runnable() {
			public void run() {
				BluetoothSocket socket = null;
				try {
					// Looper.prepare() is needed on this plain thread before anything here creates
					// a Handler; the looper is never run.
					Looper.prepare();
					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					// Failing early turns a missing or disabled adapter into the same error dialog
					// as a failed connect.
					if (btAdapter == null || !btAdapter.isEnabled()) throw new IllegalStateException("Bluetooth is off");
					// Opens an RFCOMM socket to the service UUID given as a string; connect()
					// blocks until it succeeds or throws.
					socket = btAdapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					socket.connect();
					Thread.sleep(1500);
					// Imprimiendo returns at once after starting its writer thread. The message
					// sent 500 ms later therefore closes the progress dialog while the writer is
					// still inside its 4000 ms wait.
					Imprimiendo(socket, texto);
					Thread.sleep(500);
					handlerFinish.sendEmptyMessage(0);
					Looper.myLooper().quit();
				} catch (Exception e) {
					// Util.cerrar is given the socket even when it is still null, because creation
					// may have failed.
					Util.cerrar(socket);
					mensaje = "No se pudo Imprimir.";
					if (e.getMessage() != null) mensaje += "\n\nMotivo: " + e.getMessage();
					handlerError.sendEmptyMessage(0);
				}
			}
		}).start();
	}// imprimirPrueba
	
	
	
	/**
	 * A Handler created without a looper binds to the thread that builds the activity, so both
	 * handlers run on the UI thread and may touch dialogs.
	 */
	private Handler  handlerFinish = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	if ( progressDialog != null ) progressDialog.cancel();
	    }
	};
	
	
	
	/**
	 * Shows mensaje in a dialog that cannot be cancelled, after closing any progress dialog. It
	 * must run after mensaje is set, which the send order ensures.
	 */
	private Handler  handlerError = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(PrintCPCLExamplesActivity.this);
            builder.setCancelable(false)

            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener(){

            	public void onClick(DialogInterface dialog, int id) {
                    
                    dialog.cancel();
                    
                }
            });
            
            AlertDialog alert = builder.create();
                alert.setMessage(mensaje);	                
                
                if ( progressDialog != null ) progressDialog.cancel();
                
                alert.show();
            
	    }
	};
	
	
	
	/**
	 * Writes the text on its own thread after waiting _splashTime. The finally block runs even if
	 * the wait is interrupted, so the write is always tried. The stream and the socket are closed
	 * after one use, so each print needs a new connection.
	 */
	public void Imprimiendo( final BluetoothSocket socket, final String textoImprimir)
	{
	    splashTread = new Thread() {
	        @Override
	        public void run() {
	            try {
	                synchronized(this){
	                    // Wait given period of time
	                    wait(_splashTime);
	                }
	                
	                
	            }
	            catch(InterruptedException e) {}
	            finally {
	              try{

	        		  OutputStream os = socket.getOutputStream();
					  
	        		  // getBytes() uses the platform default charset, so characters outside ASCII
	        		  // are sent in that encoding.
	        		  os.write ( textoImprimir.getBytes() );
	        		  
					  // The 1500 ms pause comes before flush() and close(), giving the printer
					  // time to take the data before the stream closes.
					  sleep(1500);
					  
					  os.flush();
					  os.close();
					  
					  handlerFinish.sendEmptyMessage(0);
						 
					  if ( progressDialog != null ) progressDialog.dismiss();
					
					  if ( socket != null )
					  {
						    socket.close();
					  }
					  
				}catch(Exception e){
					Util.cerrar(socket);
					mensaje = "No se pudo Imprimir.";
					if (e.getMessage() != null) mensaje += "\n\nMotivo: " + e.getMessage();
					handlerError.sendEmptyMessage(0);
				}
	           
	            }
	            
	        }
	    };
	  
	    splashTread.start();
		
		}
	
}
