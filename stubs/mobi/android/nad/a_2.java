/*
 * Stand-in for mobi.android.nad.a_2 of the vendor ad SDK (proprietary, not published):
 * the error a loader reports through onError.
 */
package mobi.android.nad;

public class a_2 {

    private final String message;

    a_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
