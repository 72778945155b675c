/*
 * Converts a typed number between units of one physical quantity picked from a spinner. A static
 * initializer fills parallel arrays of unit names and factors; onCreate wires the quantity spinner
 * and three buttons to this activity. Picking a quantity loads its unit names into both unit
 * spinners, and convert scales the input by the from-unit factor and divides by the to-unit
 * factor, with temperature handled by offset formulas. The positions in quantityNames must match
 * the case numbers in both onItemSelected and convert, and each factor array lines up index by
 * index with its unit-name array.
 */
package com.lanvania.unitconverter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import res.R;

/**
 * One instance serves as both the spinner listener and the button listener, so each callback tells
 * its source apart by view id.
 */
public class MainActivity extends Activity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {
	/**
	 * Index 0 is a prompt rather than a quantity; positions 1 to 15 are the case numbers used in
	 * onItemSelected and convert.
	 */
	private static String[] quantityNames;
	/**
	 * Single placeholder entry shown while no quantity is chosen; with one item, index 1 does not
	 * exist.
	 */
	private static String[] defaultUnits;
	private static String[] lengthUnits;
	/**
	 * Each factor is the size of that unit in the first unit of its list, whose factor is 1.0, so
	 * for length every entry is in centimeters.
	 */
	private static double[] lengthFactors;
	private static String[] angleUnits;
	private static double[] angleFactors;
	private static String[] areaUnits;
	private static double[] areaFactors;
	private static String[] dataUnits;
	private static double[] dataFactors;
	private static String[] densityUnits;
	private static double[] densityFactors;
	private static String[] energyUnits;
	private static double[] energyFactors;
	private static String[] forceUnits;
	private static double[] forceFactors;
	private static String[] powerUnits;
	private static double[] powerFactors;
	private static String[] pressureUnits;
	private static double[] pressureFactors;
	private static String[] speedUnits;
	private static double[] speedFactors;
	private static String[] volumeUnits;
	private static double[] volumeFactors;
	private static String[] timeUnits;
	private static double[] timeFactors;
	private static String[] massUnits;
	private static double[] massFactors;
	private static String[] currentUnits;
	private static double[] currentFactors;
	/**
	 * Has no factor array because the scales are offset from one another, so a single multiplier
	 * cannot convert them; convert uses formulas instead.
	 */
	private static String[] temperatureUnits;
	private Spinner quantitySpinner;
	private Spinner fromUnitsSpinner;
	private Spinner toUnitsSpinner;
	private Button convertButton;
	private Button swapButton;
	private Button clearButton;
	private TextView toValueText;
	private EditText fromValueInput;
	private ArrayAdapter<String> quantityAdapter;
	/**
	 * One adapter is shared by both unit spinners, so their positions always index the same unit
	 * and factor arrays; it is replaced on each quantity selection.
	 */
	private ArrayAdapter<String> unitAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, or those calls find no views.
		setContentView(R.layout.app_main);
		fromValueInput = (EditText) findViewById(R.id.etFromValue);
		toValueText = (TextView) findViewById(R.id.tvToValue);
		// quantityNames is already filled here because the static initializer runs before any
		// instance is created.
		quantityAdapter = new ArrayAdapter<String>(this,
				R.layout.app_quantity_row,
				quantityNames);
		quantitySpinner = (Spinner) findViewById(R.id.spnQunatity);
		quantitySpinner.setAdapter(quantityAdapter);
		quantitySpinner.setOnItemSelectedListener(this);

		// These spinners get no adapter here; onItemSelected gives them one when a quantity
		// position is selected.
		fromUnitsSpinner = (Spinner) findViewById(R.id.spnFromUnits);
		toUnitsSpinner = (Spinner) findViewById(R.id.spnToUnits);

		convertButton = (Button) findViewById(R.id.btnConvert);
		convertButton.setOnClickListener(this);
		swapButton = (Button) findViewById(R.id.btnSwap);
		swapButton.setOnClickListener(this);
		clearButton = (Button) findViewById(R.id.btnClear);
		clearButton.setOnClickListener(this);

	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.spnQunatity) {
			// Position 0, the prompt, matches no case and keeps the placeholder list.
			String[] units = defaultUnits;
			switch (position) {
			case 1:
				units = angleUnits;
				break;
			case 2:
				units = areaUnits;
				break;
			case 3:
				units = dataUnits;
				break;
			case 4:
				units = densityUnits;
				break;
			case 5:
				units = currentUnits;
				break;
			case 6:
				units = energyUnits;
				break;
			case 7:
				units = forceUnits;
				break;
			case 8:
				units = lengthUnits;
				break;
			case 9:
				units = massUnits;
				break;
			case 10:
				units = powerUnits;
				break;
			case 11:
				units = pressureUnits;
				break;
			case 12:
				units = speedUnits;
				break;
			case 13:
				units = temperatureUnits;
				break;
			case 14:
				units = timeUnits;
				break;
			case 15:
				units = volumeUnits;
				break;
			}
			unitAdapter = new ArrayAdapter<String>(this,
					R.layout.app_unit_row,
					units);
			fromUnitsSpinner.setAdapter(unitAdapter);
			toUnitsSpinner.setAdapter(unitAdapter);
			// Moves the target to the second unit so from and to differ by default; every real
			// unit list has at least three entries, and the guard keeps the one-entry placeholder
			// from being indexed at 1.
			if (position > 0)
				toUnitsSpinner.setSelection(1);
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Dispatches on the clicked view's id among the convert, swap and clear buttons.
	 */
	public void onClick(View v) {

		if (v.getId() == R.id.btnConvert) {
			convert();
		} else if (v.getId() == R.id.btnSwap) {
			// Both positions are read before either is set, so each spinner receives the other's
			// old value.
			int fromIndex = fromUnitsSpinner.getSelectedItemPosition();
			int toIndex = toUnitsSpinner.getSelectedItemPosition();
			fromUnitsSpinner.setSelection(toIndex);
			toUnitsSpinner.setSelection(fromIndex);

			int qSel = quantitySpinner.getSelectedItemPosition();
			String fromInpVal = fromValueInput.getText().toString();
			// After a swap the result is refreshed at once when possible; a chosen quantity with
			// empty input just swaps without a message.
			if (qSel > 0 && !fromInpVal.equals("")) {
				convert();
			} else {
				if (qSel == 0) {
					Toast.makeText(
							this,
							"You need to select a Quantity before you can swap Units",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == R.id.btnClear) {
			fromValueInput.setText("");
			toValueText.setText("");
			// Returning to position 0 lets onItemSelected restore the placeholder unit list when
			// the position changes.
			quantitySpinner.setSelection(0);

		}
	}

	/**
	 * Reads the quantity, input and both unit positions, computes the result, and writes it to
	 * toValueText, or shows a toast and leaves the result unchanged.
	 */
	private void convert() {
		int qSel = quantitySpinner.getSelectedItemPosition();
		String fromInpVal = fromValueInput.getText().toString();
		if (qSel > 0 && !fromInpVal.equals("")) {
			double fromValue = 0;
			try {
				// If parsing fails, the toast is shown and nothing is converted.
				fromValue = Double.parseDouble(fromInpVal);
			} catch (Exception ex) {
				Toast.makeText(this,
						"Please provide a valid numeric value for input unit",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Both spinners share one adapter, so these positions fall within the same factor
			// array chosen below.
			int fromIndex = fromUnitsSpinner.getSelectedItemPosition();
			int toIndex = toUnitsSpinner.getSelectedItemPosition();
			double toValue = 0;

			// Case numbers are the positions in quantityNames, so the two lists must stay in the
			// same order.
			switch (qSel) {
			case 1:
				// Example: 180 Degree to Radian gives 0.01745329252 * 180 / 1.0, about 3.14159.
				toValue = angleFactors[fromIndex] * fromValue
						/ angleFactors[toIndex];
				break;

			case 2:
				toValue = areaFactors[fromIndex] * fromValue
						/ areaFactors[toIndex];
				break;

			case 3:
				// Example: 2 Kilobyte to Byte gives 8192 * 2 / 8 = 2048.
				toValue = dataFactors[fromIndex] * fromValue
						/ dataFactors[toIndex];
				break;

			case 4:
				toValue = densityFactors[fromIndex] * fromValue
						/ densityFactors[toIndex];
				break;

			case 5:
				toValue = currentFactors[fromIndex] * fromValue
						/ currentFactors[toIndex];
				break;

			case 6:
				toValue = energyFactors[fromIndex] * fromValue
						/ energyFactors[toIndex];
				break;

			case 7:
				toValue = forceFactors[fromIndex] * fromValue
						/ forceFactors[toIndex];
				break;

			case 8:
				// Example: 2 Feet to Inch gives 30.48 * 2 / 2.54 = 24.
				toValue = lengthFactors[fromIndex] * fromValue
						/ lengthFactors[toIndex];
				break;

			case 9:
				toValue = massFactors[fromIndex] * fromValue
						/ massFactors[toIndex];
				break;

			case 10:
				toValue = powerFactors[fromIndex] * fromValue
						/ powerFactors[toIndex];
				break;

			case 11:
				toValue = pressureFactors[fromIndex] * fromValue
						/ pressureFactors[toIndex];
				break;

			case 12:
				toValue = speedFactors[fromIndex] * fromValue
						/ speedFactors[toIndex];
				break;

			case 13:
				// temperature
				// Example: 100 C gives 9 * 100 / 5 + 32 = 212 F, and 100 + 273.15 = 373.15 K.
				if (fromIndex == 0) { // C
					if (toIndex == 1) // F
						toValue = (9 * fromValue / 5) + 32;
					else if (toIndex == 2) // K
						toValue = fromValue + 273.15;
					else
						toValue = fromValue;
				} else if (fromIndex == 1) { // F
					// Example: 212 F to K gives (212 + 459.67) * 5 / 9 = 373.15.
					if (toIndex == 0) // C
						toValue = (fromValue - 32) * 5 / 9;
					else if (toIndex == 2) // K
						toValue = (fromValue + 459.67) * 5 / 9;
					else
						toValue = fromValue;
				} else if (fromIndex == 2) {// K
					// Example: 373.15 K to F gives 9 * 373.15 / 5 - 459.67 = 212; a matching from
					// and to index falls through to the unchanged value.
					if (toIndex == 0) // C
						toValue = fromValue - 273.15;
					else if (toIndex == 1) // F
						toValue = (9 * fromValue / 5) - 459.67;
					else
						toValue = fromValue;
				}
				break;

			case 14:
				// Example: 2 Hour to Minute gives 3600 * 2 / 60 = 120.
				toValue = timeFactors[fromIndex] * fromValue
						/ timeFactors[toIndex];
				break;

			case 15:
				toValue = volumeFactors[fromIndex] * fromValue
						/ volumeFactors[toIndex];
				break;
			}

			// String.valueOf prints the full double, switching to scientific notation for
			// magnitudes below 0.001 or from 10 million upward.
			toValueText.setText(String.valueOf(toValue));
		} else {

			// Reached when no quantity is chosen or the input is empty; the quantity check comes
			// first, so with neither given only the quantity message shows.
			if (qSel == 0) {
				Toast.makeText(
						this,
						"You need to select a Quantity before you can convert between Units!",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this,
						"Please provide a value for input unit!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	static {
		// The order here fixes the case numbers in both switches; inserting or moving a name
		// shifts every later case.
		MainActivity.quantityNames = new String[] { "Select Quantity...", "Angle",
				"Area", "Bits & Bytes", "Density", "Electric Current", "Energy",
				"Force", "Length", "Mass", "Power", "Pressure", "Speed",
				"Temperature", "Time", "Volume" };
		MainActivity.defaultUnits = new String[] { "..." };
		MainActivity.lengthUnits = new String[] { "Centimeter", "Feet", "Inch",
				"Kilometer", "League", "Meter", "Mile", "Yard" };
		MainActivity.lengthFactors = new double[] { 1.0, 30.48, 2.54, 100000.0, 482804.17,
				100.0, 160934.4, 91.44 };
		MainActivity.angleUnits = new String[] { "Radian", "Grad", "Degree" };
		// Radians per unit; the Degree factor is pi / 180.
		MainActivity.angleFactors = new double[] { 1.0, 0.015707963268, 0.01745329252 };
		MainActivity.areaUnits = new String[] { "Acre", "Hundred",
				"Sq. cm", "Sq. foot", "Sq. km", "Sq. meter", "Sq. mile",
				"Sq. yard" };
		// Factors are in acres, the first unit.
		MainActivity.areaFactors = new double[] { 1.0, 12355.269073, 0.0000000247105,
				0.000022956841139, 247.10538147, 0.00024710538147, 639.99999999,
				0.00020661157025 };
		MainActivity.dataUnits = new String[] { "Bit", "Byte", "Kilobyte",
				"Megabyte", "Gigabyte" };
		MainActivity.dataFactors = new double[] { 1.0, 8.0, 8192.0, 8388608.0, 8.59E09 };
		MainActivity.densityUnits = new String[] { "Gram/cubic cm",
				"Gram/cubic meter", "Gram/litre" };
		MainActivity.densityFactors = new double[] { 1.0, 0.000001, 0.001 };
		MainActivity.energyUnits = new String[] { "Btu", "Calorie[I.T.]",
				"Celsius heat unit", "Joule", "Kilowatt hour" };
		MainActivity.energyFactors = new double[] { 1.0, 0.0039683205411, 1.7999998863,
				0.00094781707775, 3412.1414799 };
		MainActivity.forceUnits = new String[] { "Newton", "Dyne", "Kilogram-force" };
		// Newtons per unit; one kilogram-force is 9.80665 N.
		MainActivity.forceFactors = new double[] { 1.0, 0.00001, 9.80665 };
		MainActivity.powerUnits = new String[] { "Btu/hour[I.T.]",
				"Calorie/hour[I.T]", "Horsepower [international]",
				"Joule/hour", "Kilowatt" };
		MainActivity.powerFactors = new double[] { 1.0, 0.0039683207217, 2544.4335737,
				0.00094781712088, 3412.1416351 };
		MainActivity.pressureUnits = new String[] { "Atmosphere [standard]",
				"Bar", "Pascal", "Pound/square foot" };
		MainActivity.pressureFactors = new double[] { 1.0, 0.98692316931, 0.0000098692316931,
				0.0004725413685 };
		MainActivity.speedUnits = new String[] { "Kilometer/hour",
				"Kilometer/second", "Meter/second", "Mile/hour",
				"Mile/second" };
		// Kilometers per hour per unit, for example one Meter/second is 3.6 km/h.
		MainActivity.speedFactors = new double[] { 1.0, 3600.0, 3.6, 1.609344, 5793.6384 };
		MainActivity.volumeUnits = new String[] { "Acre foot", "Barrel [UK]",
				"Cubic foot", "Cubic meter" };
		MainActivity.volumeFactors = new double[] { 1.0, 0.00013268070324, 0.0000229568408080,
				0.00081071318212 };
		MainActivity.timeUnits = new String[] { "Second", "Minute", "Hour",
				"Day", "Month", "Year" };
		// Seconds per unit; Year is 365 days and Month is a twelfth of that, 31536000 / 12 =
		// 2628000.
		MainActivity.timeFactors = new double[] { 1.0, 60.0, 3600.0, 86400.0, 2628000.0,
				31536000.0 };
		MainActivity.massUnits = new String[] { "Gram", "Kilogram", "Pound",
				"Metric ton", "Ounce" };
		// Grams per unit, for example one Pound is 453.59237 g.
		MainActivity.massFactors = new double[] { 1.0, 1000.0, 453.59237, 1000000.0,
				28.349523125 };
		MainActivity.currentUnits = new String[] { "Ampere", "Gilbert",
				"Miliamp", "Biot" };
		// Amperes per unit, for example one Miliamp is 0.001 A.
		MainActivity.currentFactors = new double[] { 1.0, 0.79577472, 0.001, 10.0 };
		MainActivity.temperatureUnits = new String[] { "Celsius",
				"Fahrenheit", "Kelvin" };
	}
}
