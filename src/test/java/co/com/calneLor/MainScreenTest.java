package co.com.calneLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainScreenTest extends PrinterTestBase {

	private static final Map<String, Class<? extends Activity>> PRINT_BUTTONS = new LinkedHashMap<>();
	static {
		PRINT_BUTTONS.put("Print CPCL Examples", PrintCPCLExamplesActivity.class);
		PRINT_BUTTONS.put("Print File", ListFilesActivity2.class);
		PRINT_BUTTONS.put("Print Text", printTextActivity.class);
		PRINT_BUTTONS.put("Print Demo Images", FormImages.class);
		PRINT_BUTTONS.put("View Examples", FormImages7.class);
		PRINT_BUTTONS.put("Edit CPCL Examples", PrintCPCLExamplesActivity7.class);
		PRINT_BUTTONS.put("Print Web Page", FormImages.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, String word) {
		View root = activity.findViewById(android.R.id.content);
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && ((Button) view).getText().toString().equals(word)) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + word);
	}

	@Test
	public void withoutPrinterShowsNoneTurnsBluetoothOnAndHoldsTheAd() {
		BluetoothAdapter.getDefaultAdapter().disable();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("No Printer Connected", text(main, R.id.txtStatus));
		assertEquals(Color.RED, ((TextView) main.findViewById(R.id.txtStatus)).getCurrentTextColor());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(((LinearLayout) main.findViewById(R.id.lypropaganda)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void savedPrinterShowsConnected() {
		savePrinter();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("Printer", text(main, R.id.txtNamePrinter));
		assertEquals(MAC, text(main, R.id.txtMacPrinter));
		assertEquals("Connected Printer", text(main, R.id.txtStatus));
		assertEquals(Color.GREEN, ((TextView) main.findViewById(R.id.txtStatus)).getCurrentTextColor());
	}

	@Test
	public void withoutPrinterEveryPrintButtonAsksForOneAndOpensNothing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String word : PRINT_BUTTONS.keySet()) {
			ShadowAlertDialog.reset();
			click(main, word);
			String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
			assertEquals(word, "Please Connect a Bluetooth Printer", message.replaceAll(" +", " "));
			assertNull(word, shadowOf(main).getNextStartedActivity());
		}
		click(main, "Connect Printer");
		assertEquals(FormPrinters.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withPrinterEveryButtonOpensItsScreen() {
		savePrinter();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (Map.Entry<String, Class<? extends Activity>> button : PRINT_BUTTONS.entrySet()) {
			click(main, button.getKey());
			assertEquals(button.getKey(), button.getValue().getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
