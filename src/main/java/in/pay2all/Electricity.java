package in.pay2all;

/**
 * The electricity payment form: the form of Gas with the electricity operators.
 */
public class Electricity extends Gas {
    {
        operator_type = "5";
        activity_tag = "electricity";
    }
}
