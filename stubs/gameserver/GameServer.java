/*
 * Stand-in for the SDK maker's game server, which is not rebuilt here: a plain in-memory server
 * on 127.0.0.1 that answers every path of api.ApiService from what it is sent (accounts, tokens,
 * SMS codes, real-name data, orders, platform coins and coupons), takes the data-centre posts,
 * serves the agreement pages, images and the update file. Orders stay unpaid unless paid with coins.
 */
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameServer {

    /** Error codes as the SDK reads them. */
    public static final int OK = 200, FAIL = 400, TOKEN = 401, REFUSED = 405, NEED_PHONE = 406,
            NEED_REAL_NAME = 407, GEARS_CHANGED = 409, BANNED = 410, EXPIRED = 411;
    static final long TOKEN_LIFE_MS = 7L * 24 * 3600 * 1000;
    static final int WX_CHANNEL = 431, ALI_CHANNEL = 265, MINOR_SECONDS = 3600;
    /** Coins per yuan, as the SDK shows them; the top-up gears are counted in coins. */
    static final int COIN_RATE = 10;
    static final List<String> GEARS = Arrays.asList("60", "300", "680", "1280", "3280", "6480");
    /** Any img/ path: a 1×1 PNG (banners, notice pictures). */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    static final Set<String> SIGNED = new HashSet<>(Arrays.asList("sdk/config", "user/login", "user/register",
            "user/wx_bind_phone", "user/forget_pwd", "sms/register", "sms/bind_phone", "sms/wx_bind_phone", "sms/find_pwd",
            "share/wx_config", "pay/create_order", "pay/query_sdk_order", "pay/query_game_order", "pay/check", "version/check"));

    public final String appId;
    public final String appKey;
    /** The game socket's port that the config hands out (the TCP stand-in listens there). */
    public volatile int tcpPort;
    /** is_client_ad_report in the config: 1 lets AwSDK.adReport send. */
    public volatile int clientAdReport;
    public volatile String nameAuthStrategy = "GOV";
    /** A version_code below this gets the update offered (update_type 1 or 2). */
    public volatile int latestVersionCode;
    public volatile int updateType = 1;
    /** A minor's play time left today, in seconds; red_white's is_allow_simulator (0: an emulator may not play). */
    public volatile int minorSeconds = MINOR_SECONDS, allowSimulator = 1;
    /** Changes the config's data before it is sent (e.g. login types, kefu, gift); set before start(). */
    public volatile java.util.function.Consumer<JSONObject> configHook = data -> { };
    public volatile byte[] updateFile = new byte[64 * 1024];
    /** The config's channel_ad: the game's ad unit name to the ad network's slot id. */
    public final Map<String, String> channelAd = new ConcurrentHashMap<>(Map.of("reward_video", "rv_slot_1"));
    /** Days between update prompts (notice_mode; 0: every time). */
    public volatile int noticeMode;
    /** is_minigame in the config: entering a server first opens its mini game. */
    public volatile boolean miniGame;
    /** is_docking in the config; off shows the "not docked" hint in the game. */
    public volatile boolean docking = true;
    /** The Range headers of update downloads, in order ("" when none). */
    public final List<String> downloadRanges = new CopyOnWriteArrayList<>();
    /** Set: a ranged update download writes its part through this (a stalled or slow line), not at once. */
    public volatile Pace downloadPace;
    /** The config's pay types; with PAY_H5 the SDK pays through the H5 cashier page. */
    public final List<String> payTypes = new CopyOnWriteArrayList<>(Arrays.asList("PAY_WEIXIN", "PAY_ALIPAY", "PAY_PC"));
    /** The data-centre keys the config carries, XXTEA-encrypted with the app key ("" for none). */
    public volatile String dcKey = "", dcAwsdkKey = "";
    /** toutiao.callback: "API" (the server reports to the channels) or another value (the SDK does). */
    public volatile String channelCallback = "API";
    /** is_no_network: 1 sets the SDK's offline watch going after login. */
    public volatile int noNetworkCheck;
    /** Milliseconds a data-centre post waits for its answer (a slow data centre). */
    public volatile long dcDelay;

    /** What the server keeps; tests may read and change it. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final List<JSONObject> notices = new CopyOnWriteArrayList<>();
    public final List<JSONObject> banners = new CopyOnWriteArrayList<>();
    public final List<Post> dcV2Posts = new CopyOnWriteArrayList<>();
    public final List<Post> dcV3Posts = new CopyOnWriteArrayList<>();
    /** The forms the channel plug-in's host server was sent, each with its "path". */
    public final List<JSONObject> partnerPosts = new CopyOnWriteArrayList<>();

    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> visitors = new HashMap<>();
    private final Map<String, String> auditTokens = new HashMap<>();
    private final Map<String, Api> api = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private String base;
    private int nextAccount = 10000001, nextOrder = 1;

    public GameServer(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        api.put("sdk/config", this::config);
        api.put("user/login", p -> login(p, false));
        api.put("user/register", p -> login(p, true));
        api.put("user/wx_bind_phone", this::wxBindPhone);
        api.put("user/refresh_token", this::refreshToken);
        api.put("user/logout", p -> {
            tokens.remove(p.get("token"));
            return null;
        });
        api.put("user/info", this::userInfo);
        api.put("user/certification", this::certification);
        api.put("user/alter_pwd", this::alterPwd);
        api.put("user/forget_pwd", this::forgetPwd);
        api.put("user/alias", this::alias);
        api.put("user/bind_phone", this::bindPhone);
        api.put("user/bind_wx", this::bindWx);
        api.put("user/red_white", p -> {
            user(p);
            return new JSONObject().fluentPut("is_allow_simulator", allowSimulator).fluentPut("name_auth_repacket", 0)
                    .fluentPut("name_auth_repacket_msg", "");
        });
        api.put("sms/register", this::sendCode);
        api.put("sms/bind_phone", p -> sendCode(p, user(p)));
        api.put("sms/wx_bind_phone", this::sendCode);
        api.put("sms/find_pwd", p -> sendCode(p, p.containsKey("phone") ? null : user(p)));
        api.put("content/roll_msg", this::rollMsg);
        api.put("content/ranking", p -> {
            user(p);
            return banners;
        });
        api.put("content/notice", p -> {
            user(p);
            return notices;
        });
        api.put("share/wx_config", p -> new JSONObject().fluentPut("weixin_appid", wxAppId()));
        api.put("coin/balance", p -> new JSONObject().fluentPut("platform_balance", user(p).coins)
                .fluentPut("need_coin", coins(money(p.get("amount")))));
        api.put("coin/coupon", this::coupons);
        api.put("coin/gears", this::gears);
        api.put("pay/create_order", this::createOrder);
        api.put("pay/query_sdk_order", p -> status(orders.get(p.get("order_no"))));
        api.put("pay/query_game_order", p -> status(orders.values().stream()
                .filter(o -> o.outTradeNo.equals(p.get("out_trade_no"))).findFirst().orElse(null)));
        api.put("pay/check", p -> {
            payer(p.get("site_uid"));
            return null;
        });
        api.put("version/check", this::checkVersion);
    }

    /** Listens on 127.0.0.1 (port 0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(work -> {
            Thread thread = new Thread(work, "game-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] in = ex.getRequestBody().readAllBytes();
        try {
            if (api.containsKey(path)) {
                Map<String, String> params = form(new String(in, StandardCharsets.UTF_8));
                JSONObject reply;
                try {
                    synchronized (this) {
                        checkSign(path, params);
                        Object data = api.get(path).handle(params);
                        reply = new JSONObject().fluentPut("code", OK).fluentPut("msg", "success").fluentPut("data", data);
                    }
                } catch (Fail f) {
                    reply = f.reply;
                }
                // OkHttp takes an HTTP 407 for a proxy's challenge: that code goes under HTTP 200.
                int code = reply.getIntValue("code");
                send(ex, code == NEED_REAL_NAME ? OK : code, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("api/v1/event") || path.equals("api/v3/event")) {
                (path.contains("v1") ? dcV2Posts : dcV3Posts).add(new Post(ex.getRequestHeaders().getFirst("Authorization"),
                        new String(in, StandardCharsets.UTF_8)));
                try {
                    Thread.sleep(dcDelay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                send(ex, OK, "application/json", "{\"code\":200}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("page/")) {
                String title = path.substring(5);
                send(ex, OK, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>" + appId + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("img/")) {
                send(ex, OK, "image/png", PNG);
            } else if (path.equals("download/update.apk")) {
                download(ex);
            } else if (path.startsWith("partner/")) {
                JSONObject reply;
                try {
                    synchronized (this) {
                        reply = partner(path, form(new String(in, StandardCharsets.UTF_8)));
                    }
                } catch (Fail f) {
                    reply = f.reply;
                }
                send(ex, reply.containsKey("code") ? reply.getIntValue("code") : OK, "application/json; charset=utf-8",
                        reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /**
     * The sign is MD5 over "k=v&..." of the other params sorted by key, plus the app key. Three SDK
     * calls sign their params in the order they send them, unsorted; that order is accepted too.
     */
    private void checkSign(String path, Map<String, String> p) throws Fail {
        if (path.equals("sdk/config") && !appId.equals(p.get("app_id"))) {
            throw new Fail(REFUSED, "该游戏未开通，请联系客服");
        }
        if (!SIGNED.contains(path)) {
            return;
        }
        Map<String, String> rest = new LinkedHashMap<>(p);
        String sign = rest.remove("sign");
        if (path.equals("version/check")) rest.remove("user_id");
        if (sign == null || !(sign.equalsIgnoreCase(md5(join(new TreeMap<>(rest)) + appKey))
                || sign.equalsIgnoreCase(md5(join(rest) + appKey)))) {
            throw new Fail(FAIL, "签名错误");
        }
    }

    private Object config(Map<String, String> p) {
        String host = base.substring(0, base.length() - 1);
        JSONObject data = new JSONObject();
        data.put("kefu", new JSONObject().fluentPut("phone", "").fluentPut("qq", "").fluentPut("weixin", "").fluentPut("contact_kefu", ""));
        data.put("kefu_menu", base + "page/kefu");
        data.put("name_auth", new JSONObject().fluentPut("name_auth_strategy", nameAuthStrategy)
                .fluentPut("is_holiday", LocalDate.now().getDayOfWeek().compareTo(DayOfWeek.FRIDAY) > 0 ? 1 : 0)
                .fluentPut("holiday_limit", 10800).fluentPut("workday_limit", 5400).fluentPut("exp_limit", 3600)
                .fluentPut("expire_guide", 1).fluentPut("is_show_switch", 1).fluentPut("change_type", "SWITCH")
                .fluentPut("gift_code", "").fluentPut("gift_img", "").fluentPut("msg", "根据国家防沉迷规定，请先完成实名认证"));
        data.put("menu", base + "page/menu");
        data.put("name_auth_menu", base + "page/name_auth");
        data.put("pc_charge_menu", base + "page/pc_charge");
        data.put("h5_pay", base + "page/pay");
        data.put("h5_menu", new JSONArray().fluentAdd(new JSONObject().fluentPut("key", "minigame").fluentPut("url", base + "page/minigame"))
                .fluentAdd(new JSONObject().fluentPut("key", "gift").fluentPut("url", base + "page/gift")));
        data.put("is_minigame", miniGame ? 1 : 0);
        data.put("icon", new JSONObject().fluentPut("scale", 100).fluentPut("left", "").fluentPut("middle", "").fluentPut("right", ""));
        data.put("dc", new JSONObject().fluentPut("is_report_to_dc_v2", 1).fluentPut("is_report_to_dc_v3", 1)
                .fluentPut("alias", appId).fluentPut("key", dcKey).fluentPut("awsdk_alias", "awsdk").fluentPut("awsdk_key", dcAwsdkKey));
        data.put("domain", new JSONObject().fluentPut("API_BASE_URL_PHP", base).fluentPut("API_BASE_URL_GO", base)
                .fluentPut("PAY_URL", base).fluentPut("CHANNEL_REPORT", base + "channel/report")
                .fluentPut("EVENT_URL", host).fluentPut("EVENT_URL_V3", base + "api/v3/event"));
        data.put("tcp", new JSONObject().fluentPut("host", "127.0.0.1").fluentPut("port", tcpPort));
        data.put("login_type1", Arrays.asList("LOGIN_PHONE", "LOGIN_USER"));
        data.put("login_type2", Arrays.asList("LOGIN_VISITOR", "LOGIN_WEIXIN"));
        data.put("pay_type", new ArrayList<>(payTypes));
        data.put("pay_no", new JSONObject().fluentPut("weixin", WX_CHANNEL).fluentPut("alipay", ALI_CHANNEL));
        JSONArray link = new JSONArray();
        for (String key : Arrays.asList("Agreement", "Privacy", "Children", "ThreeShare")) {
            link.add(new JSONObject().fluentPut("key", key).fluentPut("name", key).fluentPut("url", base + "page/" + key.toLowerCase()));
        }
        data.put("link", link);
        data.put("switch_data", new JSONObject().fluentPut("is_sleep", 0).fluentPut("is_show_login", 1)
                .fluentPut("is_full_screen", 0).fluentPut("is_privacy_checked", 0).fluentPut("is_play", 0)
                .fluentPut("is_bind_visitor", 0).fluentPut("is_fast_login", 1));
        data.put("bind_phone", new JSONObject().fluentPut("is_pop", 1).fluentPut("reg_after_day", 3));
        data.put("float_ball", new JSONObject().fluentPut("is_float", 1).fluentPut("float_offset", 0).fluentPut("is_show_banner", 0));
        data.put("broadcast", new JSONObject().fluentPut("is_open", 1).fluentPut("height", 30));
        data.put("arder", new JSONObject().fluentPut("is_arder", 1).fluentPut("no_network_time", 3));
        data.put("report", new JSONObject().fluentPut("activate", 0).fluentPut("reg", 0).fluentPut("pay", 0).fluentPut("since_return_period", 0));
        data.put("toutiao", new JSONObject().fluentPut("callback", channelCallback));
        data.put("channel_ad", channelAd);
        data.put("brand", "aw");
        data.put("update_type", 1);
        data.put("is_privacy_modal", 1);
        data.put("is_docking", docking ? 1 : 0);
        data.put("is_role_report", 1);
        data.put("is_client_ad_report", clientAdReport);
        configHook.accept(data);
        data.put("is_no_network", noNetworkCheck);
        return data;
    }

    /** Login and registration by login_type; a new account answers new_user 1. */
    private Object login(Map<String, String> p, boolean register) throws Fail {
        String type = p.getOrDefault("login_type", "");
        Account a;
        boolean created = false;
        String plainPwd = "";
        switch (type) {
            case "LOGIN_USER":
                a = accounts.get(p.getOrDefault("account", ""));
                if (register) {
                    if (a != null) throw new Fail(FAIL, "账号已存在");
                    if (!p.getOrDefault("account", "").matches("[A-Za-z0-9_]{4,20}")) throw new Fail(FAIL, "账号需为4-20位字母或数字");
                    a = newAccount(p.get("account"), type);
                    a.pwd = p.getOrDefault("password", "");
                    created = true;
                } else if (a == null) {
                    throw new Fail(FAIL, "账号不存在");
                } else if (!a.pwd.equals(p.get("password"))) {
                    throw new Fail(FAIL, "密码错误");
                }
                break;
            case "LOGIN_PHONE":
                useCode(phone(p), p.get("captcha"));
                a = byPhone(p.get("phone"));
                if (a == null) {
                    a = newAccount(null, type);
                    a.phone = p.get("phone");
                    created = true;
                }
                break;
            case "LOGIN_PHONE_PWD":
                a = byPhone(p.get("phone"));
                if (a == null) throw new Fail(FAIL, "该手机号未注册");
                if (!a.pwd.equals(p.get("password"))) throw new Fail(FAIL, "密码错误");
                break;
            case "LOGIN_VISITOR":
                String device = p.get("android_id") + "|" + p.get("oaid") + "|" + p.get("imei");
                a = accounts.get(visitors.getOrDefault(device, ""));
                if (a == null) {
                    a = newAccount(null, type);
                    plainPwd = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
                    a.pwd = md5(plainPwd);
                    visitors.put(device, a.account);
                    created = true;
                }
                break;
            case "LOGIN_WEIXIN":
                String openId = openId(p.get("session_id"));
                a = accounts.values().stream().filter(x -> x.openId.equals(openId) && !x.phone.isEmpty()).findFirst().orElse(null);
                if (a == null) {
                    String audit = UUID.randomUUID().toString().replace("-", "");
                    auditTokens.put(audit, openId);
                    throw new Fail(NEED_PHONE, "微信登录需先绑定手机号").put("bind_info", audit);
                }
                break;
            default:
                throw new Fail(FAIL, "不支持的登录方式：" + type);
        }
        return loginData(a, created, plainPwd, p);
    }

    /** A WeChat user without an account binds a phone: wx is the audit token from the 406. */
    private Object wxBindPhone(Map<String, String> p) throws Fail {
        String openId = auditTokens.get(p.getOrDefault("wx", ""));
        if (openId == null) throw new Fail(FAIL, "授权已失效，请重新登录");
        useCode(phone(p), p.get("captcha"));
        auditTokens.remove(p.get("wx"));
        Account a = byPhone(p.get("phone"));
        boolean created = a == null;
        if (created) {
            a = newAccount(null, "LOGIN_WEIXIN");
            a.phone = p.get("phone");
        }
        a.openId = openId;
        return loginData(a, created, "", p);
    }

    private Object userInfo(Map<String, String> p) throws Fail {
        Account a = user(p);
        return certData(a).fluentPut("is_cert", a.idCard.isEmpty() ? 0 : 1).fluentPut("is_bind_mobile", a.phone.isEmpty() ? 0 : 1);
    }

    private Object refreshToken(Map<String, String> p) throws Fail {
        Account a = user(p);
        return loginData(a, false, "", p);
    }

    private Object certification(Map<String, String> p) throws Fail {
        Account a = user(p);
        String name = p.getOrDefault("realname", ""), id = p.getOrDefault("idcard", "").toUpperCase();
        if (name.length() < 2 || !validId(id)) throw new Fail(FAIL, "姓名或身份证号有误");
        a.realName = name;
        a.idCard = id;
        return certData(a);
    }

    private Object alterPwd(Map<String, String> p) throws Fail {
        Account a = user(p);
        if (!a.pwd.equals(p.get("old_pwd"))) throw new Fail(FAIL, "原密码错误");
        if (!p.getOrDefault("new_pwd", "").equals(p.get("re_pwd"))) throw new Fail(FAIL, "两次输入的密码不一致");
        a.pwd = p.get("new_pwd");
        return loginData(a, false, "", p);
    }

    /** With a phone the account is the phone's; without, the token's, and the code went to its phone. */
    private Object forgetPwd(Map<String, String> p) throws Fail {
        Account a = p.containsKey("phone") ? byPhone(p.get("phone")) : user(p);
        if (a == null) throw new Fail(FAIL, "该手机号未注册");
        useCode(a.phone, p.get("captcha"));
        a.pwd = p.getOrDefault("new_pwd", "");
        return loginData(a, false, "", p);
    }

    private Object alias(Map<String, String> p) throws Fail {
        Account a = user(p);
        String alias = p.getOrDefault("alias", "").trim();
        if (alias.isEmpty()) throw new Fail(FAIL, "昵称不能为空");
        if (accounts.values().stream().anyMatch(x -> x != a && alias.equals(x.alias))) throw new Fail(FAIL, "该昵称已被使用");
        a.alias = alias;
        return null;
    }

    private Object bindPhone(Map<String, String> p) throws Fail {
        Account a = user(p);
        String phone = phone(p);
        Account owner = byPhone(phone);
        if (owner != null && owner != a) throw new Fail(FAIL, "该手机号已绑定其他账号");
        useCode(phone, p.get("captcha"));
        a.phone = phone;
        return null;
    }

    private Object bindWx(Map<String, String> p) throws Fail {
        Account a = user(p);
        String openId = openId(p.get("session_id"));
        if (accounts.values().stream().anyMatch(x -> x != a && x.openId.equals(openId))) throw new Fail(FAIL, "该微信已绑定其他账号");
        a.openId = openId;
        return new JSONObject().fluentPut("weixin_info", "微信用户" + openId.substring(openId.length() - 4));
    }

    /** A code for the phone sent, or for the account's own phone; printed so a person can type it. */
    private Object sendCode(Map<String, String> p) throws Fail {
        return sendCode(p, null);
    }

    private Object sendCode(Map<String, String> p, Account owner) throws Fail {
        String phone = owner != null && !p.containsKey("phone") ? owner.phone : phone(p);
        if (phone.isEmpty()) throw new Fail(FAIL, "未绑定手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[game server] SMS code for " + phone + ": " + code);
        return null;
    }

    /** The welcome lines of the newest accounts; with self=1 only the caller's own. */
    private Object rollMsg(Map<String, String> p) throws Fail {
        Account me = user(p);
        List<String> list = new ArrayList<>();
        accounts.values().stream().filter(a -> !"1".equals(p.get("self")) || a == me)
                .sorted((x, y) -> Long.compare(y.regTime, x.regTime)).limit(5)
                .forEach(a -> list.add("欢迎新玩家 " + show(a) + " 加入游戏"));
        return new JSONObject().fluentPut("list", list);
    }

    /** Unused coupons the amount reaches. */
    private Object coupons(Map<String, String> p) throws Fail {
        BigDecimal amount = money(p.get("original_amount"));
        JSONArray list = new JSONArray();
        for (JSONObject c : user(p).coupons) {
            if (p.getOrDefault("status", "0").equals(c.getString("status")) && money(c.getString("full")).compareTo(amount) <= 0) {
                list.add(c);
            }
        }
        return list;
    }

    private Object gears(Map<String, String> p) throws Fail {
        Account a = user(p);
        return new JSONObject()
                .fluentPut("platform", new JSONObject().fluentPut("charge_item", GEARS).fluentPut("rate", COIN_RATE)
                        .fluentPut("is_platform_coin", 1).fluentPut("is_pay_platform_coin", 1)
                        .fluentPut("notify_url", base + "coin/notify").fluentPut("balance", a.coins))
                .fluentPut("coupon", new JSONObject().fluentPut("is_coupon", a.coupons.isEmpty() ? 0 : 1).fluentPut("num", a.coupons.size()));
    }

    /**
     * An order for site_uid. The WeChat and Alipay channels answer the pay request and leave the
     * order unpaid; any other channel pays with platform coins at once. A coin top-up (notify_url
     * of the gears) must be a whole number of coins, at least 10, before its coupon.
     */
    private Object createOrder(Map<String, String> p) throws Fail {
        Account a = payer(p.get("site_uid"));
        BigDecimal amount = money(p.get("amount"));
        BigDecimal topUp = money(p.getOrDefault("original_amount", "").isEmpty() ? p.get("amount") : p.get("original_amount"))
                .multiply(BigDecimal.valueOf(COIN_RATE));
        if ((base + "coin/notify").equals(p.get("notify_url")) && (topUp.stripTrailingZeros().scale() > 0 || topUp.intValue() < 10)) {
            throw new Fail(GEARS_CHANGED, "充值档位已变更，请重新选择");
        }
        Order o = new Order();
        o.orderNo = "SDK" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", nextOrder++);
        o.outTradeNo = p.getOrDefault("out_trade_no", "");
        o.account = a.account;
        o.amount = amount.toPlainString();
        o.itemName = p.getOrDefault("item_name", "");
        o.channel = p.getOrDefault("channel", "");
        JSONObject coupon = p.containsKey("coupon") ? JSON.parseObject(p.get("coupon")) : null;
        if (coupon != null) {
            JSONObject own = a.coupons.stream().filter(c -> c.getString("cdkey").equals(coupon.getString("cdkey"))
                    && "0".equals(c.getString("status"))).findFirst().orElse(null);
            if (own == null) throw new Fail(FAIL, "代金券不可用");
            own.put("status", "1");
        }
        String payInfo;
        if (o.channel.equals(String.valueOf(WX_CHANNEL))) {
            JSONObject req = new JSONObject(new TreeMap<>()).fluentPut("appid", wxAppId()).fluentPut("partnerid", appId)
                    .fluentPut("prepayid", "wx" + o.orderNo).fluentPut("noncestr", UUID.randomUUID().toString().replace("-", ""))
                    .fluentPut("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).fluentPut("package", "Sign=WXPay");
            req.put("sign", md5(join(req.getInnerMap()) + "&key=" + appKey).toUpperCase());
            payInfo = req.toJSONString();
        } else if (o.channel.equals(String.valueOf(ALI_CHANNEL))) {
            payInfo = "out_trade_no=" + o.orderNo + "&subject=" + o.itemName + "&total_amount=" + o.amount;
        } else {
            int coins = coins(amount);
            if (a.coins < coins) throw new Fail(FAIL, "平台币余额不足");
            a.coins -= coins;
            o.paid = true;
            payInfo = "";
        }
        orders.put(o.orderNo, o);
        return new JSONObject().fluentPut("ORDER_NO", o.orderNo).fluentPut("PAY_INFO", payInfo);
    }

    private Object status(Order o) throws Fail {
        if (o == null) throw new Fail(FAIL, "订单不存在");
        return new JSONObject().fluentPut("status", o.paid ? 1 : 0);
    }

    private Object checkVersion(Map<String, String> p) {
        int code = Integer.parseInt(p.getOrDefault("version_code", "0"));
        JSONObject data = new JSONObject().fluentPut("update_type", 0).fluentPut("notice_mode", noticeMode);
        if (code < latestVersionCode) {
            data.fluentPut("update_type", updateType).fluentPut("version_name", String.valueOf(latestVersionCode))
                    .fluentPut("update_url", base + "download/update.apk").fluentPut("update_info", "发现新版本 " + latestVersionCode);
        }
        return data;
    }

    /**
     * The host framework's server (the com.dcproxy host of the channel plug-in), answering in plain
     * JSON: the login verify checks the SDK account's token; orders get a host order id; role
     * reports are kept.
     */
    private JSONObject partner(String path, Map<String, String> p) throws Fail {
        partnerPosts.add(new JSONObject(new LinkedHashMap<>(p)).fluentPut("path", path));
        if (path.equals("partner/authlogin")) {
            Token t = tokens.get(p.getOrDefault("ay_token", ""));
            if (t == null || !t.account.equals(p.get("ay_account"))) throw new Fail(TOKEN, "登录已失效，请重新登录");
            return new JSONObject().fluentPut("user_id", "dc" + t.account)
                    .fluentPut("token", UUID.randomUUID().toString().replace("-", "")).fluentPut("username", show(accounts.get(t.account)));
        }
        if (path.equals("partner/order")) {
            if (money(p.get("money")).signum() <= 0) throw new Fail(FAIL, "金额有误");
            return new JSONObject().fluentPut("orderId", "DC" + String.format("%06d", nextOrder++)).fluentPut("payType", 1);
        }
        return new JSONObject();
    }

    /** The update file; a Range request gets 206 with that part. */
    private void download(HttpExchange ex) throws IOException {
        byte[] file = updateFile;
        String range = ex.getRequestHeaders().getFirst("Range");
        downloadRanges.add(range == null ? "" : range);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, OK, "application/vnd.android.package-archive", file);
            return;
        }
        String[] se = range.substring(6).split("-", -1);
        int start = Integer.parseInt(se[0]);
        int end = se[1].isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(se[1]), file.length - 1);
        if (start > end) {
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        byte[] part = Arrays.copyOfRange(file, start, end + 1);
        Pace pace = downloadPace;
        if (pace == null) {
            send(ex, 206, "application/vnd.android.package-archive", part);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(206, part.length);
        try {
            pace.write(ex.getResponseBody(), part);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** How a ranged download's part goes out; stopping short leaves the client waiting, then cut off. */
    public interface Pace {
        void write(OutputStream out, byte[] part) throws IOException, InterruptedException;
    }

    private Account user(Map<String, String> p) throws Fail {
        Token t = tokens.get(p.getOrDefault("token", ""));
        if (t == null) throw new Fail(TOKEN, "登录已失效，请重新登录");
        if (System.currentTimeMillis() - t.issued > TOKEN_LIFE_MS) throw new Fail(EXPIRED, "登录已过期，请重新登录");
        Account a = accounts.get(t.account);
        banned(a);
        return a;
    }

    /** The paying account: known, not banned, and real-named. */
    private Account payer(String account) throws Fail {
        Account a = accounts.get(account == null ? "" : account);
        if (a == null) throw new Fail(FAIL, "账号不存在");
        banned(a);
        if (a.idCard.isEmpty()) throw new Fail(NEED_REAL_NAME, "根据国家规定，充值前请先完成实名认证");
        return a;
    }

    private void banned(Account a) throws Fail {
        if (a.banTime != null) {
            throw new Fail(BANNED, "账号已被封禁").put("ban_info", new JSONObject().fluentPut("account", a.account).fluentPut("ban_time", a.banTime));
        }
    }

    private JSONObject loginData(Account a, boolean created, String plainPwd, Map<String, String> p) throws Fail {
        banned(a);
        String token = p.get("token");
        Token held = tokens.get(token == null ? "" : token);
        if (held == null || !held.account.equals(a.account)) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        tokens.put(token, new Token(a.account));
        return certData(a).fluentPut("account", a.account).fluentPut("pwd", "").fluentPut("alias", a.alias)
                .fluentPut("type", a.type).fluentPut("union_id", "").fluentPut("open_id", a.openId)
                .fluentPut("mobile", a.phone.isEmpty() ? "" : a.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"))
                .fluentPut("is_bind_mobile", a.phone.isEmpty() ? 0 : 1).fluentPut("new_user", created ? 1 : 0)
                .fluentPut("new_game_user", created ? 1 : 0).fluentPut("new_game_user_regtime", a.regTime / 1000)
                .fluentPut("new_user_pwd", plainPwd).fluentPut("online_time", 0).fluentPut("token", token)
                .fluentPut("nick_name", show(a)).fluentPut("show_account", show(a))
                .fluentPut("is_cert", a.idCard.isEmpty() ? "0" : "1");
    }

    /** Age, sex and birth date from the id card; minors get one hour a day. */
    private JSONObject certData(Account a) {
        JSONObject d = new JSONObject().fluentPut("is_adult", 0).fluentPut("age", 0).fluentPut("sex", 0)
                .fluentPut("birth_date", "").fluentPut("left_play_time", 0).fluentPut("msg", "");
        if (!a.idCard.isEmpty()) {
            LocalDate birth = LocalDate.parse(a.idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            int age = Period.between(birth, LocalDate.now()).getYears();
            d.fluentPut("age", age).fluentPut("is_adult", age >= 18 ? 1 : 0).fluentPut("birth_date", birth.toString())
                    .fluentPut("sex", (a.idCard.charAt(16) - '0') % 2 == 1 ? 1 : 2);
            if (age < 18) {
                d.fluentPut("left_play_time", minorSeconds).fluentPut("msg", "根据国家防沉迷规定，未成年人每日仅可游戏1小时");
            }
        }
        return d;
    }

    private Account newAccount(String name, String type) {
        Account a = new Account();
        a.account = name != null ? name : String.valueOf(nextAccount++);
        a.type = type;
        a.regTime = System.currentTimeMillis();
        accounts.put(a.account, a);
        return a;
    }

    private Account byPhone(String phone) {
        return accounts.values().stream().filter(a -> !a.phone.isEmpty() && a.phone.equals(phone)).findFirst().orElse(null);
    }

    private String phone(Map<String, String> p) throws Fail {
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}")) throw new Fail(FAIL, "手机号格式错误");
        return phone;
    }

    /** A code is good once. */
    private void useCode(String phone, String code) throws Fail {
        if (code == null || !code.equals(smsCodes.get(phone))) throw new Fail(FAIL, "验证码错误");
        smsCodes.remove(phone);
    }

    private String openId(String sessionId) throws Fail {
        if (sessionId == null || sessionId.isEmpty()) throw new Fail(FAIL, "微信授权失败");
        return "o" + md5(sessionId).substring(0, 27);
    }

    private String wxAppId() {
        return "wx" + md5(appId).substring(0, 16);
    }

    private static String show(Account a) {
        return a.alias.isEmpty() ? a.account : a.alias;
    }

    /** 18 characters: 17 digits, a valid birth date, and the ISO 7064 check character. */
    static boolean validId(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        try {
            LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static int coins(BigDecimal yuan) {
        return yuan.multiply(BigDecimal.valueOf(COIN_RATE)).setScale(0, RoundingMode.CEILING).intValue();
    }

    private static BigDecimal money(String s) throws Fail {
        try {
            return new BigDecimal(s);
        } catch (RuntimeException e) {
            throw new Fail(FAIL, "金额有误");
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return p;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** "k=v&..." in the map's order, as HttpUtil.getParamStr makes it. */
    private static String join(Map<String, ?> p) {
        StringBuilder sb = new StringBuilder();
        p.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(v));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static final class Account {
        public String account, type, pwd = "", alias = "", phone = "", openId = "", realName = "", idCard = "";
        /** Set: the account is banned until then (answers 410). */
        public String banTime;
        public int coins;
        /** CouponBean.DataBean as JSON; status "0" unused. */
        public final List<JSONObject> coupons = new CopyOnWriteArrayList<>();
        public long regTime;
    }

    public static final class Order {
        public String orderNo, outTradeNo, account, amount, itemName, channel;
        public boolean paid;
    }

    /** A data-centre post: its Authorization header and JSON body. */
    public static final class Post {
        public final String authorization, body;

        Post(String authorization, String body) {
            this.authorization = authorization;
            this.body = body;
        }
    }

    private static final class Token {
        final String account;
        final long issued = System.currentTimeMillis();

        Token(String account) {
            this.account = account;
        }
    }

    private interface Api {
        Object handle(Map<String, String> params) throws Fail;
    }

    /** An error reply: HTTP status and envelope code alike (407 excepted, see serve). */
    private static final class Fail extends Exception {
        final JSONObject reply;

        Fail(int code, String msg) {
            super(msg);
            reply = new JSONObject().fluentPut("code", code).fluentPut("msg", msg);
        }

        Fail put(String key, Object value) {
            reply.put(key, value);
            return this;
        }
    }
}
