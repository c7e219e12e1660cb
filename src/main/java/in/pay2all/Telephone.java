package in.pay2all;

/**
 * The telephone payment form: the form of Gas with the telephone operators.
 */
public class Telephone extends Gas {
    {
        operator_type = "6";
        activity_tag = "telephone";
    }
}
