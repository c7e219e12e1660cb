package in.pay2all;

/**
 * The wallet payment form: the form of Gas with the wallet operators.
 */
public class Wallet extends Gas {
    {
        operator_type = "9";
        activity_tag = "wallet";
    }
}
