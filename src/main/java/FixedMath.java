/**
 * Signed fixed-point arithmetic on longs with 24 fractional bits, so 1.0 is 16777216. fromInt and
 * toInt convert to and from whole numbers. mul and div work on magnitudes with the sign applied
 * afterwards, and they give up precision bits when needed to keep intermediate values in range.
 * sin converts a radian angle to degrees, folds it into -90 to 90 and evaluates an odd polynomial;
 * cos is sin shifted by a quarter turn.
 */
public abstract class FixedMath {
   private static int PRECISION_BITS = 24;
   private static long ONE = 16777216L;
   private static long FRACTION_MASK = 16777215L;
   private static long PRECISION_SHIFT = 0L;
   private static long PI_FIXED = 52707178L;
   private static long[] SIN_COEFFS = {ONE, 45605201L, 123967790L, 336979391L, 916004956L};
   public static long PI = PI_FIXED;

   /**
    * Adds a sign-matched 0.5 (8388608) before the shift, so 2.5 gives 3 and -2.5 gives -3. A
    * negative value is shifted as its magnitude, since the arithmetic shift floors: -2.4 gives -2.
    */
   public static long toInt(long value) {
      long rounded;
      return (rounded = roundTo(value, 0)) < 0L ? -(-rounded >> PRECISION_BITS) : rounded >> PRECISION_BITS;
   }

   public static long fromInt(long value) {
      return value << PRECISION_BITS;
   }

   public static long max(long first, long second) {
      if (first < second) {
         return second;
      } else {
         return first;
      }
   }

   public static long roundTo(long value, int places) {
      long scale = 10L;

      for(int i = 0; i < places; ++i) {
         scale *= 10L;
      }

      // With places 0 the scale is 10, so half is 5/10 = 0.5; with places 1 it is 0.05.
      long half = div(fromInt(5L), fromInt(scale));
      if (value < 0L) {
         half = -half;
      }

      return value + half;
   }

   public static long mul(long lhs, long rhs) {
      int negative = 0;
      int shift = PRECISION_BITS;
      long mask = FRACTION_MASK;
      // When one operand has no fractional bits, its integer part multiplies the other operand
      // directly: 2.0 times 1.5 is 2 * 25165824 = 50331648, which is 3.0.
      if ((lhs & mask) == 0L) {
         return (lhs >> shift) * rhs;
      } else if ((rhs & mask) == 0L) {
         return lhs * (rhs >> PRECISION_BITS);
      } else {
         if (lhs < 0L && rhs > 0L || lhs > 0L && rhs < 0L) {
            negative = 1;
         }

         if (lhs < 0L) {
            lhs = -lhs;
         }

         if (rhs < 0L) {
            rhs = -rhs;
         }

         // Reduce precision until the partial products cannot overflow
         for(; max(lhs, rhs) >= 1L << 63 - shift; mask >>= 1) {
            lhs >>= 1;
            rhs >>= 1;
            --shift;
         }

         long low;
         long result;
         // The product is rebuilt at the reduced scale from the integer-by-integer term, the
         // fraction-by-fraction term and two cross terms, then shifted back up by the bits given
         // up. A negative sum means the magnitude overflowed, so it throws.
         if ((result = ((lhs >> shift) * (rhs >> shift) << shift) + ((low = (lhs & mask) * (rhs & mask) >> shift) + ((lhs & ~mask) * (rhs & mask) >> shift)) + ((lhs & mask) * (rhs & ~mask) >> shift) << PRECISION_BITS - shift) < 0L) {
            throw new ArithmeticException("Overflow");
         }
         return negative != 0 ? -result : result;
      }
   }

   public static long div(long lhs, long rhs) {
      int negative = 0;
      int shift = PRECISION_BITS;
      if (rhs == ONE) {
         return lhs;
      } else if ((rhs & FRACTION_MASK) == 0L) {
         return lhs / (rhs >> shift);
      } else {
         if (lhs < 0L && rhs > 0L || lhs > 0L && rhs < 0L) {
            negative = 1;
         }

         if (lhs < 0L) {
            lhs = -lhs;
         }

         if (rhs < 0L) {
            rhs = -rhs;
         }

         // Reduce precision until the shifted dividend cannot overflow
         for(; max(lhs, rhs) >= 1L << 63 - shift; --shift) {
            lhs >>= 1;
            rhs >>= 1;
         }

         // The dividend is pre-scaled by the remaining shift so the quotient keeps that many
         // fractional bits, then shifted left to restore the full 24.
         lhs = (lhs << shift) / rhs;
         lhs <<= PRECISION_BITS - shift;
         return negative != 0 ? -lhs : lhs;
      }
   }

   public static long sin(long angle) {
      // Scales radians to degrees through the fixed-point ratio 180/PI.
      angle = mul(angle, div(fromInt(180L), PI));

      long degrees;
      if ((degrees = angle % fromInt(360L)) < 0L) {
         degrees = fromInt(360L) + degrees;
      }

      angle = degrees;
      // Folding keeps the sine unchanged: 120 degrees becomes 60, and 300 becomes -60.
      if (degrees >= fromInt(90L) && degrees < fromInt(270L)) {
         angle = fromInt(180L) - degrees;
      } else if (degrees >= fromInt(270L) && degrees < fromInt(360L)) {
         angle = -(fromInt(360L) - degrees);
      }

      // Polynomial approximation on the angle reduced to [-90, 90] degrees
      long x = angle / 90L;
      // x, the raw angle divided by 90, is the angle as a fraction of a quarter turn, from -1.0 to
      // 1.0. The polynomial is evaluated in Horner form on x squared and multiplied by x once at
      // the end.
      long xSquared = mul(x, x);
      return mul(mul(mul(mul(-73190L >> PRECISION_SHIFT, xSquared) + (1333581L >> PRECISION_SHIFT), xSquared) - (10836755L >> PRECISION_SHIFT), xSquared) + (26353564 >> PRECISION_SHIFT), x);
   }

   public static long cos(long angle) {
      return sin(PI / 2L - angle);
   }
}
