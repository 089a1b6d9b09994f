package stubserver;

import java.util.Calendar;

/**
 * Test-only hooks on the backend stand-in's records: what the payment side or the wallet would
 * change on the real server. The stand-in itself never marks an order paid.
 */
public final class ServerTestHooks {
    private ServerTestHooks() {
    }

    /** Marks the order made last paid, as a payment callback would. */
    public static void markLastOrderPaid(BackendServer server) {
        synchronized (server) {
            Records.Order order = null;
            for (Records.Order each : server.orders.values()) {
                order = each;
            }
            long now = System.currentTimeMillis();
            order.order_status = 1;
            order.update_time = now;
            Records.Purchase purchase = server.purchaseOf(order.userId, order.productId, true);
            purchase.is_purchased = 1;
            purchase.update_time = now;
            if ("forever".equals(order.pay_peroid)) {
                purchase.expire_time = 0;
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Math.max(now, purchase.expire_time));
                calendar.add("year".equals(order.pay_peroid) ? Calendar.YEAR : Calendar.MONTH, 1);
                calendar.add(Calendar.DAY_OF_MONTH, order.extend_days);
                purchase.expire_time = calendar.getTimeInMillis();
            }
        }
    }

    /** Sets a user's WeChat withdraw balance in cents, as the rewards it came from would. */
    public static void setWechatBalance(BackendServer server, long userId, int cents) {
        synchronized (server) {
            server.users.get(userId).wechatAmount = cents;
        }
    }
}
