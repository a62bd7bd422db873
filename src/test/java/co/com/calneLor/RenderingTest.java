package co.com.calneLor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderingTest {

	@Test
	public void rawImageBecomesCpclLabelOnEveryScreen() {
		// texthtml is 48x48 white with a dark 32x32 block from 8,8.
		StringBuilder rows = new StringBuilder();
		for (int y = 0; y < 48; y++) {
			rows.append(y >= 8 && y < 40 ? "00FFFFFFFF00" : "000000000000");
		}
		String label = "! 0 0 400 230 1\r\nEG 6 48 0 0 " + rows + "\r\nPRINT\r\n\n";

		assertEquals(label, Robolectric.buildActivity(MainActivity.class).setup().get().readLogo("none.png", R.raw.texthtml));
		assertEquals(label, Robolectric.buildActivity(FormImages.class).setup().get().readLogo("none.png", R.raw.texthtml));
		assertEquals(label, Robolectric.buildActivity(FormImages7.class).setup().get().readLogo("none.png", R.raw.texthtml));
	}

	@Test
	public void graphicsRowsStartAtTheHighBitAndArePaddedToWholeBytes() {
		Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		bitmap.setPixel(0, 0, Color.BLACK);
		bitmap.setPixel(9, 0, Color.BLACK);
		bitmap.setPixel(1, 1, Color.DKGRAY);
		bitmap.setPixel(2, 1, Color.LTGRAY);
		assertEquals("EG 2 2 5 7 80404000\r\n", new ParseBitmap(bitmap).ExtractGraphicsDataForCPCL(5, 7));
	}

	@Test
	public void menuRowsShowTheirIcons() {
		String[] labels = {"Open", "Copy", "Paste", "Delete", "Rename", "Share"};
		int[] icons = {android.R.drawable.ic_menu_upload, android.R.drawable.ic_menu_save, android.R.drawable.ic_menu_add,
				android.R.drawable.ic_menu_delete, android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_share};
		spinerAdapter adapter = new spinerAdapter(RuntimeEnvironment.getApplication(), R.layout.spinner_personalizado, labels);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		for (int i = 0; i < labels.length; i++) {
			TextView row = (TextView) adapter.getDropDownView(i, null, parent);
			assertEquals(labels[i], row.getText().toString());
			assertEquals(labels[i], icons[i], shadowOf(row.getCompoundDrawables()[2]).getCreatedFromResId());
		}
	}
}
