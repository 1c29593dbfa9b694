// Stand-in for the app's backend (stubs/backend), used for runs and tests: the state, seeded from
// /seed.json, and the reply to each call of shared/backend-api.md, computed from the request and the state.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

final class Backend {
    static final String HOST = "http://m.api.reader.example";
    private static final String JSON = "application/json; charset=utf-8";

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class Chapter {
        String id, title, text;
        int ordinal, fee;
    }

    static final class Book {
        String id, name, author, intro, category, channel, over, tags, words;
        int popularity;
        boolean pick;
        long updatedAt;
        final List<Chapter> chapters = new ArrayList<>();

        boolean free() {
            return chapters.stream().allMatch(c -> c.fee == 0);
        }
    }

    static final class Coupon {
        String id, source;
        int value, used;
        long valid, invalid;

        int rest() { return value - used; }

        boolean usable(long now) { return used < value && invalid >= now; }
    }

    static final class Account {
        String userId, openId, token, nickName, headImgurl, sex = "", language = "zh_CN", phone, wx;
        int coin, tickets;
        final Set<String> categories = new LinkedHashSet<>(), bought = new HashSet<>();
        final Map<String, String> tasks = new HashMap<>();            // "2" phone, "11" WeChat, "4" batch buy
        final LinkedHashMap<String, Long> shelf = new LinkedHashMap<>(), reads = new LinkedHashMap<>();
        final Map<String, Set<String>> readChapters = new HashMap<>();
        final Map<LocalDate, String> signs = new HashMap<>();          // "1" signed, "4" retro-signed
        final List<Coupon> coupons = new ArrayList<>();
        final List<JSONObject> purchases = new ArrayList<>(), orders = new ArrayList<>();
    }

    private final JSONObject seed, rules;
    private final Map<String, Book> books = new LinkedHashMap<>();
    private final Map<String, Chapter> chapters = new HashMap<>();
    private final Map<String, JSONObject> categories = new LinkedHashMap<>(), products = new LinkedHashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> rotation = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Random random = new Random();
    private final byte[] cover;
    private int nextUserId = 10001, nextId = 1;

    Backend() {
        try {
            seed = new JSONObject(new String(resource("/seed.json"), StandardCharsets.UTF_8));
            cover = resource("/cover.png");
            rules = seed.getJSONObject("rules");
            for (JSONObject c : list(seed.getJSONArray("categories"))) categories.put(c.getString("id"), c);
            for (JSONObject p : list(seed.getJSONArray("products"))) products.put(p.getString("id"), p);
            for (JSONObject o : list(seed.getJSONArray("books"))) {
                Book b = new Book();
                b.id = o.getString("bookId");
                b.name = o.getString("name");
                b.author = o.getString("author");
                b.intro = o.getString("introduce");
                b.category = o.getString("category");
                b.channel = o.getString("channel");
                b.over = o.getString("over");
                b.tags = o.getString("tags");
                b.words = o.getString("wordCount");
                b.popularity = o.getInt("popularity");
                b.pick = o.optBoolean("pick");
                b.updatedAt = o.getLong("updatedAt");
                for (JSONObject co : list(o.getJSONArray("chapters"))) {
                    Chapter c = new Chapter();
                    c.ordinal = b.chapters.size() + 1;
                    c.id = String.format("%s-%04d", b.id, c.ordinal);
                    c.title = co.getString("title");
                    c.text = co.getString("content");
                    c.fee = co.getInt("fee");
                    b.chapters.add(c);
                    chapters.put(c.id, c);
                }
                books.put(b.id, b);
            }
            for (JSONObject o : list(seed.getJSONArray("accounts"))) {
                Account a = newAccount(o.getString("openId"));
                a.nickName = o.optString("nickName", a.nickName);
                a.sex = o.optString("sex", "");
                a.phone = o.optString("phone", null);
                a.wx = o.optString("wxUnionId", null);
                a.coin = o.optInt("coin");
                a.tickets = o.optInt("tickets");
                if (a.phone != null) a.tasks.put("2", "1");
                if (a.wx != null) a.tasks.put("11", "1");
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("stub backend: bad seed", e);
        }
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = Backend.class.getResourceAsStream(name);
        if (in == null) throw new IOException("missing resource " + name);
        try {
            return BackendServer.readAll(in);
        } finally {
            in.close();
        }
    }

    synchronized String smsCode(String phone) {
        return sms.get(phone);
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Reply handle(String path, Map<String, String> p, byte[] file) throws JSONException, IOException {
        if (path.startsWith("/img/")) {
            byte[] img = uploads.containsKey(path) ? uploads.get(path) : cover;
            return new Reply(200, img.length > 0 && img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
        }
        if (path.startsWith("/htmlFile/") && !path.contains("..")) {
            try {
                return new Reply(200, "text/html; charset=utf-8", resource(path));
            } catch (IOException e) {
                return new Reply(404, "text/html; charset=utf-8", "<h3>404</h3>".getBytes(StandardCharsets.UTF_8));
            }
        }
        JSONObject o = api(path, p, file);
        if (o == null) return new Reply(404, JSON, err("接口不存在").toString().getBytes(StandardCharsets.UTF_8));
        return new Reply(200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject api(String path, Map<String, String> p, byte[] file) throws JSONException {
        Account a = null;
        String token = p.get("accessToken");
        for (Account x : accounts) if (x.token.equals(token)) a = x;
        if (path.startsWith("/mobile/auth/") && a == null) return err("请先登录");
        String[] seg = path.split("/");
        String id = seg[seg.length - 1];
        if (path.startsWith("/mobile/book/detail/")) return detail(id, a);
        if (path.startsWith("/mobile/book/chapterList/")) return chapterList(id, a, p);
        if (path.startsWith("/mobile/book/content/") && seg.length == 6) return chapterText(seg[4], id, a);
        if (path.startsWith("/mobile/post/")) return post(seg.length > 3 ? seg[3] : "", id, p);
        switch (path) {
            case "/mobile/user/register": return register(p);
            case "/mobile/user/login": return login(p);
            case "/mobile/getSmsCodeAndValiPhone": return findPhone(p.get("phone")) == null ? err("该手机号未注册") : sendSms(p);
            case "/mobile/getSmsCode": return sendSms(p);
            case "/mobile/auth/user/bindPhone": return bindPhone(a, p);
            case "/mobile/auth/wx/isBound": return ok(findWx(wxId(p)) != null, "ok");
            case "/wx/userInfo/save": return wxLogin(p);
            case "/mobile/auth/user/bindWx": return bindWx(a, p);
            case "/mobile/auth/user/getUserInfo": return ok(userInfo(a), "ok");
            case "/mobile/auth/user/update": return update(a, p);
            case "/mobile/auth/user/saveUserCategory": return saveCategories(a, p);
            case "/mobile/auth/user/getBookShelfList": return shelf(a);
            case "/mobile/auth/user/addBookShelf": return addShelf(a, p);
            case "/mobile/auth/user/delBookShelf": return delShelf(a, p);
            case "/mobile/book/index": return index(a, p);
            case "/mobile/book/switchCategory": return switchCategory(p);
            case "/mobile/book/getSpecialEnd": return specialEnd(p);
            case "/mobile/book/getCategory": return categories(p);
            case "/mobile/book/search": return categorySearch(p);
            case "/mobile/auth/chapter/downloadSelectList": return selectList(a, p);
            case "/mobile/auth/chapter/bundleBuy": return bundleBuy(a, p);
            case "/mobile/auth/book/getHotRecomBooks": return ok(books(sorted(books.values(), 10)), "ok");
            case "/mobile/book/searchList": return searchList(p);
            case "/mobile/auth/user/getReaderRecordList": return ok(books(newestFirst(a.reads)), "ok");
            case "/mobile/auth/user/signStatus": return ok(a.signs.containsKey(today()) ? "1" : "0", "ok");
            case "/mobile/auth/user/getUserTask": return userTask(a);
            case "/mobile/auth/user/signTask": return a.signs.containsKey(today()) ? err("今日已签到") : ok(sign(a, today(), "1"), "签到成功");
            case "/mobile/auth/user/addSign": return addSign(a, p);
            case "/mobile/auth/user/receiveCoupons": return receiveCoupons(a, p);
            case "/mobile/auth/user/bookCouponsList": return couponsList(a);
            case "/mobile/auth/user/unusedCouponsList": return couponGroup(a, p);
            case "/mobile/auth/user/getTodayCoupons": return todayCoupons(a);
            case "/mobile/auth/config/getRechargeList": return ok(new JSONArray(products.values()), "ok");
            case "/mobile/auth/user/saveUserOrder": return saveOrder(a, p);
            case "/mobile/auth/user/getOrderResult": return orderResult(a, p);
            case "/mobile/auth/user/getBuyRecordList": return ok(content(new JSONArray(reversed(a.purchases))), "ok");
            case "/mobile/auth/user/getRechargeRecordList": return ok(content(new JSONArray(reversed(a.orders))), "ok");
            case "/mobile/book/getQuestionType": return ok(seed.getJSONArray("questionTypes"), "ok");
            case "/mobile/book/saveFeedback": return saveFeedback(a, p);
            case "/mobile/book/getVersionInfo": return version(p);
            case "/mobile/auth/file/uploadFile": return upload(a, file);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject ok(Object data, String msg) throws JSONException {
        return new JSONObject().put("code", "200").put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
    }

    static JSONObject err(String msg) throws JSONException {
        return new JSONObject().put("errorMsg", msg);
    }

    /** A form or query value, or null when missing, empty or the text "null". */
    private static String val(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static <T> List<T> reversed(List<T> l) {
        List<T> r = new ArrayList<>(l);
        java.util.Collections.reverse(r);
        return r;
    }

    private static JSONObject content(JSONArray items) throws JSONException {
        return new JSONObject().put("content", items);
    }

    private static long now() { return System.currentTimeMillis(); }

    private static LocalDate today() { return LocalDate.now(); }

    private static long endOf(LocalDate d) {
        return d.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
    }

    private String newId(String prefix) { return prefix + (nextId++); }

    private Account newAccount(String openId) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.openId = openId;
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.nickName = "书友" + a.userId;
        a.headImgurl = HOST + "/img/avatar/default.png";
        accounts.add(a);
        return a;
    }

    private Account findOpenId(String openId) {
        for (Account a : accounts) if (a.openId.equals(openId)) return a;
        return null;
    }

    private Account findPhone(String phone) {
        for (Account a : accounts) if (phone != null && phone.equals(a.phone)) return a;
        return null;
    }

    private Account findWx(String wx) {
        for (Account a : accounts) if (wx != null && wx.equals(a.wx)) return a;
        return null;
    }

    private static String wxId(Map<String, String> p) {
        return val(p, "unionid") != null ? val(p, "unionid") : val(p, "openid");
    }

    private JSONObject book(Book b) throws JSONException {
        return new JSONObject().put("bookId", b.id).put("name", b.name).put("author", b.author)
                .put("bookPic", HOST + "/img/cover/" + b.id + ".png").put("introduce", b.intro)
                .put("category", b.category).put("categoryStr", categories.get(b.category).getString("name"))
                .put("wordCount", b.words).put("over", b.over);
    }

    private JSONArray books(Collection<Book> l) throws JSONException {
        JSONArray a = new JSONArray();
        for (Book b : l) a.put(book(b));
        return a;
    }

    private List<Book> newestFirst(Map<String, Long> m) {
        List<String> ids = new ArrayList<>(m.keySet());
        ids.sort(Comparator.comparing(m::get).reversed());
        return ids.stream().map(books::get).collect(Collectors.toList());
    }

    /** Books sorted by popularity, most popular first, at most max of them. */
    private static List<Book> sorted(Collection<Book> l, int max) {
        return l.stream().sorted(Comparator.comparingInt((Book b) -> -b.popularity)).limit(max).collect(Collectors.toList());
    }

    private List<Book> channel(String ch) {
        return books.values().stream().filter(b -> b.channel.equals(ch)).collect(Collectors.toList());
    }

    private static String channelOf(Map<String, String> p) {
        return "0".equals(p.get("sex")) ? "0" : "1";
    }

    private Book bookOf(Map<String, String> p) {
        return books.get(String.valueOf(p.get("bookId")));
    }

    // ---------------------------------------------------------------- account

    private JSONObject register(Map<String, String> p) throws JSONException {
        String device = val(p, "deviceId");
        if (device == null) return err("参数错误");
        if (findOpenId(device) == null) newAccount(device);
        return ok(null, "ok");
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        Account a;
        String openId = val(p, "openId"), phone = val(p, "phone");
        if (openId != null) {
            a = findOpenId(openId);
            if (a == null) a = newAccount(openId);
        } else if (phone != null) {
            a = findPhone(phone);
            if (a == null) return err("该手机号未注册");
            if (!String.valueOf(p.get("code")).equals(sms.get(phone))) return err("验证码错误");
        } else {
            return err("参数错误");
        }
        return ok(new JSONObject().put("accessToken", a.token).put("openId", a.openId), "登录成功");
    }

    private JSONObject sendSms(Map<String, String> p) throws JSONException {
        String phone = val(p, "phone");
        if (phone == null) return err("请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, code);
        // This stub never sends a text message. The code is only printed to standard output and
        // kept in the sms map, where smsCode and the login and bind checks read it back.
        System.out.println("[sms] " + phone + " code " + code);
        return ok(null, "验证码已发送");
    }

    private JSONObject bindPhone(Account a, Map<String, String> p) throws JSONException {
        String phone = val(p, "phone");
        if (phone == null || !String.valueOf(p.get("code")).equals(sms.get(phone))) return err("验证码错误");
        Account other = findPhone(phone);
        if (other != null && other != a) return err("该手机号已绑定其他账号");
        if (a.phone != null) return err("已绑定手机号");
        a.phone = phone;
        task(a, "2", "0", "1");
        return ok(null, "绑定成功");
    }

    private static void task(Account a, String type, String from, String to) {
        if (task(a, type).equals(from)) a.tasks.put(type, to);
    }

    private static String task(Account a, String type) {
        String s = a.tasks.get(type);
        return s == null ? "0" : s;
    }

    private JSONObject wxLogin(Map<String, String> p) throws JSONException {
        Account a = findWx(wxId(p));
        if (a == null) return err("该账号未绑定");
        return ok(new JSONObject().put("openId", a.openId).put("accessToken", a.token), "登录成功");
    }

    private JSONObject bindWx(Account a, Map<String, String> p) throws JSONException {
        String wx = wxId(p);
        if (wx == null) return err("参数错误");
        if (findWx(wx) != null) return ok(true, "该微信已绑定");
        if (a.wx != null) return err("已绑定微信");
        a.wx = wx;
        task(a, "11", "0", "1");
        return ok(false, "绑定成功");
    }

    private JSONObject userInfo(Account a) throws JSONException {
        return new JSONObject().put("userId", a.userId).put("nickName", a.nickName).put("headImgurl", a.headImgurl)
                .put("sex", a.sex).put("language", a.language)
                .put("phone", a.phone == null ? JSONObject.NULL : a.phone)
                .put("wxUnionId", a.wx == null ? JSONObject.NULL : a.wx)
                .put("coin", a.coin).put("coupons", couponBalance(a));
    }

    private JSONObject update(Account a, Map<String, String> p) throws JSONException {
        if (val(p, "nickName") != null) a.nickName = val(p, "nickName");
        if (val(p, "headImage") != null) a.headImgurl = val(p, "headImage");
        if (val(p, "sex") != null) a.sex = val(p, "sex");
        return ok(null, "修改成功");
    }

    private JSONObject saveCategories(Account a, Map<String, String> p) throws JSONException {
        a.categories.clear();
        for (String c : String.valueOf(p.get("categoryIds")).split(",")) if (categories.containsKey(c)) a.categories.add(c);
        return ok(null, "保存成功");
    }

    private JSONObject upload(Account a, byte[] file) throws JSONException {
        if (file == null || file.length == 0) return err("请选择图片");
        String path = "/img/upload/u" + a.userId + "-" + now() + ".jpg";
        uploads.put(path, file);
        return ok(HOST + path, "上传成功");
    }

    // ---------------------------------------------------------------- shelf

    private JSONObject shelf(Account a) throws JSONException {
        JSONArray l = new JSONArray();
        for (Book b : newestFirst(a.shelf)) {
            Set<String> read = a.readChapters.get(b.id);
            Long last = a.reads.get(b.id);
            l.put(book(b).put("updatedAt", String.valueOf(b.updatedAt))
                    .put("readNum", String.valueOf(read == null ? 0 : read.size()))
                    .put("allNum", String.valueOf(b.chapters.size()))
                    .put("isUpdate", last == null || b.updatedAt > last ? "0" : "1"));
        }
        return ok(l, "ok");
    }

    private JSONObject addShelf(Account a, Map<String, String> p) throws JSONException {
        Book b = bookOf(p);
        if (b == null) return err("书籍不存在");
        if (!a.shelf.containsKey(b.id)) a.shelf.put(b.id, now());
        return ok(null, "添加成功");
    }

    private JSONObject delShelf(Account a, Map<String, String> p) throws JSONException {
        for (String id : String.valueOf(p.get("bookIds")).split(",")) a.shelf.remove(id);
        return ok(null, "删除成功");
    }

    // ---------------------------------------------------------------- storefront and catalogue

    private JSONObject index(Account a, Map<String, String> p) throws JSONException {
        String ch = channelOf(p);
        List<Book> all = channel(ch);
        JSONArray banners = new JSONArray();
        for (JSONObject o : list(seed.getJSONArray("banners")))
            if (o.getString("channel").equals(ch))
                banners.put(new JSONObject().put("id", o.getString("id")).put("title", o.getString("title"))
                        .put("image", HOST + "/img/banner/" + o.getString("id") + ".png").put("url", o.getString("bookId")));
        List<Book> like = new ArrayList<>();
        if (a != null) for (Book b : sorted(all, 99)) if (a.categories.contains(b.category)) like.add(b);
        for (Book b : sorted(all, 99)) if (!like.contains(b)) like.add(b);
        return ok(new JSONObject().put("Banner", banners)
                .put("JinPin", books(sorted(all, 3)))
                .put("ZhuBianLiJian", books(sorted(all.stream().filter(b -> b.pick).collect(Collectors.toList()), 6)))
                .put("WanBen", books(sorted(all.stream().filter(b -> !b.over.equals("0")).collect(Collectors.toList()), 6)))
                .put("XianMian", books(freeBooks(ch)))
                .put("XiHuan", books(like.subList(0, Math.min(6, like.size()))))
                .put("woman", books(freeBooks("0")))
                .put("man", books(freeBooks("1"))), "ok");
    }

    private List<Book> freeBooks(String ch) {
        return sorted(channel(ch).stream().filter(Book::free).collect(Collectors.toList()), 6);
    }

    private JSONObject switchCategory(Map<String, String> p) throws JSONException {
        String ch = channelOf(p);
        List<JSONObject> cats = new ArrayList<>();
        for (JSONObject c : categories.values())
            if (c.getString("channel").equals(ch) && inCategory(c.getString("id")).size() > 0) cats.add(c);
        int n = rotation.containsKey(ch) ? rotation.get(ch) + 1 : 0;
        rotation.put(ch, n);
        JSONObject c = cats.get(n % cats.size());
        return ok(new JSONObject().put("categoryStr", c.getString("name")).put("categoryId", c.getString("id"))
                .put("platformBookList", books(sorted(inCategory(c.getString("id")), 6))), "ok");
    }

    private List<Book> inCategory(String id) {
        return books.values().stream().filter(b -> b.category.equals(id)).collect(Collectors.toList());
    }

    private JSONObject specialEnd(Map<String, String> p) throws JSONException {
        List<Book> over = channel(channelOf(p)).stream().filter(b -> !b.over.equals("0")).collect(Collectors.toList());
        List<Book> classic = new ArrayList<>(over), latest = new ArrayList<>(over), promising = sorted(over, 99);
        classic.sort(Comparator.comparingLong((Book b) -> -Long.parseLong(b.words)));
        latest.sort(Comparator.comparingLong((Book b) -> -b.updatedAt));
        java.util.Collections.reverse(promising);
        return ok(new JSONObject().put("JinPin", books(sorted(over, 3))).put("JinDian", books(classic))
                .put("ZuiXin", books(latest)).put("QianLi", books(promising)), "ok");
    }

    private JSONObject categories(Map<String, String> p) throws JSONException {
        String sex = String.valueOf(p.get("sex"));
        JSONObject d = new JSONObject();
        for (String ch : new String[]{"1", "0"}) {
            if (!sex.equals(ch) && (sex.equals("1") || sex.equals("0"))) continue;
            JSONArray l = new JSONArray();
            for (JSONObject c : categories.values())
                if (c.getString("channel").equals(ch))
                    l.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                            .put("url", HOST + "/img/cat/" + c.getString("id") + ".png"));
            d.put(ch.equals("1") ? "man" : "woman", l);
        }
        return ok(d, "ok");
    }

    private JSONObject categorySearch(Map<String, String> p) throws JSONException {
        String ch = val(p, "channel"), cat = val(p, "categoryId"), end = val(p, "end"), words = val(p, "wordNum");
        List<Book> l = new ArrayList<>();
        for (Book b : books.values()) {
            long w = Long.parseLong(b.words);
            if ((ch == null || ch.equals(b.channel)) && (cat == null || cat.equals(b.category))
                    && (end == null || end.equals("0") || end.equals("1") == b.over.equals("0"))
                    && (words == null || words.equals("0") || words.equals("1") == w < 1000000)) l.add(b);
        }
        String sort = String.valueOf(p.get("sortType"));
        if (sort.equals("2")) l.sort(Comparator.comparingLong((Book b) -> -b.updatedAt));
        else if (sort.equals("3")) l.sort(Comparator.comparingLong((Book b) -> -Long.parseLong(b.words)));
        else l = sorted(l, 999);
        return ok(content(books(l)), "ok");
    }

    private JSONObject searchList(Map<String, String> p) throws JSONException {
        String q = String.valueOf(p.containsKey("search") ? p.get("search") : "").trim().toLowerCase(Locale.ROOT);
        int max = 10;
        try {
            max = Integer.parseInt(p.get("pageSize"));
        } catch (RuntimeException ignored) {
            // default page
        }
        List<Book> l = new ArrayList<>();
        for (Book b : books.values())
            if (b.name.toLowerCase(Locale.ROOT).contains(q) || b.author.toLowerCase(Locale.ROOT).contains(q)) l.add(b);
        return ok(content(books(l.subList(0, Math.min(max, l.size())))), "ok");
    }

    // ---------------------------------------------------------------- books, chapters, buying

    private JSONObject detail(String id, Account a) throws JSONException {
        Book b = books.get(id);
        if (b == null) return err("书籍不存在");
        return ok(book(b).put("channel", b.channel).put("tags", b.tags)
                .put("addShelf", a != null && a.shelf.containsKey(id) ? "1" : "0")
                .put("charge", b.free() ? "0" : "1")
                .put("recent", b.chapters.get(b.chapters.size() - 1).title)
                .put("updatedAt", String.valueOf(b.updatedAt)), "ok");
    }

    private JSONObject chapterList(String id, Account a, Map<String, String> p) throws JSONException {
        Book b = books.get(id);
        if (b == null) return err("书籍不存在");
        int max = Integer.MAX_VALUE;
        try {
            max = Integer.parseInt(p.get("pageSize"));
        } catch (RuntimeException ignored) {
            // all chapters
        }
        JSONArray l = new JSONArray();
        for (Chapter c : b.chapters.subList(0, Math.min(max, b.chapters.size()))) {
            boolean paid = a != null && a.bought.contains(c.id);
            l.put(new JSONObject().put("chapterId", c.id).put("bookId", b.id).put("title", c.title)
                    .put("ordinal", String.valueOf(c.ordinal)).put("volumeId", "v1")
                    .put("charge", c.fee > 0 ? "1" : "0").put("pay", paid ? "1" : "0")
                    .put("needPay", c.fee > 0 && !paid ? "1" : "0").put("fee", String.valueOf(c.fee)));
        }
        return ok(content(l), "ok");
    }

    private JSONObject chapterText(String bookId, String chapterId, Account a) throws JSONException {
        Chapter c = chapters.get(chapterId);
        if (c == null || !chapterId.startsWith(bookId + "-")) return err("章节不存在");
        if (c.fee > 0 && (a == null || !a.bought.contains(c.id))) return err("该章节需要购买");
        if (a != null) {
            a.reads.remove(bookId);
            a.reads.put(bookId, now());
            a.readChapters.computeIfAbsent(bookId, k -> new HashSet<>()).add(chapterId);
        }
        return ok(new JSONObject().put("chapterName", c.title).put("content", c.text).put("fee", String.valueOf(c.fee)), "ok");
    }

    // The bundle options: type, title, number of chapters (0 = all), price in percent.
    private static final String[][] OPTIONS = {{"1", "后2章", "2", "100"}, {"2", "后5章", "5", "90"}, {"3", "全本", "0", "80"}};

    /** The charged chapters of the book, not yet bought by the account, that the option covers. */
    private List<Chapter> option(Account a, Book b, String[] o) {
        List<Chapter> l = new ArrayList<>();
        int n = Integer.parseInt(o[2]);
        for (Chapter c : b.chapters) if (c.fee > 0 && !a.bought.contains(c.id) && (n == 0 || l.size() < n)) l.add(c);
        return l;
    }

    private JSONObject selectList(Account a, Map<String, String> p) throws JSONException {
        Book b = bookOf(p);
        if (b == null) return err("书籍不存在");
        int coupons = couponBalance(a);
        JSONArray l = new JSONArray();
        for (String[] o : OPTIONS) {
            List<Chapter> cs = option(a, b, o);
            int before = cs.stream().mapToInt(c -> c.fee).sum(), price = before * Integer.parseInt(o[3]) / 100;
            int byCoupons = Math.min(coupons, price);
            l.put(new JSONObject().put("type", o[0]).put("title", o[1])
                    .put("discount", o[3].equals("100") ? "" : (Integer.parseInt(o[3]) / 10) + "折")
                    .put("totalPrice", String.valueOf(price)).put("discountBefore", String.valueOf(before))
                    .put("couponsUsing", String.valueOf(byCoupons)).put("coinUsing", String.valueOf(price - byCoupons))
                    .put("totalFeeNum", String.valueOf(cs.size())).put("enough", coupons + a.coin >= price ? "1" : "0"));
        }
        return ok(new JSONObject().put("coin", String.valueOf(a.coin)).put("coupons", String.valueOf(coupons)).put("selectList", l), "ok");
    }

    private JSONObject bundleBuy(Account a, Map<String, String> p) throws JSONException {
        Book b = bookOf(p);
        if (b == null) return err("书籍不存在");
        String[] o = null;
        for (String[] x : OPTIONS) if (x[0].equals(p.get("type"))) o = x;
        if (o == null) return err("参数错误");
        List<Chapter> cs = option(a, b, o);
        if (cs.isEmpty()) return err("没有需要购买的章节");
        int price = cs.stream().mapToInt(c -> c.fee).sum() * Integer.parseInt(o[3]) / 100;
        int coupons = couponBalance(a), byCoupons = Math.min(coupons, price);
        if (coupons + a.coin < price) return err("余额不足");
        spendCoupons(a, byCoupons);
        a.coin -= price - byCoupons;
        JSONArray ids = new JSONArray();
        for (Chapter c : cs) {
            a.bought.add(c.id);
            ids.put(c.id);
        }
        a.purchases.add(new JSONObject().put("bookName", b.name).put("title", o[1]).put("coin", String.valueOf(price - byCoupons))
                .put("coupons", String.valueOf(byCoupons)).put("isAuto", "0").put("createdAt", String.valueOf(now())));
        task(a, "4", "0", "1");
        return ok(new JSONObject().put("feeChapterIds", ids), "购买成功");
    }

    // ---------------------------------------------------------------- sign-in and tasks

    private JSONObject sign(Account a, LocalDate day, String status) throws JSONException {
        a.signs.put(day, status);
        YearMonth month = YearMonth.from(day);
        int days = (int) a.signs.keySet().stream().filter(d -> YearMonth.from(d).equals(month)).count();
        int daily = rules.getInt("signCoupons"), milestone = rules.getJSONObject("milestones").optInt(String.valueOf(days));
        int full = days == Math.min(rules.getInt("fullDays"), month.lengthOfMonth()) ? rules.getInt("fullCoupons") : 0;
        grant(a, daily, "1");
        grant(a, milestone, "1");
        grant(a, full, "1");
        return new JSONObject().put("signDay", days).put("signCoupons", String.valueOf(daily))
                .put("signDayCoupons", String.valueOf(milestone)).put("signFullCoupons", String.valueOf(full));
    }

    private JSONObject addSign(Account a, Map<String, String> p) throws JSONException {
        LocalDate d;
        try {
            d = LocalDate.parse(String.valueOf(p.get("date")));
        } catch (RuntimeException e) {
            return err("该日期不可补签");
        }
        if (!YearMonth.from(d).equals(YearMonth.now()) || !d.isBefore(today()) || a.signs.containsKey(d)) return err("该日期不可补签");
        int coin = 0;
        if (a.tickets > 0) a.tickets--;
        else if (a.coin >= rules.getInt("retroSignCoin")) a.coin -= coin = rules.getInt("retroSignCoin");
        else return err("书币不足");
        return ok(sign(a, d, "4").put("addSignCoupons", coin == 0 ? "1" : "0").put("usedCoin", String.valueOf(coin)), "补签成功");
    }

    private JSONObject userTask(Account a) throws JSONException {
        JSONArray month = new JSONArray();
        int signed = 0, missed = 0;
        LocalDate today = today();
        YearMonth ym = YearMonth.from(today);
        for (int i = 1; i <= ym.lengthOfMonth(); i++) {
            LocalDate d = ym.atDay(i);
            String s = a.signs.get(d);
            if (s != null) signed++;
            else s = d.isBefore(today) ? "2" : "3";
            if (s.equals("2")) missed++;
            month.put(new JSONObject().put("date", d.toString()).put("day", String.valueOf(i)).put("status", s));
        }
        return ok(new JSONObject().put("signStatus", a.signs.containsKey(today) ? "1" : "0").put("signDay", signed)
                .put("addSignDay", String.valueOf(missed)).put("addCouponsNum", a.tickets)
                .put("phoneBindStatus", task(a, "2")).put("wxBindStatus", task(a, "11")).put("batchStatus", task(a, "4"))
                .put("signMonthData", month), "ok");
    }

    private JSONObject receiveCoupons(Account a, Map<String, String> p) throws JSONException {
        String type = String.valueOf(p.get("type"));
        if (!rules.getJSONObject("taskCoupons").has(type) || !task(a, type).equals("1")) return err("不可领取");
        grant(a, rules.getJSONObject("taskCoupons").getInt(type), type);
        a.tasks.put(type, "2");
        return ok(null, "领取成功");
    }

    // ---------------------------------------------------------------- coupons

    private void grant(Account a, int value, String source) {
        if (value <= 0) return;
        Coupon c = new Coupon();
        c.id = newId("cp");
        c.value = value;
        c.source = source;
        c.valid = now();
        c.invalid = endOf(today().plusDays(rules.optInt("couponDays", 30)));
        a.coupons.add(c);
    }

    private static int couponBalance(Account a) {
        long now = now();
        return a.coupons.stream().filter(c -> c.usable(now)).mapToInt(Coupon::rest).sum();
    }

    private static void spendCoupons(Account a, int amount) {
        long now = now();
        List<Coupon> l = a.coupons.stream().filter(c -> c.usable(now)).sorted(Comparator.comparingLong(c -> c.invalid))
                .collect(Collectors.toList());
        for (Iterator<Coupon> it = l.iterator(); amount > 0 && it.hasNext(); ) {
            Coupon c = it.next();
            int use = Math.min(amount, c.rest());
            c.used += use;
            amount -= use;
        }
    }

    private JSONObject coupon(Coupon c, String status) throws JSONException {
        return new JSONObject().put("id", c.id).put("couponsValue", String.valueOf(c.value))
                .put("couponsUsed", String.valueOf(c.used)).put("status", status).put("source", c.source)
                .put("validTime", String.valueOf(c.valid)).put("invalidTime", String.valueOf(c.invalid));
    }

    private JSONObject couponsList(Account a) throws JSONException {
        long now = now();
        TreeMap<Long, int[]> groups = new TreeMap<>();
        JSONArray used = new JSONArray(), unused = new JSONArray();
        for (Coupon c : a.coupons) {
            if (c.usable(now)) {
                int[] g = groups.computeIfAbsent(c.invalid, k -> new int[2]);
                g[0] += c.value;
                g[1] += c.used;
            } else {
                used.put(coupon(c, c.used >= c.value ? "1" : "2"));
            }
        }
        for (Map.Entry<Long, int[]> g : groups.entrySet())
            unused.put(new JSONObject().put("couponsValue", String.valueOf(g.getValue()[0]))
                    .put("couponsUsed", String.valueOf(g.getValue()[1]))
                    .put("couponsRest", String.valueOf(g.getValue()[0] - g.getValue()[1]))
                    .put("invalidTime", String.valueOf(g.getKey())));
        return ok(new JSONObject().put("unusedCoupons", unused).put("usedCoupons", used), "ok");
    }

    private JSONObject couponGroup(Account a, Map<String, String> p) throws JSONException {
        JSONArray l = new JSONArray();
        long now = now();
        for (Coupon c : a.coupons)
            if (c.usable(now) && String.valueOf(c.invalid).equals(p.get("invalidTime"))) l.put(coupon(c, "0"));
        return ok(l, "ok");
    }

    private JSONObject todayCoupons(Account a) throws JSONException {
        long now = now(), end = endOf(today());
        return ok(a.coupons.stream().filter(c -> c.usable(now) && c.invalid <= end).mapToInt(Coupon::rest).sum(), "ok");
    }

    // ---------------------------------------------------------------- orders

    private JSONObject saveOrder(Account a, Map<String, String> p) throws JSONException {
        JSONObject product = products.get(String.valueOf(p.get("productId")));
        if (product == null) return err("请选择充值金额");
        String source = "1".equals(p.get("source")) ? "1" : "0";
        String num = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", nextId++);
        long time = now();
        a.orders.add(new JSONObject().put("orderNum", num).put("productId", product.getString("id"))
                .put("money", product.getString("money")).put("coin", product.getString("coin"))
                .put("paySource", source).put("status", "0").put("createdAt", time).put("updatedAt", time));
        JSONObject d = new JSONObject().put("orderNum", num);
        if (source.equals("1")) {
            // This stub returns no payable order. Alipay checks the merchant signature on an
            // app-pay order string, and this one carries the literal sign=stub and a fixed app_id.
            // The WeChat Pay fields below use fixed ids and a hash of the order number as sign. No
            // code here moves an order past status 0 or adds its coin to the account.
            d.put("form", "app_id=0000000000000000&method=alipay.trade.app.pay&out_trade_no=" + num
                    + "&total_amount=" + product.getString("money") + "&sign=stub");
        } else {
            d.put("appid", "wx0000000000000000").put("partnerid", "1900000000").put("prepayid", "wx" + num)
                    .put("package", "Sign=WXPay").put("noncestr", Long.toHexString(random.nextLong()))
                    .put("timestamp", String.valueOf(time / 1000)).put("sign", Integer.toHexString(num.hashCode()));
        }
        return ok(d, "ok");
    }

    private JSONObject orderResult(Account a, Map<String, String> p) throws JSONException {
        for (JSONObject o : a.orders)
            if (o.getString("orderNum").equals(p.get("orderNum")))
                return ok(new JSONObject().put("status", o.getString("status")).put("money", o.getString("money"))
                        .put("coin", o.getString("coin")).put("coupons", "0")
                        .put("accountCoin", String.valueOf(a.coin)).put("accountCoupons", String.valueOf(couponBalance(a))), "ok");
        return err("订单不存在");
    }

    // ---------------------------------------------------------------- feedback, version, posts

    private JSONObject saveFeedback(Account a, Map<String, String> p) throws JSONException {
        if (val(p, "describe") == null) return err("请填写问题描述");
        feedback.add(new JSONObject().put("userId", a == null ? "" : a.userId).put("type", String.valueOf(p.get("type")))
                .put("describe", p.get("describe")).put("phone", String.valueOf(p.get("phone"))).put("createdAt", now()));
        return ok(null, "提交成功");
    }

    private JSONObject version(Map<String, String> p) throws JSONException {
        JSONObject v = seed.getJSONObject("version");
        String no = v.optString("versionNo");
        if (no.isEmpty()) no = val(p, "clientVersionNo") == null ? "1.0.0" : p.get("clientVersionNo");
        return ok(new JSONObject().put("versionNo", no).put("versionInfo", v.getString("versionInfo")).put("mustUpdate", "0"), "ok");
    }

    private JSONObject post(String kind, String id, Map<String, String> p) throws JSONException {
        JSONObject post = null;
        for (JSONObject o : list(seed.getJSONArray("posts"))) if (o.getString("id").equals(id)) post = o;
        if (post == null) return err("帖子不存在");
        List<JSONObject> comments = list(seed.getJSONObject("comments").optJSONArray(id) == null
                ? new JSONArray() : seed.getJSONObject("comments").getJSONArray(id));
        switch (kind) {
            case "helpsDetail":
            case "reviewDetail":
                if (!post.getString("kind").equals(kind.equals("helpsDetail") ? "help" : "review")) return err("帖子不存在");
                return ok(new JSONObject().put("id", id).put("title", post.getString("title")).put("content", post.getString("content"))
                        .put("author", post.getString("author")).put("createdAt", post.getLong("createdAt")), "ok");
            case "bestComments":
                List<JSONObject> best = comments.stream().filter(c -> c.optInt("likeCount") > 0)
                        .sorted(Comparator.comparingInt((JSONObject c) -> -c.optInt("likeCount"))).limit(3)
                        .collect(Collectors.toList());
                return ok(new JSONArray(best), "ok");
            case "comments":
                int start = number(p.get("start"), 0), limit = number(p.get("limit"), comments.size());
                start = Math.max(0, Math.min(start, comments.size()));
                return ok(new JSONArray(comments.subList(start, Math.min(comments.size(), start + Math.max(0, limit)))), "ok");
            default:
                return null;
        }
    }

    private static int number(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
