/*
 * Drives the unit converter screen that the launcher opens when the restricted preference is set.
 * Spinners pick a quantity and two units, then the Convert, Swap and Clear buttons are clicked and
 * the result text or the latest toast is checked. Each spinner change is followed by idling the
 * main looper, so selection listeners run before the next step.
 */
package com.lanvania.unitconverter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.media.ConfigUtils;
import app.media.host.AppHost;
import res.R;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {
    private MainActivity converter;
    private Spinner quantity, from, to;
    private TextView value, result;

    @Before
    public void openConverter() throws Exception {
        // restricted must be committed before launch, since the launch chain picks the converter
        // from it.
        ConfigUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("restricted", true).commit();
        converter = (MainActivity) AppHost.launch();
        quantity = converter.findViewById(R.id.spnQunatity);
        from = converter.findViewById(R.id.spnFromUnits);
        to = converter.findViewById(R.id.spnToUnits);
        value = converter.findViewById(R.id.etFromValue);
        result = converter.findViewById(R.id.tvToValue);
    }

    private void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Selection callbacks are posted, so the looper must run before dependent spinners are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        converter.findViewById(id).performClick();
    }

    @Test
    public void quantityFillsUnitsAndConvertSwapClearWork() {
        select(quantity, 8); // Length
        assertEquals("Centimeter", from.getItemAtPosition(0));
        assertEquals(8, to.getCount());
        // Choosing a quantity fills the unit spinners with its 8 units and preselects the second
        // unit in the to spinner.
        assertEquals(1, to.getSelectedItemPosition());
        select(from, 1); // Feet
        select(to, 2); // Inch
        value.setText("2");
        click(R.id.btnConvert);
        // 2 feet is 24 inches, shown as 24.0.
        assertEquals("24.0", result.getText().toString());

        click(R.id.btnSwap);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Inch", from.getSelectedItem());
        assertEquals("Feet", to.getSelectedItem());
        // Swap exchanges the units and reconverts the same 2, now from inches to feet: 2 × 2.54 cm
        // divided by 30.48 cm per foot. The text is compared with that exact double, so the last
        // digits depend on the order of these operations.
        assertEquals(String.valueOf(2 * 2.54 / 30.48), result.getText().toString());

        select(from, 5); // Meter
        select(to, 0); // Centimeter
        value.setText("0.1");
        click(R.id.btnConvert);
        // 0.1 m at 100 cm per metre gives 10.0.
        assertEquals("10.0", result.getText().toString());

        select(quantity, 13); // Temperature: Celsius to Fahrenheit by default
        value.setText("100");
        click(R.id.btnConvert);
        // With no units chosen, 100 converts under the default Celsius to Fahrenheit pair to
        // 212.0.
        assertEquals("212.0", result.getText().toString());

        click(R.id.btnClear);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", value.getText().toString());
        assertEquals("", result.getText().toString());
        // Clear empties both texts and returns the quantity to position 0, where the unit spinner
        // shows the ... placeholder.
        assertEquals(0, quantity.getSelectedItemPosition());
        assertEquals("...", from.getSelectedItem());
    }

    @Test
    public void missingQuantityValueOrNumberEachTellTheUser() {
        // With the quantity still at position 0, both Convert and Swap refuse with a toast.
        value.setText("5");
        click(R.id.btnConvert);
        assertEquals("You need to select a Quantity before you can convert between Units!", ShadowToast.getTextOfLatestToast());
        click(R.id.btnSwap);
        assertEquals("You need to select a Quantity before you can swap Units", ShadowToast.getTextOfLatestToast());

        select(quantity, 9); // Mass
        // Empty input and non-numeric input get different toasts, and neither writes a result.
        value.setText("");
        click(R.id.btnConvert);
        assertEquals("Please provide a value for input unit!", ShadowToast.getTextOfLatestToast());

        value.setText("abc");
        click(R.id.btnConvert);
        assertEquals("Please provide a valid numeric value for input unit", ShadowToast.getTextOfLatestToast());
        assertEquals("", result.getText().toString());
    }
}
