package co.com.calneLor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class TextPrintTest extends PrinterTestBase {

	/** Taps a row of the screen's list and opens the ViewTextPrinterActivity it starts. */
	private static ViewTextPrinterActivity open(Class<? extends Activity> screen, int position) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listViewDevices);
		shadowOf(list).performItemClick(position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewTextPrinterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ViewTextPrinterActivity.class, intent).setup().get();
	}

	@Test
	public void chosenExampleIsShownAndPrintedAsEdited() throws Exception {
		savePrinter();
		ViewTextPrinterActivity view = open(PrintCPCLExamplesActivity7.class, 2);
		EditText editor = (EditText) view.findViewById(R.id.textoCPCL);
		assertEquals(ExamplesTest.raw(R.raw.box), editor.getText().toString());

		editor.setText("! 0 200 200 210 1\nBOX 0 0 100 100 2\nPRINT\n");
		view.onClickPrintText(null);
		assertEquals("! 0 200 200 210 1\nBOX 0 0 100 100 2\nPRINT\n", printed());
	}

	@Test
	public void fileListShowsTextAndCsvFilesAndPrintsTheChosenOne() throws Exception {
		savePrinter();
		Files.write(new File(Util.DirApp(), "ticket.txt").toPath(), "Line 1\nLine 2\n".getBytes());
		Files.write(new File(Util.DirApp(), "prices.CSV").toPath(), "a;1\n".getBytes());
		Files.write(new File(Util.DirApp(), "logo.png").toPath(), new byte[]{1});

		ListFilesActivity2 files = Robolectric.buildActivity(ListFilesActivity2.class).setup().get();
		assertEquals(2, files.listFiles.size());
		int ticket = files.listFiles.get(0).titulo.equals("ticket.txt") ? 0 : 1;

		ViewTextPrinterActivity view = open(ListFilesActivity2.class, ticket);
		view.onClickPrintText(null);
		assertEquals("Line 1\nLine 2\n", printed());
	}

	@Test
	public void typedTextIsPrintedBetweenLineBreaks() throws Exception {
		savePrinter();
		printTextActivity screen = Robolectric.buildActivity(printTextActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.txtToSend)).setText("Hola");
		screen.onClickPrint(null);
		assertEquals("\r\n\r\n\r\nHola\r\n\r\n\r\n\r\n", printed());
	}

	@Test
	public void emptyTextAsksForText() throws Exception {
		savePrinter();
		printTextActivity screen = Robolectric.buildActivity(printTextActivity.class).setup().get();
		screen.onClickPrint(null);
		assertEquals("Please Enter Text Print", dialogMessage());
	}

	@Test
	public void printingWithBluetoothOffSaysWhy() throws Exception {
		savePrinter();
		BluetoothAdapter.getDefaultAdapter().disable();
		Robolectric.buildActivity(ViewTextPrinterActivity.class).setup().get().onClickPrintText(null);
		assertEquals("Failed Print\n\nMotivo: Bluetooth is off", dialogMessage());

		ShadowAlertDialog.reset();
		printTextActivity screen = Robolectric.buildActivity(printTextActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.txtToSend)).setText("Hola");
		screen.onClickPrint(null);
		assertEquals("No se pudo Imprimir.\n\nMotivo: Bluetooth is off", dialogMessage());
	}
}
