package co.com.calneLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class FormPrintersTest extends PrinterTestBase {

	/** Opens FormPrinters, lets discovery find the printer and taps it; returns the question asked. */
	private String discoverAndTap(String name) throws Exception {
		FormPrinters form = Robolectric.buildActivity(FormPrinters.class).setup().get();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		shadowOf(device).setName(name);
		form.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		form.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Total Dispositivos Encontrados: 1", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) form.findViewById(R.id.listViewDevices);
		ItemListView row = (ItemListView) list.getAdapter().getItem(0);
		assertEquals(MAC, row.titulo);
		assertEquals(name == null ? "" : name, row.subTitulo);
		shadowOf(list).performItemClick(0);
		String question = dialogMessage();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
		return question;
	}

	@Test
	public void tappedPrinterGetsTestPrintAndIsSaved() throws Exception {
		assertEquals("Connect Printer? Printer", discoverAndTap("Printer"));

		assertEquals("\n\n\nHello World\n" + MAC + "\n\n\n", printed());
		assertEquals("Printer Connected successfully", dialogMessage());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("PRINTER", 0);
		assertEquals(MAC, saved.getString("MAC", null));
		assertEquals("Printer", saved.getString("LABEL", null));
	}

	@Test
	public void failedConnectShowsReasonAndSavesNothing() throws Exception {
		BluetoothSocket socket = socket();
		shadowOf(socket).setConnectException(new IOException("Printer is off"));
		socket.close();

		assertEquals("Connect Printer? " + MAC, discoverAndTap(null));

		assertEquals("No se pudo Establecer el Dispositivo Seleccionado.\n\nPrinter is off", dialogMessage());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("PRINTER", 0).contains("MAC"));
	}

	@Test
	public void bluetoothOffShowsWhy() throws Exception {
		BluetoothAdapter.getDefaultAdapter().disable();
		discoverAndTap("Printer");
		assertEquals("No se pudo Establecer el Dispositivo Seleccionado.\n\nBluetooth is off", dialogMessage());
	}
}
