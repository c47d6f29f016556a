package stubserver;

/**
 * Part of the stand-in for the app's API server (see ApiServer): what tests set up on the server's
 * side that no call of the app makes on this machine - another user's open room, and coins that
 * only a paid recharge would credit (no payment reaches this machine; a test alone may say one
 * was made).
 */
public final class Fixtures {

    private Fixtures() {
    }

    /** Opens the room of the user with this phone (made if new, with a name and an avatar); returns its id. */
    public static int openRoom(ApiServer s, String phone, String nickname, String type) {
        synchronized (s.store) {
            Store.UserRec anchor = s.store.userByPhone(phone);
            if (anchor == null) {
                anchor = s.store.createUser(phone, InfoApi.now());
                anchor.isNew = false;
            }
            anchor.nickname = nickname;
            if (anchor.avatar.isEmpty()) anchor.avatar = "avatar/" + anchor.uid + ".png";
            Store.Room room = s.store.rooms.computeIfAbsent(anchor.uid, Store.Room::new);
            room.type = type;
            room.title = nickname + "的直播间";
            room.open = true;
            room.startedAt = InfoApi.now();
            room.viewers.clear();
            room.history.clear();
            room.password = "";
            return room.id;
        }
    }

    /** Locks the room with these digits (the app has no call that sets them). */
    public static void lockRoom(ApiServer s, int roomId, String password) {
        synchronized (s.store) {
            s.store.rooms.get(roomId).password = password;
        }
    }

    /** Gives the user with this phone an avatar, as avatar/create does after an upload. */
    public static void avatar(ApiServer s, String phone) {
        synchronized (s.store) {
            Store.UserRec u = s.store.userByPhone(phone);
            u.avatar = "avatar/" + u.uid + ".png";
        }
    }

    /** Credits coins to the user with this phone, as a paid recharge would. */
    public static void paidRecharge(ApiServer s, String phone, long coins) {
        synchronized (s.store) {
            Store.UserRec u = s.store.userByPhone(phone);
            u.coins += coins;
            u.ledger.add(new Store.Entry(InfoApi.now(), "充值", coins, 0, u.coins, u.money));
        }
    }

    /** The coins the user with this phone holds on the server. */
    public static long coins(ApiServer s, String phone) {
        synchronized (s.store) {
            return s.store.userByPhone(phone).coins;
        }
    }

    /** The recharge orders the user with this phone has made that are still unpaid. */
    public static int unpaidOrders(ApiServer s, String phone) {
        synchronized (s.store) {
            int uid = s.store.userByPhone(phone).uid;
            int n = 0;
            for (Store.Order o : s.store.orders.values()) if (o.uid == uid && "unpaid".equals(o.status)) n++;
            return n;
        }
    }

    /** Whether the room is live now. */
    public static boolean isOpen(ApiServer s, int roomId) {
        synchronized (s.store) {
            Store.Room room = s.store.rooms.get(roomId);
            return room != null && room.open;
        }
    }

    /** The uids in the room now, in the order they came. */
    public static java.util.List<Integer> viewers(ApiServer s, int roomId) {
        synchronized (s.store) {
            Store.Room room = s.store.rooms.get(roomId);
            return room == null ? java.util.Collections.emptyList() : new java.util.ArrayList<>(room.viewers);
        }
    }
}
