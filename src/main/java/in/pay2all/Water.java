package in.pay2all;

/**
 * The water payment form: the form of Gas with the water operators.
 */
public class Water extends Gas {
    {
        operator_type = "7";
        activity_tag = "water";
    }
}
