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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Lists five bundled example web pages; tapping one opens its HTML in WebViewDemoActivity7. The
 * print path uses the printer address that FormPrinters stores under the same preference keys.
 */
public class FormImages7 extends Activity 
{
	public static final String TAG = FormImages7.class.getCanonicalName ();
	
	/**
	 * The preference file name and keys must match the ones FormPrinters writes, or print() only
	 * finds the "----------" defaults.
	 */
	public static final String CONFIG_IMPRESORA = "PRINTER";
	public static final String MAC_IMPRESORA = "MAC";
	public static final String LABEL_IMPRESORA = "LABEL";
	public static final String TIPO_PAPEL = "PAPEL";
	
	private String message = null;
	
	ProgressDialog progressDialog; 
	
	private BluetoothAdapter bluetoothAdapter;
	
	/** ADAPTADOR **/
	private ListViewImagesAdapter adapter;
	/** --------------------------------- **/
	
	/** LISTA DE DATA DEL LISTVIEW**/
	private ArrayList<ItemListView> listPages = null;
	/** --------------------------------- **/
	
	/* VARIABLE UTILIZADA PARA CONTROLAR LA POSICION DE LA LISTA*/
	int selectedPosition = 0;
	int selectedPosition2 = 0;
	
	/**
	 * Built during construction on the main thread, so messages sent from worker threads are
	 * handled on the UI thread, where the dialog may be touched.
	 */
	private Handler handlerFinish = new Handler() 
	{ 	@Override  
		public void handleMessage(Message msg) 
		{		
			if (progressDialog != null) 
		    	progressDialog.cancel();
		}  
	}; 
	
	
	/**
	 * Shows whatever is in mensaje when the message is handled, so worker threads must assign
	 * mensaje before sending.
	 */
	private Handler handlerError = new Handler() 
	{ 	@Override  
		public void handleMessage(Message msg) 
		{   
			// Ventana de Mensaje 
	    	AlertDialog.Builder builder = new AlertDialog.Builder(FormImages7.this);
	        builder.setCancelable(false)
	               .setPositiveButton("Aceptar",
	                       new DialogInterface.OnClickListener() 
	        	   		   {
	                            public void onClick(DialogInterface dialog, int id) 
	                            {
	                                dialog.cancel();
	                            }
	                       });		        
	        AlertDialog alert = builder.create();
	        alert.setMessage(mensaje);
	        
	        if (progressDialog != null)
	        	progressDialog.cancel();
	        
	        alert.show();
	        
		}  
	}; 
	    
	
	/* FUNCION INICIAL EJECUTADA EN LA CREACION DE ESTA ACTIVIDAD*/
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // requestWindowFeature must run before setContentView. cargarImagenes must run before
        // setListenerListView, because a click reads listPages.
        super.onCreate(savedInstanceState);
        
        // Activo el progressBar indeterminado de la ventana
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        // Mando a cargar los datos del Layout
        setContentView (R.layout.form_images7);
        
        // Funcion que carga las paginas de ejemplo en la lista
        cargarImagenes ();
        
        // Funcion que ejecuta los controladores del ListView
        setListenerListView ();
        
        // Add Banner
        addView ();
    }
    
    /*FUNCTION THAT EXECUTES THE CONTROLLERS OF THE LISTVIEW*/
    public void setListenerListView ()
    {
    	// Instancio la data del ListView
    	ListView lista = this.findViewById(R.id.listViewImagesResources);
    	
    	// Le asocio el controlador al ListView
    	lista.setOnItemClickListener(new OnItemClickListener() 
    	{
        	// openFile reads selectedPosition, so the index is stored before the call.
        	@Override  
            public void onItemClick(AdapterView<?> parent, View view, final int index, long id) 
            {  
        		// Capturo la posicion seleccionada
        		selectedPosition = index;
        		
        		openFile();
            }  
    	});
    }	
    
    AdView adView;
    
    /**
     * The banner is appended to the lypropaganda layout, which must exist in form_images7.
     */
    public void addView ()
    {
    	// Get AdView
    	adView = new AdView(this);
        
    	// Set AdUnitId 
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        
        // Set Int Ad Size
        adView.setAdSize(AdSize.BANNER);
        
        // Get Layout
    	LinearLayout ll = findViewById(R.id.lypropaganda);
    	ll.addView(adView);
    	
    	// Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Start loading the ad.
        adView.loadAd(adRequestBuilder.build());     
    }
    
    /** METODO QUE CARGA LOS TEXTO DE EJEMPLO **/
    public void cargarImagenes ()
    {
    	// Intancio el ListView    	
        ListView listaImagenes = this.findViewById(R.id.listViewImagesResources);
    
    	// Instancio los datos dentro del ListView
    	listPages = new ArrayList<ItemListView>();
    	
    	//LISTVIEWADAPTER (ACTIVITY, DATA)
		adapter = new ListViewImagesAdapter (FormImages7.this, listPages,R.drawable.bluetooth, 0x2e65ad);
		
		//SETTEO EL ADAPTADOR AL LISTVIEW
		listaImagenes.setAdapter(adapter);
		
		// Cargo la imagen HTML
		Bitmap bitmap = BitmapFactory.decodeStream (getResources ().openRawResource(R.raw.texthtml));
		// One scaled bitmap is decoded once and shared by all five rows.
		bitmap = scaleBitmap (bitmap);
        // Cargo el Registro 1
        ItemListView item1 = new ItemListView();
        item1.titulo = "Web Page Example 1";
        item1.subTitulo = "Web Page Example 1";
        item1.imagen = bitmap;
        item1.icono = R.raw.texthtml;
        // Holds the raw resource id as a decimal string. openFile parses it back with
        // Integer.parseInt, and readLogo uses it as a file name under Util.DirApp().
        item1.referencia = String.valueOf(R.raw.webpage1);
        // Not read anywhere in this class; openFile loads content through referencia instead.
        item1.file = "file:///android_res/raw/webpage1.html";
        listPages.add (item1);
        // Called after each add so the list always reflects listPages.
        adapter.notifyDataSetChanged ();
        
        
        // Cargo el Registro 2
        ItemListView item2 = new ItemListView();
        item2.titulo = "Web Page Example 2";
        item2.subTitulo = "Web Page Example 2";
        item2.imagen = bitmap;
        item2.icono = R.raw.texthtml;
        item2.referencia = String.valueOf(R.raw.webpage2);
        item2.file = "file:///android_res/raw/webpage2.html";
        listPages.add (item2);
        adapter.notifyDataSetChanged ();
        
        // Cargo el Registro 3
        ItemListView item3 = new ItemListView();
        item3.titulo = "Web Page Example 3";
        item3.subTitulo = "Web Page Example 3";
        item3.imagen = bitmap;
        item3.icono = R.raw.texthtml;
        item3.referencia = String.valueOf(R.raw.webpage3);
        item3.file = "file:///android_res/raw/webpage3.html";
        listPages.add (item3);
        adapter.notifyDataSetChanged ();
        
        // Cargo el Registro 4
        ItemListView item4 = new ItemListView();
        item4.titulo = "Web Page Example 4";
        item4.subTitulo = "Web Page Example 4";
        item4.imagen = bitmap;
        item4.icono = R.raw.texthtml;
        item4.referencia = String.valueOf(R.raw.webpage4);
        item4.file = "file:///android_res/raw/webpage4.html";
        listPages.add (item4);
        adapter.notifyDataSetChanged ();
        
        // Cargo el Registro 5
        ItemListView item5 = new ItemListView();
        item5.titulo = "Web Page Example 5";
        item5.subTitulo = "Web Page Example 5";
        item5.imagen = bitmap;
        item5.icono = R.raw.texthtml;
        item5.referencia = String.valueOf(R.raw.webpage5);
        item5.file = "file:///android_res/raw/webpage5.html";
        listPages.add (item5);
        adapter.notifyDataSetChanged ();
    }
    
    /**
     * Scales so the longer side becomes 64 px and keeps the ratio. For example, 200x100 gives
     * 200*64/200 = 64 and 100*64/200 = 32, so 64x32. Multiplying before dividing keeps precision,
     * but integer division truncates: a side shorter than 1/64 of the longer one becomes 0.
     */
    private static Bitmap scaleBitmap(Bitmap bm) {
        // Get the larger side of the image
        int width = bm.getWidth() > bm.getHeight() ? bm.getWidth() : bm.getHeight();
        
        int bounding = 64;

        // Scale so the larger side fits the bounding box, keeping the aspect ratio
        return Bitmap.createScaledBitmap(bm, bm.getWidth() * bounding / width, bm.getHeight() * bounding / width, true);
    }
    
    /**
     * Only delegates to print().
     */
    public void printImagee ()
    {    	
    	print ();
    }
    
    /**FUNCION PARA IMPRIMIR LAS IMAGENES**/
    public void print ()
    {
    	// Muestra Barra de Progreso
    	progressDialog = new ProgressDialog(FormImages7.this, ProgressDialog.THEME_HOLO_LIGHT);
    	// The dialog stays up until handlerFinish or handlerError cancels it.
    	progressDialog.setMessage ("connecting...preparing......");
    	progressDialog.show ();
    	
    	// Get Save Data
		SharedPreferences datos = this.getSharedPreferences (CONFIG_IMPRESORA, Context.MODE_PRIVATE);
		// Extraigo la informacion
    	String macImpresora = datos.getString(MAC_IMPRESORA, "----------");
    	
    	printerMac = macImpresora;
    	
    	// This path sends only line feeds through imprimirPrueba; readLogo is used by
    	// imprimirLogo.
    	imprimirPrueba (macImpresora);
    }
    
    
    /**
     * Shared with the worker threads; handlerError displays it.
     */
    public String mensaje = "";
    public String printerMac = "";
    
 // [**************************************************IMPRESION DE PRUEBA BOTON -1-******************************************************************]
   
	// Sleep Time
    protected int _splashTime = 4000; 
	
    // Thread Active
    Thread splashTread;
    
	/**
    * Thread que espera _splashTime milisegundos y luego envia la cadena de datos a la impresora,
    * esperando 1.5 segundos para su correcta recepcion de parte de la impresora.
    * @param socket
    * @param textoImprimir
    */
   public void Imprimiendo (final BluetoothSocket socket, final String textoImprimir) 
   {
       // Each call starts a new thread and overwrites splashTread.
       splashTread = new Thread() {
           @Override
           public void run() 
           {
              try 
              {
                 // wait() needs this thread object's monitor. Nothing calls notify, so it sleeps
                 // the full _splashTime (4000 ms) unless interrupted.
                 synchronized (this) 
                 {
                    wait(_splashTime);
                 }
              } 
              catch (InterruptedException e) 
              {}
              finally 
              {
                  // Runs after the wait completes or is interrupted, so the data is written either
                  // way.
                  try 
                  {
                	  OutputStream opstream = socket.getOutputStream();
                      
                      // getBytes() uses the platform default charset.
                      opstream.write(textoImprimir.getBytes());
                      
                      // Gives the printer 1.5 s to receive the data before the stream and socket
                      // are closed.
                      sleep (1500); // Wait for Printer
                      
                      opstream.flush();
    		          opstream.close();
    		          
    		          if (socket != null)
    		        	  socket.close();
    		          
    		          // Reached only if write and close succeed. An exception in this block closes
    		          // the socket and shows why, which also cancels the progress dialog.
    		          handlerFinish.sendEmptyMessage(0);
                  } 
                  catch (Exception ex) 
                  {
                      Util.cerrar(socket);
                      mensaje = "No se pudo Imprimir.";
                      if (ex.getMessage() != null)
                          mensaje = mensaje + "\n\nMotivo: "+ex.getMessage();
                      handlerError.sendEmptyMessage(0);
                  }
              }
           }
       };

       splashTread.start();

   }
   
   // Salto de linea
   public static String enter ()
   {
	   // CR LF line ending.
	   return "\r\n";
   }
   
   /**
    * Same flow as imprimirPrueba, but it uses an authenticated RFCOMM socket and sends the
    * selected item's logo command.
    */
   private void imprimirLogo (final String printer)
   {    		
		new Thread (new Runnable()
		{
			@Override
			public void run()
			{
		    	// Looper.loop() is never called, so quit() below only releases the prepared queue.
		    	// The early return skips quit() and notifies no handler.
		    	BluetoothSocket btSocket = null;
		    	try
		    	{
		    	//// Prepare Queue Thread
    	        Looper.prepare();

    	        // Recover Printer Default
    	        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	
    	        if(mBluetoothAdapter == null)
    	        {
    	        	// Dispositivo sin capacidades bluetooth
    	           throw new IllegalStateException("Bluetooth is off");
    	        }
    	        else
    	        {
    	    	    if (!mBluetoothAdapter.isEnabled())
    	    	    {
    	    	        // Dispositivo bluetooth apagado
    	    	        throw new IllegalStateException("Bluetooth is off");
    	    	    }    	
    	        }
    	        
    	        // Set Printer a Variable
    			final BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(printer);      
			
				if (btDevice == null)
					return;
				
				// Connect
				
				final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    	      	
    		    // Uses the standard Serial Port Profile UUID.
    		    btSocket = btDevice.createRfcommSocketToServiceRecord(SPP_UUID);
    		
    		    if(btSocket != null)
    		    {	
					// Blocks until connected or throws IOException, which the catch turns into an
					// error dialog.
					btSocket.connect();  
				
					// Thread Sleep 1.5 segundos
					Thread.sleep(1500);
	        		
	        		// Recupero el logo seleccionado
	    			ItemListView item = listPages.get(selectedPosition);
				
					// Imprimo
	        		Imprimiendo (btSocket, readLogo (item.referencia, item.icono));
		        }
		        else
		        	handlerError.sendEmptyMessage (0);
				
				// Thread Sleep
	        	Thread.sleep(500);
	        
	        	// Sent about 500 ms after Imprimiendo starts, which is roughly 3.5 s before its
	        	// delayed write, so the progress dialog closes before the data goes out.
	        	handlerFinish.sendEmptyMessage(0);
	                
	        	// Finish Queue
	        	Looper.myLooper().quit();
			        
		    	}
		    	catch(Exception e)
		    	{
		    		Util.cerrar(btSocket);

		    		// Get Error Message
		        	String error = e.getMessage();
			        
		        	// Must be set before handlerError is signalled, since the handler reads it.
		        	mensaje = "Failed Print.";
			        
		        	if (error != null)
		        		mensaje = mensaje + "\n\nMotivo: "+error;
			        
		        	handlerError.sendEmptyMessage(0);
		    	}
			}
		}).start();
		
	}   
   
   /**
    * Loads the image from a file named referencia in Util.DirApp(), falling back to raw resource
    * icono. The image is re-encoded as PNG and wrapped in a command: header, graphics data from
    * ParseBitmap, then PRINT. Returns "" if loading fails.
    */
   public String readLogo (String referencia, int icono)
  	{
  		BitmapFactory.Options options = new BitmapFactory.Options();
  		
  		// RGB_565 avoids the alpha channel and halves memory compared with ARGB_8888.
  		options.inPreferredConfig = Bitmap.Config.RGB_565;
  		
  		byte[] bitmapdata = null;

  		try
  		{
  			// Busco la imagen en el directorio de la aplicacion
  			File file = new File(Util.DirApp(), referencia);
  			
  			Bitmap bitmap = null;
  			InputStream is;
  			
  			if(file.exists())
  				is = new BufferedInputStream (new FileInputStream (file));
  			else
  				is = getResources ().openRawResource(icono);
  			bitmap = BitmapFactory.decodeStream (is, new Rect(), options);
  			is.close();

  			ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
  		
            bitmapdata = stream.toByteArray();
  		}

  		catch (Exception e)
  		{
  			e.printStackTrace();
  		}

  		// A failed decode leaves bitmap null, so compress throws and the exception is caught.
  		// bitmapdata stays null, and an empty string is returned.
  		if(bitmapdata == null)
  			return "";

  		Bitmap logo = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
	
  		//Init command buffer
  		final int IMAGE_WIDTH_400 = 400;
  		final int IMAGE_HEIGTH_230 = 230;
  		// Produces "! 0 0 400 230 1\r\n".
  		String command = "! 0 0 "+IMAGE_WIDTH_400+" "+IMAGE_HEIGTH_230+" 1\r\n";
  		ParseBitmap parseBitMap = new ParseBitmap(logo);

  		//get logo command data
  		String logoCommand = parseBitMap.ExtractGraphicsDataForCPCL(0, 0);

  		//append logo command to command data
  		command += logoCommand;

  		// Ends the command so the printer outputs what was sent.
  		String printCommand = "PRINT\r\n\n";

  		command += printCommand;


  		return command;
  	}
   
   /**
    * Thread de impresion de prueba: envia saltos de linea a la impresora
    */
   private void imprimirPrueba (final String printer)
   {    		
   		// Also set in print(); kept here for callers that skip print().
   		printerMac = printer;
   	    		
   		new Thread (new Runnable()
   		{
   			@Override
   			public void run()
   			{
   		    	BluetoothSocket btSocket = null;
   		    	try
   		    	{
   		    	//// Prepare Queue Thread
       	        Looper.prepare();

       	        // Recover Printer Default
       	        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
       	
       	        if(mBluetoothAdapter == null)
       	        {
       	        	// Dispositivo sin capacidades bluetooth
       	           throw new IllegalStateException("Bluetooth is off");
       	        }
       	        else
       	        {
       	    	    if (!mBluetoothAdapter.isEnabled())
       	    	    {
       	    	        // Dispositivo bluetooth apagado
       	    	        throw new IllegalStateException("Bluetooth is off");
       	    	    }    	
       	        }
       	        
       	        // Set Printer a Variable
       			final BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(printer);      
   			
   				if (btDevice == null)
   					return;
   				
   				// Connect
   				
   				final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
       	      	
       		    // Uses an insecure RFCOMM socket, so the link is not required to be authenticated
       		    // or encrypted. validarImpresora uses the secure variant.
       		    btSocket = btDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
       		
       		    if(btSocket != null)
       		    {	
   					// Four line feeds are sent about 2 s later by Imprimiendo (4000 ms wait), only
   					// to advance the paper.
   					btSocket.connect();  
   				
   					// Thread Sleep 1.5 segundos
   					Thread.sleep(1500);
   				
       		        // Verifica que el socket sea diferente de null, si es así ejecuta la sentencia, 
       		        // de lo contrario muestra un mensaje del error.
       				
       		        // No se puede validar si el socket se realizo la conexion bluetooth por ende 
       		        // se debe imprimira ver que sucede y de ahi esperar la respuesta de la 
       		        // impresora.
       		            
   					Imprimiendo (btSocket, "\n\n\n\n");
   		        }
   		        else
   		        	handlerError.sendEmptyMessage (0);
   				
   				
   				// Thread Sleep
   	        	Thread.sleep(500);
   	                
   	        	// Finish Queue
   	        	Looper.myLooper().quit();
   			        
   		    	}
   		    	catch(Exception e)
   		    	{
   		    		Util.cerrar(btSocket);

   		    		// Get Error Message
   		        	String error = e.getMessage();
   			        
   		        	// Read by handlerError when it shows the dialog.
   		        	mensaje = "No se pudo Imprimir.";
   			        
   		        	if (error != null)
   		        		mensaje = mensaje + "\n\nMotivo: "+error;
   			        
   		        	handlerError.sendEmptyMessage(0);
   		    	}
   			}
   		}).start();
   		
   	}
   
   /**
    * Reads a whole raw resource into one String using the platform default charset, and closes
    * it. Returns null on IOException.
    */
   public String readRawTextFile(int id) 
   {
       InputStream inputStream = getResources().openRawResource(id);

       try {
    	   
    	   // Reads until the end, since one read may return only part of the resource.
    	   ByteArrayOutputStream texto = new ByteArrayOutputStream();
    	   byte[] buffer = new byte [4096];
    	   int count;
    	   while ((count = inputStream.read (buffer)) != -1)
    		   texto.write (buffer, 0, count);
    	   
    	   return texto.toString ();
       } 
       catch (IOException e) 
       {
           return null;
       }
       finally
       {
           Util.cerrar(inputStream);
       }
   }
   
   /** FUNCION PARA ABRIR EL ARCHIVO **/
   public void openFile()
   {
       // Uses the last tapped position; listPages must already be filled by cargarImagenes.
       ItemListView item = listPages.get(selectedPosition);
       
   	   Intent intent = new Intent(this,WebViewDemoActivity7.class);
   	   // Despite the extra's name, it carries the page's HTML text, not a URL.
   	   intent.putExtra("url", readRawTextFile (Integer.parseInt(item.referencia)));
   	   startActivity(intent);
   }
   // url = file path or whatever suitable URL you want.
   public static String getMimeType(String url) {
       String type = "";
       try {
    	   type = url.substring (url.lastIndexOf ('.'));
    	   type = type.toLowerCase ();
       } catch (Exception e) {
       }
       
       // May return null when nothing matches.
       String extension = MimeTypeMap.getFileExtensionFromUrl(type);
       if (extension != null) 
       {
           MimeTypeMap mime = MimeTypeMap.getSingleton();
           type = mime.getMimeTypeFromExtension(extension);
       }
       else
    	   type = null;
       return type;
   }
  
}
