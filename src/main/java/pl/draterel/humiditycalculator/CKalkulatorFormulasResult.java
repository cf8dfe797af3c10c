/*
 * Serializable holder for the outcome of one calculation, filled by Calculator.getResult from the
 * array a native call returns. Its fields are public and are set directly, with no checks. Most
 * result values come in pairs: a value and its Prec counterpart, read from adjacent array indices.
 */
package pl.draterel.humiditycalculator;

import java.io.Serializable;

public class CKalkulatorFormulasResult implements Serializable {

/**
 * A fixed value keeps serialized instances readable after field changes that Java serialization
 * treats as compatible.
 */
private static final long serialVersionUID = -4461956671139404898L;
public double dDP;
/**
 * Set from a flag in the native array, together with nErrorType and dErrorParam, which come from
 * the last three array slots.
 */
public boolean bError		;
public int nErrorType		;
public double dErrorParam		;

public double inP1_1		;
public double inPar1_1		;
public double inP1_2		;
public double inPar1_2		;
public double inP2		;
public double inPar2_1		;
public double inPar2_2		;


public double dWVPW		;
public double dWVPWPrec		;
public double dWVPI		;
public double dWVPIPrec		;
public double dSWVPW		;
public double dSWVPWPrec		;
public double dSWVPI		;
public double dSWVPIPrec		;

public double dDewpointW		;
public double dDewpointWPrec		;
public double dDewpointI		;
public double dDewpointIPrec		;
public double dTempW		;
public double dTempWPrec		;
public double dTempI		;
public double dTempIPrec		;
public double dRHW		;
public double dRHWPrec		;
public double dRHI		;
public double dRHIPrec		;
public double dPPMVW		;
public double dPPMVWPrec		;
public double dPPMVI		;
public double dPPMVIPrec		;
public double dPPMWW		;
public double dPPMWWPrec		;
public double dPPMWI		;
public double dPPMWIPrec		;
public double dEntW		;
public double dEntWPrec		;
public double dEntI		;
public double dEntIPrec		;
public double dXW		;
public double dXWPrec		;
public double dXI		;
public double dXIPrec		;
public double dTwW		;
public double dTwWPrec		;
public double dTwI		;
public double dTwIPrec		;

public double dTemp		;
public double dRH		;
public double dPressInput		;
public double dPressOutput		;
public double dTWTI		;

}
