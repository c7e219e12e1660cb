package in.pay2all;

/**
 * The DTH payment form: the form of Gas with the DTH operators.
 */
public class DTH_recharges extends Gas {
    {
        operator_type = "2";
        activity_tag = "dth";
    }
}
