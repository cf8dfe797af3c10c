/*
 * Checks the Calculator's formulas directly. It covers the humidity calculation from temperature
 * and dew point, and the dew point, temperature, moisture and psychrometer calculations, each of
 * which must recover the humidity case's inputs. It also covers the second formula set, unit
 * conversions, uncertainty propagation, calibration of the psychrometer coefficients and the
 * errors raised for out-of-range inputs. Most cases use 20 °C and a 10 °C dew point at P, so
 * results can be compared across methods. After each call the last error is read back through
 * getErrorMessage.
 */
package pl.draterel.humiditycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * Standard pressure in hPa, used as both input and output pressure unless a test changes it.
	 */
	private static final double P = 1013.25;
	// the enhancement factor at P
	private static final double F = 1.0016 + 3.15e-6 * P - 0.074 / P;
	private final Calculator calc = new Calculator(RuntimeEnvironment.getApplication());

	private CKalkulatorFormulasResult humidity(int formula, double t, double dp, double pIn, double pOut,
			boolean uncertainty, int unitTemp, int typePressure) {
		// Fixes the two -1 arguments and the input uncertainties (0.1 for t, 0.2 for dp, 1 for
		// pIn), so only the listed parameters vary between tests.
		return calc.calculateHumidity(formula, -1, -1, t, 0.1, dp, 0.2, pIn, 1, pOut, uncertainty, unitTemp, typePressure);
	}

	@Test
	public void humidityGivesRelativeHumidityAndTheRest() {
		CKalkulatorFormulasResult r = humidity(0, 20, 10, P, P, false, 0, 0);
		assertFalse(r.bError);
		assertEquals(52.56, r.dRHW, 0.01);
		// The vapour pressure at a 10 °C dew point is about 12.26 hPa, multiplied by the
		// enhancement factor F.
		assertEquals(12.26 * F, r.dWVPW, 0.01);
		assertEquals(10, r.dDewpointW, 1e-6);
		assertEquals(20, r.dTempW, 1e-9);
		// ppmv, ppmw and the mixing ratio all follow from the vapour pressure and P: ppmw is ppmv
		// times 0.62198, and x uses 621.98.
		assertEquals(r.dWVPW / (P - r.dWVPW) * 1e6, r.dPPMVW, 1e-6);
		assertEquals(r.dPPMVW * 0.62198, r.dPPMWW, 1e-6);
		assertEquals(621.98 * r.dWVPW / (P - r.dWVPW), r.dXW, 1e-9);
		// Enthalpy is computed in kJ/kg and divided by 4.1868, so the result holds kcal/kg.
		assertEquals((1.006 * 20 + r.dXW / 1000 * (2501 + 1.86 * 20)) / 4.1868, r.dEntW, 1e-9);
		// The wet bulb must lie between the dew point and the air temperature.
		assertTrue(r.dTwW > 10 && r.dTwW < 20);
		// the ice column reads the same 10 °C as a frost point
		assertTrue(r.dWVPI > r.dWVPW);
		// With uncertainty off, the precision fields stay zero, and dTemp and dDP keep the inputs
		// as given.
		assertEquals(0, r.dRHWPrec, 0);
		assertEquals(20, r.dTemp, 0);
		assertEquals(10, r.dDP, 0);
	}

	@Test
	public void eachCalculationInvertsTheHumidityOne() {
		CKalkulatorFormulasResult h = humidity(0, 20, 10, P, P, false, 0, 0);

		// Each inverse call takes values from h and must return the input that the humidity case
		// had.
		CKalkulatorFormulasResult dpfp = calc.calculateDPFP(0, -1, -1, 20, 0, h.dRHW, 0, P, 0, P, false, 0, 0);
		assertEquals(10, dpfp.dDewpointW, 1e-6);

		CKalkulatorFormulasResult temp = calc.calculateTemperature(0, -1, -1, h.dRHW, 0, 10, 0, P, 0, P, false, 0, 0);
		assertEquals(20, temp.dTempW, 1e-6);

		// Moisture input types 0 to 3 take the dew point, ppmv, ppmw and mixing ratio in that
		// order, and each must give the same RH.
		double[] moistInputs = { 10, h.dPPMVW, h.dPPMWW, h.dXW };
		for (int type = 0; type < 4; type++) {
			CKalkulatorFormulasResult m = calc.calculateMoisture(0, -1, -1, 20, 0, moistInputs[type], 0, P, 0, P, false, 0, 0, type);
			assertEquals("input type " + type, h.dRHW, m.dRHW, 1e-6);
		}

		CKalkulatorFormulasResult psy = calc.calculatePsychrometer(0, -1, -1, 20, 0, h.dTwW, 0, P, 0, false, 0, 0);
		assertEquals(10, psy.dDewpointW, 1e-6);
		// The psychrometer call takes a single pressure, and it is reported back as the output
		// pressure.
		assertEquals(P, psy.dPressOutput, 0);
	}

	@Test
	public void sonntagFormulasDifferFromMagnusButAgreeWithThemselves() {
		CKalkulatorFormulasResult magnus = humidity(0, 20, 10, P, P, false, 0, 0);
		CKalkulatorFormulasResult sonntag = humidity(1, 20, 10, P, P, false, 0, 0);
		// Formula 1 gives about 23.392·F hPa at 20 °C, more than 0.05 hPa away from formula 0.
		// Over ice at -10 °C it gives about 2.599·F, and its own inversion still returns 10 °C.
		assertEquals(23.392 * F, sonntag.dSWVPW, 0.001);
		assertNotEquals(magnus.dSWVPW, sonntag.dSWVPW, 0.05);
		assertEquals(2.599 * F, humidity(1, -10, -20, P, P, false, 0, 0).dSWVPI, 0.002);
		CKalkulatorFormulasResult back = calc.calculateDPFP(1, -1, -1, 20, 0, sonntag.dRHW, 0, P, 0, P, false, 0, 0);
		assertEquals(10, back.dDewpointW, 1e-6);
	}

	@Test
	public void inputUnitsAreConvertedToCelsiusAndHectopascal() {
		double rh = humidity(0, 20, 10, P, P, false, 0, 0).dRHW;
		// Temperature unit 1 is kelvin and 2 Fahrenheit; pressure type 1 is kPa, 2 MPa and 3 mmHg.
		// Each must give the same RH as °C and hPa.
		assertEquals(rh, humidity(0, 293.15, 283.15, P, P, false, 1, 0).dRHW, 1e-9);
		assertEquals(rh, humidity(0, 68, 50, P, P, false, 2, 0).dRHW, 1e-9);
		assertEquals(rh, humidity(0, 20, 10, 101.325, 101.325, false, 0, 1).dRHW, 1e-9);
		assertEquals(rh, humidity(0, 20, 10, 0.101325, 0.101325, false, 0, 2).dRHW, 1e-9);
		assertEquals(P, humidity(0, 20, 10, 760, 760, false, 0, 3).dPressInput, 0.01);
	}

	@Test
	public void outputPressureScalesTheVapourPressure() {
		CKalkulatorFormulasResult same = humidity(0, 20, 10, P, P, false, 0, 0);
		// Halving the output pressure halves the vapour pressure but keeps ppmv, so the dew point
		// drops.
		CKalkulatorFormulasResult half = humidity(0, 20, 10, P, P / 2, false, 0, 0);
		assertEquals(same.dWVPW / 2, half.dWVPW, 1e-9);
		assertEquals(same.dPPMVW, half.dPPMVW, 1e-6);
		assertTrue(half.dDewpointW < same.dDewpointW);
	}

	@Test
	public void uncertaintyIsZeroWhenOffAndGrowsWithTheInputs() {
		CKalkulatorFormulasResult on = humidity(0, 20, 10, P, P, true, 0, 0);
		// With uncertainty on, the dew point and temperature uncertainties come back as the 0.2
		// and 0.1 given.
		assertEquals(0.2, on.dDewpointWPrec, 1e-3);
		assertEquals(0.1, on.dTempWPrec, 1e-6);
		assertTrue(on.dRHWPrec > 0.5 && on.dRHWPrec < 2);
		// Raising the temperature uncertainty to 0.5 widens the RH uncertainty.
		CKalkulatorFormulasResult wider = calc.calculateHumidity(0, -1, -1, 20, 0.5, 10, 0.2, P, 1, P, true, 0, 0);
		assertTrue(wider.dRHWPrec > on.dRHWPrec);
		// °F uncertainties are differences: 0.18 °F is 0.1 K
		CKalkulatorFormulasResult fahrenheit = calc.calculateHumidity(0, -1, -1, 68, 0.18, 50, 0.36, P, 1, P, true, 2, 0);
		assertEquals(on.dRHWPrec, fahrenheit.dRHWPrec, 1e-6);
	}

	@Test
	public void calibrationFindsTheCoefficientThatMadeTheReading() {
		// A reading made with a 7e-4 water coefficient must give that coefficient back from
		// findAWater, and likewise 6e-4 over ice from findAIce.
		CKalkulatorFormulasResult water = calc.calculatePsychrometer(0, 7e-4, -1, 20, 0, 15, 0, P, 0, false, 0, 0);
		assertEquals(7e-4, calc.findAWater(0, -1, -1, 20, 15, water.dDewpointW, P, 0, 0), 1e-9);
		CKalkulatorFormulasResult ice = calc.calculatePsychrometer(1, -1, 6e-4, -5, 0, -8, 0, P, 0, false, 0, 0);
		assertEquals(6e-4, calc.findAIce(1, -1, -1, -5, -8, ice.dDewpointI, P, 0, 0), 1e-9);
		// kelvin and kPa give the same coefficient
		assertEquals(7e-4, calc.findAWater(0, -1, -1, 293.15, 288.15, water.dDewpointW + 273.15, 101.325, 1, 1), 1e-9);
	}

	@Test
	public void outOfRangeInputsSetTheErrorAndItsReadableMessage() {
		// A 20 °C dew point above a 10 °C temperature would exceed 100 % RH, and dErrorParam holds
		// that limit of 100.
		CKalkulatorFormulasResult r = humidity(0, 10, 20, P, P, false, 0, 0);
		assertTrue(r.bError);
		assertEquals(100, r.dErrorParam, 0);
		String message = calc.getErrorMessage();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_RH_CORRECT_MAX_RH_WATER), message);

		// RH 0 triggers the minimum RH error, input pressure 0 the minimum input pressure error,
		// and an output pressure of 3·P the maximum output pressure error.
		assertTrue(calc.calculateDPFP(0, -1, -1, 20, 0, 0, 0, P, 0, P, false, 0, 0).bError);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_DP_CORRECT_MIN_RH_WATER), calc.getErrorMessage());

		assertTrue(humidity(0, 20, 10, 0, P, false, 0, 0).bError);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_DP_CORRECT_MIN_PRESS_INPUT_WATER), calc.getErrorMessage());

		assertTrue(humidity(0, 20, 10, P, 3 * P, false, 0, 0).bError);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_RH_CORRECT_MAX_PRESS_OUTPUT_WATER), calc.getErrorMessage());

		// A 5 °C wet bulb at 40 °C is out of range for the psychrometer, and a negative ppmv (type
		// 1) is refused.
		assertTrue(calc.calculatePsychrometer(0, -1, -1, 40, 0, 5, 0, P, 0, false, 0, 0).bError);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_WVP_CORRECT_MIN_PSYCHRO_TEMP_WATER), calc.getErrorMessage());

		assertTrue(calc.calculateMoisture(0, -1, -1, 20, 0, -5, 0, P, 0, P, false, 0, 0, 1).bError);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_PPMV_CORRECT_MIN_PPMV_WATER), calc.getErrorMessage());

		// 70 °C exceeds formula 0's limit, which dErrorParam reports as 60, but formula 1 accepts
		// it.
		assertTrue(humidity(0, 70, 10, P, P, false, 0, 0).bError);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_SWVP_CORRECT_MAX_TEMP_WATER), calc.getErrorMessage());
		assertEquals(60, calc.calculateHumidity(0, -1, -1, 70, 0, 10, 0, P, 0, P, false, 0, 0).dErrorParam, 0);
		assertFalse(humidity(1, 70, 10, P, P, false, 0, 0).bError);

		// a clean run clears the last error
		assertFalse(humidity(0, 20, 10, P, P, false, 0, 0).bError);
		// After a run with no error, getErrorMessage returns only its fallback text.
		assertEquals("Brak tlumaczenia bleddu: ", calc.getErrorMessage());
	}

	@Test
	public void resultConversions() {
		// convertFromC keeps °C for 0, adds 273.15 for 1 and gives °F for 2. convertFromOneC
		// converts a difference, so kelvin keeps 0.5 and Fahrenheit scales it by 1.8 with no
		// offset. convertFromKcalKg with 1 multiplies by 4.1868.
		assertEquals(20, calc.convertFromC(20, 0), 0);
		assertEquals(293.15, calc.convertFromC(20, 1), 1e-9);
		assertEquals(68, calc.convertFromC(20, 2), 1e-9);
		assertEquals(0.5, calc.convertFromOneC(0.5, 1), 0);
		assertEquals(0.9, calc.convertFromOneC(0.5, 2), 1e-9);
		assertEquals(10, calc.convertFromKcalKg(10, 0), 0);
		assertEquals(41.868, calc.convertFromKcalKg(10, 1), 1e-9);
	}
}
