// Stand-in for the app's cloud API: a small HTTP server on loopback that keeps real state (accounts, cameras, ...)
// and answers the API paths the app calls in the JSON shapes that the app's beans read. Not the real service.
package standin.cloud;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.imageio.ImageIO;

public class CloudServer {

    /**
     * Times are stored in this fixed-width, zero-padded form, so comparing the strings orders them
     * in time; getWarningMessage, getWarningByTime and daywonderful depend on that when they
     * filter and sort.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An account of the service; sub-accounts carry their owner's userId in pId. */
    public static class Account {
        public int userId;
        public String loginName;
        /**
         * Gson skips transient fields, so the account that login returns carries no pwd,
         * createTime, granted or phones.
         */
        public transient String pwd;
        public String nickname;
        /**
         * An empty pId marks an owner account; visible, deleteUser, addTheChildAccount and grant
         * all branch on it.
         */
        public String pId = "";
        public String registerId = "";
        public String headPoritraitUrl = "";
        public String callPhone = "";
        public transient String createTime = LocalDateTime.now().format(TIME);
        /** Sub-account: the owner's cameras given to it. */
        public transient final List<String> granted = new ArrayList<>();
        /** Trusted phones: uniquelyIdentifies -> terminalName. */
        public transient final Map<String, String> phones = new LinkedHashMap<>();
    }

    /** A camera bound to an account. */
    public static class Camera {
        public String deviceId;
        public String deviceName;
        public int ownerUserId;
        /**
         * addCamera raises this to the newest seed firmware version for the camera's versionType.
         */
        public String topVersion = "20200101";
        public String versionType = "5";
        public String createTime = "";
        /**
         * Set by addCamera to the camera's position among its owner's cameras, as decimal text.
         */
        public String sort = "";
    }

    /** An alarm event a camera reported (content: WSNRQ, WSWYJ, WWPJK, WZDGZ, WCARS-0/1, WPETS, WYYLY). */
    public static class Event {
        public String deviceId, content, faceName, startTime, endTime, imageName;
    }

    /** A watched person of a camera with its face photos (names in the image store). */
    public static class Face {
        public String fId, deviceId, focusName, roleName;
        /**
         * No route here changes flag; getSpecialFace only reports it.
         */
        public int roleId, flag = 1;
        public List<String> images = new ArrayList<>();
    }

    /** A "wonderful moment" picture a skill took on a camera. */
    public static class Picture {
        /**
         * daywonderful's optional content filter is compared with this value.
         */
        public String deviceId, imgName, createTime, content = "WMRJC";
        public int skillId;
    }

    /** A skill installed on a camera. */
    public static class Install {
        public int skillId, uId, isPay, isLoad = 1, isAble;
        public String deviceId;
    }

    public static class Feedback {
        public String contact, content, wareVersion, phoneType, appVersion;
        public List<String> images = new ArrayList<>();
    }

    static class Skill {
        int skillId, skillTypeId;
        /**
         * skillTypeName is filled in by the constructor from the seed types; imgIp and iconIp are
         * filled in by start.
         */
        String skillName, skillZhName, description, abstracts, imageName, iconName, fileName, flag, createTime,
                imgIp, iconIp, skillTypeName;
    }

    static class SkillType {
        int skillTypeId;
        String skillTypeName, skillTypeUrl, icon, imgIp, iconIp;
    }

    static class Role {
        int roleId;
        String roleName;
    }

    static class Firmware {
        String versionType, version;
    }

    /** Catalogue data from seed.json. */
    static class Seed {
        /**
         * Gson fills these lists from seed.json; a file that lacks a list keeps its empty default.
         */
        List<SkillType> types = new ArrayList<>();
        List<Skill> skills = new ArrayList<>();
        List<Role> roles = new ArrayList<>();
        List<Firmware> firmware = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    /**
     * Keyed by exact request path. handle also treats a key ending in "/" as a prefix, and only
     * getVersionUrl/ is registered that way.
     */
    private final Map<String, Function<Map<String, String>, Object>> routes = new LinkedHashMap<>();
    /**
     * Keyed by loginName, so byUserId has to scan the values to find a numeric id.
     */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /**
     * Keyed by deviceId, so adding an id that is already present replaces that camera and its
     * owner.
     */
    public final Map<String, Camera> cameras = new LinkedHashMap<>();
    public final List<Event> events = new ArrayList<>();
    /**
     * Keyed by fId for all cameras at once, so an fId can be used on only one camera at a time.
     */
    public final Map<String, Face> faces = new LinkedHashMap<>();
    public final List<Picture> pictures = new ArrayList<>();
    public final List<Install> installs = new ArrayList<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    /** Codes "mailed" by /version_2/app/sendCode, keyed loginName + "|" + uniquelyIdentifies. */
    public final Map<String, String> codes = new LinkedHashMap<>();
    /**
     * Same keys as codes; holds the sendType each code was requested for, and verify accepts a
     * code only for that type.
     */
    private final Map<String, String> codeTypes = new LinkedHashMap<>();
    /** Uploaded pictures, served under /upload/name (and /icon/name). */
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    /**
     * Field initialisers run before the constructor body, so the seed is already loaded when the
     * constructor fills in skill type names.
     */
    final Seed seed = loadSeed();
    /** The app version record that /version_1/app/queryAppInfo answers. */
    public String topVersionNo = "1.0.0";
    public boolean yesUpdate = false;
    public String versionDes = "";
    /**
     * The first account gets userId 1000, the next 1001, and so on.
     */
    private int nextUserId = 1000;
    /**
     * One counter shared by every upload route, so stored names do not collide; it is used up even
     * when the upload then fails.
     */
    private int nextUpload = 1;
    private final SecureRandom random = new SecureRandom();
    /**
     * Set by start from the port actually bound; every picture, icon and firmware address begins
     * with it.
     */
    private String baseUrl = "";
    private HttpServer server;

    public CloudServer() {
        // A skill whose skillTypeId matches no seed type gets an empty type name.
        for (Skill s : seed.skills) {
            SkillType t = type(s.skillTypeId);
            s.skillTypeName = t == null ? "" : t.skillTypeName;
        }
        routes.put("/version_1/app/queryAppInfo", p -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("topVersionNo", topVersionNo);
            data.put("yesUpdate", yesUpdate);
            data.put("des", versionDes);
            return ok(data);
        });
        routes.put("/version_1/app/login", p -> {
            // The "phone" parameter is the loginName. A registerId sent along replaces the stored
            // one before the account is returned.
            Account a = accounts.get(p.get("phone"));
            if (a == null) return fail("Account does not exist");
            if (!a.pwd.equals(p.get("pwd"))) return fail("Wrong password");
            if (p.get("registerId") != null) a.registerId = p.get("registerId");
            return ok(a);
        });
        routes.put("/app/register", p -> {
            String name = p.get("phone");
            if (isEmpty(name) || isEmpty(p.get("pwd"))) return fail("Account and password are required");
            if (accounts.containsKey(name)) return fail("Account already exists");
            Account a = addAccount(name, p.get("pwd"));
            a.registerId = p.getOrDefault("registerId", "");
            return ok(null);
        });
        routes.put("/app/modifyPwd", p -> {
            Account a = accounts.get(p.get("phone"));
            if (a == null) return fail("Account does not exist");
            if (isEmpty(p.get("pwd"))) return fail("Password is required");
            a.pwd = p.get("pwd");
            return ok(null);
        });
        routes.put("/version_1/app/updateRegisterId", p -> {
            Account a = byUserId(p.get("userId"));
            if (a == null) return relogin();
            a.registerId = p.get("registerId");
            return ok(null);
        });
        routes.put("/app/getDeviceIdForApp", p -> {
            // Either parameter name is accepted; uId wins when both are present.
            Account a = byUserId(p.getOrDefault("uId", p.get("userId")));
            if (a == null) return relogin();
            List<Object> list = new ArrayList<>();
            for (Camera c : visible(a)) list.add(cameraJson(c));
            return with("cameraModels", list);
        });
        routes.put("/app/signOut", p -> {
            Account a = byUserId(p.get("uId"));
            if (a == null) return relogin();
            // Signing out only clears the registerId, and only when the phone matches the account.
            if (!a.loginName.equals(p.get("phone"))) return fail("Account does not match");
            a.registerId = "";
            return ok(null);
        });
        routes.put("/version_1/app/deleteUser", p -> {
            Account a = byUserId(p.get("userId"));
            if (a == null) return relogin();
            if (!isEmpty(a.pId)) return fail("Sub accounts cannot delete account data");
            // The loops run over copies because removing entries while iterating the live map
            // values would throw ConcurrentModificationException. Sub-accounts go first, then
            // every owned camera with its events, faces, pictures and installs, then the account
            // itself.
            for (Account sub : new ArrayList<>(accounts.values())) {
                if (sub.pId.equals(String.valueOf(a.userId))) accounts.remove(sub.loginName);
            }
            for (Camera c : new ArrayList<>(cameras.values())) {
                if (c.ownerUserId == a.userId) removeCamera(c.deviceId, true);
            }
            accounts.remove(a.loginName);
            Map<String, Object> r = ok(null);
            r.put("message", "Account data deleted");
            return r;
        });
        routes.put("/version_1/app/updateUserPwd", p -> {
            Account a = byUserId(p.get("userId"));
            if (a == null) return relogin();
            if (isEmpty(p.get("beforePwd")) || isEmpty(p.get("newPwd"))) return fail("Old and new passwords are required");
            if (!a.pwd.equals(p.get("beforePwd"))) return fail("Old password is incorrect");
            a.pwd = p.get("newPwd");
            return ok(null);
        });
        routes.put("/version_1/app/settingNickname", p -> {
            Account a = byUserId(p.get("userId"));
            if (a == null) return relogin();
            if (isBlank(p.get("nickname"))) return fail("Nickname is required");
            a.nickname = p.get("nickname");
            return ok(null);
        });
        routes.put("/version_1/app/settingHeadPortrait", p -> {
            Account a = byUserId(p.get("userId"));
            if (a == null) return relogin();
            if (!a.loginName.equals(p.get("loginName"))) return fail("Account does not match");
            // The name is built before the picture is checked, e.g. userId 1000 with counter 3
            // gives head/1000_3.jpg.
            String name = store("head/" + a.userId + "_" + nextUpload++ + ".jpg", p.get("imageBase"));
            if (name == null) return fail("Invalid picture");
            a.headPoritraitUrl = imgBase() + "/upload/" + name;
            return ok(null);
        });
        routes.put("/version_1/app/addPhoneNumber", p -> {
            Account a = byUserId(p.get("userId"));
            if (a == null) return relogin();
            if (isBlank(p.get("phoneNumber"))) return fail("Phone number is required");
            a.callPhone = p.get("phoneNumber");
            return ok(map("callPhone", a.callPhone));
        });
        // Each sub-account row lists the cameras granted to it; versionType is sent as a number,
        // "5" becomes 5, and panId is the owner's id.
        routes.put("/version_1/app/getTheChildAccounts", p -> {
            Account a = byUserId(p.get("userId"));
            if (a == null) return relogin();
            List<Object> list = new ArrayList<>();
            for (Account sub : accounts.values()) {
                if (!sub.pId.equals(String.valueOf(a.userId))) continue;
                List<Object> devices = new ArrayList<>();
                for (Camera c : visible(sub)) {
                    Map<String, Object> d = map("deviceId", c.deviceId, "deviceName", c.deviceName);
                    d.put("createTime", c.createTime);
                    d.put("versionType", num(c.versionType, 0));
                    d.put("sort", c.sort);
                    devices.add(d);
                }
                Map<String, Object> m = map("panId", sub.pId, "userId", String.valueOf(sub.userId));
                m.put("loginName", sub.loginName);
                m.put("createTime", sub.createTime);
                m.put("headPortraitUrl", sub.headPoritraitUrl);
                m.put("devices", devices);
                list.add(m);
            }
            return ok(list);
        });
        // Only an owner may add a sub-account; the name must be letters and digits only and must
        // not be taken, and the new userId comes back as text.
        routes.put("/version_1/app/addTheChildAccount", p -> {
            Account owner = byUserId(p.get("userId"));
            if (owner == null) return relogin();
            if (!isEmpty(owner.pId)) return fail("Sub accounts cannot add sub accounts");
            String name = p.get("subAccount");
            if (isEmpty(name) || isEmpty(p.get("minPwd"))) return fail("Account and password are required");
            if (!name.matches("[A-Za-z0-9]+")) return fail("Sub accounts can only be numbers and letters.");
            if (accounts.containsKey(name)) return fail("Account already exists");
            Account sub = addAccount(name, p.get("minPwd"));
            if (!isEmpty(p.get("nickname"))) sub.nickname = p.get("nickname");
            sub.pId = String.valueOf(owner.userId);
            return ok(map("userId", String.valueOf(sub.userId)));
        });
        // panId must name an existing account, and the loginName, pId and userId must all agree
        // before the sub-account is removed; its grants go with it.
        routes.put("/version_1/app/deleteTheChildAccount", p -> {
            if (byUserId(p.get("panId")) == null) return relogin();
            Account sub = accounts.get(p.get("loginName"));
            if (sub == null || !sub.pId.equals(p.get("panId")) || !String.valueOf(sub.userId).equals(p.get("userId"))) {
                return fail("Sub account does not exist");
            }
            accounts.remove(sub.loginName);
            return ok(null);
        });
        routes.put("/version_1/app/addTheChildAccountsDevice", p -> grant(p, true));
        routes.put("/version_1/app/deleteTheChildAccountsDevice", p -> grant(p, false));
        routes.put("/app/custFeedBack", p -> {
            if (isBlank(p.get("contact")) || isBlank(p.get("content"))) return fail("Contact and feedback are required");
            Feedback f = new Feedback();
            f.contact = p.get("contact");
            f.content = p.get("content");
            f.wareVersion = p.getOrDefault("wareVersion", "");
            f.phoneType = p.getOrDefault("phoneType", "");
            f.appVersion = p.getOrDefault("appVersion", "");
            // The prefix gets the picture's index and ".jpg", so counter 7 with two pictures
            // stores feedback/7_0.jpg and feedback/7_1.jpg.
            List<String> photos = storeAll("feedback/" + nextUpload++ + "_", p.get("base64Codes"));
            if (photos == null) return fail("Invalid picture");
            f.images.addAll(photos);
            feedbacks.add(f);
            return ok(null);
        });
        // The code is six digits padded with zeros, so 42 becomes 000042. A new request from the
        // same account and phone replaces the previous code and type. The mail is only printed to
        // standard output.
        routes.put("/version_2/app/sendCode", p -> {
            Account a = accounts.get(p.get("loginName"));
            if (a == null) return relogin();
            String type = p.get("sendType");
            if (!"permissions".equals(type) && !"password".equals(type)) return fail("Unknown code type");
            if (isEmpty(p.get("uniquelyIdentifies"))) return fail("Phone identifier is required");
            String key = a.loginName + "|" + p.get("uniquelyIdentifies");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(key, code);
            codeTypes.put(key, type);
            System.out.println("[cloud mail] to " + a.loginName + ": your verification code is " + code
                    + " (" + type + ", phone " + p.get("terminalName") + ")");
            return ok(null);
        });
        // A code works once: a match removes it, a wrong code leaves it in place. A permissions
        // code also adds the phone to the trusted list; a password code is only used up.
        routes.put("/version_2/app/verify", p -> {
            Account a = accounts.get(p.get("loginName"));
            if (a == null) return relogin();
            String key = a.loginName + "|" + p.get("uniquelyIdentifies");
            if (isEmpty(p.get("code"))) return fail("Please enter the verification code");
            if (!codes.containsKey(key) || !codeTypes.get(key).equals(p.get("sendType"))) {
                return fail("Please request a verification code first");
            }
            if (!codes.get(key).equals(p.get("code"))) return fail("Verification code is incorrect");
            codes.remove(key);
            codeTypes.remove(key);
            if ("permissions".equals(p.get("sendType"))) {
                a.phones.put(p.get("uniquelyIdentifies"), p.getOrDefault("terminalName", ""));
            }
            return ok(null);
        });
        // data is a boolean telling whether this phone identifier is trusted.
        routes.put("/version_2/app/isPermissions", p -> {
            Account a = accounts.get(p.get("loginName"));
            if (a == null) return relogin();
            return ok(a.phones.containsKey(p.get("uniquelyIdentifies")));
        });
        routes.put("/version_2/app/queryUniquelyIdentifiesLists", p -> {
            Account a = accounts.get(p.get("loginName"));
            if (a == null) return relogin();
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, String> e : a.phones.entrySet()) {
                list.add(map("uniquelyIdentifies", e.getKey(), "terminalName", e.getValue()));
            }
            return ok(list);
        });
        routes.put("/version_2/app/removeUniquelyIdentifies", p -> {
            Account a = accounts.get(p.get("loginName"));
            if (a == null) return relogin();
            if (a.phones.remove(p.get("uniquelyIdentifies")) == null) return fail("This phone is not in the list");
            return ok(null);
        });
        // owned rather than visible is used, so sub-accounts cannot rename a camera and get
        // "Device does not exist".
        routes.put("/app/modifyDeviceName", p -> {
            Account a = byUserId(p.get("uId"));
            if (a == null) return relogin();
            Camera c = owned(a, p.get("deviceId"));
            if (c == null) return fail("Device does not exist");
            if (isBlank(p.get("deviceName"))) return fail("Device name is required");
            c.deviceName = p.get("deviceName");
            return ok(null);
        });
        // deleteDevice keeps the camera's events, faces, pictures and installs; deviceAndEvent
        // removes them as well.
        routes.put("/version_1/app/deleteDevice", p -> unbind(p, false));
        routes.put("/version_1/app/v20200330/delete/deviceAndEvent", p -> unbind(p, true));
        // Prefix route: a request to /version_1/app/getVersionUrl/20200315 arrives with path
        // "20200315", which must equal a seed firmware version for the given versionType. The
        // answered URL is served by handle's /firmware/ branch.
        routes.put("/version_1/app/getVersionUrl/", p -> {
            if (byUserId(p.get("userId")) == null) return relogin();
            for (Firmware f : seed.firmware) {
                if (f.versionType.equals(p.get("versionType")) && f.version.equals(p.get("path"))) {
                    return ok(map("url", baseUrl + "/firmware/" + f.versionType + "/" + f.version + ".img"));
                }
            }
            return fail("No firmware " + p.get("path") + " for this device type");
        });
        // No account is checked here, only that the camera exists. Each stored photo name becomes
        // one focusImageModels row.
        routes.put("/app/getSpecialFace", p -> {
            if (!cameras.containsKey(p.get("deviceId"))) return fail("Device does not exist");
            List<Object> list = new ArrayList<>();
            for (Face f : faces.values()) {
                if (!f.deviceId.equals(p.get("deviceId"))) continue;
                List<Object> photos = new ArrayList<>();
                for (String img : f.images) {
                    photos.add(map("focusId", f.fId, "faceImgIp", imgBase(), "faceImgName", img));
                }
                Map<String, Object> m = map("fId", f.fId, "deviceId", f.deviceId, "focusName", f.focusName);
                m.put("roleId", f.roleId);
                m.put("roleName", f.roleName);
                m.put("flag", f.flag);
                m.put("focusImageModels", photos);
                list.add(m);
            }
            return with("foucsModels", list);
        });
        routes.put("/app/delSpecialFace", p -> {
            // Deleting a person also drops its photo bytes from images.
            Face f = faces.remove(p.getOrDefault("fId", ""));
            if (f == null) return fail("Person does not exist");
            for (String img : f.images) images.remove(img);
            return ok(null);
        });
        routes.put("/app/getAllRoleName", p -> with("roleModels", seed.roles));
        routes.put("/app/addSpecialFace", p -> face(p, true));
        routes.put("/app/modifySpeicalFace", p -> face(p, false));
        routes.put("/app/getWarningMessage", p -> {
            Account a = byUserId(p.get("uId"));
            if (a == null) return relogin();
            // Only the part before the first space counts. The pattern accepts one-digit months
            // and days, and toString pads them, so the result can be matched as a prefix of
            // startTime.
            String day = p.getOrDefault("times", "").split(" ")[0];
            if (!day.isEmpty()) {
                try {
                    day = LocalDate.parse(day, DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
                } catch (RuntimeException e) {
                    return fail("Invalid date " + day);
                }
            }
            // An absent or empty waringType splits to [""], which the filter below treats as any
            // type.
            List<String> types = List.of(p.getOrDefault("waringType", "").split(","));
            String deviceId = p.getOrDefault("deviceId", "");
            List<Event> found = new ArrayList<>();
            for (Event e : events) {
                // && binds tighter than ||, so an event is skipped if its camera is not visible to
                // the account, or if a deviceId is given and differs.
                if (visible(a, e.deviceId) == null || !deviceId.isEmpty() && !deviceId.equals(e.deviceId)) continue;
                if (!types.equals(List.of("")) && !types.contains(e.content)) continue;
                if (day.isEmpty() || e.startTime.startsWith(day)) found.add(e);
            }
            // Newest first; string order is time order because of the TIME format.
            found.sort(Comparator.comparing((Event e) -> e.startTime).reversed());
            List<Object> list = new ArrayList<>();
            for (Event e : page(found, p.get("page"), p.get("pageSize"))) {
                // Cannot be null here, since every event kept passed the visible check.
                Camera c = cameras.get(e.deviceId);
                Map<String, Object> m = map("deviceId", e.deviceId, "deviceName", c.deviceName, "sort", c.sort);
                m.put("content", e.content);
                m.put("faceName", e.faceName);
                m.put("imgAddress", imgBase());
                m.put("imageName", e.imageName);
                m.put("startTime", e.startTime);
                m.put("endTime", e.endTime);
                list.add(m);
            }
            return with("imagesModels", list);
        });
        routes.put("/app/getWarningByTime", p -> {
            Account a = byUserId(p.get("uId"));
            if (a == null) return relogin();
            if (visible(a, p.get("deviceId")) == null) return fail("Device does not exist");
            // Anything from the first "." on is dropped, so "…:05.123" compares as "…:05".
            String from = p.getOrDefault("startTime", "").split("\\.")[0];
            String to = p.getOrDefault("endTime", "").split("\\.")[0];
            if (from.isEmpty() || to.isEmpty()) return fail("Start and end time are required");
            List<Event> found = new ArrayList<>();
            for (Event e : events) {
                // Both bounds are inclusive and compared as strings; content is an optional exact
                // filter.
                if (!e.deviceId.equals(p.get("deviceId")) || e.startTime.compareTo(from) < 0 || e.startTime.compareTo(to) > 0) continue;
                if (isEmpty(p.get("content")) || p.get("content").equals(e.content)) found.add(e);
            }
            // The camera keeps a clip (and a picture) where an alarm starts and where it ends; the
            // app plays the last one first and names its download after it (as the list row's end).
            List<Map<String, Object>> list = new ArrayList<>();
            for (Event e : found) {
                // An event whose end differs from its start yields two rows, one for each time;
                // otherwise it yields one.
                for (String t : e.endTime.equals(e.startTime) ? List.of(e.startTime) : List.of(e.startTime, e.endTime)) {
                    Map<String, Object> m = map("content", e.content, "createTime", t, "imgAddress", imgBase());
                    // The picture name uses the 14 digits of the time, so the start row's name
                    // equals the imageName that addEvent stored.
                    m.put("imgName", "alarm/" + e.deviceId + "/" + t.replaceAll("\\D", "") + ".jpg");
                    list.add(m);
                }
            }
            // Rows from all events are merged into one list in ascending time order.
            list.sort(Comparator.comparing(m -> (String) m.get("createTime")));
            return with("listImages", list);
        });
        routes.put("/app/getAllSkills", p -> {
            List<Skill> top = new ArrayList<>(seed.skills);
            // List.sort is stable, so skills with equal install counts keep seed order; negating
            // the count puts the most installed first. The catalogue list itself stays unsorted.
            top.sort(Comparator.comparingInt((Skill s) -> -installCount(s.skillId)));
            Map<String, Object> r = with("skills", seed.skills);
            r.put("types", seed.types);
            // At most three skills, fewer when the seed holds fewer.
            r.put("skillsTimes", top.subList(0, Math.min(3, top.size())));
            return r;
        });
        routes.put("/app/searchSkill", p -> {
            String q = p.getOrDefault("skillName", "").trim().toLowerCase();
            if (q.isEmpty()) return fail("Enter a skill name");
            List<Skill> list = new ArrayList<>();
            for (Skill s : seed.skills) {
                // The query is lowercased, then matched against the lowercased English name and
                // against the Chinese name as stored.
                if (s.skillName.toLowerCase().contains(q) || s.skillZhName.contains(q)) list.add(s);
            }
            return with("skills", list);
        });
        routes.put("/app/findAllSkillsByType", p -> {
            // A missing or non-numeric id becomes -1, which no seed type uses.
            SkillType t = type(num(p.get("skillTypeId"), -1));
            if (t == null) return fail("Skill type does not exist");
            List<Skill> list = new ArrayList<>();
            for (Skill s : seed.skills) if (s.skillTypeId == t.skillTypeId) list.add(s);
            return with("skills", list);
        });
        routes.put("/app/toDownLoad", p -> {
            Account a = byUserId(p.get("uId"));
            if (a == null) return relogin();
            Camera c = visible(a, p.get("deviceId"));
            if (c == null) return fail("Device does not exist");
            Skill s = skill(num(p.get("skillId"), -1));
            if (s == null) return fail("Skill does not exist");
            if ("1".equals(c.versionType) || "3".equals(c.versionType)) return fail("This device does not support skills");
            // One install per camera and skill: repeated calls only update isAble, which defaults
            // to 1. uId records which account installed it.
            Install in = installed(c.deviceId, s.skillId);
            if (in == null) {
                in = new Install();
                in.deviceId = c.deviceId;
                in.skillId = s.skillId;
                in.uId = a.userId;
                installs.add(in);
            }
            in.isAble = num(p.get("isAble"), 1);
            return ok(null);
        });
        routes.put("/app/loadList", p -> {
            Account a = byUserId(p.get("uId"));
            if (a == null) return relogin();
            List<Object> list = new ArrayList<>();
            for (Install in : installs) {
                Camera c = visible(a, in.deviceId);
                if (c == null) continue;
                Map<String, Object> cam = map("deviceId", c.deviceId, "deviceName", c.deviceName, "createTime", c.createTime);
                cam.put("cameraIp", "");
                cam.put("cameraVersion", c.topVersion);
                cam.put("sort", c.sort);
                cam.put("uId", c.ownerUserId);
                // skillStatusModel is the Install itself, so Gson writes all of its fields.
                Map<String, Object> m = map("skillModel", skill(in.skillId), "skillStatusModel", in, "cameraModel", cam);
                list.add(m);
            }
            return with("skills", list);
        });
        routes.put("/version_1/app/getShareImageUrl", p -> {
            Account a = byUserId(p.get("userId"));
            if (a == null) return relogin();
            String name = store("share/" + a.userId + "_" + nextUpload++ + ".jpg", p.get("imageBase"));
            if (name == null) return fail("Invalid picture");
            return ok(map("url", imgBase() + "/upload/" + name));
        });
        routes.put("/app/daywonderful", p -> {
            Account a = byUserId(p.get("uId"));
            if (a == null) return relogin();
            // A skillId of 0 or less, or one that does not parse, means every skill.
            int skillId = num(p.get("skillId"), 0);
            List<Picture> found = new ArrayList<>();
            for (Picture pic : pictures) {
                if (visible(a, pic.deviceId) == null || !isEmpty(p.get("content")) && !p.get("content").equals(pic.content)) continue;
                if (!isEmpty(p.get("deviceId")) && !p.get("deviceId").equals(pic.deviceId)) continue;
                if (skillId <= 0 || skillId == pic.skillId) found.add(pic);
            }
            found.sort(Comparator.comparing((Picture pic) -> pic.createTime).reversed());
            List<Object> rows = new ArrayList<>();
            for (Picture pic : page(found, p.get("page"), p.get("pageSize"))) {
                rows.add(map("imgAddress", imgBase(), "imgName", pic.imgName, "createTime", pic.createTime));
            }
            // The echoed page is at least 1, the same floor that page applies.
            return with("result", map("page", Math.max(1, num(p.get("page"), 1)), "rows", rows));
        });
        routes.put("/app/getDeviceAndSkills", p -> {
            Account a = byUserId(p.get("uId"));
            if (a == null) return relogin();
            List<Object> list = new ArrayList<>();
            for (Camera c : visible(a)) {
                List<Skill> skills = new ArrayList<>();
                for (Install in : installs) if (in.deviceId.equals(c.deviceId)) skills.add(skill(in.skillId));
                Map<String, Object> m = map("deviceId", c.deviceId, "deviceName", c.deviceName, "sort", c.sort);
                m.put("skillModels", skills);
                list.add(m);
            }
            return with("skills", list);
        });
        routes.put("/app/delwonderful", p -> {
            List<String> names = List.of(p.getOrDefault("imageNames", "").split(","));
            // It fails only when no picture matched. An absent imageNames splits to [""].
            if (!pictures.removeIf(pic -> names.contains(pic.imgName))) return fail("Pictures do not exist");
            for (String name : names) images.remove(name);
            return ok(null);
        });
    }

    /**
     * Ids rise from 1000 and the nickname starts as the loginName. put replaces any account with
     * that loginName, so routes check containsKey first.
     */
    public synchronized Account addAccount(String loginName, String pwd) {
        Account a = new Account();
        a.userId = nextUserId++;
        a.loginName = loginName;
        a.pwd = pwd;
        a.nickname = loginName;
        accounts.put(loginName, a);
        return a;
    }

    /**
     * sort counts the cameras the owner already has, plus one: an owner with two cameras gets "3".
     * topVersion is then raised to the greatest seed version for the camera's versionType,
     * compared as strings.
     */
    public synchronized Camera addCamera(String deviceId, String name, int ownerUserId) {
        Camera c = new Camera();
        c.deviceId = deviceId;
        c.deviceName = name;
        c.ownerUserId = ownerUserId;
        c.createTime = LocalDateTime.now().format(TIME);
        int count = 1;
        for (Camera other : cameras.values()) if (other.ownerUserId == ownerUserId) count++;
        c.sort = String.valueOf(count);
        for (Firmware f : seed.firmware) {
            if (f.versionType.equals(c.versionType) && f.version.compareTo(c.topVersion) > 0) c.topVersion = f.version;
        }
        cameras.put(deviceId, c);
        return c;
    }

    /** An alarm a camera reports; times as yyyy-MM-dd HH:mm:ss. */
    public synchronized Event addEvent(String deviceId, String content, String faceName, String startTime, String endTime) {
        Event e = new Event();
        e.deviceId = deviceId;
        e.content = content;
        e.faceName = faceName;
        e.startTime = LocalDateTime.parse(startTime, TIME).format(TIME);
        e.endTime = LocalDateTime.parse(endTime, TIME).format(TIME);
        e.imageName = "alarm/" + deviceId + "/" + e.startTime.replaceAll("\\D", "") + ".jpg";
        events.add(e);
        return e;
    }

    /** A picture a skill on the camera took; time as yyyy-MM-dd HH:mm:ss. */
    public synchronized Picture addPicture(String deviceId, int skillId, String createTime) {
        Picture pic = new Picture();
        pic.deviceId = deviceId;
        pic.skillId = skillId;
        pic.createTime = LocalDateTime.parse(createTime, TIME).format(TIME);
        pic.imgName = "wonderful/" + deviceId + "/" + pic.createTime.replaceAll("\\D", "") + "_" + skillId + ".jpg";
        pictures.add(pic);
        return pic;
    }

    /**
     * Compares decimal text; a null or non-matching id gives null.
     */
    public Account byUserId(String userId) {
        for (Account a : accounts.values()) {
            if (String.valueOf(a.userId).equals(userId)) return a;
        }
        return null;
    }

    /** The cameras an account sees: its own, or for a sub-account the ones given to it. */
    List<Camera> visible(Account a) {
        List<Camera> out = new ArrayList<>();
        for (Camera c : cameras.values()) {
            if (isEmpty(a.pId) ? c.ownerUserId == a.userId : a.granted.contains(c.deviceId)) out.add(c);
        }
        return out;
    }

    Camera visible(Account a, String deviceId) {
        Camera c = cameras.get(deviceId);
        return c != null && visible(a).contains(c) ? c : null;
    }

    /**
     * Stricter than visible: a sub-account owns nothing, so owner-only routes refuse it.
     */
    Camera owned(Account a, String deviceId) {
        Camera c = cameras.get(deviceId);
        return c != null && c.ownerUserId == a.userId ? c : null;
    }

    private Map<String, Object> cameraJson(Camera c) {
        Map<String, Object> m = map("uId", c.ownerUserId, "deviceId", c.deviceId, "deviceName", c.deviceName);
        m.put("createTime", c.createTime);
        m.put("topVersion", c.topVersion);
        m.put("versionType", c.versionType);
        m.put("sort", c.sort);
        return m;
    }

    /** Gives cameras to sub-accounts or takes them back (JSON body {devices:[{deviceId,userId,...}]}). */
    private Object grant(Map<String, String> p, boolean add) {
        List<?> devices = p.get("devices") == null ? null : gson.fromJson(p.get("devices"), List.class);
        if (devices == null || devices.isEmpty()) return fail("No devices given");
        List<Object[]> pairs = new ArrayList<>();
        for (Object o : devices) {
            Map<?, ?> d = (Map<?, ?>) o;
            Account sub = byUserId(String.valueOf(d.get("userId")));
            if (sub == null || isEmpty(sub.pId)) return fail("Sub account does not exist");
            Camera c = cameras.get(String.valueOf(d.get("deviceId")));
            if (c == null || !String.valueOf(c.ownerUserId).equals(sub.pId)) return fail("Device does not exist");
            pairs.add(new Object[]{sub, c.deviceId});
        }
        for (Object[] pair : pairs) {
            List<String> granted = ((Account) pair[0]).granted;
            granted.remove((String) pair[1]);
            if (add) granted.add((String) pair[1]);
        }
        return ok(null);
    }

    private Object unbind(Map<String, String> p, boolean withData) {
        Account a = byUserId(p.get("userId"));
        if (a == null) return relogin();
        if (owned(a, p.get("deviceId")) == null) return fail("Device does not exist");
        removeCamera(p.get("deviceId"), withData);
        return ok(null);
    }

    private void removeCamera(String deviceId, boolean withData) {
        cameras.remove(deviceId);
        // Grants are dropped even when the camera's data is kept.
        for (Account a : accounts.values()) a.granted.remove(deviceId);
        if (!withData) return;
        events.removeIf(e -> e.deviceId.equals(deviceId));
        faces.values().removeIf(f -> f.deviceId.equals(deviceId));
        pictures.removeIf(pic -> pic.deviceId.equals(deviceId));
        installs.removeIf(in -> in.deviceId.equals(deviceId));
    }

    /** /app/addSpecialFace and /app/modifySpeicalFace: {deviceId, fId, focusName, roleId, base64Codes}. */
    private Object face(Map<String, String> p, boolean add) {
        if (!cameras.containsKey(p.get("deviceId"))) return fail("Device does not exist");
        String fId = p.getOrDefault("fId", "");
        Face f = faces.get(fId);
        if (add && (fId.isEmpty() || f != null)) return fail(fId.isEmpty() ? "Face id is required" : "This person already exists");
        if (!add && (f == null || !f.deviceId.equals(p.get("deviceId")))) return fail("Person does not exist");
        if (isBlank(p.get("focusName"))) return fail("Name is required");
        Role role = null;
        for (Role r : seed.roles) if (String.valueOf(r.roleId).equals(p.get("roleId"))) role = r;
        if (role == null) return fail("Please choose a role");
        List<String> photos = storeAll("face/" + fId + "_" + nextUpload++ + "_", p.get("base64Codes"));
        if (photos == null) return fail("Invalid picture");
        if (add && photos.isEmpty()) return fail("Please add at least one photo");
        if (add) {
            f = new Face();
            f.fId = fId;
            f.deviceId = p.get("deviceId");
            faces.put(fId, f);
        }
        f.focusName = p.get("focusName");
        f.roleId = role.roleId;
        f.roleName = role.roleName;
        if (!photos.isEmpty()) {
            for (String img : f.images) images.remove(img);
            f.images = photos;
        }
        return ok(null);
    }

    private int installCount(int skillId) {
        int n = 0;
        for (Install in : installs) if (in.skillId == skillId) n++;
        return n;
    }

    private Install installed(String deviceId, int skillId) {
        for (Install in : installs) if (in.deviceId.equals(deviceId) && in.skillId == skillId) return in;
        return null;
    }

    private Skill skill(int id) {
        for (Skill s : seed.skills) if (s.skillId == id) return s;
        return null;
    }

    private SkillType type(int id) {
        for (SkillType t : seed.types) if (t.skillTypeId == id) return t;
        return null;
    }

    /** Stores a Base64 picture under name; null when the text is empty or not Base64. */
    private String store(String name, String base64) {
        try {
            // The MIME decoder ignores line breaks and other characters outside the Base64
            // alphabet; text that decodes to nothing counts as invalid.
            byte[] bytes = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
            if (bytes.length == 0) return null;
            images.put(name, bytes);
            return name;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Stores comma-separated Base64 pictures; an empty list when there are none, null when one is invalid. */
    private List<String> storeAll(String prefix, String codes) {
        List<String> names = new ArrayList<>();
        if (isEmpty(codes)) return names;
        // Blank pieces are skipped, and names are numbered by pictures stored so far: "a,,b"
        // stores prefix0.jpg and prefix1.jpg.
        for (String code : codes.split(",")) {
            if (code.trim().isEmpty()) continue;
            String name = store(prefix + names.size() + ".jpg", code);
            if (name == null) return null;
            names.add(name);
        }
        return names;
    }

    /** The host part of picture addresses; BaseUrl.getImageUrl adds /upload/ or /icon/ and the name. */
    private String imgBase() {
        return baseUrl;
    }

    /**
     * Pages count from 1. A missing or non-positive size means 20, and a page below 1 means 1.
     * With 25 items and size 10, page 2 gives items 10 to 19, page 3 gives 20 to 24, and page 4 is
     * empty. The result is a subList view of the given list.
     */
    static <T> List<T> page(List<T> all, String page, String size) {
        int pageSize = num(size, 20) > 0 ? num(size, 20) : 20;
        int from = (Math.max(1, num(page, 1)) - 1) * pageSize;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + pageSize));
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * A null string makes trim throw NullPointerException, which is caught, so null gives def as
     * well.
     */
    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("is_success", 1);
        if (data != null) r.put("data", data);
        return r;
    }

    static Map<String, Object> with(String key, Object value) {
        Map<String, Object> r = ok(null);
        r.put(key, value);
        return r;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("is_success", 0);
        r.put("message", message);
        return r;
    }

    /** The user of the request is unknown: errorCode set (the app then asks to log in again). */
    static Map<String, Object> relogin() {
        Map<String, Object> r = ok(null);
        r.put("errorCode", "401");
        r.put("message", "Please log in again");
        return r;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * A classpath resource next to this class wins; otherwise a file relative to the working
     * directory is tried. If neither can be read, the catalogue is empty.
     */
    private static Seed loadSeed() {
        File file = new File("stubs/standin/cloud/seed.json");
        InputStream res = CloudServer.class.getResourceAsStream("seed.json");
        try (InputStream in = res != null ? res : file.isFile() ? new FileInputStream(file) : null) {
            if (in != null) return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            System.out.println("cloud stand-in: cannot read seed.json: " + e);
        }
        System.out.println("cloud stand-in: no seed.json, the catalogue is empty");
        return new Seed();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port); returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        for (Skill s : seed.skills) s.imgIp = s.iconIp = imgBase();
        for (SkillType t : seed.types) t.imgIp = t.iconIp = imgBase();
        return baseUrl;
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        boolean picture = path.startsWith("/upload/") || path.startsWith("/icon/");
        if (picture || path.startsWith("/firmware/")) {
            synchronized (this) {
                // The picture name is everything after the second slash, so
                // /upload/head/1000_3.jpg looks up head/1000_3.jpg. For firmware, substring(10)
                // drops the ten characters of "/firmware/".
                out = picture ? picture(path.substring(path.indexOf('/', 1) + 1))
                        : ("firmware image " + path.substring(10)).getBytes(StandardCharsets.UTF_8);
            }
            // PNG data begins with byte 0x89, so generated pictures are typed as PNG; other
            // pictures are typed as JPEG and firmware text as binary.
            type = out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : picture ? "image/jpeg" : "application/octet-stream";
        } else {
            Function<Map<String, String>, Object> route = routes.get(path);
            Map<String, String> params = params(ex);
            // Only when no exact route matched does a key ending in "/" serve as a prefix, and the
            // rest of the path is passed as "path".
            for (String key : routes.keySet()) {
                if (route == null && key.endsWith("/") && path.startsWith(key)) {
                    route = routes.get(key);
                    params.put("path", path.substring(key.length()));
                }
            }
            // Only an unknown path gets 404; a failing route still answers 200 with is_success 0.
            if (route == null) {
                status = 404;
                out = gson.toJson(fail("Unknown path " + path)).getBytes(StandardCharsets.UTF_8);
            } else {
                synchronized (this) {
                    // Routes read and change the shared state without locks of their own, so each
                    // one runs under this object's lock. QrPairing.join and the synchronized add
                    // methods take the same lock.
                    out = gson.toJson(route.apply(params)).getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A stored picture, or for catalogue and camera pictures a small PNG coloured after its name. */
    private byte[] picture(String name) throws IOException {
        // A name that is not stored gets a generated 64x48 PNG: the top 40 rows use the low 24
        // bits of the name's hashCode and the last 8 rows their complement, so the same name
        // always gives the same colours. It is not stored.
        if (images.containsKey(name)) return images.get(name);
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) img.setRGB(x, y, y < 40 ? rgb : ~rgb & 0xFFFFFF);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    /** Form fields, the query string, or the members of a JSON object body. */
    @SuppressWarnings("unchecked")
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        // Query fields come first, and body fields with the same name overwrite them.
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // The body counts as JSON when the header says so or the body starts with "{". Gson reads
        // JSON numbers as Double, so a number 5 arrives as the text "5.0".
        if (type != null && type.contains("json") || body.trim().startsWith("{")) {
            Map<String, Object> m = gson.fromJson(body, Map.class);
            if (m != null) {
                for (Map.Entry<String, Object> e : m.entrySet()) {
                    Object v = e.getValue();
                    p.put(e.getKey(), v instanceof String ? (String) v : gson.toJson(v));
                }
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (isEmpty(s)) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            // Pairs without "=" or with an empty name are skipped; a repeated name keeps its last
            // value.
            if (i <= 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toString(StandardCharsets.UTF_8);
    }

    /** Runs the stand-in on its own: java standin.cloud.CloudServer [port]. */
    public static void main(String[] args) throws IOException {
        // Port 18080 unless one is given as the first argument.
        String url = new CloudServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("cloud stand-in listening on " + url);
    }
}
