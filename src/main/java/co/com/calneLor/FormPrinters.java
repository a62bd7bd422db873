package co.com.calneLor;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Discovers nearby Bluetooth devices, asks before connecting to one, and test-prints to it. After
 * the write succeeds, it saves its address and name for FormImages7.
 */
public class FormPrinters extends Activity 
{

	/** TAG of Class FormPrinters **/
	public static final String TAG = FormPrinters.class.getCanonicalName();
	
	/** Configuración Impresora **/
	public static final String CONFIG_IMPRESORA = "PRINTER";
	/**
	 * Keys must match FormImages7, which reads them.
	 */
	public static final String MAC_IMPRESORA = "MAC";
	public static final String LABEL_IMPRESORA = "LABEL";
	public static final String TIPO_PAPEL = "PAPEL";
	
	/** --------------------------------- **/

	
	// Mensaje de error
	private String message = null;
	
	private BluetoothAdapter bluetoothAdapter;
	
	/** ADAPTADOR **/
	private ListViewPrinterAdapter adapter;
	/** --------------------------------- **/
	
	/** LISTA DE DATA DEL LISTVIEW**/
	private ArrayList<ItemListView> listDevices = null;
	/** --------------------------------- **/

    /* FUNCION INICIAL EJECUTADA EN LA CREACION DE ESTA ACTIVIDAD*/
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // requestWindowFeature must run before setContentView.
        super.onCreate(savedInstanceState);
        
        // Activo el progressBar indeterminado de la ventana
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        // Mando a cargar los datos del Layout
        setContentView (R.layout.form_printers);
        
        // adView is assigned here; its field is declared at the end of the class.
        addView ();
        
        // Instancio el resultado de la actividad
    	setResult (RESULT_CANCELED);
    	
    	// Instancio la lista de devices encontrados	
    	listDevices = new ArrayList<ItemListView>();
  
    	// LISTVIEWADAPTER (ACTIVITY, DATA)
    	adapter = new ListViewPrinterAdapter (FormPrinters.this, listDevices,R.drawable.bluetooth, 0x2e65ad);
		
		// SETTEO EL ADAPTADOR AL LISTVIEW
    	ListView lista = findViewById(R.id.listViewDevices);
		// The adapter and list must exist before the receiver is registered, because ACTION_FOUND
		// adds rows to listDevices.
		lista.setAdapter(adapter);
        
		// Register the BroadcastReceiver
	    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	    // The receiver is registered before doDiscovery, so no found device is missed. One
	    // unregisterReceiver in onDestroy removes both registrations.
	    registerReceiver(receiver, filter); // Don't forget to unregister during onDestroy
	    
	 // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(receiver, filter);

        // Funcion que ejecuta los controladores del ListView
        setListenerListView ();
        
        // Get the local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
		// Mando a buscar los devices bluetooth
		doDiscovery();
    }
    
 // The BroadcastReceiver that listens for discovered devices and
    // reports the total when discovery is finished
    private final BroadcastReceiver receiver = new BroadcastReceiver() 
    {
        // Each ACTION_FOUND adds a row; addresses already listed are not checked for.
        @Override
        public void onReceive (Context context, Intent intent) 
        {
        	// Get the action from the Intent
        	String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) 
            {          	
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                
            	// Recuperamos la data del ListView
        		if (listDevices != null)
        		{
        			// The name can be null before it is resolved, so the row then shows "".
        			String nombre = device.getName();
        			
        			// Creo un nuevo elemento para anadirlo a la lista de tipo ListView
        			ItemListView fila 	= new ItemListView();
        			
        			// Anado los valores a la lista
        			fila.titulo 		= device.getAddress ();
        			// titulo holds the MAC address that validarImpresora connects to.
        			fila.subTitulo		= nombre == null ? "" : nombre;
        			
        			listDevices.add(fila);
        			
        			// Actualizo los valores del ListView
                	adapter.notifyDataSetChanged();
        		}
                
                
            // When discovery is finished, show the total and stop the progress indicator
            } 
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) 
            {
            	// Also hides the indeterminate progress turned on in doDiscovery.
            	Toast.makeText(FormPrinters.this, "Total Dispositivos Encontrados: " + listDevices.size(), Toast.LENGTH_SHORT).show();
                setProgressBarIndeterminateVisibility (false);
            }
        }
    };
    
    /**
     * Discovery is adapter-wide and keeps running after the activity closes unless cancelled.
     */
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) 
        {
        	bluetoothAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        unregisterReceiver (receiver);
    }
    
    /**
     * Requires bluetoothAdapter to be non-null; onCreate assigns it just before calling.
     */
    private void doDiscovery() 
    {
        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility (true);

        // If we're already discovering, stop it
        if (bluetoothAdapter.isDiscovering()) 
        {
        	// Cancelling first restarts the scan instead of keeping an old one.
        	bluetoothAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        bluetoothAdapter.startDiscovery();
      }
    
    
    /** FUNCTION THAT EXECUTES THE CONTROLLERS OF THE LISTVIEW **/
    public void setListenerListView ()
    {
    	// Instancio la data del ListView
    	ListView lista = this.findViewById(R.id.listViewDevices);
    	
    	// Le asocio el controlador al ListView
    	lista.setOnItemClickListener(new OnItemClickListener() 
    	{
        	// Asks for confirmation, showing the device name or, if it has none, the address.
        	@Override  
            public void onItemClick(AdapterView<?> parent, View view, final int index, long id) 
            {  
        		// Extraigo la informacion de la referencia seleccionada
        		final ItemListView data = listDevices.get(index);
        		
        		// Ventana de Mensaje 
            	AlertDialog.Builder builder = new AlertDialog.Builder(FormPrinters.this);
                builder.setCancelable(false)
                       .setPositiveButton("Si",
                               new DialogInterface.OnClickListener() 
                	   {
                                    public void onClick(DialogInterface dialog, int id) 
                                    {
                                    	// Runs on its own thread; the dialog closes right away.
                                    	validarImpresora (data);
                                    	
                                        dialog.cancel();
                                    }
                               })
                       .setNegativeButton("No",
                               new DialogInterface.OnClickListener() 
                       {
                            public void onClick(DialogInterface dialog, int id) 
                            {
                                dialog.cancel();
                            }
                       });
                
                AlertDialog alert = builder.create();
                
                String mensaje = "Connect Printer? ";
                
                if (data.subTitulo.equals (""))
                	mensaje = mensaje + data.titulo;
                else
                	mensaje = mensaje + data.subTitulo;
                
                alert.setMessage(mensaje);
                alert.show(); 
            }
    	});
    }	
   
    /**
     * Connects, waits 2 s, and prints "Hello World" plus the address. Preferences are committed
     * only after the write and close succeed, so a failure saves nothing.
     */
    public void validarImpresora (final ItemListView item)
    {    		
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

    	        // Set Printer a Variable
    			String printer = item.titulo;

    	        // Recover Printer Default
    	        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	
    	        // These throws reach the catch, which shows why and leaves the activity open.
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

    	        // Discovery slows the connection down, so it stops before connecting.
    	        mBluetoothAdapter.cancelDiscovery();
    	        
    			// A malformed address makes getRemoteDevice throw IllegalArgumentException, which
    			// reaches the catch.
    			final BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(printer);      
			
				if (btDevice == null)
					return;
				
				// Connect				
				final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    	      		    		
    		    // Authenticated RFCOMM socket on the Serial Port Profile UUID.
    		    btSocket = btDevice.createRfcommSocketToServiceRecord(SPP_UUID);
    		
    		    if(btSocket != null)
    		    {	
					// Blocks until connected or throws, which skips the save.
					btSocket.connect();  					
		        }
				
				// Thread Sleep 2 segundos
				Thread.sleep(2000);
				
				// Get Data Printer
        		SharedPreferences impresora = getSharedPreferences(CONFIG_IMPRESORA, Context.MODE_PRIVATE);
    		    // Edits stay pending until commit, which runs after the write.
    		    SharedPreferences.Editor editor = impresora.edit();
    		    
    		      // Put Data
    		      editor.putString (MAC_IMPRESORA, item.titulo);
    		      editor.putString (LABEL_IMPRESORA, item.subTitulo);
    		      	        	
    		    // Imprimo ticket de impresora conectada
              	OutputStream opstream = btSocket.getOutputStream();
                String textoImprimir = "\n";
                
                textoImprimir += "\n\nHello World\n";
                textoImprimir += item.titulo;
                
                // move the paper to next page
                textoImprimir += "\n\n\n";
    		            	        	
                // getBytes() uses the platform default charset.
                opstream.write(textoImprimir.getBytes());
	        	opstream.flush();
	        	opstream.close();	        	
	        	
	        	// Commit Data
	        	editor.commit ();
	        	
	        	// Finish Queue
	        	Looper.myLooper().quit();
		        
	        	if (btSocket != null)
	        		btSocket.close();
	        	
	        	// The success dialog finishes the activity when accepted.
	        	handlerOK.sendEmptyMessage(0);
		    	}
		    	catch(Exception e)
		    	{
		    		Util.cerrar(btSocket);

		    		// Get Error Message
		    		String mensaje = e.getMessage();
		    		
		    		// Logs the full stack trace; the dialog shows only the message.
		    		Log.e(TAG, "validarImpresora -> " + mensaje, e);

		    		// Set before signalling, because handlerError reads this field.
		    		message = "No se pudo Establecer el Dispositivo Seleccionado.";
		    		
		    		if (mensaje != null)
			        	message = message + "\n\n" + mensaje;
		    		
			        handlerError.sendEmptyMessage(0);
		    		
		    	}
			}
		}).start();
		
	}
    
    /**
     * Built during construction on the main thread, so it runs on the UI thread. Aceptar finishes
     * with the result set in onCreate.
     */
    private Handler handlerOK = new Handler() 
	{ 	@Override  
		public void handleMessage(Message msg) 
		{   
			// Ventana de Mensaje 
	    	AlertDialog.Builder builder = new AlertDialog.Builder(FormPrinters.this);
	        builder.setCancelable(false)
	               .setPositiveButton("Aceptar",
	                       new DialogInterface.OnClickListener() 
	        	   {
	                            public void onClick(DialogInterface dialog, int id) 
	                            {
	                                dialog.cancel();
	                                finish ();
	                            }
	                       });
	        
	        AlertDialog alert = builder.create();
	        alert.setIcon(R.drawable.mark);
	        alert.setMessage("Printer Connected successfully");
	        alert.show(); 
	    	
		}  
	}; 
    
	/**
	 * Does not finish the activity, so another device can be chosen.
	 */
	private Handler handlerError = new Handler() 
	{ 	@Override  
		public void handleMessage(Message msg) 
		{   
			// Ventana de Mensaje 
	    	AlertDialog.Builder builder = new AlertDialog.Builder(FormPrinters.this);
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
	        alert.setMessage(message);
	        alert.show(); 
	    	
		}  
	}; 
	
	/** --------------------------------- **/

// [**************************************************IMPRESION DE PRUEBA BOTON -1-******************************************************************]
   
	// Sleep Time
    protected int _splashTime = 2000; 
	
    
	/**
    * Thread que espera _splashTime milisegundos y luego envia la cadena de datos a la impresora.
    * @param socket
    * @param textoImprimir
    */
   public void Imprimiendo (final BluetoothSocket socket, final String textoImprimir) 
   {
       // Waits _splashTime (2000 ms), then writes, flushes and closes. Unlike FormImages7, there
       // is no pause before flush.
       splashTread = new Thread() {
           @Override
           public void run() 
           {
              try 
              {
                 // wait() needs this thread object's monitor; nothing notifies it.
                 synchronized (this) 
                 {
                    wait(_splashTime);
                 }
              } 
              catch (InterruptedException e) 
              {}
              finally 
              {
                  try 
                  {
                	  OutputStream opstream = socket.getOutputStream();
                      
                      opstream.write(textoImprimir.getBytes());
                      opstream.flush();
    		          opstream.close();
    		          
    		          // Success is signalled before the socket is closed.
    		          handlerOK.sendEmptyMessage(0);
                      
                      if (socket != null)
                    	  socket.close();
                  } 
                  catch (Exception ex) 
                  {
                      Util.cerrar(socket);
                      message = "No se pudo Establecer el Dispositivo Seleccionado.";
                      if (ex.getMessage() != null)
                          message = message + "\n\n" + ex.getMessage();
                      handlerError.sendEmptyMessage(0);
                  }
              }
           }
       };

       splashTread.start();

   }
   // Thread Active
   Thread splashTread;
   
   /**
    * The banner is appended to the lypropaganda layout in form_printers.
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
   
   /**
    * Assigned in addView, which onCreate calls.
    */
   AdView adView;
}
