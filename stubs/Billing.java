/**
 * Stand-in for the operator's billing service, which is not available here: every request is
 * answered unpaid. PaymentScreen asks it on confirm; only a test installs a subclass that pays.
 */
public class Billing {

    /** Asks the operator to charge for the item; true only when it answers paid. */
    boolean pay(int item) {
        return false;
    }
}
