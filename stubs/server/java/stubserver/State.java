// Stand-in for the app's backend and the IM vendor's cloud (stubs/server), in memory only.
// This part: the state both keep (users, codes, IM user records, files, RSA key pair).
package stubserver;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.nio.charset.StandardCharsets;

/** Users, SMS codes, IM user records, uploaded files, the server's RSA key pair. */
final class State {
    /** A backend account. */
    static final class User {
        String mobile, passwordHash, axCode, imToken, txNo;
        String payPassword;            // hash of the pay password (WalletApi), null until set
        long balanceFen;
        boolean realName;              // real-name verified
        String realname = "", idCardNo = "";
        final List<Card> cards = new ArrayList<>();   // bound bank cards (BankApi)
    }

    /** A bound bank card (BankApi). */
    static final class Card {
        long id;
        String cardNo, mobile, bankName, bindCardAgrNo;
    }

    /** A money movement: type 1 recharge, 2 withdrawal (BankApi), 8 shop purchase (ShopApi), 9 shop refund (BillApi); amounts in fen. */
    static final class Order {
        String bizNo, status, smsCode;  // status: WAITING_SMS, PAYING, SUCCESS
        int type;
        long amountFen, feeFen, time;   // time: epoch millis of the last change
        User user;
        Card card;
    }

    /** The IM cloud's user record (serialised as is by /im/user/get). */
    static final class ImUser {
        String account, name = "", avatar = "", sign = "", email = "", birthday = "", mobile = "", extension = "";
        int gender;                    // 0 unknown, 1 male, 2 female
    }

    final SecureRandom random = new SecureRandom();
    final KeyPair rsa;
    final Map<String, User> usersByMobile = new LinkedHashMap<>();
    final Map<String, User> usersByToken = new HashMap<>();
    final Map<String, String> pendingCodes = new HashMap<>(); // mobile -> code not used yet
    final Map<String, String> lastCodes = new HashMap<>();    // mobile -> last code sent
    final Map<String, ImUser> imUsers = new LinkedHashMap<>();
    final Map<String, StubServer.Raw> files = new HashMap<>();
    /** A client signed in to the IM cloud (ImApi): its sign-in, client type and custom client type. */
    record SignIn(String session, int clientType, int customClientType) {}
    final Map<String, SignIn> signIns = new HashMap<>();     // IM account -> its signed-in client
    String latestVersion = System.getProperty("stub.latestVersion", "1.0.0"); // the update check's answer

    /** A system message of the IM cloud (serialised as is by /im/sysmsg/list). */
    static final class SysMsg {
        long messageId, time;
        String fromAccount, targetId, content = "";
        int type;                      // 5 = add friend
        int status;                    // 0 = init
        boolean unread = true;
    }

    /** A team of the IM cloud (serialised as is). */
    static final class ImTeam {
        String id, name = "", creator, announcement = "", introduce = "", icon;
        int type;                      // 0 normal, 1 advanced
        int memberCount;
        long createTime;
    }

    /** A team member: type 0 normal, 1 owner, 2 manager (serialised as is). */
    static final class ImMember {
        String tid, account, teamNick = "";
        int type;
        long joinTime;
    }

    final Map<String, Map<String, String>> imFriends = new HashMap<>();   // account -> friend -> alias
    final Map<String, java.util.Set<String>> imBlack = new HashMap<>();   // account -> blacklisted
    final Map<String, List<SysMsg>> sysMsgs = new HashMap<>();  // account -> its notices
    final Map<String, ImTeam> teams = new LinkedHashMap<>();
    final Map<String, Map<String, ImMember>> teamMembers = new HashMap<>(); // tid -> account -> member
    long nextId = 1000;

    /** A chat message (serialised as is by /im/msg/history). */
    static final class ImMsg {
        String uuid, sessionId, fromAccount, content = "";
        String filePath;               // image, voice and video messages: the file's path
        long duration;                 // voice and video messages: the length in ms
        int sessionType;               // 0 P2P, 1 team
        long time;
        int msgType;                   // 0 text, 1 image, 2 voice, 3 video, 6 file, 100 custom
        String attach;                 // the attachment's JSON text (file, custom), else null
        boolean needAck;               // sent with a read receipt (team)
        com.google.gson.JsonElement config; // the custom message's switches, as sent
        transient String key;          // the conversation: the two accounts, or the team id
        final transient java.util.Set<String> readBy = new java.util.LinkedHashSet<>(); // receipts
    }

    final List<ImMsg> messages = new ArrayList<>();
    /** Each account's own copy of a message's attachment once changed (account -> uuid -> attach). */
    final Map<String, Map<String, String>> localAttach = new HashMap<>();

    /** One bought item of a shop order (ShopApi); the order's items share its bizNo. */
    static final class ShopOrder {
        User user;
        String bizNo, title, imgPath, money, address;
        int count, status;             // status 1 paid, 2 refunded
    }

    final List<ShopOrder> shopOrders = new ArrayList<>();

    Map<String, String> friendsOf(String account) {
        return imFriends.computeIfAbsent(account, k -> new LinkedHashMap<>());
    }

    java.util.Set<String> blackOf(String account) {
        return imBlack.computeIfAbsent(account, k -> new java.util.LinkedHashSet<>());
    }
    final List<Order> orders = new ArrayList<>();               // every money movement, oldest first
    final Map<String, Card> pendingCards = new HashMap<>();     // bind order id -> card awaiting its SMS code

    State() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            rsa = g.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** n random digits, the first one not 0. */
    String digits(int n) {
        StringBuilder sb = new StringBuilder().append(1 + random.nextInt(9));
        while (sb.length() < n) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String hash(String mobile, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((mobile + ":" + password).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    User userByTxNo(String txNo) {
        for (User u : usersByMobile.values()) if (u.txNo.equals(txNo)) return u;
        return null;
    }

    /** Creates the account and its IM user record. */
    User createUser(String mobile, String password) {
        User u = new User();
        u.mobile = mobile;
        u.passwordHash = hash(mobile, password);
        do u.axCode = "yx" + digits(10); while (imUsers.containsKey(u.axCode));
        do u.txNo = digits(8); while (userByTxNo(u.txNo) != null);
        u.imToken = randomHex(16);
        usersByMobile.put(mobile, u);
        ImUser im = new ImUser();
        im.account = u.axCode;
        im.name = mobile.substring(mobile.length() - 4);
        im.mobile = mobile;
        imUsers.put(im.account, im);
        return u;
    }

    /** A new access token for the user (earlier tokens stay valid). */
    String newToken(User u) {
        String t = randomHex(16);
        usersByToken.put(t, u);
        return t;
    }

    /** A saved favourite of an account (CollectApi): type 1 text, 2 voice, 3 image, 4 video; content as the app sent it. */
    static final class Collect {
        int id, type, itemType;
        String content;
        transient String owner;        // the axCode of the account that saved it
    }

    final List<Collect> collects = new ArrayList<>();
    /** Every report received (CollectApi), with the reporter's axCode under "from". */
    final List<Map<String, Object>> reports = new ArrayList<>();

    /** A red packet (RedPacketApi): kind 1 fixed shares, 2 random shares, 3 one member; amounts in fen. */
    static final class RedPacket {
        String id, greetings, toAxCode, roomId, allow; // toAxCode for one-to-one, roomId for a group; allow: kind 3's member
        User sender;
        int type, count;
        long totalFen, createTime, updateTime;
        boolean expired;
        long refundFen;
        final List<Long> shares = new ArrayList<>();   // the shares not yet taken, in the order they go
        final List<Grab> grabs = new ArrayList<>();    // who took what, in order
    }

    /** One member's share of a red packet. */
    static final class Grab {
        long id, fen, time;
        String axCode;
    }

    final Map<String, RedPacket> redPackets = new LinkedHashMap<>();
    final Map<String, java.util.Set<String>> roomBlack = new HashMap<>(); // team id -> accounts that may not grab
    long redPacketTtlMs = Long.getLong("stub.redPacketTtlMs", 24L * 3600 * 1000); // unopened shares go back after this
}
