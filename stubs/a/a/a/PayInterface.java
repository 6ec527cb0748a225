/*
 * Stand-in for the billing SDK's callback type (the SDK itself is not rebuilt; see AliPay).
 */
package a.a.a;

public interface PayInterface {
    interface PayListener {
        void payResult(int payIndex, boolean success);
    }
}
