package co.com.calneLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class ExamplesTest extends PrinterTestBase {

	static String raw(int id) throws Exception {
		return new String(RuntimeEnvironment.getApplication().getResources().openRawResource(id).readAllBytes());
	}

	private static void tap(Class<? extends Activity> screen, int position) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listViewDevices);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no row is laid out beside the ad slot", list.getChildCount() > 0);
		shadowOf(list).performItemClick(position);
	}

	/** Chooses an item of MainActivity's newest dialog and presses Print. */
	private static void choose(int position) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(position);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void tappedCpclExampleIsPrinted() throws Exception {
		savePrinter();
		tap(PrintCPCLExamplesActivity.class, 1);
		assertEquals(raw(R.raw.font_sizes), printed());
	}

	@Test
	public void tappedExampleOnSecondListIsPrinted() throws Exception {
		savePrinter();
		tap(PrintCPCLExamplesActivity5.class, 12);
		assertEquals(raw(R.raw.code_qr), printed());
	}

	@Test
	public void tappedImageExampleIsPrinted() throws Exception {
		savePrinter();
		tap(PrintCPCLExamplesActivity2.class, 2);
		assertTrue(raw(R.raw.image_horse).startsWith("! 0 200 200 210 1\nEG 4 32 "));
		assertEquals(raw(R.raw.image_horse), printed());
	}

	@Test
	public void fileOfTheSameNameInAppFolderIsPrintedInstead() throws Exception {
		savePrinter();
		Files.write(new File(Util.DirApp(), "hello_world.txt").toPath(), "! 0 200 200 100 1\r\nTEXT 4 0 0 0 Mine\r\nPRINT".getBytes());
		tap(PrintCPCLExamplesActivity.class, 0);
		assertEquals("! 0 200 200 100 1\nTEXT 4 0 0 0 Mine\nPRINT\n", printed());
	}

	@Test
	public void printerTheAdapterRejectsShowsWhy() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("PRINTER", 0).edit().putString("MAC", "printer").commit();
		tap(PrintCPCLExamplesActivity2.class, 0);
		String message = dialogMessage();
		assertTrue(message, message.startsWith("No se pudo Imprimir.\n\nMotivo: "));
		assertTrue(message, message.contains("printer"));
	}

	@Test
	public void failedSendShowsWhy() throws Exception {
		savePrinter();
		shadowOf(socket()).setOutputStream(new PipedOutputStream());
		tap(PrintCPCLExamplesActivity.class, 0);
		assertEquals("No se pudo Imprimir.\n\nMotivo: Pipe not connected", dialogMessage());
	}

	@Test
	public void printingWithBluetoothOffSaysWhy() throws Exception {
		savePrinter();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BluetoothAdapter.getDefaultAdapter().disable();
		for (Class<? extends Activity> screen : Arrays.asList(PrintCPCLExamplesActivity.class, PrintCPCLExamplesActivity2.class, PrintCPCLExamplesActivity5.class)) {
			tap(screen, 0);
			assertEquals("No se pudo Imprimir.\n\nMotivo: Bluetooth is off", dialogMessage());
			ShadowAlertDialog.reset();
		}
		main.opciones();
		choose(0);
		ShadowAlertDialog.reset();
		assertEquals("No se pudo Imprimir.\n\nMotivo: Bluetooth is off", dialogMessage());
	}

	@Test
	public void mainDialogPrintsChosenExample() throws Exception {
		savePrinter();
		Robolectric.buildActivity(MainActivity.class).setup().get().opciones();
		choose(7);
		assertEquals(raw(R.raw.barcode) + "\n\n\n", printed());
	}

	@Test
	public void mainImageDialogPrintsImageOne() throws Exception {
		savePrinter();
		Robolectric.buildActivity(MainActivity.class).setup().get().opciones2();
		choose(0);
		assertEquals(raw(R.raw.image_soccer) + "\n\n\n", printed());
	}
}
