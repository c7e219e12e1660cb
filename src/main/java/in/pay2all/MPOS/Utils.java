package in.pay2all.MPOS;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Amount helpers for the card reader screens. Amounts are plain decimal strings; a blank or
 * non-numeric amount counts as 0.
 */
public class Utils {

    /**
     * Two decimals without grouping, e.g. "100" gives "100.00" and "12.5" gives "12.50".
     */
    public static String getAmountFormat(String amount) {
        return String.format(Locale.US, "%.2f", convertStringToDouble(amount));
    }

    /**
     * True when the amount is above 11, the EMI lower bound ("Amount should be greater than 11/-").
     */
    public static boolean checkAmount(String amount) {
        return convertStringToDouble(amount) > 11;
    }

    public static double convertStringToDouble(String value) {
        try {
            return new BigDecimal(value.trim()).doubleValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String chckStringNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * E.g. 3000 gives "Rs 3000.00".
     */
    public static String getRupeeAmount(double amount) {
        return "Rs " + String.format(Locale.US, "%.2f", amount);
    }
}
