package in.pay2all;

/**
 * The datacard payment form: the form of Gas with the datacard operators.
 */
public class Datacard__Recharge extends Gas {
    {
        operator_type = "3";
        activity_tag = "datacard";
    }
}
