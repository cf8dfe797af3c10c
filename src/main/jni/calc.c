/*
 * libcalc: the humidity math behind pl.draterel.humiditycalculator.Calculator.
 *
 * Every calculation turns its inputs (in the units chosen in settings) into a temperature and a
 * water vapour pressure, once with the formulas over water and once with those over ice, and
 * derives the rest from them. Temperatures are in °C, pressures in hPa.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define RESULT_SIZE 49
#define QUANTITIES 10

enum { CALC_HUMIDITY, CALC_DPFP, CALC_TEMPERATURE, CALC_MOISTURE, CALC_PSYCHROMETER };
enum { WATER, ICE };
enum { ERR_NONE, ERR_PRESSURE, ERR_HUMIDITY_INPUT, ERR_TEMPERATURE_RANGE, ERR_NOT_PHYSICAL };

/* The name of the string resource that explains the last error. */
static char error_name[96] = "";
static int error_type;
static double error_limit;

/* The inputs of one calculation, in °C and hPa. */
typedef struct {
	int calc;
	int formula;
	int input_type;         /* moisture only: 0 DP/FP, 1 ppmv, 2 ppmw, 3 x */
	double a, b;            /* the two values the form takes, in the order Calculator passes them */
	double p_in, p_out;
	double user_a[2];       /* psychrometer coefficients, -1 for the default */
} inputs;

static double saturation(double t, int phase, int formula)
{
	if (formula == 0) {
		if (phase == WATER)
			return 6.112 * exp(17.62 * t / (243.12 + t));
		return 6.112 * exp(22.46 * t / (272.62 + t));
	}
	double tk = t + 273.15;
	if (phase == WATER)
		return exp(-6096.9385 / tk + 16.635794 - 2.711193e-2 * tk + 1.673952e-5 * tk * tk
				+ 2.433502 * log(tk));
	return exp(-6024.5282 / tk + 24.7219 + 1.0613868e-2 * tk - 1.3198825e-5 * tk * tk
			- 0.49382577 * log(tk));
}

static double enhancement(double p)
{
	return 1.0016 + 3.15e-6 * p - 0.074 / p;
}

static double psychro_coefficient(const inputs *in, int phase, double tw)
{
	if (in->user_a[phase] != -1)
		return in->user_a[phase];
	return phase == WATER ? 6.53e-4 * (1 + 0.000944 * tw) : 5.75e-4;
}

/* The vapour pressure that a psychrometer reading t, tw shows at pressure p. */
static double psychro_pressure(const inputs *in, int phase, double t, double tw, double p)
{
	return enhancement(p) * saturation(tw, phase, in->formula)
			- psychro_coefficient(in, phase, tw) * p * (t - tw);
}

/* Bisection for the temperature where an increasing function of it reaches the target. */
typedef double (*rising)(const inputs *in, int phase, double t, double p, double arg);

static double solve(rising f, const inputs *in, int phase, double p, double arg, double target)
{
	double lo = -150, hi = 200;
	for (int i = 0; i < 200 && hi - lo > 1e-12; i++) {
		double mid = (lo + hi) / 2;
		if (f(in, phase, mid, p, arg) < target)
			lo = mid;
		else
			hi = mid;
	}
	return (lo + hi) / 2;
}

static double moist_saturation(const inputs *in, int phase, double t, double p, double unused)
{
	return enhancement(p) * saturation(t, phase, in->formula);
}

/* f·es(tw) - A·p·(t - tw): rising in tw, arg is the dry temperature t. */
static double psychro_rising(const inputs *in, int phase, double tw, double p, double t)
{
	return psychro_pressure(in, phase, t, tw, p);
}

static int fail(int type, double limit, const char *what, int phase, int report)
{
	if (report) {
		strcpy(error_name, what);
		strcat(error_name, phase == WATER ? "_WATER" : "_ICE");
		error_type = type;
		error_limit = limit;
	}
	return type;
}

static int check_temperature(double t, const char *too_low, const char *too_high, const inputs *in,
		int phase, int report)
{
	double min = in->formula == 0 ? -65 : -100;
	double max = in->formula == 0 ? 60 : 100;
	if (t < min)
		return fail(ERR_TEMPERATURE_RANGE, min, too_low, phase, report);
	if (t > max)
		return fail(ERR_TEMPERATURE_RANGE, max, too_high, phase, report);
	return ERR_NONE;
}

/*
 * Fills out[] with the ten quantities of one column (WVP, SWVP, RH, DP/FP, T, ppmv, ppmw,
 * enthalpy, x, Tw/Ti) and returns the first check that failed. The values are filled in even
 * then, so that the uncertainty can take differences near a limit.
 */
static int evaluate(const inputs *in, int phase, double out[QUANTITIES], int report)
{
	int err = ERR_NONE;
	double t = in->a, e_in = 0;

	memset(out, 0, QUANTITIES * sizeof(double));
	if (in->p_in <= 0)
		return fail(ERR_PRESSURE, 0, "IDS_DP_CORRECT_MIN_PRESS_INPUT", phase, report);
	if (in->p_out <= 0)
		return fail(ERR_PRESSURE, 0, "IDS_DP_CORRECT_MIN_PRESS_OUTPUT", phase, report);
	double f_in = enhancement(in->p_in);

	switch (in->calc) {
	case CALC_HUMIDITY:
		err = check_temperature(in->a, "IDS_DP_CORRECT_MIN_TEMP", "IDS_SWVP_CORRECT_MAX_TEMP", in, phase, report);
		if (!err) err = check_temperature(in->b, "IDS_DP_CORRECT_MIN_DP", "IDS_DP_CORRECT_MAX_DP", in, phase, report);
		e_in = f_in * saturation(in->b, phase, in->formula);
		break;
	case CALC_DPFP:
		if (in->b <= 0)
			err = fail(ERR_HUMIDITY_INPUT, 0, "IDS_DP_CORRECT_MIN_RH", phase, report);
		else if (in->b > 100)
			err = fail(ERR_HUMIDITY_INPUT, 100, "IDS_RH_CORRECT_MAX_RH", phase, report);
		if (!err) err = check_temperature(in->a, "IDS_DP_CORRECT_MIN_TEMP", "IDS_SWVP_CORRECT_MAX_TEMP", in, phase, report);
		e_in = in->b / 100 * f_in * saturation(in->a, phase, in->formula);
		break;
	case CALC_TEMPERATURE:
		if (in->a <= 0)
			err = fail(ERR_HUMIDITY_INPUT, 0, "IDS_DP_CORRECT_MIN_RH", phase, report);
		else if (in->a > 100)
			err = fail(ERR_HUMIDITY_INPUT, 100, "IDS_RH_CORRECT_MAX_RH", phase, report);
		if (!err) err = check_temperature(in->b, "IDS_DP_CORRECT_MIN_DP", "IDS_DP_CORRECT_MAX_DP", in, phase, report);
		e_in = f_in * saturation(in->b, phase, in->formula);
		t = solve(moist_saturation, in, phase, in->p_in, 0, in->a > 0 ? e_in * 100 / in->a : 0);
		if (!err) err = check_temperature(t, "IDS_DP_CORRECT_MIN_TEMP", "IDS_TEMP_CORRECT_MIN_RH", in, phase, report);
		break;
	case CALC_MOISTURE: {
		static const char *const too_low[] = { NULL, "IDS_PPMV_CORRECT_MIN_PPMV",
				"IDS_PPMV_CORRECT_MIN_PPMW", "IDS_PPMV_CORRECT_MIN_X" };
		double ppmv = in->b;
		if (in->input_type != 0 && in->b <= 0)
			err = fail(ERR_HUMIDITY_INPUT, 0, too_low[in->input_type], phase, report);
		if (!err) err = check_temperature(in->a, "IDS_DP_CORRECT_MIN_TEMP", "IDS_SWVP_CORRECT_MAX_TEMP", in, phase, report);
		switch (in->input_type) {
		case 0:
			if (!err) err = check_temperature(in->b, "IDS_DP_CORRECT_MIN_DP", "IDS_DP_CORRECT_MAX_DP", in, phase, report);
			e_in = f_in * saturation(in->b, phase, in->formula);
			break;
		case 2:
			ppmv = in->b / 0.62198;
			/* fall through */
		case 1:
			e_in = ppmv * in->p_in / (1e6 + ppmv);
			break;
		default:
			e_in = in->b * in->p_in / (621.98 + in->b);
			break;
		}
		break;
	}
	default: /* CALC_PSYCHROMETER */
		err = check_temperature(in->a, "IDS_DP_CORRECT_MIN_TEMP", "IDS_SWVP_CORRECT_MAX_TEMP", in, phase, report);
		if (!err) err = check_temperature(in->b, "IDS_WVP_CORRECT_MIN_PSYCHRO_TWTI", "IDS_SWVP_CORRECT_MAX_TEMP", in, phase, report);
		e_in = psychro_pressure(in, phase, in->a, in->b, in->p_in);
		if (!err && e_in <= 0)
			err = fail(ERR_NOT_PHYSICAL, 0, "IDS_WVP_CORRECT_MIN_PSYCHRO_TEMP", phase, report);
		break;
	}

	/* The amount of water vapour per amount of gas is kept from input to output pressure. */
	double p = in->p_out;
	double e = e_in * p / in->p_in;
	double swvp = enhancement(p) * saturation(t, phase, in->formula);
	double x = 621.98 * e / (p - e);
	double ppmv = e / (p - e) * 1e6;
	double rh_in = e_in / (f_in * saturation(t, phase, in->formula)) * 100;

	out[0] = e;
	out[1] = swvp;
	out[2] = e / swvp * 100;
	out[3] = solve(moist_saturation, in, phase, p, 0, e);
	out[4] = t;
	out[5] = ppmv;
	out[6] = ppmv * 0.62198;
	out[7] = (1.006 * t + x / 1000 * (2501 + 1.86 * t)) / 4.1868;
	out[8] = x;
	out[9] = solve(psychro_rising, in, phase, p, t, e);

	if (!err && rh_in > 100 + 1e-9)
		err = fail(ERR_NOT_PHYSICAL, 100, "IDS_RH_CORRECT_MAX_RH", phase, report);
	if (!err && out[2] > 100 + 1e-9)
		err = fail(ERR_NOT_PHYSICAL, 100, "IDS_RH_CORRECT_MAX_PRESS_OUTPUT", phase, report);
	return err;
}

/* One of the three inputs that carry an uncertainty: the two values and the input pressure. */
static double *uncertain_input(inputs *in, int i)
{
	return i == 0 ? &in->a : i == 1 ? &in->b : &in->p_in;
}

/*
 * Runs both columns and lays them out as Calculator.getResult reads them. The uncertainty of
 * each value combines those of the inputs through numerical partial derivatives.
 */
static jdoubleArray run(JNIEnv *env, inputs *in, const double u[3], int uncertainty,
		const double state[6])
{
	double result[RESULT_SIZE] = { 0 };
	int err = ERR_NONE;

	error_name[0] = '\0';
	memcpy(result, state, 6 * sizeof(double));
	for (int phase = WATER; phase <= ICE && !err; phase++) {
		double value[QUANTITIES], prec[QUANTITIES] = { 0 };
		err = evaluate(in, phase, value, 1);
		for (int i = 0; i < 3 && uncertainty && !err; i++) {
			if (u[i] <= 0)
				continue;
			inputs shifted = *in;
			double *x = uncertain_input(&shifted, i), x0 = *x;
			double h = 1e-5 * (fabs(x0) + 1), up[QUANTITIES], down[QUANTITIES];
			*x = x0 + h;
			evaluate(&shifted, phase, up, 0);
			*x = x0 - h;
			evaluate(&shifted, phase, down, 0);
			for (int q = 0; q < QUANTITIES; q++) {
				double d = (up[q] - down[q]) / (2 * h) * u[i];
				prec[q] += d * d;
			}
		}
		for (int q = 0; q < QUANTITIES; q++) {
			result[6 + 4 * q + 2 * phase] = value[q];
			result[7 + 4 * q + 2 * phase] = sqrt(prec[q]);
		}
	}
	if (err) {
		result[46] = 1;
		result[47] = err;
		result[48] = error_limit;
	}
	jdoubleArray array = (*env)->NewDoubleArray(env, RESULT_SIZE);
	(*env)->SetDoubleArrayRegion(env, array, 0, RESULT_SIZE, result);
	return array;
}

static double to_c(double t, int unit)
{
	return unit == 1 ? t - 273.15 : unit == 2 ? (t - 32) * 5 / 9 : t;
}

static double one_to_c(double dt, int unit)
{
	return unit == 2 ? dt * 5 / 9 : dt;
}

static double to_hpa(double p, int type)
{
	static const double factor[] = { 1, 10, 10000, 1.3332237 };
	return p * factor[type >= 0 && type <= 3 ? type : 0];
}

static void init(inputs *in, int calc, jint formula, jdouble aw, jdouble ai, jdouble p_in,
		jdouble p_out, jint type_pressure)
{
	memset(in, 0, sizeof(*in));
	in->calc = calc;
	in->formula = formula;
	in->user_a[WATER] = aw;
	in->user_a[ICE] = ai;
	in->p_in = to_hpa(p_in, type_pressure);
	in->p_out = to_hpa(p_out, type_pressure);
}

JNIEXPORT jdoubleArray JNICALL Java_pl_draterel_humiditycalculator_Calculator_calculateHumidityNative(
		JNIEnv *env, jobject self, jint formula, jdouble aw, jdouble ai, jdouble temp,
		jdouble temp_prec, jdouble dp, jdouble dp_prec, jdouble p_in, jdouble p_in_prec,
		jdouble p_out, jboolean uncertainty, jint unit_temp, jint type_pressure)
{
	inputs in;
	init(&in, CALC_HUMIDITY, formula, aw, ai, p_in, p_out, type_pressure);
	in.a = to_c(temp, unit_temp);
	in.b = to_c(dp, unit_temp);
	double u[3] = { one_to_c(temp_prec, unit_temp), one_to_c(dp_prec, unit_temp),
			to_hpa(p_in_prec, type_pressure) };
	double state[6] = { in.a, in.b, 0, in.p_in, in.p_out, 0 };
	return run(env, &in, u, uncertainty, state);
}

JNIEXPORT jdoubleArray JNICALL Java_pl_draterel_humiditycalculator_Calculator_calculateDPFPNative(
		JNIEnv *env, jobject self, jint formula, jdouble aw, jdouble ai, jdouble temp,
		jdouble temp_prec, jdouble rh, jdouble rh_prec, jdouble p_in, jdouble p_in_prec,
		jdouble p_out, jboolean uncertainty, jint unit_temp, jint type_pressure)
{
	inputs in;
	init(&in, CALC_DPFP, formula, aw, ai, p_in, p_out, type_pressure);
	in.a = to_c(temp, unit_temp);
	in.b = rh;
	double u[3] = { one_to_c(temp_prec, unit_temp), rh_prec, to_hpa(p_in_prec, type_pressure) };
	double state[6] = { in.a, 0, rh, in.p_in, in.p_out, 0 };
	return run(env, &in, u, uncertainty, state);
}

JNIEXPORT jdoubleArray JNICALL Java_pl_draterel_humiditycalculator_Calculator_calculateTemperatureNative(
		JNIEnv *env, jobject self, jint formula, jdouble aw, jdouble ai, jdouble rh,
		jdouble rh_prec, jdouble dp, jdouble dp_prec, jdouble p_in, jdouble p_in_prec,
		jdouble p_out, jboolean uncertainty, jint unit_temp, jint type_pressure)
{
	inputs in;
	init(&in, CALC_TEMPERATURE, formula, aw, ai, p_in, p_out, type_pressure);
	in.a = rh;
	in.b = to_c(dp, unit_temp);
	double u[3] = { rh_prec, one_to_c(dp_prec, unit_temp), to_hpa(p_in_prec, type_pressure) };
	double state[6] = { 0, in.b, rh, in.p_in, in.p_out, 0 };
	return run(env, &in, u, uncertainty, state);
}

JNIEXPORT jdoubleArray JNICALL Java_pl_draterel_humiditycalculator_Calculator_calculateMoistureNative(
		JNIEnv *env, jobject self, jint formula, jdouble aw, jdouble ai, jdouble temp,
		jdouble temp_prec, jdouble input1, jdouble input2, jdouble p_in, jdouble p_in_prec,
		jdouble p_out, jboolean uncertainty, jint unit_temp, jint type_pressure, jint input_type)
{
	inputs in;
	init(&in, CALC_MOISTURE, formula, aw, ai, p_in, p_out, type_pressure);
	in.input_type = input_type >= 0 && input_type <= 3 ? input_type : 0;
	in.a = to_c(temp, unit_temp);
	in.b = in.input_type == 0 ? to_c(input1, unit_temp) : input1;
	double u[3] = { one_to_c(temp_prec, unit_temp),
			in.input_type == 0 ? one_to_c(input2, unit_temp) : input2,
			to_hpa(p_in_prec, type_pressure) };
	double state[6] = { in.a, in.input_type == 0 ? in.b : 0, 0, in.p_in, in.p_out, 0 };
	return run(env, &in, u, uncertainty, state);
}

JNIEXPORT jdoubleArray JNICALL Java_pl_draterel_humiditycalculator_Calculator_calculatePsychrometerNative(
		JNIEnv *env, jobject self, jint formula, jdouble aw, jdouble ai, jdouble temp,
		jdouble temp_prec, jdouble twti, jdouble twti_prec, jdouble p_in, jdouble p_in_prec,
		jboolean uncertainty, jint unit_temp, jint type_pressure)
{
	inputs in;
	init(&in, CALC_PSYCHROMETER, formula, aw, ai, p_in, p_in, type_pressure);
	in.a = to_c(temp, unit_temp);
	in.b = to_c(twti, unit_temp);
	double u[3] = { one_to_c(temp_prec, unit_temp), one_to_c(twti_prec, unit_temp),
			to_hpa(p_in_prec, type_pressure) };
	double state[6] = { in.a, 0, 0, in.p_in, in.p_in, in.b };
	return run(env, &in, u, uncertainty, state);
}

/* A = (f·es(Tw) - f·es(DP)) / (P·(T - Tw)): the coefficient that makes the reading agree with DP. */
static double find_a(int phase, jint formula, jdouble temp, jdouble tw, jdouble dp, jdouble press,
		jint unit_temp, jint type_pressure)
{
	double t = to_c(temp, unit_temp), w = to_c(tw, unit_temp), d = to_c(dp, unit_temp);
	double p = to_hpa(press, type_pressure), f = enhancement(p);
	return (f * saturation(w, phase, formula) - f * saturation(d, phase, formula)) / (p * (t - w));
}

JNIEXPORT jdouble JNICALL Java_pl_draterel_humiditycalculator_Calculator_findAWaterNative(
		JNIEnv *env, jobject self, jint formula, jdouble aw, jdouble ai, jdouble temp, jdouble tw,
		jdouble dp, jdouble press, jint unit_temp, jint type_pressure)
{
	return find_a(WATER, formula, temp, tw, dp, press, unit_temp, type_pressure);
}

JNIEXPORT jdouble JNICALL Java_pl_draterel_humiditycalculator_Calculator_findAIceNative(
		JNIEnv *env, jobject self, jint formula, jdouble aw, jdouble ai, jdouble temp, jdouble ti,
		jdouble fp, jdouble press, jint unit_temp, jint type_pressure)
{
	return find_a(ICE, formula, temp, ti, fp, press, unit_temp, type_pressure);
}

JNIEXPORT jstring JNICALL Java_pl_draterel_humiditycalculator_Calculator_getErrorMessageNative(
		JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, error_name);
}

JNIEXPORT jdouble JNICALL Java_pl_draterel_humiditycalculator_Calculator_convertFromCNative(
		JNIEnv *env, jobject self, jdouble temp, jint type)
{
	return type == 1 ? temp + 273.15 : type == 2 ? temp * 1.8 + 32 : temp;
}

JNIEXPORT jdouble JNICALL Java_pl_draterel_humiditycalculator_Calculator_convertFromOneCNative(
		JNIEnv *env, jobject self, jdouble temp, jint type)
{
	return type == 2 ? temp * 1.8 : temp;
}

JNIEXPORT jdouble JNICALL Java_pl_draterel_humiditycalculator_Calculator_convertFromKcalKgNative(
		JNIEnv *env, jobject self, jdouble ent, jint type)
{
	return type == 1 ? ent * 4.1868 : ent;
}
