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

    /** Opens the room of the user with this phone (made if new, a woman, with a name and an avatar); returns its id. */
    public static int openRoom(ApiServer s, String phone, String nickname, String type) {
        synchronized (s.store) {
            Store.UserRec anchor = s.store.userByPhone(phone);
            if (anchor == null) {
                anchor = s.store.createUser(phone, InfoApi.now());
                anchor.isNew = false;
                anchor.gender = 2;
            }
            anchor.nickname = nickname;
            if (anchor.avatar.isEmpty()) anchor.avatar = MaterialApi.stored("avatar/" + anchor.uid + ".png");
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

    /** The anchor with this phone, live in their room, invites the anchor of toRoom to a PK (as their pk/apply does). */
    public static void pkApply(ApiServer s, String phone, int toRoom) {
        synchronized (s.store) {
            try {
                PkApi.apply(s, s.store.userByPhone(phone), s.store.user(toRoom));
            } catch (ApiError e) {
                throw new IllegalStateException(e.getMessage());
            }
        }
    }

    /** The anchor of the room accepts the PK invitation of the anchor with this phone (as their pk/accept does). */
    public static void pkAccept(ApiServer s, int roomId, String fromPhone) {
        synchronized (s.store) {
            try {
                PkApi.accept(s, s.store.user(roomId), s.store.userByPhone(fromPhone));
            } catch (ApiError e) {
                throw new IllegalStateException(e.getMessage());
            }
        }
    }

    /** The anchor with this phone, live in their room, waits for a random PK (as their pk/join-season does). */
    public static void pkJoinSeason(ApiServer s, String phone) {
        synchronized (s.store) {
            try {
                PkApi.joinSeason(s, s.store.userByPhone(phone));
            } catch (ApiError e) {
                throw new IllegalStateException(e.getMessage());
            }
        }
    }

    /** Moves the PK of the room on by seconds, as if they had passed (its stages follow the clock). */
    public static void pkElapse(ApiServer s, int roomId, int seconds) {
        synchronized (s.store) {
            PkApi.elapse(s, roomId, seconds);
        }
    }

    /** The stage of the room's PK now: "1" the PK, "2" its result, "0" none. */
    public static String pkStage(ApiServer s, int roomId) {
        synchronized (s.store) {
            return PkApi.stageOf(s, roomId);
        }
    }

    /** Locks the room with these digits (the app has no call that sets them). */
    public static void lockRoom(ApiServer s, int roomId, String password) {
        synchronized (s.store) {
            s.store.rooms.get(roomId).password = password;
        }
    }

    /** Makes the user with this phone (made if new, with this name) an admin of the room, as the anchor's room/set-admin does. */
    public static void roomAdmin(ApiServer s, int roomId, String phone, String nickname) {
        synchronized (s.store) {
            Store.UserRec u = s.store.userByPhone(phone);
            if (u == null) {
                u = s.store.createUser(phone, InfoApi.now());
                u.isNew = false;
            }
            u.nickname = nickname;
            s.store.rooms.computeIfAbsent(roomId, Store.Room::new).admins.add(u.uid);
        }
    }

    /** Gives the user with this phone an avatar, as avatar/create does after an upload. */
    public static void avatar(ApiServer s, String phone) {
        synchronized (s.store) {
            Store.UserRec u = s.store.userByPhone(phone);
            u.avatar = MaterialApi.stored("avatar/" + u.uid + ".png");
        }
    }

    /** Credits coins to the user with this phone, as a paid recharge would. */
    public static void paidRecharge(ApiServer s, String phone, long coins) {
        synchronized (s.store) {
            Store.UserRec u = s.store.userByPhone(phone);
            u.coins += coins;
            u.ledger.add(new Store.Entry(InfoApi.now(), "充值", coins, 0, u.coins, u.money));
            Store.Order paid = new Store.Order("fixture_" + s.store.nextTextId(), u.uid, u.uid, "coins", coins, 0, "", InfoApi.now());
            paid.status = "paid";
            s.store.orders.put(paid.id, paid);
        }
    }

    /** Gives the user with this phone a noble rank for some months, as a paid noble order would. */
    public static void paidNoble(ApiServer s, String phone, int level, int months) {
        NobleApi.grant(s.store.userByPhone(phone), level, months);
    }

    /** Gives the user with this phone a VIP level for some months, as a paid VIP order would. */
    public static void paidVip(ApiServer s, String phone, int level, int months) {
        StoreApi.grantVip(s.store.userByPhone(phone), level, months);
    }

    /** The coins the user with this phone holds on the server. */
    public static long coins(ApiServer s, String phone) {
        synchronized (s.store) {
            return s.store.userByPhone(phone).coins;
        }
    }

    /** How many of the gift of this id the user with this phone has received. */
    public static long giftsReceived(ApiServer s, String phone, String giftId) {
        synchronized (s.store) {
            return s.store.userByPhone(phone).giftsReceived.getOrDefault(giftId, 0L);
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

    /** The unpaid recharge orders whose coins would go to the user with this phone. */
    public static int unpaidOrdersFor(ApiServer s, String phone) {
        synchronized (s.store) {
            int uid = s.store.userByPhone(phone).uid;
            int n = 0;
            for (Store.Order o : s.store.orders.values()) if (o.forUid == uid && "unpaid".equals(o.status)) n++;
            return n;
        }
    }

    /** Posts a banner under a place code (live_banner, dating_banner...), as the people running the server would. */
    public static void postAd(ApiServer s, String code, String picture, String desc, String action, String param) {
        MaterialApi.stored(picture);
        IndexApi.postAd(s, code, picture, desc, action, param);
    }

    /** Turns burn after reading (user/info seen_burn_switch) on or off, as the people running the server would. */
    public static void seenBurnSwitch(ApiServer s, boolean on) {
        s.config.seenBurnSwitch = on ? "1" : "0";
    }

    /** Moves what the user with this phone earned and spent back by days, as if it had happened then. */
    public static void backdate(ApiServer s, String phone, int days) {
        synchronized (s.store) {
            Store.UserRec u = s.store.userByPhone(phone);
            long by = days * 86400L;
            for (long[] i : u.incomes) i[0] -= by;
            for (int k = 0; k < u.ledger.size(); k++) {
                Store.Entry e = u.ledger.get(k);
                u.ledger.set(k, new Store.Entry(e.at - by, e.text, e.coins, e.money, e.hasCoins, e.hasMoney));
            }
        }
    }

    /** Makes the user with this phone last active minutes ago, so that others see them offline. */
    public static void away(ApiServer s, String phone, int minutes) {
        synchronized (s.store) {
            s.store.userByPhone(phone).lastActiveAt -= minutes * 60L;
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

    /** Closes an audience seat of the room (1 first), as its anchor can. */
    public static void closeSeat(ApiServer s, int roomId, int seat) {
        VoiceRoomApi.close(s, s.store.rooms.get(roomId), seat);
    }

    /** The user with this phone has passed the real-person check (the face stand-in sees no face; a test alone may say one passed). */
    public static void realPersonPassed(ApiServer s, String phone) {
        synchronized (s.store) {
            InfoApi.REAL_PERSONS.add(s.store.userByPhone(phone));
        }
    }

    /** Who sits on each audience seat of the room (0: nobody), seat 1 first. */
    public static int[] seated(ApiServer s, int roomId) {
        return VoiceRoomApi.seated(s, s.store.rooms.get(roomId));
    }

    /** Puts the user with this phone (made if new, with this name) into the room as a listener, as their room/in would; returns their uid. */
    public static int enterRoom(ApiServer s, int roomId, String phone, String nickname) {
        synchronized (s.store) {
            Store.UserRec u = s.store.userByPhone(phone);
            if (u == null) {
                u = s.store.createUser(phone, InfoApi.now());
                u.isNew = false;
            }
            u.nickname = nickname;
            Store.Room room = s.store.rooms.get(roomId);
            if (room.viewers.add(u.uid)) room.viewCount++;
            return u.uid;
        }
    }

    /** The anchor of the room invites the user to the mic on this seat (0: any), as their room/invite-talk does. */
    public static void inviteTalk(ApiServer s, int roomId, int uid, int seat) {
        Store.Room room = s.store.rooms.get(roomId);
        try {
            VoiceRoomApi.invite(s, room, s.store.user(room.id), uid, seat);
        } catch (ApiError e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** The user asks for the mic in the room and joins its mic queue, as their room/want-talk does. */
    public static void wantTalk(ApiServer s, int roomId, int uid) {
        try {
            VoiceRoomApi.wantTalk(s, s.store.rooms.get(roomId), uid);
        } catch (ApiError e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** The seat the user is invited to in the room and has not taken yet (0: any), or null for none. */
    public static Integer invitedTo(ApiServer s, int roomId, int uid) {
        return VoiceRoomApi.invited(s, s.store.rooms.get(roomId), uid);
    }

    /** The user with this phone offers a performance asked for with one of the gift of this id, as their user/create-skill does. */
    public static void performance(ApiServer s, String phone, String content, String giftId) {
        synchronized (s.store) {
            SkillApi.create(s, s.store.userByPhone(phone), content, WalletApi.GIFTS.get(giftId), 1);
        }
    }

    /** The user with this phone sends number of the gift of this id to the room's anchor in the room, through gift-log/create as their app does. */
    public static void sendGift(ApiServer s, int roomId, String phone, String giftId, int number) {
        Store.UserRec u;
        synchronized (s.store) {
            u = s.store.userByPhone(phone);
        }
        String mtime = String.valueOf(InfoApi.now());
        String url = s.baseUrl() + "gift-log/create?_uid=" + u.uid + "&_mtime=" + mtime + "&token=" + u.token
                + "&_sign=" + Crypto.md5(u.uid + mtime + Crypto.SIGN_KEY + u.token)
                + "&gift_id=" + giftId + "&to_uid=" + roomId + "&roomid=" + roomId + "&number=" + number;
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            String answer = in.next();
            if (!"ok".equals(com.alibaba.fastjson.JSON.parseObject(answer).getString("status"))) throw new IllegalStateException(answer);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts the server's service account (user/info staff_uid) has received from the user with this phone. */
    public static java.util.List<String> textsToStaff(ApiServer s, String phone) {
        synchronized (s.store) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            int uid = s.store.userByPhone(phone).uid;
            for (Store.ChatMsg m : s.store.messages) if (m.from == uid && m.to == s.store.staff.uid) texts.add(m.data.getString("content"));
            return texts;
        }
    }
}
