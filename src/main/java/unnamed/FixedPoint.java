package unnamed;

/**
 * Utility class for fixedpoint math
 * 
 * using 13 fractional bits
 */
public abstract class FixedPoint {

	private static int precisionBits = 13;

	private static int shift = 0;
	private static int mask = 0;
	private static int decimalDigits;
	private static int decimalScale;

	public static int one;
	private static int pi;

	private static final int baseA[] = { 16342350, 356589659 };
	private static int scaledA[] = new int[baseA.length];

	private static final int baseB[] = { -20110432, 79737141, 227756102, 1686557206 };
	private static int scaledB[] = new int[baseB.length];

	private static final int baseC[] = { 1431655765, 858993459, 613566760, 477218077, 390489238, 328862160, 317788895 };
	private static int scaledC[] = new int[baseC.length];

	private static final int baseD[] = { 357913941, -5965232, 142029, -3550, 88 };
	private static int scaledD[] = new int[baseD.length];

	// set precision
	static {

		final int bits = precisionBits;
		if( bits<=30 && bits>=0  ) {
			shift = bits;

			// 1686629713 is PI with 29 fractional bits
			pi = bits <= 29 ? 1686629713 >> (29 - bits) : 1686629713 << (bits - 29);
			one = 1 << (bits);

			for( int i=0; i<baseA.length; ++i ) {
				scaledA[i] = bits <= 31 ? baseA[i] >> (31 - bits) :   baseA[i] << (bits - 31);
			}
			for( int i=0; i<baseB.length; ++i ) {
				scaledB[i] = bits <= 30 ? baseB[i] >> (30 - bits) :   baseB[i] << (bits - 30);
			}
			for( int i=0; i<baseC.length; ++i ) {
				scaledC[i] = bits <= 31 ? baseC[i] >> (31 - bits) :   baseC[i] << (bits - 31);
			}
			for( int i=0; i<baseD.length; ++i ) {
				scaledD[i] = bits <= 31 ? baseD[i] >> (31 - bits) :   baseD[i] << (bits - 31);
			}

			mask = one - 1;

			// get the number of decimals that fit
			int x = 1 << (30 - bits);
			decimalScale = 1;
			decimalDigits = 0;
			while (decimalScale <= x) {
				decimalScale *= 10;
				decimalDigits += 1;
			}
			decimalScale /= 10;
			decimalDigits -= 1;
		}

	}

	/**
	 * convert integer to fixedPoint 
	 * 
	 * @param value integer value
	 * @return fixed point value
	 */
	public static int toFixed(final int value) {
		if (value < 0) {
			return -((-value) << shift);
		} else {
			return value << shift;
		}
	}

	/**
	 * convert fixedPoint to integer, truncating towards zero
	 * 
	 * @param value fixed point value
	 * @return integer value
	 */
	public static int toInt(final int value) {
		if (value < 0) {
			return -(-value >> shift);
		} else {
			return value >> shift;
		}
	}

	/**
	 * absolute value
	 * 
	 * @param value value
	 * @return absolute value
	 */
	public static int abs(final int value) {
		if (value < 0) {
			return -value;
		} else {
			return value;
		}
	}

	public static int multiply(final int factor1, final int factor2) {
		if (factor1 == 0 || factor2 == 0) return 0;
		// restrict factors to lowest bit count
		boolean negativeResult = false;
        int f1=factor1;
        int f2=factor2;
		if (f1 < 0) {
			negativeResult = !negativeResult;
			f1 = -f1;
		}
		if (f2 < 0) {
			negativeResult = !negativeResult;
			f2 = -f2;
		}
		int result = ((f1 >> shift) * (f2 >> shift) << shift) + (f1 & mask) * (f2 >> shift) + (f1 >> shift) * (f2 & mask) + ((f1 & mask) * (f2 & mask) >> shift);

		if (negativeResult) {
			result = (-result);
		}
		return result;
	}

}
