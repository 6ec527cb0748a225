/*
 * Stand-in for the AliPay billing service, which is not rebuilt here: every payment answers
 * unpaid. Only a test's own call to answerPaid (package-private) makes it answer paid.
 */
package a.a.a;

public class AliPay {
    /** what is being bought, set by the caller before pay(): "<book id>_<chapter>" */
    public static String tmp;
    private static boolean paid;

    static void answerPaid(boolean paid) {
        AliPay.paid = paid;
    }

    public static boolean isH5() {
        return true;
    }

    /** payIndex 0 buys one chapter, 1 the whole book; the answer goes to listener at once. */
    public static void pay(int payIndex, PayInterface.PayListener listener, boolean h5, boolean retry) {
        System.out.println("AliPay stand-in: pay " + payIndex + " for " + tmp + ": " + (paid ? "paid" : "unpaid"));
        listener.payResult(payIndex, paid);
    }
}
