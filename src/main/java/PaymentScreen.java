/**
 * 计费界面。
 */
public class PaymentScreen {

    static byte[] remaining = {1, 1, 1, 1, 1};

    public void selectItem(int item) {
    }

    public void enqueueScreen(int x, int y, int layer) {
    }

    public void onPointer(int x, int y) {
    }
}
