/*
 * Java front end to a native library. Each public method forwards its arguments unchanged to a
 * matching native method, and the five calculate methods turn the returned double array into a
 * CKalkulatorFormulasResult through getResult. The library is loaded once, when the class
 * initializes, so every native call depends on that load succeeding. The Context passed to the
 * constructor is used only to turn a resource name from getErrorMessageNative into localized text.
 */
package pl.draterel.humiditycalculator;

import android.content.Context;

public class Calculator {
	static {
		System.loadLibrary("calc");
	}

	/**
	 * Used only for the resource lookup in getLocalizedString, and kept for as long as this
	 * Calculator lives.
	 */
	Context context;
	
	public Calculator(Context ctx){
		context = ctx;
	}
	
	/**
	 * Looks the name up as a string resource of this package. getIdentifier returns 0 when no such
	 * resource exists, and in that case the name is returned after a fixed prefix instead of
	 * throwing, so a missing entry shows up as its raw key.
	 */
	private String getLocalizedString(String string){
    	int id = context.getResources().getIdentifier(string, "string", context.getPackageName());
    	if(id == 0){
    		return "Brak tlumaczenia bleddu: " + string;
    	}
    	return context.getString(id);
	}
	

	/**
	 * Copies the native array into a new result object by fixed position. Indices 0 to 5 fill
	 * dTemp, dDP, dRH, dPressInput, dPressOutput and dTWTI. Indices 6 to 45 fill value and Prec
	 * pairs. Indices 46 to 48 fill the error fields. The array must have at least 49 elements or
	 * this throws ArrayIndexOutOfBoundsException, and this index order must match what the library
	 * writes.
	 */
	private CKalkulatorFormulasResult getResult(double [] result){
		CKalkulatorFormulasResult resultObj = new CKalkulatorFormulasResult();

	resultObj.dTemp				= 			result[0];
	resultObj.dDP				= 			result[1];
	resultObj.dRH				= 			result[2];
	resultObj.dPressInput		= 			result[3];
	resultObj.dPressOutput		= 			result[4];
	resultObj.dTWTI				= 			result[5];
	resultObj.dWVPW				=			result[6];
	resultObj.dWVPWPrec			=			result[7];
	resultObj.dWVPI				=			result[8];
	resultObj.dWVPIPrec			=			result[9];
	resultObj.dSWVPW			=			result[10];
	resultObj.dSWVPWPrec		=			result[11];
	resultObj.dSWVPI			=			result[12];
	resultObj.dSWVPIPrec		=			result[13];
	resultObj.dRHW				=			result[14];
	resultObj.dRHWPrec			=			result[15];
	resultObj.dRHI				=			result[16];
	resultObj.dRHIPrec			=			result[17];
	resultObj.dDewpointW		=			result[18];
	resultObj.dDewpointWPrec	=			result[19];
	resultObj.dDewpointI		=			result[20];
	resultObj.dDewpointIPrec	=			result[21];
	resultObj.dTempW			=			result[22];
	resultObj.dTempWPrec		=			result[23];
	resultObj.dTempI			=			result[24];
	resultObj.dTempIPrec		=			result[25];
	resultObj.dPPMVW			=			result[26];
	resultObj.dPPMVWPrec		=			result[27];
	resultObj.dPPMVI			=			result[28];
	resultObj.dPPMVIPrec		=			result[29];
	resultObj.dPPMWW			=			result[30];
	resultObj.dPPMWWPrec		=			result[31];
	resultObj.dPPMWI			=			result[32];
	resultObj.dPPMWIPrec		=			result[33];
	resultObj.dEntW				=			result[34];
	resultObj.dEntWPrec			=			result[35];
	resultObj.dEntI				=			result[36];
	resultObj.dEntIPrec			=			result[37];
	resultObj.dXW				=			result[38];
	resultObj.dXWPrec			=			result[39];
	resultObj.dXI				=			result[40];
	resultObj.dXIPrec			=			result[41];
	resultObj.dTwW				=			result[42];
	resultObj.dTwWPrec			=			result[43];
	resultObj.dTwI				=			result[44];
	resultObj.dTwIPrec			=			result[45];
	// The flag arrives as a double: any nonzero value, including -1.0 or NaN, sets bError to true.
	resultObj.bError			=			result[46] != 0.0;
	// The cast truncates toward zero, so both 2.0 and 2.9 give 2.
	resultObj.nErrorType		=			(int)result[47];
	resultObj.dErrorParam       =           result[48];
	
		return resultObj;
	}
	
    /**
     * Arguments reach the native method in the same order; unit_temp and typePressure are int
     * codes passed through without validation here.
     */
    public CKalkulatorFormulasResult  calculateHumidity(
    		int m_nFormula,
            double m_dAw,
            double  m_dAi,
            double  dTemp,
            double  dTempPrec,
            double  dDP,
            double  dDPPrec,
            double  dPressInput,
            double  dPressInputPrec,
            double  dPressOutput,
            boolean bIsUncertainty,
            int unit_temp,
            int typePressure	)
    {    
    	double [] result = calculateHumidityNative(
    	 m_nFormula , m_dAw ,  m_dAi , dTemp , dTempPrec , dDP , dDPPrec , dPressInput , dPressInputPrec , dPressOutput ,
    	 bIsUncertainty , unit_temp , typePressure );
    	return getResult(result);	
    }
    
    /**
     * Same pattern as calculateHumidity, with dRH and dRHPrec in the slots where that method takes
     * dDP and dDPPrec.
     */
    public     CKalkulatorFormulasResult calculateDPFP(
    		int m_nFormula,
            double m_dAw,
            double  m_dAi,
            double  dTemp,
            double  dTempPrec,
            double  dRH,
            double  dRHPrec,
            double  dPressInput,
            double  dPressInputPrec,
            double  dPressOutput,
            boolean bIsUncertainty,
            int unit_temp,
            int typePressure	)
    {
    	double [] result = calculateDPFPNative(
    	 m_nFormula , m_dAw ,  m_dAi , dTemp , dTempPrec , dRH , dRHPrec , dPressInput , dPressInputPrec , dPressOutput ,
    	 bIsUncertainty , unit_temp , typePressure );

    	return getResult(result);	
	}
    
    /**
     * Adds a trailing inputType code, and passes input1 and input2 in the positions the other
     * calculate methods use for a value and its Prec.
     */
    public    CKalkulatorFormulasResult  calculateMoisture(
    		int m_nFormula,
            double m_dAw,
            double  m_dAi,
            double  dTemp,
            double  dTempPrec,
            double  input1,
            double  input2,
            double  dPressInput,
            double  dPressInputPrec,
            double  dPressOutput,
            boolean bIsUncertainty,
            int unit_temp,
            int typePressure,	
            int inputType)
    {
    	double [] result = calculateMoistureNative(
    	 m_nFormula , m_dAw ,  m_dAi , dTemp , dTempPrec , input1 , input2 , dPressInput , dPressInputPrec , dPressOutput ,
    	 bIsUncertainty , unit_temp , typePressure,  inputType );

    	return getResult(result);	
	}
    
   /**
    * Takes no dPressOutput, so its native call has one fewer double than the other calculate
    * methods.
    */
   public  CKalkulatorFormulasResult calculatePsychrometer(
    		int m_nFormula,
            double m_dAw,
            double  m_dAi,
            double  dTemp,
            double  dTempPrec,
            double  dTWTI,
            double  dTWTIPrec,
            double  dPressInput,
            double  dPressInputPrec,
            boolean bIsUncertainty,
            int unit_temp,
            int typePressure	)
    {
    	double [] result = calculatePsychrometerNative(
    	 m_nFormula , m_dAw ,  m_dAi , dTemp , dTempPrec , dTWTI , dTWTIPrec , dPressInput , dPressInputPrec ,
    	 bIsUncertainty , unit_temp , typePressure );

    	return getResult(result);
    }
    
   /**
    * Has no dTemp argument; dRH, dDP and their Prec values follow m_dAi directly.
    */
   public CKalkulatorFormulasResult calculateTemperature(
		    int m_nFormula,
		    double m_dAw,
		    double  m_dAi,
		    double  dRH,
		    double  dRHPrec,
		    double  dDP,
		    double  dDPPrec,
		    double  dPressInput,
		    double  dPressInputPrec,
		    double  dPressOutput,
		    boolean bIsUncertainty,
		    int unit_temp,
		    int typePressure	)
		{
		double [] result = calculateTemperatureNative(
		 m_nFormula , m_dAw ,  m_dAi , dRH , dRHPrec , dDP , dDPPrec , dPressInput , dPressInputPrec , dPressOutput ,
		 bIsUncertainty , unit_temp , typePressure );

		return getResult(result);	
		}
    
     /**
      * Gets a resource name from the library and resolves it through getLocalizedString, so a name
      * without a matching resource comes back with the fixed prefix.
      */
     public String  getErrorMessage()
  {
   return getLocalizedString(getErrorMessageNative());
  }

     /**
      * Returns the native double directly, without the array wrapping used by the calculate
      * methods.
      */
     public double  findAWater(int m_nFormula , double m_dAw , double  m_dAi , double  dTemp ,
                            double  dTW , double  dDP ,
                            double  dPress , int unit_temp , int typePressure	)
  {
	return findAWaterNative(m_nFormula , m_dAw , m_dAi , dTemp , dTW , dDP , dPress , unit_temp , typePressure);
  }
     
     /**
      * Same argument list and pass-through as findAWater, but bound to a separate native function.
      */
     public double findAIce(int m_nFormula , double m_dAw , double   m_dAi , double   dTemp ,
    		 					   double   dTW , double   dDP ,
                                   double   dPress , int unit_temp , int typePressure	)
     {
    	 return findAIceNative(m_nFormula , m_dAw , m_dAi , dTemp , dTW , dDP , dPress , unit_temp , typePressure);
     }

     /**
      * Thin wrappers over the library's conversions; the meaning of nType is defined on the native
      * side.
      */
     public double convertFromC(double dTemp, int nType){
    	 return convertFromCNative(dTemp, nType);
     }
     public double convertFromOneC(double dTemp, int nType){
    	 return convertFromOneCNative(dTemp, nType);
     }
     public double convertFromKcalKg(double dEnt, int nType){
    	return convertFromKcalKgNative(dEnt, nType);
     }
     
     /**
      * The bodies of all native methods live in the calc library. The Java name, declaring class
      * and parameter types here must match what the library exports or registers, otherwise the
      * first call throws UnsatisfiedLinkError.
      */
     private native String getErrorMessageNative();
	 private native double    findAWaterNative (
			int m_nFormula,
	        double  m_dAw,
	        double  m_dAi,
	        double  dTemp,
	        double  dTW,
	        double  dDP,
	        double  dPress,
	        int unit_temp,
	        int typePressure	);
	 
	 private native double    findAIceNative (
			int m_nFormula,
	        double	m_dAw,
	        double	m_dAi,
	        double	dTemp,
	        double	dTW,
	        double	dDP,
	        double	dPress,
	        int unit_temp,
	        int typePressure	);
	 
	 /**
	  * Returns the array that getResult reads by index, so its length and slot order are part of
	  * the contract with the library.
	  */
	 private native double[] calculateHumidityNative(
	    		int m_nFormula,
	            double m_dAw,
	            double  m_dAi,
	            double  dTemp,
	            double  dTempPrec,
	            double  dDP,
	            double  dDPPrec,
	            double  dPressInput,
	            double  dPressInputPrec,
	            double  dPressOutput,
	            boolean bIsUncertainty,
	            int unit_temp,
	            int typePressure	);
	 
	 private native double[] calculateDPFPNative(
	    		int m_nFormula,
	            double m_dAw,
	            double  m_dAi,
	            double  dTemp,
	            double  dTempPrec,
	            double  dRH,
	            double  dRHPrec,
	            double  dPressInput,
	            double  dPressInputPrec,
	            double  dPressOutput,
	            boolean bIsUncertainty,
	            int unit_temp,
	            int typePressure	);
	 
	 private native double[] calculateMoistureNative(    
			 	int m_nFormula,
	            double m_dAw,
	            double  m_dAi,
	            double  dTemp,
	            double  dTempPrec,
	            double  input1,
	            double  input2,
	            double  dPressInput,
	            double  dPressInputPrec,
	            double  dPressOutput,
	            boolean bIsUncertainty,
	            int unit_temp,
	            int typePressure,
	            int inputType	);
	 
	 private native double[] calculatePsychrometerNative(
	    		int m_nFormula,
	            double m_dAw,
	            double  m_dAi,
	            double  dTemp,
	            double  dTempPrec,
	            double  dTWTI,
	            double  dTWTIPrec,
	            double  dPressInput,
	            double  dPressInputPrec,
	            boolean bIsUncertainty,
	            int unit_temp,
	            int typePressure	);
	 
	 
	 private native double[] calculateTemperatureNative(
			 int m_nFormula,
			    double m_dAw,
			    double  m_dAi,
			    double  dRH,
			    double  dRHPrec,
			    double  dDP,
			    double  dDPPrec,
			    double  dPressInput,
			    double  dPressInputPrec,
			    double  dPressOutput,
			    boolean bIsUncertainty,
			    int unit_temp,
			    int typePressure	);
	
	 
	 private native double convertFromCNative(double dTemp, int nType);
	 private native double convertFromOneCNative(double dTemp, int nType);
	 private native double convertFromKcalKgNative(double dEnt, int nType);

}
